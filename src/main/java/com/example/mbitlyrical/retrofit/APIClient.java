/*
 * Builds a fresh Retrofit client on every getClient call and reads the base URL setting each time,
 * so a changed setting applies to the next client built. ApiInterface declares the endpoints as
 * paths relative to that base. Every query value is passed as a string, and Gson parses the
 * answers into JsonObject or the response models.
 */
package com.example.mbitlyrical.retrofit;

import android.os.Handler;
import android.os.Looper;

import app.model.AdsResponse;
import app.model.LanguageResponse;
import app.storage.PrefStore;

import com.example.mbitlyrical.application.MyApplication;
import com.google.gson.JsonObject;
import com.mbit.lyricsvideostatus.R;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The theme API. Its base URL is the "api_base_url" setting, which defaults to the string resource
 * of the same name (the local API server, see README).
 */
public class APIClient {

    public static Retrofit getClient() {
        MyApplication app = MyApplication.getInstance();
        // Retrofit requires the base URL to end with "/", and the relative paths below resolve
        // against it.
        String baseUrl = PrefStore.getInstance(app).getString("api_base_url", app.getString(R.string.api_base_url));
        // Callbacks run on the main thread, where the callers touch their views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Passing null for a query argument makes Retrofit leave that parameter out of the URL.
     */
    public interface ApiInterface {
        /** Categories with their first themes, and the newest themes, in the given languages. */
        @GET("api/themes")
        Call<JsonObject> getCategoryList(@Query("device_type") String deviceType, @Query("case_from") String caseFrom,
                                         @Query("language_ids") String languageIds, @Query("last_sync_date") String lastSyncDate);

        /** Page number page (the home list being page 0) of count themes of one category. */
        @GET("api/themes/more")
        Call<JsonObject> loadMoreList(@Query("count") String count, @Query("page") String page,
                                      @Query("language_ids") String languageIds, @Query("category_id") String categoryId);

        /**
         * Retrofit URL-encodes key as a query value, so spaces and symbols in a search phrase stay
         * within one parameter.
         */
        @GET("api/themes/search")
        Call<JsonObject> searchThemes(@Query("count") String count, @Query("key") String key);

        /**
         * The Gson converter parses this answer straight into LanguageResponse, not raw JSON.
         */
        @GET("api/languages")
        Call<LanguageResponse> getLanguages(@Query("id") String id);

        /**
         * Likewise parsed straight into AdsResponse by the Gson converter.
         */
        @GET("api/apps")
        Call<AdsResponse> getMoreApps(@Query("id") String id);
    }
}
