/*
 * Immutable EccSettings snapshot handed to the compare chart: the visible quarters, the set of
 * shown data types, and a per-quarter line colour resolved against the owner component's current
 * look and feel.
 */
package com.fenvetro.tos.ui.user.earnings.compare;

import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.model.EccSettings;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

class CompareChartSettings implements EccSettings {

    private final Collection<EarningsQuarter> visibleQuarters;
    private final Set<DataType> chartSettings;
    private final Map<EarningsQuarter, ResourceGetter<Color>> quarterColorMap;
    /**
     * Used only to find the current look and feel when a colour is asked for.
     */
    private final JComponent owner;

    public CompareChartSettings(JComponent owner, Collection<EarningsQuarter> visibleQuarters,
        Set<DataType> chartSettings, Map<EarningsQuarter, ResourceGetter<Color>> quarterColorMap)
    {
        this.owner = owner;
        this.visibleQuarters = visibleQuarters;
        this.chartSettings = chartSettings;
        this.quarterColorMap = quarterColorMap;
    }

    public Collection<EarningsQuarter> getVisibleQuarters() {
        return visibleQuarters;
    }

    @Override public boolean isShow(DataType dataType) {
        return chartSettings.contains(dataType);
    }

    /**
     * The colour is resolved on every call from the owner's current look and feel, so the same
     * quarter can yield a different colour after a theme switch. A quarter missing from the map
     * passes null to LAFUtil.resolve.
     */
    public Color getLineColor(EarningsQuarter quarter) {
        return LAFUtil.resolve(LAFUtil.getCurrent(owner), quarterColorMap.get(quarter));
    }
}
