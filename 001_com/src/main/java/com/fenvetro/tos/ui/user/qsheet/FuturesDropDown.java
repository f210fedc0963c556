/*
 * A futures drop-down. Its header table shows the quote rows whose symbol equals the current
 * symbol, filtered from a shared entity list, and its expandable content lists the spreads of that
 * future. setSymbol re-runs the filter. setSpreads passes the matching spreads to the content and
 * picks static or drop-down mode from the order template. setStaticMode also recolors the header
 * for the chosen mode. changeColumnsSize keeps the header's and the content's column widths in
 * step, and clear detaches the list and the context.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityFilter;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.FilteredEntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.DropDownTable;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.fullquote.BaseQuoteTable;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosColumnListFactory;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.util.ExpandableConfigurator;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class FuturesDropDown extends DropDownTable {
    private final TosNodeTable<FullQuoteEntity> titleTable;
    private final FuturesTablePanel content;

    /**
     * Starts as an empty string, so only entities with an empty symbol pass until setSymbol is
     * called. A null symbol passes nothing.
     */
    private String symbol = "";
    private final FilteredEntityList<FullQuoteEntity> filteredList;
    private final ContextDescriptor cd;
    /**
     * The filter reads the symbol field each time it tests an entity, not a copy taken when it was
     * built.
     */
    private final EntityFilter<FullQuoteEntity> filter = quoteEntity -> symbol != null && symbol.equals(quoteEntity.getSymbol());

    public FuturesDropDown(ContextDescriptor cd, EntityList<FullQuoteEntity> list, String columns) {
        this.cd = cd;
        new ExpandableConfigurator(this).registerConfiguration(cd);
        content = UIName.set(new FuturesTablePanel(cd, columns), "FuturesDropDown.1");

        // The top inset equals the table row margin from the current look-and-feel's size scheme;
        // the other sides are zero.
        content.setBorder(new SeahorseEmptyBorder(new SingleResourceGetter<>(laf -> {
            TableSizeScheme tableSizeScheme = laf.getControlsSizeScheme().getTableSizeScheme();
            return new InsetsSizeSchemeImpl(tableSizeScheme.getRowMargin(), 0, 0, 0);
        })));

        setContent(content);
        filteredList = new FilteredEntityList<>(list, filter);
        TosColumnList columnList = TosColumnListFactory.createColumnList(FullQuoteColumn.getColumns(), columns);
        TosNodeTableModel<FullQuoteEntity> model = new TosNodeTableModel<>(cd, filteredList,
            columnList);
        model.setSortingModel(null);

        titleTable = UIName.set(new BaseQuoteTable(cd, ActionGroup.SYMBOL, model), "FuturesDropDown.2");
        titleTable.setRowSelectionAllowed(false);
        titleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        titleTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        titleTable.setShowHorizontalLines(false);
        // Column order and widths are locked for users. The widths are set only through
        // changeColumnsSize.
        titleTable.getTableHeader().setReorderingAllowed(false);
        titleTable.getTableHeader().setResizingAllowed(false);
        setHeaderTable(titleTable);

        // Called after titleTable is assigned, because the setStaticMode override dereferences it.
        setStaticMode(true);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // Setting the same filter again makes the list re-test its entities against the new
        // symbol.
        filteredList.setFilter(filter);
    }

    /**
     * Sets static mode and refreshes the header table colors to match it.
     */
    @Override
    public void setStaticMode(boolean staticMode) {
        super.setStaticMode(staticMode);
        // The getter checks isStaticMode when colors are resolved. Static mode uses the plain
        // table scheme; drop-down mode uses the drop-down table scheme. Either one is wrapped with
        // a lookup of the header row's entity.
        titleTable.setColorSchemeGetter(new SingleResourceGetter<>(laf -> {
            ColorScheme colorScheme = laf.getColorScheme();
            TableColorScheme tableColorScheme = isStaticMode() ? colorScheme.getTableColorScheme() : colorScheme.getDropDownTableColorScheme();
            return new ActiveFuturesTableColorScheme(tableColorScheme, laf, titleTable::getEntity);
        }));
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSpreads(OrderTemplate selectedTemplate, List<String> allSpreads) {
        // With no spreads, the drop-down collapses and turns static. The content keeps whatever
        // spreads it had before, because the method returns before setSpreads.
        if (allSpreads == null || allSpreads.isEmpty()) {
            setExpanded(false);
            setStaticMode(true);
            return;
        }

        List<String> curSpreads = getSpreadsForFutures(allSpreads, getSymbol());

        content.setSpreads(curSpreads);

        // Drop-down mode needs both a template other than SINGLE and at least one spread for this
        // future. In that branch the expanded state is left as it is.
        if (selectedTemplate != OrderTemplate.SINGLE && !curSpreads.isEmpty()) {
            setStaticMode(false);
        } else {
            setExpanded(false);
            setStaticMode(true);
        }
    }

    private static List<String> getSpreadsForFutures(List<String> spreads, String symbol) {
        // The first character of each spread is skipped before the prefix test. For example,
        // "=ABC1-ABC2" matches symbol "ABC1". Each spread must be at least one character long,
        // since substring(1) throws on an empty string.
        return spreads.stream().filter(spread -> spread.substring(1).startsWith(symbol))
            .collect(Collectors.toList());
    }

    public void changeColumnsSize(ColumnList clist) {
        // Widths are read in clist order and applied by index to the header's column list. The
        // content then gets the same column list.
        int[] widths = new int[clist.size()];
        for (int i = 0; i < clist.size(); i++) {
            widths[i] = clist.getColumnWidth(i);
        }
        titleTable.getModel().getColumnList().setColumnWidths(widths);
        content.changeColumnsSize(clist);
    }

    public void clear() {
        // Unhooks the filtered list from the shared source and detaches this drop-down's context
        // from its parent.
        filteredList.setParent(null);
        cd.detachFromParent();
    }
}
