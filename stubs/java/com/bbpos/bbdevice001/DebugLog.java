/*
 * Stand-in for a type of the card reader maker's library that nobody holds: its debug log
 * (DebugLog), which the command layer dumps. There is no log of the maker's here to dump.
 */
package com.bbpos.bbdevice001;

class DebugLog {
    /** True while a dump runs. */
    static volatile boolean busy;

    static void dump() {
    }
}
