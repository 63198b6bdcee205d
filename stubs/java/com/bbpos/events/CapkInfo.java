/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the CAPK record of its events layer
 * (CapkInfo). The project's files only name the type.
 */
package com.bbpos.events;

class CapkInfo {
}
