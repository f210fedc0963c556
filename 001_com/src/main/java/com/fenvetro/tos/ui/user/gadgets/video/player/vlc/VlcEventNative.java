/*
 * Mirrors the union of per-event payloads inside a libvlc event, with one member for each kind of
 * event that carries data. All members share the same memory, so the union is as large as its
 * largest member. Only the member that matches VlcEvent.type holds meaningful data. VlcEvent
 * embeds the union through ByValue, so the payload sits inline in the event rather than behind a
 * pointer.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_duration_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_freed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_list_item_added;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_list_item_deleted;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_list_player_next_item_set;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_list_will_add_item;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_list_will_delete_item;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_meta_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_parsed_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_buffering;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_length_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_media_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_pausable_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_position_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_seekable_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_snapshot_taken;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_time_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_title_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_player_vout;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_state_changed;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.media_subitem_added;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.events.vlm_media_event;
import com.sun.jna.Structure;
import com.sun.jna.Union;

/**
 * Each member's type must match the native layout of its event payload, because the largest member
 * sets the union's size and therefore the size of VlcEvent.
 */
public class VlcEventNative extends Union {
    /**
     * Reading a member of the wrong kind reinterprets another event's bytes, so check the event
     * type before choosing a member.
     */
    public media_meta_changed mediaMetaChanged;
    public media_subitem_added mediaSubitemAdded;
    public media_duration_changed mediaDurationChanged;
    public media_parsed_changed mediaParsedChanged;
    public media_freed mediaFreed;
    public media_state_changed mediaStateChanged;
    public media_player_buffering mediaPlayerBuffering;
    public media_player_position_changed mediaPlayerPositionChanged;
    public media_player_time_changed mediaPlayerTimeChanged;
    public media_player_title_changed mediaPlayerTitleChanged;
    public media_player_seekable_changed mediaPlayerSeekableChanged;
    public media_player_pausable_changed mediaPlayerPausableChanged;
    public media_player_vout mediaPlayerVout;
    public media_list_item_added mediaListItemAdded;
    public media_list_will_add_item mediaListWillAddItem;
    public media_list_item_deleted mediaListItemDeleted;
    public media_list_will_delete_item mediaListWillDeleteItem;
    public media_list_player_next_item_set mediaListPlayerNextItemSet;
    public media_player_snapshot_taken mediaPlayerSnapshotTaken;
    public media_player_length_changed mediaPlayerLengthChanged;
    public vlm_media_event vlmMediaEvent;
    public media_player_media_changed mediaPlayerMediaChanged;

    /**
     * Structure.ByValue marks this subclass for inline embedding. The field in VlcEvent uses it so
     * that JNA places the union's bytes inside VlcEvent after obj.
     */
    public static class ByValue extends VlcEventNative implements Structure.ByValue {
    }
}
