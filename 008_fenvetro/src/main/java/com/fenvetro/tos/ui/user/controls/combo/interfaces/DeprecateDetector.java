/*
 * Single check that decides whether an arbitrary object counts as deprecated.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

public interface DeprecateDetector {

    boolean isDeprecated(Object item);
}
