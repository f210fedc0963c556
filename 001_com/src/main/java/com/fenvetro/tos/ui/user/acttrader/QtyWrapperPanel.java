/*
 * Lays out an info label, an intraday-margin icon and a QtyControl's component in one row, showing
 * the first two only for futures. The info label's balloon holds tick-value and margin text.
 * Symbol changes from the context subscribe a FullQuoteAgent to the symbol, plus the tick
 * calculator's tick-value symbol when it names one. Quotes for either symbol, quantity changes and
 * user property changes all recompute the labels through updateValues.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.dashboard.TickValueCalculator;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The {@link QtyWrapperPanel} presents a panel with quantity selector that is adorned with "extra" information for
 * futures products like tick value or margin requirement.
 */
public class QtyWrapperPanel extends JPanel implements PropertyListener, FullQuoteListener {

    private static final String HINT_TITLE = LocalizerHook.getString_u(
        "userbase.acttrader.QtyWrapperPanel.HintTitle", "Information");
    private static final float HGAP_FS = 0.5f;

    private final ContextDescriptor cd;
    private final QtyControl qtyControl;

    private final FullQuoteAgent fullQuoteAgent;
    private final TickValueCalculator tickValueCalculator;

    /**
     * The balloon holding tickLabel and marginLabel sits behind this label, not in the panel
     * itself.
     */
    private JComponent infoLabel;
    private JLabel intradayLabel;
    private JLabel tickLabel;
    private JLabel marginLabel;

    /**
     * Null until SymbolProperty first fires; while null, updateValues hides the futures labels.
     */
    private String symbol;

    public QtyWrapperPanel(ContextDescriptor cd, QtyControl qtyControl) {
        super(new SeahorseOneLineFlowNoGapsLayout(OneLineFlowLayout.Align.LEFT, HGAP_FS));

        this.cd = cd;
        this.qtyControl = qtyControl;

        fullQuoteAgent = new FullQuoteAgent(cd);
        tickValueCalculator = new TickValueCalculator(fullQuoteAgent);

        // Registration comes before the symbol subscription, so no quote update is missed.
        fullQuoteAgent.setListener(this);

        // Labels must exist before the firing registrations below, because each firing calls
        // updateValues.
        createContent(qtyControl);

        cd.addListener(QuantityUpDownModel.QTY_VALUE_KEY, this);
        cd.addAndFireListener(UserProperties.KEY, this);
        cd.addAndFireListener(SymbolProperty.KEY, this);
    }

    /**
     * updateValues reads all four label fields, so an override must still set infoLabel and
     * intradayLabel and call createBalloon.
     */
    protected void createContent(QtyControl qtyControl) {
        // information label
        infoLabel = HintUtil.createLabelWithBalloon(createBalloon());
        add(infoLabel);

        // intraday label
        intradayLabel = UIName.set(new JLabel(), "QtyWrapperPanel.3");
        intradayLabel.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.INTRADAY_MARGIN));
        add(intradayLabel);

        // quantity control component
        add(qtyControl.getComponent());
    }

    /**
     * Assigns tickLabel and marginLabel as a side effect.
     */
    private BalloonTip createBalloon() {
        BalloonTip balloonTip = (BalloonTip)UIName.set(new InfoBalloonTip(), "QtyWrapperPanel.1");

        // Symbol information panel
        JPanel symbolInformation = UIName.set(new JPanel(null), "QtyWrapperPanel.2");

        symbolInformation.setLayout(new BoxLayout(symbolInformation, BoxLayout.Y_AXIS));
        symbolInformation.add(HintUtil.createHintTitle(HINT_TITLE));
        symbolInformation.add(tickLabel = UIName.set(new JLabel(), "QtyWrapperPanel.4"));
        symbolInformation.add(marginLabel = UIName.set(new JLabel(), "QtyWrapperPanel.5"));

        balloonTip.add(symbolInformation);
        return balloonTip;
    }

    /**
     * Without a symbol or a quote yet, future stays false and the futures labels are hidden.
     * Otherwise SymbolInformation is asked for the values at the model's current quantity.
     */
    protected void updateValues() {
        boolean tickValueAvailable = false;
        String tickStr = " ";
        boolean future = false;
        String marginValueStr = "";
        boolean isIntradayMargin = false;

        double orderQty = qtyControl.getModel().getDoubleValue();

        FullQuote fq;

        if (symbol != null && (fq = fullQuoteAgent.getFullQuote(symbol)) != null) {

            SymbolInformation si = SymbolInformation.getValues(
                cd, symbol, fq, tickValueCalculator, orderQty);

            tickValueAvailable = si.isTickInfoAvailable();
            tickStr = si.formatTickString();

            future = si.isFuture();
            marginValueStr = si.formatMarginString();
            isIntradayMargin = si.isIntradayMargin();
        }

        if (future) {
            infoLabel.setVisible(true);
            intradayLabel.setVisible(isIntradayMargin);

            // Text is set even when hidden, so it is current when tick data arrives.
            tickLabel.setVisible(tickValueAvailable);
            tickLabel.setText(tickStr);

            marginLabel.setText(marginValueStr);
        } else {
            infoLabel.setVisible(false);
            intradayLabel.setVisible(false);
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == SymbolProperty.KEY) {
            setSymbol(SymbolProperty.KEY.getValue(cd));
        } else if (key == QuantityUpDownModel.QTY_VALUE_KEY || key == UserProperties.KEY) {
            updateValues();
        }
    }

    private void setSymbol(String symbol) {
        this.symbol = symbol;

        // The calculator gets the symbol first so getTickValueSymbol reflects it when the
        // subscription is built.
        tickValueCalculator.setSymbol(symbol);

        String tickValueSymbol = tickValueCalculator.getTickValueSymbol();
        Collection<String> subscription = tickValueSymbol != null
            ? Arrays.asList(symbol, tickValueSymbol)
            : Collections.singleton(symbol);
        fullQuoteAgent.setSubscription(subscription);

        updateValues();
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Ignores batches without the symbol or its tick-value symbol.
        if (updates.containsKey(symbol) ||
            updates.containsKey(tickValueCalculator.getTickValueSymbol()))
        {
            updateValues();
        }
    }
}
