/*
 * Maps a native libvlc event: its type code, the object that emitted it, and a union holding the
 * type-specific data inline. The fields are laid out in the order FIELD_ORDER gives.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
public class VlcEvent extends Structure {
    private static final List<String> FIELD_ORDER = Collections.unmodifiableList(Arrays.asList("type", "obj", "u"));

    public int type;
    public Pointer obj;
    public VlcEventNative.ByValue u;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }
}
