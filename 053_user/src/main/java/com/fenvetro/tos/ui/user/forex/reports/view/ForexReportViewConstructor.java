package com.fenvetro.tos.ui.user.forex.reports.view;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.forex.htmlreports.ReportDef;
import com.fenvetro.tos.forex.htmlreports.data.ForexReportData;
import com.fenvetro.tos.forex.htmlreports.params.ReportDateParam;
import com.fenvetro.tos.gui.util.Browser;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.controls.Hyperlink;
import com.fenvetro.tos.ui.user.forex.reports.export.ForexReportExporter;
import com.fenvetro.tos.ui.user.forex.reports.export.StaticMessages;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.util.TimeDef;

import java.awt.Component;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NonNls;

/**
 * Used to construct report views.
 */

public abstract class ForexReportViewConstructor<T extends ForexReportData> {

    /**
     * Report date format
     */
    public static final DateFormat REPORT_DATE_FORMAT_WITH_TIMEZONE = new SimpleDateFormat("MMM d, yyyy kk:mm:ss (zzz) ");
    /**
     * Used by getDate, which resets its time zone on every call.
     */
    private static final DateFormat REPORT_DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy HH:mm:ss");

    static {
        // Report interval ends print in the server zone with the zone name. "kk" counts hours from
        // 1 to 24.
        REPORT_DATE_FORMAT_WITH_TIMEZONE.setTimeZone(TimeDef.SERVER.getTimeZone());
    }

    @NonNls
    public static final String TDA_HYPERLINK_ADDRESS = "http://www.broker.example";

    private static final String BUY = LocalizerHook.getString_u("usermonitor.forex.reports.view.ForexReportViewConstructor.Buy", "Buy");
    private static final String SELL = LocalizerHook.getString_u("usermonitor.forex.reports.view.ForexReportViewConstructor.Sell", "Sell");

    protected ForexReportViewConstructor() {
        super();
    }

    /**
     * Creates reportViewConstructor for report data type
     * @param reportType
     * @return view constructor for the given report type
     */
    public static <T extends ForexReportData>
    ForexReportViewConstructor<T>
    newInstance(ReportDef.Type reportType)
    {
        // Each type maps to one shared instance. A null type throws NullPointerException at the
        // switch.
        switch (reportType) {
        case ACCOUNT_SUMMARY:
            //noinspection unchecked
            return (ForexReportViewConstructor<T>) AccountSummaryViewConstructor.INSTANCE;
        case CUSTOMER_TRANSACTION_DETAILS:
            //noinspection unchecked
            return (ForexReportViewConstructor<T>) TransactionDetailsViewConstructor.INSTANCE;
        case CONVERSION_ACTIVITY:
            //noinspection unchecked
            return (ForexReportViewConstructor<T>) ConversionActivityViewConstructor.INSTANCE;
        case TRANSACTION_REPORT:
            //noinspection unchecked
            return (ForexReportViewConstructor<T>) TransactionsViewConstructor.INSTANCE;
        case FINANCING:
            //noinspection unchecked
            return (ForexReportViewConstructor<T>) FinancingViewConstructor.INSTANCE;
        case YEARLY_SUMMARY:
            //noinspection unchecked
            return (ForexReportViewConstructor<T>) YearlySummaryViewConstructor.INSTANCE;
        }
        // Reached for any type without a case above.
        throw new IllegalArgumentException("Report for type:" + reportType + " not found");
    }

    /**
     * Constructs header label with report title
     * @param reportDef
     * @return CustomLabel
     */
    public Component
    getHeader(ReportDef reportDef)
    {
        CustomLabel header = UIName.set(new CustomLabel(reportDef.getLabel()), "ForexReportViewConstructor.13");
        header.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
        header.setHorizontalAlignment(SwingConstants.CENTER);
        return header;
    }

    /**
     * @return true if constructed view should display information about account
     */
    public abstract boolean
    shouldDisplayAccountInfo();

    /**
     * Constructs information about account
     * @param accountIdentity
     * @return JPanel
     */
    public Component
    getAccountInfo(ContextDescriptor cd, AccountIdentity accountIdentity)
    {
        JPanel accPanel = UIName.set(new JPanel(new MigLayout("", "[][]20[]20[][]", "[]")), "ForexReportViewConstructor.6");
        // The currency code fills both the first and the third placeholder, with the forex account
        // between them.
        accPanel.add(getBoldLabel(String.format(ForexReportExporter.ACCOUNT_S_S_BASE_CURRENCY_S,
                accountIdentity.getCurrency().getCurrencyCode(),
                accountIdentity.getAccountKey().getForexAccount(),
                accountIdentity.getCurrency().getCurrencyCode())));
        return accPanel;
    }

    /**
     * @return true if constructed view should display information about user
     */
    public abstract boolean
    shouldDisplayUserInfo();

    /**
     * Constructs information about user
     * @param user
     * @return JPanel
     */
    public Component
    getUserInfo(UserKey user)
    {
        JPanel accPanel = new JPanel(new MigLayout("", "[]10[]", "[]"));
        accPanel.add(UIName.set(getBoldLabel(String.format(ForexReportExporter.USER_S, user.getUserCode())), "ForexReportViewConstructor.10"));
        return accPanel;
    }

    /**
     * Constructs information row about selected report interval
     * @param reportStart
     * @param reportEnd
     * @return JPanel
     */
    public Component
    getReportInterval(ReportDateParam reportStart, ReportDateParam reportEnd)
    {
        // Both ends show the end-of-day time of their date parameter, not the start of the day.
        JLabel lblFrom = UIName.set(new JLabel(REPORT_DATE_FORMAT_WITH_TIMEZONE.format(new Date(reportStart.getTimeOfEod()))), "ForexReportViewConstructor.5");
        JLabel lblTo = UIName.set(new JLabel(REPORT_DATE_FORMAT_WITH_TIMEZONE.format(new Date(reportEnd.getTimeOfEod()))), "ForexReportViewConstructor.8");
        JPanel accPanel = UIName.set(new JPanel(new OneLineFlowLayout()), "ForexReportViewConstructor.2");
        CustomLabel headerLabel = UIName.set(new CustomLabel(ForexReportExporter.REPORT_PERIOD), "ForexReportViewConstructor.12");
        headerLabel.setFontSettings(new FontSettings(FontStyle.BOLD));
        accPanel.add(headerLabel);
        accPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        accPanel.add(lblFrom);
        accPanel.add(UIName.set(new JLabel(" - "), "ForexReportViewConstructor.14"));
        accPanel.add(lblTo);
        return accPanel;
    }

    /**
     * Constructs report data panel
     * @param reportData
     * @return JPanel
     */
    public abstract Component
    getMainData(T reportData);

    /**
     * Generates link to the broker site
     * @return BlueLinkLabel
     */
    public Component
    getTdaLink()
    {
        BlueLinkLabel label = UIName.set(new Hyperlink(TDA_HYPERLINK_ADDRESS), "ForexReportViewConstructor.1");
        // Clicking opens the same address the label shows, in the system browser.
        label.addActionListener(event -> Browser.openURL(TDA_HYPERLINK_ADDRESS));
        return label;
    }

    /**
     * Constructs disclaimer string for report
     * @return MultilineLabel
     */
    public Component
    getDisclaimer()
    {
        // Each disclaimer starts on its own line, and the label wraps them at 95 columns.
        String disclaimer = StaticMessages.DIFFERENCES_DISCLAIMER + "\n" +
                StaticMessages.REPORTING_PURPOSES_DISCLAIMER + "\n" +
                StaticMessages.ADDITIONAL_DATA_DISCLAIMER + "\n";
        MultilineLabel disclaimerLabel = UIName.set(new MultilineLabel(disclaimer, true), "ForexReportViewConstructor.11");
        disclaimerLabel.setColumns(95);
        return disclaimerLabel;
    }

    /**
     * Builds copyright info label
     * @return JLabel
     */
    public Component
    getCopyrightInfo()
    {
        return UIName.set(new JLabel(StaticMessages.ACCOUNT_CARRIED_BY_TDA_TEXT), "ForexReportViewConstructor.9");
    }

    /**
     * Returns a new thin line border in the scheme colors on every call.
     */
    protected static Border createBorder(JComponent component) {
        return new SeahorseLineBorder(0.07f,
                (ResourceGetter) new SimpleColorGetter(ColorKey.D_113, ColorKey.B_206));
    }

    /**
     * Creates simple table label
     * @param message
     * @return JLabel
     */
    public static CustomLabel getTableLabel(String message) {
        // Every cell gets its own border, so adjacent cells form the table grid.
        CustomLabel label = UIName.set(new CustomLabel(message), "ForexReportViewConstructor.3");
        label.setBorder(createBorder(label));
        return label;
    }

    /**
     * Creates table header label
     * @param message
     * @return JLabel
     */
    public static JLabel getTableHeaderLabel(String message) {
        // Header cells are ordinary table cells set in bold, so they keep the same border.
        CustomLabel label = getTableLabel(message);
        label.setFontSettings(new FontSettings(FontSize.REGULAR, FontStyle.BOLD));
        return label;
    }

    /**
     * Creates bold label
     * @param message
     * @return JLabel
     */
    public static JLabel getBoldLabel(String message) {
        CustomLabel label = UIName.set(new CustomLabel(message), "ForexReportViewConstructor.4");
        label.setFontSettings(new FontSettings(FontSize.REGULAR, FontStyle.BOLD));
        return label;
    }

    /**
     * Creates centered title label
     * @param message
     * @return JLabel
     */
    public static JLabel getTitleLabel(String message) {
        CustomLabel label = new CustomLabel(message);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setFontSettings(new FontSettings(FontSize.REGULAR, FontStyle.BOLD));
        return label;
    }

    /**
     * Gets string representing money amount
     * @param amount
     * @return String
     */
    public static String
    getMoneyString(Double amount)
    {
        if (amount == null) {
            return "";
        }
        // Only positive amounts get an added "+": 12.5 gets "+" in front, while zero and negative
        // amounts get no added sign.
        return (amount > 0 ? "+" : "") + DoubleFormat.MONEY_SPECIAL.format(amount.doubleValue());
    }

    /**
     * Gets string representing money amount with currency
     * @param amount
     * @param currency
     * @return String
     */
    public static String
    getMoneyStringWithCurrency(Double amount, Currency currency)
    {
        if (amount == null) {
            return "";
        }
        // A non-null amount needs a non-null currency. A null amount yields "" without touching
        // the currency.
        return getMoneyString(amount) + " " + currency.getCurrencyCode();
    }

    /**
     * Creates label with currency
     * @param message
     * @param currency
     * @return String
     */
    public static String
    getLabelWithCurrency(String message, Currency currency)
    {
        // Example: "Financing Amount" with USD gives "Financing Amount, USD".
        return message + ", " + currency.getCurrencyCode();
    }

    /**
     * Creates label with currency and semicolon
     * @param message
     * @param currency
     * @return String
     */
    public static String
    getLabelWithCurrencySemicolon(String message, Currency currency)
    {
        // Example: "Total Financing Amount" with USD gives "Total Financing Amount, USD:".
        return message + ", " + currency.getCurrencyCode() + ":";
    }

    /**
     * Gets string representing quote
     * @param quote
     * @return String
     */
    public static String
    getQuoteString(Double quote)
    {
        if (quote == null) {
            return "";
        }
        return DoubleFormat.QUOTE.format(quote);
    }

    /**
     * Gets string representing position quantity
     * @param quantity
     * @return String
     */
    public static String
    getPositionQuantityString(Double quantity)
    {
        if (quantity == null) {
            return "";
        }
        return DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP.format(quantity);
    }

    /**
     * Gets string representing date
     * @param time
     * @return String
     */
    public static String
    getDate(long time)
    {
        // The format is shared static state, so the zone is set just before formatting. Output is
        // always in the server zone.
        REPORT_DATE_FORMAT.setTimeZone(getReportTimeZone());
        return REPORT_DATE_FORMAT.format(time);
    }

    private static TimeZone
    getReportTimeZone()
    {
        return TimeDef.SERVER.getTimeZone();
    }

    /**
     * Returns label representing isBuy value
     * @param buy
     * @return String
     */
    public static String
    getBuySellLabel(Boolean buy)
    {
        // A null value yields an empty cell, like the number helpers.
        if (buy == null) {
            return "";
        }
        return buy ? BUY : SELL;
    }
}
