/*
 * Declares the libvlc C functions that JNA binds by name. They cover instance and media creation,
 * player control, audio, subtitles, events, logging and the video callbacks. Opaque handles are
 * typed as Instance, Media and NativePlayer, so each function only accepts its own kind of handle.
 * Out-parameters use JNA by-reference types.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.fenvetro.tos.ui.user.gadgets.video.VideoPlayerFactory;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface LibVlc extends Library {
    /**
     * Loaded once, when the interface is first initialized, using the library name that
     * VideoPlayerFactory supplies. If the library can't be loaded, initializing the interface
     * fails.
     */
    LibVlc INSTANCE = Native.loadLibrary(VideoPlayerFactory.getLibVlcLibraryName(), LibVlc.class);

    Instance libvlc_new(int argc, String[] argv);
    Media libvlc_media_new_location(Instance libvlc, String url);
    Media libvlc_media_new_path(Instance libvlc, String path);
    String libvlc_get_version();
    void libvlc_media_add_option(Media media, String options);
    void libvlc_media_release(Media media);
    NativePlayer libvlc_media_player_new(Instance libvlc);
    void libvlc_media_player_release(NativePlayer p_mi);
    void libvlc_media_player_set_media(NativePlayer p_mi, Media p_md);
    int libvlc_media_player_is_playing(NativePlayer p_mi);
    int libvlc_media_player_play(NativePlayer p_mi);
    void libvlc_media_player_pause(NativePlayer p_mi);
    void libvlc_media_player_stop(NativePlayer p_mi);
    float libvlc_media_player_get_position(NativePlayer p_mi);
    /**
     * f_pos is a fraction of the media length, from 0.0 to 1.0.
     */
    int libvlc_media_player_set_position(NativePlayer p_mi, float f_pos, boolean fast);
    /**
     * The callback objects must stay referenced on the Java side while registered, since JNA can't
     * invoke callbacks that have been collected.
     */
    void libvlc_video_set_callbacks(NativePlayer mp, LockCallback lock, UnlockCallback unlock, DisplayCallback display,
            Pointer opaque);
    void libvlc_video_set_format_callbacks(NativePlayer mp, VideoFormatCallback setup, VideoCleanupCallback cleanup);
    int libvlc_media_player_has_vout(NativePlayer mp);
    /**
     * Writes the pixel size of video output num into px and py, and returns 0 on success.
     */
    int libvlc_video_get_size(NativePlayer mp, int num, IntByReference px, IntByReference py);
    void libvlc_audio_toggle_mute(NativePlayer mp);
    int libvlc_audio_get_mute(NativePlayer mp);
    void libvlc_audio_set_mute(NativePlayer mp, int status);
    int libvlc_audio_get_volume(NativePlayer mp);
    int libvlc_audio_set_volume(NativePlayer mp, int i_volume);
    /* windows only */
    void libvlc_media_player_set_hwnd(NativePlayer p_mi, Pointer drawable);
    int libvlc_media_get_state(Media p_md);
    Pointer libvlc_media_event_manager(Media p_md);
    Pointer libvlc_media_player_event_manager(NativePlayer p_mi);

    /**
     * Registers cb for one event type on an event manager obtained from one of the two
     * *_event_manager functions, and returns 0 on success.
     */
    int libvlc_event_attach(Pointer eventmanager, int type, EventCallback cb, Pointer user_data);

    String libvlc_event_type_name(int type);
    int libvlc_video_get_spu_count(NativePlayer mp);
    /**
     * Returns a linked list of TrackDescription nodes that must be freed with
     * libvlc_track_description_list_release.
     */
    TrackDescription libvlc_video_get_spu_description(NativePlayer mp);
    void libvlc_track_description_list_release(TrackDescription p_track_description);
    int libvlc_video_set_spu(NativePlayer mp, int i_spu);
    void libvlc_log_unset(Instance vlc);
    void libvlc_log_set(Instance vlc, libvlc_log_cb cb, Pointer data);
    void libvlc_log_get_context(libvlc_log_t ctx, PointerByReference module, PointerByReference file,
            IntByReference line);
    void libvlc_log_get_object(libvlc_log_t ctx, PointerByReference name, PointerByReference header, IntByReference id);
}
