/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the rules that its audio decoder
 * (DecodeRule) is given. The project's files only name the type.
 */
package com.bbpos.bbdevice001;

class DecodeRule {
}
