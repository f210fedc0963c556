/*
 * Shows an account's TOTAL_CASH in a one-row table docked to the panel's right edge and exports
 * the same label and value. Callers drive it through the AccountCashBalanceModel returned by
 * getAccountCashBalanceModel. Its setAccount stores the account and decides whether the panel is
 * visible. nonHardUpdate then pushes the stored account into the table model and refreshes the
 * table. The account field is the state shared by that refresh and by export, and
 * lookAndFeelUpdated resizes the columns to the current font scale.
 */
package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.export.HeaderStyle;
import com.fenvetro.tos.export.RowStyle;
import com.fenvetro.tos.export.TableStyle;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.util.TableColorSchemeUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A panel showing the total cash of the selected account.
 */
public class TotalCashPanel extends JPanel implements LAFAware, AccountCashBalancePanel {

	/**
	 * Joins the label and the formatted value with one space, giving the single export text.
	 */
	@NonNls
	private static final String TOTAL_CASH_FORMAT = "%s %s";

	/**
	 * Written only by Model.setAccount and null until that first call.
	 */
	private Account account;

	private final ContextDescriptor cd;
	private final CustomTableImpl table;
	private final SummaryTableModel tableModel;
	private final AccountCashBalanceModel accountCashBalanceModel = new Model();

	protected static final Border BORDER = new SeahorseMatteBorder(0.1f, 0.1f, 0.1f, 0.1f,
		new SingleResourceGetter(TableColorSchemeUtil::getDefaultGridColor));

	public TotalCashPanel(ContextDescriptor cd) {
		this.cd = cd;
		setLayout(new BorderLayout());
		tableModel = new SummaryTableModel(cd, new AccountDisplayingRule[]{AccountDisplayingRule.TOTAL_CASH},
			new String[]{AccountDisplayingRule.TOTAL_CASH.getLabel(true)});
		// account is still null at this point, so the table starts empty until nonHardUpdate
		// supplies an account.
		tableModel.setAccount(account);
		tableModel.fireTableDataChanged();
		table = UIName.set(new CustomTableImpl(tableModel) {
			// Turns off hover feedback for every cell of this display-only table.
			public boolean isCellHoverable(int row, int column) {
				return false;
			}
		}, "TotalCashPanel.1");
		table.setRowSelectionAllowed(false);
		table.setShowVerticalLines(false);
		// Both columns use the summary panels' shared renderer, so this row looks like their rows.
		table.getColumnModel().getColumn(0).setCellRenderer(AbstractSummaryPanel.RENDERER);
		table.getColumnModel().getColumn(1).setCellRenderer(AbstractSummaryPanel.RENDERER);
		table.setBorder(BORDER);
		add(table, BorderLayout.EAST);
		// Border on the top edge only, above the table.
		setBorder(new SeahorseMatteBorder(0.1f, 0, 0, 0, new FixedResourceGetter(null)));
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		FontSizeResolver sizeResolver = laf.getFontSizeResolver();
		// Both widths come from the font size resolver, so they follow the look-and-feel scale.
		// Column 0 is kept wider than column 1 in a 15:10 ratio.
		int priceWidth = sizeResolver.convertFontSizeToPixels(10f);
		int summaryWidth = sizeResolver.convertFontSizeToPixels(15f);
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(summaryWidth);
		columnModel.getColumn(1).setPreferredWidth(priceWidth);
	}

	@Override
	@NotNull
	public AccountCashBalanceModel getAccountCashBalanceModel() {
		return accountCashBalanceModel;
	}

	@Override
	public void export(@NotNull Exporter exporter) {
		// Export reads the account field directly, so it shows whatever account setAccount last
		// stored.
		final String text = String.format(TOTAL_CASH_FORMAT, AccountDisplayingRule.TOTAL_CASH.getLabel(),
			AccountDisplayingRule.TOTAL_CASH.getFormattedValue(cd, account));
		// The text goes into the header; the single summary row below it holds only an empty cell.
		exporter.beginTable(TableStyle.NORMAL, " ");
		exporter.beginHeader(HeaderStyle.NORMAL);
		exporter.addTextColumn(ColumnStyle.RIGHT, text, ColumnHint.LOW_HINT);
		exporter.endHeader();
		exporter.beginRow(RowStyle.SUMMARY);
		exporter.addEmptyCell(CellStyle.NORMAL);
		exporter.endRow();
		exporter.endTable();
	}

	private final class Model implements AccountCashBalanceModel {

		@Override
		public void setPeriod(@NotNull Date sinceDate, @NotNull Date toDate) {
			//nothing to do
		}

		@Override
		public void setAccount(@Nullable Account account) {
			// Shown only for a non-null account with a positive id whose futures cash
			// AccountStatementCentral reports as displayed. The && chain stops on null before
			// getAccountId is called. The table is not refreshed here; it shows the new account
			// only after nonHardUpdate.
			TotalCashPanel.this.setVisible(account != null && account.getAccountId() > 0 && AccountStatementCentral.isFuturesCashDisplayed(cd, account.getAccountKey()));
			TotalCashPanel.this.account = account;
		}

		@Override
		public void nonHardUpdate() {
			// Refreshes from the stored account, so setAccount must be called first or the table
			// keeps the previous account.
			tableModel.setAccount(account);
			tableModel.fireTableDataChanged();
		}
	}
}
