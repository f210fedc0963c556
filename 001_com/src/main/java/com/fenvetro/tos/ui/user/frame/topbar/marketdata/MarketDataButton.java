/*
 * Labels a drop-down button with one of four market-data statuses, worked out from the connection
 * state and the user's permissions on the level-1 quote sub-sources. The status is recomputed
 * whenever ConnectionStatus.KEY or UserPassportProperty.KEY fires. Each recompute sets both the
 * text and the colour scheme: the plain realtime status uses RealtimeButtonColorScheme, and every
 * other status uses DelayedButtonColorScheme. The popup holds one MarketDataPanel built in the
 * constructor.
 */
package com.fenvetro.tos.ui.user.frame.topbar.marketdata;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserPassport;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.account.QuotePermission;
import com.fenvetro.tos.permissions.account.QuoteSource;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.popupmenu.AutoResizePopupMenu;
import com.fenvetro.tos.ui.user.actaccnt.MarketDataPanel;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JPopupMenu;

/** Drop-down button showing whether market data is realtime or delayed. */
public class MarketDataButton extends FlatDropDownButton implements PropertyListener {
    private final ContextDescriptor cd;

    /**
     * The localized texts are looked up once, when the enum is initialized, and not on each status
     * change.
     */
    private enum MarketDataStatus {
        REALTIME_TAG(LocalizerHook.getString_u(
                "userbase.frame.topbar.marketdata.MarketDataButton.RealtimeData", "Realtime data")),
        REALTIME_EX_CFE_TAG(LocalizerHook.getString_u(
                "userbase.frame.topbar.marketdata.MarketDataButton.RealtimeDataExCfeTag", "Realtime data excl. CFE")),
        PARTIALLY_TAG(LocalizerHook.getString_u(
                "userbase.frame.topbar.marketdata.MarketDataButton.PartiallyDelayedData", "Partially delayed data")),
        DELAYED_TAG(LocalizerHook.getString_u(
                "userbase.frame.topbar.marketdata.MarketDataButton.DelayedData", "Delayed data"));

        private final String text;

        MarketDataStatus(final String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public MarketDataButton(final ContextDescriptor cd) {
        // A single space is the initial text until a status has been computed.
        super(" ");
        this.cd = cd;
        cd.addListener(ConnectionStatus.KEY, this);
        // cd must be assigned before this line because propertyFired reads it.
        cd.addAndFireListener((PropertyKey) UserPassportProperty.KEY, this);

        final MarketDataPanel marketDataPanel = UIName.set(new MarketDataPanel(cd), "MarketDataButton.1");
        final JPopupMenu popup = UIName.set(new AutoResizePopupMenu(), "MarketDataButton.2");
        popup.setLayout(new BorderLayout());
        popup.add(marketDataPanel);
        setPopupMenu(popup);
    }

    @Override
    public void propertyFired(final PropertyKey<?> key) {
        if (key == ConnectionStatus.KEY || key == UserPassportProperty.KEY) {
            final MarketDataStatus statusTag = getStatusTag(cd);
            updateTextColor(statusTag);
            setText(statusTag.getText());
        }
    }

    private void updateTextColor(final MarketDataStatus statusTag) {
        if (statusTag == MarketDataStatus.REALTIME_TAG) {
            setColorSchemeGetter(new RealtimeButtonColorScheme());
        } else {
            setColorSchemeGetter(new DelayedButtonColorScheme());
        }
    }

    private static MarketDataStatus getStatusTag(final ContextDescriptor cd) {
        // Any connection state other than CONNECTED counts as delayed, and the permissions are not
        // checked.
        if (ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED) {
            return MarketDataStatus.DELAYED_TAG;
        }
        final UserPassport passport = UserPassportProperty.lookup(cd);
        final Set<QuoteSource> simpleQuoteSources = QuoteSource.LEVEL1.getSimpleSubSources();
        MarketDataStatus result;

        // allAllowed is cleared by any denied source other than the two ICE ones. allDenied is
        // cleared by any allowed source. exCFEOnly stays true only while every denied source is
        // CFE.
        boolean allAllowed = true;
        boolean allDenied = true;
        boolean exCFEOnly = true;

        for (QuoteSource source : simpleQuoteSources) {
            if (!passport.isAllowed(QuotePermission.get(source))) {
                // ICE sources being denied does not prevent the realtime status
                if (source != QuoteSource.ICE && source != QuoteSource.ICE_EU) {
                    allAllowed = false;
                }
                // A denied ICE source still clears exCFEOnly. For example, with CFE and ICE denied
                // and the rest allowed, allAllowed is false because of CFE and exCFEOnly is false
                // because of ICE, so the result is PARTIALLY_TAG.
                exCFEOnly &= source == QuoteSource.CFE;
            } else {
                allDenied = false;
            }
        }

        // The order of checks matters. exCFEOnly is also true when nothing is denied, so
        // allAllowed must be tested first. If the set of sub-sources is empty, both allAllowed and
        // allDenied stay true and the result is REALTIME_TAG.
        if (allAllowed) {
            result = MarketDataStatus.REALTIME_TAG;
        } else if (exCFEOnly) {
            result = MarketDataStatus.REALTIME_EX_CFE_TAG;
        } else if (allDenied) {
            result = MarketDataStatus.DELAYED_TAG;
        } else {
            result = MarketDataStatus.PARTIALLY_TAG;
        }
        return result;
    }

}
