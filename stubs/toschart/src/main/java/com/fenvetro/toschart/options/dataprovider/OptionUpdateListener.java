// Stand-in for the chart engine (com.fenvetro.toschart): told when the options of some symbols
// change.
package com.fenvetro.toschart.options.dataprovider;

import java.util.Collection;

public interface OptionUpdateListener {
    /**
     * @param symbols the underlying symbols whose options changed
     */
    void optionsUpdated(Collection<String> symbols);
}
