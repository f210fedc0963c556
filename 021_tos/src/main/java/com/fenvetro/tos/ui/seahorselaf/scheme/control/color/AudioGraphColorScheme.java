package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

import java.awt.Color;

/**
 * Colors of the audio graph: the graph line while active or disabled, and the message strip.
 */
public interface AudioGraphColorScheme {

    Color getActiveGraphColor();

    Color getDisabledGraphColor();

    Color getUrgentMessageColor();

    Color getMessageBackgroundColor();
}
