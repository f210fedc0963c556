/*
 * Supplies the two table columns for quote-access rows: one shows the row's quote source
 * description, the other its access status description. A static block builds exactly one instance
 * per `Code`, stored under the enum name and handed out as a read-only map view. Each instance
 * switches on its own `code` to pick the cell value, the fixed width and the renderer color
 * getter. Widths come from `lookAndFeelUpdated`, which converts font sizes to pixels; until it
 * runs, both width fields are zero and `setupTableColumn` fixes columns at that width.
 */
package com.fenvetro.tos.ui.user.actaccnt;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.actaccnt.gadget.QuoteAccessStatus;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableColumn;

class QuoteAccessColumn extends TosAbstractEntityColumn<QuoteAccessEntity> implements LAFAware {
    /**
     * Color getters shared by both instances: the status column picks between the first two for
     * each row, and the source column always uses the third.
     */
    private static final SimpleForegroundLabelResourceGetter REALTIME_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_125, ColorKey.B_203);
    private static final SimpleForegroundLabelResourceGetter DELAYED_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_129, ColorKey.B_227);
    private static final SimpleForegroundLabelResourceGetter SOURCE_COLOR_GETTER = new SimpleForegroundLabelResourceGetter(ColorKey.D_TEXT_AND_VALUES, ColorKey.B_TEXT_AND_VALUES);

    private enum Code { QUOTE_SOURCE, STATUS }

    /**
     * Capacity 2 with load factor 1 gives a resize threshold of 2, so both entries fit without
     * rehashing.
     */
    private static final Map<String, QuoteAccessColumn> COLUMN_MAP = new HashMap<>(2, 1f);

    /**
     * Localized header text, falling back to the English default given here.
     */
    public static final String QUOTE_SOURCE = LocalizerHook.getString_u("userbase.actaccnt.QuoteAccessColumn.QuoteSource", "Quote source");
    public static final String STATUS = LocalizerHook.getString_u("userbase.actaccnt.QuoteAccessColumn.Status", "Status");

    static {
        // Static initializers run in textual order, so this block must stay below the map and
        // header constants, or it would put null headers into a null map; only the source column
        // is passed comparable=true.
        addColumn(QUOTE_SOURCE, Code.QUOTE_SOURCE, true);
        addColumn(STATUS, Code.STATUS, false);
    }

    private int sourceWidth;
    private int statusWidth;

 //-------------------------------------------- constructors  --------------------------------------------------------
    private final Code code;

    private QuoteAccessColumn(final String header, final Code code, final boolean comparable) {
        // `code.toString()` equals the enum name because `Code` does not override it, so the
        // column key matches the key that `addColumn` stores in the map.
        super(header, code.toString(), ColumnCategory.BASIC, false, 2, comparable, null);
        this.code = code;
    }

    private static void addColumn(String header, Code code, boolean comparable) {
        QuoteAccessColumn column = new QuoteAccessColumn(header, code, comparable);
        COLUMN_MAP.put(code.name(), column);
    }

    public static Map<String, QuoteAccessColumn> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

 //----------------------------------------- override methods ---------------------------------------------------------
    @Override
    public void setupTableColumn(final TableColumn column, final NodeTable<QuoteAccessEntity> table) {
        // Both enum constants are covered, so no default branch is needed.
        switch (code) {
            case QUOTE_SOURCE:
                ColumnHelper.fixColumnWidth(column, sourceWidth);
                break;
            case STATUS:
                ColumnHelper.fixColumnWidth(column, statusWidth);
                break;
        }
    }

    @Override
    public Object getValueAt(final ContextDescriptor cd, final QuoteAccessEntity entity, final int offset) {
        switch (code) {
            case QUOTE_SOURCE:
                // A null source or status on the entity would throw a NullPointerException here.
                return entity.getSource().getDescription();
            case STATUS:
                return entity.getStatus().getDescription();
            default:
                return null;
        }
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(final NodeTable<QuoteAccessEntity> table, final boolean isSelected,
        final boolean hasFocus, final int row, final int column, final Object value) {

        switch (code) {
            case QUOTE_SOURCE:
                return SOURCE_COLOR_GETTER;
            case STATUS:
                // Reads the status from the row's entity rather than from `value`, which holds
                // only the description string; any status other than REALTIME, null included, gets
                // the delayed colors.
                QuoteAccessStatus status = table.getEntity(row).getStatus();
                return status == QuoteAccessStatus.REALTIME ? REALTIME_COLOR_GETTER : DELAYED_COLOR_GETTER;
        }
        // The switch has no default, so the method needs this return; both constants return
        // earlier.
        return null;
    }

 //----------------------------------------- LAFAware methods ---------------------------------------------------------
    @Override
    public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
        FontSizeResolver resolver = laf.getFontSizeResolver();
        // Sizes are given in font units, so column widths scale with the look-and-feel font: 17
        // units for source, 10 for status.
        sourceWidth = resolver.convertFontSizeToPixels(17f);
        statusWidth = resolver.convertFontSizeToPixels(10f);
    }
}
