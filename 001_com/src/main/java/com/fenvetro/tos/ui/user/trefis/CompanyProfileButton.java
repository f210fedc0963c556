/*
 * Toolbar button that opens the company profile window for the context's current symbol. It
 * listens to the symbol and on-demand mode properties of its context descriptor and recomputes its
 * visibility whenever either fires. It is shown only outside on-demand mode, when a Trefis symbol
 * list exists for the context and has data for the symbol. Clicking reads the symbol at that
 * moment, so the window follows the latest selection.
 */
package com.fenvetro.tos.ui.user.trefis;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.centrals.TrefisSymbolListCentral;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CompanyProfileButton extends FlatButton implements PropertyListener, ActionListener {

    public CompanyProfileButton(ContextDescriptor cd) {
        super(COMPANY_PROFILE);
        this.cd = cd;
        setIcon(TosIconFactory.getCompanyProfileIcon());
        setFocusable(false);
        addActionListener(this);
        // The symbol listener is added together with a fire, so the visibility check also runs
        // once during construction; the on-demand listener is only added.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addListener((PropertyKey) OnDemandModeProperty.KEY, this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DetachedFrame frame = TrefisMainPanel.createTrefisFrame(cd, SymbolProperty.KEY.getValue(cd));
        frame.setVisible(true);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY || key == OnDemandModeProperty.KEY) {
            String symbol = SymbolProperty.KEY.getValue(cd);
            TrefisSymbolListCentral trefisSymbolListCentral = TrefisSymbolListCentral.lookup(cd);
            boolean onDemand = OnDemandModeProperty.KEY.isOnDemand(cd);
            // Any one failing condition hides the button; a missing symbol list counts as no data.
            setVisible(!onDemand && trefisSymbolListCentral != null && trefisSymbolListCentral.isTrefisDataAvailable(symbol));
        }
    }

    /**
     * Static, so it is already set when the constructor passes it to super, and the action item
     * reuses it as its own name.
     */
    public static final String COMPANY_PROFILE = LocalizerHook.getString_u(
        "userbase.trefis.CompanyProfileButton.CompanyProfile", "Company Profile");

    private final ContextDescriptor cd;
}
