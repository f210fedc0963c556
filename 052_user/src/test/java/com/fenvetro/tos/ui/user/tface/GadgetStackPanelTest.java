/*
 * Checks that GadgetStackPanel's stored layout keeps the gadgets left after one is deleted, in
 * their order, and that a second panel loading that layout stores the same list back. All Swing
 * work runs inside one invokeAndWait, and the gadget names collected there are compared
 * afterwards. permitted() gives each panel a context whose permission resolver allows every gadget
 * type.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.analytics.UserGUIAnalyticsService;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickers;
import com.fenvetro.tos.ui.controls.colorpicker.SeahorseColorPickerFactory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.GadgetTypePermissionResolver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Gadgets added to the sidebar and removed from it; the layout stored is the one a new
 * sidebar reads back.
 */
class GadgetStackPanelTest {
    @Test
    void gadgetsAddedAndRemovedAreKeptInTheLayout() throws Exception {
        ColorPickers.setDialogsFactory(new SeahorseColorPickerFactory());
        // Filled inside the lambda and asserted outside it; invokeAndWait returns only after the
        // lambda has finished, so the list is complete by then.
        List<GadgetType> stored = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            GadgetStackPanel sidebar = new GadgetStackPanel(permitted());
            sidebar.addNewGadget(GadgetType.SCRATCH_PAD, false);
            // The middle gadget is the one deleted, so the result shows that the gadgets on both
            // sides keep their order.
            SwitchableTraderInterfacePanel calculator = sidebar.addNewGadget(GadgetType.CALCULATOR, false);
            sidebar.addNewGadget(GadgetType.TETRIS, false);
            sidebar.delete(calculator);
            Preferences layout = new LayoutPreferences();
            sidebar.storeConfiguration(layout);

            // A second, separate panel built from the stored layout, so the result reflects what
            // was saved and not the first panel's state.
            GadgetStackPanel next = new GadgetStackPanel(permitted());
            next.loadConfiguration(layout);
            Preferences again = new LayoutPreferences();
            next.storeConfiguration(again);
            // Reads GADGET0, GADGET1 and so on until the first missing index, so the count comes
            // from the stored layout; with two gadgets left it reads two nodes and stops at
            // GADGET2.
            for (int i = 0; again.hasNode("GADGET" + i); i++)
                stored.add(again.node("GADGET" + i).get(TraderInterfacePanel.GADGET_NAME_ATTR));
        });
        assertEquals(List.of(GadgetType.SCRATCH_PAD, GadgetType.TETRIS), stored);
    }

    /** A context with the desktop's gadget factory and analytics, whose user may have every gadget. */
    private static ContextDescriptor permitted() {
        ContextDescriptor cd = new ContextDescriptor();
        GadgetsFactoryImpl.init(cd);
        // Constructed only for its effect on the context; the reference is not kept.
        new UserGUIAnalyticsService(cd);
        // The key is bound on the context before its value is set.
        cd.bind(GadgetTypePermissionResolver.KEY);
        GadgetTypePermissionResolver.KEY.setValue(cd, (context, type) -> true);
        return cd;
    }
}
