/*
 * Provides the application's top-level Swing frame, tied one-to-one to a ContextDescriptor whose
 * property keys hold the frame, its always-on-top flag and its active tabs. The constructor binds
 * those keys, registers listeners, and then keeps the title, icons and always-on-top state in step
 * with context changes. Bounds, extended state and a shared-version link are saved to and restored
 * from Preferences nodes, with the restored bounds clamped to a visible screen. Window events are
 * recorded as the active frame on the context, and a closing window can be vetoed by the active
 * tab. A static counter gives each new frame an index that also names its layout and its shared
 * link entry.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.jnlp.activeinstance.ActiveInstanceWindowFocusListener;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ConnectionStrategy;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.MainTabControl;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.centrals.chat.RemoteAssistCentral;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.PrivacyModeProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.shortcuts.GlobalShortcuts;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.util.SymbolsTitlePrefix;
import com.fenvetro.util.OsType;
import com.fenvetro.util.OsTypeProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * Detached frame abstraction (JFrame)
 */
@NonNls
public class DetachedFrame extends JFrame implements ConfigurableLayout, WindowListener {
    private static final Logging log = Logging.getLogging(DetachedFrame.class);

    static {
        // Focus tracing is enabled by the "focus.logging" system property
        log.configureDebugEnabled(System.getProperties().containsKey("focus.logging"));
    }

    private static final long serialVersionUID = -9187141181736779237L;

    private static final String SHARED_VERSION_LINK = "shared_version_link";

    /**
     * This property key is used on top context. It refers to the context under which new detached frame contexts
     * are created.
     */
    public static final PropertyKey<ContextDescriptor> DETACHED_CONTEXT_ANCHOR = new PropertyKey<>(ContextDescriptor.class);

    /**
     * This property key is used on top context. It contains a reference to active detached frame.
     */
    public static final PropertyKey<DetachedFrame> ACTIVE_FRAME_KEY = new PropertyKey<>(DetachedFrame.class, false);

    /**
     * This property key is used on detached frame context. It contains reference to detached frame.
     */
    public static final PropertyKey<DetachedFrame> KEY = new PropertyKey<>(DetachedFrame.class, false);

    /**
     * This property key is used on a detached context. It indicates whether this frame should always be on top of
     * other frames
     */
    public static final BooleanKey ALWAYS_ON_TOP_KEY = new BooleanKey();

    /**
     * This property key is used on detached frame context. It holds the active top level tab.
     */
    public static final PropertyKey<ConfigurableTab> ACTIVE_TOP_LEVEL_TAB = new PropertyKey<>();

    /**
     * This property key is used on detached frame context.
     */
    public static final PropertyKey<ConfigurableTab> ACTIVE_TAB = new PropertyKey<>();

    /**
     * Parents the error dialog to whichever detached frame is active when the error arrives; this
     * is null when no detached frame has focus.
     */
    public static final Consumer<String> ACTIVE_FRAME_ERROR_CONSUMER = error -> Dialogs.showError(DetachedFrame.getActiveFrame(), error);

    /**
     * Layout name symbolic constant of main window.
     */
    public static final String MAIN_LAYOUT_NAME = "MAIN";

    /**
     * Prefix for detached frame default layout name.
     */
    public static final String LAYOUT_NAME_PREFIX = "DETACHED_FRAME_";

    // Tags in application configuration.
    public static final Node<String> FRAME_LAYOUT  = Node.ofString("LAYOUT");
    public static final Node<Integer> FRAME_X      = Node.ofInteger("X", 0);
    public static final Node<Integer> FRAME_Y      = Node.ofInteger("Y", 0);
    public static final Node<Integer> FRAME_WIDTH  = Node.ofInteger("WIDTH", 30000);
    public static final Node<Integer> FRAME_HEIGHT = Node.ofInteger("HEIGHT", 30000);
    public static final String FRAME_STATE         = "STATE";
    public static final Node<Boolean> FRAME_AOT_STATE = Node.ofBoolean("ALWAYS_ON_TOP");
    /** The first element has extended state value of 0, the second - 1, the third is 2 etc. */
    private static final String[] FRAME_EXTENDED_STATES = new String[]{"NORMAL", "ICONIFIED", "MAXIMIZED_HORIZ", "", "MAXIMIZED_VERT"};

    private static int framesCount = 0; // next free frame index
    /**
     * The frame's own context, passed in by the caller rather than created here; every key this
     * class reads or writes lives on it.
     */
    protected final ContextDescriptor cd;

    private final ConfigurationPoint configurationPoint; // cfg point to cfg detached frames
    /**
     * Starts from the shared counter but can be overwritten by setFrameIndex when a saved layout
     * is restored; it names the layout and keys the shared-link entries.
     */
    private int frameIndex;
    private String contentLayoutName; // acts as static layout name
    private String titlePrefix;
    private boolean showAccountTitleSuffix;
    private Image titleImage;
    private MainTabControl mainTabControl;
    private boolean isDisposed;

    /**
     * Order matters: bind must run before updateTitle and addListeners, because both read or
     * listen to keys that bind creates on cd.
     */
    public DetachedFrame(ContextDescriptor parentCD) {
        cd = parentCD;
        configurationPoint = ConfigurationPoint.bindDetached(cd, this);
        // Taken from the static counter, so frames built one after another get 0, 1, 2 and so on.
        frameIndex = nextFrameIndex();

        bind(cd, this);

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowFocusListener(new ActiveInstanceWindowFocusListener());
        Dialogs.addRegularWindow(this);
        addWindowListener(this);
        // Copies Swing's own alwaysOnTop changes back into the context key, so the key and the
        // window agree whichever side changes first.
        addPropertyChangeListener("alwaysOnTop", evt -> ALWAYS_ON_TOP_KEY.setValue(cd, (Boolean)evt.getNewValue()));
        updateTitle();
        addListeners();
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Creates the per-frame keys on cd, stores the frame under KEY and resets always-on-top to
     * false. Both tab keys and the panel key are bound but left unset.
     */
    public static void bind(ContextDescriptor cd, DetachedFrame frame) {
        cd.bind(KEY);
        KEY.setValue(cd, frame);
        cd.bind(ALWAYS_ON_TOP_KEY);
        ALWAYS_ON_TOP_KEY.setValue(cd, false);
        cd.bind(ACTIVE_TOP_LEVEL_TAB);
        cd.bind(ACTIVE_TAB);
        cd.bind(DesktopUtils.PANEL_KEY);
    }

    private void addListeners() {
        // When the anchor flag on this context turns false, the frame disposes itself.
        cd.addListener(DetachedFrameProperty.DETACHED_FRAME_ANCHOR, key -> disposeIfAnchor());
        cd.addListener(ALWAYS_ON_TOP_KEY, key -> updateAlwaysOnTop());
        cd.addListener(CurrentAccountProperty.KEY, key -> updateTitle());
        cd.addListener(CurrentUserProperty.KEY, key -> updateTitle());
        cd.addListener(PrivacyModeProperty.KEY, key -> updateTitle());
        cd.addListener(SymbolsTitlePrefix.KEY, key -> updateTitle());
    }

    /**
     * The new context's parent is the anchor stored on cd by initAnchor, not cd itself, so every
     * detached context hangs under the same anchor.
     */
    public static ContextDescriptor createDetachedContext(ContextDescriptor cd) {
        return new ContextDescriptor(DETACHED_CONTEXT_ANCHOR.getValue(cd), "detached");
    }

    public static ContextDescriptor createDetachedContext(ContextDescriptor cd, String name) {
        return new ContextDescriptor(DETACHED_CONTEXT_ANCHOR.getValue(cd), "detached-" + name);
    }

    public void setContent(Container content) {
        setContentPane(content);
    }

    public String getContentLayoutName() {
        return contentLayoutName;
    }

    /**
     * layoutName must not be null. Every name except MAIN bumps a usage counter whose key is
     * "STATS_DETACH_" plus the name.
     */
    public void setContentLayoutName(@NonNls String layoutName) {
        contentLayoutName = layoutName;
        if (!layoutName.equals(MAIN_LAYOUT_NAME)) {
            UserProperties.KEY.updateStatCounterPrefixed(cd, "STATS_DETACH_" + layoutName);
        }
    }

    public boolean isMain() {
        return MAIN_LAYOUT_NAME.equalsIgnoreCase(contentLayoutName);
    }

    /**
     * A context with no frame bound counts as detached; only a frame whose layout name is MAIN, in
     * any letter case, makes it non-detached.
     */
    public static boolean isContextDetached(ContextDescriptor cd) {
        DetachedFrame frame = KEY.getValue(cd);
        return frame == null || !frame.isMain();
    }

    public static DetachedFrame lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    /**
     * Tells the remote assist central that the set of frames has changed.
     */
    private void notifyFramesChanged() {
        // The lookup runs inside the deferred task, so the update is skipped if no remote assist
        // central exists when it runs.
        Threads.invokeLater(() -> {
            RemoteAssistCentral rac = RemoteAssistCentral.lookup(cd);
            if (rac != null)
                rac.updateFrames();
        });
    }

    @Override
    public void dispose() {
        // Makes dispose idempotent; any second call returns here before touching the context
        // again.
        if (isDisposed()) {
            return;
        }

        // The shared link and the configuration point are released while cd is still attached to
        // its parent. The flag is set before detaching, so a listener that calls dispose during
        // the detach stops at the guard.
        clearReceivedLink();
        configurationPoint.unbind(cd);
        isDisposed = true;
        cd.detachFromParent();
        super.dispose();
    }

    @Override
    public void toFront() {
        super.toFront();
        if (log.debugEnabled())
            log.debug("Focus: " + getTitle() + " sent to front", new Exception());

        // A synthetic activation event is passed through processWindowEvent, so windowActivated
        // records this frame as active even when the window system does not send an activation.
        dispatchEvent(new WindowEvent(DetachedFrame.this, WindowEvent.WINDOW_ACTIVATED));
    }

    @Override
    public synchronized void setState(int state) {
        int oldState = getState();
        super.setState(state);
        if (log.debugEnabled())
            log.debug("Focus: " + getTitle() + " state changed from " + oldState + " to state " + state, new Exception());
    }

    /**
     * A detached placement sizes from the component and caps at the screen. Otherwise the size is
     * capped by the window holding the component, and minSize sets the lower bound.
     */
    public void setBoundsOver(boolean detached, JComponent component, Dimension minSize) {
        if (detached)
            setBoundsOver(component);
        else
            setBoundsOver(SwingUtilities.getWindowAncestor(component), component, minSize);
    }

    public void setBoundsOver(Component component) {
        // Take actual size of component as the nominal size of frame (make min the same)
        setBoundsOver(null, component, new Dimension(component.getWidth(), component.getHeight()));
    }

    public void setBoundsOver(Window parentWindow, Component component, Dimension minSize) {
        setBoundsOver(this, parentWindow, component, minSize);
    }

    /**
     * Nominal size is the larger of the component size and minSize; for example, a 300x200
     * component with a 400x150 minimum gives 400x200. After pack and a first setBounds, the
     * difference between the window and its root pane, or first child, is added so the interior
     * reaches that size. The result is then capped by the parent window or the screen.
     */
    public static void setBoundsOver(Window window, Window parentWindow, Component component, Dimension minSize) {
        int width = Math.max(component.getWidth(), minSize.width);
        int height = Math.max(component.getHeight(), minSize.height);
        window.pack();
        // An off-screen component has no screen location, so the window is placed at the origin
        // instead.
        Point p = component.isShowing() ? component.getLocationOnScreen() : new Point(0, 0);
        window.setBounds(p.x, p.y, width + 10, height + 40);
        window.validate();
        // Calculate interior size, pure width/height is not enough
        Component content = window instanceof RootPaneContainer ?
            ((RootPaneContainer)window).getRootPane() : window.getComponent(0);
        if (content != null) {
            width  = width + window.getWidth() - content.getWidth();
            height = height + window.getHeight() - content.getHeight();
        }
        if (parentWindow != null) {
            // Do not exceed size of parent window
            Dimension parentWindowSize = parentWindow.getSize();
            width = Math.min(width, parentWindowSize.width);
            height = Math.min(height, parentWindowSize.height);
            // Do not exceed position of parent window
            Point parentWindowLoc = parentWindow.getLocationOnScreen();
            // Moves the window up by the overflow past the parent's bottom edge. For example, with
            // the parent at y=100 and 600 high, p.y=600 and height 250 give 850 > 700, so p.y
            // becomes 450.
            if (height + p.y > parentWindowLoc.y + parentWindowSize.height)
                p.y -= height + p.y - parentWindowLoc.y - parentWindowSize.height;
            window.setLocation(p.x, p.y);
        } else {
            // Do not exceed size of the screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            width = Math.min(width, screenSize.width);
            height = Math.min(height, screenSize.height);
        }
        // As a result set new computed size
        window.setSize(width, height);
        window.validate();
    }

    /**
     * An index of -1 leaves the frame's own index. Otherwise the shared counter is moved past the assigned
     * index, so later frames do not reuse it. For example, restoring index 5 makes the next new
     * frame get 6.
     */
    public void setFrameIndex(int index) {
        if (index == -1) {
            return;
        }
        frameIndex = index;
        if (framesCount <= frameIndex)
            framesCount = frameIndex + 1;
    }

    public void setTitleParameters(String titlePrefix, boolean showAccountTitleSuffix) {
        this.titlePrefix = titlePrefix;
        this.showAccountTitleSuffix = showAccountTitleSuffix;
        updateTitle();
    }

    public void setTitleImage(Image titleImage) {
        this.titleImage = titleImage;
        updateTitle();
    }

    // -------------------- private details --------------------

    private void updateAlwaysOnTop() {
        setAlwaysOnTop(ALWAYS_ON_TOP_KEY.getValue(cd));
    }

    private void disposeIfAnchor() {
        if (!DetachedFrameProperty.DETACHED_FRAME_ANCHOR.getValue(cd))
            dispose();
    }

    /**
     * An explicitly set title image wins over the context's logo icons. The shared-link entry is
     * refreshed last so it picks up the new title.
     */
    private void updateTitle() {
        setTitle(getTitle(cd, titlePrefix, showAccountTitleSuffix));
        if (titleImage != null) {
            setIconImage(titleImage);
        } else {
            setIconImages(getTitleImages(cd));
        }
        updateReceivedFrame();
    }

    /**
     * Uses the explicit prefix when set, otherwise the symbols prefix, and an empty string when
     * neither exists.
     */
    public String getShortTitle() {
        if (titlePrefix != null) {
            return titlePrefix;
        }
        String symbols = SymbolsTitlePrefix.getSymbolsPrefix(cd);
        return StringUtils.defaultString(symbols);
    }

    /**
     * Joins the symbols prefix, the caller's prefix and, optionally, the account code with " - ".
     * The privacy flag chooses the secure account code. The server kind (Main, Paper or Dev), a
     * fixed suffix and the build number are then appended. For example, prefix AAPL, title Charts
     * and account 123 on a demo server start with "AAPL - Charts - 123 Paper".
     */
    public static String getTitle(ContextDescriptor cd, String titlePrefix, boolean showAccountTitleSuffix) {
        StringBuilder sb = new StringBuilder();
        String contentPrefix = SymbolsTitlePrefix.getSymbolsPrefix(cd);
        if (contentPrefix != null) {
            sb.append(contentPrefix);
        }
        if (sb.length() > 0) {
            sb.append(" - ");
        }
        if (titlePrefix != null) {
            sb.append(titlePrefix);
        }
        if (showAccountTitleSuffix) {
            if (sb.length() > 0) {
                sb.append(" - ");
            }
            AccountSummary summary = AccountSummaryMapProperty.KEY.getCurrentAccountSummary(cd);
            if (summary != null) {
                sb.append(PrivacyModeProperty.KEY.isPrivacy(cd) ? summary.getSecureAccountCode() : summary.getAccountCode());
            }
        }
        if (sb.length() > 0) {
            sb.append(" ");
        }
        sb.append(ConnectionStrategy.isProductionServer(cd) ? "Main" : ConnectionStrategy.isDemoServer(cd) ? "Paper" : "Dev");
        sb.append("@thinkorswim");
        sb.append(" ").append("[build ").append(IniFile.getMajorVersionNumber()).append("]");
        return sb.toString();
    }

    public static List<BufferedImage> getTitleImages(ContextDescriptor cd) {
        return UserLogoIconsLoaderUtil.getIcons(cd);
    }

    /**
     * Wraps the given content into a new child frame, places it relative to the window of the base component and
     * shows it.
     */
    public static DetachedFrame wrapAndShow(ContextDescriptor cd, String title, Component base, Container content, boolean resizable) {
        // Content and layout name are set before pack, so pack sizes the frame to the content. The
        // frame is placed relative to the base component's window before it is shown.
        DetachedFrame frame = UIName.set(new ChildFrame(cd), "DetachedFrame.1");
        frame.setContent(content);
        frame.setContentLayoutName(title);
        frame.pack();
        frame.setResizable(resizable);
        frame.setTitleParameters(title, false);
        Dialogs.setLocationRelativeTo(frame, SwingUtilities.getWindowAncestor(base));
        frame.setVisible(true);
        return frame;
    }

    // From Configurable...

    @Override
    public void configure(Preferences node) {
        // The frame's own bounds load first; a configurable content pane then reads the child node
        // named by its own layout name.
        loadConfiguration(node);
        // configure content pane, if it is a configurable, from its own layout node
        Component content = getContentPane();
        if (content instanceof ConfigurableLayout)
            ((ConfigurableLayout)content).configure(node.node(((ConfigurableLayout)content).getLayoutName()));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        storeConfigurationFor(this, contentLayoutName, node);
    }

    public void loadConfiguration(Preferences node) {
        configureFrame(this, node, false);
    }

    /**
     * For example, frame index 3 gives "DETACHED_FRAME_3".
     */
    @Override
    public String getLayoutName() {
        return LAYOUT_NAME_PREFIX + frameIndex;
    }

    // ===== Configuration frame store/load =====

    public static void storeConfigurationFor(DetachedFrame frame, String layoutName, Preferences node) {
        // Writes layout name, bounds, extended state, the always-on-top flag and, when present,
        // the shared link. The link key is absent when no link exists.
        node.put(FRAME_LAYOUT, layoutName);

        node.put(FRAME_X, frame.getX());
        node.put(FRAME_Y, frame.getY());
        node.put(FRAME_WIDTH, frame.getWidth());
        node.put(FRAME_HEIGHT, frame.getHeight());
        node.put(FRAME_HEIGHT, frame.getHeight());
        StringBuilder stateBuilder = new StringBuilder();
        // Extended state is stored as space-separated names. For example, a state of 6 matches
        // indexes 2 and 4, giving "MAXIMIZED_HORIZ" and "MAXIMIZED_VERT"; loading adds their
        // indexes back to 6.
        int estate = frame.getExtendedState();
        for (int i = 0; i < FRAME_EXTENDED_STATES.length; i++)
            if ((estate & i) != 0)
                stateBuilder.append(FRAME_EXTENDED_STATES[i]).append(" ");
        String state = stateBuilder.toString().trim();
        // A state with no matching flags is saved as NORMAL, so the stored value is never empty.
        state = state.isEmpty() ? FRAME_EXTENDED_STATES[Frame.NORMAL] : state;
        node.put(FRAME_STATE, state);
        node.put(FRAME_AOT_STATE, Dialogs.isAlwaysOnTop(frame));

        String receivedLink = frame.getReceivedLink();
        if (receivedLink != null)
            node.put(SHARED_VERSION_LINK, receivedLink);
    }

    /**
     * A null or empty node does nothing unless forceUpdate is set. In that case an empty
     * LayoutPreferences stands in, so every read falls back to its default.
     */
    public static void configureFrame(DetachedFrame frame, Preferences node, boolean forceUpdate) {
        if ((node != null && !node.isEmpty()) || forceUpdate) {
            if (node == null) node = new LayoutPreferences();

            // Load share link if present
            String linkCandidate = node.get(SHARED_VERSION_LINK, "");
            if (!linkCandidate.isEmpty()) {
                frame.setReceivedLink(linkCandidate);
            }

            GraphicsDevice defaultDevice = Util.getDefaultScreenDevice();
            GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

            Rectangle desired;
            // The explicit MIN_VALUE default tells a stored width apart from none. With no stored
            // width, the frame fills the default screen; otherwise the screen that best holds the
            // saved rectangle is chosen.
            if (node.get(FRAME_WIDTH, Integer.MIN_VALUE) == Integer.MIN_VALUE) {
                desired = defaultDevice.getDefaultConfiguration().getBounds();
            } else {
                desired = new Rectangle(node.get(FRAME_X), node.get(FRAME_Y), node.get(FRAME_WIDTH), node.get(FRAME_HEIGHT));
                defaultDevice = findPreferableDevice(screens, defaultDevice, desired);
            }

            // The usable area is the chosen screen's bounds minus its insets; desired is clamped
            // into this area.
            Rectangle bounds = defaultDevice.getDefaultConfiguration().getBounds();
            Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(defaultDevice.getDefaultConfiguration());
            bounds.translate(insets.left, insets.top);
            bounds.width -= (insets.left + insets.right);
            bounds.height -= (insets.top + insets.bottom);

            // Corrections for visibility
            desired.x = Math.max(desired.x, bounds.x);
            desired.y = Math.max(desired.y, bounds.y);

            int extra_width = desired.x + desired.width - bounds.x - bounds.width;
            if (extra_width > 0) {
                desired.x -= Math.min(extra_width, desired.x - bounds.x);
            }

            int extra_height = desired.y + desired.height - bounds.y - bounds.height;
            if (extra_height > 0) {
                desired.y -= Math.min(extra_height, desired.y - bounds.y);
            }

            extra_width = desired.x + desired.width - bounds.x - bounds.width;
            if (extra_width > 0) {
                desired.width = bounds.width;
            }

            extra_height = desired.y + desired.height - bounds.y - bounds.height;
            if (extra_height > 0) {
                desired.height = bounds.height;
            }

            frame.setBounds(desired);

            // The tokenizer skips repeated spaces and yields no empty tokens, so the empty entry
            // in the names table is never matched.
            StringTokenizer tokens = new StringTokenizer(node.get(FRAME_STATE, FRAME_EXTENDED_STATES[Frame.NORMAL]));
            Set<String> set = new HashSet<>();
            while (tokens.hasMoreTokens())
                set.add(tokens.nextToken());
            int state = 0;
            for (int i = 0; i < FRAME_EXTENDED_STATES.length; i++)
                if (set.contains(FRAME_EXTENDED_STATES[i]))
                    state += i;
            if (OsTypeProvider.INSTANCE.getCurrentOsType() == OsType.MAC) // extended state is not restored on Mac
                state = Frame.NORMAL;
            frame.setExtendedState(state);
            frame.setAlwaysOnTop(node.get(FRAME_AOT_STATE));

            frame.validate();
        }
    }

    /**
     * Picks the screen with the largest overlap area with rect. On a tie, the screen whose center
     * is nearest the rectangle's center wins. If screens is empty, prefDevice is returned
     * unchanged.
     */
    private static GraphicsDevice findPreferableDevice(GraphicsDevice[] screens, GraphicsDevice prefDevice, Rectangle rect) {
        Point frame_center = new Point(rect.x+rect.width/2, rect.y+rect.height/2);
        // search intersected screen maximum square and nearest one
        int max = Integer.MIN_VALUE; // max intersection square
        int min_distance = Integer.MAX_VALUE; // distance to screen center
        for (GraphicsDevice screen: screens) {
            Rectangle screen_bounds = screen.getDefaultConfiguration().getBounds();
            Rectangle intersection = screen_bounds.intersection(rect);
            int s = intersection.width * intersection.height;
            int distance = (int) frame_center.distance(screen_bounds.x + screen_bounds.width / 2,
                screen_bounds.y + screen_bounds.height / 2);
            // The tie check runs before the larger-area check, so a screen that sets a new maximum
            // is not also compared as a tie.
            if (s == max && distance < min_distance) {
                min_distance = distance;
                prefDevice = screen;
            }
            if (s > max) {
                max = s;
                min_distance = distance;
                prefDevice = screen;
            }
        }
        return prefDevice;
    }

    private static int nextFrameIndex() {
        return framesCount++;
    }

    /**
     * Marks cd as the anchor: the anchor flag is true, cd is its own detached-context anchor, and
     * the currently active frame, possibly null, is recorded.
     */
    public static void initAnchor(ContextDescriptor cd) {
        cd.bind(DetachedFrameProperty.DETACHED_FRAME_ANCHOR);
        DetachedFrameProperty.DETACHED_FRAME_ANCHOR.setValue(cd, true);
        cd.bind(DETACHED_CONTEXT_ANCHOR);
        DETACHED_CONTEXT_ANCHOR.setValue(cd, cd);
        cd.bind(ACTIVE_FRAME_KEY);
        ACTIVE_FRAME_KEY.setValue(cd, getActiveFrame());
    }

    public static MainTabControl getMainTabControl(ContextDescriptor cd) {
        DetachedFrame frame = KEY.getValue(cd);
        return frame == null ? null : frame.mainTabControl;
    }

    /**
     * Does nothing when no frame is bound to cd.
     */
    public static void setMainTabControl(ContextDescriptor cd, MainTabControl mainTabControl) {
        DetachedFrame frame = KEY.getValue(cd);
        if (frame != null) {
            frame.mainTabControl = mainTabControl;
        }
    }

    public MainTabControl getMainTabControl() {
        return mainTabControl;
    }


    private ConfigurableTab getActiveTab() {
        return ACTIVE_TAB.getValue(cd);
    }

    /**
     * Stops at the first active frame. If that frame is not a DetachedFrame, the result is null
     * and no other frame is checked.
     */
    public static DetachedFrame getActiveFrame() {
        for (Frame frame: getFrames())
            if (frame.isActive())
                return frame instanceof DetachedFrame ? (DetachedFrame)frame : null;
        return null;
    }

    /**
     * Returns false when there is no active detached frame or that frame has no active tab;
     * otherwise the tab decides.
     */
    public static boolean handleShortcut(ShortcutId shortcutId, ShortcutKey shortcutKey) {
        DetachedFrame frame = getActiveFrame();
        ConfigurableTab tab = frame != null ? frame.getActiveTab() : null;
        return tab != null && tab.handleShortcut(shortcutId, shortcutKey);
    }

    // ==================== window listener ====================

    @Override
    public void windowOpened(WindowEvent event) {
        notifyFramesChanged();
    }

    @Override
    public void windowClosing(WindowEvent event) {
        notifyFramesChanged();
        // Closing can also reach dispose, which unbinds the point again for every index, including
        // 0.
        if (frameIndex > 0) // the first frame keeps its configuration point
            configurationPoint.unbind(cd);
    }

    @Override
    public void windowClosed(WindowEvent event) {}

    @Override
    public void windowIconified(WindowEvent event) {}

    @Override
    public void windowDeiconified(WindowEvent event) {}

    @Override
    public void windowActivated(WindowEvent event) {
        // only frames of connected contexts are tracked
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }

        if (log.debugEnabled())
            log.debug("Focus: " + getTitle() + " window activated");

        // Records this frame as the active one on its context for later lookups.
        ACTIVE_FRAME_KEY.setValue(cd, this);
    }

    @Override
    public void windowDeactivated(WindowEvent event) {
        // only frames of connected contexts are tracked
        if (!SystemContext.ROOT.isConnected(cd)) {
            return;
        }
        // Any shortcut preview shown for this context is hidden when the frame loses focus.
        GlobalShortcuts.hidePreview(cd);
    }

    public boolean isDisposed() {
        return isDisposed;
    }

    /**
     * Returns null when there is no shared-config central or no link stored for this frame's
     * index.
     */
    public String getReceivedLink() {
        BaseSharedConfigCentral bscc = BaseSharedConfigCentral.lookup(cd);
        if (bscc != null) {
            Optional<String> link = bscc.getReceivedFrame(frameIndex);
            return link.orElse(null);
        }
        return null;
    }

    public void setReceivedLink(String receivedLink) {
        BaseSharedConfigCentral bscc = BaseSharedConfigCentral.lookup(cd);
        if (bscc != null) {
            // The current title is stored with the link so the entry can be shown by name.
            bscc.setReceivedFrame(frameIndex, receivedLink, getTitle());
        }
    }

    public void clearReceivedLink() {
        BaseSharedConfigCentral bscc = BaseSharedConfigCentral.lookup(cd);
        if (bscc != null) {
            bscc.clearReceivedFrame(frameIndex);
        }
    }

    /**
     * Only frames that already have a link update their entry; frames without one are left alone.
     */
    public void updateReceivedFrame() {
        String link = getReceivedLink();
        if (link != null) {
            BaseSharedConfigCentral bscc = BaseSharedConfigCentral.lookup(cd);
            bscc.updateReceivedFrame(frameIndex, getTitle());
        }
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Only an active tab that can confirm closing changes event handling; for every other tab,
        // all events pass straight through.
        if (getActiveTab() instanceof ConfirmationClosable) {
            ConfirmationClosable closable = (ConfirmationClosable) getActiveTab();
            switch (e.getID()) {
                case WindowEvent.WINDOW_CLOSING:
                    boolean confirmed = true;
                    // If confirmation is not given, the closing event is dropped, so neither the
                    // close operation nor the windowClosing listeners run and the frame stays
                    // open.
                    if (closable.closingShouldBeConfirmed()) {
                        confirmed = closable.isClosingConfirmed();
                    }
                    if (confirmed) {
                        super.processWindowEvent(e);
                    }
                    break;
                case WindowEvent.WINDOW_CLOSED:
                    // The tab's close hook runs before the closed event reaches the registered
                    // listeners.
                    closable.onClose();
                    super.processWindowEvent(e);
                    break;
                default:
                    super.processWindowEvent(e);
            }
        } else {
            super.processWindowEvent(e);
        }
    }
}
