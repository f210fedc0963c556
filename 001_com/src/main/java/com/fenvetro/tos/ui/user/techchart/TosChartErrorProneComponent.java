/*
 * Adapts a component that is both a JComponent and ErrorProne to the chart's ErrorProneComponent
 * interface by returning it as the view and forwarding error state reads and writes to it.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;
import com.fenvetro.toschart.widgets.ErrorProneComponent;

import javax.swing.JComponent;

public class TosChartErrorProneComponent<T extends JComponent & ErrorProne> implements ErrorProneComponent<T> {

    private final T view;

    public TosChartErrorProneComponent(T view) {
        this.view = view;
    }

    @Override
    public T getView() {
        return view;
    }

    @Override
    public boolean isErrorState() {
        return view.isErrorState();
    }

    @Override
    public void setErrorState(boolean errorOccurred) {
        view.setErrorState(errorOccurred);
    }

}
