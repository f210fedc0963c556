/*
 * Shows lookup matches in the popup of a PredictiveTextField and acts on mouse input. A click
 * commits a row or expands a partial one. Hovering selects the row under the pointer. highlight
 * builds bold HTML for matches of the field's search text. fitToWidth sizes a column to its
 * contents. The table and field hold references to each other, and hidePopup clears
 * mouseMotionFlag.
 */
package com.fenvetro.tos.ui.user.util.predict;

import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NonNls;

public abstract class PreviewTable extends CustomTableImpl {

    /**
     * Matches each run of non-'<' characters at the string start or right after '>', that is, text
     * outside tags. Applied to ":<b>US</b>" it removes ":" and "US", leaving "<b></b>".
     */
    private static final Pattern COMPILE = Pattern.compile("(?<=^|>)[^<]+");
    private final PredictiveTextField textField;
    
    @NonNls
    private static final int DESC_RIGHT_MARGIN = 40;
    
    /**
     * When false, the next mouse move only sets it and selects nothing, so the first move after
     * the popup is hidden never changes the selection.
     */
    private boolean mouseMotionFlag;

    protected PreviewTable(PreviewTableModel model, PredictiveTextField textField)  
    {
        super(model);
        this.textField = textField;
        setColorSchemeGetter(SeahorseTableDefaults.ZEBRA_TABLE_SCHEME_GETTER);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // rowAtPoint gives -1 below the last row, so such clicks are ignored.
                int row = rowAtPoint(e.getPoint());
                if (row >= 0) {
                    String text = (String) getModel().getValueAt(row, 0);
                    // A partial option replaces the text and restarts the lookup, while a full
                    // option commits the text and fires the field's action.
                    if (model.isPartialOption(row)) {
                        textField.setTextAndShowPopup(text);
                    } else {
                        textField.setFieldText(text);
                    }
                }
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                if (!mouseMotionFlag) {
                    mouseMotionFlag = true;
                    return;
                }

                int row = rowAtPoint(e.getPoint());
                if (row >= 0) {
                    setRowSelectionInterval(row, row);
                }
            }
        });
        setShowGrid(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setIntercellSpacing(new Dimension(0, 0));
        setBorder(BorderFactory.createEtchedBorder());
        // Needs textField, which is assigned above, to read the subject column width.
        resetColumnWidth();
    }
    
    /**
     * Wraps case-insensitive matches of the search text in bold HTML tags.
     */
    protected String highlight(String source) {
        // Returns source unchanged when source is null or the search text is blank. Matching is
        // case-insensitive but keeps the source's own casing. Adjacent matches merge into one bold
        // run. For search "ab" and source "xABab c", the do-while appends "AB" then "ab", giving
        // <html><body>x<b>ABab</b> c</body></html>.
        String text = textField.getSearchText();
        if (source != null) {
            if (text != null && !text.trim().isEmpty()) {
                text = text.trim();
                int len = text.length();
                int fromIndex = 0;
                int idx = 0;
                String uSource = source.toUpperCase();
                String uText = text.toUpperCase();
                StringBuilder sb = new StringBuilder("<html><body>");
                while (idx != -1) {
                    idx = uSource.indexOf(uText, fromIndex);
                    if (idx != -1) {
                        sb.append(source, fromIndex, idx).append("<b>");
                        int myidx = idx;
                        do {
                            String subtext = source.substring(myidx, myidx + len);
                            sb.append(subtext);
                            myidx += len;
                        } while (uSource.indexOf(uText, myidx) == myidx);
                        sb.append("</b>");
                        fromIndex = myidx;
                    } else {
                        sb.append(source.substring(fromIndex));
                        fromIndex = idx + len;
                    }
                }
                return sb.append("</body></html>").toString();
            }
        }
        return source;
    }

    protected static String removeHighlightNamespace(String source) {
        // Only the part from the first ':' onward loses its tag text, so the part before it passes
        // through unchanged.
        int namespaceIdx = source.indexOf(':');
        if (namespaceIdx == -1)
            return source;
        String withoutNamespace = source.substring(0, namespaceIdx);
        String namespace = source.substring(namespaceIdx);
        return withoutNamespace + COMPILE.matcher(namespace).replaceAll("");
    }

    /**
     * Asks the renderer for each row's preferred width in column num, then pins min, max and
     * preferred width to the widest plus DESC_RIGHT_MARGIN. An empty model, or zero widths
     * everywhere, leaves the column unchanged.
     */
    public void fitToWidth(int num) {
        int prefWidth = 0;
        TableModel model = getModel();
        TableColumn column = getColumnModel().getColumn(num);
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer == null) {
            renderer = getDefaultRenderer(Object.class);
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            Component c = renderer.getTableCellRendererComponent(this, model.getValueAt(i, num), false, false, i, 1);
            if (c.getPreferredSize().width > prefWidth) {
                prefWidth = c.getPreferredSize().width;
            }
        }
        if (prefWidth > 0) {
            column.setMinWidth(prefWidth + DESC_RIGHT_MARGIN);
            column.setMaxWidth(prefWidth + DESC_RIGHT_MARGIN);
            column.setPreferredWidth(prefWidth + DESC_RIGHT_MARGIN);
        }
    }

    /**
     * Pins column 0 to the field's subject column width, which is 80 unless the field overrides
     * getSubjectColumnWidth.
     */
    void resetColumnWidth() {
        TableColumn firstColumn = getColumnModel().getColumn(0);
        int width = textField.getSubjectColumnWidth();
        firstColumn.setMinWidth(width);
        firstColumn.setMaxWidth(width);
        firstColumn.setPreferredWidth(width);
    }
    
    public void setMouseMotionFlag(boolean mouseMotionFlag) {
        this.mouseMotionFlag = mouseMotionFlag;
    }
}
