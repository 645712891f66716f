/*
 * Stand-in for the engine's native side of KJUSBSerial: prints each nativeMessageRead call and keeps it.
 */
package stubs;

import com.solvibex.usbserial.KJUSBSerial;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(KJUSBSerial.class)
public class NativeUSBSerial {
    /** Each call as "delegate text". */
    public static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

    @Implementation
    public static void nativeMessageRead(long delegate, String text) {
        System.out.println("nativeMessageRead(" + delegate + ", " + text + ")");
        calls.add(delegate + " " + text);
    }
}
