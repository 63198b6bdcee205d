/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the serial port of a terminal's
 * built-in reader (SerialPort). It opens the device file as plain streams; the baud rate and
 * flags need the maker's native code and are not applied. Where the device file is missing, the constructor throws.
 */
package com.bbpos.bbdevice001;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SerialPort {
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    SerialPort(File device, int baudRate, int flags) throws IOException {
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(device);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
    }

    InputStream getInputStream() {
        return inputStream;
    }

    OutputStream getOutputStream() {
        return outputStream;
    }

    void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
