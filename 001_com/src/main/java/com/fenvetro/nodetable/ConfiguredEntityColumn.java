/*
 * Wraps one EntityColumn with its width and draggable and removable flags, and turns that into
 * text for saving a column layout. pack writes one column as colon-separated fields, and
 * storeColumnList or the static pack join several with commas. DefaultColumnList.parseColumnList
 * reads that text back. The prefix constants and removePrefix/removeReferenceKeyword strip the
 * markers that parsing finds at the front of stored names.
 */
package com.fenvetro.nodetable;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * The {@code ConfiguredEntityColumn} class holds a single entity column
 * together with its width, draggable and removable settings.
 * @param <E> entity type
 */
public class ConfiguredEntityColumn<E> {

    @NonNls
    public static final String THINKSCRIPT_PREDEFINED = "THINKSCRIPT_PREDEFINED_";
    @NonNls
    public static final String CONFIGURABLE_FUNDAMENTAL = "CONFIGURABLE_FUNDAMENTAL_";
    public static final String PARAMETERS_SEPARATOR = ";";
    @NonNls
    public static final String FALSE_SIGN = "F";
    /**
     * Lengths of the two prefixes, used by removePrefix to cut them off.
     */
    public static final int TS_PREFIX_LENGTH = THINKSCRIPT_PREDEFINED.length();
    public static final int FN_PREFIX_LENGTH = CONFIGURABLE_FUNDAMENTAL.length();

    /**
     * A width of 0 is left out of the packed text, so the width field comes out empty.
     */
    protected static final int UNDEFINED_WIDTH = 0;

    public final EntityColumn<E> column;
    /**
     * Each instance gets its own Name object, and DefaultColumnList matches keys with ==, so a key
     * identifies this wrapper instance rather than the column name.
     */
    public final Object columnKey;
    public final boolean isDraggable;
    public final boolean isRemovable;

    protected int width;

    public ConfiguredEntityColumn(EntityColumn<E> column) {
        this(column, UNDEFINED_WIDTH);
    }

    public ConfiguredEntityColumn(EntityColumn<E> column, int width) {
        this(column, true, true, width);
    }

    public ConfiguredEntityColumn(EntityColumn<E> column, boolean isDraggable, boolean isRemovable,
        int width)
    {
        this.column = column;
        this.isDraggable = isDraggable;
        this.isRemovable = isRemovable;

        this.width = width;
        // The key is built last from the column's name. A subclass overriding createColumnKey runs
        // before its own fields are set.
        columnKey = createColumnKey(column.getName());
    }

    public static String storeColumnList(ConfiguredEntityColumn... columns) {
        return storeColumnList(Arrays.asList(columns));
    }

    public static String storeColumnList(List<ConfiguredEntityColumn> columns) {
        StringBuilder data = new StringBuilder();
        for (ConfiguredEntityColumn column : columns)
            column.appendColumn(data);
        return data.toString();
    }

    void appendColumn(StringBuilder data) {
        if (data.length() > 0)
            data.append(',');
        data.append(pack());
    }

    /**
     * Fields are name, width, draggable and an optional removable field. For example, name "Last",
     * width 80 and both flags true give "Last:80:". An undefined width with both flags false gives
     * "Last::F:F". The name is escaped against ',' because commas separate columns in a stored
     * list.
     */
    public String pack() {
        @NonNls StringBuilder data = new StringBuilder();
        data.append(ThinkScriptRequest.escape(getConfiguredName(), ','));
        data.append(':');
        if (width != UNDEFINED_WIDTH)
            data.append(width);
        data.append(':');
        if (!isDraggable)
            data.append(FALSE_SIGN);
        if (!isRemovable)
            data.append(':').append(FALSE_SIGN);

        return data.toString();
    }

    @NonNls
    public String toString() {
        return "Column:" + (column != null ? column.getName() : "");
    }

    public int getWidth() {
        return width;
    }

    public String getConfiguredName() {
        return column.getSerializationString();
    }

    void setWidth(int width) {
        this.width = width;
    }

    /**
     * Equality and hashCode look only at the wrapped column, so two wrappers with different widths
     * or flags still compare equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ConfiguredEntityColumn))
            return false;
        EntityColumn c = ((ConfiguredEntityColumn)obj).column;
        return c != null ? c.equals(column) : column == null;
    }

    public int hashCode() {
        return column != null ?
            column.hashCode() : 0;
    }

    /**
     * The copy wraps whatever getColumnForTable returns and gets a fresh key, so
     * DefaultColumnList.getColumnIndex will not match it with the original's key.
     */
    public ConfiguredEntityColumn<E> createCopy() {
        return new ConfiguredEntityColumn<>(column.getColumnForTable(), isDraggable,
            isRemovable, width);
    }

    public static String pack(ConfiguredEntityColumn<?> ... columns) {
        StringBuilder sb = new StringBuilder();
        for (ConfiguredEntityColumn<?> column : columns)
            column.appendColumn(sb);
        return sb.toString();
    }

    protected Object createColumnKey(String value) {
        return new Name(value);
    }

    /**
     * Name does not override equals, so two keys holding the same text are still different keys.
     */
    public static class Name {
        protected final String value;

        protected Name(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }

    public static String removeReferenceKeyword(String scriptBody) {
        String reference = "reference";
        // Strips the keyword plus the one character that follows it, for example "reference X"
        // becomes "X".
        if (scriptBody.startsWith(reference)) {
            return scriptBody.substring(reference.length() + 1);
        }
        return scriptBody;
    }

    /**
     * Only the first matching prefix is removed. The predefined-script prefix is checked first,
     * and text with none of the prefixes is returned unchanged.
     */
    public static String removePrefix(String column) {
        if (column.startsWith(THINKSCRIPT_PREDEFINED)) {
            return column.substring(TS_PREFIX_LENGTH);
        } else if (column.startsWith(CONFIGURABLE_FUNDAMENTAL)) {
            return column.substring(FN_PREFIX_LENGTH);
        } else if (column.startsWith("Seahorse ")) {
            return column.substring("Seahorse ".length());
        } else {
            return column;
        }
    }

    public Object getHeaderValue() {
        return column.getHeaderValue();
    }
}
