package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * The screen-show frames of a user that the server keeps for viewers who join late.
 */
public class ScreenShowCachedFrames implements Serializable {
    private static final long serialVersionUID = 1L;
}
