/*
 * Shows a quote table, one row by default, where the user types or drops a symbol and sees its
 * quote. The shared SimpleFullQuoteEntityAgent canonizes typed or dropped symbols and turns them
 * into entities. Its entity list feeds the table model. The panel listens to that list to remember
 * the first row's symbol. It also listens to instrument events, so an unknown-symbol error for
 * that symbol shows a message and resets the table to one empty row. Its minimum and default
 * heights fit exactly one row plus the header.
 */
package com.fenvetro.tos.ui.user.mticker;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.SimpleFullQuoteEntityAgent;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTable;
import com.fenvetro.tos.ui.user.fullquote.FullQuoteTableModel;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.dnd.SymbolDropTarget;
import com.fenvetro.tos.ui.user.util.text.Labels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NonNls;

public class SearchSymbolPanel extends AbstractGadget implements EntityListListener<FullQuoteEntity>, InstrumentListener {
	/**
	 * Message template; %s receives the symbol reported as unknown.
	 */
	private static final String SYMBOL_DOESNT_EXIST = LocalizerHook.getString_u("userbase.mticker.SearchSymbolPanel.SymbolDoesntExist", //$NON-NLS-1$
			"Sorry, \"%s\" symbol is not found in our database");

	private final SimpleFullQuoteEntityAgent fullQuoteEntityAgent;

	/**
	 * Symbol of the first row of the entity list, or null when the list is empty or the symbol is
	 * empty; kept so unknown-symbol errors about other symbols can be ignored.
	 */
	private String quickQuoteSymbol;
	private final FullQuoteTable table;
	private final TosColumnList columnList;
	private final JComponent content;

	public SearchSymbolPanel(ContextDescriptor cd, @NonNls String columns, boolean multipleRows, boolean hideArrow) {
		super(cd, GadgetType.QUICK_QUOTE);

		// Hides the LOOKUP symbol action for this context descriptor.
		ActionRegistry.hideAction(cd, SymbolActionItem.LOOKUP);
		InstrumentAgent instrumentAgent = new InstrumentAgent(cd);

		content = UIName.set(new Box(BoxLayout.Y_AXIS), "SearchSymbolPanel.1");

		fullQuoteEntityAgent = new SimpleFullQuoteEntityAgent(cd, content);

		columnList = TosColumnListFactory.createColumnList();
		columnList.loadColumnList(FullQuoteColumn.getColumns(), columns);
		FullQuoteTableModel model = new FullQuoteTableModel(cd, fullQuoteEntityAgent.getEntityList(), columnList,
				new TosDefaultEditingStrategy<FullQuoteEntity>("SYMBOL") {
			@Override
			public Object setValueAt(ContextDescriptor cd, EntityColumn<FullQuoteEntity> column,
					FullQuoteEntity entity, int row, Object value) {
				// Edits to the symbol cell are trimmed and blank text becomes null, so " ibm "
				// reaches canonizeSymbol as "ibm" while "   " reaches it as null.
				String symbol = null;
				if (value != null) {
					symbol = ((String)value).trim();
					symbol = symbol.isEmpty() ? null : symbol;
				}

				return fullQuoteEntityAgent.createEntityForSymbol(Util.canonizeSymbol(symbol));
			}
		});
		model.setSortingModel(null);

		table = UIName.set(new FullQuoteTable(cd, fullQuoteEntityAgent, model) {
			@Override
			protected void updateEntity(SymbolDropTarget.SymbolData data, List<FullQuoteEntity> entities, int index) {
				// With multipleRows off, a dropped symbol always replaces row 0 whatever the drop
				// index, so the list keeps its single entry; with it on, the base table's handling
				// is used.
				if (multipleRows) {
					super.updateEntity(data, entities, index);
				} else {
					entities.set(0, fullQuoteEntityAgent.createEntityForSymbol(Util.canonizeSymbol(data.getValue())));
				}
			}
		}, "SearchSymbolPanel.2");
		table.getTableHeader().setReorderingAllowed(false);

		table.setRowSelectionAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// hideArrow blanks the header label of the "<arrow>" column.
		if (hideArrow) {
			model.setHeaderValue("<arrow>", null);
		}

		model.setHeaderValue("SYMBOL", Labels.SYMBOL);

		// In the vertical Box the add order stacks the header above the table.
		content.add(table.getTableHeader(), BorderLayout.NORTH);
		content.add(table, BorderLayout.CENTER);

		setContent(content);

		// Seeds the list with a single null symbol so the panel opens with one empty row.
		fullQuoteEntityAgent.setSymbols(Collections.<String>singletonList(null));

		// Listeners are registered last, after the table and the initial row exist.
		instrumentAgent.setListener(this);
		fullQuoteEntityAgent.getEntityList().addEntityListListener(this);
	}

	public SearchSymbolPanel(ContextDescriptor cd) {
		// Default setup: single-row mode with the arrow column header hidden.
		this(cd, "SYMBOL:50:F:F,LAST,NET_CHANGE,BID, ASK,<arrow>:10:F:F", false, true);
	}

	public Dimension calcMinimumSize(SeahorseLookAndFeel laf) {
		return new Dimension(0, calcHeight(laf));
	}

	public int calcDefaultHeight(SeahorseLookAndFeel laf) {
		return calcHeight(laf);
	}

	/**
	 * Sums the row height and the header height from the look-and-feel size schemes, each
	 * converted from font-size units to pixels, so the panel fits one header and one row.
	 */
	private static int calcHeight(SeahorseLookAndFeel laf) {
		int result = 0;

		FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();

		// calculate table height
		float height = laf.getControlsSizeScheme().getTableSizeScheme().getRowHeight();
		result += fontSizeResolver.convertFontSizeToPixels(height);

		// calculate table header height
		height = laf.getControlsSizeScheme().getTableHeaderSizeScheme().getHeaderHeight();
		result += fontSizeResolver.convertFontSizeToPixels(height);

		return result;
	}

	private void setQuickQuote(String symbol) {
		// Treats an empty symbol like null so both mean no symbol.
		if (symbol != null && symbol.isEmpty()) {
			symbol = null;
		}
		quickQuoteSymbol = symbol;
	}

	public void setQuickQuoteSymbol(String... symbols) {
		fullQuoteEntityAgent.setSymbols(Arrays.asList(symbols));
	}

	@Override
	public void entityListChanged(EntityList<FullQuoteEntity> list, List<FullQuoteEntity> changedEntities) {
		// Reacts only to the agent's own list; an empty list clears the tracked symbol.
		if (list == fullQuoteEntityAgent.getEntityList()) {
			setQuickQuote(!list.isEmpty() ? list.get(0).getSymbol() : null);
		}
	}

	@Override
	public void onInstrumentEvent(InstrumentEvent e) {
		if (e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR) {
			// Ignores unknown-symbol errors whose symbols do not include the one shown in the
			// first row.
			if(!e.getSymbols().contains(quickQuoteSymbol)) {
				return;
			}
			Dialogs.showErrorLater(content, String.format(SYMBOL_DOESNT_EXIST, quickQuoteSymbol));
			// clear
			quickQuoteSymbol = "";
			// The cast makes the varargs array hold one null element, restoring the same single
			// empty row the constructor creates.
			setQuickQuoteSymbol((String)null);
		}
	}

	public FullQuoteTable getTable() {
		return table;
	}
}
