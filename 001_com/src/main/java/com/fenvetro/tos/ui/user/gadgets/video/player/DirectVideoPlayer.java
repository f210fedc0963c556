/*
 * Renders video through libvlc's callback output, so frames are written into Java-allocated native
 * memory and drawn by a VideoSurface. libvlc calls format once the video size is known. format
 * sizes the surface, fixes one RV32 plane and allocates the buffer. For each frame, libvlc then
 * calls lock, writes the pixels, and calls unlock and then display, which repaints from that
 * buffer. cleanup drops the buffer. setVideoSurface must run before playback reaches format.
 */
package com.fenvetro.tos.ui.user.gadgets.video.player;

import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.DisplayCallback;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.Instance;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.LibVlc;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.LockCallback;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.UnlockCallback;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.VideoCleanupCallback;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.VideoFormatCallback;
import com.fenvetro.tos.ui.user.gadgets.video.player.vlc.VlcVideoPlayer;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.concurrent.Semaphore;

public class DirectVideoPlayer extends VlcVideoPlayer {

    /**
     * The callback objects are kept in fields so they stay reachable while libvlc holds them,
     * because JNA can no longer invoke a callback once it has been garbage collected.
     */
    private final VideoFormatCallback setup;
    private final VideoCleanupCallback cleanup;
    private final LockCallback lock;
    private final UnlockCallback unlock;
    private final DisplayCallback display;
    /**
     * With a single permit, lock and unlock act as a mutex around each frame write.
     */
    private final Semaphore semaphore = new Semaphore(1);
    private VideoSurface videoSurface;
    private BufferFormat bufferFormat;
    private Memory[] nativeBuffers;

    public DirectVideoPlayer(LibVlc libvlc, Instance instance) {
        super(libvlc, instance);
        unlock = new UnlockCallbackImpl();
        lock = new LockCallbackImpl();
        setup = new SetupCallbackImpl();
        display = new DisplayCallbackImpl();
        cleanup = new CleanupCallbackImpl();
        // The format callbacks are registered before the frame callbacks. The null argument below
        // makes libvlc pass a null opaque pointer to each callback.
        libvlc.libvlc_video_set_format_callbacks(mediaPlayerInstance, setup, cleanup);
        libvlc.libvlc_video_set_callbacks(mediaPlayerInstance, lock, unlock, display, null);
    }

    @Override
    public void setOverlay(String overlay) {
        videoSurface.setOverlay(overlay);
    }

    @Override
    public void setVideoSurface(VideoSurface surface) {
        videoSurface = surface;
    }

    private final class SetupCallbackImpl implements VideoFormatCallback {
        public int format(PointerByReference opaque, PointerByReference chroma,
                IntByReference width, IntByReference height, PointerByReference pitches, PointerByReference lines)
        {
            videoSurface.setImageSize(width.getValue(), height.getValue());
            
            // For example, a 1280x720 source gives one plane with a pitch of 5120 bytes (4 bytes
            // per RV32 pixel) and 720 lines.
            bufferFormat = new BufferFormat(
                    "RV32", width.getValue(), height.getValue(),
                    new int[] { width.getValue() * 4 }, new int[] { height.getValue() }
            );
            byte[] chromaBytes = bufferFormat.getChroma().getBytes();
            // At most four chroma bytes are copied, which is the size of the fourcc field libvlc
            // reads.
            chroma.getPointer().write(0, chromaBytes, 0, chromaBytes.length > 4 ? 4 : chromaBytes.length);
            width.setValue(bufferFormat.getWidth());
            height.setValue(bufferFormat.getHeight());
            int[] pitchValues = bufferFormat.getPitches();
            int[] lineValues = bufferFormat.getLines();
            pitches.getPointer().write(0, pitchValues, 0, pitchValues.length);
            lines.getPointer().write(0, lineValues, 0, lineValues.length);
            nativeBuffers = new Memory[bufferFormat.getPlaneCount()];
            for (int i = 0; i < bufferFormat.getPlaneCount(); i++) {
                // The 32 spare bytes let the start move to a 32-byte boundary and still hold
                // pitch*lines bytes: 5120*720+32 = 3686432 bytes in the example above.
                nativeBuffers[i] = new Memory(pitchValues[i] * lineValues[i] + 32).align(32);
            }

            firePlayEvent();
            // The return value is the plane count, which is 1 here.
            return pitchValues.length;
        }
    }

    private final class CleanupCallbackImpl implements VideoCleanupCallback {
        public void cleanup(Pointer opaque) {
            if (nativeBuffers != null) {
                // Dropping the references lets JNA free the native memory once the Memory objects
                // are collected.
                nativeBuffers = null;
            }
        }
    }

    private final class LockCallbackImpl implements LockCallback {
        public Pointer lock(Pointer opaque, PointerByReference planes) {
            // The permit is held until unlock, so a second lock blocks while a frame is being
            // written.
            semaphore.acquireUninterruptibly();
            planes.getPointer().write(0, nativeBuffers, 0, nativeBuffers.length);
            // The returned null picture id is what unlock and display receive as their picture
            // argument.
            return null;
        }
    }

    private final class UnlockCallbackImpl implements UnlockCallback {
        public void unlock(Pointer opaque, Pointer picture, Pointer plane) {
            semaphore.release();
        }
    }

    private final class DisplayCallbackImpl implements DisplayCallback {
        public void display(Pointer opaque, Pointer picture) {
            // The surface gets the buffers and layout that format set up.
            videoSurface.repaint(nativeBuffers, bufferFormat);
        }
    }
}
