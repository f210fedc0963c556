/*
 * Puts symbols into the level II grid held by a GridPanelAllocator and then brings that grid to
 * the front. A direct action puts one symbol into the first-row cell for its type, widening the
 * grid when needed. The menu path shows a GridBuilderPanel submenu instead. Picking a cell there
 * expands the grid to the chosen size and writes the context's symbols into cells at index row *
 * columnCount + column. Symbols come from the context's full quote entities, or from its plain
 * symbol list when there are none.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.GridBuilderPanel;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

/**
 * An action menu item that opens the level II component for a specified symbol.
 * This menu item is intended for symbols that are added to a grid
 */
public class LevelIISymbolActionItem extends SymbolActionItem {
    // allocator of level II labels
    private final GridPanelAllocator allocator;

    /**
     * Creates an action menu item that will open the level II component for specified symbol
     * @param allocator allocator of level II labels
     */
    public LevelIISymbolActionItem(String name, GridPanelAllocator allocator) {
        super(name, CursorInfo.TOS_LEVEL_II.getCursor(), true);
        this.allocator = allocator;
    }


    @Override
    protected void executeSymbolAction(String symbol, ActionContext action_context) {
        // The final argument here is true, while the menu paths below pass false.
        setSymbol(allocator, symbol);
        toFront();
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // Returning null means the context offers no menu item for this action.
        if (!isAvailableFor(SymbolActionItem.getSymbol(action_context), action_context)) {
            return null;
        }

        List<String> symbols = getSymbols(action_context);
        // get(0) needs a non-empty list, so at least one symbol must come from full quotes or from
        // the context.
        String symbol = symbols.get(0);
        GridBuilderPanel grid_builder = GridBuilderPanel.createGridBuilder();
        // With several symbols, the builder is given their count before the user picks a cell.
        if (symbols.size() > 1) {
            grid_builder.setMultiSelectMode(symbols.size());
        }
        // The builder receives the allocator's current row and column counts.
        grid_builder.setBorderRowColumn(allocator.getRowCount(), allocator.getColumnCount());

        JMenu popup = UIName.set(new JMenu(name), "LevelIISymbolActionItem.1");
        popup.add(grid_builder);
        grid_builder.setListener(new GridBuilderPanel.Listener() {
            @Override
            public void cellSelected(int row_count, int column_count) {
                // clear the menu selection, then expand the grid
                MenuSelectionManager.defaultManager().clearSelectedPath();
                LevelIISymbolActionItem.this.allocator.expandGrid(row_count, column_count);

                if (symbols.size() > 1) {
                    int currentRow = 0;
                    int currentCol = 0;

                    // Cells fill across each row, then wrap at the chosen column_count. The index
                    // uses the allocator's column count after expansion. Rows past index 4 stop
                    // the loop, so extra symbols are dropped. Example: five symbols and
                    // column_count 2 fill (0,0), (0,1), (1,0), (1,1), (2,0).
                    for (String symbol : symbols) {
                        // fill row by row, wrapping at the selected column count
                        if (currentCol == column_count) {
                            currentCol = 0;
                            if (++currentRow > 4) {
                                break;
                            }
                        }

                        LevelIISymbolActionItem.this.allocator.setSymbol(currentRow
                                * LevelIISymbolActionItem.this.allocator.getColumnCount() + currentCol, symbol, false);
                        currentCol++;
                    }
                } else {
                    // One symbol goes into the bottom-right cell of the selection. Example:
                    // row_count 2 and column_count 3 on a three-column grid give index 1 * 3 + 2 =
                    // 5.
                    LevelIISymbolActionItem.this.allocator.setSymbol((row_count - 1)
                            * LevelIISymbolActionItem.this.allocator.getColumnCount() + column_count - 1, symbol, false);
                }
                LevelIISymbolActionItem.this.toFront();
            }
        });
        return popup;
    }

    private List<String> getSymbols(ActionContext action_context) {
        // Full quote entities take precedence, and the context's symbols are used only when that
        // list is empty.
        List<String> symbols = getSymbolsFromFullQuotes(action_context.getFullQuoteEntities());
        if (symbols.isEmpty()) {
            symbols = action_context.getSymbols();
        }
        return symbols;
    }

    private List<String> getSymbolsFromFullQuotes(List<FullQuoteEntity> entities) {
        List<String> result = new ArrayList<String>();
        for (FullQuoteEntity entity : entities) {
            result.add(entity.getSymbol());
        }
        return result;
    }

    protected void toFront() {
        Util.toFront(allocator.getGridContent());
    }


    private static void setSymbol(GridPanelAllocator allocator, String symbol) {
        // The grid keeps its row count and is expanded to at least column + 1 columns, so the
        // target cell in the first row exists. Example: a futures symbol gets column 2 and
        // expandGrid(rows, 3).
        int column = getColumnForSymbol(symbol);
        allocator.expandGrid(allocator.getRowCount(), column + 1);
        allocator.setSymbol(column, symbol, true);
    }



    private static int getColumnForSymbol(String symbol) {
        // The option check runs first, so a symbol matching both tests gets column 1.
        if (SymbolUtil.isOptionSymbol(symbol))
            return 1;
        if (SymbolUtil.isFuturesSymbol(symbol))
            return 2;
        return 0;
    }
}
