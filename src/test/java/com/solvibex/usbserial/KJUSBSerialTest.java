/*
 * Tests KJUSBSerial's creation, device search, permission handling, data forwarding and release on
 * Robolectric's USB manager, with UsbDeviceStandIn supplying the device. Each test builds a fresh
 * activity for its UsbManager and empties the NativeUSBSerial queue; results are read from toasts,
 * that queue and the static object map.
 */
package com.solvibex.usbserial;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.solvibex.KJActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.NativeUSBSerial;
import stubs.UsbDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class KJUSBSerialTest {
    private UsbManager manager;

    @Before
    public void setUp() {
        manager = Robolectric.buildActivity(KJActivity.class).setup().get().getSystemService(UsbManager.class);
        NativeUSBSerial.calls.clear();
    }

    @Test
    public void openedLinkPassesDeviceTextToNative() throws Exception {
        UsbDeviceStandIn.attach(manager, 5, true);
        // Creation runs off the main thread, as the engine's thread would, so the toast it asks
        // for waits on the main looper.
        Thread engine = new Thread(() -> {
            KJUSBSerial.createInternal(42, "u");
            KJUSBSerial.createInternal(43, "v");
        });
        engine.start();
        engine.join();
        // Running one main-looper task shows the queued toast, giving a count of 1 for the one
        // attached device.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("1 device(s) found", ShadowToast.getTextOfLatestToast());
        UsbDeviceStandIn.send("hello".getBytes(StandardCharsets.UTF_8));
        // Delegate 42 prefixes the text, so bytes from the device reach native code tagged with
        // the first creation's delegate.
        assertEquals("42 hello", NativeUSBSerial.calls.poll(5, SECONDS));
    }

    @Test
    public void noDeviceOpensNothing() {
        KJUSBSerial.createInternal(1, "u");
        // Created on the main thread, the toast is shown at once, and only one toast appears.
        assertEquals("0 device(s) found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceWithoutPermissionShowsWhy() {
        UsbDeviceStandIn.attach(manager, 5, false);
        KJUSBSerial.createInternal(1, "u");
        // The name is the device path that UsbDeviceStandIn gives every attached device.
        assertEquals("No permission for /dev/bus/usb/001/002", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseRemovesAndClosesTheLink() {
        UsbDeviceStandIn.attach(manager, 5, true);
        KJUSBSerial.createInternal(1, "u");
        KJUSBSerial.releaseInternal("u");
        assertFalse(KJUSBSerial._usbSerialObjectMap.containsKey("u"));
        // After release, writing to the opened connection throws IllegalStateException, which
        // shows the connection was closed.
        assertThrows(IllegalStateException.class, () -> UsbDeviceStandIn.send(new byte[5]));
    }
}
