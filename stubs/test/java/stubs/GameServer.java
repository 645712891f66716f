/*
 * Stand-in for the game server: a socket.io server on 127.0.0.1 that keeps each event it is told to
 * echo (up to five arguments) and sends it back to its sender with the same data.
 */
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameServer {
    /** Each received event as "name [args]". */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final SocketIOServer server;

    public GameServer(int port, String... echoed) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        for (String name : echoed)
            server.addMultiTypeEventListener(name, (client, data, ack) -> {
                received.add(name + " " + data.getArgs());
                client.sendEvent(name, data.getArgs().toArray());
            }, Object.class, Object.class, Object.class, Object.class, Object.class);
        server.start();
    }

    public static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    public void stop() {
        server.stop();
    }
}
