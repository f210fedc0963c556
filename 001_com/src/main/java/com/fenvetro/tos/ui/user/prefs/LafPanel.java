/*
 * Callbacks and accessors that a look-and-feel preferences panel offers: reacting to a deleted
 * custom creator, selecting or building a look and feel from a creator, and exposing its
 * start-options manager and current key.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosCustomLafCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;

public interface LafPanel {
    void lafDeleted(TosCustomLafCreator selectedCustomLafCreator);

    void selectLaf(TosLookAndFeelCreator creator);

    SeahorseLookAndFeel createSelectedLaf(TosLookAndFeelCreator selected);

    AbstractStartOptionsManager getCfg();

    String getCurrentLafKey();
}
