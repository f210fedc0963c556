package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.table.border.TableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;

/**
 * One instance renders every cell in turn. Painting is done by the UI delegate registered under
 * uiClassID.
 */
@SuppressWarnings("serial")

public class VolumeColumnRenderer extends JComponent implements TableCellRenderer {

    @NonNls
    private static final String uiClassID = "VolumeColumnRendererUI";

    public static final String KILO_SUFFIX = LocalizerHook.getString_u("userbase.acttrader."
        + "VolumeColumnRenderer.KiloSuffix", " K");

    private final TableFocusBorder focusBorder = new SeahorseTableFocusBorder();

    private PriceStat value;

    private Rectangle cellRect;
    private final ColumnData columnData;

    /**
     * Interface which providing methods used to render some volume column, like ASK, BID, Total volume, etc.
     */
    public static interface ColumnData {
        /**
         * Getting parts for volume rendering
         * @param value current price stat entity
         * @return array of parts
         */
        long[] getParts(PriceStat value);

        /**
         * Getting max value.
         * @param value current price stat entity
         * @return max necessary value
         */
        long getMax(PriceStat value);

        /**
         * Getting current value for text rendering
         * @param value current price stat entity
         * @return text value for rendering
         */
        long getValue(PriceStat value);
    }

    public VolumeColumnRenderer(ColumnData columnData) {
        this.columnData = columnData;
        setBorder(focusBorder);
        // Runs after the border is set so the delegate is installed on a fully configured
        // component.
        updateUI();
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Integer half of max, so with max 101 a value of 51 is shown but 50 is not.
     */
    public static boolean shouldShowValue(long max, long value) {
        return value > (max / 2);
    }

    /**
     * Values under 1000, negatives included, are printed exactly. Larger ones are truncated to
     * whole thousands, so 1999 becomes formatVolume(1) plus the suffix.
     */
    public static String shorterAmount(long value) {
        if (value < 1000) {
            return String.valueOf(value);
        } else {
            return CommonFormatters.formatVolume(value / 1000) + KILO_SUFFIX;
        }
    }

    @Override
    public void updateUI() {
        setUI(UIManager.getUI(this));
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // cellRect is null until getTableCellRendererComponent has run, so this must not be called
        // before then.
        size.width = cellRect.width;
        return size;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column)
    {
        cellRect = table.getCellRect(row, column, false);
        setValue((PriceStat) value);
        focusBorder.setFocused(hasFocus);
        return this;
    }

    public PriceStat getValue() {
        return value;
    }

    public void setValue(PriceStat value) {
        this.value = value;
    }

    public ColumnData getColumnData() {
        return columnData;
    }
}
