package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.MainDetachedFrame;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.frame.topbar.appstatus.AppStatusButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.LinkedHashSet;

import javax.swing.UIManager;

/**
 * This class attracts user attention to new notifications
 * in the Message Center by blinking the image of the registered frames and the dock icon.
 * When a frame gains focus and only regular or high priority messages are unread, the blinking stops.
 * {@link MessageCenterFrameNotifier#isFlashing} method could be used to check if attracting is currently active.
 * <p>
 * If some message has an "urgent" or "high" priority, an animation is started
 * requesting the user to view the Message Center.
 * <p>
 * For "urgent" messages a forced focus on Message Center is drawn.
 * Moreover, the frame holding the Message Center is deiconified and brought on top.
 */
public class MessageCenterFrameNotifier extends WindowAdapter implements MessageCenter.MessageListener {

    /**
     * Holds the one notifier per context; isFlashing and registerMessageCenterFrame read it and
     * treat an absent value as "init was never called for this context".
     */
    private static final PropertyKey<MessageCenterFrameNotifier> KEY = new PropertyKey<>(MessageCenterFrameNotifier.class);

    /**
     * Insertion order decides which frame an urgent message focuses; the set also stops a frame
     * from being registered, and so listened to, twice.
     */
    private final Collection<DetachedFrame> mcFrames = new LinkedHashSet<>();
    private final Focus focus = new Focus();
    private final Flashing flashing = new Flashing();
    private final MessageCenter messageCenter;

    /**
     * The instance is stored under KEY before it subscribes, so lookups already find it when the
     * first message arrives.
     */
    private MessageCenterFrameNotifier(ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, this);
        messageCenter = MessageCenter.lookup(cd);
        messageCenter.addMessageListener(this);
    }

    /**
     * When the Robot cannot be created, robot stays null and draw does nothing.
     */
    private static class Focus {

        private Robot robot;

        public Focus() {
            try {
                robot = new Robot();
            } catch (AWTException awte) {
                // low-level input control is not allowed
                robot = null;
            } catch (SecurityException se) {
                // no permission to create a robot
                robot = null;
            }
        }

        /**
         * Clears the iconified state, raises the frame and clicks into it; the finally block then
         * restores the pointer position and the always-on-top flag, even on the early return. The
         * deiconify is not undone.
         */
        public void draw(DetachedFrame frame) {
            if (robot == null) return;
            PointerInfo pointerInfo;
            try {
                pointerInfo = MouseInfo.getPointerInfo();
                if (pointerInfo == null)
                    return;
            } catch (HeadlessException | SecurityException ignored) {
                // headless environment or no permission
                return;
            }
            Point oldMouseLocation = pointerInfo.getLocation();
            boolean oldAlwaysOnTop = frame.isAlwaysOnTop();
            // deiconifying
            frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
            // bringing to top
            frame.setAlwaysOnTop(true);
            try {
                if (frame.isMain()) {
                    MainDetachedFrame mainFrame = (MainDetachedFrame) frame;
                    AppStatusButton button = mainFrame.getTopBar().getAppStatusButton();
                    // left-click on the indicator
                    Point buttonLocation = button.getLocationOnScreen();
                    // Horizontal centre, bottom pixel row of the button: a 40x24 button at
                    // (100,20) gives (120,43).
                    Point targetLocation = new Point(
                            buttonLocation.x + button.getWidth() / 2,
                            buttonLocation.y + button.getHeight() - 1
                    );
                    moveMouseAndClick(targetLocation);
                } else {
                    // left-click on the frame
                    Point paneLocation = frame.getRootPane().getLocationOnScreen();
                    // One pixel inside the root pane's top-left corner.
                    Point targetLocation = new Point(paneLocation.x + 1, paneLocation.y + 1);
                    moveMouseAndClick(targetLocation);
                }
            } catch (IllegalArgumentException | IllegalComponentStateException e) {
                // The click is abandoned, but the finally block still runs.
                return;
            } finally {
                robot.mouseMove(oldMouseLocation.x, oldMouseLocation.y);
                frame.setAlwaysOnTop(oldAlwaysOnTop);
            }
        }

        /**
         * Clicks only if the pointer really ended up at the target, so a click never lands at some
         * other spot.
         */
        private void moveMouseAndClick(Point targetLocation) {
            robot.mouseMove(targetLocation.x, targetLocation.y);
            PointerInfo currentPointer = MouseInfo.getPointerInfo();
            if (currentPointer == null || !currentPointer.getLocation().equals(targetLocation)) {
                // the pointer did not reach the target, so no click is made
                return;
            }
            // click may bring the frame on top
            robot.mousePress(InputEvent.BUTTON1_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_MASK);
        }

    }

    /**
     * Alternates the flashing image with the default every 500 ms and stops itself once nothing is
     * unread.
     */
    private class Flashing implements ActionListener {

        /**
         * The dock takes the 128 icon on macOS; elsewhere the 16 icon is used as the title image.
         */
        private final Image flashingImage = TosIconFactory.makeImage(UIManager.getIcon(
            OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC ?
            "MessageCenter.frameFlashIcon128" :
            "MessageCenter.frameFlashIcon16"
        ));
        private final Timer timer = Threads.createTimer(500, this);
        private boolean isFlashingImage;
        private Image defaultDockImage;

        private Flashing() {
            // The first tick fires at once, so the flashing image shows without a delay.
            timer.setInitialDelay(0);
        }

        public void start() {
            // Returning while running keeps defaultDockImage from being overwritten with the
            // flashing image shown at that moment.
            if (timer.isRunning())
                return;
            for (DetachedFrame frame : mcFrames)
                if (frame.isActive() || frame.isFocused()) // a message center frame is already in front of the user
                    return;
            this.isFlashingImage = true;
            // Captured before the first tick replaces it; stop puts it back.
            this.defaultDockImage = Platform.getInstance().getDockIcon();
            timer.start();
        }

        public void stop() {
            // Icons are reset only if flashing was running, so calling stop repeatedly is
            // harmless.
            if (timer.isRunning()) {
                timer.stop();
                setIconForFrames(false);
            }
        }

        public boolean isRunning() {
            return timer.isRunning();
        }

        public void actionPerformed(ActionEvent e) {
            if (!messageCenter.hasUnreadMessages()) {
                stop();
                return;
            }
            // Show, then flip, so the frames go flashing, default, flashing…
            setIconForFrames(isFlashingImage);
            isFlashingImage = !isFlashingImage;
        }

        private void setIconForFrames(boolean flashing) {
            for (DetachedFrame frame : mcFrames)
                frame.setTitleImage(flashing ? flashingImage : null);
            Platform.getInstance().setDockIcon(flashing ? flashingImage : defaultDockImage);
        }

    }

    public static void init(ContextDescriptor cd) {
        new MessageCenterFrameNotifier(cd);
    }

    /**
     * @return true if any message center frame is flashing now
     */
    public static boolean isFlashing(ContextDescriptor cd) {
        MessageCenterFrameNotifier instance = KEY.getValue(cd);
        return instance != null && instance.flashing.isRunning();
    }

    public static void registerMessageCenterFrame(ContextDescriptor cd, DetachedFrame frame) {
        MessageCenterFrameNotifier instance = KEY.getValue(cd);
        if (instance != null) {
            instance.doRegister(frame);
        }
    }

    private void doRegister(DetachedFrame frame) {
        if (frame == null) return;
        if (mcFrames.add(frame)) {
            frame.addWindowListener(this);
            frame.addWindowFocusListener(this);
        }
    }

    public void windowClosed(WindowEvent e) {
        // Any registered frame closing stops flashing. This runs before the removal, so the
        // closing frame's title image is reset as well.
        flashing.stop();
        Window w = e.getWindow();
        w.removeWindowListener(this);
        w.removeWindowFocusListener(this);
        mcFrames.remove(w);
    }

    public void windowGainedFocus(WindowEvent e) {
        // An unread urgent message keeps flashing alive despite focus. The same check sits in
        // windowActivated because either event may come.
        if (messageCenter.hasOnlyRegularOrHighUnreadMessages())
            flashing.stop();
    }

    public void windowActivated(WindowEvent e) {
        if (messageCenter.hasOnlyRegularOrHighUnreadMessages())
            flashing.stop();
    }

    /**
     * URGENT focuses a frame, then flashes; HIGH only flashes; other priorities do nothing.
     */
    public void newMessageAdded(MessageInfoLine message) {
        TextMessage.Priority priority = message.getPriority();
        if (priority == TextMessage.Priority.URGENT) {
            // if no frame registered, exit
            DetachedFrame focusedFrame = null;
            // Picks the first non-main frame, otherwise the last registered one. With no frames an
            // urgent message does not flash either.
            for (DetachedFrame frame : mcFrames) {
                // prefer non-main frames if they are available
                focusedFrame = frame;
                if (!focusedFrame.isMain())
                    break;
            }
            if (focusedFrame == null)
                return;
            focus.draw(focusedFrame);
            // Does nothing if the click has already made a registered frame active or focused.
            flashing.start();
            return;
        }
        if (priority == TextMessage.Priority.HIGH) {
            flashing.start();
        }
    }

}
