// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_vout of the
// native video player's binding, which no registry serves: one payload of the libvlc event union.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The number of the player's video outputs has changed.
 */
public class media_player_vout extends Structure {

    /**
     * JNA lays the fields out in this order, so it must match the native struct.
     */
    private static final List<String> FIELD_ORDER = Collections.unmodifiableList(Arrays.asList("new_count"));

    public int new_count;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }
}
