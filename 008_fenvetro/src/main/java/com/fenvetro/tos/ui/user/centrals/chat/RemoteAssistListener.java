package com.fenvetro.tos.ui.user.centrals.chat;

import java.util.Map;

/**
 * Frame callbacks use int frame ids; the map pairs frame ids with strings.
 */
public interface RemoteAssistListener {
    void statusUpdated();

    void frameSelected(int frameId);

    void frameMapUpdated(int frameId, Map<Integer, String> frames);
}
