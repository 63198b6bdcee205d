/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the class j, a CAPK
 * record that the reader's listener hands over. The project's files only name the type.
 */
package com.bbpos.bbdevice001;

public class j {
}
