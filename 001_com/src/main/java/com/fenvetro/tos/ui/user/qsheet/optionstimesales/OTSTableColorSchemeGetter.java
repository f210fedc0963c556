/*
 * Supplies the dark and bright table color schemes for the options time and sales table, each a
 * stock scheme whose getRowColor is overridden so that rows whose option is in the money get their
 * own palette color. Both variants share hasITMBackground, which reads the row's entity through
 * the table reference given at construction. Rows that fail the test fall back to the stock row
 * color.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.pcontext.CoercedStrikeCalculatorProvider;

import java.awt.Color;

class OTSTableColorSchemeGetter implements ResourceGetter<TableColorScheme> {

	private final NodeTable<OptionsTSHistoryData> table;

	public OTSTableColorSchemeGetter(NodeTable<OptionsTSHistoryData> table) {
		this.table = table;
	}

	@Override
	public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
		return new DarkTableColorScheme(laf.getColorPalette(),
				laf.getColorScheme().getTableSelectionColorScheme(),
				laf.getColorScheme().getFocusColorScheme()) {
			@Override
			public Color getRowColor(int row) {
				// The in-the-money color replaces the stock row color only when the test passes;
				// otherwise the stock dark color is kept.
				if (hasITMBackground(row)) {
					return colorPalette.getColor(ColorKey.D_146);
				}
				return super.getRowColor(row);
			}

		};
	}

	@Override
	public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
		return new BrightTableColorScheme(laf.getColorPalette(), laf.getColorScheme().getTableSelectionColorScheme(),
				laf.getColorScheme().getFocusColorScheme()) {
			@Override
			public Color getRowColor(int row) {
				if (hasITMBackground(row)) {
					return colorPalette.getColor(ColorKey.B_215);
				}
				return super.getRowColor(row);
			}
		};
	}

	/**
	 * The selected row always returns false, so the in-the-money color never covers it. Rows
	 * without an instrument also return false. Otherwise the option type decides, from the coerced
	 * strike and the underlying price recorded with the trade.
	 */
	private boolean hasITMBackground(int row) {
		if (table.getSelectedRow() != row) {
			OptionsTSHistoryData node = table.getEntity(row);
        	Instrument instrument = node.getInstrument();
        	if (instrument != null) {
        		OptionType type = instrument.getOptionType();
        		return type.isInTheMoney(instrument.getCoercedStrike(CoercedStrikeCalculatorProvider.INSTANCE),
    				node.getUnderlyingPrice());
        	}
		}
		return false;
	}

}
