/*
 * A mutable bean carried through the play queue, the DAOs and the Gson copy of the queue in
 * PlaybackPrefs' file. Gson writes these private fields by name, so renaming one drops that value
 * from a queue stored earlier. Screens fill it, MusicService plays getPath, and PlaybackState keys
 * favourite and history state on that same path. The last four methods are derived views over
 * offline, downloadable and path, not separate state.
 */
package com.melrozo.carnowcarnowmyanmarlove.model;

/**
 * One song, as the DAOs store it in table_song and table_song_Local. offline marks a file on the
 * device (the device's music or a download); the others are online songs played from their URL.
 */
public class Song {
    private long id;
    private String name;
    private String artist;
    /**
     * For device songs LocalMusicLoader sets this to an album-art content URI, not a file or web
     * address.
     */
    private String thumb;
    /**
     * For device songs this is MediaStore's DURATION, in milliseconds.
     */
    private int duration;
    private boolean favourite;
    /**
     * Both the source handed to MediaPlayer.setDataSource and the song's identity: isCurrentSong
     * compares it, and SongDao looks rows up and deletes them by it.
     */
    private String path;
    /**
     * MediaStore's _ID for device songs; LocalMusicLoader fills this and leaves id unset.
     */
    private long songId;
    private int downloadable;
    private boolean offline;
    private int playCount;
    private int favouriteCount;
    private String itemId;
    /**
     * 1 once the player has started the song; addToHistory sets it, and setFavourite carries the
     * stored value over.
     */
    private int isHistory;
    private String lyric;
    private boolean canAddFavourite;
    private int playlistId;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public long getSongId() { return songId; }
    public void setSongId(long songId) { this.songId = songId; }
    public int getDownloadable() { return downloadable; }
    public void setDownloadable(int downloadable) { this.downloadable = downloadable; }
    public boolean isOffline() { return offline; }
    public void setOffline(boolean offline) { this.offline = offline; }
    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
    public int getFavouriteCount() { return favouriteCount; }
    public void setFavouriteCount(int favouriteCount) { this.favouriteCount = favouriteCount; }
    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
    public int getIsHistory() { return isHistory; }
    public void setIsHistory(int isHistory) { this.isHistory = isHistory; }
    public String getLyric() { return lyric; }
    public void setLyric(String lyric) { this.lyric = lyric; }
    public boolean canAddFavourite() { return canAddFavourite; }
    public void setCanAddFavourite(boolean canAddFavourite) { this.canAddFavourite = canAddFavourite; }
    public int getPlaylistId() { return playlistId; }
    public void setPlaylistId(int playlistId) { this.playlistId = playlistId; }

    /** A file on the device: the device's music or a download. */
    public boolean isLocal() { return offline; }

    /** 1 when the online song may be downloaded. */
    public int getSourceType() { return downloadable; }

    /** The path identifies a song, as it does in table_song. */
    public String getSourceId() { return path; }

    /** 1 for a song played from its URL. */
    public int getOnline() { return offline ? 0 : 1; }
}
