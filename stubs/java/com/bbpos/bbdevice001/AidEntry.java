/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the CAPK entry that its command layer
 * loads into the reader (AidEntry). It holds the fields the project's files read, each a hex
 * string.
 */
package com.bbpos.bbdevice001;

class AidEntry {
    String checksum;
    String location;
    String index;
    String rid;
    String exponent;
    String modulus;
    String size;
}
