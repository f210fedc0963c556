/*
 * Sorts received lineage lines so that lines with the same version key stay together beneath their
 * shown parent line. Different groups are ordered by comparing their parent lines with the
 * configured column.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.ui.user.tables.TosColumnComparator;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

public class ReceivedLineageColumnComparator extends TosColumnComparator<SharedConfigReceivedLineageLine> {
    public ReceivedLineageColumnComparator(TosEntityColumn<SharedConfigReceivedLineageLine> column,
            boolean isAscending) {
        super(column, isAscending);
    }

    @Override
    public int compare(SharedConfigReceivedLineageLine o1, SharedConfigReceivedLineageLine o2) {
        // Within one version key, the shown parent line comes first, then the newest timestamps.
        // Equal timestamps are ordered by received type, then by name.
        if (o1.getVersionKey().contentEquals(o2.getVersionKey())) {
            if (o1.isShownParentLine()) {
                return -1;
            } else if (o2.isShownParentLine()) {
                return 1;
            }

            if (o2.getTimestamp() == o1.getTimestamp()) {
                if (o1.getReceivedType() == o2.getReceivedType()) {
                    return o1.getName().compareTo(o2.getName());
                } else {
                    return o1.getReceivedType().compareTo(o2.getReceivedType());
                }
            }
            return Long.compare(o2.getTimestamp(), o1.getTimestamp());
        }

        // Comparing the parent lines rather than the lines themselves keeps all children next to
        // their group when the column sort changes.
        return super.compare(o1.getShownParentLine(), o2.getShownParentLine());
    }
}
