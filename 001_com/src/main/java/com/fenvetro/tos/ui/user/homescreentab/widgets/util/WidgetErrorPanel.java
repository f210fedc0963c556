/*
 * Shows an error hint inside a widget: a warning-triangle icon label and a hint label are combined
 * into one placeholder component that fills the center of this border-layout panel. The icon is
 * drawn with the shared placeholder logo font settings and color scheme from PlaceholderHelper, so
 * it matches the look of other placeholders.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.placeholder.BasePlaceholderComponent;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderHelper;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class WidgetErrorPanel extends JPanel {

    public WidgetErrorPanel(String hint) {
        super(new BorderLayout());
        // The icon goes in the first slot and the hint text in the second; both get fixed UI names
        // so each part can be found by name.
        BasePlaceholderComponent<JComponent, PlaceholderLabel> placheholderComponent = new BasePlaceholderComponent<>(
            createIconComponent(),
            UIName.set(new PlaceholderLabel(hint), "WidgetErrorPanel.1")
        );
        add(placheholderComponent, BorderLayout.CENTER);
    }

    private static JComponent createIconComponent() {
        // The third argument to getIcon is false; the icon is fetched from the shared cache rather
        // than built here.
        Icon icon = SeahorseIconsCache.getIcon(IconFontCharacter.WARNING_TRIANGLE, PlaceholderHelper.LOGO_FONT_SETTINGS, false);
        CustomLabel label = UIName.set(new CustomLabel(), "WidgetErrorPanel.2");
        label.setIcon(icon);
        label.setColorSchemeGetter(PlaceholderHelper.DEFAULT_COLOR_SCHEME_GETTER);
        return label;
    }
}
