/*
 * Order book column variant that blanks out hidden entries. Their cell values come back null
 * except for column code 3, and their cells are painted with the table's plain background instead
 * of the normal styling. Helpers come from OrderBookEntityColumnHelper's CCRS factory. The full
 * column set is built once, in the static initializer, by CCRSOrderBookEntityColumnsCreator.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.helper.OrderBookEntityColumnHelper;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Comparator;
import java.util.Map;

public class CCRSOrderBookEntityColumn extends OrderBookEntityColumn {

  /**
   * Built once at class load. getColumns hands this same map instance to every caller.
   */
  private static final Map<String, TosEntityColumn<OrderBookEntity>> COLUMNS;
  
  static {
    CCRSOrderBookEntityColumnsCreator creator = new CCRSOrderBookEntityColumnsCreator();
    COLUMNS = creator.getColumns();
  }
  
  public static Map<String, TosEntityColumn<OrderBookEntity>> getColumns() {
    return COLUMNS;
  }

  /**
   * Package-private constructors, reached through CCRSOrderBookEntityColumnsCreator in this
   * package.
   */
  CCRSOrderBookEntityColumn(String header, String name, int columnCode, boolean isComparable, Comparator<OrderBookEntity> cmp, int alignment) {
    super(header, name, columnCode, isComparable, cmp, alignment);
  }

  CCRSOrderBookEntityColumn(String header, String guiName, String name, int columnCode, boolean isComparable, Comparator<OrderBookEntity> cmp, int alignment) {
    super(header, guiName, name, columnCode, isComparable, cmp, alignment);
  }

  @Override
  protected OrderBookEntityColumnHelper createHelper(ContextDescriptor cd, OrderBookEntity entity) {
    // Supplies the CCRS helper in place of the superclass's helper for each entity.
    return OrderBookEntityColumnHelper.createCCRSHelper(cd, entity);
  }
  
  @Override
  public Object getValueAt(ContextDescriptor cd, OrderBookEntity bookEntity, int offset) {
    // For hidden elements only column code 3 still shows its value; every other code yields null.
    if (OrderBookEntityColumnHelper.isHiddenElement(bookEntity) && columnCode != 3) {
      return null;
    }
    return super.getValueAt(cd, bookEntity, offset);
  }
  
  @Override
  public void configureCellRenderer(ConfigurableRenderer component, NodeTable<OrderBookEntity> table, Object entity, int offset, boolean isSelected, boolean hasFocus, boolean isEditable, Object value) {
    // Hidden entries skip the superclass configuration entirely and keep only the table's
    // background.
    if (OrderBookEntityColumnHelper.isHiddenElement(entity)) {
      component.setBackground(table.getBackground());
    } else {
      super.configureCellRenderer(component, table, entity, offset, isSelected, hasFocus, isEditable, value);
    }
    
  }

}
