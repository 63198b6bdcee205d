package com.bralavan.consumersdk.enums;

/**
 * How an expiration date is displayed: the separator character between month and year, the
 * displayed length, the date format it is read with, and the separator's index.
 */
public enum CCConsumerExpirationDateSeparator {
    /**
     * NONE has no separator character; its position of -1 means there is nothing to strip.
     */
    NONE('\0', 4, "MMyy", -1),
    /**
     * The length equals the format's length, e.g. "MM/yyyy" is 7 characters and "MMyy" is 4.
     * Position 2 is the index right after MM.
     */
    SLASH('/', 7, "MM/yyyy", 2),
    SPACE(' ', 7, "MM yyyy", 2),
    DASH('-', 7, "MM-yyyy", 2),
    SLASH_SHORT('/', 5, "MM/yy", 2);

    private final char value;
    private final int length;
    private final String format;
    private final int separatorPosition;

    CCConsumerExpirationDateSeparator(char value, int length, String format, int separatorPosition) {
        this.value = value;
        this.length = length;
        this.format = format;
        this.separatorPosition = separatorPosition;
    }

    public char getValue() {
        return value;
    }

    public int getLength() {
        return length;
    }

    public String getFormat() {
        return format;
    }

    public int getSeparatorPosition() {
        return separatorPosition;
    }
}
