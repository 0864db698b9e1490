/*
 * Defines the SQLite file song.db and its four tables, and hands out one shared open helper that
 * all the DAOs use. SQLiteOpenHelper calls onCreate when the file is first opened and onUpgrade
 * when the stored version is below DATABASE_VERSION.
 */
package com.melrozo.carnowcarnowmyanmarlove.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDatabase extends SQLiteOpenHelper {
	/**
	 * Raising this number makes existing installs run onUpgrade on their next open.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "song.db";
	public static final String TABLE_SONG = "table_song";
	public static final String TABLE_SONG_LOCAL = "table_song_Local";
	public static final String TABLE_PLAYLIST = "table_list";
	public static final String TABLE_HISTORY = "table_history";

	private static SongDatabase instance;

	public SongDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// path is UNIQUE here, so each song appears once in the catalogue.
		db.execSQL("create table " + TABLE_SONG + "(id INTEGER PRIMARY KEY AUTOINCREMENT, name text NOT NULL, artist text, thumb text , favourite INTEGER , path text NOT NULL UNIQUE, songId INTEGER , offline INTEGER , downloadable INTEGER , play_count INTEGER , favourite_count INTEGER , isHistory INTEGER , can_add_favourite INTEGER , item_id text , Lyric text , playlist_id INTEGER , duration INTEGER );");
		db.execSQL("create table " + TABLE_HISTORY + "(id INTEGER PRIMARY KEY AUTOINCREMENT, name text NOT NULL UNIQUE);");
		// name is UNIQUE, so two playlists cannot share a name.
		db.execSQL("create table " + TABLE_PLAYLIST + "(id INTEGER PRIMARY KEY AUTOINCREMENT, thumb text , name text NOT NULL UNIQUE);");
		// Same columns as table_song, but path is not unique, so one song can be stored in several
		// lists, told apart by playlist_id.
		db.execSQL("create table " + TABLE_SONG_LOCAL + "(id INTEGER PRIMARY KEY AUTOINCREMENT, name text NOT NULL, artist text, thumb text , favourite INTEGER , path text NOT NULL, songId INTEGER , offline INTEGER , downloadable INTEGER , play_count INTEGER , favourite_count INTEGER , isHistory INTEGER , can_add_favourite INTEGER , item_id text , Lyric text , playlist_id INTEGER , duration INTEGER );");
	}

	// Drops every table and recreates the schema; stored data is lost.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG_LOCAL);
		onCreate(db);
	}

	public static synchronized SongDatabase getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the shared helper does not hold on to an Activity
			// or other short-lived context, and synchronized keeps concurrent first calls from
			// creating two helpers.
			instance = new SongDatabase(context.getApplicationContext());
		}
		return instance;
	}
}
