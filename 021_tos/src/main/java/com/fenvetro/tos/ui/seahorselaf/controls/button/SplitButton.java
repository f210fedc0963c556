/*
 * Builds a two-segment split control. The first segment runs the main action; the second shows a
 * drop-down arrow and opens a popup menu with one item per secondary action. The constructor gives
 * CustomSegmentedControl a supplier that builds both segments, then installs the control color
 * getter. Both segments share one button color getter, and the control has its own; each picks a
 * dark or bright scheme from the current look and feel. The arrow's button model links its pressed
 * look to whether the popup is visible.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomSegmentedControl;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.segmented.SegmentButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SegmentedControlColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSplitButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.JPopupMenu;

/**
 * Represents button that consists of main part (performs main action) and arrow button (displays drop-down with other actions)
 *
 */
public class SplitButton extends CustomSegmentedControl {

    /**
     * Colors for the control as a whole. The dark variant comes from the look and feel's color
     * scheme, and the bright variant is a new BrightSplitButtonColorScheme built on each call.
     */
    private static final ResourceGetter<SegmentedControlColorScheme> CONTROL_COLOR_SCHEME_GETTER =
        new ResourceGetter<SegmentedControlColorScheme>() {

            @Override
            public SegmentedControlColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return laf.getColorScheme().getSegmentedControlColorScheme();
            }

            @Override
            public SegmentedControlColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightSplitButtonColorScheme(laf);
            }
        };

    /**
     * Segment colors shared by both buttons. The bright variant is delegated to the default button
     * getter from SeahorseButtonDefaults.
     */
    private static final ResourceGetter<ButtonColorScheme> BUTTONS_COLOR_SCHEME_GETTER =
        new ResourceGetter<ButtonColorScheme>() {

            @Override
            public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return laf.getColorScheme().getSegmentButtonColorScheme();
            }

            @Override
            public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return SeahorseButtonDefaults.DEFAULT_COLOR_SCHEME_GETTER.getBrightResource(laf);
            }
        };

    /**
     * Creates split button
     *
     * @param mainAction       action for the button which performs the default action
     * @param secondaryActions the list of actions that will be displayed as drop-down menu items after clicking the
     *                         arrow part of the button
     */
    public SplitButton(Action mainAction, List<Action> secondaryActions) {
        super(() -> createButtons(mainAction, secondaryActions));
        setColorSchemeGetter(CONTROL_COLOR_SCHEME_GETTER);
    }

    private static List<SegmentButton> createButtons(Action mainAction, List<Action> secondaryActions) {
        CustomButton mainButton = new CustomButton(mainAction);
        mainButton.setColorSchemeGetter(BUTTONS_COLOR_SCHEME_GETTER);

        CustomButton arrowButton = new CustomButton(SeahorseIconsCache.getIcon(IconFontCharacter.DROPDOWN));
        arrowButton.setSizeSchemeGetter(SeahorseButtonDefaults.COMBOBOX_ARROW_BUTTON_SIZE_SCHEME_GETTER);
        arrowButton.setColorSchemeGetter(BUTTONS_COLOR_SCHEME_GETTER);

        JPopupMenu popupMenu = new JPopupMenu();

        // Reporting pressed while the popup is open keeps the arrow drawn pressed for as long as
        // the menu stays visible, even after the mouse is released.
        arrowButton.setModel(new DefaultButtonModel() {
            private static final long serialVersionUID = -4735983705449812921L;

            @Override
            public boolean isPressed() {
                return super.isPressed() || popupMenu.isVisible();
            }
        });

        // JPopupMenu.add(Action) creates a menu item for each action in list order. An empty list
        // leaves the popup with no items.
        for (Action action : secondaryActions) {
            popupMenu.add(action);
        }

        // The popup is placed relative to the arrow, which is the event source. x is minus the
        // main button's width and y is the arrow's height, so with a 90 px main button to its left
        // the menu opens at (-90, arrow height), below the whole control.
        arrowButton.addActionListener(e -> popupMenu.show((Component) e.getSource(), -mainButton.getWidth(),
            arrowButton.getHeight()));

        return Arrays.asList(mainButton, arrowButton);
    }
}
