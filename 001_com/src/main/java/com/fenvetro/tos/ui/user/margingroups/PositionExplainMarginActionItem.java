/*
 * Context-menu action that opens a single reusable window explaining margin for the selected
 * positions. createActionMenu offers the item only when there are positions, a mouse event and at
 * least one margining type. executeAction records the clicked component and passes the margining
 * map to applyMargining, which builds one panel per type and hands them to showWindow. showWindow
 * creates or clears the frame, destroys the previously shown panels, packs the new content and
 * moves the window near the invoker when needed. The outer item, the frame's dispose and the root
 * pane's look-and-feel hook all share the frame, invoker and panels fields.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.PopupHelperUtil;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.controls.layout.SingleComponentInCenterLayout;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.pstate.PositionHeaderEntity;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import sun.java2d.SunGraphicsEnvironment;

/**
 * Action item that shows a window explaining margins for the selected positions.
 */
public class PositionExplainMarginActionItem extends AbstractActionItem {

    /**
     * Returned for a machine with no screen devices; it is shared, so callers only read it.
     */
    private static final Rectangle DEFAULT_RECT = new Rectangle();

    private static final Cursor CURSOR = CursorInfo.TOS_EXPL_MARGIN.getCursor();
    protected final static String NAME = LocalizerHook.getString_u("userbase.margingroups.PositionExplainMarginActionItem.Name", "Explain margin");
    protected final static String TITLE = LocalizerHook.getString_u("userbase.margingroups.PositionExplainMarginActionItem.Title", "Explain Margin");

    static final String COMPOSE_TITLE = LocalizerHook.getString_u("userbase.margingroups.PositionExplainMarginActionItem.ComposeTitle1", "Due to split allocation, margin for instrument %s is represented as sum of allocated margins for instrument ");
    static final String COMPOSE_TITLE_TWO_INSTR = LocalizerHook.getString_u("userbase.margingroups.PositionExplainMarginActionItem.ComposeTitle2", "Due to split allocation, margin for instrument %s is represented as sum of allocated margins for instruments ");
    private final static String LOADING = LocalizerHook.getString_u("userbase.margingroups.PositionExplainMarginActionItem.Loading", "Loading data...");

    /**
     * Panels currently in the frame; destroyPanels tears them down when content is replaced or the
     * frame is disposed.
     */
    private List<JPanel> panels;
    /**
     * Null before the first showWindow and again after MarginFrame.dispose, which makes the next
     * showWindow build a new frame.
     */
    protected JFrame frame;
    /**
     * Component the window is placed next to; the look-and-feel hook also needs it to rebuild the
     * window.
     */
    private Component invoker;

    public PositionExplainMarginActionItem() {
        super(NAME, CURSOR);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        MouseEvent me = actionContext.getMouseEvent();
        // Without a mouse event there is no component to anchor the window to, so the action does
        // nothing.
        if (me == null) {
            return;
        }

        // positions are associated with their explain margin data
        invoker = me.getComponent();
        applyMargining(actionContext.getContextDescriptor(), extractPositionMarginingsMap(actionContext));
    }

    protected void applyMargining(ContextDescriptor cd, ExplainMarginingMap map) {
        // A null map shows the window with a loading placeholder instead of panels.
        if (map == null) {
            showWindow(invoker, null);
            return;
        }

        List<JPanel> panels = new ArrayList<>();
        // Panels follow the map's iteration order. DISSECTION and TDAML share the grouped table,
        // the other listed types get their own panels, and any other type adds nothing.
        map.forEach((type, marginings) -> {
            switch (type) {
                case DISSECTION:
                case TDAML:
                    panels.add(UIName.set(new MarginGroupsPanel(cd, marginings, type), "PositionExplainMarginActionItem.1"));
                    break;
                case SPAN:
                    // isDetailed is false in this class; subclasses can override it to request
                    // detailed panels.
                    panels.add(SpanMarginPanel.create(cd, marginings, type, isDetailed()));
                    break;
                case RBM:
                    panels.add(ScenarioBasedMarginPanel.create(cd, marginings, type, isDetailed()));
                    break;
                case TDAML_PM:
                    panels.add(TdaPmMarginPanel.create(cd, marginings, type, isDetailed()));
                    break;
                default:
                    break;
            }
        });

        // If no type matched, an empty but non-null list arrives, so the window gets no
        // placeholder but still gets the fixed size scheme.
        showWindow(invoker, panels);
    }

    protected void showWindow(Component invoker, List<JPanel> newPanels) {
        final CustomPanel parentPanel;
        if (newPanels != null) {
            parentPanel = UIName.set(new CustomPanel(new MarginGroupsLayout()), "PositionExplainMarginActionItem.2");
            // Separators go only between neighbours: three panels give panel, separator, panel,
            // separator, panel.
            for (int i = 0; i < newPanels.size(); i++) {
                parentPanel.add(newPanels.get(i));
                if (i < newPanels.size() - 1) {
                    parentPanel.add(UIName.set(new JSeparator(SwingConstants.HORIZONTAL), "PositionExplainMarginActionItem.3"));
                }
            }
        } else {
            parentPanel = UIName.set(new CustomPanel(new SingleComponentInCenterLayout()), "PositionExplainMarginActionItem.2");
            parentPanel.add(new PlaceholderLabel(LOADING));
        }
        // With no content to measure, the window is given a fixed layout size scheme instead of
        // one taken from its children.
        if (newPanels == null || newPanels.isEmpty()) {
            parentPanel.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(
                new FontSizeDimension(23F, 2F), null)));
        }

        this.invoker = invoker;

        // frame is initially shown for owner component, however when data is loaded margin window location may need to be updated
        boolean wasNull = frame == null;
        // Fit must be measured before the frame is cleared and resized; a frame that does not
        // exist yet counts as fitting.
        boolean fitInOneScreen = wasNull ? true : isFitInOneScreen();

        // The same panels shown again are kept alive, not destroyed.
        if (newPanels == panels) {
            // When the look-and-feel hook passes the current list back, clearing the field keeps
            // initOrClearFrame from destroying the panels that are about to be added again.
            panels = null;
        }
        initOrClearFrame();
        if (newPanels != null) {
            // The field keeps its own list, and that same reference is what the look-and-feel hook
            // later passes back.
            panels = new ArrayList<>(newPanels);
        } else {
            panels = null;
        }

        frame.add(parentPanel);
        frame.pack();
        // The window is moved on first show, or when it used to fit one screen and no longer does,
        // or when it already spanned screens and now exceeds all of them together.
        if (wasNull || needUpdateLocation(fitInOneScreen)) {
            // reposition window for actual data if layout scheme has changed
            PopupHelperUtil.setLocation(invoker, frame);
        }
        frame.setVisible(true);
    }

    private boolean needUpdateLocation(boolean wasFittedInOneScreen) {
        // In headless mode screen geometry cannot be checked, so the window is always
        // repositioned.
        if (GraphicsEnvironment.isHeadless()) {
            return true;
        }
        if (wasFittedInOneScreen) {
            return !isFitInOneScreen();
        } else {
            return !isFitInAllScreens();
        }
    }

    private boolean isFitInOneScreen() {
        if (GraphicsEnvironment.isHeadless()) {
            return true;
        }
        Rectangle frameBounds = frame.getBounds();
        // Compares the frame with the usable area of the screen it is currently on.
        Rectangle screenBounds = SunGraphicsEnvironment.getUsableBounds(frame.getGraphicsConfiguration().getDevice());
        return screenBounds.contains(frameBounds);
    }

    private boolean isFitInAllScreens() {
        Rectangle screenBounds = frame.getGraphicsConfiguration().getBounds();
        Rectangle frameBounds = frame.getBounds();
        // translate frame bounds from relative to absolute
        frameBounds.x += screenBounds.x;
        frameBounds.y += screenBounds.y;
        // union of all available screens
        Rectangle full = getAllScreensBounds();
        return full.contains(frameBounds);
    }

    private static Rectangle getAllScreensBounds() {
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = graphicsEnvironment.getScreenDevices();
        if (devices.length == 0) {
            return DEFAULT_RECT;
        }

        // The area grows by union from the first device. For example, usable areas (0,0,1920,1080)
        // and (1920,0,1920,1080) give (0,0,3840,1080).
        Rectangle result = SunGraphicsEnvironment.getUsableBounds(devices[0]);
        for (int i = 1; i < devices.length; i++) {
            Rectangle usableBounds = SunGraphicsEnvironment.getUsableBounds(devices[i]);
            Rectangle.union(result, usableBounds, result);
        }
        return result;
    }

    private void initOrClearFrame() {
        // The first call creates and titles the frame. Later calls hide it, empty it and destroy
        // the old panels, so pack can size it for the new content.
        if (frame == null) {
            frame = new MarginFrame();
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.setTitle(TITLE);
        } else {
            frame.setVisible(false);
            frame.getContentPane().removeAll();
            destroyPanels();
            // resets the size while keeping the location
            frame.setBounds(frame.getX(), frame.getY(), 0, 0);
        }
    }

    private void destroyPanels() {
        // Only Destroyable panels, such as MarginGroupsPanel, are torn down; the others are just
        // dropped.
        if (panels != null) {
            for (JPanel p : panels) {
                if (p instanceof Destroyable) {
                    ((Destroyable) p).destroy();
                }
            }
            // Clearing the field makes a second call, for example dispose after a clear, a no-op.
            panels = null;
        }
    }

    /**
     * Should return an action menu for the given {@code actionContext}, or {@code null} if context is not supported.
     *
     * @param actionContext the contextual information for action execution.
     * @return an action menu for the given {@code actionContext}, or {@code null} if context is not supported.
     */
    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // check that the Explain margin Action is supported for current selection
        Collection<PositionHeaderEntity> positions = extractHeaderEntities(actionContext);
        // Returning null at any of these checks means no menu item is offered for this context.
        if (positions.isEmpty()) {
            return null;
        }

        MouseEvent me = actionContext.getMouseEvent();
        if (me == null) {
            return null;
        }

        ExplainMarginingMap map = extractPositionMarginingsMap(actionContext);
        if (map.isEmpty()) {
            return null;
        }

        return createSimpleActionMenu(actionContext);
    }

    protected ExplainMarginingMap extractPositionMarginingsMap(ActionContext actionContext) {
        // Subclasses that override skipPositionMargining change which marginings reach the map.
        return ExplainMarginUtils.extractPositionMarginingsMap(actionContext, this::skipPositionMargining);
    }

    protected Collection<PositionHeaderEntity> extractHeaderEntities(ActionContext actionContext) {
        return ExplainMarginUtils.extractHeaderEntities(actionContext);
    }

    protected boolean skipPositionMargining(PositionMargining pm) {
        return ExplainMarginUtils.SKIP_POSITION_MARGINING_PREDICATE.test(pm);
    }

    protected boolean isDetailed() {
        return false;
    }

    /**
     * Implemented by panels, such as MarginGroupsPanel, that hold resources needing release when
     * the window drops them.
     */
    protected interface Destroyable {

        void destroy();
    }

    private class MarginFrame extends JFrame {

        private static final long serialVersionUID = 4616208900095556345L;

        public MarginFrame() {
            setRootPane(new MarginFrameRootPane());
        }

        /**
         * Runs when the user closes the window (DISPOSE_ON_CLOSE). It resets the shared fields so
         * a later action starts from a new frame.
         */
        @Override
        public void dispose() {
            if (frame != null) {
                frame.removeAll();
                frame = null;
            }
            invoker = null;
            destroyPanels();
            super.dispose();
        }
    }

    private class MarginFrameRootPane extends JRootPane implements LAFAware {

        /**
         * False until the first look-and-feel notification has been seen.
         */
        private boolean updated;

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            if (!updated) {
                // skip the first look-and-feel update
                updated = true;
                return;
            }

            // recalculate layout for fonts update
            if (invoker == null) {
                return;
            }
            // Passing the current list reference lets showWindow re-add these panels rather than
            // destroy them, then repack for the new fonts.
            showWindow(invoker, panels);
        }
    }
}
