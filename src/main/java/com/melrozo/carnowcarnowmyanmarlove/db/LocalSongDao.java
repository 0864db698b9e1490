/*
 * Reads and writes songs in table_song_Local, where each row belongs to one list through its
 * playlist_id column. Each query method opens a writable connection from the shared SongDatabase
 * helper, runs its statement, and closes the helper again, so no connection is kept between calls.
 * Rows become Song objects through cursorToSong, and addLocalSong relies on getLocalSong to keep a
 * path from appearing twice in the same list.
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

public class LocalSongDao {
	Context context;
	SongDatabase dbHelper;
	/**
	 * Connection set by openDatabase and used by every query method; it can be used only between
	 * an openDatabase call and the following closeDatabase.
	 */
	public SQLiteDatabase database;
	private static LocalSongDao instance;

	/**
	 * Lazily creates one shared instance; the context passed on any later call is ignored.
	 */
	public static LocalSongDao getInstance(Context context) {
		if (instance == null)
			instance = new LocalSongDao(context);
		return instance;
	}

	private LocalSongDao(Context context) {
		this.context = context;
		dbHelper = SongDatabase.getInstance(context);
	}

	private void openDatabase() {
		try {
			// getWritableDatabase reopens the database after an earlier closeDatabase, and the
			// first time the file is opened it makes SongDatabase create the tables.
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {

		}
	}

	private void closeDatabase() {
		// Closing the helper closes the connection held in database; the next openDatabase obtains
		// a new one.
		dbHelper.close();
	}

	// Inserts the song only if the list does not already hold a song with the same path.
	public void addLocalSong(Song song, int listId) {
		// The lookup runs before openDatabase because getLocalSong closes the helper when it
		// returns; opening first would leave the insert below working on a closed connection.
		Song existingSong = getLocalSong(song.getPath(), listId);
		ContentValues values = new ContentValues();
		openDatabase();
		if (existingSong == null) {
			values.put("name", song.getName());
			values.put("artist", song.getArtist());
			values.put("thumb", song.getThumb());
			values.put("duration", song.getDuration());
			// Boolean fields are stored as 1 or 0, matching the == 1 tests in cursorToSong.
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
			// The row is stored under listId, the list that the duplicate check above guards.
			values.put("playlist_id", listId);
			database.insert(SongDatabase.TABLE_SONG_LOCAL, null, values);
		}
		closeDatabase();
	}

	public void deleteLocalSong(String path, int listId) {
		openDatabase();
		String sqlParams = SqlUtils.escape(path);
		String sqlParamsList = " = " + listId;
		// Removes every row of this list whose path matches, while rows with the same path in
		// other lists stay.
		database.execSQL("DELETE FROM " + SongDatabase.TABLE_SONG_LOCAL + " WHERE path = " + sqlParams + " and playlist_id" + sqlParamsList);
		closeDatabase();
	}

	public Song getLocalSong(String path, int listId) {
		Song result = null;
		openDatabase();
		String sqlParams = SqlUtils.escape(path);
		String sqlParamsList = " = " + listId;
		// The same path can occur in several lists, since path is not unique in this table, so
		// playlist_id narrows the match; only the first matching row is returned, and null if none
		// matches.
		Cursor cursor = database.rawQuery("SELECT * FROM " + SongDatabase.TABLE_SONG_LOCAL + " WHERE path = " + sqlParams + " and playlist_id" + sqlParamsList, null);
		if (cursor.moveToFirst())
			result = cursorToSong(cursor);
		cursor.close();
		closeDatabase();
		return result;
	}

	/**
	 * Maps the current cursor row by column name; getColumnIndexOrThrow throws
	 * IllegalArgumentException if a column is absent, and integer flags become true only when they
	 * equal 1, so any other value gives false.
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

	public List<Song> getLocalSongs(int listId) {
		List<Song> resultSongs = new ArrayList<Song>();
		openDatabase();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns; a list id with
		// no rows yields an empty list.
		StringBuilder query = new StringBuilder("SELECT * FROM " + SongDatabase.TABLE_SONG_LOCAL + " WHERE playlist_id = " + listId);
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
}
