/*
 * Example: sun's up becomes 'sun''s up', ready to splice into SQL text.
 */
package com.melrozo.carnowcarnowmyanmarlove.util;

import android.database.DatabaseUtils;

public class SqlUtils {
    /** The value as a quoted SQL string literal, its quotes doubled. */
    public static String escape(String value) {
        return DatabaseUtils.sqlEscapeString(value);
    }
}
