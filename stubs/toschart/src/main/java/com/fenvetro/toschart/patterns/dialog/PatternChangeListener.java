// Stand-in for the chart engine (com.fenvetro.toschart): told when a pattern settings panel is
// edited.
package com.fenvetro.toschart.patterns.dialog;

public interface PatternChangeListener {
    void onChange();
}
