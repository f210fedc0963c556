/*
 * Shows the portfolio structure widget as one of three cards: the structure views, an
 * empty-portfolio placeholder or a load error. Positions come from the context's current account.
 * Money-market, hidden and flat entries are dropped, and the rest go to the main component, which
 * passes them to whichever view it shows. A hard reset from the account agent reloads at once,
 * while other account updates reload only when more than a second has passed since the last
 * rebuild. Connection changes only check the status and show the error card when not connected, so
 * a reconnect alone does not reload.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfoliostructure;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetPlaceholderPanel;

import java.awt.CardLayout;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JPanel;

class PortfolioDataController extends JPanel {
    private static final String PORTFOLIO_EMPTY_LABEL = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioIsEmpty", "Portfolio is empty");
    private static final String COULDNT_LOAD_PORTFOLIO = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfoliostructure.PortfolioDataController.CouldntLoadPortfolio",
        "Couldn't load portfolio data");

    private final ContextDescriptor cd;
    private final PortfolioStructureComponent mainComponent;
    private final CardLayout cardLayout;
    /**
     * Wall-clock milliseconds of the last positionsUpdated call, read by quotesUpdated to throttle
     * reloads.
     */
    private long lastRebuild;

    PortfolioDataController(ContextDescriptor cd) {
        this.cd = cd;

        setLayout(cardLayout = new CardLayout());
        // The component gets this controller so that each of its view switches can call
        // requestPositions.
        mainComponent = UIName.set(new PortfolioStructureComponent(cd, this), "PortfolioDataController.2");
        add(mainComponent, "MAIN");
        add(UIName.set(new WidgetPlaceholderPanel(PORTFOLIO_EMPTY_LABEL), "PortfolioDataController.1"), "EMPTY");
        add(UIName.set(new WidgetErrorPanel(COULDNT_LOAD_PORTFOLIO), "PortfolioDataController.3"), "ERROR");

        AccountAgent accountAgent = new AccountAgent(cd);

        // A hard reset reloads immediately; any other account event goes through the throttle in
        // quotesUpdated.
        accountAgent.setListener((hardReset, account, affectedSymbols) -> {
            if (hardReset) {
                requestPositions();
            } else {
                quotesUpdated();
            }
        });

        cd.addListener(ConnectionStatus.KEY, key -> checkConnected());
    }

    public void setModel(PortfolioStructureModel model) {
        this.mainComponent.setModel(model);
    }

    /**
     * Requires a CONNECTED status. Otherwise, or when there is no current account, the error card
     * is shown and no positions are passed on.
     */
    void requestPositions() {
        if (!checkConnected()) {
            return;
        }
        Account account = AccountAgent.getCurrentAccount(cd);
        if (account != null) {
            positionsUpdated(excludeMoneyMarketAndHiddenAndFlat(account.getTotalAllPositions()));
        } else {
            loadingError();
        }
    }

    private void positionsUpdated(List<Position> positions) {
        // Stamped before the empty check, so an empty result also starts the one-second throttle
        // window.
        lastRebuild = System.currentTimeMillis();
        if (positions.isEmpty()) {
            cardLayout.show(this, "EMPTY");
            return;
        } else {
            cardLayout.show(this, "MAIN");
        }
        mainComponent.positionsUpdated(positions);
    }

    /**
     * Example: after a rebuild at t=10000, an update at t=10800 is ignored and one at t=11001
     * reloads. The comparison is strict, so t=11000 is still ignored.
     */
    private void quotesUpdated() {
        // in case of quotes update we request positions after some specific lag from last rebuild
        if (System.currentTimeMillis() > lastRebuild + 1000) {
            requestPositions();
        }
    }

    private void loadingError() {
        cardLayout.show(this, "ERROR");
    }

    private boolean checkConnected() {
        if (ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
            return true;
        }
        loadingError();
        return false;
    }

    private static List<Position> excludeMoneyMarketAndHiddenAndFlat(Collection<Position> totalAllPositions) {
        return totalAllPositions.stream()
            .filter(p -> !p.isMoneyMarket() && !p.isHidden() && !p.isFlat())
            .collect(Collectors.toList());
    }
}
