/*
 * Node table for options time and sales rows. Selection is by whole rows, and in-the-money row
 * coloring comes from an OTSTableColorSchemeGetter bound to this table.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.acttrader.ots.OptionsTSHistoryData;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;

import java.util.ArrayList;
import java.util.List;

class OptionsTimeSalesTable extends TosNodeTable<OptionsTSHistoryData> {
		public OptionsTimeSalesTable(ContextDescriptor cd, ActionGroup baseActionGroup, OptionsTimeSalesTableModel model) {
	    super(cd, baseActionGroup, model);
	    setFocusable(true);
	    setCellSelectionEnabled(false);
	    setRowSelectionAllowed(true);
	    setColumnSelectionAllowed(false);
	    // The getter keeps this table so that it can read the selection and each row's entity when
	    // it paints.
	    setColorSchemeGetter(new OTSTableColorSchemeGetter(this));
    }

    @Override
    protected Object getActionContextData(List<OptionsTSHistoryData> selected) {
        if (selected != null && !selected.isEmpty()) {
        	List<Object> list = new ArrayList<>(selected);
        	OptionsTSHistoryData optionsTSHistoryData = selected.get(0);
        	OrderData orderData = optionsTSHistoryData.createOrder();
        	if (orderData == null) {
        		return null;
        	}	
        	FullQuoteEntity fqe = new FullQuoteEntity(FullQuoteAgent.getFullQuote(cd, optionsTSHistoryData.getSymbol()));
        	fqe.setTemplateOrder(orderData);
        	fqe.setAnchorInstrument(optionsTSHistoryData.getInstrument());
        	list.add(fqe);
            return list;
        }
        return selected;
    }
}
