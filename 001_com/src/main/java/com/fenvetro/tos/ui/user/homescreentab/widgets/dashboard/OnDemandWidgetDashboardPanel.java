/*
 * Placeholder dashboard shown instead of widgets while OnDemand mode is on. fillContent stacks two
 * message lines, an OnDemand icon, a prompt and a button, with gaps between them. The button
 * switches OnDemand off for this panel's context. WidgetDashboardContainer listens to the same
 * property, so that change makes it swap this card for the widget dashboard.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class OnDemandWidgetDashboardPanel extends WidgetDashboardPlaceholder {

    private static final String WIDGETS_ARE_UNAVAILABLE = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.OnDemandWidgetDashboardPanel.WidgetsAreUnavailable",
            "Widgets are unavailable"
    );

    private static final String WHILE_ON_DEMAND_IS_ENABLED = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.OnDemandWidgetDashboardPanel.WhileOnDemandIsEnabled",
            "while OnDemand mode is enabled"
    );

    private static final String WANT_TO_GET_BACK_TO_REALITY = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.OnDemandWidgetDashboardPanel.WantToGetBackToReality",
            "Want to get back to reality?"
    );

    private static final String DISABLE_ON_DEMAND = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.OnDemandWidgetDashboardPanel.DisableOnDemand",
            "Disable OnDemand"
    );

    /**
     * Foreground colour getter for the icon label, built from two palette keys and cast through
     * the raw ResourceGetter type to fit the field.
     */
    private static final ResourceGetter<ComponentColorScheme> ICON_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_113, ColorKey.B_203);
    /**
     * The icon glyph is drawn from the icon font at size 10.
     */
    private static final FontSettings ICON_FONT_SETTINGS = new FontSettings(FontFace.ICON, new FontSize(10));
    /**
     * Kept only so the button action can clear OnDemand mode on the same context.
     */
    private final ContextDescriptor cd;

    public OnDemandWidgetDashboardPanel(ContextDescriptor cd) {
        this.cd = cd;
    }

    /**
     * The gap before the prompt (3.5) is wider than the others (2), which sets the icon apart from
     * the question below it.
     */
    @Override
    protected void fillContent(JPanel content) {
        content.add(createLabel(WIDGETS_ARE_UNAVAILABLE));
        content.add(createLabel(WHILE_ON_DEMAND_IS_ENABLED));

        content.add(createGap(2f));
        content.add(createIcon());
        content.add(createGap(3.5f));

        content.add(createLabel(WANT_TO_GET_BACK_TO_REALITY));
        content.add(createGap(2f));
        // Setting OnDemand to false fires the property listener in WidgetDashboardContainer, which
        // then shows the widget card unless the user is on a trial.
        content.add(createButton(DISABLE_ON_DEMAND, e -> {
            OnDemandModeProperty.KEY.setOnDemand(cd, false);
        }));
    }

    @NotNull
    private static JComponent createIcon() {
        Icon icon = SeahorseIconsCache.getIcon(
                IconFontCharacter.ONDEMAND, ICON_FONT_SETTINGS, false);
        CustomLabel label = new CustomLabel();
        label.setIcon(icon);
        label.setColorSchemeGetter(ICON_COLOR_GETTER);
        return UIName.set(label, "OnDemandWidgetDashboardPanel.1");
    }

}
