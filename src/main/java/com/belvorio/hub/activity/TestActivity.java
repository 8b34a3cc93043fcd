/*
 * Streams a PCM audio file as an HTTP POST body with OkHttp and logs the response in hex as it
 * arrives. The request JSON (language codes and which realtime results to return) travels in a
 * header. The body writes the file in 320-byte chunks with a 10 ms pause between chunks. An
 * interceptor reads the response body on a separate thread and blocks until that thread has
 * drained it. Because of that wait, onResponse runs only after every partial chunk has been
 * logged.
 */
package com.belvorio.hub.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.media.StoragePaths;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declared outside the try so the header built below can read it.
        JSONObject request = null;
        try {
            JSONObject realtimeResults = new JSONObject();
            realtimeResults.put("transcription", true);
            realtimeResults.put("translation", false);
            realtimeResults.put("synthesis", false);

            request = new JSONObject();
            request.put("sourceLanguageCode", "zh-cn");
            request.put("targetLanguageCode", "en-us");
            request.put("realtimeResults", realtimeResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // OkHttp calls writeTo on its own call thread when the request is sent. contentLength is
        // not overridden, so it stays -1 and the body goes out with chunked transfer encoding.
        final RequestBody requestBody = new RequestBody() {
            @Override
            public void writeTo(BufferedSink sink) {
                String audioFilePath = StoragePaths.spokenPcmPath;
                Logger.logDebug(tag, "writeTo exe");
                try (InputStream in = new DataInputStream(new FileInputStream(new File(audioFilePath)))) {
                    // Chunks of 320 bytes paced by a 10 ms sleep give at most 100 chunks a second,
                    // about 32,000 bytes per second before write time is added.
                    byte[] buffer = new byte[320];
                    int length;
                    // read returns -1 at end of file; short reads are forwarded with their real
                    // length.
                    while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                        sink.write(buffer, 0, length);
                        Thread.sleep(10);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }
        };

        Request.Builder builder = new Request.Builder();
        builder.url("http://203.0.113.10:8080/translate/request");
        builder.header("Application-ID", "YOUR_APPLICATION_ID");
        builder.header("Application-Type", "Android");
        builder.header("Picotrans-Request-Name", "SpeechTranslation");
        builder.header("Picotrans-Request-Data", request.toString());
        builder.post(requestBody);
        Request httpRequest = builder.build();

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Logger.logDebug(tag, "intercept!!!");
                // A one-count latch lets this interceptor thread wait until the reader thread
                // below has finished with the body.
                CountDownLatch finishSignal = new CountDownLatch(1);
                Response response = chain.proceed(chain.request());
                final BufferedSource source = response.body().source();
                Logger.logDebug(tag, "got response body !!!!");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] buf = new byte[512];
                        int length;
                        try {
                            Logger.logDebug(tag, "checking the source");
                            // exhausted blocks until more bytes arrive or the stream ends, so each
                            // loop pass logs one piece as it comes in.
                            while (!source.exhausted()) {
                                // read partial data
                                length = source.read(buf);
                                // Copying only the bytes just read keeps the hex log to this
                                // piece, not stale bytes left in buf.
                                byte[] temp;
                                temp = new byte[length];
                                System.arraycopy(buf, 0, temp, 0, length);
                                Logger.logDebug(tag, "partial response received: " + toHex(temp));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached whether the loop ends normally or through IOException, which
                        // releases the await below.
                        finishSignal.countDown();
                    }
                }).start();

                try {
                    // Holds OkHttp's call thread here, so the response is handed back only after
                    // the body has been read.
                    finishSignal.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return response;
            }
        };
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(interceptor);
        OkHttpClient client = clientBuilder.build();
        // enqueue runs the call on OkHttp's dispatcher thread, so onCreate returns at once.
        client.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body; a non-2xx status turns into an IOException
                // thrown from the callback.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful())
                        throw new IOException("Unexpected code " + response);
                    Logger.logDebug(tag, "all responses received!");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each byte becomes two uppercase hex characters, high nibble first; the & 0xFF stops negative
     * bytes from sign-extending. Example: byte -1 gives c = 255, 255 >>> 4 = 15 and 255 & 0x0F =
     * 15, so "FF"; byte 0x1A gives "1A"; an empty array gives "".
     */
    public static String toHex(byte[] buffer) {
        final char[] lookup = "0123456789ABCDEF".toCharArray();

        char[] out = new char[buffer.length * 2];

        for (int i = 0; i < buffer.length; i++) {
            int c = buffer[i] & 0xFF;
            out[i * 2] = lookup[c >>> 4];
            out[i * 2 + 1] = lookup[c & 0x0F];
        }

        return new String(out);
    }
}
