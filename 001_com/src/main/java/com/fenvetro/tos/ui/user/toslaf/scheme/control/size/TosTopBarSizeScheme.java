/*
 * Single-value contract giving the top bar's height as a float.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.control.size;

public interface TosTopBarSizeScheme {
    float getHeight();
}
