/*
 * Stands in for the translation service at https://translate.example:8080/service/ (authenticate, unlink,
 * request) and the older http://203.0.113.10:8080/translate/request that TestActivity and UrlConnActivity
 * post to (no token there, so results come by HTTP only). Speech is not recognised or translated: the
 * results are computed from the request (language codes, seconds of speech in the streamed 16 kHz PCM) and
 * also published on the MQTT topic /authenticate gave, with the request's id.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static standin.StandIn.json;

final class TranslationService {
    private static final long TOKEN_VALIDITY_MS = 2 * 60 * 60 * 1000L;
    static final String HOST_NAME = "translate.example", HOST = HOST_NAME + ":8080";
    /** Messages of codes 1001..1010. */
    private static final String[] MESSAGES = {"no speech in the audio", "device not bound", "access token invalid",
            "unknown request name", "device bound by another user", "application invalid", "user invalid",
            "manufacturer invalid", "", "device invalid"};

    private static final class Session {
        final String device;
        final String topic;
        final long expires = System.currentTimeMillis() + TOKEN_VALIDITY_MS;

        Session(String device, String topic) {
            this.device = device;
            this.topic = topic;
        }
    }

    final Map<String, String> bindings = new ConcurrentHashMap<>();
    volatile int forcedAuthCode;
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    JsonObject handle(String path, StandIn.Seen seen, InputStream body) throws IOException {
        if (path.endsWith("/request")) {
            return request(seen, path.startsWith("/service/"), body);
        }
        seen.body = StandIn.read(body, null);
        return path.equals("/service/authenticate") ? authenticate(seen.headers) : unlink(seen.headers);
    }

    /** The headers every call carries: known application and manufacturer, a user, a device MAC as id. */
    private static int check(Headers h) {
        String device = h.getFirst("Client-ID"), user = h.getFirst("User-ID");
        return !StandIn.APP_IDS.contains(h.getFirst("Application-ID")) ? 1006
                : !StandIn.MANUFACTURER_IDS.contains(h.getFirst("Manufacturer-ID")) ? 1008
                : user == null || user.isEmpty() ? 1007
                : device == null || !device.matches("[0-9a-f]{12}") ? 1010 : 0;
    }

    private static JsonObject error(int code) {
        return json("code", code, "message", code > 1000 && code <= 1010 ? MESSAGES[code - 1001] : "error " + code);
    }

    private synchronized JsonObject authenticate(Headers h) {
        String device = h.getFirst("Client-ID"), user = h.getFirst("User-ID");
        int code = forcedAuthCode != 0 ? forcedAuthCode : check(h);
        if (code == 0 && !user.equals(bindings.getOrDefault(device, user))) {
            code = 1010;
        }
        if (code != 0) {
            return error(code);
        }
        bindings.put(device, user);
        String token = UUID.randomUUID().toString(), password = UUID.randomUUID().toString();
        String topic = "picotrans/" + device;
        tokens.put(token, new Session(device, topic));
        StandIn.broker.passwords.put(device, password);
        JsonObject mqtt = json("host", "127.0.0.1", "port", StandIn.broker.port, "username", device,
                "password", password, "clientId", device + "-" + counter.incrementAndGet(), "topic", topic);
        return json("code", 0, "clientId", device, "accessToken", token,
                "accessTokenValidity", TOKEN_VALIDITY_MS, "mqtt", mqtt);
    }

    private synchronized JsonObject unlink(Headers h) {
        String device = h.getFirst("Client-ID"), owner = bindings.get(device);
        int code = check(h);
        if (code == 0) {
            code = owner == null ? 1002 : owner.equals(h.getFirst("User-ID")) ? 0 : 1005;
        }
        if (code != 0) {
            return error(code);
        }
        bindings.remove(device);
        tokens.values().removeIf(s -> s.device.equals(device));
        return json("code", 0, "message", "unlinked");
    }

    private JsonObject request(StandIn.Seen seen, boolean service, InputStream body) throws IOException {
        Headers h = seen.headers;
        Session session = tokens.get(String.valueOf(h.getFirst("Access-Token")));
        if (service && (session == null || session.expires < System.currentTimeMillis())) {
            seen.body = StandIn.read(body, null);
            return error(1003);
        }
        String data = h.getFirst("Picotrans-Request-Data");
        Request r = new Request(h.getFirst("Picotrans-Request-Name"), h.getFirst("Picotrans-Request-ID"),
                new JsonParser().parse(data == null ? "{}" : data).getAsJsonObject(), service ? session.topic : null);
        boolean speech = r.name.equals("SpeechTranslation") || r.name.equals("SpeechTranscription");
        seen.body = StandIn.read(body, speech ? r : null);
        return r.finish(seen.body);
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /**
     * One /request. As the PCM streams in it is cut into utterances: a 20 ms frame whose mean amplitude
     * passes 500 is speech, 0.5 s of quiet ends an utterance. Each utterance gets its final Transcription
     * (and Translation and Synthesis for SpeechTranslation), with a running one each second if realtime.
     */
    private final class Request extends OutputStream {
        final String name, requestId, topic, from, to;
        final boolean realtime;
        final byte[] frame = new byte[640];
        int fill, frames, quiet, utterances;
        double spoken;

        Request(String name, String requestId, JsonObject data, String topic) {
            this.name = String.valueOf(name);
            this.requestId = requestId != null ? requestId : "r" + counter.incrementAndGet();
            this.topic = requestId != null ? topic : null;
            from = text(data, data.has("sourceLanguageCode") ? "sourceLanguageCode" : "languageCode");
            to = text(data, "targetLanguageCode");
            realtime = data.has("realtimeResults")
                    && text(data.getAsJsonObject("realtimeResults"), "transcription").equals("true");
        }

        @Override
        public void write(int b) {
            frame[fill++] = (byte) b;
            if (fill < frame.length) {
                return;
            }
            fill = 0;
            long sum = 0;
            for (int i = 0; i < frame.length; i += 2) {
                sum += Math.abs((short) ((frame[i + 1] << 8) | (frame[i] & 0xff)));
            }
            boolean loud = sum / (frame.length / 2) > 500;
            if (frames == 0 && !loud) {
                return;
            }
            frames++;
            quiet = loud ? 0 : quiet + 1;
            if (quiet >= 25) {
                endUtterance();
            } else if (realtime && loud && frames % 50 == 0) {
                transcription(requestId + "-" + (utterances + 1), frames * 0.02, false);
            }
        }

        void endUtterance() {
            if (frames == 0) {
                return;
            }
            double seconds = (frames - quiet) * 0.02;
            frames = 0;
            quiet = 0;
            spoken += seconds;
            String tag = requestId + "-" + ++utterances;
            transcription(tag, seconds, true);
            if (name.equals("SpeechTranslation")) {
                publish("Translation", json("text", translation(seconds), "languageCode", to, "tag", tag));
                publish("Synthesis", json("audioUrl", StandIn.serveAudio(HOST, "tr-" + tag, seconds, 440),
                        "languageCode", to, "tag", tag));
            }
        }

        JsonObject finish(byte[] body) {
            if (name.equals("SpeechSynthesis")) {
                String text = new String(body, StandardCharsets.UTF_8);
                String url = StandIn.serveAudio(HOST, "tts-" + requestId, Math.max(0.5, text.length() * 0.15), 660);
                publish("Synthesis", json("audioUrl", url, "languageCode", from, "tag", requestId));
                return json("code", 0, "synthesis", url);
            }
            if (!name.equals("SpeechTranslation") && !name.equals("SpeechTranscription")) {
                return error(1004);
            }
            endUtterance();
            if (utterances == 0) {
                String prompt = StandIn.serveAudio(HOST, "no-speech", 0.5, 330);
                publish("Error", json("code", 1001, "audioUrl", prompt));
                JsonObject e = error(1001);
                e.addProperty("audioUrl", prompt);
                return e;
            }
            String said = String.format(Locale.ROOT, "[%s speech %.2f s]", from, spoken);
            return name.equals("SpeechTranscription") ? json("code", 0, "transcription", said)
                    : json("code", 0, "transcription", said, "translation", translation(spoken),
                    "synthesis", StandIn.serveAudio(HOST, "tr-" + requestId, spoken, 440));
        }

        void transcription(String tag, double seconds, boolean isFinal) {
            publish("Transcription", json("text", String.format(Locale.ROOT, "[%s speech %.2f s]", from, seconds),
                    "languageCode", from, "tag", tag, "isFinal", isFinal));
        }

        String translation(double seconds) {
            return String.format(Locale.ROOT, "[%s translation of %.2f s]", to, seconds);
        }

        void publish(String kind, JsonObject data) {
            if (topic != null) {
                JsonObject message = json("name", kind, "requestId", requestId, "data", data);
                if (kind.equals("Transcription")) {
                    message.addProperty("responseId", requestId + "-" + counter.incrementAndGet());
                }
                StandIn.broker.publish(topic, message);
            }
        }
    }
}
