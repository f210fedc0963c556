/*
 * Decides whether an instrument row or a position row should show a bell icon, and builds the
 * action context for viewing alerts. Both public icon lookups reduce their input to a collection
 * of symbols and pass it to the private lookup. That lookup returns the bell only when some alert
 * in the context's AlertCentral passes a ViewAlertsFilter built from those symbols. Every failed
 * check yields null, meaning no icon.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.oeditor.ViewAlertsFilter;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class AlertsIcon {

    private AlertsIcon() {}

    public static Icon getAlertIcon(ContextDescriptor cd, Instrument instrument) {
        if (instrument == null)
            return null;
        // Matches alerts by the underlying symbol rather than by the instrument's own symbol.
        return getAlertIcon(cd, Collections.singleton(instrument.getUnderlyingSymbol()));
    }

    public static Icon getAlertIcon(ContextDescriptor cd, Position position) {
        if (position == null)
            return null;
        // Unlike the instrument overload, this collects each balance instrument's own symbol. The
        // set drops duplicates when several balances share a symbol.
        return getAlertIcon(cd, position.getAllBalances().stream().map(b -> b.getInstrument().getSymbol()).collect(Collectors.toSet()));
    }

    public static boolean hideUserAlerts(ContextDescriptor cd) {
        // True whenever the context is not desktop standalone, so the bell can appear only in that
        // mode.
        return !DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd);
    }

    public static ActionContext getActionContext(MouseEvent me, ContextDescriptor cd, EntityList<BalanceEntity> balanceModelEntityList) {
        // Yields one quote per balance across all entities, so an entity holding two balances
        // contributes two quotes, in stream order.
        List<FullQuoteEntity> quotes = balanceModelEntityList.stream()
                .flatMap(e -> e.getBalances().stream().map(Balance::getInstrument))
                .map(i -> createQuote(cd, i))
                .collect(Collectors.toList());

        return new ActionContext(cd, ActionGroup.SYMBOL, PositionActionItem.VIEW_ALERTS, quotes, null, me);
    }

    public static FullQuoteEntity createQuote(ContextDescriptor cd, Instrument i) {
        FullQuote quote = new FullQuote(i.getSymbol(),
                GlobalTimingConfigurationProperty.getTimingContext(cd),
                CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd)
        );
        // Loads the instrument into the quote that was built from its symbol, so the returned
        // entity reflects that instrument.
        quote.updateInstrument(i);
        return new FullQuoteEntity(quote);
    }

    @Nullable
    private static Icon getAlertIcon(ContextDescriptor cd, Collection<String> symbols) {
        // A null collection, or a context outside desktop standalone mode, ends the check before
        // AlertCentral is looked up.
        if (symbols == null || hideUserAlerts(cd)) {
            return null;
        }
        AlertCentral ac = AlertCentral.lookup(cd);
        if (ac == null)
            return null;

        ViewAlertsFilter filter = new ViewAlertsFilter(symbols);
        // Stops at the first alert the filter accepts; an empty alert list gives no icon.
        boolean forSymbol = ac.getAlerts().stream().anyMatch(filter::accept);

        return forSymbol ? TosIconFactory.getBellIcon() : null;
    }
}
