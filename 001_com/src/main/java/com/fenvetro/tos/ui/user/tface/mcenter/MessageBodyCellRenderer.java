/*
 * Renders the MESSAGE column of the message table by refilling one MessageBodyComponent for each
 * cell. For each cell it sets the focus border, sets the text font and a matching HTML stylesheet
 * rule, applies the table's color scheme, then calls fill with the column width and whether
 * original text is wanted. Repaint and revalidate requests are dropped, since a renderer is only
 * painted in place by the table.
 */
package com.fenvetro.tos.ui.user.tface.mcenter;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.tface.mcenter.colors.TableMessageLAF;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NonNls;

public class MessageBodyCellRenderer
    extends MessageBodyComponent
    implements TableCellRenderer
{
    /**
     * Shared by every cell this renderer draws, so its focused state is reset on each call.
     */
    protected final SeahorseTableFocusBorder focusBorder = new SeahorseTableFocusBorder();

    public MessageBodyCellRenderer() {
        super(TableMessageLAF.getInstance(), false);
        // The inner empty border is GAP_FS minus the focus border's thickness, so total padding
        // stays GAP_FS; for example, a 0.25 thickness leaves 0.5 of empty border.
        setBorder(new SeahorseCompoundBorder(
                      focusBorder,
                      new SeahorseEmptyBorder(InfoLineEntityColumn.GAP_FS - focusBorder.getThicknessFs())
        ));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Empty cells return the component without refilling it.
        if (value == null)
            return this;

        final MessageInfoLine message = (MessageInfoLine) value;
        // The column's current pixel width is passed to fill so the text lays out to that width.
        final int availableWidth = table.getColumnModel().getColumn(column).getWidth();
        focusBorder.setFocused(hasFocus);
        // Assumes the hosting table is a CdNodeTable; any other table fails this cast.
        CdNodeTable<?> cdNodeTable = (CdNodeTable<?>) table;
        // Font and colors are set before fill so the text is laid out with the right font.
        updateTextComponent(cdNodeTable, message, isSelected, hasFocus, row, column);

        final ContextDescriptor cd = cdNodeTable.getContextDescriptor();
        fill(cd, message, availableWidth, MessageTextManager.shouldUseOriginalText(cd, message));

        return this;
    }

    protected void updateTextComponent(NodeTable<?> table, MessageInfoLine value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        final boolean isUrgent = InfoLineEntityColumn.isUrgent(value);
        // Urgent messages are drawn bold.
        textComponent.setFontSettings(isUrgent ? FontSettings.BOLD_FONT_SETTINGS : FontSettings.DEFAULT_FONT_SETTINGS);
        final Font font = textComponent.getFont();
        // The HTML content takes its font from the stylesheet, so a body rule copies the component
        // font. For example, family Dialog at size 12 for an urgent message gives "body {
        // font-family: Dialog; font-size: 12pt; font-weight: bold; }".
        @NonNls final String fontRule = "body { font-family: " + font.getFamily() +
                "; font-size: " + font.getSize() +
                "pt; font-weight: " + (isUrgent ? "bold;" : "normal;") + " }";

        final HTMLDocument document = (HTMLDocument) textComponent.getStyledDocument();
        final StyleSheet styleSheet = document.getStyleSheet();
        styleSheet.addRule(fontRule);
        textComponent.setDocument(document);

        // The table's renderer color scheme for this cell is adapted to a label-like text input
        // scheme.
        textComponent.setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(
            table.getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value)
        ));
    }

    @Override
    protected void updateColors(MessageInfoLine value) {
        // The account part takes its colors from the message look and feel's account scheme for
        // this message.
        accountComponent.setColorSchemeGetter(messageLaf.resolveAccountColorScheme(value));
    }

    // ----------------------- empty implementation of repainting methods -----------------------

    @Override
    public void revalidate() {}

    /**
     * These no-op overrides drop repaint and revalidate requests made while the renderer is being
     * filled, since the table paints the component itself.
     */
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {}

    @Override
    public void repaint(Rectangle r) {}

    @Override
    public void repaint() {}
}
