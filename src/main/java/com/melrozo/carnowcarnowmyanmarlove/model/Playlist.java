/*
 * A plain holder with public mutable fields; PlaylistParser fills the online ones and copies id
 * into playlistId.
 */
package com.melrozo.carnowcarnowmyanmarlove.model;

/**
 * A playlist: a local one from table_list (id, name, thumb) or an online one from the API, whose
 * itemId names it in the songs call.
 */
public class Playlist {
    public String id;
    public String name;
    public String thumb;
    public int songCount;
    public String playlistId;
    public String artist;
    public int isDownload;
    public String itemId;
}
