// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.vlm_media_event of the
// native video player's binding, which no registry serves: one payload of the libvlc event union.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An event of a broadcast media and its instance.
 */
public class vlm_media_event extends Structure {

    /**
     * JNA lays the fields out in this order, so it must match the native struct.
     */
    private static final List<String> FIELD_ORDER =
        Collections.unmodifiableList(Arrays.asList("psz_media_name", "psz_instance_name"));

    public String psz_media_name;
    public String psz_instance_name;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }
}
