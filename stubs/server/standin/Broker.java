/*
 * Stands in for the translation service's MQTT broker: Moquette 0.17 in this process on a free loopback
 * port, over TLS only (the stand-in's key store). Clients log in with the username/password /authenticate
 * issued; the service publishes results here.
 */
package standin;

import com.google.gson.JsonObject;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

final class Broker {
    final int port;
    /** username -> password, as issued by /authenticate. */
    final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Server server = new Server();

    Broker(String keyStore, String storePassword) throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", String.valueOf(port));
        p.setProperty("jks_path", keyStore);
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", storePassword);
        p.setProperty("key_manager_password", storePassword);
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        server.startServer(new MemoryConfig(p), Collections.emptyList(), null,
                (clientId, user, password) -> user != null && password != null && passwords.containsKey(user)
                        && Arrays.equals(password, passwords.get(user).getBytes(StandardCharsets.UTF_8)), null);
    }

    void publish(String topic, JsonObject message) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(message.toString(), StandardCharsets.UTF_8)).build(), "stand-in");
    }

    void stop() {
        server.stopServer();
    }
}
