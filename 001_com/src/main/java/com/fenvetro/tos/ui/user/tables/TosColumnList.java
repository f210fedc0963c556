/*
 * Column list that can be filled from a name-to-column map and a list string, and written back to
 * such a string.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;

import java.util.Map;

import org.jetbrains.annotations.NonNls;

public interface TosColumnList extends ColumnList {
    void loadColumnList(Map<String, ? extends EntityColumn> columns, @NonNls String list) throws IllegalArgumentException;

    String storeColumnList();
}
