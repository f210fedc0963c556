/*
 * Serves one shared JPanel as both the renderer and the editor component for table cells, and the
 * subclass refills it through updateData before each use. Renderer and editor calls both pass
 * through getTableCellEditor, which records the table's context descriptor in cd. For a null value
 * it skips updateData, so the panel keeps showing the previous cell's data. The panel's tooltip
 * prefers the tooltip of the child component under the mouse and falls back to its own.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractCellRendererEditorWithPanel extends AbstractCellEditor implements LAFAware, TableCellEditor, TableCellRenderer {

  private static final long serialVersionUID = 1L;

  /**
   * This field initializer calls the overridable createPanelLayout during construction, before any
   * subclass field is assigned. Overrides therefore must not rely on their own instance state.
   */
  protected final JPanel panel = (JPanel) UIName.set(new JPanel(createPanelLayout()) {
    @Override
    public String getToolTipText(MouseEvent event) {
        String toolTipText = AbstractCellRendererEditorWithPanel.this.getToolTipText(event);
        if (toolTipText != null && !toolTipText.isEmpty()) {
            return toolTipText;
        }
        return super.getToolTipText(event);
    }
},"AbstractCellRendererEditorWithPanel.1");
  /**
   * Overwritten on every render or edit call with the descriptor of the table being drawn, so it
   * reflects the last table used.
   */
  protected ContextDescriptor cd;
    
  protected AbstractCellRendererEditorWithPanel() {
    // empty
  }
  
  protected LayoutManager createPanelLayout() {
    return new BorderLayout();
  }
  
  protected abstract void updateData(Object value, JTable table);

  @Override
public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    return getTableCellEditor(table, value);
  }

  @Override
public Object getCellEditorValue() {
    // Always null, so when JTable stops an edit it passes null to the model's setValueAt, not
    // anything read from the panel.
    return null;
  }

  @Override
public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    return getTableCellEditor(table, value);
  }

  private Component getTableCellEditor(JTable table, Object value) {
      // The cast requires each table using this class to be a CdNodeTable. Any other JTable throws
      // ClassCastException here.
      cd = ((CdNodeTable)table).getContextDescriptor();
    
    // A null value returns the panel unchanged, still showing whatever the last updateData call
    // put in it.
    if (value != null) {
      updateData(value, table);
    }
    
    return panel;
  }

  @Override
public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    if (panel != null) {
      LAFUtil.updateComponentTreeUI(panel);
    }
  }
  
  private String getToolTipText(MouseEvent event) {
    // findComponentAt returns the deepest visible component at the point, for example a label
    // inside a nested panel.
    Component component = panel.findComponentAt(event.getPoint());
    // Excluding the panel itself means its own tooltip is reached only through super in the
    // override above.
    if (component != null && component instanceof JComponent && component != panel) {
        String toolTipText = ((JComponent)component).getToolTipText();
        if (toolTipText != null && !toolTipText.isEmpty()) {
            return toolTipText;
        }
    }
    return null;
  }

}
