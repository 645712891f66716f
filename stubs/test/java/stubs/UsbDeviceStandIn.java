/*
 * Stand-in for a USB serial device on Robolectric's USB support: attach() adds one with a bulk IN
 * endpoint, send() has it send bytes on the connection opened last.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Shadows UsbManager so a test can add one device with a single bulk IN endpoint. It keeps the
 * connection returned last by openDevice, and send() feeds incoming bytes to it.
 */
@Implements(UsbManager.class)
public class UsbDeviceStandIn extends ShadowUsbManager {
    private static UsbDeviceConnection opened;

    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        return opened = super.openDevice(device);
    }

    public static void attach(UsbManager manager, int packetSize, boolean permission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, packetSize, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x43, 0, 0, 0, "Maker",
                "Serial board", "1.0", new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf(manager).addOrUpdateUsbDevice(device, permission);
    }

    public static void send(byte[] data) {
        shadowOf(opened).writeIncomingData(data);
    }
}
