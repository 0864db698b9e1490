/*
 * Holds one album row, with id, title, artist and track count, all set once in the constructor and
 * only read afterwards; LocalMusicLoader.getAlbums builds them.
 */
package com.melrozo.carnowcarnowmyanmarlove.model;

/** An album of the device's music, as MediaStore lists it. */
public class Album {
    private long albumId;
    private String title;
    private String artist;
    /**
     * NUMBER_OF_SONGS as the album row reports it, not a count of songs loaded by the app.
     */
    private int trackCount;

    public Album(long albumId, String title, String artist, int trackCount) {
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.trackCount = trackCount;
    }

    public long getAlbumId() { return albumId; }
    public String getTitle() { return title; }
    public String getArtist() { return artist; }
    public int getTrackCount() { return trackCount; }
}
