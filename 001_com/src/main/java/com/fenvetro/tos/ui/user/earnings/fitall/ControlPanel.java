package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.techchart.laf.TosChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.view.FitAllLayout;

import java.awt.LayoutManager;

/**
 * This is a self-resizing panel with all the controls / info.
 * It is aware if it will be embedded in the zoom view, which adds some height to it -
 * that is a scrollbar of the target view to "keep the baseline".  
 */
class ControlPanel extends CustomPanel implements LAFAware {
    
    private static final ResourceGetter<LayoutSizeScheme> SIZE_SCHEME_GETTER =
        (ResourceGetter) new SimpleLayoutSizeSchemeGetter(17f, null);
    
    private final ContextDescriptor cd;
    /**
     * This refers to zoom panel only. In this case, there is a scrollbar on charts, which this panel replaces.
     * Its height is added to the component layout.
     */
    private final boolean subtractScrollbar;
    
    public ControlPanel(ContextDescriptor cd, FitAllZoomModeModel model, boolean subtractScrollbar) {
        // The layout is installed by updateLayout, because FitAllLayout needs a bottom gap and
        // font converter that depend on the look and feel.
        super((LayoutManager) null);
        this.cd = cd;
        this.subtractScrollbar = subtractScrollbar;
        setLayoutSizeSchemeGetter(SIZE_SCHEME_GETTER);
        updateLayout(LAFUtil.getCurrent(this));

        add(UIName.set(new QuotePanel(cd), "ControlPanel.4"));
        add(UIName.set(new VolatilityPanel(model), "ControlPanel.2"));
        add(UIName.set(new ChartTypePanel(model), "ControlPanel.3"));
        add(UIName.set(new MetricPanel(model), "ControlPanel.1"));
    }
    
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Rebuilds the layout, since both the bottom gap and the font size converter change with
        // the look and feel.
        updateLayout(laf);
    }
    
    private void updateLayout(SeahorseLookAndFeel laf) {
        TosChartLookAndFeel tosChartLookAndFeel = new TosChartLookAndFeel(cd, laf);
        setLayout(new FitAllLayout(calcBottomGap(laf), tosChartLookAndFeel.getFontSizeConverter()));
    }
    
    private int calcBottomGap(SeahorseLookAndFeel laf) {
        // In the zoom view the gap equals the chart scrollbar height (1.2) plus 0.1 spacing, which
        // keeps this panel aligned with the charts above the bar. For example, if 1.2 resolves to
        // 12 px and 0.1 to 1 px, the gap is 13 px. In fit-all it is 0.
        if (subtractScrollbar) {
            FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
            // height taken by the horizontal scroll bar under the charts
            return fontSizeResolver.convertFontSizeToPixels(1.2f) + fontSizeResolver.convertFontSizeToPixels(0.1f);
        } else {
            return 0;
        }
    }
}
