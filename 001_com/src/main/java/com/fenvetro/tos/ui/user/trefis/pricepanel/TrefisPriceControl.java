/*
 * Shows a Swing column with the user's estimate, the Trefis estimate and the percent gap between
 * the Trefis estimate and the current market mark. A FullQuoteAgent subscribed to the model's
 * symbol calls fullQuotesUpdated, which refreshes the market price and recomputes the percent.
 * updateLabel takes both estimates from a TrefisModule, shows the user rows only when the model is
 * modified, and also recomputes the percent. Each price label and the percent label get an action
 * provider whose context menu wraps the live quote, shifted by a dollar offset toward the chosen
 * price. The reset button clears the module after the user confirms.
 */
package com.fenvetro.tos.ui.user.trefis.pricepanel;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.trefis.CompanyProfileTheoPriceActionItem;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.TrefisUtils;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.util.Utilities;
import com.insightguru.ameritrade.TrefisModule;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class TrefisPriceControl extends JPanel implements FullQuoteListener, ActionListener {
    public static final String YOUR = LocalizerHook.getString_u("userbase.trefis.pricepanel.TrefisPriceControl.Your",
            "Your");
    public static final String ESTIMATE = LocalizerHook.getString_u(
            "userbase.trefis.pricepanel.TrefisPriceControl.Estimate",
            "estimate:");
    public static final String TREFIS = LocalizerHook.getString_u("userbase.trefis.pricepanel.TrefisPriceControl.Trefis",
            "Trefis");
    public static final String VS_CURRENT = LocalizerHook.getString_u(
            "userbase.trefis.pricepanel.TrefisPriceControl.VsCurrent",
            "vs Current");
    public static final String MARKET_PRICE = LocalizerHook.getString_u(
            "userbase.trefis.pricepanel.TrefisPriceControl.MarketPrice",
            "Market Price");
    public static final String ARE_YOU_SURE_TO_CLEAR = LocalizerHook.getString_u(
            "userbase.trefis.pricepanel.TrefisPriceControl.AreYouSureToClear",
            "Are you sure you want to clear your custom price and forecasts?");

    /**
     * Picks which price a context menu offsets toward; NO_PRICE, used by the percent label, is
     * handled the same as TREFIS_PRICE.
     */
    private enum PriceType {NO_PRICE, TREFIS_PRICE, USER_PRICE}

    /**
     * The raw cast lets the untyped getter fill a typed field; this getter colours a percent of
     * zero or more, and the down getter below colours everything else.
     */
    private static final ResourceGetter<ComponentColorScheme> UP_PERCENT_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_PRICE_UP, ColorKey.B_PRICE_UP);
    private static final ResourceGetter<ComponentColorScheme> DOWN_PERCENT_COLOR_GETTER =
            (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_PRICE_DOWN, ColorKey.B_PRICE_DOWN);

    private static final int VGAP = 8;
    /**
     * Passed to Utilities.limitedString as the length limit for formatted prices.
     */
    private static final int MAX_PRICE_STRING_LENGTH = 30;
    private static final float RESET_BUTTON_LEFT_INSET = 0.5F;

    private final TrefisModel model;
    private final ContextDescriptor cd;
    private final FullQuoteAgent agent;
    /**
     * Not final because updateLabel switches to a new model symbol and re-subscribes the agent to
     * it.
     */
    private String symbol;

    // labels
    private final CustomLabel yoursLabel;
    private final CustomLabel yoursLabelExt;
    private final JLabel yoursPriceLabel;
    private final JButton resetButton;
    private final JLabel trefisPriceLabel;
    private final CustomLabel percentage;

    /**
     * Hidden along with the user rows, so no empty gap is left above the Trefis rows when the
     * model is unmodified.
     */
    private final Component firstGap;

    // prices
    private double trefisPrice = Double.NaN;
    /**
     * All prices start as NaN; a NaN Trefis or market price makes the percent NaN until real
     * values arrive.
     */
    private double userPrice = Double.NaN;
    private double marketPrice = Double.NaN;

    public TrefisPriceControl(TrefisModel model) {
        super(new GridBagLayout());
        this.model = model;
        // Menus from this control use a new descriptor built from the model's, with the theo-price
        // action item enabled on it.
        this.cd = deriveContextDescriptor(model.getContextDescriptor());
        this.symbol = model.getSymbol();
        // The agent watches a single symbol and reports back to this panel through
        // fullQuotesUpdated.
        agent = new FullQuoteAgent(cd);
        agent.setSubscription(Collections.singleton(symbol));
        agent.setListener(this);
        // REMAINDER puts each added component on its own row, so the labels stack vertically;
        // GridBagLayout copies the constraints, so one object can be reused.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        setOpaque(false);

        add(yoursLabel = UIName.set(new CustomLabel(YOUR), "TrefisPriceControl.9"), gbc);
        add(yoursLabelExt = UIName.set(new CustomLabel(ESTIMATE), "TrefisPriceControl.6"), gbc);
        yoursPriceLabel = createPriceLabel();
        // The user price label's menu uses an offset toward the user price.
        ActionController.install(yoursPriceLabel, new TrefisActionProvider(PriceType.USER_PRICE));

        resetButton = UIName.set(new IconButton(IconFontCharacter.CLOSE), "TrefisPriceControl.5");
        resetButton.setBorder(new SeahorseEmptyBorder(0, RESET_BUTTON_LEFT_INSET, 0, 0));
        resetButton.addActionListener(this);

        // Zero FlowLayout gaps place the reset button directly right of the user price.
        JPanel yoursPriceWithButton = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "TrefisPriceControl.8");
        yoursPriceWithButton.setOpaque(false);
        yoursPriceWithButton.add(yoursPriceLabel);
        yoursPriceWithButton.add(resetButton);

        add(yoursPriceWithButton, gbc);
        add(firstGap = Box.createVerticalStrut(VGAP), gbc);
        add(UIName.set(new CustomLabel(TREFIS), "TrefisPriceControl.2"), gbc);
        add(UIName.set(new CustomLabel(ESTIMATE), "TrefisPriceControl.7"), gbc);

        trefisPriceLabel = createPriceLabel();
        ActionController.install(trefisPriceLabel, new TrefisActionProvider(PriceType.TREFIS_PRICE));
        Box trefisPriceWithEmptySpace = Box.createHorizontalBox();
        trefisPriceWithEmptySpace.setOpaque(false);
        trefisPriceWithEmptySpace.add(trefisPriceLabel);
        // A fixed 29-pixel strut to the right of the Trefis price.
        java.awt.Component emptySpace = Box.createHorizontalStrut(29);
        trefisPriceWithEmptySpace.add(emptySpace);

        add(trefisPriceWithEmptySpace, gbc);
        add(Box.createVerticalStrut(VGAP), gbc);

        percentage = UIName.set(new CustomLabel(formatPercent(Double.NaN)), "TrefisPriceControl.10");
        ActionController.install(percentage, new TrefisActionProvider(PriceType.NO_PRICE));
        add(percentage, gbc);
        CustomLabel vs = UIName.set(new CustomLabel(VS_CURRENT), "TrefisPriceControl.3");
        vs.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        add(vs, gbc);
        // This local label shadows the marketPrice field for the rest of the constructor.
        CustomLabel marketPrice = UIName.set(new CustomLabel(MARKET_PRICE), "TrefisPriceControl.1");
        marketPrice.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        add(marketPrice, gbc);
    }

    /**
     * Both price labels share one UI name and a big font, and start out showing the formatted NaN
     * price.
     */
    private static JLabel createPriceLabel() {
        CustomLabel result = UIName.set(new CustomLabel(formatPrice(Double.NaN)), "TrefisPriceControl.4");
        result.setFontSettings(new FontSettings(FontSize.BIG));
        return result;
    }

    /**
     * Binds the ENABLED property in the new descriptor and sets it to true there.
     */
    private static ContextDescriptor deriveContextDescriptor(ContextDescriptor parentCd) {
        ContextDescriptor cd = new ContextDescriptor(parentCd);
        cd.bind(CompanyProfileTheoPriceActionItem.ENABLED);
        CompanyProfileTheoPriceActionItem.ENABLED.setValue(cd, true);
        return cd;
    }

    /**
     * Returns null, meaning no menu, when the descriptor has no symbol. Otherwise it wraps the
     * agent's current quote and sets a dollar theo offset equal to the chosen price minus the last
     * price. For example, a Trefis price of 120 and a last price of 100 give an offset of 20. A
     * NaN price gives a NaN offset.
     */
    public ActionContext getActionContext(MouseEvent me, ActionReason reason, PriceType priceType) {
        if (SymbolProperty.KEY.getValue(cd) == null) {
            return null;
        }
        FullQuoteEntity fqe = new FullQuoteEntity(agent.getFullQuote(SymbolProperty.KEY.getValue(cd)));
        if (priceType == PriceType.TREFIS_PRICE || priceType == PriceType.NO_PRICE)
            fqe.setTheoParameters(0, trefisPrice - fqe.getFullQuote().getLast(), FullQuoteAdjustmentMode.DOLLAR, 0);
        else if (priceType == PriceType.USER_PRICE) {
            fqe.setTheoParameters(0, userPrice - fqe.getFullQuote().getLast(), FullQuoteAdjustmentMode.DOLLAR, 0);
        }
        return new ActionContext(cd, ActionGroup.SYMBOL, SymbolActionItem.MENU, fqe, this, me);
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Reacts only when this batch contains the watched symbol; the mark is read through the
        // agent with the OMS taken from the descriptor.
        if (updates.containsKey(symbol)) {
            if (symbol == null) symbol = "";
            onMarketPriceUpdate(agent.getFullQuote(symbol).getMark(Utils.getOms(cd)));
        }
    }

    /**
     * Called with a non-null module. It re-subscribes if the model's symbol changed (only when a
     * symbol is already set), reloads the mark, shows or hides the user rows and stores both
     * prices before updatePercent reads them.
     */
    public void updateLabel(TrefisModule trefisModule) {
        if (symbol != null && !symbol.equals(model.getSymbol())) {
            symbol = model.getSymbol();
            agent.setSubscription(Collections.singleton(symbol));
        }
        // No updatePercent call here, because one runs at the end of this method with the new
        // prices.
        marketPrice = agent.getFullQuote(symbol).getMark(Utils.getOms(cd));

        double userPrice = trefisModule.getUserPrice();
        double trefisPrice = trefisModule.getTrefisPrice();

        // Visibility follows whether the model is modified, not whether the user price is NaN; the
        // user price text is set even while hidden.
        boolean userPriceSet = model.isModelModified();
        yoursLabel.setVisible(userPriceSet);
        yoursLabelExt.setVisible(userPriceSet);
        yoursPriceLabel.setVisible(userPriceSet);
        yoursPriceLabel.setText(formatPrice(userPrice));
        resetButton.setVisible(userPriceSet);
        firstGap.setVisible(userPriceSet);

        // Stored in fields because getActionContext and updatePercent read them later, including
        // on quote callbacks.
        this.trefisPrice = trefisPrice;
        this.userPrice = userPrice;
        trefisPriceLabel.setText(formatPrice(trefisPrice));
        updatePercent();
    }

    private void onMarketPriceUpdate(double marketPrice) {
        this.marketPrice = marketPrice;
        updatePercent();
    }

    /**
     * Computes the relative gap (trefis - market) / market, rounded by TosMath.round; a market
     * price of exactly zero gives NaN instead of dividing. Example: trefis 110 and market 100 give
     * 0.1, so the up colour is used. Because NaN >= 0 is false, a NaN percent gets the down
     * colour.
     */
    private void updatePercent() {
        final double percent = Double.compare(marketPrice, 0) == 0 ? Double.NaN :
                TosMath.round((trefisPrice - marketPrice) / marketPrice);
        // The agent listener is registered in the constructor before this label is created, so an
        // early quote callback may get here while it is still null.
        if (percentage != null) {
            percentage.setText(formatPercent(percent));
            percentage.setColorSchemeGetter(percent >= 0 ? UP_PERCENT_COLOR_GETTER : DOWN_PERCENT_COLOR_GETTER);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The reset button is the only component this listener is added to.
        if (e.getSource() == resetButton) {
            // The confirm dialog is parented to the frame found from the descriptor, and the model
            // is reset only on YES.
            if (Dialogs.showConfirm(DetachedFrame.lookup(cd), ARE_YOU_SURE_TO_CLEAR,
                    Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                model.resetModule();
        }
    }

    /**
     * The formatter works on arrays, so the price is wrapped and the first result is taken.
     */
    private static String formatPrice(double price) {
        return Utilities.limitedString(TrefisUtils.DOLLAR_VALUE_FORMATTER_TWO_FRAQ_DIGITS.format(new double[]{price})[0],
                MAX_PRICE_STRING_LENGTH);
    }

    private static String formatPercent(double percent) {
        return CommonFormatters.formatPercentChange(percent);
    }

    /**
     * A non-static inner class, so each label's provider can reach this control's prices and
     * descriptor.
     */
    class TrefisActionProvider implements ActionProvider {
        private final PriceType priceType;

        TrefisActionProvider(PriceType priceType) {
            this.priceType = priceType;
        }

        @Override
        public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
            return TrefisPriceControl.this.getActionContext(me, reason, priceType);
        }
    }
}
