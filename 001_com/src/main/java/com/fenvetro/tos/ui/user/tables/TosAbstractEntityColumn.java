/*
 * Base for table columns that adds a required column category, a display name, export and print
 * hooks and sorting on top of the node-table column. The constructor chooses the sort comparators:
 * comparable columns get a pair of TosColumnComparator objects that call back into
 * getComparableAt, and others take a supplied comparator and its reverse. Most hooks default to
 * nothing: no action key, tooltip, value write or exported value. The old two-argument value
 * accessors forward to context-aware versions with a null descriptor. The static scheme getters
 * give subclasses renderer color schemes built on the bright table cell scheme, with chosen
 * palette colors replaced.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.AbstractEntityColumn;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.export.CellStyle;
import com.fenvetro.tos.export.ColumnHint;
import com.fenvetro.tos.export.ColumnStyle;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionKey;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class TosAbstractEntityColumn<T> extends AbstractEntityColumn<T> implements TosEntityColumn<T> {
    public static final String HYPHEN_SIGN = "-";

    /**
     * Each getter builds its scheme from the palette of the look and feel it is given; this one
     * overrides only the foreground, with palette key B_257.
     */
    protected static final ResourceGetter<? extends ComponentColorScheme> GREEN = new SingleResourceGetter<>(
            laf -> new BrightTableCellRendererColorScheme(laf.getColorPalette()) {
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_257);
                }
            }
    );

    protected static final ResourceGetter<? extends ComponentColorScheme> BLUE = new SingleResourceGetter<>(
            laf -> new BrightTableCellRendererColorScheme(laf.getColorPalette()) {
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_259);
                }
            }
    );

    /**
     * Same foreground key as GREEN plus a background from palette key B_231; BLUE_GRAY pairs
     * BLUE's foreground key with that background, and GRAY changes only the background.
     */
    protected static final ResourceGetter<? extends ComponentColorScheme> GREEN_GRAY = new SingleResourceGetter<>(
            laf -> new BrightTableCellRendererColorScheme(laf.getColorPalette()) {
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_257);
                }
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_231);
                }
            }
    );

    protected static final ResourceGetter<? extends ComponentColorScheme> BLUE_GRAY = new SingleResourceGetter<>(
            laf -> new BrightTableCellRendererColorScheme(laf.getColorPalette()) {
                public Color getForegroundColor() {
                    return colorPalette.getColor(ColorKey.B_259);
                }
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_231);
                }
            }
    );

    protected static final ResourceGetter<? extends ComponentColorScheme> GRAY = new SingleResourceGetter<>(
            laf -> new BrightTableCellRendererColorScheme(laf.getColorPalette()) {
                public Color getBackgroundColor() {
                    return colorPalette.getColor(ColorKey.B_231);
                }
            }
    );

    /**
     * Name shown to users; toString returns it, and setGuiName may change it after construction.
     */
    protected String guiName;
    /**
     * Passed along with every header export; subclasses may assign their own hint.
     */
    protected ColumnHint exportHint = ColumnHint.DEFAULT_HINT;

    /**
     * Never null: the constructor rejects a null category with NullPointerException.
     */
    private final ColumnCategory category;

    protected TosAbstractEntityColumn(Object columnHeaderText, @NonNls String name,
                                      ColumnCategory category, boolean isResizable, int alignment,
                                      boolean isComparable, Comparator<T> defaultComparator) {
        // Uses the header text as the display name, so a null header object gives the name "null".
        this(columnHeaderText, String.valueOf(columnHeaderText), name, category,
                isResizable, alignment, isComparable, defaultComparator);
    }

    protected TosAbstractEntityColumn(Object columnHeaderText, String guiName, @NonNls String name,
                                      ColumnCategory category, boolean isResizable, int alignment,
                                      boolean isComparable, Comparator<T> defaultComparator) {
        super(name, columnHeaderText, isResizable, alignment);
        this.category = Objects.requireNonNull(category);

        this.guiName = guiName;

        // Initialize ascendingComparator & descendingComparator fields
        if (isComparable) {
            // A comparable column sorts through getComparableAt, which throws here unless a
            // subclass overrides it; passing a default comparator as well fails only when
            // assertions are enabled.
            assert defaultComparator == null;
            ascendingComparator = new TosColumnComparator<>(this, true);
            descendingComparator = new TosColumnComparator<>(this, false);
        } else {
            // use default comparators
            ascendingComparator = defaultComparator;
            // Without a default comparator, ascending becomes null and descending is left as the
            // base class holds it; with one, descending is its reverse.
            if (defaultComparator != null)
                descendingComparator = defaultComparator.reversed();
        }
    }

    @Override
    public ColumnCategory getColumnCategory() {
        return category;
    }

    public String getGuiName() {
        return guiName;
    }

    public void setGuiName(String guiName) {
        this.guiName = guiName;
    }

    /**
     * Sets both directions independently; no reversal is derived, so callers must pass each one
     * explicitly.
     */
    public void setComparators(Comparator<T> ascendingComparator, Comparator<T> descendingComparator) {
        this.ascendingComparator = ascendingComparator;
        this.descendingComparator = descendingComparator;
    }

    public ColumnHint getColumnHint() {
        return exportHint;
    }

    /**
     * Gets printing style based on column alignment
     */
    protected static ColumnStyle getColumnStyle(int alignment) {
        // Only the three Swing constants are mapped; LEADING or TRAILING, for example, reach the
        // exception, so exportHeader fails for such columns.
        if (alignment == SwingConstants.RIGHT)
            return ColumnStyle.RIGHT;
        if (alignment == SwingConstants.CENTER)
            return ColumnStyle.CENTER;
        if (alignment == SwingConstants.LEFT)
            return ColumnStyle.LEFT;
        throw new IllegalArgumentException("Unsupported horizontal alignment: " + alignment);
    }

    public ComparableValue getComparableAt(T entity, ComparableValue reusableComparable) {
        // Default for columns that cannot sort by value; a comparable column must override this,
        // or sorting with its TosColumnComparator throws. The comparator passes in a value reset
        // to NA, which an override can fill and return.
        throw new UnsupportedOperationException("No comparable available for column:" + getName());
    }

    public boolean isPrintable() {
        // Printing follows export support, so a column is printable only when isExportable is
        // overridden to return true.
        return isExportable();
    }

    public boolean isExportable() {
        // Export with style is not supported by default. It should be overridden to maintain custom style and behavior.
        return false;
    }

    public void exportHeader(Exporter exporter) {
        // A null header exports as an empty title; the style comes from the column alignment.
        String header_text = getHeaderValue() == null ? "" : getHeaderValue().toString();
        exporter.addTextColumn(getColumnStyle(getAlignment()), header_text, getColumnHint());
    }

    @Override
    public @Nullable ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset, @Nullable List<T> selected) {
        // No action is tied to any cell of this column by default.
        return null;
    }

    public String getToolTipText(ContextDescriptor cd, T entity, int offset) {
        return null;
    }

    @Deprecated
    @Override
    public final Object getValueAt(T entity, int index) {
        // Old entry point: it forwards with a null descriptor to the three-argument getValueAt and
        // is final, so overrides go to that version.
        return getValueAt(null, entity, index);
    }

    public Object getValueAt(ContextDescriptor cd, T entity, int index, TosNodeTableModel<T> tableModel) {
        // The table model is ignored by default.
        return getValueAt(cd, entity, index);
    }

    @Deprecated
    @Override
    public final void setValueAt(Object entity, int index, Object aValue) {
        // Forwards with a null descriptor to the four-argument setValueAt, which by default
        // ignores the write.
        setValueAt(null, entity, index, aValue);
    }

    /**
     * No-op, so values are not stored unless a subclass overrides this.
     */
    public void setValueAt(ContextDescriptor cd, Object entity, int index, Object aValue) {
    }

    public void export(ContextDescriptor cd, T entity, int index, Exporter exporter) {
        // Default export still writes one empty cell of normal style, so each exported row gets a
        // cell for this column.
        exporter.addEmptyCell(CellStyle.NORMAL);
    }

    public String toString() {
        // Uses the display name rather than the header object, so setGuiName also changes this
        // text.
        return guiName;
    }
}
