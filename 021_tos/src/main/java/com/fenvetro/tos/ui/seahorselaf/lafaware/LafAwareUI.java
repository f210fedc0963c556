/*
 * Lets a UI delegate report which SeahorseLookAndFeel it currently reflects.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

public interface LafAwareUI {
    SeahorseLookAndFeel getCurrentLaf();
}
