/*
 * Keeps the table's columns in two lists. allColumns holds every configured column, and
 * visibleColumns holds those whose EntityColumn.isVisible passed for the context last given to
 * update or addColumn. Index-based methods, keys, widths and iteration all work on visibleColumns.
 * parseColumnList turns the comma- and colon-separated text written by ConfiguredEntityColumn.pack
 * back into configured columns, and loadColumnList installs them in both lists. Most changes end
 * with fireColumnListChanged, which passes this list to each registered ColumnListListener.
 */
package com.fenvetro.nodetable;

import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.columns.ArrowColumn;
import com.fenvetro.tos.ui.user.columns.EntityColumnUtils;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.tos.ui.user.tables.TosColumnMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class DefaultColumnList implements ColumnList {

    protected static final char DIVIDER = ',';

    /**
     * Width used by parseColumnList when a stored column has an empty width field.
     */
    static final int DEFAULT_WIDTH = 1;

    protected final List<ConfiguredEntityColumn> visibleColumns;
    /**
     * The list-taking constructor keeps the caller's list itself as allColumns, so later adds and
     * clears also change that list. visibleColumns starts as a separate copy.
     */
    private final List<ConfiguredEntityColumn> allColumns;

    /**
     * A copy-on-write list lets a listener add or remove listeners while fireColumnListChanged is
     * iterating.
     */
    protected final List<ColumnListListener> listenerList = new CopyOnWriteArrayList<>();

    /**
     * Set only while a width change is being fired, so width updates that listeners push back
     * during that fire are ignored.
     */
    private boolean isReentrant;

    public DefaultColumnList() {
        this(new ArrayList<>());
    }

    public DefaultColumnList(List<ConfiguredEntityColumn> configuredEntityColumns) {
        visibleColumns = new ArrayList<>(configuredEntityColumns);
        allColumns = configuredEntityColumns;
    }

    public DefaultColumnList(
        EntityColumn<?>... entityColumns)
    {
        this(Arrays.stream(entityColumns)
            .map(e -> new ConfiguredEntityColumn<>(e))
            .collect(Collectors.toList()));
    }

    @Override
    public int size() {
        return visibleColumns.size();
    }

    @Override
    public EntityColumn get(int columnIndex) {
        return visibleColumns.get(columnIndex).column;
    }

    @Override
    public ConfiguredEntityColumn getConfiguredColumn(int columnIndex) {
        return visibleColumns.get(columnIndex);
    }

    @Override
    public Object getColumnKey(int columnIndex) {
        return visibleColumns.get(columnIndex).columnKey;
    }

    @Override
    public int getColumnIndex(Object columnKey) {
        // Scans from the end and compares by identity, so only the exact key object from
        // getColumnKey matches.
        int i = visibleColumns.size();
        while (--i >= 0) {
            if (columnKey == visibleColumns.get(i).columnKey)
                return i;
        }
        return -1;
    }

    @Override
    public boolean addColumn(ContextDescriptor cd, EntityColumn column, String formulaAndAP) {
        // A new column goes at the end, or just before the last column when there are at least two
        // columns and the last one is not draggable. For example, with three visible columns and a
        // fixed last one, the new column lands at index 2.
        int index = visibleColumns.size();
        if (index >= 2 && !visibleColumns.get(index - 1).isDraggable) {
            index--;
        }

        // A width of -1 is not the undefined value 0, so pack will write "-1" into the width
        // field.
        ConfiguredEntityColumn<?> columnClass = createColumnClass(column, true, true, -1, formulaAndAP);
        // allColumns gets the column at the matching spot: appended when it goes at the visible
        // end, otherwise inserted just before the entry that currently sits at that visible index.
        if (visibleColumns.isEmpty() || index == visibleColumns.size()) {
            allColumns.add(columnClass);
        } else {
            for (int i = 0; i < allColumns.size(); i++) {
                ConfiguredEntityColumn configuredEntityColumn = allColumns.get(i);
                if (configuredEntityColumn == visibleColumns.get(index)) {
                    allColumns.add(i, columnClass);
                    break;
                }
            }
        }
        // A column hidden in this context stays in allColumns only and shows up after a later
        // update in which it is visible. The method returns true either way.
        if (column.isVisible(cd)) {
            visibleColumns.add(index, columnClass);
            fireColumnListChanged();
        }
        return true;
    }

    @Override
    public boolean removeColumn(int columnIndex) {
        // Only visibleColumns changes. allColumns still holds the entry, and update rebuilds the
        // visible list from it.
        if (!visibleColumns.get(columnIndex).isRemovable)
            return false;
        visibleColumns.remove(columnIndex);
        fireColumnListChanged();
        return true;
    }

    @Override
    public boolean moveColumn(int columnIndex, int newIndex) {
        // Listeners are notified even when the move is refused or is a no-op, so they can re-read
        // the list. Both the source and the target position must be draggable.
        if (!isMovable(columnIndex) || !isMovable(newIndex)) {
            fireColumnListChanged();
            return false;
        }
        if (columnIndex == newIndex) {
            fireColumnListChanged();
            return true;
        }

        // Removing first and then inserting at newIndex puts the column at newIndex in the
        // resulting list, for example moving index 1 to 3 in A,B,C,D gives A,C,D,B.
        ConfiguredEntityColumn column = visibleColumns.remove(columnIndex);
        visibleColumns.add(newIndex, column);
        fireColumnListChanged();
        return true;
    }

    @Override
    public boolean isMovable(int i) {
        return visibleColumns.get(i).isDraggable;
    }

    @Override
    public int getColumnWidth(int columnIndex) {
        return visibleColumns.get(columnIndex).getWidth();
    }

    @Override
    public List<ConfiguredEntityColumn> getConfiguredColumns() {
        return Collections.unmodifiableList(visibleColumns);
    }

    @Override
    public void setColumnWidths(int[] width) {
        if (isReentrant)
            return;

        // Walks the array from its end and copies only the widths that differ. Listeners are told
        // once, and only when at least one width changed.
        boolean isSame = true;
        int i = width.length;
        while (--i >= 0) {
            if (width[i] != visibleColumns.get(i).getWidth()) {
                isSame = false;
                visibleColumns.get(i).setWidth(width[i]);
            }
        }

        if (isSame)
            return;

        isReentrant = true;
        try {
            fireColumnListChanged();
        } finally {
            isReentrant = false;
        }
    }

    @Override
    public void setColumnWidth(int columnIndex, int width) {
        if (isReentrant)
            return;

        ConfiguredEntityColumn column = visibleColumns.get(columnIndex);
        if (column.getWidth() == width)
            return;

        column.setWidth(width);

        isReentrant = true;
        try {
            fireColumnListChanged();
        } finally {
            isReentrant = false;
        }
    }

    /**
     * Reads a stored layout with fillEmpty false, so unknown names are dropped rather than
     * replaced by placeholders.
     */
    public void loadColumnList(Map<String, ? extends EntityColumn> columnMap, String list)
        throws IllegalArgumentException
    {
        loadColumnList(parseColumnList(columnMap, list, false));
    }

    /**
     * Both lists receive the same entries, so any visibility filtering waits until update is
     * called.
     */
    public void loadColumnList(Collection<ConfiguredEntityColumn> c) {
        visibleColumns.clear();
        allColumns.clear();
        visibleColumns.addAll(c);
        allColumns.addAll(c);
        fireColumnListChanged();
    }

    public static List<ConfiguredEntityColumn> parseColumnList(Map<String, ? extends EntityColumn> columnMap, String list,
        boolean fillEmpty)
        throws IllegalArgumentException
    {
        // Unknown column names are skipped without error. Only an empty name, or too many fields,
        // throws.
        List<ConfiguredEntityColumn> columns = new ArrayList<>();

        if (list.isEmpty())
            return columns;

        char[] chars = list.toCharArray();
        StringBuilder token = new StringBuilder();
        int mode = 0; // 0: read name, 1: read width, 2: read draggable/movable, 3: read removable
        String[] curToken = new String[4];
        // The loop runs one step past the end and feeds a virtual comma, so the last column is
        // finished like the others. A NUL char also ends a column.
        for (int i = 0, n = chars.length + 1; i < n; i++) {
            char ch = (i < n - 1) ? chars[i] : DIVIDER;
            switch (ch) {
            case DIVIDER:
            case 0:
                curToken[mode] = token.toString().trim();
                if (curToken[mode].isEmpty())
                    curToken[mode] = null;
                token.delete(0, token.length());

                // then finish the column
                String columnName = curToken[0];
                int width = DEFAULT_WIDTH;
                boolean canDrag = true;
                boolean canRemove = true;

                // A non-numeric width makes parseInt throw NumberFormatException, which is an
                // IllegalArgumentException. Only the exact text "F" turns a flag off.
                if (curToken[1] != null)
                    width = Integer.parseInt(curToken[1]);
                if (curToken[2] != null)
                    canDrag = !ConfiguredEntityColumn.FALSE_SIGN.equals(curToken[2]);
                if (curToken[3] != null)
                    canRemove = !ConfiguredEntityColumn.FALSE_SIGN.equals(curToken[3]);
                if (columnName == null)
                    throw new IllegalArgumentException("Invalid char in '" + list + "' at " + i);
                String formulaAndAP = null;
                String customData = null;
                boolean seahorsePrefix = false;
                // For stored script columns the full formula is kept as customData, and the name
                // becomes the formula without a leading "reference " and without any text from the
                // first '('. For example "MyStudy(5)" becomes "MyStudy".
                if (columnName.startsWith(ConfiguredEntityColumn.THINKSCRIPT_PREDEFINED)) {
                    formulaAndAP = ConfiguredEntityColumn.removePrefix(ThinkScriptRequest.unescape(columnName, ','));
                    ThinkScriptRequest request = ThinkScriptRequest.parse(formulaAndAP);
                    columnName = ConfiguredEntityColumn.removeReferenceKeyword(request.getFormula());
                    int index = columnName.indexOf('(');
                    if (index >= 0)
                        columnName = columnName.substring(0, index);
                    customData = formulaAndAP;
                    if (columnMap instanceof TosColumnMap)
                        columnName = ((TosColumnMap)columnMap).convertStudyToColumnName(columnName);
                } else if (columnName.startsWith((ConfiguredEntityColumn.CONFIGURABLE_FUNDAMENTAL))) {
                    // Name and parameters are split at the first ';'. For example "X;abc" gives
                    // name "X" and customData "abc".
                    columnName = ConfiguredEntityColumn.removePrefix(columnName);
                    int separatorIndex = columnName.indexOf(ConfiguredEntityColumn.PARAMETERS_SEPARATOR);
                    customData = columnName.substring(separatorIndex + 1);
                    columnName = columnName.substring(0, separatorIndex);
                } else if (columnName.startsWith("Seahorse ")) {
                    // For columns stored with this prefix, the width is passed through
                    // LAFUtil.fontSizeFromPixels and a SeahorseConfiguredEntityColumn is built
                    // instead.
                    seahorsePrefix = true;
                    columnName = ConfiguredEntityColumn.removePrefix(columnName);
                }

                EntityColumn<?> addedColumn = (EntityColumn)columnMap.get(columnName);
                // Lookup falls back in order: a custom quote column when the undecorated name is a
                // custom quote key, then a placeholder if fillEmpty is set, then the map's
                // "FAKE_THINKSCRIPT_COLUMN" entry for script columns.
                if (addedColumn == null) {
                    String undecoratedName = EntityColumnDecorator.undecorateName(columnName);
                    if (CustomQuoteKey.isCustom(undecoratedName)) {
                        CustomQuoteKey key = CustomQuoteKey.getCustomQuoteIndex(undecoratedName);
                        addedColumn = FullQuoteColumn.addCustomQuoteColumn(key);
                    } else if (fillEmpty)
                        addedColumn = EntityColumnUtils.createEmptyColumn();
                }
                if (addedColumn == null && formulaAndAP != null) {
                    addedColumn = (EntityColumn<?>)columnMap.get("FAKE_THINKSCRIPT_COLUMN");
                }
                if (addedColumn != null) {
                    if (seahorsePrefix)
                        columns.add(new SeahorseConfiguredEntityColumn(
                            addedColumn, canDrag, canRemove, LAFUtil.fontSizeFromPixels(width)));
                    else
                        columns.add(createColumnClass(addedColumn, canDrag, canRemove, width, customData));
                }
                // The field slots and mode are reset so the next column starts reading from its
                // name.
                curToken[0] = null;
                curToken[1] = null;
                curToken[2] = null;
                curToken[3] = null;
                mode = 0;
                break;

            case ':':
                // After four ':' separators mode is 4, so a fifth one is rejected.
                if (mode >= curToken.length)
                    throw new IllegalArgumentException("Invalid char in '" + list + "' at " + i);

                curToken[mode] = token.toString().trim();
                if (curToken[mode].isEmpty())
                    curToken[mode] = null;
                token.delete(0, token.length());
                mode++;
                break;

            default:
                token.append(ch);
            }
        }
        // The move happens only for the first entry, so an arrow column elsewhere keeps its place.
        if (!columns.isEmpty() && (columns.get(0).column instanceof ArrowColumn)) {
            // a leading arrow column is moved to the end of the list
            columns.add(columns.remove(0));
        }
        return columns;
    }

    /**
     * Only visible columns are written, in their current order.
     */
    public String storeColumnList() {
        return ConfiguredEntityColumn.storeColumnList(visibleColumns);
    }

    @Override
    public void addColumnListListener(ColumnListListener l) {
        // Null listeners are ignored. The same listener can be added twice and is then called
        // twice.
        if (l == null)
            return;
        listenerList.add(l);
    }

    @Override
    public void removeColumnListListener(ColumnListListener l) {
        if (l == null)
            return;
        listenerList.remove(l);
    }

    @Override
    public void update(ContextDescriptor cd) {
        // The visible order is rebuilt from allColumns, while moveColumn reorders only
        // visibleColumns.
        visibleColumns.clear();
        for (ConfiguredEntityColumn c : allColumns) {
            if (c.column.isVisible(cd))
                visibleColumns.add(c);
        }
        fireColumnListChanged();
    }

    protected void fireColumnListChanged() {
        for (ColumnListListener listener : listenerList)
            listener.columnListChanged(this);
    }

    /**
     * The stored column is whatever getColumnForTable returns for the custom data, which may
     * differ from the map entry passed in.
     */
    protected static ConfiguredEntityColumn<?> createColumnClass(EntityColumn<?> column,
        boolean isDraggable, boolean isRemovable, int width, String customData)
    {
        return new ConfiguredEntityColumn<>(column.getColumnForTable(customData), isDraggable, isRemovable, width);
    }

    public String toString() {
        return getClass().getName() + "{" + size() + "}";
    }

    @Override
    public Iterator<EntityColumn> iterator() {
        return new Itr();
    }

    /**
     * Reads through size() and get(), so it follows the live visible list, and removing through it
     * is not supported.
     */
    private class Itr implements Iterator<EntityColumn> {

        int cursor;
        int lastRet = -1;

        @Override
        public boolean hasNext() {
            return cursor != size();
        }

        @Override
        public EntityColumn next() {
            try {
                EntityColumn next = get(cursor);
                lastRet = cursor++;
                return next;
            } catch (IndexOutOfBoundsException e) {
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
