/*
 * Defines the columns of the options time and sales table. A static map holds one shared instance
 * per column name and is filled at class load. Each instance switches on an integer column code.
 * getValueAt builds the display text, getComparableAt gives the sort key, and
 * getRendererColorSchemeGetter picks foreground colors. setupTableColumn gives the time header a
 * fixed caption when the model is the top model.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableHeaderRenderer;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.qsheet.OptionColors;
import com.fenvetro.tos.ui.user.regsheet.PriceValueColoringUtil;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.ExpirationFormatters;
import com.fenvetro.tos.util.InstrumentFormatters;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.Timing;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.NonNls;

public class OptionsTimeSalesColumn extends TosAbstractEntityColumn<OptionsTSHistoryData> {
	// Must be initialized before any addColumn call below
	private static final Map<String, TosEntityColumn<OptionsTSHistoryData>> COLUMN_MAP = new HashMap<>();

	/**
	 * Registered under its own name through the generic addColumn, so getColumn and getColumns
	 * return it along with the coded columns.
	 */
	public static final ArrowColumn<OptionsTSHistoryData> ARROW_COLUMN =
		addColumn(new OptionsTimeSalesArrowColumn());

	private static final ResourceGetter<ComponentColorScheme> PRICE_UP_COLOR_SCHEME_GETTER =
		PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getUpColorSchemeGetter();
	private static final ResourceGetter<ComponentColorScheme> PRICE_DOWN_COLOR_SCHEME_GETTER =
		PriceValueColoringUtil.FOREGROUND_PRICE_GETTERS.getDownColorSchemeGetter();

	private static final String OPTION = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.Option", "Option");
	private static final String EXCHANGE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.Exchange", "Exchange");
	private static final String MARKET = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.Market", "Market");
	private static final String IMPLIED_VOLATILITY = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.ImpliedVolatility", "IV");
	private static final String UNDERLYING = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.Underlying", "Underlying");
	private static final String DELTA = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.Delta", "Delta");
	private static final String CONDITION = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.Condition", "Condition");
	private static final String TEXT_TODAYS_BIGGEST = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.OptionsTimeSalesColumn.TextTodaysBiggest",
		"Today's biggest");

	/**
	 * The codes only pick switch branches. A new column needs a unique code and cases in
	 * getValueAt and getComparableAt; without them it shows null and sorts as NA.
	 */
	private static final int OTS_TIME = 1;
	private static final int OTS_OPTION = 2;
	private static final int OTS_QTY = 3;
	private static final int OTS_PRICE = 4;
	private static final int OTS_EXCHANGE = 5;
	private static final int OTS_MARKET = 6;
	private static final int OTS_IV = 7;
	private static final int OTS_UNDERLYING = 8;
	private static final int OTS_DELTA = 9;
	private static final int OTS_CONDITION = 10;

	/**
	 * The header text is used as both header and GUI name. The registration helpers always pass a
	 * null comparator.
	 */
	protected OptionsTimeSalesColumn(String header, String gui_name, String name, int columnCode, int alignment,
		boolean is_comparable, ColumnCategory category, Comparator<OptionsTSHistoryData> comparator) {
		super(header, name, category, true, alignment, is_comparable, comparator);
		setGuiName(gui_name);
		this.columnCode = columnCode;
	}

	private final int columnCode;

	/**
	 * Returns null for a name that was never registered.
	 */
	public static TosEntityColumn<OptionsTSHistoryData> getColumn(String columnName) {
		return COLUMN_MAP.get(columnName);
	}

	/**
	 * A second column with the same name replaces the first in the map. The argument is returned
	 * so that it can be used directly in a field initializer.
	 */
	protected static <T extends TosEntityColumn<OptionsTSHistoryData>> T addColumn(T column) {
		COLUMN_MAP.put(column.getName(), column);
		return column;
	}

	/**
	 * Shorthand for columns that are not comparable.
	 */
	private static TosEntityColumn<OptionsTSHistoryData> addColumn(String columnName, @NonNls String name,
		int column_code, int alignment, ColumnCategory category)
	{
		return addColumn(columnName, name, column_code, alignment, category, false);
	}

	/**
	 * The columns marked comparable are TIME, QTY, PRICE, IV and DELTA, the same ones that get a
	 * real key in getComparableAt.
	 */
	private static TosEntityColumn<OptionsTSHistoryData> addColumn(String columnName, @NonNls String name,
		int column_code, int alignment, ColumnCategory category, boolean is_comparable)
	{
		return addColumn(new OptionsTimeSalesColumn(columnName, columnName, name, column_code,
			alignment, is_comparable, category, null));
	}

	static {
		// Time & Sales
		addColumn(Labels.TIME, "TIME", OTS_TIME, SwingConstants.LEFT, ColumnCategory.BASIC, true);
		// The quoted names are the map keys that getColumn looks up. OPTION, EXCHANGE, MARKET,
		// UNDERLYING and CONDITION use the short overload, so they are not comparable.
		addColumn(OPTION, "OPTION", OTS_OPTION, SwingConstants.LEFT, ColumnCategory.BASIC);
		addColumn(Labels.QTY, "QTY", OTS_QTY, SwingConstants.RIGHT, ColumnCategory.BASIC, true);
		addColumn(Labels.PRICE, "PRICE", OTS_PRICE, SwingConstants.RIGHT, ColumnCategory.BASIC, true);
		addColumn(EXCHANGE, "EXCHANGE", OTS_EXCHANGE, SwingConstants.LEFT, ColumnCategory.BASIC);
		addColumn(MARKET, "MARKET", OTS_MARKET, SwingConstants.LEFT, ColumnCategory.BASIC);
		addColumn(IMPLIED_VOLATILITY, "IV", OTS_IV, SwingConstants.RIGHT, ColumnCategory.BASIC, true);
		addColumn(UNDERLYING, "UNDERLYING", OTS_UNDERLYING, SwingConstants.RIGHT, ColumnCategory.BASIC);
		addColumn(DELTA, "DELTA", OTS_DELTA, SwingConstants.RIGHT, ColumnCategory.BASIC, true);
		addColumn(CONDITION, "CONDITION", OTS_CONDITION, SwingConstants.RIGHT, ColumnCategory.BASIC);
	}

	@Override
	public void setupTableColumn(TableColumn column, NodeTable<OptionsTSHistoryData> table) {
		super.setupTableColumn(column, table);
		// Only the time column of a top model is changed. This runs after the superclass setup, so
		// the renderer set here is the last one applied.
		if (columnCode == OTS_TIME) {
			OptionsTimeSalesTableModel model = (OptionsTimeSalesTableModel) table.getModel();
			if (model.isTopModel()) {
				String header = TEXT_TODAYS_BIGGEST;
				// setText ignores its argument and always shows TEXT_TODAYS_BIGGEST, so the header
				// keeps the fixed caption whatever text the table later passes in.
				NodeTableHeaderRenderer renderer = new NodeTableHeaderRenderer() {
					@Override
					public void setText(String unused) {
						super.setText(header);
					}
				};
				UIName.set(renderer, "OptionsTimeSalesColumn.1");
				column.setHeaderRenderer(renderer);
			}
		}
	}

	@Override
	public Object getValueAt(ContextDescriptor cd, OptionsTSHistoryData entity, int offset) {
		switch (columnCode) {
			case OTS_TIME:
				// Compares the local day of the current trading time with the trade's day. A trade
				// from today shows only its time; an older trade shows its date, a space, then its
				// time.
				boolean today = Timing.LOCAL.getByTime(TradingTime.getMillis()).day_id
						== Timing.LOCAL.getByTime(entity.getTime()).day_id;
				return today
						? CommonFormatters.formatTime(entity.getTime())
						: CommonFormatters.formatDate(entity.getTime()) + ' ' + CommonFormatters.formatTime(entity.getTime());
			case OTS_OPTION:
				return getOptionString(entity);
			case OTS_QTY:
				return DoubleFormat.INTEGER_SEPARATORS.format(entity.getQty());
			case OTS_PRICE:
				return DoubleFormat.PRICE.format(entity.getPrice());
			case OTS_EXCHANGE:
				return Exchange.findByCharCode(entity.getExch(), true, Exchange.BEST).getId();
			case OTS_MARKET:
				// Shows the market as bid and ask joined by "x". For example, bid 1.2 and ask 1.25
				// give the two formatted prices around an x.
				return DoubleFormat.PRICE.format(entity.getBid())
						+ 'x' + DoubleFormat.PRICE.format(entity.getAsk());
			case OTS_IV:
				return DoubleFormat.VOLATILITY.format(entity.getImpliedVolatility());
			case OTS_UNDERLYING:
				return DoubleFormat.PRICE.format(entity.getUnderlyingPrice());
			case OTS_DELTA:
				// A NaN delta shows the NA placeholder. Otherwise the number of decimal places
				// comes from the user's greeks setting for this context.
				return Double.isNaN(entity.getDelta()) ? FormattedValue.NA_PRICE :
						CommonFormatters.formatGreeks(entity.getDelta(),
								UserProperties.get(cd, UserProperty.GREEKS_DECIMAL_PLACES));
			case OTS_CONDITION:
				return entity.getSpreadName();
			default:
				// Unknown codes render as null.
				return null;
		}
	}

	@Override
	public ComparableValue getComparableAt(OptionsTSHistoryData entity, ComparableValue value) {
		switch (columnCode) {
			case OTS_TIME:
				// Joins time and sequence, e.g. time 1000 and sequence 7 give "1000-7", so trades
				// that share a timestamp still get distinct keys.
				String timeSequence = String.valueOf(entity.getTime() + "-" + entity.getSequence());
				return value.set(timeSequence);
			case OTS_QTY:
				return value.set(entity.getQty());
			case OTS_PRICE:
				return value.set(entity.getPrice());
			case OTS_IV:
				return value.set(entity.getImpliedVolatility());
			case OTS_DELTA:
				return value.set(entity.getDelta());
			default:
				// Columns that are not comparable sort as NA.
				return value.setNA();
		}
	}
	
	/**
	 * Without an instrument the raw symbol is shown. Otherwise the text is the expiration, the
	 * formatted strike and the option type's char code, separated by spaces.
	 */
	private static String getOptionString(OptionsTSHistoryData entity) {
		Instrument instrument = entity.getInstrument();
		if (instrument == null) {
			return entity.getSymbol();
		}
		return ExpirationFormatters.LOCALIZED.formatExpirationOrListedMonth(instrument)
				+ ' ' + InstrumentFormatters.formatStrike(instrument.getStrike(), instrument)
				+ ' ' + instrument.getOptionType().charCode();
	}

	@Override
	public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
			NodeTable<OptionsTSHistoryData> table, boolean isSelected, boolean hasFocus, int row, int column,
			Object value) {
		// Selected cells always get the default scheme. The option column with an instrument is
		// colored only for CALL or PUT. Every other cell compares the trade price with the bid and
		// ask. With bid 1.20 and ask 1.25, a price of 1.20 gets the down color, 1.25 gets the up
		// color and 1.22 gets the default. When both tests pass, the bid test is checked first, so
		// down wins.
		if (!isSelected) {
			OptionsTSHistoryData node = table.getEntity(row);
	    	Instrument instrument = node.getInstrument();
	    	if (columnCode == OTS_OPTION && instrument != null) {
				if (instrument.getOptionType() == OptionType.CALL) {
					return OptionColors.CALL_FOREGROUND_GETTER;
				}
				if (instrument.getOptionType() == OptionType.PUT) {
					return OptionColors.PUT_FOREGROUND_GETTER;
				}
			} else {
				if (node.getPrice() <= node.getBid()) {
					return PRICE_DOWN_COLOR_SCHEME_GETTER;
				}
				if (node.getPrice() >= node.getAsk()) {
					return PRICE_UP_COLOR_SCHEME_GETTER;
				}
			}
		}
		return super.getRendererColorSchemeGetter(table, isSelected, hasFocus, row, column, value);
	}

	/**
	 * Read-only view of the live map. Because it is a HashMap, iteration order does not follow
	 * registration order.
	 */
	public static Map<String, TosEntityColumn<OptionsTSHistoryData>> getColumns() {
		return Collections.unmodifiableMap(COLUMN_MAP);
	}
}
