/*
 * Lets the user choose between per-share and flat-fee stock commission with two grouped radio
 * buttons, each followed by a wrapped description. The constructor builds everything once, in
 * order: border, then buttons, then rows. The description texts therefore reflect the billing
 * values at construction time. The per-share text embeds a commission sentence derived from the
 * billing's rate and ticket values, and the flat-fee text embeds its price. Callers set the
 * selection through setBillingPlan and setFlatFeeEnabled, read it with getBillingPlan, and hear
 * radio clicks through the action listener methods.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Billing;
import com.fenvetro.tos.enums.BillingPlan;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.border.RadioButtonTextIntendationBorder;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.util.InstrumentFormatters;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class StockCommissionPropertyPanel extends JPanel {

    private static final String PER_SHARE_COMMISSION =
        LocalizerHook.getString_u("userbase.prefs.StockCommissionPropertyPanel.PerShareCommission",
            "Per share commission");
    private static final String FLAT_FEE_TRADING =
        LocalizerHook.getString_u("userbase.prefs.StockCommissionPropertyPanel.FlatFeeTrading",
            "Flat fee trading");

    /**
     * The %s receives the formatted flat-fee price clause, or nothing when the price is
     * unavailable.
     */
    private static final String FLAT_FEE_DESCRIPTION =
        LocalizerHook.getString_u("userbase.prefs.StockCommissionPropertyPanel.FlatFeeDescription",
            "Flat Fee Trading offers unlimited (up to 5000 shares) market or limit stock orders for a single " +
            "flat commission%s. This routing selection is designed to give our clients maximum flexibility " +
            "regarding their commission costs. With flat fee trading, your orders go to an internalized order " +
            "matching system and will give you fills equal to the current best market, with price improvement if " +
            "possible. Internalized order execution offers lower fees in exchange for reduced order " +
            "representation.");

    /**
     * The trailing %s receives the commission sentence from buildCommissionString.
     */
    private static final String PER_SHARE_DESCRIPTION =
        LocalizerHook.getString_u("userbase.prefs.StockCommissionPropertyPanel.PerShareDescription",
            "This choice offers a highly sophisticated \"Best\" execution order routing algorithm that sends your " +
            "stock order to the exchange(s) with the highest bid or lowest offer. This routing selection is used " +
            "by professional, institutional and active stock traders. It is slightly more expensive than " +
            "flat fee commissions but generally offers better execution prices and quicker fills. %s");

    /**
     * Arguments are the first rate text, the second rate text and the minimum clause.
     */
    private static final String LESSER_COMMISSION =
        LocalizerHook.getString_u("userbase.prefs.StockCommissionPropertyPanel.LesserCommission",
            "The commission is lesser of %1$s or %2$s%3$s.");

    private static final String COMMISSION =
        LocalizerHook.getString_u("userbase.prefs.StockCommissionPropertyPanel.Commission",
            "The commission is %1$s%2$s.");

    private static final String MINIMUM = LocalizerHook.getString_u(
            "userbase.prefs.StockCommissionPropertyPanel.Minimum", ", minimum $%s");

    private static final String PER_SHARE = LocalizerHook.getString_u(
            "userbase.prefs.StockCommissionPropertyPanel.PerShare", "$%s per share");

    private static final String OF_COMMISSIONS = LocalizerHook.getString_u(
            "userbase.prefs.StockCommissionPropertyPanel.OfCommissions", " of $%s");

    private static final String PLUS =
        LocalizerHook.getString_u("userbase.prefs.StockCommissionPropertyPanel.Plus", " plus");

    /**
     * Setup-panel insets; embedded views use EMBEDDED_VIEW_GAP on every side instead.
     */
    private static final float VERTICAL_GAP = 2f;
    private static final float LEFT_GAP = 3f;
    private static final float RIGHT_GAP = 10f;

    private static final float INNER_GAP = 1f;
    private static final float LAYOUT_GAP = 1f;
    private static final float EMBEDDED_VIEW_GAP = 1f;
    private static final int TEXTAREA_COLUMNS = 40;

    private final Billing billing;
    private final boolean isSetupPanel;

    /**
     * Created in createContent and null until then, so fillPanel and the public methods rely on
     * the constructor calling it first.
     */
    private JRadioButton perShareSelector;
    private JRadioButton flatFeeSelector;

    public StockCommissionPropertyPanel(Billing billing, boolean isSetupPanel) {
        super(new SeahorseVerticalLineLayout(LAYOUT_GAP));
        this.billing = billing;
        this.isSetupPanel = isSetupPanel;
        createBorder();
        createContent();
        fillPanel();
    }

    private void createBorder() {
        setBorder(new SeahorseEmptyBorder(isSetupPanel ? VERTICAL_GAP : EMBEDDED_VIEW_GAP,
            isSetupPanel ? LEFT_GAP : EMBEDDED_VIEW_GAP, isSetupPanel ? VERTICAL_GAP : EMBEDDED_VIEW_GAP,
            isSetupPanel ? RIGHT_GAP : EMBEDDED_VIEW_GAP));
    }

    private void createContent() {
        perShareSelector = UIName.set(new JRadioButton(PER_SHARE_COMMISSION), "StockCommissionPropertyPanel.3");
        flatFeeSelector = UIName.set(new JRadioButton(FLAT_FEE_TRADING), "StockCommissionPropertyPanel.2");
        // Grouping makes the two radios mutually exclusive. No button is selected initially, so
        // getBillingPlan returns null until one is chosen or set.
        ButtonGroup group = new ButtonGroup();
        group.add(perShareSelector);
        group.add(flatFeeSelector);
    }

    private void fillPanel() {
        add(perShareSelector);
        add(createPerShareDescription());
        add(SeahorseBox.createVerticalStrut(INNER_GAP));
        add(flatFeeSelector);
        add(createFlatFeeTrading());
    }

    private JComponent createFlatFeeTrading() {
        String text = String.format(FLAT_FEE_DESCRIPTION, getFormattedPriceValue());
        return createTextArea(text);
    }

    private JComponent createPerShareDescription() {
        String text = String.format(PER_SHARE_DESCRIPTION, buildCommissionString());
        return createTextArea(text);
    }

    private static MultilineLabel createTextArea(String text) {
        MultilineLabel textArea = UIName.set(new MultilineLabel(text), "StockCommissionPropertyPanel.1");
        textArea.setColumns(TEXTAREA_COLUMNS);
        textArea.setBorder(new RadioButtonTextIntendationBorder());
        // The label is given its preferred size, computed for 40 columns, before it is added.
        textArea.setSize(textArea.getPreferredSize());
        return textArea;
    }

    public void setBillingPlan(BillingPlan plan) {
        // REGULAR always selects per share. FLAT_FEE is applied only while the flat-fee radio is
        // enabled. Any other value, including null, leaves the current selection unchanged.
        if (plan == BillingPlan.REGULAR) {
            perShareSelector.setSelected(true);
        }
        if (plan == BillingPlan.FLAT_FEE && flatFeeSelector.isEnabled()) {
            flatFeeSelector.setSelected(true);
        }
    }

    public BillingPlan getBillingPlan() {
        if (perShareSelector.isSelected()) {
            return BillingPlan.REGULAR;
        } else if (flatFeeSelector.isSelected()) {
            return BillingPlan.FLAT_FEE;
        } else {
            return null;
        }
    }

    /**
     * Disabling flat fee also replaces a flat-fee choice made earlier, since per share is then
     * selected.
     */
    public void setFlatFeeEnabled(boolean flat_fee_enabled) {
        flatFeeSelector.setEnabled(flat_fee_enabled);
        // in case flat fee commission model disabled we need to select per share radio by default
        if (!flat_fee_enabled) {
            perShareSelector.setSelected(true);
        }
    }

    /**
     * The same listener is attached to both radios, so it fires for either choice.
     */
    public void addActionListener(ActionListener listener) {
        perShareSelector.addActionListener(listener);
        flatFeeSelector.addActionListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        perShareSelector.removeActionListener(listener);
        flatFeeSelector.removeActionListener(listener);
    }

    /**
     * Undefined billing gives an empty string. Two rates give the "lesser of" form. One rate gives
     * the plain form, where a rate with neither a per-share nor a ticket part prints " $.00". The
     * minimum clause is appended to either form.
     */
    private String buildCommissionString() {
        if (billing == Billing.UNDEFINED) {
            return "";
        }
        Rate[] rates = getRates();
        if (rates.length == 0) {
            return "";
        }
        String result;
        String minimum = getMinimum();
        String rate = buildRateString(rates[0]);
        if (rates.length > 1) {
            result = String.format(LESSER_COMMISSION, rate, buildRateString(rates[1]), minimum);
        } else {
            result = String.format(COMMISSION, rate.isEmpty() ? " $.00" : rate, minimum);
        }
        return result;
    }

    private String getMinimum() {
        // Billing value 7 is used as the minimum; zero means no minimum clause is printed.
        double minimum = billing.getValue(7);
        return minimum == 0 ? "" : String.format(MINIMUM, InstrumentFormatters.formatPrice(minimum));
    }

    private String getFormattedPriceValue() {
        if (billing == Billing.UNDEFINED) {
            return "";
        }
        // A null or empty formatted price drops the " of $..." clause entirely.
        String result = InstrumentFormatters.formatPrice(billing.getValue(2));
        if (result == null || result.isEmpty()) {
            return "";
        }
        return String.format(OF_COMMISSIONS, result);
    }

    /**
     * Joins the per-share part and the ticket part. A zero part is left out, and " plus" appears
     * only when both parts exist. For rate r and ticket t this gives "$r per share plus $t". With
     * only t it gives " $t", and with both zero it gives an empty string.
     */
    private static String buildRateString(Rate rate) {
        String result = "";
        if (rate.rate != 0) {
            result += String.format(PER_SHARE, InstrumentFormatters.formatPrice(rate.rate));
        }
        if (rate.ticket != 0) {
            result += (rate.rate != 0 ? PLUS : "") + " $" + InstrumentFormatters.formatPrice(rate.ticket);
        }
        return result;
    }

    /**
     * Reads two rate/ticket pairs. When one pair is at least as high in both parts, only the
     * other, cheaper pair is returned; otherwise both are returned in order. Example: (0.01, 5) vs
     * (0.02, 7) returns just (0.01, 5), while (0.01, 7) vs (0.02, 5) returns both and yields a
     * "lesser of" sentence. Equal pairs return the second.
     */
    private Rate[] getRates() {
        double rate1 = billing.getValue(4);
        double ticket1 = billing.getValue(3);
        double rate2 = billing.getValue(6);
        double ticket2 = billing.getValue(5);
        if (rate1 >= rate2 && ticket1 >= ticket2) {
            return new Rate[] {new Rate(rate2, ticket2)};
        }
        if (rate2 >= rate1 && ticket2 >= ticket1) {
            return new Rate[] {new Rate(rate1, ticket1)};
        }
        return new Rate[] {new Rate(rate1, ticket1), new Rate(rate2, ticket2)};
    }

    /**
     * Immutable pair of a per-share rate and a per-ticket amount.
     */
    private static class Rate {
        private final double rate;
        private final double ticket;

        Rate(double rate, double ticket) {
            this.rate = rate;
            this.ticket = ticket;
        }
    }
}
