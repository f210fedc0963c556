// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_meta_changed of the
// native video player's binding, which no registry serves: one payload of the libvlc event union.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The media's meta data has changed: which kind of meta data.
 */
public class media_meta_changed extends Structure {

    /**
     * JNA lays the fields out in this order, so it must match the native struct.
     */
    private static final List<String> FIELD_ORDER = Collections.unmodifiableList(Arrays.asList("meta_type"));

    public int meta_type;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }
}
