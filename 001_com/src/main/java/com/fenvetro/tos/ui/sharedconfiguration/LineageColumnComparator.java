/*
 * Orders lineage table lines. Lines with the same version key sort newest first by timestamp;
 * lines with different keys are ordered by the column comparison applied to their parent lines.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.ui.user.tables.TosColumnComparator;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

public class LineageColumnComparator extends TosColumnComparator<SharedConfigLineageLine> {

    public LineageColumnComparator(TosEntityColumn<SharedConfigLineageLine> column, boolean isAscending) {
        super(column, isAscending);
    }

    @Override
    public int compare(SharedConfigLineageLine o1, SharedConfigLineageLine o2) {
        if (o1.getVersionKey().contentEquals(o2.getVersionKey())) {
            // The arguments are swapped to give descending time, and this branch does not consult
            // isAscending.
            return Long.compare(o2.getTimestamp(), o1.getTimestamp());
        } else {
            return super.compare(o1.getParentLine(), o2.getParentLine());
        }
    }
}
