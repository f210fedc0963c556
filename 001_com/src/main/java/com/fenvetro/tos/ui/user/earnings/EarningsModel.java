/*
 * Holds the state the earnings views share: the current symbol taken from the context, the nearest
 * earning time supplied by EarningsHeaderAgent, and the chosen EarningsView, which is saved to and
 * loaded from Preferences. Each setter ignores an unchanged value and otherwise notifies its
 * listener list in registration order. A symbol change is passed to the header agent, whose
 * callback feeds setNearestEarning.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsHeaderAgent;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EarningsModel {

    private static final EarningsView DEFAULT_VIEW = EarningsView.FIT_ALL;

    private static final Node<EarningsView> CURRENT_VIEW_KEY = Node.ofEnum(
            "CURRENT_VIEW", DEFAULT_VIEW, EarningsView.class
    );


    private String symbol;
    /**
     * Stays null until the header agent reports a value, and can be set back to null.
     */
    private Long nearestEarning;

    private final List<SymbolListener> symbolListeners = new ArrayList<>();
    private final List<CurrentViewListener> currentViewListeners = new ArrayList<>();
    private final List<NearestEarningListener> nearestEarningListeners = new ArrayList<>();

    private final EarningsHeaderAgent agent;

    private EarningsView currentView;


    public EarningsModel(ContextDescriptor cd) {
        // The agent must be assigned before the symbol listener is registered, because setSymbol
        // calls agent.setSymbol.
        agent = new EarningsHeaderAgent(cd, this::setNearestEarning);
        cd.addAndFireListener(SymbolProperty.KEY, e -> setSymbol(SymbolProperty.KEY.getValue(cd)));
        // currentView starts as null, so this assigns FIT_ALL; no listeners are registered yet, so
        // none fire.
        setCurrentView(DEFAULT_VIEW);
    }


    public String getSymbol() {
        return symbol;
    }

    private void setSymbol(String symbol) {
        if (Objects.equals(this.symbol, symbol)) {
            return;
        }
        this.symbol = symbol;
        agent.setSymbol(symbol);
        fireSymbolListeners();
    }

    private void setNearestEarning(Long nearestEarning) {
        if (Objects.equals(this.nearestEarning, nearestEarning)) {
            return;
        }
        this.nearestEarning = nearestEarning;
        fireNearestEarningListeners();
    }

    public Long getNearestEarning() {
        return nearestEarning;
    }

    public void addSymbolListener(SymbolListener listener) {
        symbolListeners.add(listener);
    }

    private void fireSymbolListeners() {
        symbolListeners.forEach(SymbolListener::symbolChanged);
    }

    EarningsView getCurrentView() {
        return currentView;
    }

    /**
     * Enum values are compared by identity; setting the same view again notifies no one.
     */
    void setCurrentView(EarningsView currentView) {
        if (this.currentView == currentView) {
            return;
        }
        this.currentView = currentView;
        fireCurrentViewListeners();
    }

    /**
     * The listener is called once right away so it can sync with the current view, and again on
     * each later change.
     */
    public void addAndFireCurrentViewListener(CurrentViewListener listener) {
        currentViewListeners.add(listener);
        listener.currentViewChanged();
    }

    private void fireCurrentViewListeners() {
        currentViewListeners.forEach(CurrentViewListener::currentViewChanged);
    }

    public void addNearestEarningListener(NearestEarningListener listener) {
        nearestEarningListeners.add(listener);
    }

    private void fireNearestEarningListeners() {
        nearestEarningListeners.forEach(NearestEarningListener::nearestEarningChanged);
    }


    /**
     * Checks the ANALYZE_EARNINGS feature permission through the user passport held in the
     * context.
     */
    public static boolean isEarningsAllowed(ContextDescriptor cd) {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.ANALYZE_EARNINGS);
    }


    public void save(Preferences node) {
        node.put(CURRENT_VIEW_KEY, currentView);
    }

    /**
     * The loaded view goes through setCurrentView, so listeners fire only if it differs from the
     * current one.
     */
    public void load(Preferences node) {
        setCurrentView(node.get(CURRENT_VIEW_KEY));
    }


    public interface SymbolListener {

        void symbolChanged();

    }


    public interface CurrentViewListener {

        void currentViewChanged();

    }


    public interface NearestEarningListener {

        void nearestEarningChanged();

    }

}
