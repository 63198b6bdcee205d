/*
 * Stand-in for a type of the card reader maker's library that nobody holds: one command to the reader
 * (ApduCommand), its code, two parameter bytes, its data and a status byte.
 */
package com.bbpos.bbdevice001;

class ApduCommand {
    private final CommandCode code;
    private final byte p1;
    private final byte p2;
    private final byte[] data;
    private byte status;

    ApduCommand(CommandCode code, byte p1, byte p2, byte[] data) {
        this.code = code;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data;
    }

    ApduCommand copy() {
        ApduCommand copy = new ApduCommand(code, p1, p2, data == null ? null : data.clone());
        copy.status = status;
        return copy;
    }

    void setStatus(byte status) {
        this.status = status;
    }
}
