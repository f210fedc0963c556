package com.fenvetro.tos.s2t.data;

import java.io.Serializable;

/**
 * Text recognized from a chat's speech, shown as closed captions.
 */
public class ClosedCaptions implements Serializable {
    private static final long serialVersionUID = 1L;
}
