/*
 * Sends GET requests to a remote music catalogue and a geocoding service, handing each response to
 * the caller's OkHttp Callback. The class keeps no state beyond its eagerly built singleton. Each
 * method builds its URL, sets any headers, and enqueues the call on a new OkHttpClient, returning
 * before the response arrives. Results and failures therefore reach the Callback on OkHttp's
 * background thread, not on the caller's thread.
 */
package com.belvorio.hub.media;

import android.net.Uri;
import android.text.TextUtils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MusicApi {
    private static final MusicApi instance = new MusicApi();

    public static MusicApi getInstance() {
        return instance;
    }

    private MusicApi() {
    }


    public void searchSongs(String singer, String songName, String words, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        // The query joins songName, words and singer with no separator, e.g. "a", "b", "c" gives
        // "abc", encoded as one parameter value.
        String url = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.search.catalogSug&query=" + Uri.encode(songName + words + singer);
        // When both singer and songName are null or empty, the search URL is replaced by a fixed
        // chart listing of ten entries from offset 0. A non-empty words value alone does not stop
        // this fallback.
        if (TextUtils.isEmpty(singer) && TextUtils.isEmpty(songName)) {
            url = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.billboard.billList&type=1&size=10&offset=0";
        }
        MediaType.parse("text/plain");
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        requestBuilder.header("content-type", "application/json");
        requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:0.9.4)");
        // enqueue returns at once. Network errors reach callback.onFailure rather than being
        // thrown here.
        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * An empty or null address returns before any request is made, so callback is never called in
     * that case.
     */
    public void geocodeAddress(String code, String address, Callback callback) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        String url = "http://api.map.baidu.com/geocoder/v2/?address=" + Uri.encode(address)
                + "&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE&callback=showLocation";
        requestBuilder.url(url);
        requestBuilder.get();
        client.newCall(requestBuilder.build()).enqueue(callback);
    }

    public void playSong(String songId, Callback callback) {
        OkHttpClient client = new OkHttpClient();
        MediaType.parse("text/plain");
        Request.Builder requestBuilder = new Request.Builder();
        // songId is appended without encoding, so it must already be URL-safe, such as a plain
        // numeric id.
        requestBuilder.url("http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.song.play&songid=" + songId);
        requestBuilder.get();
        requestBuilder.header("content-type", "application/json");
        requestBuilder.header("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:0.9.4)");
        client.newCall(requestBuilder.build()).enqueue(callback);
    }


}
