package com.solvibex;

import static java.util.concurrent.TimeUnit.SECONDS;

import android.hardware.usb.UsbManager;

import com.solvibex.socket.io.KJSocketIO;
import com.solvibex.usbserial.KJUSBSerial;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.GameServer;
import stubs.NativeSocketIO;
import stubs.NativeUSBSerial;
import stubs.UsbDeviceStandIn;

/**
 * The start: plays the engine's JNI side once; the native stand-ins print what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class KJEngineExample {

    /** JNI ignores access, so package-private statics are called by name. */
    private static void jni(Class<?> type, String name, Object... args) throws Exception {
        // Every declared method with this name is invoked as a static call with a null receiver,
        // and arguments that don't fit make invoke throw.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(null, args);
            }
        }
    }

    @Test
    public void run() throws Exception {
        // The activity is built first so that getContext is set, which KJActivity's thread helpers
        // need before they do anything.
        KJActivity activity = Robolectric.buildActivity(KJActivity.class).setup().get();
        int port = GameServer.freePort();
        GameServer server = new GameServer(port, "chat");
        jni(KJSocketIO.class, "createNativeStatic", 1L, "socket");
        KJSocketIO.initWithSocketURLStatic("socket", "http://127.0.0.1:" + port);
        KJSocketIO.onStatic("socket", "chat");
        KJSocketIO.connectStatic("socket");
        KJSocketIO.emitStatic("socket", "{\"event\":\"chat\",\"data_json\":{\"text\":\"hello\"}}");
        NativeSocketIO.calls.poll(5, SECONDS);

        // The device is attached before createInternal so that the device search during creation
        // finds it.
        UsbDeviceStandIn.attach(activity.getSystemService(UsbManager.class), 12, true);
        jni(KJUSBSerial.class, "createInternal", 2L, "usb");
        // Shows the device-count toast left by the creation just before.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        UsbDeviceStandIn.send("hello device".getBytes(StandardCharsets.UTF_8));
        NativeUSBSerial.calls.poll(5, SECONDS);

        KJSocketIO.releaseNativeStatic("socket");
        jni(KJUSBSerial.class, "releaseInternal", "usb");
        server.stop();
    }
}
