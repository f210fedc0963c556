package com.fenvetro.conferencing;

import java.io.Serializable;

/**
 * A seminar held in a chat: a talk with voice, screen show and closed captions.
 */
public class Seminar implements Serializable {
    private static final long serialVersionUID = 1L;
}
