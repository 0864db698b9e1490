/*
 * A test helper that nulls each listed class's static instance field by reflection and empties
 * PlaybackState's queue and current song.
 */
package com.melrozo.carnowcarnowmyanmarlove;

import com.melrozo.carnowcarnowmyanmarlove.db.LocalSongDao;
import com.melrozo.carnowcarnowmyanmarlove.db.PlaylistDao;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDao;
import com.melrozo.carnowcarnowmyanmarlove.db.SongDatabase;
import com.melrozo.carnowcarnowmyanmarlove.util.PlaybackState;
import com.melrozo.carnowcarnowmyanmarlove.util.Toaster;

import java.lang.reflect.Field;

/** Static state outlives a Robolectric test: each test starts from a new database and an empty queue. */
class AppState {
    static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{SongDao.class, PlaylistDao.class, LocalSongDao.class, SongDatabase.class, Toaster.class}) {
            // Each listed class must declare a field named instance, or NoSuchFieldException fails
            // the reset.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            // The receiver is null because the field is static.
            instance.set(null, null);
        }
        // The saved index, the playing flag and the stored queue JSON in preferences are not
        // cleared here.
        PlaybackState.queue.clear();
        PlaybackState.current = null;
    }
}
