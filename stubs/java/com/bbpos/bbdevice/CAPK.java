/*
 * Stand-in for the card reader maker's CAPK type (a certificate authority public key record of its device library),
 * which is not served anywhere. The callers only name the type.
 */
package com.bbpos.bbdevice;

public class CAPK {
}
