/*
 * Creates column lists: plain default lists, lists parsed from a column map and list string, lists
 * from configured columns, and cached lists. The cached variant parses a list string once per
 * caller key and string, and stores the parsed columns in a static map shared by all instances. It
 * then fills each instance through createCopy. Its listeners are kept as keys of a weak map, so
 * registering a listener does not keep it reachable.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.ColumnListListener;
import com.fenvetro.nodetable.ConfiguredEntityColumn;
import com.fenvetro.nodetable.DefaultColumnList;
import com.fenvetro.nodetable.EntityColumn;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NonNls;

public class TosColumnListFactory {

    /**
     * Outer key is the caller's key and inner key the list string; the value holds the parsed
     * columns that every cached list with that key and string reads.
     */
    private static final Map<Object, Map<String, Collection<ConfiguredEntityColumn>>> CACHE = new HashMap<Object, Map<String, Collection<ConfiguredEntityColumn>>>();

    private TosColumnListFactory() {

    }

    public static TosColumnList createColumnList() {
        return new TosDefaultColumnList();
    }

    public static TosColumnList createColumnList(Map<String, ? extends EntityColumn> columns, @NonNls String list) {
        TosColumnList profileColumns = TosColumnListFactory.createColumnList();
        // Parsing is left to loadColumnList, which declares IllegalArgumentException for a bad
        // list.
        profileColumns.loadColumnList(columns, list);
        return profileColumns;
    }

    public static TosColumnList createColumnList(List<ConfiguredEntityColumn> configuredEntityColumns) {
        return new TosDefaultColumnList(configuredEntityColumns);
    }

    public static TosCachedColumnList createCachedList() {
        return new TosCachedColumnList();
    }

    private static class TosDefaultColumnList extends DefaultColumnList implements TosColumnList {

        public TosDefaultColumnList() {
            super();
        }

        public TosDefaultColumnList(List<ConfiguredEntityColumn> configuredEntityColumns) {
            super(configuredEntityColumns);
        }

    }

    public static class TosCachedColumnList extends TosDefaultColumnList {

        private final Map<ColumnListListener, Object> weakListenerList = new WeakHashMap<ColumnListListener, Object>();

        public void loadCachedColumnList(Object key, Map<String, ? extends EntityColumn> columnMap, String list, boolean fillEmpty) {
            Collection<ConfiguredEntityColumn> columns = getFromCache(key, list);
            // fillEmpty only matters on a cache miss, so a later call with the same key and list
            // but a different flag gets the first parse.
            if (columns == null)
                putToCache(key, list, columns = parseColumnList(columnMap, list, fillEmpty));
            // Old visible columns are dropped and each cached column is added through createCopy;
            // listeners are then told once.
            visibleColumns.clear();
            for (ConfiguredEntityColumn column : columns)
                visibleColumns.add(column.createCopy());
            fireColumnListChanged();
        }

        private static Collection<ConfiguredEntityColumn> getFromCache(Object key, String list) {
            Map<String, Collection<ConfiguredEntityColumn>> map = TosColumnListFactory.CACHE.get(key);
            return map != null ? map.get(list) : null;
        }

        private static void putToCache(Object key, String list, Collection<ConfiguredEntityColumn> columns) {
            Map<String, Collection<ConfiguredEntityColumn>> map = TosColumnListFactory.CACHE.get(key);
            // Creates the inner map on the first list string seen for a key.
            if (map == null)
                TosColumnListFactory.CACHE.put(key, map = new HashMap<String, Collection<ConfiguredEntityColumn>>());
            map.put(list, columns);
        }

        @Override
        protected void fireColumnListChanged() {
            synchronized (weakListenerList) {
                // Iterates over a snapshot of the keys, so a listener that adds or removes
                // listeners during its callback does not break the loop; the lock is held while
                // callbacks run.
                List<ColumnListListener> list = new ArrayList<ColumnListListener>(weakListenerList.keySet());
                for (ColumnListListener l : list)
                    l.columnListChanged(this);
            }
        }

        @Override
        public void addColumnListListener(ColumnListListener l) {
            // Null listeners are ignored; the stored value is unused and only the weak key
            // matters.
            if (l == null)
                return;
            synchronized (weakListenerList) {
                weakListenerList.put(l, null);
            }
        }

        @Override
        public void removeColumnListListener(ColumnListListener l) {
            if (l == null)
                return;
            synchronized (weakListenerList) {
                weakListenerList.remove(l);
            }
        }
    }
}
