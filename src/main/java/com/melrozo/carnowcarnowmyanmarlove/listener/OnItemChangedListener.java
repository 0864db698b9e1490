/*
 * A callback that receives the position of an item that changed.
 */
package com.melrozo.carnowcarnowmyanmarlove.listener;

public interface OnItemChangedListener {
    void onItemChanged(int position);
}
