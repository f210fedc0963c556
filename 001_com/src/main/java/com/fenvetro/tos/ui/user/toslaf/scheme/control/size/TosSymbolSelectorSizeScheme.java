/*
 * Read-only contract supplying two float heights: bar and selector.
 */
package com.fenvetro.tos.ui.user.toslaf.scheme.control.size;

public interface TosSymbolSelectorSizeScheme {

    float getBarHeight();

    float getSelectorHeight();
}
