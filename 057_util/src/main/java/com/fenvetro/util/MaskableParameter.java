package com.fenvetro.util;

/**
 * A value, such as a phone number or an e-mail address, that is written to logs only masked.
 */
public interface MaskableParameter {
    String mask();
}
