/*
 * Fits the generic summary panel to this summary by overriding two factory methods of
 * AbstractSummaryPanel. One builds a TosSummaryModel on the panel's context. The other builds a
 * main table whose first two rows show buying-power tooltips, while every other row keeps the
 * table's default tooltip.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

class TosSummaryPanel extends AbstractSummaryPanel {

	TosSummaryPanel(ContextDescriptor cd) {
		super(cd, ACCOUNT_SUMMARY, "ACCOUNT_SUMMARY");
	}

	@Override
	protected AbstractSummaryModel createSummaryModel() {
		return new TosSummaryModel(cd);
	}

	@Override
	protected SummaryTable createMainTable(TableModel model) {
		return new SummaryTable(model) {
			public String getToolTipText(MouseEvent me) {
				// rowAtPoint gives -1 when the mouse is below the last row, so that falls to the
				// default branch. Rows 0 and 1 are STOCK_BP and OPTION_BP in TosSummaryModel's
				// main rows.
				switch (rowAtPoint(me.getPoint())) {
				case 0:
					return STOCK_BUYING_POWER;
				case 1:
					return OPTION_BUYING_POWER;
				default:
					return super.getToolTipText(me);
				}
			}
		};
	}

	private static final String ACCOUNT_SUMMARY =
		LocalizerHook.getString_u("usermonitor.accntstmt.TosSummaryPanel.AccountSummary", "Account Summary");
	/**
	 * The stock and option tooltips have different localization keys but the same default text.
	 */
	private static final String STOCK_BUYING_POWER =
		// BUYPW_SYNONIM
		LocalizerHook.getString_u("usermonitor.accntstmt.TosSummaryPanel.StockBuyingPower",
			"buying power = cash balance" +
			" plus value of long stock" +
			" - value of short stock" +
			" - initial margin requirement of position" +
			" - cash/margin required for working opening orders");
	private static final String OPTION_BUYING_POWER =
		// BUYPW_SYNONIM
		LocalizerHook.getString_u("usermonitor.accntstmt.TosSummaryPanel.OptionBuyingPower",
			"buying power = cash balance" +
			" plus value of long stock" +
			" - value of short stock" +
			" - initial margin requirement of position" +
			" - cash/margin required for working opening orders");
}
