/*
 * Defines the menu actions that open the order editor configured with the analyze editor key for a
 * symbol. They come as four shared instances: buy and sell with long labels, and buy and sell with
 * short labels. Each instance passes its label, cursor and reverse flag to the parent builder. The
 * reverse flag is false for buy and true for sell. The action accepts every instrument type.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderGroupTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;

import java.awt.Cursor;

/**
 * Instances are exposed as static fields. The protected constructor lets subclasses reuse the same
 * fixed analyze configuration with other labels or cursors.
 */
public class SymbolAnalysisActionItem extends SymbolOrderActionItem {
	//=======================================================STATIC========================================================
	/**
	 * Long name of buy action
	 */
	private static final String ANALYZE_BUY_TRADE = LocalizerHook.getString_u("userbase.oeditor.SymbolAnalysisActionItem.AnalyzeBuyTrade", "Analyze buy trade");

	/**
	 * Long name of sell action
	 */
	private static final String ANALYZE_SELL_TRADE = LocalizerHook.getString_u("userbase.oeditor.SymbolAnalysisActionItem.AnalyzeSellTrade", "Analyze sell trade");

	/**
	 * Short buy label, used only by BUY_SHORTEN. It is localized, with an English fallback.
	 */
	private static final String BUY_TRADE = LocalizerHook.getString_u("userbase.oeditor.SymbolAnalysisActionItem.BuyTrade", "Buy trade");

	private static final String SELL_TRADE = LocalizerHook.getString_u("userbase.oeditor.SymbolAnalysisActionItem.SellTrade", "Sell trade");

	/**
	 * Initialized buy action
	 */
	public static final SymbolAnalysisActionItem BUY = new SymbolAnalysisActionItem(ANALYZE_BUY_TRADE, CursorInfo.TOS_BUY.getCursor(), false);

	/**
	 * Initialized sell action
	 */
	public static final SymbolAnalysisActionItem SELL = new SymbolAnalysisActionItem(ANALYZE_SELL_TRADE, CursorInfo.TOS_SELL.getCursor(), true);

	/**
	 * These match BUY and SELL in cursor, reverse flag and editor setup, and differ only in using
	 * the shorter labels.
	 */
	public static final SymbolAnalysisActionItem BUY_SHORTEN = new SymbolAnalysisActionItem(BUY_TRADE, CursorInfo.TOS_BUY.getCursor(), false);
	public static final SymbolAnalysisActionItem SELL_SHORTEN = new SymbolAnalysisActionItem(SELL_TRADE, CursorInfo.TOS_SELL.getCursor(), true);


	//======================================================PROTECTED======================================================
	/**
	 * Constructor
	 *
	 * @param name
	 * 		long name
	 * @param cursor
	 * 		cursor
	 * @param reverse
	 * 		reverse
	 */
	protected SymbolAnalysisActionItem(String name, Cursor cursor, boolean reverse) {
		// Only name, cursor and reverse vary between instances. The editor key, symbol key and
		// SIMPLE order-group template are the same for every instance.
		super(builder().setName(name)
				.setEditorKey(OrderEditor.ANALYZE_EDITOR)
				.setSymbolKey(SymbolActionItem.ANALYZE)
				.setReverse(reverse)
				.setOrderGroupTemplate(OrderGroupTemplate.SIMPLE)
				.setCursor(cursor));
	}


	//=====================================================PUBLIC==========================================================
	@Override
	public boolean checkInstrumentTypeAvailability(Instrument instrument, ContextDescriptor cd, boolean showErrorDialog) {
		//At this stage, all instruments are possible
		return true;
	}

}
