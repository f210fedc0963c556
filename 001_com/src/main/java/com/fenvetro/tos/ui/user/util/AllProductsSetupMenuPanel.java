package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.list.AbstractSectionsConfigItem;
import com.fenvetro.tos.ui.controls.popup.list.AbstractSectionsConfigPanel;
import com.fenvetro.tos.ui.controls.popup.list.SectionsConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.TriangleOrientation;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelState;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelType;
import com.fenvetro.tos.ui.user.qsheet.panelsmodel.AllProductsPanelsModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A popup menu panel for All products panel that allows to change panels' order
 * and to switch panels on and off.
 * <p>Accessible panels are shown either in the undraggable or in the draggable section;
 * inaccessible panels are not shown but keep their positions in the ordering.
 * </p>
 */
public final class AllProductsSetupMenuPanel extends AbstractSectionsConfigPanel<AllProductsPanelState> {
    private static final String TITLE = LocalizerHook.getString_u("userbase.util.AllProductsSetupMenuPanel.Title", "Select components to show:");

    private final AllProductsPanelsModel model;
    /**
     * Filled on every addMenuItems call. draggingFinished reinserts these states by their ordering
     * numbers.
     */
    private final List<AllProductsPanelState> inaccessibleStates = new ArrayList<>();

    public AllProductsSetupMenuPanel(ContextDescriptor cd, JComponent parent, JComponent customizationButton,
                                     AllProductsPanelsModel allProductsPanelsModel) {
        super(cd, parent, customizationButton, TriangleOrientation.UP);
        model = allProductsPanelsModel;
        initLayout(TITLE);
    }

    @Override
    protected void addMenuItems() {
        // Cleared first so that rebuilding the menu does not list the same states twice.
        inaccessibleStates.clear();
        List<AllProductsPanelState> allPanelsStates = model.getAllPanelsStates();

        for (AllProductsPanelState state : allPanelsStates) {
            if (!state.isAccessible()) {
                inaccessibleStates.add(state);
                continue;
            }

            SectionsConfigItem<AllProductsPanelState> item = createItem(state);
            // A state's draggable flag picks its section; the undraggable section keeps its items
            // in model order.
            JPanel destinationPanel = state.isDraggable() ? draggableItemsPanel : undraggableItemsPanel;
            destinationPanel.add(item, "growx, h pref!");

            // A separator goes into the undraggable section after the topmost panel's item. This
            // is why draggingFinished skips non-item components there.
            if (state.getPanelType() == AllProductsPanelsModel.TOPMOST_PANEL_TYPE) {
                undraggableItemsPanel.add(separatorComponent, SEPARATOR_CONSTRAINT);
            }
        }

        draggableItemsPanel.validate();
        undraggableItemsPanel.validate();

        // The undraggable section is added only when it holds something; the draggable section is
        // always added.
        if (undraggableItemsPanel.getComponentCount() > 0) {
            add(undraggableItemsPanel);
        }
        add(draggableItemsPanel);
    }

    private SectionsConfigItem<AllProductsPanelState> createItem(AllProductsPanelState state) {
        return UIName.set(new SectionsConfigItem<>(this, new AllProductsPopupMenuItemModel(state)),
                "AllProductsSetupMenuPanel.1");
    }

    @Override
    protected void draggingFinished(AbstractSectionsConfigItem<AllProductsPanelState> item) {
        // Rebuilds the full ordering from the sections' on-screen order after a drag.
        List<AllProductsPanelType> ordering = new ArrayList<>();

        // Undraggable states come first in the ordering, followed by the draggable ones
        for (Component component : undraggableItemsPanel.getComponents()) {
            // Skips the separator.
            if (component instanceof SectionsConfigItem) {
                addPanelType(ordering, component);
            }
        }

        // There is no type check here, so every component in the draggable section must be a
        // SectionsConfigItem or the cast fails.
        for (Component component : draggableItemsPanel.getComponents()) {
            addPanelType(ordering, component);
        }

        // Restore inaccessible states to their positions
        for (AllProductsPanelState state : inaccessibleStates) {
            // Each state is inserted at its ordering number in turn. For example, visible [A, B,
            // C] plus X with number 1 gives [A, X, B, C]. A number greater than the current list
            // size throws IndexOutOfBoundsException.
            ordering.add(state.getOrderingNumber(), state.getPanelType());
        }

        model.setPanelsOrdering(ordering);
    }

    private static void addPanelType(List<AllProductsPanelType> destinationList, Component component) {
        // Unchecked cast; callers pass only section items.
        destinationList.add(getState((SectionsConfigItem<AllProductsPanelState>) component).getPanelType());
    }

    private static AllProductsPanelState getState(SectionsConfigItem<AllProductsPanelState> item) {
        return item.getModel().getSource();
    }

    /**
     * Binds an <code>AllProductsSetupMenuPanel</code> to the context set in the <code>ContextDescriptor</code>,
     * so that it is displayed or hidden according to the {@link Util#CUSTOMIZATION_MODE_KEY} value.
     *
     * @param cd the context to work with
     * @param parent the parent the panel will belong to
     * @param customizationButton the button that is selected while the panel is shown
     * @param allProductsPanelsModel the model for this panel
     */
    public static void bind(ContextDescriptor cd, JComponent parent, FlatDropDownButton customizationButton,
                            AllProductsPanelsModel allProductsPanelsModel) {
        // The key is bound before the listener is added, so the listener sees this context's
        // value.
        cd.bind(Util.CUSTOMIZATION_MODE_KEY);
        cd.addListener(Util.CUSTOMIZATION_MODE_KEY, new PropertyListener() {
            private AllProductsSetupMenuPanel allProductsSetupMenu;

            @Override
            public void propertyFired(PropertyKey<?> key) {
                if (key == Util.CUSTOMIZATION_MODE_KEY) {
                    if (Util.CUSTOMIZATION_MODE_KEY.getValue(cd)) {
                        allProductsSetupMenu = UIName.set(new AllProductsSetupMenuPanel(cd, parent, customizationButton,
                                allProductsPanelsModel), "AllProductsSetupMenuPanel.2");
                        allProductsSetupMenu.setVisible(true);
                        customizationButton.setSelected(true);
                    } else {
                        // Switching off when no panel is shown does nothing.
                        if (allProductsSetupMenu != null) {
                            allProductsSetupMenu.setVisible(false);
                            customizationButton.setSelected(false);
                            allProductsSetupMenu = null;
                        }
                    }
                }
            }
        });
    }

}
