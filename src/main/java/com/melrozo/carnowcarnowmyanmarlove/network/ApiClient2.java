/*
 * Downloads a URL's body as a UTF-8 string on an AsyncTask and reports the outcome on the main
 * thread, through Listener, with exactly one of its two methods.
 */
package com.melrozo.carnowcarnowmyanmarlove.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches the full URLs that the API hands out (the search ones) as text, off the main thread. */
public class ApiClient2 {

    public interface Listener {
        void onLoaded(String body);

        void onFailed();
    }

    public void get(final String url, final Listener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any final status other than 200 becomes null, which the listener receives as
                    // onFailed.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                        return null;
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop; the body is
                    // buffered whole in memory.
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                    in.close();
                    return out.toString("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String body) {
                // null is the only failure signal, so a 200 answer with an empty body still
                // reaches onLoaded, as an empty string.
                if (body != null)
                    listener.onLoaded(body);
                else
                    listener.onFailed();
            }
        }.execute();
    }
}
