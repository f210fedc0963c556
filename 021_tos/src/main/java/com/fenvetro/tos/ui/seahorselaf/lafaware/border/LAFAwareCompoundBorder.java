/*
 * A compound border that forwards look-and-feel updates to its inside and outside borders.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware.border;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;

import javax.swing.border.Border;

public interface LAFAwareCompoundBorder extends LAFAware {
    Border getInsideBorder();
    Border getOutsideBorder();

    @Override
    default void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Null or non-LAFAware borders fail the instanceof check and are skipped.
        LAFAwareUtil.updateIfNeeded(getInsideBorder(), laf);
        LAFAwareUtil.updateIfNeeded(getOutsideBorder(), laf);
    }
}
