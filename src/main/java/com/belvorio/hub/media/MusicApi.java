package com.belvorio.hub.media;

import android.text.TextUtils;

import d.f_2;
import d.u;
import d.v;
import d.y;

/**
 * Builds query URLs for song search, song play and address lookup from plain arguments.
 */
public class MusicApi {
    private static final MusicApi instance = new MusicApi();

    public static MusicApi getInstance() {
        return instance;
    }

    private MusicApi() {
    }


    public void searchSongs(String singer, String songName, String words, f_2 callback) {
        v client = new v();
        // The query joins songName, words and singer with no separator, e.g. "a", "b", "c" gives
        // "abc".
        String url = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.search.catalogSug&query=" + songName + words + singer;
        // With singer and songName both empty, words is ignored and the URL switches to a fixed
        // list with size=10.
        if (TextUtils.isEmpty(singer) && TextUtils.isEmpty(songName)) {
            url = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.billboard.billList&type=1&size=10&offset=0";
        }
        u.a("text/plain");
        y.a_2 requestBuilder = new y.a_2();
        requestBuilder.b(url);
        requestBuilder.b();
        requestBuilder.a("content-type", "application/json");
        requestBuilder.a("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:0.9.4)");
        client.a(requestBuilder.a()).a(callback);
    }

    public void geocodeAddress(String code, String address, f_2 callback) {
        // An empty or null address returns without using callback.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        v client = new v();
        y.a_2 requestBuilder = new y.a_2();
        String url = "http://api.map.baidu.com/geocoder/v2/?address=" + address
                + "&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE&callback=showLocation";
        requestBuilder.b(url);
        requestBuilder.b();
        client.a(requestBuilder.a()).a(callback);
    }

    public void playSong(String words, f_2 callback) {
        v client = new v();
        u.a("text/plain");
        y.a_2 requestBuilder = new y.a_2();
        // words is placed in the URL as the song id.
        requestBuilder.b("http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.song.play&songid=" + words);
        requestBuilder.b();
        requestBuilder.a("content-type", "application/json");
        requestBuilder.a("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:0.9.4)");
        client.a(requestBuilder.a()).a(callback);
    }


}
