/*
 * Bridges a Socket.IO client to native code, with each instance registered in KJObjectManager
 * under a string id. Nearly every static entry point looks the instance up by that id inside a
 * Runnable passed to KJActivity.safeUiThread, so the work happens in that Runnable rather than in
 * the static call itself. createNativeStatic must come first, then initWithSocketURLStatic to
 * build mSocket, before connect, on or emit are used. Events subscribed through on() are packed
 * into JSON text and handed to nativeOn together with the _internal handle given at creation.
 * releaseNativeStatic detaches all listeners, disconnects and unregisters the id.
 */
package com.solvibex.socket.io;

import com.solvibex.KJActivity;
import com.solvibex.foundation.KJObjectManager;
import com.solvibex.support.KJDebug;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KJSocketIO implements com.solvibex.foundation.KJObjectNative {
    private Socket mSocket;
    private long _internal = 0;


    /**
     * Returns null at once; the instance is only created and stored under nativeId_ when the
     * Runnable runs, so later lookups by that id depend on it having run.
     */
    static Object createNativeStatic (final long internal_, final String nativeId_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = new KJSocketIO(internal_);
                        KJObjectManager.addNativeObject(nativeId_,nativeObject);
                    }
                });

        return null;
    }

    public static void releaseNativeStatic (final String nativeId_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId_);
                        if(nativeObject!=null)
                        {
                            // Release runs before unregistering, so the socket is already silenced
                            // when the id stops resolving; an unknown id does nothing.
                            nativeObject.releaseNative();
                            KJObjectManager.removeNativeObject(nativeId_);
                        }
                    }
                });

    }

    public static void initWithSocketURLStatic (final String nativeId_,final String urlString_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId_);
                        nativeObject.initWithSocketURL(urlString_);
                    }
                });
    }

    public static void connectStatic (final String nativeId_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId_);
                        nativeObject.connect();
                    }
                });
    }

    public static void disconnectStatic (final String nativeId_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId_);
                        nativeObject.socket().disconnect();
                    }
                });
    }

    /**
     * Unlike the other entry points, this reads the connection state directly in the calling
     * thread, with no Runnable.
     */
    public static boolean isConnectedStatic (final String nativeId)
    {
        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId);
        return nativeObject.socket().connected();
    }

    public static void reconnectStatic (final String nativeId_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId_);
                        // Reuses the same Socket object, so listeners registered through on() stay
                        // attached across the reconnect.
                        nativeObject.socket().disconnect();
                        nativeObject.socket().connect();
                    }
                });
    }

    public static void onStatic (final String nativeId_, final String eventName_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId_);
                        nativeObject.on(eventName_);
                    }
                });
    }

    /**
     * jsonString_ must be a JSON object with "event" and "data_json"; a missing key or bad text
     * throws JSONException, which is printed and nothing is emitted.
     */
    public static void emitStatic (final String nativeId_, final String jsonString_)
    {
        KJActivity.safeUiThread(
                new Runnable() {
                    public void run() {
                        KJSocketIO nativeObject = (KJSocketIO)KJObjectManager.nativeObject(nativeId_);
                        JSONObject baseJson;
                        try {
                            baseJson = new JSONObject(jsonString_);
                            // toString yields JSON text whether data_json holds a string or a
                            // nested object, and emit parses it again, e.g.
                            // {"event":"chat","data_json":{"t":1}} emits "chat" with {"t":1}.
                            nativeObject.emit(baseJson.get("event").toString(),baseJson.get("data_json").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    public static native void nativeOn (long internal, String event_);

    KJSocketIO (long internal)
    {
        // Kept only to identify this object to native code in nativeOn.
        _internal = internal;
    }


    @Override
    public void releaseNative ()
    {
        if(mSocket!=null)
        {
            // off() with no arguments removes every listener, so no further events reach nativeOn;
            // mSocket itself is kept, not set to null.
            mSocket.off();
            mSocket.disconnect();
        }
    }


    public void initWithSocketURL (String urlString) {
        try {
            // On a URISyntaxException mSocket keeps its previous value, which is null on the first
            // call.
            mSocket = IO.socket(urlString);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public Socket socket() {
        return mSocket;
    }

    public void connect() {
        mSocket.connect();

    }

    /**
     * A non-null jsonString must be a JSON object; array text fails to parse, and the exception is
     * printed with nothing sent.
     */
    public void emit (String eventName,String jsonString) {
        if(jsonString!=null)
        {
            try {
                mSocket.emit(eventName, new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // The cast makes null a single argument instead of being taken as the whole varargs
            // array.
            mSocket.emit(eventName, (Object)null);
        }
    }

    // Forwards each received event to native code as {"event": name, "data": [args]}
    public void on (final String eventName_) {
        // A new listener is made on every call, so calling on twice for one event name forwards
        // each such event twice.
        final Emitter.Listener listener = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The payload is built inside the queued Runnable, so the args array is read when
                // that Runnable runs.
                KJActivity.safeQueueEvent(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            JSONObject payload = new JSONObject();
                            payload.put("event", eventName_);

                            // With no arguments the payload has no "data" key, e.g.
                            // {"event":"ping"}.
                            if (args.length>0) {
                                JSONArray _args = new JSONArray();

                                // Arguments of any other type, such as numbers, booleans or null,
                                // are dropped while kept ones stay in order: ("a", 5, {}) gives
                                // "data":["a",{}].
                                for (int i=0; i<args.length; i++) {
                                    // Only JSON objects, JSON arrays and strings are passed on
                                    if (args[i] instanceof JSONObject) {
                                        _args.put(args[i]);
                                    }
                                    else if (args[i] instanceof JSONArray) {
                                        _args.put(args[i]);
                                    }
                                    else if (args[i] instanceof String) {
                                        _args.put(args[i]);
                                    }
                                }

                                payload.put("data", _args);
                            }

                            // Any exception from building the JSON or from the native call is
                            // caught below and ignored.
                            KJSocketIO.nativeOn(_internal,payload.toString());
                        } catch (Exception ex) {

                        }

                    }
                });



            }
        };

        mSocket.on(eventName_, listener);
    }

    
    /**
     * This replaces mSocket with a socket to the address in the "kj.socket.test.url" system
     * property, or a fixed address without it, and sends "test" once connected.
     */
    public void test () {
        KJDebug.showAlert("Socket test");
        try {
            mSocket = IO.socket(System.getProperty("kj.socket.test.url", "http://192.168.1.101:3000"));
            // Socket.on returns the socket, which lets the three registrations chain; the "event"
            // and disconnect listeners have empty bodies.
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {



                @Override
                public void call(Object... args) {
                    KJDebug.showAlert("Socket.EVENT_CONNECT");
                    // Reads the mSocket field when the callback fires, so it sends on whatever
                    // socket the field holds at that moment.
                    mSocket.emit("test", "hi");
                }

            }).on("event", new Emitter.Listener() {

                @Override
                public void call(Object... args) {}

            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {}

            });
            mSocket.connect();
        } catch (URISyntaxException e) {e.printStackTrace();}
    }

}
