/*
 * Builds a Retrofit service for the API's single GET path, where both calls differ only in their
 * query parameters and the action parameter picks what the server answers. Answers arrive
 * asynchronously on the Callback as an untyped Object. Per DensityUtils.extractData's comment,
 * callers re-serialise that object, take out the base64 data and pass it to Crypto.decrypt.
 */
package com.melrozo.carnowcarnowmyanmarlove.network;

import com.melrozo.carnowcarnowmyanmarlove.config.ApiConstants;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/** The API server's calls, through Retrofit; each answer is the encrypted envelope. */
public class ApiClient {

    public interface ApiService {
        @GET("/api")
        void getData(@Query("api_key") String apiKey, @Query("token") String token, @Query("type") String type,
                     @Query("page") int page, @Query("page_size") int pageSize, @Query("action") String action,
                     @Query("package") String packageName, Callback<Object> callback);

        @GET("/api")
        void getSongs(@Query("api_key") String apiKey, @Query("client_id") String clientId, @Query("action") String action,
                      @Query("item_id") String itemId, @Query("app_key") String appKey, @Query("page") int page,
                      @Query("package") String packageName, Callback<Object> callback);
    }

    /** log: Retrofit logs each call's request line and status. */
    public static ApiService create(boolean log) {
        // Every call makes a new adapter and proxy, and reads ApiConstants.baseUrl at that moment,
        // so callers should keep the returned service rather than recreate it per request.
        return new RestAdapter.Builder()
                .setEndpoint(ApiConstants.baseUrl)
                .setLogLevel(log ? RestAdapter.LogLevel.BASIC : RestAdapter.LogLevel.NONE)
                .build()
                .create(ApiService.class);
    }
}
