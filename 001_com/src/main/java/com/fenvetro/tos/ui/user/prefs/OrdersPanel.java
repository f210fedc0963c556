/*
 * Builds the Swing panel for an orders preferences page from an OrdersModel. Top to bottom, it
 * stacks a panel in which each preference item lays out its own controls and, only when the model
 * has an account selector, a scrollable titled group of account check boxes. Both sections use a
 * GroupLayout filled through a PreferencesPanelLayoutFillHelper, which takes its font sizing from
 * the current look and feel.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.AccountCheckBoxGroupSelector;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.CheckBoxGroupSelector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

public class OrdersPanel extends JPanel {

    private static final String AUTO_POSITION_EFFECT = LocalizerHook.getString_u("userbase.prefs.OrdersPanel.AutoPositionEffect", "Auto Position Effect");
    private final OrdersModel model;

    public OrdersPanel(OrdersModel model) {
        super(new BorderLayout());
        this.model = model;
        JPanel main = this;
        main.setBorder(FormConst.createInnerGapBorder());
        // BoxLayout along the Y axis stacks the sections vertically; it replaces the BorderLayout
        // passed to the super constructor.
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));

        main.add(this.createInputPanel(model.getGeneralManagers()));
        AccountCheckBoxGroupSelector selector = model.getCheckBoxGroupSelector();
        // The selector is null when the model kept no accounts, and then the whole check box
        // section is left out.
        if (selector != null)
            main.add(this.createAutoPositionEffectPanel(selector));
    }

    public OrdersModel getModel() {
        return model;
    }

    private JPanel createInputPanel(Collection<PreferenceItem> managers) {
        PreferencesPanelLayoutFillHelper upperHelper;
        JPanel panel = UIName.set(new JPanel(null), "OrdersPanel.2");
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        upperHelper = new PreferencesPanelLayoutFillHelper(LAFUtil.getCurrent(this).getFontSizeResolver(), layout);
        // Items add their rows to the shared helper in the collection's order, so that order is
        // the on-screen order.
        for (PreferenceItem propertyManager : managers) {
            propertyManager.addControlsToPanel(upperHelper);
        }
        return panel;
    }

    private Component createAutoPositionEffectPanel(@NotNull CheckBoxGroupSelector<AccountSummary> selector) {
        ScrollableCustomPanel panel = UIName.set(new ScrollableCustomPanel(null), "OrdersPanel.3");
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        JScrollPane scrollPane = UIName.set(new JScrollPane(panel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "OrdersPanel.4");
        PreferencesPanelLayoutFillHelper upperHelper = new PreferencesPanelLayoutFillHelper(LAFUtil.getCurrent(this).getFontSizeResolver(), layout);
        upperHelper.addGroupTitle(AUTO_POSITION_EFFECT);
        selector.addControlsToPanel(upperHelper);
        // Only the viewport height is pinned, at 200; with horizontal scrolling off, a long
        // account list scrolls vertically inside that height.
        Dimension d = new Dimension(scrollPane.getWidth(), 200);
        scrollPane.getViewport().setPreferredSize(d);
        return scrollPane;
    }

}
