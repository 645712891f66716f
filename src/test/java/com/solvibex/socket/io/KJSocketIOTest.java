/*
 * Tests KJSocketIO's static entry points against a local GameServer that echoes the echo, chat and
 * test events. Before each test a fresh activity is built, a server starts on a free port, the
 * NativeSocketIO queue is emptied, and an object is registered as "s" with native handle 7 and
 * pointed at that server; afterwards "s" is released and the server stopped. Tests reach the
 * registered object through KJObjectManager to inspect its socket.
 */
package com.solvibex.socket.io;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.solvibex.KJActivity;
import com.solvibex.foundation.KJObjectManager;

import io.socket.client.Socket;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.GameServer;
import stubs.NativeSocketIO;

@RunWith(RobolectricTestRunner.class)
public class KJSocketIOTest {
    private GameServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(KJActivity.class).setup();
        int port = GameServer.freePort();
        url = "http://127.0.0.1:" + port;
        server = new GameServer(port, "echo", "chat", "test");
        NativeSocketIO.calls.clear();
        KJSocketIO.createNativeStatic(7, "s");
        KJSocketIO.initWithSocketURLStatic("s", url);
    }

    @After
    public void tearDown() {
        KJSocketIO.releaseNativeStatic("s");
        server.stop();
    }

    private static KJSocketIO object() {
        return (KJSocketIO) KJObjectManager.nativeObject("s");
    }

    /**
     * Checks up to 100 times at 50 ms apart, about five seconds, then asserts once more, so a
     * condition still false fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void keepsUrlOnBadOneAndConnectsDisconnectsReconnects() throws Exception {
        Socket socket = object().socket();
        // A URL that can't be parsed leaves the earlier socket in place, which assertSame checks
        // by identity.
        KJSocketIO.initWithSocketURLStatic("s", "http://bad host");
        assertSame(socket, object().socket());
        KJSocketIO.connectStatic("s");
        await(() -> KJSocketIO.isConnectedStatic("s"));
        KJSocketIO.disconnectStatic("s");
        await(() -> !KJSocketIO.isConnectedStatic("s"));
        KJSocketIO.reconnectStatic("s");
        await(() -> KJSocketIO.isConnectedStatic("s"));
    }

    @Test
    public void forwardsEventsWithKeptArguments() throws Exception {
        KJSocketIO.onStatic("s", Socket.EVENT_CONNECT);
        KJSocketIO.onStatic("s", "echo");
        KJSocketIO.connectStatic("s");
        // Native code receives handle 7 and a JSON payload naming the event; the connect event has
        // no data key.
        assertEquals("7 {\"event\":\"connect\"}", NativeSocketIO.calls.poll(5, SECONDS));
        // Of the five arguments, the expected data keeps only the JSON object, the JSON array and
        // the string; the number and boolean are absent.
        object().socket().emit("echo", new JSONObject("{\"a\":1}"), new JSONArray("[2]"), "x", 5, true);
        assertEquals("7 {\"event\":\"echo\",\"data\":[{\"a\":1},[2],\"x\"]}", NativeSocketIO.calls.poll(5, SECONDS));
    }

    @Test
    public void emitsDataJsonAndNull() throws Exception {
        KJSocketIO.connectStatic("s");
        // The next assertion takes the data_json emit as the first event the server records, so
        // this emit without data_json must not be recorded as a chat event.
        KJSocketIO.emitStatic("s", "{\"event\":\"chat\"}");
        KJSocketIO.emitStatic("s", "{\"event\":\"chat\",\"data_json\":{\"text\":\"hi\"}}");
        assertEquals("chat [{text=hi}]", server.received.poll(5, SECONDS));
        // Null data goes out as one null argument, shown by the server as [null].
        object().emit("chat", null);
        assertEquals("chat [null]", server.received.poll(5, SECONDS));
    }

    @Test
    public void releaseLetsGoOfTheSocket() throws Exception {
        KJSocketIO.onStatic("s", "echo");
        KJSocketIO.connectStatic("s");
        await(() -> KJSocketIO.isConnectedStatic("s"));
        Socket socket = object().socket();
        KJSocketIO.releaseNativeStatic("s");
        // Releasing an id that was never created must not throw.
        KJSocketIO.releaseNativeStatic("unknown");
        assertNull(object());
        // The released socket has lost its event listeners and goes on to disconnect.
        assertFalse(socket.hasListeners("echo"));
        await(() -> !socket.connected());
    }

    @Test
    public void selfTestAlertsAndSendsTest() throws Exception {
        // The self-test reads its server address from this system property.
        System.setProperty("kj.socket.test.url", url);
        object().test();
        assertEquals("Socket test", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("test [hi]", server.received.poll(5, SECONDS));
    }
}
