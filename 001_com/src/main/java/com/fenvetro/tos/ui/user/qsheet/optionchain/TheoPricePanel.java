/*
 * Provides a popup panel where the user sets theoretical-price parameters (date, stock price
 * adjustment and volatility adjustment) on a shared MixedOCFilter, and shows the adjusted
 * underlying price that results. A change to a control, an adjustment change reported by the
 * filter, or a ThinkBackState change funnels into updateOptionChainPanel. That method writes the
 * chosen day into the filter's adjustment model, recomputes the price label and hands the filter
 * to the OptionsPanelModel. The constructor runs in a fixed order: quote agent and listener, then
 * controls, then reset wiring, then values loaded from the filter, then layout. Through
 * Exportable, the current parameters can also be written out as a one-row table.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.DateStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAdjustmentMode;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteCentral;
import com.fenvetro.tos.ui.user.centrals.quotes.HistoricalFullQuoteAgent;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.OptionsPanelModel;
import com.fenvetro.tos.ui.user.simeditor.PercentageDoubleUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class TheoPricePanel extends JPopupMenu implements PropertyListener, Exportable {
	private static final String TITLE = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.Title","TheoPrice");
	private static final String THEO_PRICE_PARAMETERS = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.TheoPriceParameters","Theo price parameters ");
	private static final String DATE = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.Date","Date:");
	private static final String THEO_PARAMETERS = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.TheoParameters","Theo parameters");
	private static final String THEO_DATE = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.TheoDate","Theo date");
	private static final String THEO_STOCK_PRICE = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.TheoStockPrice","Theo stock price");
	private static final String THEO_VOLATILITY = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.TheoVolatility","Theo volatility");
	private static final String STOCK_PRICE_ADJ = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.StockPriceAdj","Stock price adj:");
	private static final String RESULTING_PRICE = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.ResultingPrice","Resulting price:");
	private static final String VOL_ADJ = LocalizerHook.getString_u("userbase.qsheet.optionchain.TheoPricePanel.VolAdj","Vol adj:");

    /**
     * Context that supplies the symbol, the ThinkBack state, the FullQuoteCentral and the OMS used
     * for marks; the panel also registers itself on it as a property listener.
     */
    private final ContextDescriptor cd;
    @NotNull
	private final MixedOCFilter dataFilter;
    /**
     * Receives the filter again after every recalculation so the chain reflects the new
     * parameters.
     */
    private final OptionsPanelModel model;

    /* GUI elements */
    private JButton resetButton;
    private DatePickerSpinner dateSelector;
    /**
     * Built in the constructor ahead of createControls, which attaches its change listener; it
     * holds a fraction, not a percent.
     */
    private final JSpinner theoVolatilityAdjustment;
    private JLabel resultingPrice;
    private PriceAdjustmentControl priceAdjustmentControl;
    /**
     * Source of marks when ThinkBack is in historical mode; getTeoPrice uses it instead of the
     * live central.
     */
    private HistoricalFullQuoteAgent agent;

    /**
     * Brackets the layout rebuild in addControls, with leave guaranteed by finally.
     */
    private final EventController ec = new EventController();

    public TheoPricePanel(ContextDescriptor cd, MixedOCFilter dataFilter, OptionsPanelModel model) {
        theoVolatilityAdjustment = UIName.set(new UpDownSpinner<>(
			new PercentageDoubleUpDownSpinnerModel(0.001, -999.99, 999.99, Double.NaN, true)), "TheoPricePanel.9");

        setLayout(new GridBagLayout());
        this.cd = cd;
        this.dataFilter = Objects.requireNonNull(dataFilter);
        this.model = model;
        setOpaque(false);
        initHistoricalFullQuoteAgent(cd);
        createControls();
        buttonsSetup();
        // Must follow createControls, because it sets values on controls that only exist
        // afterwards.
        updateValues();

        // Adjustments made to the filter from elsewhere also refresh the label and the model, not
        // only edits made in this panel.
        dataFilter.addListener(new PriceAdjustmentModel.Listener() {
            @Override
            public void onValueChange(Object value) {
                updateOptionChainPanel();
            }

            @Override
            public void onTypeValueChange(FullQuoteAdjustmentMode mode) {
                updateOptionChainPanel();
            }
        });

        // Layout comes last, so every wrapped component already exists.
        addControls();
    }

    private void initHistoricalFullQuoteAgent(ContextDescriptor cd) {
        agent = new HistoricalFullQuoteAgent(cd);
        // Registers for ThinkBack changes so propertyFired can recompute when switching between
        // live and historical quotes.
        cd.addListener(ThinkBackState.KEY, this);
    }

    private void createControls() {
        resetButton = UIName.set(new JButton(Buttons.RESET), "TheoPricePanel.8"); //$NON-NLS-1$

        int dayId = dataFilter.getPriceAdjustmentValues().getAdjustmentDayId();
        // The filter's day id becomes the GMT-noon timestamp of that day for the date picker.
        dateSelector = UIName.set(new DatePickerSpinner(new Date(Timing.getGMTNoon(dayId))), "TheoPricePanel.4");
        dateSelector.addChangeListener(ce -> updateOptionChainPanel());

        priceAdjustmentControl = UIName.set(new PriceAdjustmentControl(dataFilter), "TheoPricePanel.11");
        priceAdjustmentControl.addChangeListener(ce -> updateOptionChainPanel());
        priceAdjustmentControl.addModeChangeListener((spinner, newValue, oldValue) -> updateOptionChainPanel());

        // The initial text uses a zero dollar adjustment, which shows the unadjusted mark.
        resultingPrice = UIName.set(new JLabel(" $" + getTeoPrice(0.0, FullQuoteAdjustmentMode.DOLLAR)), "TheoPricePanel.3"); //$NON-NLS-1$

        // the spinner holds a fraction, the filter expects percents
        theoVolatilityAdjustment.addChangeListener(e -> {
            Object value = theoVolatilityAdjustment.getValue();
            // A null spinner value counts as no adjustment; otherwise 0.05 becomes 5.0 before it
            // is stored.
            double volAdjustment = value == null ? 0 : ((Number) value).doubleValue() * 100;
            dataFilter.getPriceAdjModel().setVolatilityAdjustment(volAdjustment);
            updateOptionChainPanel();
        });

        // Starts the spinner at zero; updateValues later replaces this with the filter's stored
        // adjustment.
        theoVolatilityAdjustment.setValue(0);
    }

    /**
     * Copies filter state into the controls; the volatility division is the inverse of the spinner
     * listener, so a stored 5.0 shows as 0.05.
     */
    public void updateValues() {
		MixedOCFilter.PriceAdjustmentValues adjValues = dataFilter.getPriceAdjustmentValues();
        dateSelector.setDate(new Date(Timing.getGMTNoon(adjValues.getAdjustmentDayId())));

        setExternTheoPriceAdj(adjValues.getAdjustmentMode(), adjValues.getRootAdjustment());
        theoVolatilityAdjustment.setValue(adjValues.getVolatilityAdjustment() / 100);
    }

    /**
     * Sets today's date and zero adjustments; the controls' change listeners then push these
     * defaults back through updateOptionChainPanel.
     */
    public void resetControls() {
        dateSelector.setDate(new Date());
        priceAdjustmentControl.reset();
        theoVolatilityAdjustment.setValue(0);
    }

    public void updateOptionChainPanel() {
        // The picked date becomes a day id through the LOCAL timing zone, while dates are placed
        // on the picker as GMT noon of a day id.
        int dayId = Timing.LOCAL.getByTime(dateSelector.getDate().getTime()).day_id;
        dataFilter.getPriceAdjModel().setAdjustmentDayId(dayId);

		FullQuoteAdjustmentMode mode = priceAdjustmentControl.getSelectedMode();
        double value = priceAdjustmentControl.getValue().doubleValue();
        resultingPrice.setText(" $" + getTeoPrice(value, mode)); //$NON-NLS-1$

        // Runs after the day id and label updates so the model receives the filter with the new
        // day applied.
        model.setFilter(dataFilter);
    }

    private void buttonsSetup(){
        resetButton.addActionListener(e -> {
            // The filter is reset before the controls, so values the control listeners write
            // afterwards are not wiped by the filter reset.
            dataFilter.resetValues();
            resetControls();
        });
    }

    public void setExternTheoPriceAdj(FullQuoteAdjustmentMode mode, double value) {
        // Rounds to two decimals before display: 1.236 gives round(123.6) = 124, times 0.01 =
        // 1.24.
        priceAdjustmentControl.setExternValue(mode, Math.round(value * 100) * 0.01);
    }

	/**
	 * Returns N/A without a FullQuoteCentral; otherwise takes the mark from the live quote or, in
	 * historical mode, from the agent at the ThinkBack time.
	 */
	public String getTeoPrice(double priceAdjustment, FullQuoteAdjustmentMode stockPriceAdjMode) {
        String symbol = SymbolProperty.KEY.getValue(cd);
        FullQuoteCentral fullQuoteCentral = getFullQuoteCentral();
        if (fullQuoteCentral == null) {
			return Numeric.N_A;
        }
        double rootPrice;
        if (!ThinkBackState.isHistorical(cd)) {
            FullQuote fullQuote = fullQuoteCentral.getFullQuote(symbol);
            rootPrice = fullQuote.getMark(Utils.getOms(cd));
        } else {
            FullQuote fullQuote = agent.getFullQuote(symbol, ThinkBackState.KEY.getTime(cd));
            rootPrice = fullQuote.getMark(Utils.getOms(cd));
        }
        // Example with a mark of 50: DOLLAR with 2 gives 52; PERCENT with 10 gives 50 / 100 * 110
        // = 55; SIGMA returns the unchanged mark with a text suffix. Any other mode leaves the
        // mark as is.
        switch (stockPriceAdjMode) {
            case DOLLAR:
                rootPrice += priceAdjustment;
                break;
            case PERCENT:
                rootPrice = rootPrice / 100 * (100 + priceAdjustment);
                break;
            case SIGMA:
				return getSigmaPriceAdjustment(priceAdjustment, rootPrice);
        }
        return InstrumentFormatters.formatPrice(rootPrice);
    }

	/**
	 * A zero adjustment yields the bare price; a positive one appends " +" with the four-digit
	 * value and the sigma UI name, and a negative one gets only a leading space before the
	 * formatted value.
	 */
	private static String getSigmaPriceAdjustment(double priceAdjustment, double rootPrice) {
		String adjustmentPart = "";
		if (priceAdjustment != 0.0) {
			adjustmentPart += (priceAdjustment < 0.0 ? " " : " +") +
					CommonFormatters.formatFourDigitsDouble(priceAdjustment) + FullQuoteAdjustmentMode.SIGMA.getUiName();
		}
		return InstrumentFormatters.formatPrice(rootPrice) + adjustmentPart;
	}

    public void propertyFired(PropertyKey<?> key) {
        // Only ThinkBackState changes trigger a recalculation; other keys are ignored.
        if (key == ThinkBackState.KEY)
            updateOptionChainPanel();
    }

	private FullQuoteCentral getFullQuoteCentral() {
		return FullQuoteCentral.getValue(cd);
	}

	public String getTitle() {
		return TITLE;
	}

	public long getFileTimestamp() {
		// The export is stamped with the time of the call, not with the chosen theo date.
		return System.currentTimeMillis();
	}

	@NonNls
	public String getFileNameSuffix() {
		return "theo-price";
	}

	public boolean canExport() {
		return true;
	}

	/**
	 * Builds one table with three right-aligned text columns and a single row. The stock and
	 * volatility texts come from the filter, while the date comes from the picker.
	 */
	public void exportTo(Exporter exporter) {
		// Export data
		MixedOCFilter.PriceAdjustmentValues adjValues = dataFilter.getPriceAdjustmentValues();
		String stockPriceAdj = formatStockPriceAdjustment(adjValues.getAdjustmentMode(), adjValues.getRootAdjustment());
		String theoVolAdj = formatVolatilityAdjustment(adjValues.getVolatilityAdjustment(), true);
		exporter.beginTable(TableStyle.NORMAL, THEO_PARAMETERS);
		exporter.beginHeader(HeaderStyle.NORMAL);
		exporter.addTextColumn(ColumnStyle.RIGHT, THEO_DATE, ColumnHint.DEFAULT_HINT);
		exporter.addTextColumn(ColumnStyle.RIGHT, THEO_STOCK_PRICE, ColumnHint.DEFAULT_HINT);
		exporter.addTextColumn(ColumnStyle.RIGHT, THEO_VOLATILITY, ColumnHint.DEFAULT_HINT);
		exporter.endHeader();

		exporter.beginRow(RowStyle.NORMAL);
		exporter.addDateCell(CellStyle.NORMAL, dateSelector.getDate().getTime(), DateStyle.DATE_SHORT);
		exporter.addTextCell(CellStyle.NORMAL, stockPriceAdj);
		exporter.addTextCell(CellStyle.NORMAL, theoVolAdj);
		exporter.endRow();

		exporter.endTable();
	}

	/**
	 * The sign prefix is "+" for positive values and a space otherwise. A nonzero SIGMA value uses
	 * the four-digit formatter and all other cases use two decimals, so DOLLAR 1.5 gives "+1.50"
	 * followed by the mode's UI name.
	 */
	public static String formatStockPriceAdjustment(FullQuoteAdjustmentMode mode, double value) {
		String stockPriceAdj = formatSign(value);

		if (mode == FullQuoteAdjustmentMode.SIGMA && value != 0.0) {
			stockPriceAdj += CommonFormatters.formatFourDigitsDouble(value);
		} else {
			stockPriceAdj += getNumberFormat().format(value);
		}

		return stockPriceAdj + mode.getUiName();
	}

	/**
	 * For export the volatility formatter is used; otherwise the value gets two decimals and a
	 * percent sign, so -3 gives " -3.00%".
	 */
	public static String formatVolatilityAdjustment(double value, boolean formatForExport) {
		String theoVolAdj = formatSign(value);
		if (formatForExport) {
			theoVolAdj += CommonFormatters.formatVolatility(value);
		} else {
			theoVolAdj += getNumberFormat().format(value) + '%';
		}
		return theoVolAdj;
	}

	private static String formatSign(double value) {
		return (value > 0.0 ? "+" : " ");
	}

	private static NumberFormat getNumberFormat() {
		// A new formatter is made on each call; Locale.US fixes the decimal separator as a period
		// whatever the user's locale.
		NumberFormat formatter = NumberFormat.getInstance(Locale.US);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(2);

		return formatter;
	}

    private void addControls() {
        ec.enter();
        try {
            // Clears existing children first so a rebuild does not duplicate components.
            removeAll();

            // A single constraints object is shared by every row helper, so each helper sets gridx
            // itself and increments gridy, and any fill it changes must be restored.
            GridBagConstraints gbc = new GridBagConstraints();
			addTitle(gbc);
            addDateSelector(gbc);
            addPriceAdj(gbc);

            addResultingPrice(gbc);

            addVolAdjustment(gbc);

            addResetButton(gbc);

        } finally {
            ec.leave();
        }
    }

	private void addTitle(GridBagConstraints gbc) {
		gbc.gridx = 0;
		gbc.gridy = 2;
		// The title ends up on row 3 across two columns; each following helper moves down one row.
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;

		CustomLabel label = UIName.set(new CustomLabel(THEO_PRICE_PARAMETERS), "TheoPricePanel.1");
		label.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
		add(wrap(label, 0.5f, 1f, 0.5f, 0f), gbc);
	}

    private void addDateSelector(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(wrap(UIName.set(new JLabel(DATE), "TheoPricePanel.5"), 0f, 1f, 0f, 0f), gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx++;
        gbc.gridwidth = 3;
        add(wrap(dateSelector, 0f, 0.5f, 0.5f, 1f), gbc);
    }

    private void addPriceAdj(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(wrap(UIName.set(new JLabel(STOCK_PRICE_ADJ), "TheoPricePanel.2"), 0f, 1f, 0f, 0f), gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx++;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(wrap(priceAdjustmentControl, 0f, 0.5f, 0.5f, 1f), gbc);
        // Fill goes back to NONE so later rows do not inherit horizontal stretching.
        gbc.fill = GridBagConstraints.NONE;

    }

    private void addResultingPrice(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(wrap(UIName.set(new JLabel(RESULTING_PRICE), "TheoPricePanel.6"), 0f, 1f, 0f, 0f), gbc);

        // Unlike the other value cells, the resulting price is anchored EAST, so it right-aligns
        // within its three-column span.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx++;
        gbc.gridwidth = 3;
        add(wrap(resultingPrice, 0f, 0.5f, 0.5f, 1f), gbc);
    }

    private void addVolAdjustment(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        add(wrap(UIName.set(new JLabel(VOL_ADJ), "TheoPricePanel.10"), 0f, 1f, 0f, 0f), gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx++;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(wrap(theoVolatilityAdjustment, 0f, 0.5f, 0.5f, 1f), gbc);
        // Restores NONE for the reset button row that follows.
        gbc.fill = GridBagConstraints.NONE;

    }

    private void addResetButton(GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.EAST;
        // Overrides the column and width set just above, so the button sits alone in column 3.
        gbc.gridx = 3;
        gbc.gridwidth = 1;
        add(wrap(resetButton, 0.5f, 0f, 0.5f, 1f), gbc);
    }

    /**
     * Places the component in a BorderLayout panel with an empty border; the four floats are
     * passed to SeahorseEmptyBorder in top, left, bottom, right order.
     */
    private static Component wrap(Component component, float top, float left, float bottom, float right) {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "TheoPricePanel.7");
        panel.add(component);
        panel.setBorder(new SeahorseEmptyBorder(top, left, bottom, right));
        return panel;
    }
}
