/*
 * Stand-in for a type of the card reader maker's library that nobody holds: the channel filters that its audio
 * decoder (ChannelFilter) is given. The project's files only name the type.
 */
package com.bbpos.events;

class ChannelFilter {
}
