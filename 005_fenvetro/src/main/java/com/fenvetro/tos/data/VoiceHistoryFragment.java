package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * A piece of a chat's recorded voice, as asked by time and starting id.
 */
public class VoiceHistoryFragment implements Serializable {
    private static final long serialVersionUID = 1L;
}
