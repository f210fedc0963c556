// Stand-in for the chart engine (com.fenvetro.toschart): what the product depth chart shows and
// how.
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.facade.productcurve.ListedMonthListener;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the curves and the chart's switches; the change listeners are told of each change.
 */
public class ProductCurveSettings implements ProductCurveCommands {
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private volatile List<ProductCurve> productCurves = Collections.emptyList();
    private boolean pointHighlightEnabled;
    private boolean deltaSubgraphEnabled;
    private boolean fixedXAxisEnabled;
    private boolean percentYAxisEnabled;
    private ListedMonthListener listedMonthListener;

    /**
     * Shows the curves, in this order; a copy of the list is kept.
     */
    public void applyProductCurves(List<ProductCurve> curves) {
        productCurves = Collections.unmodifiableList(new ArrayList<>(curves));
        fireChanged();
    }

    public List<ProductCurve> getProductCurves() {
        return productCurves;
    }

    /**
     * The listener told when the listed months of a curve are known.
     */
    public void setListedMonthListener(ListedMonthListener listedMonthListener) {
        this.listedMonthListener = listedMonthListener;
    }

    public ListedMonthListener getListedMonthListener() {
        return listedMonthListener;
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public boolean isPointHighlightEnabled() {
        return pointHighlightEnabled;
    }

    public void setPointHighlightEnabled(boolean pointHighlightEnabled) {
        this.pointHighlightEnabled = pointHighlightEnabled;
        fireChanged();
    }

    public boolean isDeltaSubgraphEnabled() {
        return deltaSubgraphEnabled;
    }

    public void setDeltaSubgraphEnabled(boolean deltaSubgraphEnabled) {
        this.deltaSubgraphEnabled = deltaSubgraphEnabled;
        fireChanged();
    }

    public boolean isFixedXAxisEnabled() {
        return fixedXAxisEnabled;
    }

    public void setFixedXAxisEnabled(boolean fixedXAxisEnabled) {
        this.fixedXAxisEnabled = fixedXAxisEnabled;
        fireChanged();
    }

    public boolean isPercentYAxisEnable() {
        return percentYAxisEnabled;
    }

    public void setPercentYAxisEnabled(boolean percentYAxisEnabled) {
        this.percentYAxisEnabled = percentYAxisEnabled;
        fireChanged();
    }

    private void fireChanged() {
        changeListeners.forEach(Runnable::run);
    }
}
