package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * One recorded packet of a seminar's media: voice, screen or captions.
 */
public class ChatMediaPacket implements Serializable {
    private static final long serialVersionUID = 1L;
}
