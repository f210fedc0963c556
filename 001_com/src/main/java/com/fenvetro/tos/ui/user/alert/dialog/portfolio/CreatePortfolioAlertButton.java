/*
 * Flat button that opens the portfolio alert editor and is visible only while
 * PortfolioAlertActionItem allows portfolio alerts for the context. It listens to the on-demand
 * mode and current account properties of the context descriptor and rechecks visibility whenever
 * either fires. A mode or account switch therefore hides or shows it without rebuilding the
 * surrounding UI.
 */
package com.fenvetro.tos.ui.user.alert.dialog.portfolio;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.oeditor.PortfolioAlertActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

public class CreatePortfolioAlertButton extends FlatButton implements PropertyListener {

    private static final String CREATE_ALERT_TOOLTIP = LocalizerHook.getString_u(
        "userbase.alert.dialog.portfolio.CreatePortfolioAlertButton.CreateAlertTooltip",
        "Create alert");

    private final ContextDescriptor cd;

    public CreatePortfolioAlertButton(ContextDescriptor cd) {
        this.cd = cd;
        setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT));
        setToolTipText(CREATE_ALERT_TOOLTIP);
        addActionListener(new CreatePortfolioAlertActionListener(cd, this));
        cd.addListener(OnDemandModeProperty.KEY, this);
        cd.addListener(CurrentAccountProperty.KEY, this);
        // Sets the starting visibility, because the listeners react only to later changes.
        updateVisible();
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        updateVisible();
    }

    private void updateVisible() {
        setVisible(PortfolioAlertActionItem.portfolioAlertsAllowed(cd));
    }
}
