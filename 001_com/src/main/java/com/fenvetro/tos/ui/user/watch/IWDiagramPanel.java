/*
 * Lays out one page of the index watch view: the IWDiagram chart on top, and below it the symbol
 * strip beside a column holding the symbol detail and the page number. The panel owns the page
 * window, an offset and a length into IWModel, and turns every page-relative index the children
 * ask for into a model index. It listens to mouse motion on the chart and the symbol strip and
 * finds the column under the pointer through whichever child raised the event. When that selection
 * changes, it repaints all three children. setSymbols shows a new page by clearing the selection
 * and making the chart recompute its scale and column width.
 */
package com.fenvetro.tos.ui.user.watch;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class IWDiagramPanel extends JPanel implements MouseListener, MouseMotionListener {

    /**
     * Lower bound returned by getMaxSymbolsOnPage, however narrow the space.
     */
    static final int MIN_SYMBOLS = 10;
    /**
     * Selection value meaning no column is under the pointer.
     */
    static final int UNDEFINED = -1;

    private static final String PAGE_NUMBER_FORMAT =
        LocalizerHook.getString_u("userbase.watch.IWDiagramPanel.PageNumberFormat",
                "Page %1$d of %2$d");

    private static final float GAP_FS = 1.0f; // font size

    private final IWModel model;

    private final IWDiagram diagram;
    private final IWSymbolsPanel symbolsPanel;
    private final IWSymbolDetail symbolDetailPanel;
    private final CustomLabel pageNumberLabel;
    private final JPanel bottomRight;

    /**
     * symbolIndex is relative to the page; indexOffset is the model index of the page's first
     * symbol, and length is the number of symbols on the page.
     */
    private int symbolIndex = UNDEFINED, indexOffset, length;

    public IWDiagramPanel(ContextDescriptor cd, IWModel model,
                          ResourceGetter<IndexWatchColorScheme> colorSchemeGetter)
    {
        super(new BorderLayout());
        this.model = model;

        diagram = UIName.set(new IWDiagram(cd, this, colorSchemeGetter), "IWDiagramPanel.1");
        diagram.addMouseListener(this);
        diagram.addMouseMotionListener(this);
        symbolsPanel = UIName.set(new IWSymbolsPanel(cd, this, colorSchemeGetter), "IWDiagramPanel.3");
        symbolsPanel.addMouseListener(this);
        symbolsPanel.addMouseMotionListener(this);
        symbolDetailPanel = UIName.set(new IWSymbolDetail(this, colorSchemeGetter), "IWDiagramPanel.6");
        pageNumberLabel = UIName.set(new CustomLabel(), "IWDiagramPanel.2");
        pageNumberLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The label's foreground is read from the index watch color scheme on each call, resolved
        // for the look and feel passed in, so it follows scheme changes.
        pageNumberLabel.setColorSchemeGetter(new SingleResourceGetter(
            laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
                @Override
                public Color getForegroundColor() {
                    return LAFUtil.resolve(laf, colorSchemeGetter).getPageNumberTextColor();
                }
            }
        ));
        JPanel bottom = UIName.set(new JPanel(new BorderLayout()), "IWDiagramPanel.4");
        bottomRight = UIName.set(new JPanel(new BorderLayout()), "IWDiagramPanel.5");

        // The empty borders give GAP_FS around the panel, a gap above the bottom row, and a gap
        // between the symbol strip and the right column.
        setBorder(new SeahorseEmptyBorder(GAP_FS));
        bottom.setBorder(new SeahorseEmptyBorder(GAP_FS, 0, 0, 0));
        bottomRight.setBorder(new SeahorseEmptyBorder(0, GAP_FS, 0, 0));

        add(diagram, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        bottom.add(symbolsPanel, BorderLayout.CENTER);
        bottom.add(bottomRight, BorderLayout.EAST);
        bottomRight.add(symbolDetailPanel, BorderLayout.NORTH);
        bottomRight.add(pageNumberLabel, BorderLayout.SOUTH);
    }

    public void setSymbols(int indexOffset, int length, int pageIndex, int pageCount) {
        symbolIndex = UNDEFINED;
        this.length = length;
        this.indexOffset = indexOffset;
        // pageIndex is zero-based and shown one-based, so with the default format page 0 of 3
        // reads "Page 1 of 3". With a single page the label is cleared.
        pageNumberLabel.setText(pageCount > 1 ?
                String.format(PAGE_NUMBER_FORMAT, pageIndex + 1, pageCount) :
                null);
        // The children recompute from the new window; the chart rebuilds its scale and column
        // width.
        diagram.init();
        symbolsPanel.init();
    }

    public int getDiagramType() {
        return model.getDiagramType();
    }

    private int getHorizontalInsets() {
        Insets insets = getInsets();
        return insets.left + insets.right;
    }

    /**
     * Takes the smaller of the two children's capacities. The chart spans the full inner width,
     * while the symbol strip shares its row with the right column, so that column's preferred
     * width is subtracted first. The result never drops below MIN_SYMBOLS.
     */
    public int getMaxSymbolsOnPage(int availableWidth) {
        availableWidth -= getHorizontalInsets();
        return Math.max(MIN_SYMBOLS,
                Math.min(
                        diagram.getMaxSymbolsFor(availableWidth),
                        symbolsPanel.getMaxSymbolsFor(availableWidth - bottomRight.getPreferredSize().width)
                )
        );
    }

    /**
     * invalidate marks the children for relayout, while repaint only schedules drawing; callers
     * pick either or both.
     */
    public void updatePanels(boolean invalidate, boolean repaint) {
        if (invalidate) {
            diagram.invalidate();
            symbolsPanel.invalidate();
            symbolDetailPanel.invalidate();
        }
        if (repaint) {
            diagram.repaint();
            symbolsPanel.repaint();
            symbolDetailPanel.repaint();
        }
    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Entering, moving or dragging over either child updates the selection, and leaving clears it.
     * Presses, releases and clicks do nothing.
     */
    public void mouseEntered(MouseEvent e) {
        process(e);
    }

    public void mouseExited(MouseEvent e) {
        updateSymbolIndex(UNDEFINED);
    }

    public void mouseDragged(MouseEvent e) {
        process(e);
    }

    public void mouseMoved(MouseEvent e) {
        process(e);
    }

    public FullQuote getFullQuote() {
        // Null when no column is selected; getSymbol and getSymbolWithoutDefaultNamespace behave
        // the same way.
        return isSymbolSelected() ? getFullQuote(symbolIndex) : null;
    }

    /**
     * The page index plus indexOffset gives the model index: with indexOffset 40, column 3 reads
     * model entry 43.
     */
    public FullQuote getFullQuote(int index) {
        return model.getFullQuote(indexOffset + index);
    }

    public int getSymbolCount() {
        return length;
    }

    public int getIndexOffset() {
        return indexOffset;
    }

    public int getSelectedSymbolIndex() {
        return symbolIndex;
    }

    public String getSymbol() {
        return isSymbolSelected() ? getSymbol(symbolIndex) : null;
    }

    public String getSymbolWithoutDefaultNamespace() {
        return isSymbolSelected() ? getSymbolWithoutDefaultNamespace(symbolIndex) : null;
    }

    public String getSymbol(int index) {
        return model.getSymbol(indexOffset + index);
    }

    public String getSymbolWithoutDefaultNamespace(int index) {
        return model.getSymbolWithoutDefaultNamespace(indexOffset + index);
    }

    boolean isSymbolSelected() {
        return symbolIndex != UNDEFINED;
    }

    private void process(MouseEvent e) {
        // An event from any other source keeps the current selection.
        int new_index = symbolIndex;
        if (e.getSource() == diagram)
            new_index = diagram.calculateSymbolIndex(e.getX(), e.getY());
        else if (e.getSource() == symbolsPanel)
            new_index = symbolsPanel.calculateSymbolIndex(e.getX(), e.getY());
        updateSymbolIndex(new_index);
    }

    private void updateSymbolIndex(int index) {
        // Repaints only when the selection actually changes, so pointer motion within one column
        // causes no redraw.
        if (symbolIndex != index) {
            symbolIndex = index;
            updatePanels(false, true);
        }
    }


}
