/*
 * Turns the decrypted JSON's playlists array into Playlist objects, in array order.
 */
package com.melrozo.carnowcarnowmyanmarlove.network;

import com.melrozo.carnowcarnowmyanmarlove.model.Playlist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the page's playlists from a decrypted playlists answer. */
public class PlaylistParser {

    public static List<Playlist> parse(String json) throws JSONException {
        List<Playlist> playlists = new ArrayList<>();
        // optJSONArray gives null when the key is missing or is not an array; the loop condition
        // then yields an empty list instead of throwing.
        JSONArray items = new JSONObject(json).optJSONArray("playlists");
        for (int i = 0; items != null && i < items.length(); i++) {
            // An element that is not an object throws JSONException and aborts the whole parse; no
            // partial list is returned.
            JSONObject item = items.getJSONObject(i);
            Playlist playlist = new Playlist();
            // optString and optInt never give null: missing strings become empty and missing
            // numbers 0.
            playlist.id = item.optString("id");
            // Online playlists carry the same value in id and playlistId.
            playlist.playlistId = playlist.id;
            playlist.itemId = item.optString("item_id");
            playlist.name = item.optString("name");
            playlist.thumb = item.optString("thumb");
            playlist.artist = item.optString("artist");
            playlist.songCount = item.optInt("song_count");
            playlist.isDownload = item.optInt("is_download");
            playlists.add(playlist);
        }
        return playlists;
    }
}
