/*
 * Extends a notes-capable order table with a bracket column drawn beside its rows, and draws the
 * rectangles that column reports over the table. setupOrderBracketPanel must be called to place
 * the table, its header and the bracket component into a parent panel. Until then the bracket
 * component is null, so context menus get no union data and setHeaderVisible does nothing. The
 * bracket component pushes rectangles through setOutlinedRects, which triggers a repaint that
 * outlines them in the selection colour. A right-click menu on a single order gets that order's
 * OrderUnion added to its action context.
 */
package com.fenvetro.tos.ui.user.bracket;

import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OrderBracketTable<T extends OrderBookEntity> extends UserNotesCommon.WithUserNotesTable<T>
  implements BracketComponent.OutlinedRectsListener
{
  private static final long serialVersionUID = 6557680737323543296L;

  private Collection<Rectangle> outlines;
  private BracketComponent<T> bracketComponent;
  private JPanel header;

  public OrderBracketTable(ContextDescriptor cd, ActionGroup actionGroup, NodeTableModel<T> orderDataNodeTableModel) {
    super(cd, actionGroup, orderDataNodeTableModel);
    OrderEntityColumnUtil.configureTable(this);
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Outlines stay null until the bracket component first reports rectangles. The previous colour
    // is restored afterwards so that later painting with the same Graphics is not tinted.
    if (outlines != null) {
      Color oldColor = g.getColor();
      g.setColor(getSelectionBackground());
      Graphics2D g2 = (Graphics2D) g;
      for (Rectangle rect : outlines) {
        g2.draw(rect);
      }
      g.setColor(oldColor);
    }
  }

  @Override
  public void setOutlinedRects(Collection<Rectangle> outlinedRects) {
    // The collection is kept as given, and repaint schedules paintComponent to draw it.
    outlines = outlinedRects;
    repaint();
  }

  public void setupOrderBracketPanel(JPanel parent) {
    setupOrderBracketPanel(parent, 0);
  }

  /**
   * Does nothing before setupOrderBracketPanel has created the header.
   */
  public void setHeaderVisible(boolean visible) {
    if (header != null)
      header.setVisible(visible);
  }

  /**
   * With scrollHeight above zero, the table and the bracket column are wrapped together in a
   * scroll pane, which is returned. Otherwise they go straight into parent and null is returned.
   * The header row puts the structure icon to the left of the table header, so both stay above the
   * body.
   */
  public JScrollPane setupOrderBracketPanel(JPanel parent, int scrollHeight) {
    JScrollPane scrollPane = null;
    bracketComponent = UIName.set(new BracketComponent<>(this, this), "OrderBracketTable.3");
    parent.setLayout(new BorderLayout());
    header = UIName.set(new JPanel(new BorderLayout()), "OrderBracketTable.1");
    header.add(bracketComponent.getStructureIconComponent(), BorderLayout.WEST);
    header.add(getTableHeader(), BorderLayout.CENTER);
    parent.add(header, BorderLayout.PAGE_START);
    if (scrollHeight > 0) {
      JPanel body = UIName.set(new JPanel(new BorderLayout()), "OrderBracketTable.2");
      body.add(this, BorderLayout.CENTER);
      body.add(bracketComponent, BorderLayout.WEST);
      // wrap in scrollpane & add component to track preferred size changes
      scrollPane = UIName.set(new JScrollPane(body) {
        @Override
        public Dimension getPreferredSize() {
          // Widens the preferred size by the bracket column's default width and fixes the height
          // at scrollHeight. For example, a 400-wide pane with a bracket default of 20 and
          // scrollHeight 150 asks for 420 by 150.
          return new Dimension(super.getPreferredSize().width + bracketComponent.getDefaultWidth(),
            scrollHeight);
        }
      }, "OrderBracketTable.4");
      parent.add(scrollPane, BorderLayout.CENTER);
    } else {
      parent.add(this, BorderLayout.CENTER);
      parent.add(bracketComponent, BorderLayout.WEST);
    }
    return scrollPane;
  }

  @Override
  public ActionContext getActionContext(MouseEvent me, ActionReason actionReason) {
    ActionContext context = super.getActionContext(me, actionReason);
    // Only menu requests whose context holds exactly one composite that is an order get the union
    // attached. Any other case, or an order that belongs to no union, returns the superclass
    // context unchanged.
    if (actionReason == ActionReason.MENU && bracketComponent != null && context != null) {
      List<Composite<?>> composites = context.getComposites();
      if (composites != null && composites.size() == 1) {
        Composite<?> composite = composites.get(0);
        if (composite instanceof OrderData) {
          OrderUnion<OrderData> union = bracketComponent.getOrderUnion((OrderData) composite);
          if (union != null) {
            return context.getCopyWithAdditionalData(union);
          }
        }
      }
    }
    return context;
  }
}
