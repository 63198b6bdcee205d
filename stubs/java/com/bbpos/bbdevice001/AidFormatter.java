/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the formatter that hands a CAPK entry to
 * an attached device controller (AidFormatter). It writes the entry's fields as name=value
 * pairs in the order the command layer loads them.
 */
package com.bbpos.bbdevice001;

class AidFormatter {
    static String format(AidEntry entry) {
        return "checksum=" + entry.checksum
                + ";location=" + entry.location
                + ";index=" + entry.index
                + ";rid=" + entry.rid
                + ";exponent=" + entry.exponent
                + ";modulus=" + entry.modulus
                + ";size=" + entry.size;
    }
}
