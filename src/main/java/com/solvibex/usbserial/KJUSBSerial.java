/*
 * Wraps a SerialConnector for native code, one object per string id in a static map, and shows
 * toasts for the messages it reports. The constructor builds the listener, handler and connector
 * inside a Runnable given to the activity's runOnUiThread, so mSerialConn is null until that
 * Runnable runs. releaseInternal drops the map entry and closes the connector through the UI
 * thread as well. SerialListener and ActivityHandler map the same four message codes to toasts and
 * differ only for serial-buffer messages.
 */
package com.solvibex.usbserial;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.hardcopy.arduinocontroller.SerialConnector;
import com.solvibex.platform.KUApplication;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class KJUSBSerial {
	
	private ActivityHandler mHandler = null;
	private SerialListener mListener = null;
	private SerialConnector mSerialConn = null;
	
	public KJUSBSerial(long delegate_) {
		_delegate = delegate_;
		Activity activity = (Activity) Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
            	mListener = new SerialListener();
        		mHandler = new ActivityHandler();
        		mSerialConn = new SerialConnector(delegate_, Cocos2dxActivity.getContext(), mListener, mHandler);
        		mSerialConn.initialize();
            }
        });
	}

	/**
	 * Static, so each constructor overwrites it and it holds the delegate of the most recently
	 * created object.
	 */
	static long _delegate;

	static HashMap<String, KJUSBSerial> _usbSerialObjectMap = new HashMap<String, KJUSBSerial>();
	static Object createInternal (long delegate_, String _oid)
	{
		KJUSBSerial usbSerialObject = new KJUSBSerial(delegate_);
		// A repeated _oid replaces the earlier map entry without closing its connector.
		_usbSerialObjectMap.put(_oid, usbSerialObject);
		
		return usbSerialObject;
	}
	
	static void releaseInternal (String _oid)
	{
		KJUSBSerial usbSerialObject = _usbSerialObjectMap.get(_oid);
		// Removal happens at once, while close runs later on the UI thread; an unknown id does
		// nothing.
		_usbSerialObjectMap.remove(_oid);
		if(usbSerialObject!=null)
			((Activity) Cocos2dxActivity.getContext()).runOnUiThread(() -> usbSerialObject.mSerialConn.close());
	}

	public static native void nativeMessageRead(long delegate_,String bufStr_);

	public class SerialListener{
		/**
		 * Codes other than the four below are ignored; for device search, result is the number of
		 * devices found.
		 */
		public void onReceive(int command, int result, int arg0, String msg, Object obj){
			
			switch(command){
			case SerialConnector.MESSAGE_DEVICE_SEARCH:
				KUApplication.showToastShort(Integer.toString(result) + " device(s) found");
				break;
				
			case SerialConnector.MESSAGE_DEVICE_PERMISSION_FAILED:
				KUApplication.showToastShort(msg);
				break;
				
			case SerialConnector.MESSAGE_SERIAL_BUFFER:
				KUApplication.showToastShort(Integer.toString(result) + " buffer received");
				break;
			
			case SerialConnector.MESSAGE_ERROR:
				KUApplication.showToastShort(msg);
				break;
			}
			
		}
	}
	
	public class ActivityHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case SerialConnector.MESSAGE_DEVICE_SEARCH:
				KUApplication.showToastShort(Integer.toString(msg.arg1) + " device(s) found");
				break;
				
			case SerialConnector.MESSAGE_DEVICE_PERMISSION_FAILED:
				KUApplication.showToastShort((String)msg.obj);
				break;
				
			case SerialConnector.MESSAGE_SERIAL_BUFFER:
				// No toast here for buffer messages, unlike SerialListener, which reports the
				// received count.
				break;
			
			case SerialConnector.MESSAGE_ERROR:
				KUApplication.showToastShort((String)msg.obj);
				break;
			}
		}
	}
}
