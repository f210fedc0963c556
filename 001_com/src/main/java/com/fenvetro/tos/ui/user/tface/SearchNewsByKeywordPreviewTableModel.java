/*
 * Table model for the keyword suggestions: one column backed by a list of strings, which setData
 * replaces as a whole. Row count, emptiness and cell values all read that list.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.predict.PreviewTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchNewsByKeywordPreviewTableModel extends PreviewTableModel {

    private static final long serialVersionUID = 2098129760372665089L;
    private final List<String> data = new ArrayList<>();

    public SearchNewsByKeywordPreviewTableModel(ContextDescriptor cd) {
        // The base class is given one column. The context descriptor is not kept.
        super(1);
    }

    /**
     * The old rows are dropped first, then the new ones are copied in, and the table is told to
     * re-read every row. A null collection throws from addAll and leaves the model empty.
     */
    public void setData(Collection<String> keywordsList) {
        data.clear();
        data.addAll(keywordsList);
        fireTableDataChanged();
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    protected boolean isPartialOption(int rowIndex) {
        // Keyword suggestions are never marked as partial options.
        return false;
    }

    @Override
    public String getValueAt(int rowIndex, int columnIndex) {
        // The column index is ignored because the model has only one column. An index outside the
        // list throws.
        return data.get(rowIndex);
    }

}
