/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the reader's command codes
 * (CommandCode). Only the names the project's files use are here; the byte values of the
 * maker's protocol are not known and none is given.
 */
package com.bbpos.bbdevice001;

enum CommandCode {
    QUERY_DEVICE,
    QUERY_LINK,
    QUERY_CONFIG,
    DATA_BLOCK,
    LOAD_CAPK,
    GET_TAG_DATA
}
