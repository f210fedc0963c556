// Stand-in for the chart engine (com.fenvetro.toschart): a control that can show that its value is
// wrong.
package com.fenvetro.toschart.widgets;

import javax.swing.JComponent;

public interface ErrorProneComponent<T extends JComponent> {
    T getView();

    boolean isErrorState();

    void setErrorState(boolean errorOccurred);
}
