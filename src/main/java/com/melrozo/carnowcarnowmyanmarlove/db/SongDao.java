/*
 * Keeps the song catalogue in table_song, where path is unique and serves as the key for saving,
 * looking up and deleting a song. saveSong upserts by path, and the three list methods pick rows
 * by the favourite, isHistory and offline flags. Each query method opens a writable connection
 * from the shared SongDatabase helper and closes the helper when done. Rows are turned into Song
 * objects by cursorToSong.
 */
package com.melrozo.carnowcarnowmyanmarlove.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrozo.carnowcarnowmyanmarlove.util.SqlUtils;
import com.melrozo.carnowcarnowmyanmarlove.model.Song;

import java.util.ArrayList;
import java.util.List;

public class SongDao {
	Context context;
	SongDatabase dbHelper;
	public SQLiteDatabase database;
	private static SongDao instance;

	/**
	 * Lazily builds one shared instance; later calls ignore their context argument.
	 */
	public static SongDao getInstance(Context context) {
		if (instance == null)
			instance = new SongDao(context);
		return instance;
	}

	private SongDao(Context context) {
		this.context = context;
		dbHelper = SongDatabase.getInstance(context);
	}

	private void openDatabase() {
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {

		}
	}

	private void closeDatabase() {
		dbHelper.close();
	}

	// Updates the song stored under the same path, or inserts it if none exists.
	public void saveSong(Song song) {
		// Looked up before openDatabase because getSongByPath closes the helper on return, which
		// would close a connection opened here first.
		Song existingSong = getSongByPath(song.getPath());
		ContentValues values = new ContentValues();
		openDatabase();
		// An existing row is updated in place by its id, so it keeps that id; for example a song
		// stored as id 5 stays id 5 after saving, which leaves its place in getHistory unchanged.
		if (existingSong != null) {
			values.put("name", song.getName());
			values.put("artist", song.getArtist());
			values.put("thumb", song.getThumb());
			values.put("duration", song.getDuration());
			values.put("favourite", song.isFavourite() ? 1 : 0);
			values.put("path", song.getPath());
			values.put("songId", song.getSongId());
			values.put("downloadable", song.getDownloadable());
			values.put("offline", song.isOffline() ? 1 : 0);
			values.put("play_count", song.getPlayCount());
			values.put("favourite_count", song.getFavouriteCount());
			values.put("item_id", song.getItemId());
			values.put("isHistory", song.getIsHistory());
			values.put("Lyric", song.getLyric());
			values.put("can_add_favourite", song.canAddFavourite() ? 1 : 0);
			values.put("playlist_id", song.getPlaylistId());
			database.update("table_song", values, "id=" + existingSong.getId(), null);
		} else {
			values.put("name", song.getName());
			values.put("artist", song.getArtist());
			values.put("thumb", song.getThumb());
			values.put("duration", song.getDuration());
			values.put("favourite", song.isFavourite() ? 1 : 0);
			values.put("path", song.getPath());
			values.put("songId", song.getSongId());
			values.put("downloadable", song.getDownloadable());
			values.put("offline", song.isOffline() ? 1 : 0);
			values.put("play_count", song.getPlayCount());
			values.put("favourite_count", song.getFavouriteCount());
			values.put("item_id", song.getItemId());
			values.put("isHistory", song.getIsHistory());
			values.put("Lyric", song.getLyric());
			values.put("can_add_favourite", song.canAddFavourite() ? 1 : 0);
			values.put("playlist_id", song.getPlaylistId());
			database.insert("table_song", null, values);
		}
		closeDatabase();
	}

	public void deleteSong(String path) {
		openDatabase();
		String sqlParams = SqlUtils.escape(path);
		// path is unique in this table, so at most one row is removed.
		database.execSQL("DELETE FROM table_song WHERE path = " + sqlParams);
		closeDatabase();
	}

	public Song getSongByPath(String path) {
		Song result = null;
		openDatabase();
		String sqlParams = SqlUtils.escape(path);
		// Returns null when no row has this path, otherwise the single matching row.
		Cursor cursor = database.rawQuery("SELECT * FROM table_song WHERE path = " + sqlParams, null);
		if (cursor.moveToFirst())
			result = cursorToSong(cursor);
		cursor.close();
		closeDatabase();
		return result;
	}

	/**
	 * Column values are read by name, and getColumnIndexOrThrow throws IllegalArgumentException if
	 * the table lacks one; integer flags map to true only when they equal 1.
	 */
	private Song cursorToSong(Cursor cursor) {
		Song song = new Song();
		song.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
		song.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		song.setArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
		song.setThumb(cursor.getString(cursor.getColumnIndexOrThrow("thumb")));
		song.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
		song.setFavourite(cursor.getInt(cursor.getColumnIndexOrThrow("favourite")) == 1);
		song.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
		song.setSongId(cursor.getInt(cursor.getColumnIndexOrThrow("songId")));
		song.setDownloadable(cursor.getInt(cursor.getColumnIndexOrThrow("downloadable")));
		song.setPlayCount(cursor.getInt(cursor.getColumnIndexOrThrow("play_count")));
		song.setFavouriteCount(cursor.getInt(cursor.getColumnIndexOrThrow("favourite_count")));
		song.setItemId(cursor.getString(cursor.getColumnIndexOrThrow("item_id")));
		song.setIsHistory(cursor.getInt(cursor.getColumnIndexOrThrow("isHistory")));
		song.setLyric(cursor.getString(cursor.getColumnIndexOrThrow("Lyric")));
		song.setCanAddFavourite(cursor.getInt(cursor.getColumnIndexOrThrow("can_add_favourite")) == 1);
		song.setOffline(cursor.getInt(cursor.getColumnIndexOrThrow("offline")) == 1);
		return song;
	}

	public List<Song> getFavourites() {
		List<Song> resultSongs = new ArrayList<Song>();
		openDatabase();
		// Only rows saved with favourite 1 match, because saveSong writes true as 1 and false as
		// 0.
		StringBuilder query = new StringBuilder("SELECT * FROM table_song WHERE favourite = 1");
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					resultSongs.add(cursorToSong(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} finally {
			closeDatabase();
		}
		return resultSongs;
	}
	public List<Song> getHistory() {
		List<Song> resultSongs = new ArrayList<Song>();
		openDatabase();
		// Newest rows come first by id: with history rows at ids 3, 7 and 9 the list comes back as
		// 9, 7, 3.
		StringBuilder query = new StringBuilder("SELECT * FROM table_song WHERE isHistory = 1 ORDER BY id DESC ");
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					resultSongs.add(cursorToSong(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} finally {
			closeDatabase();
		}
		return resultSongs;
	}

	public List<Song> getOfflineSongs() {
		List<Song> listOfflineSongs = new ArrayList<Song>();
		openDatabase();
		// Selects rows whose offline flag was saved as 1; with no ORDER BY, the order follows
		// SQLite.
		StringBuilder query = new StringBuilder("SELECT * FROM table_song WHERE offline = 1");
		try {
			Cursor cursor = database.rawQuery(query.toString(), null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					listOfflineSongs.add(cursorToSong(cursor));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} finally {
			closeDatabase();
		}
		return listOfflineSongs;
	}
}
