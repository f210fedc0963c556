// Stand-in for the chart engine (com.fenvetro.toschart): what the pattern dialogs take their look
// from.
package com.fenvetro.toschart.patterns.laf;

import com.fenvetro.toschart.laf.DialogComponentFactory;

public interface PatternsLafOwner {
    DialogComponentFactory getDialogComponentFactory();
}
