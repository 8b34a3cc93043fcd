/*
 * Uploads a PCM file with HttpURLConnection on a background thread started in onCreate. The
 * connection is set to POST with 5-second connect and read timeouts, and the request JSON goes in
 * a header. The file is written in 320-byte chunks with 100 ms pauses, then readResponse reads the
 * status and drains the body. The connection lives in a field so readResponse works on the one
 * uploadAudio opened.
 */
package com.belvorio.hub.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belvorio.common.util.Logger;
import com.belvorio.hub.base.BaseActivity;
import com.belvorio.hub.media.StoragePaths;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlConnActivity extends BaseActivity {

    /**
     * Set by uploadAudio before readResponse runs; readResponse depends on it being non-null.
     */
    private HttpURLConnection conn;


    private void uploadAudio(String audioPath) {
        try {

            File file = new File(audioPath);

            URL url = new URL("http://203.0.113.10:8080/translate/request");
            conn = (HttpURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream is called, or that call throws.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);//不允许使用缓存
            conn.setConnectTimeout(5000);//设置超时
            // Applies to each read of the response, so a server that stays silent longer than 5 s
            // causes an IOException, which is logged as a warning.
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");//请求方式
            conn.setRequestProperty("Application-ID", "YOUR_APPLICATION_ID");
            conn.setRequestProperty("Application-Type", "Android");
            conn.setRequestProperty("Picotrans-Request-Name", "SpeechTranslation");
            conn.setRequestProperty("Picotrans-Request-Data", buildRequestJson());

            file.getName();


            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream()); // 输出流

            FileInputStream fis = new FileInputStream(file);


            //创建流成功后，开始上传文件流
            byte[] buffer = new byte[320];
            int length;


            DataInputStream in = new DataInputStream(new FileInputStream(file));
            // With 320-byte chunks and a 100 ms sleep, a 32,000-byte file needs 100 chunks and at
            // least 10 s to send.
            while ((length = in.read(buffer)) != -1) {
                Logger.logDebug(tag, "发送音频");
                outputStream.write(buffer, 0, length);
                Thread.sleep(100);
            }
            // Reading the response ends the request, so it waits until the last chunk is written.
            readResponse();
            fis.close();

        } catch (IOException e) {
            Logger.logWarn(tag, e.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * getInputStream throws IOException for an error status such as 4xx or 5xx; uploadAudio
     * catches it and logs it.
     */
    private void readResponse() throws IOException {
        int statusCode = conn.getResponseCode();
        Logger.logDebug(tag, "startDecode statusCode " + statusCode);
        InputStream in = conn.getInputStream();
        byte[] bytes = new byte[512];
        int len;
        // The body bytes are discarded; only one log line per read is written.
        while ((len = in.read(bytes)) != -1) {
            Logger.logDebug(tag, "成功读取");
        }
        in.close();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Networking runs off the main thread because Android rejects network calls on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadAudio(StoragePaths.spokenPcmPath);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the header JSON: transcription only, source "zh-cn", target "en-us".
     */
    private String buildRequestJson() {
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
        return request.toString();
    }
}
