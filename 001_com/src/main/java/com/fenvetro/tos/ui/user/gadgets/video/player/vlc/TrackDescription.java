/*
 * Maps one node of libvlc's track description list: an id, a name, and a pointer to the next node,
 * which is null at the end of the list. FIELD_ORDER must match the member order of the native
 * struct.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TrackDescription extends Structure implements Structure.ByReference {
    private static final List<String> FIELD_ORDER = Collections.unmodifiableList(Arrays.asList("i_id", "psz_name", "p_next"));

    public int i_id;
    public String psz_name;
    public TrackDescription p_next;

    @Override
    protected List getFieldOrder() {
        return FIELD_ORDER;
    }

    public int getId() { return i_id; }
    public String getName() { return psz_name; }
    public TrackDescription getNext() { return p_next; }
}
