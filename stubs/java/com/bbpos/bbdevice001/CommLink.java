/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the link to the reader
 * (CommLink) over audio, Bluetooth, USB or serial. The maker's framing of commands on the wire
 * is not known, so this link keeps its type and carries nothing: there is no reader behind it.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Hashtable;

class CommLink {
    /** True while the reader on the other end answers; no reader answers here. */
    boolean busyFlag;

    private final DeviceController.ConnectionType type;

    CommLink(DeviceController controller, DeviceCommands commands, DeviceController.ConnectionType type,
            BluetoothSocket socket, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
            PipedInputStream pipeIn, boolean flag, Object what, Hashtable<String, String> table, InputStream is,
            OutputStream os, PipedInputStream pipeIn2, PipedOutputStream pipeOut) {
        this.type = type;
    }

    DeviceController.ConnectionType getType() {
        return type;
    }

    void send(ApduCommand command) {
    }

    void flush() {
    }

    void close() {
    }

    void release() {
    }
}
