// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_list_will_add_item of the
// native video player's binding, which no registry serves: one payload of the libvlc event union.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An item is about to be added to a media list, at the index.
 */
public class media_list_will_add_item extends Structure {

    /**
     * JNA lays the fields out in this order, so it must match the native struct.
     */
    private static final List<String> FIELD_ORDER =
        Collections.unmodifiableList(Arrays.asList("item", "index"));

    public Pointer item;
    public int index;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }
}
