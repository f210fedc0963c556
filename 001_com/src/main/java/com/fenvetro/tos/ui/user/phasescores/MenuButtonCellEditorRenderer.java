/*
 * Serves as both renderer and editor for a table cell, using one shared label whose icon depends
 * on the mouse: only the row under the pointer shows an icon, a check mark when the MarkProvider
 * marks the value, otherwise a menu icon. Each render or edit call stores the cell's value and row
 * in fields. A mouse release on the label ends editing and then passes that stored row and value
 * to the listener.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class MenuButtonCellEditorRenderer<T> extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

  public interface Listener<T> {
    void buttonPressed(int row, T value);
  }

  public interface MarkProvider<T> {
    boolean isMarked(T value);
  }

  private final SeahorseCharacterIcon markIcon = new SeahorseCharacterIcon(IconFontCharacter.CHECK_MARK_SMALL);
  private final SeahorseCharacterIcon menuIcon = new SeahorseCharacterIcon(IconFontCharacter.MENU_SMALL);
  private final CustomLabel label;
  private final MarkProvider<T> markProvider;
  /**
   * Overwritten by every render and edit call; the mouse handler and getCellEditorValue read
   * whatever was stored last.
   */
  private T value;
  private int row;

  public MenuButtonCellEditorRenderer(Listener<T> listener, MarkProvider<T> markProvider) {
    this.markProvider = markProvider;

    label = new CustomLabel();
    label.setRequestFocusEnabled(false);
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER);

    label.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseReleased(MouseEvent e) {
        // Editing is stopped before the callback, so the table has left editing mode when the
        // listener runs.
        stopCellEditing();
        // With a null listener a release only ends editing.
        if (listener != null) {
          listener.buttonPressed(row, value);
        }
      }
    });
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
    boolean hasFocus, int row, int column)
  {
    update(value, row, table);
    return label;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    update(value, row, table);
    return label;
  }

  private void update(Object value, int row, JTable table) {
    // Unchecked cast under erasure, so no type check happens on this line.
    this.value = (T) value;
    this.row = row;

    // markProvider is consulted only for the hovered row, but it must be non-null whenever the
    // pointer is over a row.
    if (isHover(table)) {
      if (markProvider.isMarked(this.value)) {
        label.setIcon(markIcon);
      } else {
        label.setIcon(menuIcon);
      }
    } else {
      label.setIcon(null);
    }
  }

  private boolean isHover(JTable table) {
    Point mousePosition = GlobalMouseTracker.getMousePosition(table);
    // Without a known pointer position the cell counts as not hovered and shows no icon.
    if (mousePosition == null) {
      return false;
    } else {
      // rowAtPoint gives -1 outside every row, which never equals a real row index; row was set by
      // update just before this call.
      return table.rowAtPoint(mousePosition) == row;
    }
  }

  @Override
  public Object getCellEditorValue() {
    return value;
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    if (anEvent instanceof MouseEvent) {
      // A single click is enough to start editing, so the first press already reaches the label's
      // mouse listener; non-mouse events always start editing.
      return ((MouseEvent)anEvent).getClickCount() >= 1;
    } else {
      return true;
    }
  }

  /**
   * The label is created and held only here, so look-and-feel changes reach it only when the owner
   * calls this.
   */
  public void updateUI() {
    LAFUtil.updateComponentTreeUI(label);
  }
}
