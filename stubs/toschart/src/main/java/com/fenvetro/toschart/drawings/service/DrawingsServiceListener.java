// Stand-in for the chart engine (com.fenvetro.toschart): a listener to changes of a user's drawings.
package com.fenvetro.toschart.drawings.service;

public interface DrawingsServiceListener {
    void processDrawingsEvent(DrawingsEvent event);
}
