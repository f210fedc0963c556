package com.fenvetro.nodetable;

import com.fenvetro.jnlp.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract table model that is backed by {@link EntityColumn} and has {@link EntityList} as rows source.
 *
 * @param <E> type of underlying entities
 */
public class NodeTableModel<E> extends AbstractTableModel implements ColumnListListener, EntityListListener<E>, SortingModelListener<E> {

    /**
     * Arrays are allocated at 1.5 times the needed size and replaced only when too small or over
     * twice the size. For example, 100 rows get 150 slots, which are reused while 100 to 200 slots
     * remain.
     */
    protected static final double ALLOCATION_RESERVE = 0.5;
    protected EntityList<E> entityList;
    protected ColumnList columnList;
    protected SortingModel<E> sortingModel;
    protected EditingStrategy<E> editingStrategy;

    // "dirty" flag, true only then table should be rebuilt at the next "get" operation
    protected boolean isDirty;

    // array for caching all rows. May be bigger than actual row count.

    protected Object[] entityAtRow;
    /**
     * offsetAtRow holds the position of a row inside its entity, from 0 to the entity length minus
     * one.
     */
    protected int[] offsetAtRow;
    /**
     * entityLen is indexed by entity position in the sorted list, not by row.
     */
    protected int[] entityLen;
    /**
     * entityLenAtRow repeats the entity's row count on every row that entity occupies.
     */
    protected int[] entityLenAtRow;
    // number of entries in arrays
    protected int rowCount;

    // arrays for sorting algorithm.

    private Object[] entityAtRowBeforeSort;
    /**
     * These snapshots are filled by performDataChanged just before a rebuild, so the old and new
     * layouts can be compared.
     */
    protected int[] entityLenAtRowBeforeSort;

    // Table repaint listener
    private SortingModelListener repaintListener;
    private static final Logger log2 = Logger.getInstance();
    private int contador=0;

    // ***** Creation and initialization ***************************************

    public NodeTableModel() {
        this(null, null);
    }

    /**
     * Null arguments are replaced by defaults. These create methods are overridable and run during
     * construction, before any subclass field initializers.
     */
    public NodeTableModel(EntityList<E> entityList, ColumnList columnList) {
        if (entityList == null)
            entityList = createDefaultEntityList();
        if (columnList == null)
            columnList = createDefaultColumnList();
        setEntityList(entityList);
        setColumnList(columnList);
        setSortingModel(createSortingModel());
        setEditingStrategy(createDefaultEditingStrategy());
    }

    /**
     * Makes this model unusable. Clears listeners to prevent memory leaks.
     */

    public void shutdown() {
        // The repaint listener is detached first, because setRepaintListener does nothing once the
        // sorting model is null.
        setRepaintListener(null);
        setEntityList(null);
        setColumnList(null);
        setSortingModel(null);
        setEditingStrategy(null);
    }

    /**
     * Sets this model to listen to {@link SortingModel} using specified repaintListener and removes previous listener.
     */

    void setRepaintListener(SortingModelListener listener) {
    	// Without a sorting model the listener is not stored either.
    	if (getSortingModel() == null) return;
        if (repaintListener != null)
            getSortingModel().removeSortingModelListener(repaintListener);
        repaintListener = listener;
        if (repaintListener != null)
            getSortingModel().addSortingModelListener(repaintListener);
    }


    // ***** Entity list utility methods ***************************************

    protected EntityList<E> createDefaultEntityList() {
        return new ArrayEntityList<E>();
    }

    public EntityList<E> getEntityList() {
        return entityList;
    }

    public void setEntityList(EntityList<E> entityList) {
        if (this.entityList == entityList)
            return;
        if (this.entityList != null)
            this.entityList.removeEntityListListener(this);
        this.entityList = entityList;
        if (this.entityList != null)
            this.entityList.addEntityListListener(this);
        // A null change list forces a full data-changed event.
        performDataChanged(null);
    }

    public void entityListChanged(EntityList<E> list, List<E> changedEntities) {
        performDataChanged(changedEntities);
    }

    /**
     * Performs data-only update check, firing {@link javax.swing.event.TableModelEvent} for the real underlying
     * entities modified in {@code changed} list. If {@code null} {@code changed} list is provided or some other
     * data-structure changes has happened, just performs global {@link #fireTableDataChanged()}.
     * <p>Should be updated to modifications in {@link #rowCount}, {@link #entityAtRow}, {@link #entityLenAtRow}
     *
     * @param changed list of changed entities or {@code null}
     */

    protected final void performDataChanged(List<E> changed) {
        markDirty();
        // changed is tested first, so setEntityList(null) never reaches entityList.isEmpty().
        // Without a cache there is nothing to compare against.
        if (changed == null || entityList.isEmpty() || entityAtRow == null) {
            fireTableDataChanged();
            return;
        }
        // save old rebuild cache
        System.arraycopy(entityAtRow, 0, entityAtRowBeforeSort, 0, rowCount);
        System.arraycopy(entityLenAtRow, 0, entityLenAtRowBeforeSort, 0, rowCount);
        int rowCountBeforeSort = rowCount;
        // rebuild new rows cache
        rebuild();
        // quick return if some other structure changed
        if (rowCount != rowCountBeforeSort || !Arrays.equals(entityLenAtRow, entityLenAtRowBeforeSort)) {
            fireTableDataChanged();
            return;
        }

        // Assumptions:
        //      1) no entities were changed while invoked method was executed
        //      2) changed entities list does not contain same entities

        // if row order is unchanged, update only the rows of changed entities
        HashSet<E> changedSet = new HashSet<E>(changed);
        // With the same row order, the loop steps by entity length so each entity is visited once
        // at its first row. For example, a changed 3-row entity at row 4 updates rows 4 to 6.
        if (Arrays.equals(entityAtRow, entityAtRowBeforeSort))
            for (int i = 0; i < rowCount; i += entityLenAtRow[i]) {
                Object e = entityAtRow[i];
                if (changedSet.contains(e))
                    fireTableRowsUpdated(i, i + entityLenAtRow[i] - 1);
            }
        else {
            // The order changed, so the unchanged prefix and suffix are trimmed by identity and
            // one update spans the rest. Stepping back by the length of the last row's entity
            // lands on the previous entity's last row.
            int last = rowCount - 1;
            int first;
            for (first = 0; first < last && entityAtRow[first] == entityAtRowBeforeSort[first] &&
                !changedSet.contains(entityAtRow[first]); first += entityLenAtRow[first])
                ;
            for (; last > first && entityAtRow[last] == entityAtRowBeforeSort[last] &&
                !changedSet.contains(entityAtRow[last]); last -= entityLenAtRow[last])
                ;
            fireTableRowsUpdated(first, last);
        }
    }

    // ***** Column list utility methods ***************************************

    protected ColumnList createDefaultColumnList() {
        return new DefaultColumnList();
    }

    public ColumnList getColumnList() {
        return columnList;
    }

    public void setColumnList(ColumnList columnList) {
        if (this.columnList == columnList)
            return;
        if (this.columnList != null)
            this.columnList.removeColumnListListener(this);
        this.columnList = columnList;
        if (this.columnList != null)
            this.columnList.addColumnListListener(this);
        performStructureChanged();
    }

    public void columnListChanged(ColumnList list) {
        performStructureChanged();
    }

    protected final void performStructureChanged() {
        markDirty();
        fireTableStructureChanged();
    }

    // ***** Sorting model utility methods **************************************

    protected SortingModel<E> createSortingModel() {
        return new DefaultSortingModel<E>();
    }

    @Nullable
    public SortingModel<E> getSortingModel() {
        return sortingModel;
    }

    /**
     * Both this model and the repaint listener move from the old sorting model to the new one.
     */
    public void setSortingModel(@Nullable SortingModel<E> sortingModel) {
        if (this.sortingModel == sortingModel)
            return;
        if (this.sortingModel != null)
            this.sortingModel.removeSortingModelListener(this);
        if (repaintListener != null && this.sortingModel != null)
            this.sortingModel.removeSortingModelListener(repaintListener);
        this.sortingModel = sortingModel;
        if (this.sortingModel != null) {
            this.sortingModel.addSortingModelListener(this);
            this.sortingModel.addSortingModelListener(repaintListener);
        }
        performStructureChanged();
    }

    /**
     * Any sorting change forces a full refresh and a re-sort on the next read.
     */
    public void sortingChanged(SortingModel<E> model) {
        performDataChanged(null);
    }

    // ***** Editing strategy utility methods **********************************

    protected EditingStrategy<E> createDefaultEditingStrategy() {
        return new DefaultEditingStrategy<E>();
    }

    public EditingStrategy getEditingStrategy() {
        return editingStrategy;
    }

    /**
     * This fires a structure change but does not mark the cache dirty.
     */
    public void setEditingStrategy(EditingStrategy editingStrategy) {
        this.editingStrategy = editingStrategy;
        fireTableStructureChanged();
    }

    // ***** Horizontal utility methods ****************************************

    public int getColumnCount() {
        return columnList == null ? 0 : columnList.size();
    }
    public EntityColumn getEntityColumn(int column) {
        return columnList.get(column);
    }

    public ConfiguredEntityColumn getConfiguredEntityColumn(int column) {
        //noinspection unchecked
        return columnList.getConfiguredColumn(column);
    }

    public Object getHeaderValue(int column) {
        return getConfiguredEntityColumn(column).getHeaderValue();
    }

    public String getColumnName(int column) {
        Object headerValue = getHeaderValue(column);
        return headerValue == null ? null : headerValue.toString();
    }

    // ***** Vertical utility methods with entities *****************************

    public int getRowCount() {
        // All row getters rebuild lazily, so counts reflect the latest changes.
        rebuildIfDirty();
        return rowCount;
    }
    
    public boolean validateEntityAndOffSet(int row) {
    	if (entityAtRow.length == 0 && offsetAtRow.length == 0) {
    		return false;
    	} else if (entityAtRow.length == 0 || offsetAtRow.length == 0) {
    		return false;
    	}
    	return true;
    }

    public E getEntity(int row) {
        rebuildIfDirty();
        if (entityAtRow.length == 0 && contador <=3) {
        	markDirty();
            rebuildIfDirty();
            contador++;
        } else if (entityAtRow.length == 0 && contador > 3) {
        	return null;
        }
        //noinspection unchecked
        return (E) entityAtRow[row];
    }

    public int getOffset(int row) {
        rebuildIfDirty();
        return offsetAtRow[row];
    }

    public int getEntityLength(int row) {
        rebuildIfDirty();
        if (entityLenAtRow.length == 0) {
        	markDirty();
            rebuildIfDirty();
            Logger.setDefaultDebugEnabled(true);
            log2.debug("__OUT_getEntityLength_ "+row + " __ "+entityLenAtRow.length);
        }
        return entityLenAtRow[row];
    }

    /**
     * Only the first row of each entity is tested, so the result is that entity's first row.
     * Returns -1 when nothing matches.
     */
    public int findRow(EntityFilter filter) {
        int n;
        rebuildIfDirty();
        n = rowCount;
        for (int i = 0; i < n; i++)
            if ((i == 0 || entityAtRow[i] != entityAtRow[i - 1]) && filter.accept(entityAtRow[i]))
                return i;
        return -1;    
    }
    
    
    // ***** Table model interface *********************************************

    @SuppressWarnings({"unchecked"})
    public Object getValueAt(int row, int column) {
        // The column value depends on both the entity and the row's offset inside it.
        return getEntityColumn(column).getValueAt(getEntity(row), getOffset(row));
    }

    public boolean isCellEditable(int row, int column) {
    	if (validateEntityAndOffSet(row)) {
    		return getEditingStrategy() != null && getEditingStrategy().isCellEditable(getEntityColumn(column), getEntity(row), getOffset(row));
    	}
        return false;
    }

    @SuppressWarnings({"unchecked"})
    public void setValueAt(Object value, int row, int column) {
        E entity = getEntity(row);
        Object newEntity = getEditingStrategy().setValueAt(getEntityColumn(column), entity, getOffset(row), value);
        ((EntityList)entityList).replaceEntity(entity, newEntity);
    }

    // ***** Rebuilding code ***************************************************

    /**
     * Marks table structure as "dirty".
     * Table will be rebuilt at the next demand of "dirty" table
     * (for example, after invocation of {@link #getRowCount()}).
     */

    protected void markDirty() {
        isDirty = true;
    }

    protected void clearDirty() {
        isDirty = false;
    }

    protected void rebuildIfDirty() {
        if (isDirty)
            rebuild();
    }

    /**
     * The cache is cleared as dirty only after both entities and row arrays are rebuilt.
     */
    protected void rebuild() {
        Comparator<E> comparator = null;
        if (sortingModel != null)
            comparator = (Comparator<E>) sortingModel.getComparator();
        List<E> entities = rebuildEntities(comparator);
        rebuildRowsCache(entities);
        clearDirty();
    }

    /**
     * Rebuild list of entries from the entity list
     *
     * @param comparator Comparator to sort value
     * @return List of entities, not {@code null}
     */

    protected List<E> rebuildEntities(Comparator<? super E> comparator) {
        // Sorting works on a copy, so the entity list order is never changed. A null list yields
        // no rows.
        List<E> entities = new ArrayList<E>(entityList == null ? Collections.<E>emptyList() : entityList);
        if (comparator != null)
            Collections.sort(entities, comparator);
        return entities;
    }

    /**
     * Rebuild rows cache based for the given list of entities.
     *
     * @param entities List of sorted entities
     */

    private void rebuildRowsCache(List <E> entities) {
        buildRowCountAndEntityLenArray(entities);
        int allocSize = (int) (rowCount * (1 + ALLOCATION_RESERVE));
        int allocThreshold = (int) (rowCount * (1 + 2 * ALLOCATION_RESERVE));
        // The snapshot arrays are sized here too, which keeps the copies in performDataChanged in
        // bounds.
        if (entityAtRowBeforeSort == null || entityAtRowBeforeSort.length < rowCount || entityAtRowBeforeSort.length > allocThreshold)
            entityAtRowBeforeSort = new Object[allocSize];
        if (entityAtRow == null || entityAtRow.length < rowCount || entityAtRow.length > allocThreshold)
            entityAtRow = new Object[allocSize];
        if (offsetAtRow == null || offsetAtRow.length < rowCount || offsetAtRow.length > allocThreshold)
            offsetAtRow = new int[allocSize];
        if (entityLenAtRow == null || entityLenAtRow.length < rowCount || entityLenAtRow.length > allocThreshold)
            entityLenAtRow = new int[allocSize];
        if (entityLenAtRowBeforeSort == null || entityLenAtRowBeforeSort.length < rowCount || entityLenAtRowBeforeSort.length > allocThreshold)
            entityLenAtRowBeforeSort = new int[allocSize];
        
        // Rows are laid out entity by entity. A 3-row entity gives three rows with offsets 0, 1
        // and 2, each carrying length 3.
        int row = 0;
        for (int i = 0; i < entities.size(); i++)
            for (int j = 0; j < entityLen[i]; j++) {
                entityAtRow[row] = entities.get(i);
                offsetAtRow[row] = j;
                entityLenAtRow[row] = entityLen[i];
                row++;
            }
    }

    /**
     * Creates {@link #rowCount} and {@link #entityLen} array for the given list of sorted entities
     *
     * @param entities List of sorted entities
     * @see {@link #getEntityLength(int)}
     */

    protected void buildRowCountAndEntityLenArray(List<E> entities) {
        // Uses the same reserve rule as the row arrays, but scaled by entity count.
        int entityCount = entities.size();
        int allocSize = (int) (entityCount * (1 + ALLOCATION_RESERVE));
        int allocThreshold = (int) (entityCount * (1 + 2 * ALLOCATION_RESERVE));
        if (entityLen == null || entityLen.length < entityCount || entityLen.length > allocThreshold)
            entityLen = new int[allocSize];
        int rowCount = 0;
        for (int i = 0; i < entityCount; i++) {
            entityLen[i] = calculateEntityLength(entities.get(i));
            rowCount += entityLen[i];
        }
        this.rowCount = rowCount;
    }

    /**
     * Returns number of rows, occupied by the given {@code entity}.
     *
     * @param entity Entity for calculation
     * @return Number of rows, occupied by given entity: positive integer
     */

    protected int calculateEntityLength(E entity) {
        // An entity always takes at least one row, even with no columns. Otherwise the tallest
        // column wins, so columns reporting 2 and 3 give 3.
        int len = 1;
        for (int i = getColumnCount(); --i >= 0; ) {
            len = Math.max(getEntityColumn(i).getEntityLength(entity), len);
        }
        return len;
    }



}
