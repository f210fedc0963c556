package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.gui.widgets.Expandable;

/**
 * Marker interface that indicates that the client form supports privacy mode.
 */
public interface PrivacySupportPanelMarker extends Expandable {}
