/*
 * Implemented by objects that must recompute their values when a SeahorseLookAndFeel is applied.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

public interface LAFAware {

    void lookAndFeelUpdated(SeahorseLookAndFeel laf);
}
