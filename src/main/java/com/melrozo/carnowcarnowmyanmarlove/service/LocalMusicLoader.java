/*
 * Queries MediaStore's external audio tables and maps each row to a Song or an Album, songs sorted
 * by title and albums by album name. Both song queries share querySongs, which marks every result
 * offline so that the rest of the app treats them as device files. Each call reads the provider
 * afresh, so it should run off the main thread.
 */
package com.melrozo.carnowcarnowmyanmarlove.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melrozo.carnowcarnowmyanmarlove.model.Album;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;

import java.util.ArrayList;
import java.util.List;

/** Reads the device's music and albums through MediaStore. */
public class LocalMusicLoader {

    public static List<Song> getSongs(Context context) {
        // IS_MUSIC != 0 leaves out ringtones, notification sounds and other audio that is not
        // music.
        return querySongs(context, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
    }

    public static List<Song> getAlbumSongs(Context context, long albumId) {
        // The album id is bound as an argument and matched against ALBUM_ID, so the selection text
        // stays fixed.
        return querySongs(context, MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)});
    }

    private static List<Song> querySongs(Context context, String selection, String[] args) {
        List<Song> songs = new ArrayList<>();
        // The projection fixes the column indexes read below: 0 id, 1 title, 2 artist, 3 file
        // path, 4 duration, 5 album id; reorder the two together.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID},
                selection, args, MediaStore.Audio.Media.TITLE);
        // A provider may return null, and the caller then gets an empty list rather than an
        // exception.
        if (cursor == null)
            return songs;
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setSongId(cursor.getLong(0));
            song.setName(cursor.getString(1));
            song.setArtist(cursor.getString(2));
            // DATA is the file path, which later goes to MediaPlayer.setDataSource and serves as
            // the song's identity.
            song.setPath(cursor.getString(3));
            song.setDuration(cursor.getInt(4));
            // The thumb is the album-art content URI with the album id as its last segment, so
            // album id 7 gives a URI ending in /7.
            song.setThumb("content://media/external/audio/albumart/" + cursor.getLong(5));
            song.setOffline(true);
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public static List<Album> getAlbums(Context context) {
        List<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS},
                null, null, MediaStore.Audio.Albums.ALBUM);
        if (cursor == null)
            return albums;
        // Album columns are read by index in projection order: id, name, artist, number of songs.
        while (cursor.moveToNext())
            albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        cursor.close();
        return albums;
    }
}
