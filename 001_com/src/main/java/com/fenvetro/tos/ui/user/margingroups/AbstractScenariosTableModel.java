/*
 * Swing table model that lays out margining scenarios with row headers in column 0 and one
 * scenario in each later column, so column c shows scenario c - 1. Subclasses supply the raw
 * numbers through the abstract per-scenario getters. This class turns them into display values,
 * tooltips and highlight rules, and builds custom renderers for the PNR and EPR rows. Rows are
 * fixed at construction. PNR values depend on a coerced-strike calculator resolved once from the
 * context. EPR values are fetched from an EprAgent and passed through a PreviousEprValueHolder on
 * every read.
 */
package com.fenvetro.tos.ui.user.margingroups;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.risks.ExpectedPriceRange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.PnrContainer;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.centrals.epr.EprAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.margingroups.ScenarioBasedMarginPanel.CustomRowRenderer;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;
import com.fenvetro.tos.ui.user.util.ExtCommonFormatters;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractScenariosTableModel<T extends MarginingResult> extends AbstractTableModel {

    private static final long serialVersionUID = -4480674540015673244L;

    /**
     * Identifies each row kind and carries its header label. Several kinds share a label
     * ("Volatility", "Minimum RBM", "P/L at EPR"), so code must switch on the constant, never on
     * the label text.
     */
    protected enum RowKey {
        PRICE_MOVE_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.PriceMove",
                "Price move"
        )),
        /**
         * This placeholder label is never displayed, because getRowHeader replaces it with the
         * underlying symbol.
         */
        @NonNls PRICE_VALUE_ROW("${INSTRUMENT_NAME}"),
        VOLATILITY_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.Volatility",
                "Volatility"
        )),
        BP_EFFECT_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.BpEffect",
                "BP Effect"
        )),
        MARGIN_REQ_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.MarginReq",
                "Margin Req"
        )),
        STICKY_STRIKE_VOLATILITY_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.StickyStrikeVolatility",
                "Volatility"
        )),
        STICKY_STRIKE_MARGIN_REQ_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.StickyStrike",
                "Sticky strike"
        )),
        STICKY_DELTA_VOLATILITY_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.StickyDeltaVolatility",
                "Volatility"
        )),
        STICKY_DELTA_MARGIN_REQ_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.StickyDelta",
                "Sticky delta"
        )),
        MINIMUM_RBM_MARGIN_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.MinimumRbm",
                "Minimum RBM"
        )),
        MINIMUM_RBM_BP_EFFECT_ROW(LocalizerHook.getString_u("userbase.margingroups.Constants.MinimumRbmBpEffect",
                "Minimum RBM"
        )),
        MINIMUM_RISK(LocalizerHook.getString_u("userbase.margingroups.Constants.MinimumRisk", "Minimum risk")),
        PNR(LocalizerHook.getString_u("userbase.margingroups.Constants.Pnr", "PNR")),
        EPR(LocalizerHook.getString_u("userbase.margingroups.Constants.Epr", "EPR")),
        PL_AT_EPR_MARGIN(LocalizerHook.getString_u("userbase.margingroups.Constants.PlAtEpr",
                "P/L at EPR"
        )),
        PL_AT_EPR_BP_EFFECT(LocalizerHook.getString_u("userbase.margingroups.Constants.PlAtEprBpEffect",
                "P/L at EPR"
        ));

        private final String rowName;

        RowKey(String rowName) {
            this.rowName = rowName;
        }

        public String getRowName() {
            return rowName;
        }
    }

    private final EprAgent eprAgent;
    /**
     * getEpr passes each EPR the agent returns through this holder, and whatever the holder
     * returns is what the table shows.
     */
    private final PreviousEprValueHolder eprValueHolder;

    protected final ContextDescriptor cd;
    protected final PositionMargining margining;
    protected final List<RowKey> rows;
    /**
     * Resolved from the context once in the constructor and shared by getPnr and the PNR renderer,
     * so both read PNR against the same calculator.
     */
    protected final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Created lazily on the first request for their row and reused afterwards, so the renderer for
     * a row is built once per model.
     */
    private CustomRowRenderer pnrCellRenderer;
    private CustomRowRenderer eprCellRenderer;

    protected AbstractScenariosTableModel(ContextDescriptor cd, PositionMargining margining, List<RowKey> rows) {
        this.cd = cd;
        this.margining = margining;
        // The model gets an unmodifiable view of the caller's list, so it cannot change the rows
        // itself. Row indexes used in getValueAt, getTooltip and highlightCell are positions in
        // this list.
        this.rows = Collections.unmodifiableList(rows);
        this.coercedStrikeCalculator = CoercedStrikeCalculatorProvider.getCoercedStrikeCalculator(cd);
        this.eprValueHolder = new PreviousEprValueHolder();
        this.eprAgent = new EprAgent(cd);
	}

	@Override
	public int getRowCount() {
		// Only the row count is defined here; AbstractTableModel leaves getColumnCount abstract,
		// so each subclass must provide it.
		return rows.size();
	}

	public String getTooltip(int rowIndex, int columnIndex) {
		RowKey rowKey = rows.get(rowIndex);
		// Tooltips exist only for the header cell of the PNR and P/L at EPR rows. Every other
		// cell, including all scenario cells, yields null.
		if (columnIndex == 0) {// row header
			switch (rowKey) {
			case PNR:
				return getPNRTooltip();
			case PL_AT_EPR_BP_EFFECT:
			case PL_AT_EPR_MARGIN:
				return MarginPanelConstants.PL_AT_EPR_TOOLTIP;
            default:
                break;
            }
		}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		RowKey rowKey = rows.get(rowIndex);

		if (columnIndex == 0)
			return getRowHeader(rowKey);

		// Column 1 maps to scenario 0, column 2 to scenario 1, and so on.
		return getValue(rowKey, columnIndex - 1);
	}

	/**
	 * value with zero based column index
	 */
	protected Object getValue(RowKey rowKey, int scenarioIndex) {
		// Most rows return formatted strings. PNR returns a raw PnrContainer and EPR returns a raw
		// ExpectedPriceRange, because the custom renderers below cast these values and format them
		// themselves. Two-sided rows (PNR, EPR, P/L at EPR) fill only scenarios 0 and 1, and the
		// minimum rows fill only scenario 0. Any other cell is null.
		switch (rowKey) {
		case PNR:
		    // Scenarios 0 and 1 both receive the same container. The renderer then shows the
		    // negative PNR in column 1 and the positive PNR in column 2.
		    return scenarioIndex != 0 && scenarioIndex != 1 ? null : getPnr();
		case PL_AT_EPR_BP_EFFECT:
		    if (scenarioIndex != 0 && scenarioIndex != 1) {
		        return null;
            }
		    double bpEffectAtEpr = getBpEffectAtEpr(scenarioIndex);
		    // A NaN from the subclass means no value exists, so the cell is left empty instead of
		    // showing a formatted NaN.
		    return Double.isNaN(bpEffectAtEpr) ? null :
                    ExtCommonFormatters.convertAndFormatBP(bpEffectAtEpr, cd, margining);
		case PL_AT_EPR_MARGIN:
		    if (scenarioIndex != 0 && scenarioIndex != 1) {
		        return null;
            }
		    double marginAtEpr = getMarginReqAtEpr(scenarioIndex);
		    return Double.isNaN(marginAtEpr) ? null : ExtCommonFormatters.convertAndFormatBP(marginAtEpr, cd, margining);
		case PRICE_MOVE_ROW:
			return CommonFormatters.formatPercent(getPriceMove(scenarioIndex));
		case PRICE_VALUE_ROW: {
		    // The price is formatted against the first marginable component. When there are no
		    // components, the instrument is null and formatPrice receives null.
		    final Instrument instrument = margining.getComponentCount()> 0
					? margining.getMarginableInstrument(0) : null;
		    double priceValue = getPriceValue(scenarioIndex);
			boolean hasFractIncrement = instrument != null && instrument.hasFractionalIncrement();
			// Instruments quoted in fractional increments use their own quote format; all others
			// use the common price formatter.
			if (hasFractIncrement) {
				return instrument.getQuoteFormat().format(priceValue);
			} else {
				return CommonFormatters.formatPrice(priceValue, instrument);
			}
        }
		case MARGIN_REQ_ROW:
		    return ExtCommonFormatters.convertAndFormatBP(getMarginReq(scenarioIndex), cd, margining);
		case BP_EFFECT_ROW:
		    return ExtCommonFormatters.convertAndFormatBP(getBpEffect(scenarioIndex), cd, margining);
		case MINIMUM_RBM_MARGIN_ROW:
		case MINIMUM_RISK:
		    // The minimum-risk margin is one figure for the whole position, so only the first
		    // scenario column shows it.
		    return scenarioIndex == 0 ?
                    ExtCommonFormatters.convertAndFormatBP(getMinimumRiskMargin(), cd, margining) : null;
        case MINIMUM_RBM_BP_EFFECT_ROW:
            return scenarioIndex == 0 ?
                    ExtCommonFormatters.convertAndFormatBP(getMinimumRiskBpEffect(), cd, margining) : null;
		case EPR:
		    // As with PNR, the same range is returned for both columns, and the EPR renderer takes
		    // the lower bound for column 1 and the upper bound for column 2.
		    return scenarioIndex != 0 && scenarioIndex != 1 ? null : getEpr();
        default:
            return null;
        }
	}

	@Nullable
	public CustomRowRenderer getCustomRowRenderer(RowKey rowKey) {
		if (rowKey == RowKey.PNR) {
			if (pnrCellRenderer == null) {
				pnrCellRenderer = new CustomRowRenderer(rowKey) {
					@Override
					protected Component getCellView(int columnNumber,
													ResourceGetter<? extends ComponentColorScheme> defaultColorSchemeGetter) {
						if (columnNumber != 1 && columnNumber != 2) {
							return null;
						}

						// The value is read back through getValueAt using this row's position, so
						// it is the raw PnrContainer that getValue produced.
						PnrContainer pnr = (PnrContainer) getValueAt(rows.indexOf(rowKey), columnNumber);
						if (pnr == null) {
							return null;
						}

						CustomLabel label = UIName.set(new CustomLabel(null, null, SwingConstants.RIGHT), "AbstractScenariosTableModel.1");
						double pnrVal = columnNumber == 1
								? pnr.getNegativePnr(coercedStrikeCalculator)
								: pnr.getPositivePnr(coercedStrikeCalculator);
						// If the PNR value is not reachable, the label keeps no text and keeps its
						// initial color scheme.
						if (ExpectedPriceRange.isReacheable(pnrVal)) {
							label.setText(CommonFormatters.formatPercent(pnrVal));

							// check if PNR is outside EPR
							ExpectedPriceRange epr = (ExpectedPriceRange) getValueAt(rows.indexOf(RowKey.EPR), columnNumber);
							// The default scheme is used only when an EPR is known and excludes
							// the PNR value. When the EPR contains the value, or no EPR is
							// available, the PNR warning scheme is used.
							label.setColorSchemeGetter(epr != null && !epr.includes(pnrVal)
									? defaultColorSchemeGetter : MarginPanelConstants.PNR_WARNING_COLOR_GETTER);
						}

						return label;
					}
				};
			}
			return pnrCellRenderer;
		} else if (rowKey == RowKey.EPR) {
			if (eprCellRenderer == null) {
				eprCellRenderer = new CustomRowRenderer(rowKey) {
					@Override
					protected Component getCellView(int columnNumber, ResourceGetter<? extends ComponentColorScheme> defaultColorSchemeGetter) {
						if (columnNumber != 1 && columnNumber != 2) {
							return null;
						}

						ExpectedPriceRange epr = (ExpectedPriceRange) getValueAt(rows.indexOf(rowKey), columnNumber);
						if (epr == null) {
							return null;
						}

						double eprVal = columnNumber == 1 ? epr.getLower() : epr.getUpper();
						CustomLabel label = UIName.set(new CustomLabel(CommonFormatters.formatPercent(eprVal)), "AbstractScenariosTableModel.2");
						label.setHorizontalAlignment(SwingConstants.RIGHT);
						label.setColorSchemeGetter(defaultColorSchemeGetter);
						return label;
					}
				};
			}
			return eprCellRenderer;
		}
		return null;
	}

	protected T getMarginingResult() {
		// Unchecked cast: under erasure, a result of another MarginingResult subtype passes here
		// and fails with ClassCastException only where the caller uses it as T.
		return (T) margining.getResult();
	}

    /**
     * Returns row header label
     */
    protected String getRowHeader(RowKey rowKey) {
        // The price row is titled with the underlying symbol, with the default namespace dropped
        // by FutureUtil using an InstrumentAgent lookup; other rows use their fixed label.
        if (rowKey == RowKey.PRICE_VALUE_ROW) {
            return FutureUtil.dropDefaultNamespace(margining.getUnderlyingSymbol(), s -> InstrumentAgent.getInstrument(cd, s));
        }
        return rowKey.getRowName();
    }

    @SuppressWarnings("WeakerAccess")
    protected ExpectedPriceRange getEpr() {
        // Queries the agent afresh on each call for the first marginable instrument. It therefore
        // relies on the margining having at least one component.
        return eprValueHolder.updateAndGet(eprAgent.getActualEpr(margining.getMarginableInstrument(0)));
    }

    /**
     * Returns price move for given scenario (index)
     */
	public abstract double getPriceMove(int scenarioIndex);

	/**
	 * Returns price value for given scenario (index)
	 */
	public abstract double getPriceValue(int scenarioIndex);

	/**
	 * Returns margin requirement for given scenario (index)
	 */
	public abstract double getMarginReq(int scenarioIndex);

	/**
	 * Returns BP effect for given scenario (index)
	 */
	public abstract double getBpEffect(int scenarioIndex);

	/**
	 * Returns margin requirement for given scenario at EPR (index)
	 */
    public abstract double getMarginReqAtEpr(int scenarioIndex);

	/**
	 * Returns BP effect for given scenario at EPR (index)
     */
    public abstract double getBpEffectAtEpr(int scenarioIndex);

	/**
	 * Returns minimum risk margin
	 */
	public abstract double getMinimumRiskMargin();

	/**
	 * Returns minimum risk BP effect
	 */
	public abstract double getMinimumRiskBpEffect();

	protected abstract String getPNRTooltip();

	public PnrContainer getPnr() {
		// Computed from the margining on each call with the shared coerced-strike calculator.
		return margining.getPnr(coercedStrikeCalculator, true);
	}

    /**
     * Returns the index of the worst-loss scenario
     */
	public abstract int getWorstLossIndex();

    protected boolean highlightCell(int rowIndex, int columnIndex) {
		// The header column is never highlighted.
		if (columnIndex == 0) {
			return false;
		}

		RowKey rowKey = rows.get(rowIndex);

		switch (rowKey) {
		case MARGIN_REQ_ROW:
        case BP_EFFECT_ROW:
			// Margin and BP effect cells are highlighted in the worst-loss scenario's column. For
			// example, a worst-loss index of 2 highlights table column 3 in both rows.
			return getWorstLossIndex() == getScenarioIndex(columnIndex);
		case MINIMUM_RBM_MARGIN_ROW:
		case MINIMUM_RISK:
        case MINIMUM_RBM_BP_EFFECT_ROW:
			// When no worst-loss scenario exists (index -1), the minimum rows are highlighted
			// instead, in column 1, where their only value sits.
			return getWorstLossIndex() == -1 && columnIndex == 1;
        default:
            return false;
        }
	}

	public static int getScenarioIndex(int columnIndex) {
		// Inverse of the column shift in getValueAt: column 1 gives scenario 0, and the header
		// column gives -1.
		return columnIndex - 1;
	}

}
