// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_buffering of the
// native video player's binding, which no registry serves: one payload of the libvlc event union.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The player is buffering: how much of the cache is filled, in percent.
 */
public class media_player_buffering extends Structure {

    /**
     * JNA lays the fields out in this order, so it must match the native struct.
     */
    private static final List<String> FIELD_ORDER = Collections.unmodifiableList(Arrays.asList("new_cache"));

    public float new_cache;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }
}
