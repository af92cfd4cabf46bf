// Stand-in for the browser's player-plugin download service, listening on 127.0.0.1 at the port of
// the music_player_plugin_service setting. GET /status answers installed, missing or outdated, as a
// run sets it; GET /wonderplayer.zip sends the plugin with its length, after which it is installed.
package pluginserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import standin.Exchange;

public class PluginServer {
    public static final int PLUGIN_SIZE = 256 * 1024;
    private final HttpServer server;
    private volatile String state = "installed";

    public PluginServer(String serviceUrl) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(serviceUrl).getPort()), 0);
        server.createContext("/status", exchange -> Exchange.send(exchange, null, state.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/wonderplayer.zip", exchange -> {
            Exchange.send(exchange, null, new byte[PLUGIN_SIZE]);
            state = "installed";
        });
        server.start();
    }

    /** installed, missing or outdated. */
    public void setState(String state) {
        this.state = state;
    }

    public void stop() {
        server.stop(0);
    }
}
