/*
 * Hosts the position statement list in a card layout and switches between the older PositionList
 * and the grouping list based on user properties. Both lists are created lazily, share one child
 * context and one beta-weighting model, and are added as cards under localized names. The panel
 * listens to the user-properties loading key and value key. Once properties are loaded, each
 * firing creates the needed list and shows its card. getPositionList follows the same rule, so
 * callers always get the list matching the current setting.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.analytics.order.OrderOriginPathManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.pstate.grouping.GroupingPositionList;
import com.fenvetro.tos.ui.user.util.BetaWeightingModel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * Position list panel that switches between the old layout and the new (grouping) layout of the position list.
 * This panel uses a card layout.
 */
public class PositionListCardPanel extends JPanel implements PropertyListener {
    /**
     * These localized names serve as CardLayout constraints, so add and show must use the same
     * strings.
     */
    private static final String NEW_LAYOUT = LocalizerHook.getString_u("usermonitor.pstate.PositionListCardPanel.NewLayout",
        "New layout");
    private static final String OLD_LAYOUT = LocalizerHook.getString_u("usermonitor.pstate.PositionListCardPanel.OldLayout",
        "Old layout");

    @NonNls private static final String GLOBAL_BETA_MODEL = "GLOBAL_BETA_MODEL";

    /**
     * Minimum height, in pixels, given to either list.
     */
    private static final int POSITION_PANEL_MIN_HEIGHT = 140;

    private GroupingPositionList gplist;
    private PositionList plist;
    private final boolean isOuterScrolling;
    private final ContextDescriptor positionListContextDescriptor;
    private final BetaWeightingModel betaModel;
    private final ContextDescriptor cd;

    public PositionListCardPanel(ContextDescriptor cd) {
        this(cd, false);
    }

    public PositionListCardPanel(ContextDescriptor cd, boolean isOuterScrolling) {
        this.cd = cd;
        this.isOuterScrolling = isOuterScrolling;
        // The stock CardLayout sizes itself to its largest card. This override makes the preferred
        // height follow only the visible list, while the width still comes from the stock
        // calculation. For example, insets of 2 and 2, a visible list 300 high and a vgap of 0
        // give 304.
        setLayout(new CardLayout() {
            @Override
            public Dimension preferredLayoutSize(Container parent) {
                Dimension size;
                // Sizes are read under the AWT tree lock, so visibility and preferred size are
                // taken consistently with changes to the component tree.
                synchronized (parent.getTreeLock()) {
                    size = super.preferredLayoutSize(parent);
                    Insets insets = parent.getInsets();
                    Component component = gplist != null && gplist.isVisible() ? gplist
                        : plist != null && plist.isVisible() ? plist : null;
                    if (component != null) {
                        size.height = insets.top + insets.bottom + component.getPreferredSize().height
                            + getVgap() * 2;
                    }
                }
                return size;
            }
        });
        // The child context scopes the action changes and the beta model to this panel.
        positionListContextDescriptor = new ContextDescriptor(cd, "position-list-card");
        betaModel = new BetaWeightingModel(positionListContextDescriptor, GLOBAL_BETA_MODEL);

        // In this context only, regional quotes are hidden and Level II moves into the POSITION
        // group at position 601.
        ActionRegistry.hideAction(positionListContextDescriptor, OrderActionItem.REGIONAL_QUOTES);
        ActionRegistry.relocateAction(positionListContextDescriptor, PositionActionItem.LEVEL_II, ActionGroup.POSITION, 601);

        OrderOriginPathManager.saveOriginBranch(cd, "position_statement_section");

        // Every field that propertyFired reads is already set here, in case registration fires the
        // listener at once.
        cd.addAndFireListener(UserProperties.LOADING_KEY, this);
        cd.addAndFireListener(UserProperties.KEY, this);
    }

    public String getTitle() {
        return PositionList.POSITION_STATEMENT;
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // Reacts only to the two registered keys, and only once properties report loaded for the
        // child context; earlier firings are ignored.
        boolean isTrueKey = key == UserProperties.LOADING_KEY || key == UserProperties.KEY;
        boolean isLoaded = UserProperties.KEY.isLoaded(positionListContextDescriptor);
        if (isTrueKey && isLoaded) {
            boolean isNewLayoutEnabled = isNewLayoutEnabled();
            if (isNewLayoutEnabled) {
                checkOrCreateGroupingPositionList();
            } else {
                checkOrCreatePositionList();
            }

            String panelKey = isNewLayoutEnabled ? NEW_LAYOUT : OLD_LAYOUT;
            CardLayout cardLayout = (CardLayout) getLayout();
            cardLayout.show(this, panelKey);
        }
    }

    /**
     * The new layout is forced when PositionList.isOldLayoutAllowed is false; otherwise the user
     * property decides.
     */
    private boolean isNewLayoutEnabled() {
        return !PositionList.isOldLayoutAllowed(cd)
            || UserProperties.get(positionListContextDescriptor, UserProperty.POSITION_STATEMENT_NEW_LAYOUT_ENABLED);
    }

    /**
     * Creates the list on demand, so a caller may receive a list before any card switch has
     * happened.
     */
    public PositionListCommons getPositionList() {
        if (isNewLayoutEnabled()) {
            checkOrCreateGroupingPositionList();
            return gplist;
        } else {
            checkOrCreatePositionList();
            return plist;
        }
    }

    /**
     * Does nothing when the grouping list has not been created yet.
     */
    public void resetGroupingPositionList() {
        if (gplist != null) {
            gplist.reset();
        }
    }

    /**
     * Each list is built and added as a card once; later calls reuse the same instance.
     */
    private void checkOrCreatePositionList() {
        if (plist == null) {
            plist = UIName.set(new PositionList(positionListContextDescriptor, betaModel, isOuterScrolling),
                "PositionListCardPanel.1");
            plist.setMinimumSize(new Dimension(0, POSITION_PANEL_MIN_HEIGHT));
            add(plist, OLD_LAYOUT);
        }
    }

    private void checkOrCreateGroupingPositionList() {
        if (gplist == null) {
            gplist = UIName.set(new GroupingPositionList(positionListContextDescriptor, betaModel, isOuterScrolling),
                "PositionListCardPanel.2");
            gplist.setMinimumSize(new Dimension(0, POSITION_PANEL_MIN_HEIGHT));
            add(gplist, NEW_LAYOUT);
        }
    }
}
