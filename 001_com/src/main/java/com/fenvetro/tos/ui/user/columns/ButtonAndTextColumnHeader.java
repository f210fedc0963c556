/*
 * Renders a table column header as a panel holding an icon button, optionally beside a text label
 * with a sort indicator, and routes clicks on that button to a listener. Each render call asks the
 * subclass for the column's icon, adjusts the border for that column and sets the sort order
 * shown, then returns the same content panel. addEventListeners attaches mouse listeners to the
 * table header. They find the button by hit-testing the header renderer of the column under the
 * pointer, repaint the header as the mouse moves, and copy the button's tooltip onto the header.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.nodetable.renderers.NodeTableHeaderRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SortingIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableHeaderBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.tables.DefaultTableColumnWithEditableHeader;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumnWithEditableHeader;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.tables.TosNodeTableWithEditableHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class ButtonAndTextColumnHeader<T extends TosNodeTableWithEditableHeader<?>> extends DefaultTableColumnWithEditableHeader<T> implements LAFAware {

  /**
   * Listener for a ButtonAndText header button click
   */
  public interface ButtonListener<T> {
    /**
     * Called from the header's mouse-pressed handler with the table whose header button was
     * pressed.
     */
    void buttonClicked(TosNodeTableWithEditableHeader<T> table);
  }

  /**
   * Shows the label text as a tooltip only when it is truncated. A label wanting 120 px in 80 px
   * gives the text; one wanting 60 px in 80 px gives null. With no label it is also null.
   */
  private final CustomPanel content = (CustomPanel) UIName.set(new CustomPanel(new BorderLayout(), SeahorseTableDefaults.TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER) {
      @Override
      public String getToolTipText() {
          if (label == null || label.getText() == null || label.getPreferredSize().width <= label.getWidth()) {
              return null;
          }
          return label.getText();
      }
  }, "ButtonAndTextColumnHeader.2");
    
  /**
   * Border and sort icon are shared state changed on each render call, so they hold the values of
   * the column painted last.
   */
  private final SeahorseTableHeaderBorder headerBorder = new SeahorseTableHeaderBorder();
  private final SortingIcon sortingIcon = new SortingIcon();
  
  /**
   * Hit-tested by findHeaderButton. Only its icon changes from column to column.
   */
  private final CustomLabel button = (CustomLabel) UIName.set(new LabelRenderer(), "ButtonAndTextColumnHeader.3");
  /**
   * Stays null with the button-only constructor, and the tooltip override above checks for that.
   */
  private CustomLabel label;  // only created by the column-based constructor

  protected ButtonAndTextColumnHeader(TosAbstractEntityColumn<?> column, String constraints) {
    // Places the button at WEST, then adds the label at the given constraints. Passing WEST as
    // well would displace the button in BorderLayout.
    this(BorderLayout.WEST);
    label = UIName.set(new CustomLabel(), "ButtonAndTextColumnHeader.1");
    label.setHorizontalAlignment(column.getAlignment());
    label.setColorSchemeGetter(SeahorseTableDefaults.TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER);
    // The sort indicator sits on the label, and its order is refreshed on each render call.
    label.setIcon(sortingIcon);
    label.setText(column.getGuiName());
    content.add(label, constraints);
  }

  protected ButtonAndTextColumnHeader(String buttonConstraints) {
      button.setColorSchemeGetter(SeahorseTableDefaults.TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER);
      content.add(button, buttonConstraints);
      // Both constructors reach this point, since the column constructor calls this one first.
      content.setBorder(headerBorder);
  }
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    TosNodeTable<?> nodeTable = (TosNodeTable<?>)table;
    // The icon is fetched for the column index passed in on every paint.
    updateIcon(getIcon(nodeTable, column));
    headerBorder.adjust(table, column);
    sortingIcon.setSortOrder(getSortOrder(column, nodeTable));
    return content;
  }

  protected SortOrder getSortOrder(int column, TosNodeTable<?> nodeTable) {
    return NodeTableHeaderRenderer.resolveColumnSortOrder(nodeTable, column);
  }
  
  protected void updateIcon(Icon icon) {
    button.setIcon(icon);
  }
  
  protected abstract Icon getIcon(TosNodeTable<?> table, int column);

  private static boolean isOnComponent(Component component, Point point) {
    return component.getBounds().contains(point);
  }

  /**
   * When column is non-null, a press counts only if the hit button belongs to that column's header
   * renderer. With column null, a press on any ButtonAndTextColumnHeader button in this header
   * calls buttonListener.
   */
  public static void addEventListeners(TosAbstractEntityColumnWithEditableHeader column, final NodeTable<?> table, final ButtonListener buttonListener) {
    final JTableHeader tableHeader = table.getTableHeader();
    tableHeader.addMouseListener(new MouseAdapter() {
        @Override
      public void mouseEntered(MouseEvent e) {
        tableHeader.repaint();
      }

      @Override
      public void mousePressed(MouseEvent e) {
        JComponent button = findHeaderButton(table, e);
        // Compares by reference and requires the column's editable header to be a
        // ButtonAndTextColumnHeader. A press off every button returns here when column is set.
        if (column != null && ((ButtonAndTextColumnHeader)column.getColumnEditableHeader()).button != button) {
          return;
        }
        if (button != null) {
          buttonListener.buttonClicked((TosNodeTableWithEditableHeader<?>)table);
        }
      }

      @Override
      public void mouseExited(MouseEvent e) {
        tableHeader.repaint();
      }
    });
  
    tableHeader.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
      public void mouseMoved(MouseEvent e) {
        // Repainting on each move keeps the header's hover look in step with the pointer.
        tableHeader.repaint();
  
        JComponent button = findHeaderButton(table, e);
        if (button != null) {
          tableHeader.setToolTipText(button.getToolTipText());
        } else {
          tableHeader.setToolTipText("");
        }
      }
    });
  }

  /**
   * Returns the button only when the pointer is over a column whose header renderer is a
   * ButtonAndTextColumnHeader whose icon is currently non-null, and the point falls inside the
   * button's bounds.
   */
  private static JComponent findHeaderButton(final NodeTable<?> table, MouseEvent e) {
    JTableHeader tableHeader = table.getTableHeader();
    int columnViewIndex = tableHeader.columnAtPoint(e.getPoint());
    if (columnViewIndex == -1) {
      return null;
    }

    TableColumn tc = table.getColumnModel().getColumn(columnViewIndex);
    TableCellRenderer tcr = tc.getHeaderRenderer();
    if (!(tcr instanceof ButtonAndTextColumnHeader)) {
      return null;
    }

    ButtonAndTextColumnHeader<?> renderer = (ButtonAndTextColumnHeader<?>)tcr;
    // The icon is refreshed for this column first, because the shared button may still hold the
    // icon of whichever column was painted last.
    renderer.updateIcon(renderer.getIcon((TosNodeTable<?>)table, columnViewIndex));
    if (renderer.button.getIcon() == null) {
      return null;
    }
    // Converts to renderer-local coordinates. A header rect at x=200 and a click at x=215 give
    // p.x=15, which is tested against the button bounds. The header rect starts at y=0, so y is
    // used as is.
    Rectangle rect = tableHeader.getHeaderRect(columnViewIndex);
    Point p = new Point(e.getX() - rect.x, e.getY());

    return isOnComponent(renderer.button, p) ? renderer.button : null;
  }

    @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    LAFUtil.updateComponentTreeUI(content);
  }
}
