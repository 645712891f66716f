/*
 * Stand-in for the engine's native side of KJSocketIO: prints each nativeOn call and keeps it.
 */
package stubs;

import com.solvibex.socket.io.KJSocketIO;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KJSocketIO.class)
public class NativeSocketIO {
    /** Each call as "internal payload". */
    public static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    @Implementation
    public static void nativeOn(long internal, String event) {
        System.out.println("nativeOn(" + internal + ", " + event + ")");
        calls.add(internal + " " + event);
    }
}
