/*
 * Keeps a single process-wide MQTT client over SSL that receives speech results and passes each
 * message payload to one registered listener. connect stores the broker settings in static fields,
 * closes any earlier client, builds a new one with a callback, then calls connectInBackground,
 * which connects and subscribes on its own thread. When the connection is lost, or the network
 * comes back after being reported absent, a single-thread timer retries connect and subscribe
 * every 5 seconds. The timer stops once the client is connected or missing, or the network is
 * gone. The client, settings and listener are static, so they outlive any one manager instance.
 */
package com.belvorio.hub.transport;

import android.text.TextUtils;
import android.util.Log;

import com.belvorio.common.util.CommonApplication;
import com.belvorio.common.util.CommonUtil;
import com.belvorio.hub.base.PicoApplication;
import com.belvorio.hub.media.HubPrefs;
import com.belvorio.hub.media.UserStorage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Mqtt 通信管理类
 * Mqtt 连接、订阅、监听
 */
public class MqttManager {

    private final String logTag = MqttManager.class.getName();

    //mqtt 客户端
    private static MqttClient client;

    //mqtt 配置（host port username password clientId subTopic）
    private static String host;
    private static int port;
    private static String userName;
    private static String password;
    private static String clientId;
    /**
     * topic is reused by connectInBackground, the reconnect task and disconnect, so all of them
     * act on the topic from the latest connect call.
     */
    private static String topic;

    //连接回调接口
    private static UserStorage.ResultCallback statusCallback;

    /**
     * MQTT消息通信，接收返回语音转换内容
     */
    public interface MessageListener {
        /**
         * Called on the MQTT client's callback thread with the payload already decoded to a
         * string, once per message arriving on the subscribed topic.
         */
        void onMessageReceived(String message);
    }

    //mqtt 消息监听
    private static MessageListener messageListener;
    //mqtt 客户端回调
    private static MqttCallback callback;
    //mqtt 连接参数
    private static MqttConnectOptions connectOptions;
    /**
     * Replaced by getInstance whenever the client is missing or disconnected; since everything
     * except the reconnect timer is static, an old and a new instance share that state.
     */
    private static MqttManager instance;

    private MqttManager() {
        // Seeds the network type so the listener below can detect a change away from 0 (no
        // network).
        MqttManager.networkType = CommonUtil.getInstance().getNetworkType();
        // Each new manager registers its own listener, and that listener restarts the retry timer
        // only on the manager that created it.
        PicoApplication.getInstance().setNetworkListener(new CommonApplication.NetworkStateListener() {
            @Override
            public void onNoNetwork() {
                // The value is read back rather than forced to 0, so the wifi and mobile handlers
                // restart reconnection only if this read actually reported 0.
                networkType = CommonUtil.getInstance().getNetworkType();
                Log.d(logTag, "onNetworkDisConnected " + networkType);
            }

            @Override
            public void onWifiConnected() {
                Log.d(logTag, "onWiFiConnected " + networkType);
                //0 无网络，2 wifi
                if (networkType == 0) {
                    // Updated before startReconnect so a repeated wifi event does not trigger it
                    // again, and so the reconnect task does not stop itself for having no network.
                    networkType = 2;
                    startReconnect();
                    Log.d(logTag, "onMobileConnected  重连");
                }
            }

            @Override
            public void onMobileConnected() {
                Log.d(logTag, "onMobileConnected " + networkType);
                //0 无网络，1 移动网络
                if (networkType == 0) {
                    networkType = 1;
                    Log.d(logTag, "onMobileConnected  重连");
                    startReconnect();
                }
            }
        });
    }

    /**
     * Static, so it survives instance replacement; the reconnect task reads it to stop retrying
     * while offline.
     */
    private static int networkType;

    /**
     * Per instance, so a manager freshly made by getInstance has no timer; null means no retry
     * loop is running.
     */
    private ScheduledExecutorService reconnectScheduler;

    /**
     * A new manager is built on every call while disconnected, for example before connect has ever
     * run or while a reconnect is pending.
     */
    public static MqttManager getInstance() {
        if (instance == null || client == null || !client.isConnected()) {
            instance = new MqttManager();
        }

        return instance;
    }

    /**
     * Synchronized and null-checked so overlapping connectionLost and network events start at most
     * one timer per instance; the first run comes after 1 s, then 5 s after each run ends.
     */
    private synchronized void startReconnect() {
        if (reconnectScheduler == null) {
            reconnectScheduler = Executors.newSingleThreadScheduledExecutor();
            reconnectScheduler.scheduleWithFixedDelay(reconnectTask, 1, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Clears the field so a later startReconnect builds a fresh executor, because a shut-down
     * executor cannot take new tasks.
     */
    private void stopReconnect() {
        if (reconnectScheduler != null && !reconnectScheduler.isShutdown()) {
            reconnectScheduler.shutdownNow();
            reconnectScheduler = null;
        }
    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "reconnect stateClient " + client);
            // Stops the timer when there is nothing to retry: no client, already connected, or no
            // network. The connect attempt below still runs in the same pass if the client is
            // disconnected.
            if (client == null || (client.isConnected() && !reconnectScheduler.isShutdown()) || networkType == 0) {
                stopReconnect();
                Log.d(logTag, " reconnectSchedul.shutdownNow() 1");
            }

            if (client != null && !client.isConnected()) {
                // Connecting on a separate thread keeps a blocking connect from holding the timer
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            client.connect(connectOptions);
                            String deviceId = HubPrefs.getInstance().getDeviceId(PicoApplication.getInstance().getAppContext());
                            // With clean sessions the broker forgets earlier subscriptions, so
                            // without a stored device id the reconnected client receives no
                            // messages.
                            if (!TextUtils.isEmpty(deviceId)) {
                                client.subscribe(topic);
                                Log.d(logTag, "reconnect:----重新连接---- ");
                            }
                        } catch (MqttException e) {
                            e.printStackTrace();
                            Log.d(logTag, "reconnect: reason1 " + e.getReasonCode());
                            Log.d(logTag, "reconnect: msg " + e.getMessage());
                            Log.d(logTag, "reconnect: loc " + e.getLocalizedMessage());
                            Log.d(logTag, "reconnect: cause " + e.getCause());
                        }
                    }
                }).start();

            }
        }
    };

    /**
     * 取消订阅并断开与 mqtt 服务器的连接
     */
    public void disconnect() {
        // Does nothing unless connected; unsubscribes first, then allows up to 5000 ms for
        // in-flight work before disconnecting. The retry timer is left running.
        if (client != null && client.isConnected()) {
            try {
                client.unsubscribe(topic);
                client.disconnect(5 * 1000);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭连接
     */
    public void close() {
        // Only a connected client is disconnected and closed. The retry timer is stopped in every
        // case.
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        stopReconnect();
    }

    public void setMessageListener(MessageListener listener) {
        // Stored statically, so the listener survives getInstance replacing the manager; there is
        // one listener at a time and the last call wins.
        messageListener = listener;
    }

    /**
     * mqtt 参数配置
     *
     * @param host         url
     * @param port         端口号
     * @param userName     用户名
     * @param password     密码
     * @param clientId     客户端 id
     * @param subTopic     订阅主题
     * @param statusResult 返回状态结果
     */
    public void connect(String host, int port, String userName, String password, String clientId, String subTopic, UserStorage.ResultCallback statusResult) {

        try {
            // Settings are saved before the client is built so the reconnect task and disconnect
            // can reuse them later.
            statusCallback = statusResult;
            this.host = host;
            this.port = port;
            this.userName = userName;
            this.password = password;
            this.clientId = clientId;
            this.topic = subTopic;

            // A fresh options object per call; the reconnect task reuses the same object, so
            // automatic reconnect and clean sessions apply there too.
            connectOptions = new MqttConnectOptions();
            //断线自动重连
            connectOptions.setAutomaticReconnect(true);
            //不保留会话
            connectOptions.setCleanSession(true);
            // 设置连接的用户名
            connectOptions.setUserName(this.userName);
            String deviceId = HubPrefs.getInstance().getDeviceId(PicoApplication.getInstance().getAppContext());
            Log.d(logTag, "sub deviceID " + deviceId);
            // Tears down the earlier client and stops this instance's timer before the static
            // client field is overwritten.
            close();
            // The broker URI is the ssl scheme with host and port joined by a colon; messages are
            // kept only in memory.
            client = new MqttClient("ssl://" + this.host + ":" + this.port, this.clientId, new MemoryPersistence());
            // password must be non-null; a NullPointerException here is not caught by the
            // MqttException handler.
            connectOptions.setPassword(this.password.toCharArray());

            //回调
            callback = new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // Starts the 5-second retry timer on this manager instance.
                    startReconnect();// 连接断开，可以做重连
                    Log.d(logTag, "connectionLost: --client lost -->" + cause.toString());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.d(logTag, "deliveryComplete: ---发送完毕-->");
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Payload bytes are decoded with the platform default charset.
                    String msgResult = new String(message.getPayload());
                    Log.d(logTag, "mqtt messageArrived " + msgResult);
                    Log.d(logTag, "messageArrived mqttListener " + String.valueOf(messageListener));
                    // Messages that arrive before a listener is registered are dropped.
                    if (messageListener != null) {
                        messageListener.onMessageReceived(msgResult);
                    }
                }
            };
            //设置回调
            client.setCallback(callback);

            // Called only after the callback is set, so every message that arrives has a handler.
            connectInBackground();
        } catch (MqttException e) {
            // Failures while building the client are only logged; statusCallback is not told,
            // unlike connect failures in connectInBackground.
            Log.d(logTag, "MQTTManager: reason1 " + e.getReasonCode());
            Log.d(logTag, "MQTTManager: msg " + e.getMessage());
            Log.d(logTag, "MQTTManager: loc " + e.getLocalizedMessage());
            Log.d(logTag, "MQTTManager: cause " + e.getCause());
            e.printStackTrace();
        }
    }

    /**
     * 后台异步连接服务器
     */
    public void connectInBackground() {
        // Requires connect to have built the client first; returns at once if already connected.
        if (client.isConnected()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connect, then subscribe, on a worker thread; a failure in either step lands
                    // in the catch below.
                    client.connect(connectOptions);
                    Log.d(logTag, "stateClient.connect(connOpts) success topic is " + topic);
                    //订阅
                    client.subscribe(topic);
                    Log.d(logTag, "connect stateClient.isConnected() " + client.isConnected());
                } catch (MqttException e) {
                    e.printStackTrace();
                    if (statusCallback != null) {
                        // The failure reaches the authentication caller as the string 6006 and is
                        // also stored as SpeechTranslator's status code.
                        statusCallback.onError("6006");
                    }
                    SpeechTranslator.setStatusCode(6006);
                }
            }
        }).start();

    }
}
