/*
 * Placeholder dashboard for trial users: a countdown of trial days left, a pitch and a button that
 * opens the account application page in the browser. The constructor subscribes to a days-left
 * updater, and each update sets the number on the flipping counter panel. That panel is created in
 * fillContent, and its fonts are double the regular and small sizes.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.dashboard;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.FlippingNumberPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.LAFAwareColorPalette;
import com.fenvetro.tos.ui.user.util.TrialUserSupport;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class TrialWidgetDashboardPanel extends WidgetDashboardPlaceholder {

    private static final String LIKE_THINKORSWIM = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.TrialWidgetDashboardPanel.LikeThinkorswim",
            "Like thinkorswim?"
    );

    private static final String INTERESTED_IN_OUR_OTHER_TOOLS = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.TrialWidgetDashboardPanel.InterestedInOurOtherTools",
            "Interested in our other tools?"
    );

    private static final String YOUR_TRIAL_OF_THINKORSWIM_ENDS_IN = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.TrialWidgetDashboardPanel.YourTrialOfThinkorswimEndsIn",
            "Your trial of thinkorswim ends in"
    );

    private static final String OPEN_AN_ACCOUNT_NOW = LocalizerHook.getString_u(
            "userbase.homescreentab.widgets.dashboard.TrialWidgetDashboardPanel.OpenAnAccountNow",
            "Open an account now"
    );

    /**
     * Assigned only in createCountdownComponent, so it stays null until fillContent has run.
     */
    private FlippingNumberPanel flippingNumberPanel;

    public TrialWidgetDashboardPanel(ContextDescriptor cd) {
        // Each days-left value from the updater is routed to updateCountdown for this context.
        TrialUserSupport.startDaysLeftUpdater(cd, this::updateCountdown);
    }

    @Override
    protected void fillContent(JPanel content) {
        content.add(createLabel(YOUR_TRIAL_OF_THINKORSWIM_ENDS_IN));
        content.add(createGap(2f));
        content.add(createCountdownComponent());
        content.add(createGap(3.5f));

        content.add(createLabel(LIKE_THINKORSWIM));
        content.add(createLabel(INTERESTED_IN_OUR_OTHER_TOOLS));
        content.add(createGap(2f));

        content.add(createGreenButton(OPEN_AN_ACCOUNT_NOW, e -> {
            // Opens the account application page in the system browser.
            Browser.openURL("https://accounts.example/grid/p/accountApplication");
        }));
    }

    private void updateCountdown(int daysLeft) {
        // Relies on the countdown panel already built by fillContent.
        flippingNumberPanel.setNumber(daysLeft);
    }

    @NotNull
    private JComponent createCountdownComponent() {
        LAFAwareColorPalette lacp = new LAFAwareColorPalette(this);
        // Assigns the field and returns the same panel. setAsDayPanel's result is what gets stored
        // and added to the content.
        return flippingNumberPanel = UIName.set(
                new FlippingNumberPanel(lacp, doubleFontSize(FontSize.REGULAR), doubleFontSize(FontSize.SMALL)),
                "TrialWidgetDashboardPanel.1"
        ).setAsDayPanel();
    }

    /**
     * Returns an anonymous FontSize whose scale is always twice the wrapped size's scale under the
     * same schemes; a base that scales to 12 yields 24.
     */
    private static FontSize doubleFontSize(FontSize fontSize) {
        return new FontSize() {
            @Override
            public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
                return 2 * fontSize.scale(scaleScheme, sizeScheme);
            }
        };
    }

}
