// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_pausable_changed of the
// native video player's binding, which no registry serves: one payload of the libvlc event union.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Whether the player can pause has changed.
 */
public class media_player_pausable_changed extends Structure {

    /**
     * JNA lays the fields out in this order, so it must match the native struct.
     */
    private static final List<String> FIELD_ORDER =
        Collections.unmodifiableList(Arrays.asList("new_pausable"));

    public int new_pausable;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }
}
