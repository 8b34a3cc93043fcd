/*
 * Stands in for the music API at http://tingapi.ting.baidu.com/v1/restserver/ting (methods
 * baidu.ting.search.catalogSug, baidu.ting.billboard.billList, baidu.ting.song.play) over the small
 * catalogue in music.json, whose songs it serves as generated WAV files, and for the geocoder at
 * http://api.map.baidu.com/geocoder/v2/ over the address table in geocoder.json (BD-09 coordinates).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import static standin.StandIn.json;

final class MusicAndGeo {
    private static final String MUSIC_HOST = "tingapi.ting.baidu.com";
    private final JsonArray songs;
    private final JsonArray places;

    MusicAndGeo(String music, String geocoder) {
        songs = new JsonParser().parse(music).getAsJsonArray();
        places = new JsonParser().parse(geocoder).getAsJsonArray();
        int i = 0;
        for (JsonElement e : songs) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("file_link", StandIn.serveAudio(MUSIC_HOST, "song-" + s.get("song_id").getAsString(),
                    s.get("seconds").getAsDouble(), 220 + 55 * i++));
        }
    }

    JsonObject music(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> q = params(rawQuery);
        String method = q.getOrDefault("method", "");
        JsonArray list = new JsonArray();
        if (method.endsWith(".catalogSug")) {
            String words = plain(q.getOrDefault("query", ""));
            for (JsonElement e : songs) {
                String title = plain(e.getAsJsonObject().get("title").getAsString());
                String author = plain(e.getAsJsonObject().get("author").getAsString());
                if (!words.isEmpty() && (words.contains(title) || words.contains(author) || title.contains(words))) {
                    list.add(e);
                }
            }
        } else if (method.endsWith(".billList")) {
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            int size = Integer.parseInt(q.getOrDefault("size", "10"));
            for (int i = offset; i < Math.min(songs.size(), offset + size); i++) {
                list.add(songs.get(i));
            }
        } else if (method.endsWith(".song.play")) {
            for (JsonElement e : songs) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("song_id").getAsString().equals(q.get("songid"))) {
                    if (q.get("songid").equals(StandIn.lateSong)) {
                        LockSupport.parkNanos(1_000_000_000L);
                    }
                    return json("error_code", 22000, "songinfo", s,
                            "bitrate", json("file_link", s.get("file_link"), "file_duration", s.get("seconds")));
                }
            }
            return json("error_code", 22001, "error_message", "no such song");
        } else {
            return json("error_code", 22005, "error_message", "unknown method");
        }
        return json("error_code", 22000, "song_list", list);
    }

    /** JSONP when a callback is named, as the real geocoder answers: status 0 with location, or 1. */
    String geocode(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> q = params(rawQuery);
        String address = plain(q.getOrDefault("address", ""));
        JsonObject answer = json("status", 1, "msg", "no result for this address");
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            String name = plain(p.get("address").getAsString());
            if (!address.isEmpty() && (address.contains(name) || name.contains(address))) {
                answer = json("status", 0, "result", json("location", json("lat", p.get("lat"), "lng", p.get("lng"))));
                break;
            }
        }
        String callback = q.getOrDefault("callback", "");
        return callback.isEmpty() ? answer.toString() : callback + "&&" + callback + "(" + answer + ")";
    }

    private static String plain(String s) {
        return s.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }
}
