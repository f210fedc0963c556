/*
 * Lookup dialog tab where the user picks an instrument, browses its option chain, and selects an
 * option symbol by clicking a row. A symbol selector with its description sits above a wrapper
 * that shows either the options list or a no-options label, switched by the options model. Two
 * toolkit-wide mouse listeners, which only act while installListeners is in effect and until
 * removeListeners, react only to events from option tables. Hovering highlights the row under the
 * pointer, and a press stores that row's symbol and asks the dialog to make the selection, which
 * getSelectedSymbol then returns. The other tab hooks do nothing here.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.InformationLayoutListener;
import com.fenvetro.tos.ui.user.qsheet.NoOptionsLabel;
import com.fenvetro.tos.ui.user.qsheet.OptionsListPanel;
import com.fenvetro.tos.ui.user.qsheet.OptionsPanelModel;
import com.fenvetro.tos.ui.user.qsheet.OptionsTablePanel;
import com.fenvetro.tos.ui.user.qsheet.optionchain.MixedOCFilter;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.tables.TosDefaultEditingStrategy;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * This class provide the access to options to a SymbolLookupDialog itself.
 *
 */
public class OptionsLookupPanel extends JPanel implements SymbolLookupDialog.SymbolLookupTab {

	public OptionsLookupPanel(ContextDescriptor parentCD, final SymbolLookupDialog parent) {
		super(new BorderLayout());
		ContextDescriptor cd = new ContextDescriptor(parentCD);
		cd.bind(SymbolProperty.KEY);
		DescriptiveSymbolSelector symbolSelector = UIName.set(new DescriptiveSymbolSelector(cd,
				SymbolValidator.INSTRUMENT), "OptionsLookupPanel.1");
		JPanel symbolSelectorPanel = UIName.set(new JPanel(new BorderLayout(5, 5)),
				"OptionsLookupPanel.5");
		symbolSelectorPanel.add(symbolSelector.getSymbolSelectorOnly(), BorderLayout.WEST);
		symbolSelectorPanel.add(symbolSelector.getDescriptionComponent(), BorderLayout.CENTER);
		add(symbolSelectorPanel, BorderLayout.NORTH);
		final JPanel wrapperPanel = UIName.set(new JPanel(new BorderLayout()),
				"OptionsLookupPanel.2");
		final NoOptionsLabel noOptionsLabel = UIName.set(new NoOptionsLabel(),
				"OptionsLookupPanel.3");
		final OptionsPanelModel optionsModel = new OptionsPanelModel(cd);
		@NotNull MixedOCFilter filter = new MixedOCFilter(cd);
		// The layout listener is a no-op, so layout and column configuration requests from the
		// list are ignored in this tab.
		final OptionsListPanel optionsList = UIName.set(new OptionsListPanel(cd, optionsModel,
				new InformationLayoutListener() {
					@Override
					public void setInformationLayout(String infoLayout, boolean adjustText) {

					}

					@Override
					public void doConfigureColumns() {
					}
				}, new TosDefaultEditingStrategy<>(), false, true, true, filter),
				"OptionsLookupPanel.4");
		// Swaps the wrapper's content on each instrument change. The parent checks skip removeAll
		// and re-adding when the right component is already shown.
		optionsModel.addListener(new OptionsPanelModel.Adapter() {

			@Override
			public void onInstrumentChange() {
				if (optionsModel.isOptionsListEmpty()) {
					// The label's state is refreshed on every empty result, even when the label is
					// already displayed.
					noOptionsLabel.updateState(cd, optionsModel.getSymbol());
					if (noOptionsLabel.getParent() != wrapperPanel) {
						wrapperPanel.removeAll();
						wrapperPanel.add(noOptionsLabel, BorderLayout.NORTH);
					}
				} else if (optionsList.getParent() != wrapperPanel) {
					wrapperPanel.removeAll();
					wrapperPanel.add(optionsList, BorderLayout.CENTER);
				}

			}

		});
		// Call columns show the option code then the mark, and put columns show the same two in
		// reverse order.
		optionsModel.setTheoVisible(false);
		optionsModel.getCallColumnList().loadColumnList(FullQuoteColumn.getColumns(), "I.OPTION_CODE,MARK");
		optionsModel.getPutColumnList().loadColumnList(FullQuoteColumn.getColumns(), "MARK,I.OPTION_CODE");

		// The list is shown from the start, before any instrument change.
		wrapperPanel.add(optionsList, BorderLayout.CENTER);
		add(wrapperPanel, BorderLayout.CENTER);

		// Assigned in the constructor because the fields are final; they only receive events once
		// installListeners is called.
		mouseListener = new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (!(event instanceof MouseEvent)) return;
				MouseEvent me = (MouseEvent) event;
				Component invoker = me.getComponent();
				// Filters out everything except the option tables; the cast below relies on those
				// tables being BaseQuoteTable instances.
				if (!(invoker instanceof OptionsTablePanel.BalanceFilteringNodeTable)) return;
				BaseQuoteTable table = (BaseQuoteTable) invoker;
				if (me.getID() == MouseEvent.MOUSE_PRESSED) {
					int row = table.rowAtPoint(me.getPoint());
					// A press below the last row gives -1 and is ignored.
					if (row == -1) return;
					// The symbol is stored before makeSymbolSelection so the dialog can read it
					// through getSelectedSymbol.
					symbol = table.getEntity(row).getSymbol();
					parent.makeSymbolSelection();
				} else if (me.getID() == MouseEvent.MOUSE_ENTERED) {
					applySelection(table, me.getPoint());
				} else if (me.getID() == MouseEvent.MOUSE_EXITED) {
					table.getSelectionModel().removeSelectionInterval(0, table.getRowCount() - 1);
				}
			}
		};
		mouseMotionListener = new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (!(event instanceof MouseEvent)) return;
				MouseEvent me = (MouseEvent) event;
				Component invoker = me.getComponent();
				if (!(invoker instanceof OptionsTablePanel.BalanceFilteringNodeTable)) return;
				BaseQuoteTable table = (BaseQuoteTable) invoker;
				if (me.getID() == MouseEvent.MOUSE_MOVED) {
					applySelection(table, me.getPoint());
				}
			}
		};

	}

	/**
	 * Selects only the row under the point, or clears the whole selection when the point is over
	 * no row. For example, a pointer over row 3 sets the interval to 3 through 3.
	 */
	private static void applySelection(BaseQuoteTable table, Point point) {
		int index = table.rowAtPoint(point);
		if (index == -1) {
			table.getSelectionModel().removeSelectionInterval(0, table.getRowCount() - 1);
		} else {
			table.getSelectionModel().setSelectionInterval(index, index);
		}
	}

	/**
	 * Stays null until an option row is pressed.
	 */
	private String symbol;
	private final AWTEventListener mouseListener;
	private final AWTEventListener mouseMotionListener;

	@Override
	public void process(String key) {

	}

	public String getSelectedSymbol() {
		return symbol;
	}

	public void refreshSymbols() {

	}

	public void updateSymbols() {

	}
	
	@Override
	public Dimension getPreferredSize() {
		// Reports zero preferred size, so this panel does not enlarge its container's computed
		// size.
		return new Dimension(0,0);
	}

	/**
	 * The listeners are registered with the default toolkit and so see mouse events from every
	 * component, not only this panel's, until removeListeners is called.
	 */
	public void installListeners() {
		Toolkit.getDefaultToolkit().addAWTEventListener(mouseListener, AWTEvent.MOUSE_EVENT_MASK);
		Toolkit.getDefaultToolkit().addAWTEventListener(mouseMotionListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void removeListeners() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(mouseListener);
		Toolkit.getDefaultToolkit().removeAWTEventListener(mouseMotionListener);
	}
}
