/*
 * Paints the parent's symbols as a grid filled column by column, ten cells per column, with the
 * selected cell highlighted. Each cell shows its running number and its symbol. Layout counts come
 * from init() and pixel sizes from lookAndFeelUpdated. Painting, hit testing and the action
 * context all share the cell geometry of getSymbolRect and calculateSymbolIndex, which map between
 * symbol indexes and mouse positions so the action controller can offer symbol actions for the
 * cell under the pointer.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionController;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionProvider;
import com.fenvetro.tos.ui.user.actions.ActionReason;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class  IWSymbolsPanel extends JLabel implements LAFAware, ActionProvider {
  private static final int MAX_ROWS = 10;
  private static final float CELL_WIDTH_FS = 6f;
  private static final float CELL_HEIGHT_FS = 1.6f;
  private static final float TEXT_INSET_FS = 0.2f;

  private int cellWidth;
  private int cellHeight;
  private int lineThickness;
  private int textInset;

  private final ContextDescriptor cd;
  private final IWDiagramPanel parent;
  private final ResourceGetter<IndexWatchColorScheme> colorSchemeGetter;
  private IndexWatchColorScheme colorScheme;
  /**
   * Layout counts set by init(): rows is 10 once there is at least one full column and 0
   * otherwise, columns counts full columns, and rest counts symbols in a trailing partial column.
   */
  private int rows;
  private int columns;
  private int rest;
  private final boolean initialized;

  public IWSymbolsPanel(ContextDescriptor cd, IWDiagramPanel parent, ResourceGetter<IndexWatchColorScheme> colorSchemeGetter) {
    this.cd = cd;
    this.parent = parent;
    this.colorSchemeGetter = colorSchemeGetter;
    init();
    ActionController.install(this);

    // updateUI() is called from constructor of JLabel - we need to have object fully initialized before LAF updating
    this.initialized = true;
    updateUI();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    if (initialized) {
      LAFAwareUtil.updateToSeahorseIfNeeded(this);
    }
  }

  /**
   * Must be called again whenever the parent's symbol count changes, since sizing and painting
   * rely on these counts; e.g. 23 symbols give rows 10, columns 2, rest 3, and 7 symbols give rows
   * 0, columns 0, rest 7.
   */
  public void init() {
    rows = parent.getSymbolCount() >= MAX_ROWS ? MAX_ROWS : 0;
    columns = parent.getSymbolCount() / MAX_ROWS;
    rest = parent.getSymbolCount() % MAX_ROWS;
  }

  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    this.colorScheme = LAFUtil.resolve(laf, colorSchemeGetter);
    FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
    cellWidth = fontSizeResolver.convertFontSizeToPixels(CELL_WIDTH_FS);
    cellHeight = fontSizeResolver.convertFontSizeToPixels(CELL_HEIGHT_FS);
    lineThickness = fontSizeResolver.convertFontSizeToPixels(0.1f);
    textInset = fontSizeResolver.convertFontSizeToPixels(TEXT_INSET_FS);
  }

  @Override
  public ActionContext getActionContext(MouseEvent me, ActionReason reason) {
    int index = calculateSymbolIndex(me.getX(), me.getY());
    // -1 means the pointer is outside every symbol cell, so no action context is offered.
    if (index == -1)
      return null;
    if (reason == ActionReason.MENU) {
      // For a context menu, the active area is narrowed to the clicked cell.
      PointOfInterestResolver.overrideActiveArea(this, getSymbolRect(index));
    }

    return new ActionContext(cd, ActionGroup.SYMBOL, SymbolActionItem.MENU, parent.getSymbol(index), this, me);
  }

  @Override
  public Dimension getPreferredSize() {
    Insets insets = getInsets();
    // Width adds one column for a partial one; height always reserves ten rows, whatever the
    // symbol count.
    return new Dimension((columns + (rest > 0 ? 1 : 0)) * cellWidth + getHorizontalInsets(),
        MAX_ROWS * cellHeight + lineThickness + insets.top + insets.bottom);
  }

  @Override
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  private int getHorizontalInsets() {
    Insets insets = getInsets();
    return lineThickness + insets.left + insets.right;
  }

  int getMaxSymbolsFor(int width) {
    // Returns the number of whole columns that fit, times ten, e.g. width 130 with horizontal
    // insets 10 and cellWidth 60 gives 2 columns, so 20 symbols. Before the first look-and-feel
    // update cellWidth is 0, and this returns 0 instead of dividing.
    return cellWidth != 0 ? (width - getHorizontalInsets()) / cellWidth * MAX_ROWS : 0;
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (colorScheme == null) {
      return;
    }

    super.paintComponent(g);
    if (parent.getSymbolCount() == 0) {
      return;
    }
    SeahorseUIHints.tuneGraphics(g);

    g.setColor(colorScheme.getGridColor());
    int gridX = getGridX();
    int gridY = getGridY();
    int width = columns * cellWidth + lineThickness;
    int widthWithRest = width + (rest > 0 ? cellWidth : 0);

    int row = 0;
    int y = gridY;
    // One more line than the tallest column. Lines with index up to rest also span the partial
    // column, and later ones span only the full columns; e.g. 23 symbols draw 11 lines, indexes 0
    // to 3 across three columns and 4 to 10 across two.
    int rowLines = Math.max(rows, rest) + 1;
    while (row < rowLines) {
      g.fillRect(gridX, y, row > rest ? width : widthWithRest, lineThickness);
      row++;
      y += cellHeight;
    }

    // vertical lines
    int height = columns != 0 ? MAX_ROWS * cellHeight : rest * cellHeight + lineThickness;
    // Full-column lines are ten rows tall, or only rest rows tall when there is no full column;
    // heightOfRest is the length of lines bordering the partial column alone.
    int heightOfRest = rest != 0 ? rest * cellHeight + lineThickness : 0;

    int column = 0;
    int x = gridX;
    // Lines whose index exceeds columns border only the partial column; e.g. 23 symbols draw 4
    // vertical lines, indexes 0 to 2 at full height and index 3 three rows tall.
    int columnLines = columns + (rest > 0 ? 1 : 0) + 1;
    while (column < columnLines) {
      g.fillRect(x, gridY, lineThickness, column > columns ? heightOfRest : height);
      column++;
      x += cellWidth;
    }

    FontMetrics fm = g.getFontMetrics();
    for (int symbolIndex = 0; symbolIndex < parent.getSymbolCount(); symbolIndex++) {
      Rectangle symbolRect = getSymbolRect(symbolIndex);
      boolean selected = parent.getSelectedSymbolIndex() == symbolIndex;

      if (selected) {
        g.setColor(colorScheme.getSymbolsSelectedBackgroundColor());
        // The fill starts inside the cell's top and left grid lines so those lines stay visible.
        g.fillRect(symbolRect.x + lineThickness, symbolRect.y + lineThickness,
            symbolRect.width - lineThickness, symbolRect.height - lineThickness);
      }

      int textX = symbolRect.x + lineThickness + textInset;
      int textY = symbolRect.y + fm.getAscent() + textInset;

      g.setColor(selected ? colorScheme.getSymbolsSelectedTextColor() : colorScheme.getTextColor());
      // The shown number adds the parent's index offset; e.g. offset 20 and index 0 show "21.".
      g.drawString(parent.getIndexOffset() + symbolIndex + 1 + ".", textX, textY);
      String symbol = parent.getSymbolWithoutDefaultNamespace(symbolIndex);
      // The symbol is right-aligned, textInset from the cell's right edge.
      g.drawString(symbol, symbolRect.x + symbolRect.width - fm.stringWidth(symbol) - textInset, textY);
    }
  }

  /**
   * Column-major layout: index 23 lands in column 2, row 3.
   */
  private Rectangle getSymbolRect(int symbolIndex) {
    int cellX = getGridX() + (symbolIndex / MAX_ROWS) * cellWidth;
    int cellY = getGridY() + (symbolIndex % MAX_ROWS) * cellHeight;
    return new Rectangle(cellX, cellY, cellWidth, cellHeight);
  }

  private int getGridX() {
    return getInsets().left;
  }

  private int getGridY() {
    return getInsets().top;
  }

  int calculateSymbolIndex(int mouseX, int mouseY) {
    int gridX = getGridX();
    int gridY = getGridY();
    // cast coordinates in grid
    int x = mouseX - gridX - lineThickness;
    int y = mouseY - gridY - lineThickness;
    // Points above, below or left of the grid miss. Points to the right can still map to an index
    // past the count, which the final check rejects.
    if (y < 0 || y >= MAX_ROWS * cellHeight || x < 0)
      return -1;
    int y_index = y / cellHeight;
    int x_index = x / cellWidth;
    // Same column-major order as getSymbolRect, with 10 matching MAX_ROWS; e.g. x_index 2 and
    // y_index 3 give 23.
    int index = x_index * 10 + y_index;
    return index < parent.getSymbolCount() ? index : -1;
  }
}
