/*
 * Streams the screen show. setActive(true) on the event thread registers a global mouse listener,
 * starts a worker thread and a 20 ms mouse timer. The worker loops about once a second: it stamps
 * the capture time on the event thread, paints there or on itself, encodes, and hands the bytes
 * back to the event thread. Each frame is sent one cycle late, once the next capture time is
 * known, so it can carry its duration and the mouse samples taken in that span. Deactivation stops
 * listening and tells viewers the show stopped.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.logging.Logging;
import com.fenvetro.media.playback.model.MediaPacketType;
import com.fenvetro.media.screenshow.codec.ScreenShowEncoder;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.centrals.chat.ScreenShowAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ScreenShowCapturer implements AWTEventListener, java.lang.Runnable {
    @NonNls
    private static final Logging log = Logging.getLogging(ScreenShowCapturer.class);
    /**
     * Numbers worker thread names, so each activation gets a distinct one.
     */
    private static final AtomicInteger threadCounter = new AtomicInteger();
    private static final int MOUSE_INTERVAL = 20;

    /**
     * Per-context flag that RemoteAssistPointMark checks so it stays blank during synchronous
     * capture.
     */
    public static final CapturingProperty CAPTURING_PROPERTY = new CapturingProperty();

    private final ContextDescriptor cd;
    private final int chatId;
    private final CaptureProvider captureProvider;
    private final ScreenShowAgent agent;

    public static class CapturingProperty extends BooleanKey {

        public boolean isCapturing(ContextDescriptor cd) {
            return getValue(cd);
        }

        public void setCapturing(ContextDescriptor cd, boolean capturing) {
            setValue(cd, capturing);
        }
    }

    /**
     * Mouse samples in time order, appended by eventDispatched and captureMouse and consumed by
     * getMouseData.
     */
    private final List<TimedMouseState> capturedMouse = new ArrayList<TimedMouseState>();
    private final ScreenShowEncoder encoder = new ScreenShowEncoder();

    /**
     * Volatile because the worker loop reads it while setActive writes it on the event thread.
     */
    private volatile boolean active;
    private Thread workerThread;

    // worker time state
    private long captureTime;
    /**
     * Capture time of the frame held in lastImageData; it becomes that frame's start time when it
     * is sent.
     */
    private long lastTime;
    /**
     * Frame encoded in the previous cycle and not yet sent; null until the first frame and after
     * deactivation.
     */
    private byte[] lastImageData;

    /**
     * Flags from the latest mouse event, reused by timer samples, which have no event to read
     * buttons from.
     */
    private int lastFlags;

    // Stores captured mouse data as follows: x1, y1, flags1, dt1, x2, y2, flags2, dt2, ..., xn, yn, flagsn, dtn. So
    // it is using 4 shorts per one mouse event.
    private short[] mouseDataBuffer = new short[1024];

    // this timer calls this.captureMouse() every MOUSE_INTERVAL
    private final Timer mouseTimer = Threads.createTimer(MOUSE_INTERVAL, e -> captureMouse());

    /**
     * Timed mouse state info. Stores x, y, flags (currently pressed buttons and cursor type), and time
     * of mouse state when it was captured: either during mouse movement or timer tick by MOUSE_INTERVAL.
     */
    static class TimedMouseState {
        private final int x;
        private final int y;
        private final int flags;
        private final long time;

        TimedMouseState(int x, int y, int flags, long time) {
            this.x = x;
            this.y = y;
            this.flags = flags;
            this.time = time;
        }
        public int getX() {
            return x;
        }
        public int getY() {
            return y;
        }
        public int getFlags() {
            return flags;
        }
        public long getTime() {
            return time;
        }
    }

    static {
        log.configureDebugEnabled(false);
    }

    ScreenShowCapturer(ContextDescriptor cd, int chatId, CaptureProvider captureProvider) {
        this.cd = cd;
        this.chatId = chatId;
        this.captureProvider = captureProvider;

        this.agent = new ScreenShowAgent(cd, 0);
    }

    int getChatId() {
        return chatId;
    }

    void setActive(boolean active) {
        Utils.checkEventDispatchThread();
        if (this.active == active)
            return;
        if (active) {
            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
            // Gives a previous worker up to a second to finish before a new one starts.
            if (workerThread != null) {
                try {
                    workerThread.interrupt();
                    workerThread.join(1000);
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
            // Drop stale encoding data at the start.
            encoder.reset();
            // Clears samples from an earlier session so they are not attached to the first new
            // frame.
            capturedMouse.clear();
            workerThread = new Thread(this, "screen-show-encode-thread-" + threadCounter.getAndIncrement());//NON-NLS
            workerThread.start();
            mouseTimer.start();
        } else {
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            // drop screen show state
            lastTime = 0;
            lastImageData = null;
            mouseTimer.stop();
            // sendScreenShowServiceMessage moves itself to the required thread if needed.
            sendScreenShowStopped();
        }
        this.active = active;
    }

    public void switchToThisScreenShow() {
        sendScreenShowServiceMessage(ScreenShowServiceMessage.NotificationType.SWITCH_VIEWERS, 0);
    }

    public void sendStreamTypesChanged(boolean videoEnabled, boolean audioEnabled, boolean captionsEnabled) {
        // Captions count only with audio: (true, false, true) yields just VIDEO.
        Collection<MediaPacketType> streamTypes = EnumSet.noneOf(MediaPacketType.class);
        if (videoEnabled)
            streamTypes.add(MediaPacketType.VIDEO);
        if (audioEnabled) {
            streamTypes.add(MediaPacketType.AUDIO);
            if (captionsEnabled)
                streamTypes.add(MediaPacketType.CLOSED_CAPTIONS);
        }
        sendScreenShowServiceMessage(ScreenShowServiceMessage.NotificationType.STREAM_TYPES_CHANGED, ScreenShowServiceMessage.encodeStreamTypes(streamTypes));
    }

    @Override
    public void run() {
        while (active) {
            try {
                // Start of this cycle, used to pace the loop to one frame per 1000 ms.
                long time = System.currentTimeMillis();

                // Capture data can be encoded on one and sent on another thread
                Threads.invokeAndWait(this::captureFrame);
                // When the provider allows it, painting runs here on the worker, since
                // captureFrame then only stamps the time.
                if (captureProvider.isAsyncCaptureAllowed())
                    captureProvider.capture(encoder.getGraphics(captureProvider.getCaptureSize()));
                byte[] imageData = encoder.encodeFrame();
                // Sending returns to the event thread, where the capture times and last frame are
                // read and updated.
                Threads.invokeAndWait(() -> sendFrame(imageData));

                // A cycle that took 300 ms sleeps 700 ms; one that took over 1000 ms starts the
                // next at once.
                long sleepTime = time + 1000 - System.currentTimeMillis();
                if (sleepTime > 0)
                    Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // do nothing
            } catch (Throwable e) {
                // An interrupt only ends the current wait or sleep; any other failure is logged,
                // and the loop goes on while active.
                log.error(e.getMessage(), e);
            }
        }
    }

    private void captureFrame() {
        Utils.checkEventDispatchThread();
        if (!active)
            return; // drop stale incoming runnable on thread fast stop
        // Server time, matching the clock used to stamp mouse samples.
        captureTime = ServerTime.getServerTime(cd);
        if (!captureProvider.isAsyncCaptureAllowed()) {
            // The flag brackets synchronous painting so point marks paint nothing into the
            // captured image.
            CAPTURING_PROPERTY.setCapturing(cd, true);
            captureProvider.capture(encoder.getGraphics(captureProvider.getCaptureSize()));
            CAPTURING_PROPERTY.setCapturing(cd, false);
        }
    }

    private void sendFrame(byte[] imageData) {
        Utils.checkEventDispatchThread();
        if (!active)
            return; // drop stale incoming runnable on thread fast stop
        // The first frame after activation is only held; each later call sends the previous frame,
        // spanning from its capture to the new capture.
        if (lastImageData != null)
            agent.sendFrame(new ScreenShowFrame(CurrentUserProperty.KEY.getUserId(cd), chatId, lastTime,
                captureTime - lastTime, lastImageData, getMouseData()));
        lastTime = captureTime;
        lastImageData = imageData;
    }

    private void sendScreenShowStopped() {
        sendScreenShowServiceMessage(ScreenShowServiceMessage.NotificationType.SCREENSHOW_STOPPED, 0);
    }

    private void sendScreenShowServiceMessage(@NotNull ScreenShowServiceMessage.NotificationType type, int streamTypes) {
        // When Threads.checkThread fails, the call re-runs itself through Threads.invokeAndWait
        // and waits for it.
        if (!Threads.checkThread()) {
            try {
                Threads.invokeAndWait(() -> sendScreenShowServiceMessage(type, streamTypes));
            } catch (InterruptedException e) {
                // do nothing
            } catch (InvocationTargetException e) {
                log.error("sendScreenShowServiceMessage() failed", e);
            }
            return;
        }
        int userId = CurrentUserProperty.KEY.getUserId(cd);
        long commandTime = ServerTime.getServerTime(cd);
        ScreenShowServiceMessage message = new ScreenShowServiceMessage(userId, chatId, streamTypes, type, commandTime);
        agent.sendScreenShowServiceMessage(message);
    }
    /**
     * Returns deep copy of captured and accumulated since last screen show frame sent mouse data as array of shorts.
     * @return Deep copy of captured and accumulated since last screen show frame sent mouse data as array of shorts
     */
    private short[] getMouseData() {
        // Four shorts per sample; the scratch buffer at least doubles when too small, so 300
        // samples need 1200 and grow it from 1024 to 2048.
        int mouseBufferSize = capturedMouse.size() * 4;
        if (mouseDataBuffer.length < mouseBufferSize)
            mouseDataBuffer = new short[Math.max(mouseDataBuffer.length * 2, mouseBufferSize)];
        int i = 0, j = 0;
        long time = 0;
        int flags = 0;
        for (; i < capturedMouse.size(); i++) {
            TimedMouseState state = capturedMouse.get(i);
            // Samples at or after the new capture time belong to the next frame and stay queued.
            if (state.getTime() >= captureTime)
                break;
            // A sample with the same time and flags as the one before it is skipped.
            if (state.getTime() != time || state.getFlags() != flags) {
                // This is a place where we do real down-scaling of mouse coordinates. No rounding nor aggregation here.
                mouseDataBuffer[j++] = (short)(state.getX() * encoder.getZoom());
                mouseDataBuffer[j++] = (short)(state.getY() * encoder.getZoom());
                mouseDataBuffer[j++] = (short)state.getFlags();
                // Stored as milliseconds since the frame start lastTime, cast to a short.
                mouseDataBuffer[j++] = (short)(state.getTime() - lastTime);
            }
            time = state.getTime();
            flags = state.getFlags();
        }
        // Drops every examined sample, written or skipped, and keeps the later ones.
        capturedMouse.subList(0, i).clear();
        // Returns a fresh array so the reused buffer can be overwritten next time.
        short[] mouseData = new short[j];
        System.arraycopy(mouseDataBuffer, 0, mouseData, 0, j);
        return mouseData;
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        if ((event.getID() & (AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK)) != 0) {
            MouseEvent e = (MouseEvent)event;
            // Enter and exit events are skipped, so crossing component borders records no sample.
            if (e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_EXITED)
                return;
            int modifiers = e.getModifiersEx();
            int flags = 0;
            // pressed buttons and wheel direction are encoded in the bits above the cursor id
            if ((modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0)
                flags |= 0x100;
            if ((modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0)
                flags |= 0x200;
            if ((modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0)
                flags |= 0x400;
            if (event instanceof MouseWheelEvent) {
                int rotation = ((MouseWheelEvent)event).getWheelRotation();
                // Positive rotation sets 0x1000, any other sets 0x800.
                flags |= rotation > 0 ? 0x1000 : 0x800;
            }
            // Low bits hold the cursor id, so the left button with cursor id 3 gives 0x103.
            flags |= CursorInfo.findByCursor(((Component)event.getSource()).getCursor()).getId();
            // Position comes from the provider rather than from the event.
            Point loc = captureProvider.getMouseLocation();
            if (lastImageData != null) // Put first mouse only after first image
                capturedMouse.add(new TimedMouseState(loc.x, loc.y, flags, ServerTime.getServerTime(cd)));
            lastFlags = flags;
        }
    }

    /**
     * Captures mouse position by MOUSE_INTERVAL.
     */
    private void captureMouse() {
        final long time = ServerTime.getServerTime(cd);
        Point loc = captureProvider.getMouseLocation();
        // An empty queue always takes the current position.
        if (capturedMouse.isEmpty()) {
            capturedMouse.add(new TimedMouseState(loc.x, loc.y, lastFlags, time));
        } else {
            TimedMouseState state = capturedMouse.get(capturedMouse.size() - 1);
            // Record new mouse position if it moved and the last recorded was more than MOUSE_INTERVAL ms ago.
            if (time - state.getTime() > MOUSE_INTERVAL && (state.getX() != loc.x || state.getY() != loc.y)) {
                capturedMouse.add(new TimedMouseState(loc.x, loc.y, lastFlags, time));
            }
        }
    }

    /**
     * Sets new zoom.
     * @param zoom zoom.
     */
    public void setZoom(double zoom) {
        // Zoom also scales mouse coordinates in getMouseData, so at 0.5 an x of 1000 is sent as
        // 500.
        encoder.setZoom(zoom);
    }

}
