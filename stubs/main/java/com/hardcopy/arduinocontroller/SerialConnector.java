/*
 * Stand-in for the outside SerialConnector, written from KJUSBSerial's calls: it reads a USB serial
 * device through Android's USB host API.
 */
package com.hardcopy.arduinocontroller;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;

import com.solvibex.usbserial.KJUSBSerial;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

/**
 * Lists attached USB devices, reports their count to the listener, and stops if there are none or
 * the first one lacks permission. Otherwise it claims the first interface whose bulk IN endpoint
 * can be claimed, and a new thread reads packet-sized chunks. Each chunk goes as UTF-8 text to
 * nativeMessageRead and to the handler until a read fails, and a failure after close() is not
 * reported.
 */
public class SerialConnector {
	public static final int MESSAGE_DEVICE_SEARCH = 1;
	public static final int MESSAGE_DEVICE_PERMISSION_FAILED = 2;
	public static final int MESSAGE_SERIAL_BUFFER = 3;
	public static final int MESSAGE_ERROR = 4;

	private final long mDelegate;
	private final Context mContext;
	private final KJUSBSerial.SerialListener mListener;
	private final Handler mHandler;
	private UsbDeviceConnection mConnection;
	private UsbRequest mRequest;
	private volatile boolean mClosed;

	public SerialConnector(long delegate, Context context, KJUSBSerial.SerialListener listener, Handler handler) {
		mDelegate = delegate;
		mContext = context;
		mListener = listener;
		mHandler = handler;
	}

	/**
	 * Reports the device count, then opens the first device and starts reading its bulk IN endpoint.
	 */
	public void initialize() {
		UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		Collection<UsbDevice> devices = manager.getDeviceList().values();
		mListener.onReceive(MESSAGE_DEVICE_SEARCH, devices.size(), 0, null, null);
		if (devices.isEmpty())
			return;
		UsbDevice device = devices.iterator().next();
		if (!manager.hasPermission(device)) {
			mListener.onReceive(MESSAGE_DEVICE_PERMISSION_FAILED, 0, 0, "No permission for " + device.getDeviceName(), null);
			return;
		}
		UsbDeviceConnection connection = mConnection = manager.openDevice(device);
		for (int i = 0; connection != null && i < device.getInterfaceCount(); i++) {
			UsbInterface usbInterface = device.getInterface(i);
			for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
						&& endpoint.getDirection() == UsbConstants.USB_DIR_IN
						&& connection.claimInterface(usbInterface, true)) {
					UsbRequest request = mRequest = new UsbRequest();
					request.initialize(connection, endpoint);
					new Thread(() -> read(connection, request, endpoint.getMaxPacketSize())).start();
					return;
				}
			}
		}
		mListener.onReceive(MESSAGE_ERROR, 0, 0, "Cannot open " + device.getDeviceName(), null);
	}

	/**
	 * Stops reading and closes the device.
	 */
	public void close() {
		mClosed = true;
		if (mRequest != null)
			mRequest.close();
		if (mConnection != null)
			mConnection.close();
	}

	private void read(UsbDeviceConnection connection, UsbRequest request, int size) {
		ByteBuffer buffer = ByteBuffer.allocate(size);
		try {
			while (true) {
				buffer.clear();
				if (!request.queue(buffer) || connection.requestWait() != request)
					throw new IOException("Serial read failed");
				String text = new String(buffer.array(), 0, buffer.position(), StandardCharsets.UTF_8);
				KJUSBSerial.nativeMessageRead(mDelegate, text);
				mHandler.obtainMessage(MESSAGE_SERIAL_BUFFER, buffer.position(), 0, text).sendToTarget();
			}
		} catch (Exception e) {
			if (!mClosed)
				mHandler.obtainMessage(MESSAGE_ERROR, e.getMessage()).sendToTarget();
		}
	}
}
