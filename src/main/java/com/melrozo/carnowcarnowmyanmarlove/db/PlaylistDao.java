/*
 * Stores user playlists in table_list, each with a generated integer id, a unique name and an
 * optional cover thumb. Like the song DAOs, it opens a writable connection from the shared
 * SongDatabase helper for each call and closes the helper afterwards. Rows are converted to
 * Playlist objects whose id is kept as a string.
 */
package com.melrozo.carnowcarnowmyanmarlove.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrozo.carnowcarnowmyanmarlove.util.SqlUtils;
import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;

import java.util.ArrayList;

public class PlaylistDao {
	Context context;
	SongDatabase dbHelper;
	public SQLiteDatabase database;
	private static PlaylistDao instance;

	public static PlaylistDao getInstance(Context context) {
		if (instance == null)
			instance = new PlaylistDao(context);
		return instance;
	}

	private PlaylistDao(Context context) {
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

	public ArrayList<Playlist> getPlaylists() {
		openDatabase();
		StringBuilder query = new StringBuilder("SELECT * FROM table_list");
		ArrayList<Playlist> result = new ArrayList<Playlist>();
		Cursor cursor = database.rawQuery(query.toString(), null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
		// run and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result.add(cursorToPlaylist(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		closeDatabase();
		return result;
	}

	public long addPlaylist(String name) {
		long insertId;
		ContentValues values = new ContentValues();
		openDatabase();
		values.put("name", name);
		// insert returns the new row id, or -1 when the row is rejected, for example a name
		// already present, since name is UNIQUE.
		insertId = database.insert("table_list", null, values);
		closeDatabase();
		return insertId;
	}

	// Sets the cover of the playlist with this id in table_list.
	public void updateSongThumb(long playlistId, String thumbUrl) {
		ContentValues values = new ContentValues();
		openDatabase();
		values.put("thumb", thumbUrl);
		database.update("table_list", values, "id=" + playlistId, null);
		closeDatabase();
	}
	
	public void deletePlaylist(String playlistId) {
		openDatabase();
		String sqlParams = SqlUtils.escape(playlistId);
		database.execSQL("DELETE FROM table_list WHERE id = " + sqlParams);
		closeDatabase();
	}

	private Playlist cursorToPlaylist(Cursor cursor) {
		Playlist playlist = new Playlist();
		// The integer id is turned into a string, and itemId is given the same value, so both
		// identify the table_list row.
		playlist.id = cursor.getInt(cursor.getColumnIndexOrThrow("id")) + "";
		playlist.itemId = playlist.id;
		playlist.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		playlist.thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
		return playlist;
	}
}
