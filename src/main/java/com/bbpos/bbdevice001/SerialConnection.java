package com.bbpos.bbdevice001;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens and closes the serial port to the built-in reader and hands its
 * streams to the device controller.
 */
class SerialConnection {
    private static final String TAG = "com.bbpos.bbdevice001.aj";

    /**
     * Index is a nibble value 0..15, so the output uses uppercase hex.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    // Member fields
    private DeviceController listener;
    // 0 = not connected, 3 = connected
    private int state;
    protected SerialPort serialPort;
    private InputStream inputStream;
    protected OutputStream outputStream;

    /**
     * @param context unused
     * @param handler receives the serial streams and the disconnect notice
     */
    protected SerialConnection(Context context, DeviceController handler) {
        state = 0;
        listener = handler;
    }

    /**
     * Each byte becomes two characters, high nibble first; for example {0x0A, (byte)0xFF} gives
     * "0AFF". The & masks stop sign extension on negative bytes. A null array throws, and an empty
     * array gives "".
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            chars[2 * i] = HEX_DIGITS[(bytes[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Set the current connection state.
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        this.state = state;
    }

    private void log(String msg) {
    }

    /**
     * Does nothing if a port is already open, so repeated calls do not reopen the device or notify
     * twice.
     */
    protected synchronized void connect() {

        log("connect");
        if (serialPort == null) {
            try {
                // WisePOS2 uses ttyMT2 and every other model uses ttyMT1, both at 115200 baud with
                // flags 0.
                if(DeviceController.getDeviceModel() == DeviceController.DeviceModel.WisePOS2) {
                    serialPort = new SerialPort(new File("/dev/ttyMT2"), 115200, 0);
                }else{
                    serialPort = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // When opening throws, serialPort is still null. Returning here leaves state at 0 and
            // sends no connected notice.
            if (serialPort == null) {
                return;
            }

            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

            // State is set to connected before the handler receives the streams, so a disconnect
            // started from inside that callback is not ignored.
            setState(3);
            listener.handleSerialConnected(inputStream, outputStream);
        }
    }

    /**
     * Close the serial port and notify the controller.
     */
    protected synchronized void disconnect() {
        // Only a connected instance closes and notifies, so a second call sends no extra
        // disconnect notice.
        if (state == 0) {
            return;
        }
        if (serialPort != null) {
            serialPort.close();
            // Clearing the field lets a later connect open the port again.
            serialPort = null;
        }

        setState(0);
        listener.notifySerialDisconnected();
    }
}
