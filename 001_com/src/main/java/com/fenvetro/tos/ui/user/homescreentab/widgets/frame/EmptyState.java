/*
 * Placeholder panel for an empty widget slot, with one "Add widget here" flat button filling it.
 * The button reports to the given listener with action command "SWITCH". Its colors come from the
 * add-widget button scheme of the look and feel, read through a resource getter.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.frame;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

class EmptyState extends JPanel {

    private static final String ADD_WIDGET = LocalizerHook.getString_u("userbase.homescreentab.widgets.frame.EmptyState.AddWidget", "Add widget here");
    /**
     * Static and shared by all instances; it reads the scheme from whichever look and feel it is
     * given rather than storing fixed colors.
     */
    private static final ResourceGetter<ButtonColorScheme> ADD_WIDGET_BUTTON_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getAddWidgetButtonColorScheme());

    public EmptyState(ActionListener listener) {
        super(new BorderLayout());
        CustomButton addButton = UIName.set(new FlatButton(ADD_WIDGET, SeahorseIconsCache.getIcon(IconFontCharacter.PLUS)), "EmptyState.1");
        addButton.setColorSchemeGetter(ADD_WIDGET_BUTTON_COLOR_SCHEME_GETTER);
        addButton.setActionCommand("SWITCH");
        addButton.addActionListener(listener);
        // Added with no constraint, so BorderLayout puts it in CENTER and the button fills the
        // whole panel.
        add(addButton);
    }
    
}
