/*
 * A callback that receives the Song that an item click refers to.
 */
package com.melrozo.carnowcarnowmyanmarlove.listener;

import com.melrozo.carnowcarnowmyanmarlove.model.Song;

public interface OnItemClickListener {
    void onItemClick(Song song);
}
