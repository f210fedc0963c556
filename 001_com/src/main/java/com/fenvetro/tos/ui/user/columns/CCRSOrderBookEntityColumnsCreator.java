/*
 * Supplies CCRS column instances to the inherited order book column creation logic, plus an arrow
 * column that shows nothing for hidden entries.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.helper.OrderBookEntityColumnHelper;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Comparator;

public class CCRSOrderBookEntityColumnsCreator extends OrderBookEntityColumnsCreator {

  @Override
  protected OrderBookEntityColumn createInstance(String header, String name, int columnCode, boolean isComparable, Comparator<OrderBookEntity> cmp, int alignment) {
    // Passes false for isComparable whatever the caller requests, while cmp is still forwarded.
    return new CCRSOrderBookEntityColumn(header, name, columnCode, false, cmp, alignment);
  }
  
  @Override
  protected OrderBookEntityColumn createInstance(String header, String guiName, String name, int columnCode, boolean isComparable, int alignment) {
    // This overload has no comparator; isComparable is passed through unchanged.
    return new CCRSOrderBookEntityColumn(header, guiName, name, columnCode, isComparable, null, alignment);
  }
  
  @Override
  protected TosEntityColumn<OrderBookEntity> getArrowColumn() {
    // Anonymous subclass of ArrowColumn with the default constructor, so it has no header icon and
    // the menu action key.
    return new ArrowColumn<OrderBookEntity>() {
      @Override
      public Object getValueAt(ContextDescriptor cd, OrderBookEntity bookEntity, int offset) {
        // Hidden entries return null before reaching the superclass.
        if (OrderBookEntityColumnHelper.isHiddenElement(bookEntity)) {
          return null;
        }
        return super.getValueAt(cd, bookEntity, offset);
      }
    };
  }
}
