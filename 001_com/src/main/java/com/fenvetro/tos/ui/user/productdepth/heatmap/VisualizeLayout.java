/*
 * A tab that shows either a heat map or an index watch. The two sit in a card layout under a
 * header whose dropdown button switches between them. setView is the single switch point: it
 * records the view, relabels the button, rebuilds the header and flips the card. The header
 * carries the index watch's custom controls only while that view is active. Detaching copies the
 * current view into a fresh, non-lazy instance, and reset returns to the heat map.
 */
package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.watch.IWContainer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class VisualizeLayout extends ConfigurableTab implements DetachableComponent {
    /**
     * These localized strings serve as menu text, button label, the current view value and the
     * card keys, so the two view names must differ.
     */
    private static final String HEATMAP = LocalizerHook.getString_u("userbase.productdepth.heatmap.VisualizeLayout.Heatmap", "Heat Map");
    private static final String INDEX_WATCH = LocalizerHook.getString_u("userbase.productdepth.heatmap.VisualizeLayout.IndexWatch", "Index Watch");
    private static final String KEY_LABEL_TEXT = LocalizerHook.getString_u("userbase.productdepth.heatmap.VisualizeLayout.KeyLabelText", "Visualization: ");

    private final CardLayout layout;
    private final JPanel visualizePanel;
    private final StaticSection headerContainer;
    private final HeatMapContainer heatMapContainer;
    private final IWContainer indexWatchContainer;
    private final LabeledFlatDropDownButton button = UIName.set(
            new LabeledFlatDropDownButton(KEY_LABEL_TEXT, HEATMAP), "VisualizeLayout.8");
    /**
     * The name of the visible card. It is null until the constructor calls setView.
     */
    private String view;

    {
        button.setPopupMenu(createPopupMenu());
    }

    public VisualizeLayout(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.VISUALIZE, isLazy);

        layout = new CardLayout();
        visualizePanel = UIName.set(new JPanel(layout), "VisualizeLayout.9");

        headerContainer = UIName.set(new StaticSection(), "VisualizeLayout.3");
        headerContainer.setFixedButtonWidth(0);

        ActionRegistry.hideAction(this.getContextDescriptor(), SymbolActionItem.ADJUST_CASH);
        ActionRegistry.hideAction(this.getContextDescriptor(), SymbolActionItem.ADJUST_FOREX_CASH);

        heatMapContainer = UIName.set(new HeatMapContainer(getContextDescriptor()), "VisualizeLayout.1");
        visualizePanel.add(heatMapContainer, HEATMAP);

        indexWatchContainer = UIName.set(new IWContainer(getContextDescriptor()), "VisualizeLayout.5");
        visualizePanel.add(indexWatchContainer, INDEX_WATCH);

        setLayout(new BorderLayout());
        add(headerContainer, BorderLayout.NORTH);
        add(visualizePanel, BorderLayout.CENTER);

        // Starts on the heat map, which also builds the first header.
        this.setView(HEATMAP);
    }

    private JPopupMenu createPopupMenu() {
        final JPopupMenu popupMenu = UIName.set(new JPopupMenu(), "VisualizeLayout.7");
        popupMenu.add(createMenuItem(HEATMAP));
        popupMenu.add(createMenuItem(INDEX_WATCH));
        return popupMenu;
    }

    private JMenuItem createMenuItem(final String viewName) {
        return UIName.set(new JMenuItem(new AbstractAction(viewName) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reselecting the current view is ignored, so the header is not rebuilt
                // needlessly.
                if (!viewName.equals(view)) {
                    setView(viewName);
                }
            }
        }), "VisualizeLayout.6");
    }

    private void rebuildHeader() {
        // The heat map contributes no header controls.
        List<JComponent> customControls = (INDEX_WATCH.equals(view)) ? indexWatchContainer.getCustomControls() : Collections.emptyList();
        // A new header panel replaces the old one on each call.
        headerContainer.setTitle(createHeader(customControls));
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if (indexWatchContainer != null) {
            for (Component c : indexWatchContainer.getCustomControls()) {
                LAFAwareUtil.updateUIWhenNotInTree(c);
            }
        }
    }

    private JPanel createHeader(List<JComponent> customControls) {
        DefaultTitlePanel header = UIName.set(new DefaultTitlePanel(true), "VisualizeLayout.4");
        header.addToTheLeft(button);
        for (JComponent customControl : customControls) {
            header.addToTheLeft(customControl);
        }
        return header;
    }

    private void setView(String view) {
        // The view must be set first, because rebuildHeader reads it to pick the controls.
        this.view = view;
        button.setValueLabelText(view);
        rebuildHeader();
        layout.show(visualizePanel, view);
    }

    @Override
    public VisualizeLayout detachComponent(ContextDescriptor cd) {
        // The detached copy gets its own ContextDescriptor built from cd, and it is created
        // non-lazy.
        ContextDescriptor ctx = new ContextDescriptor(cd);
        VisualizeLayout detachLayout = UIName.set(new VisualizeLayout(ctx, false), "VisualizeLayout.2");
        detachLayout.setView(view);
        detachLayout.updatePanelLayoutKey();
        return detachLayout;
    }

    @Override
    public boolean needShowAccountInTitle() {
        return true;
    }

    @Override
    public void reset() {
        // Reloads the heat map configuration before switching back to it, then resets the index
        // watch.
        heatMapContainer.onLoadConfiguration();
        setView(HEATMAP);
        indexWatchContainer.reset();
    }

}
