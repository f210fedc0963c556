/*
 * Builds the Covered Call Roller tab. Once the tab is shown, it creates the rolling-strategies,
 * eligible-positions and strategy-editor panels. It stacks them in one scrollable column that
 * shares vertical space between them. It also publishes the editor in a context so other code can
 * look it up. The eligible-positions panel comes from a caller-supplied function, so this class
 * only places it. Construction only schedules the setup, so the panel fields stay null until the
 * deferred task runs. Detaching builds a fresh, non-lazy copy and carries the layout configuration
 * over to it.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.ConfigurableContainer;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.tod.OnDemandDisabledWrapper;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.OrderCopyActionItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Layout container for Covered Call Roller tab.
 */
public class CoveredCallRollerLayout extends ConfigurableTab implements DetachableComponent {

    /**
     * Key under which the strategy editor is published; init binds it on the detached-frame anchor
     * context on desktop and on the parent context otherwise.
     */
    public static final PropertyKey<StrategyEditorPanel> CCR_STRATEGY_EDITOR = new PropertyKey<>(StrategyEditorPanel.class);

    private static final String COPY_ROLLING_STRATEGY = LocalizerHook.getString_u(
        "userbase.ccroller.CoveredCallRollerLayout.CopyRollingStrategy", "Copy rolling strategy");

    private RollingStrategiesPanel rollingStrategiesPanel;
    private JPanel eligiblePositionsPanel;
    private StrategyEditorPanel strategyEditorPanel;
    /**
     * Initialized after the superclass constructor returns, so it holds the context descriptor the
     * superclass set up for this tab rather than parentCD; all child panels are built on it.
     */
    private final ContextDescriptor cd = getContextDescriptor();
    private final Function<ContextDescriptor, JPanel> eligiblePositionsPanelProvider;

    /**
     * Creates a new Covered Call Roller layout.
     * @param parentCD - parent context descriptor.
     * @param eligiblePositionsPanelProvider provider for the ELIGIBLE_POSITIONS panel
     * @param isLazy - whether the tab should be initialized lazily.
     */
    public CoveredCallRollerLayout(ContextDescriptor parentCD,
            Function<ContextDescriptor, JPanel> eligiblePositionsPanelProvider, boolean isLazy) {
        super(parentCD, LayoutType.ROLLING_STRATEGIES, isLazy);
        this.eligiblePositionsPanelProvider = eligiblePositionsPanelProvider;
        // Setup waits until the tab is shown, so no panel field may be used before then.
        delayTillShown(() -> init(parentCD));
    }

    private void init(ContextDescriptor parentCD) {
        rollingStrategiesPanel = UIName.set(new RollingStrategiesPanel(cd), "CoveredCallRollerLayout.5");
        eligiblePositionsPanel = UIName.set(eligiblePositionsPanelProvider.apply(cd), "CoveredCallRollerLayout.2");
        // The editor gets its own child context so the copy action registered below is attached to
        // the editor's context rather than to the tab's.
        ContextDescriptor strategyEditContextDescroptor = new ContextDescriptor(cd);
        ActionRegistry.registerAction(strategyEditContextDescroptor, OrderActionItem.COPY,
            new OrderCopyActionItem(COPY_ROLLING_STRATEGY));
        // Moves that copy action into the order action group, at position 390 within the group.
        ActionRegistry.relocateAction(strategyEditContextDescroptor, OrderActionItem.COPY, ActionGroup.ORDER, 390);
        strategyEditorPanel = UIName.set(new StrategyEditorPanel(strategyEditContextDescroptor),
                "CoveredCallRollerLayout.4");
        createLayout();

        // On desktop the editor is published on the detached frame's anchor context, so that
        // components of the same frame can find it; otherwise it goes on the parent context.
        ContextDescriptor bindPointCD;
        if (DesktopUtils.isDesktop(cd)) {
            bindPointCD = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd);
        } else {
            bindPointCD = parentCD;
        }
        // The key is bound on the chosen context before its value is set there.
        bindPointCD.bind(CCR_STRATEGY_EDITOR);
        CCR_STRATEGY_EDITOR.setValue(bindPointCD, strategyEditorPanel);

        // The projected-strategy creator is optional; when the context holds none, the editor just
        // gets no such listener.
        ProjectedCCRStrategyCreator creator = ProjectedCCRStrategyCreator.PROJECTED_CCR_STRATEGY_CREATOR.getValue(cd);
        if (creator != null) {
            strategyEditorPanel.addListener(creator);
        }
    }

    private void createLayout() {

        // standart panel
        JPanel standartModePanel = UIName.set(new JPanel() {
            // calculate preferred and minimum for each
            // distribute free space proportionally
            private final List<Component> components = new ArrayList<>();

            // Only components added through this single-argument add are tracked, and the add
            // order (strategies, positions, editor) is the top-to-bottom stacking order; other add
            // overloads would bypass the list.
            @Override
            public Component add(Component comp) {
                super.add(comp);
                components.add(comp);
                return comp;
            }

            @Override
            public void doLayout() {
                int width = getWidth();
                int totalHeight = getHeight();

                int minimumHeight = getMinimumSize().height;
                int preferredHeight = getPreferredSize().height;

                // delta is where the available height lies between the panel's minimum and
                // preferred heights, from 0 to 1, and each child gets that same fraction of the
                // gap between its own minimum and preferred heights. Example: panel minimum 300,
                // preferred 500, height 400 gives delta 0.5, so a child with minimum 100 and
                // preferred 200 gets 150.
                double delta;
                if (totalHeight >= preferredHeight) {
                    delta = 1;
                } else if (totalHeight <= minimumHeight) {
                    delta = 0;
                } else {
                    delta = (double) (totalHeight - minimumHeight) / (preferredHeight - minimumHeight);
                }

                int currentHeight = 0;
                for (int i = 0; i < components.size(); i++) {
                    Component c = components.get(i);
                    int currentMinimumHeight = c.getMinimumSize().height;
                    int height = (int) (currentMinimumHeight + delta * (c.getPreferredSize().height - currentMinimumHeight));
                    // Each child spans the full width and is clamped to the height still left, so
                    // currentHeight never passes totalHeight and, once space runs out, later
                    // children get zero height.
                    c.setBounds(0, currentHeight, width, Math.min(height, totalHeight - currentHeight));
                    currentHeight += c.getHeight();
                }
            }

            @Override
            public Dimension getPreferredSize() {
                int width = 0;
                int height = 0;
                for (int i = 0; i < components.size() - 1; i++) {
                    Component c = components.get(i);
                    Dimension preferredSize = c.getPreferredSize();
                    width = Math.min(width, preferredSize.width);
                    height += preferredSize.height;
                }
                // The last child, the strategy editor, counts with its minimum height only. When
                // there is more room, delta is 1 and the editor is laid out up to its preferred
                // height, clamped to what remains.
                Component c = components.get(components.size() - 1);
                Dimension minimumSize = c.getMinimumSize();
                height += minimumSize.height;
                return new Dimension(width, height);
            }

            @Override
            public Dimension getMinimumSize() {
                int width = 0;
                int height = 0;
                // The sum of all children's minimum heights; doLayout uses it as the lower end of
                // the delta interpolation.
                for (int i = 0; i < components.size(); i++) {
                    Component c = components.get(i);
                    Dimension minimumSize = c.getMinimumSize();
                    width = Math.min(width, minimumSize.width);
                    height += minimumSize.height;
                }
                return new Dimension(width, height);
            }
        }, "CoveredCallRollerLayout.7");
        standartModePanel.add(rollingStrategiesPanel);
        standartModePanel.add(eligiblePositionsPanel);
        standartModePanel.add(strategyEditorPanel);

        setLayout(new BorderLayout());
        JScrollPane scrollPane = UIName.set(new JScrollPane(
                standartModePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                "CoveredCallRollerLayout.3");
        // One scroll unit is 1000 pixels, so each arrow click or wheel step moves far down the
        // column.
        scrollPane.getVerticalScrollBar().setUnitIncrement(1000);
        add(UIName.set(new OnDemandDisabledWrapper(cd, scrollPane), "CoveredCallRollerLayout.6"), BorderLayout.CENTER);
    }

    @Override
    public Container detachComponent(ContextDescriptor cd) {
        // The copy is built eagerly on the detached context and reuses the same eligible-positions
        // provider.
        CoveredCallRollerLayout layout = UIName.set(
                new CoveredCallRollerLayout(cd, eligiblePositionsPanelProvider, false),
                "CoveredCallRollerLayout.1");
        // Configuration is copied by storing this tab's configuration point into a fresh
        // preferences object and loading it into the new layout's. The parameter cd shadows the
        // field, hence this.cd and layout.cd.
        LayoutPreferences prefs = new LayoutPreferences();
        ConfigurationPoint.KEY.getValue(this.cd).storeConfiguration(prefs);
        ConfigurationPoint.KEY.getValue(layout.cd).loadConfiguration(prefs);
        layout.updatePanelLayoutKey();
        return layout;
    }
}
