package com.bralavan.consumersdk.domain;

/**
 * Base of the objects the SDK reads from server answers.
 */
public class CCConsumerObject {
}
