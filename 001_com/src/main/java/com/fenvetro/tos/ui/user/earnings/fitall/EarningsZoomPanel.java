/*
 * Builds the scrolling variant. Charts sit in one horizontal line inside the layered pane, which
 * is the view of a SmartScrollPane with a horizontal scrollbar that is always shown. Each chart is
 * wrapped in a panel whose preferred width is chartWidth; rescale recomputes it on each resize so
 * that five charts and their four gaps fill the viewport. A section model gives the scroll pane
 * one section per chart. A section's goTo calls navigateTo, which centers that chart or, if it has
 * no width yet, remembers it and retries on the chart's next resize.
 */
package com.fenvetro.tos.ui.user.earnings.fitall;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.AbstractSectionModel;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SectionHandle;
import com.fenvetro.tos.ui.seahorselaf.controls.scroll.SmartScrollPane;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsFitAllZoomAgent;
import com.fenvetro.tos.ui.user.earnings.EarningsUINames;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.fitallchart.facade.FitAllChart;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

/**
 * Implements one-chart for a screen view of an earnings fit all chart
 */
public class EarningsZoomPanel extends BaseEarningsFitAllZoomPanel {

    /**
     * This controls how many charts we desire e.g. to show in viewport.
     * This is needed to calculate how wide charts should be
     * when gaps between charts are taken into account.
     * 
     * If there are more charts, then more scrolling will be needed, but the width for a chart won't change.
     */
    private static final int CHARTS_TO_FIT_IN_VIEWPORT = 5; 

    /**
     * Scroll pane with the horizontal scrollbar on charts
     */
    private JScrollPane chartsScrollPane; 
    /**
     * Created in createCenterComponent, and rebuildChartPart notifies it after every rebuild.
     */
    private ZoomSectionModel sectionModel;

    /**
     * Actual width calculated for each chart so that we fill in the viewport
     * with whole charts that have all the space in them.
     * Used as a "preferred" size for charts to let the layout manager do the actual work.
     */
    private int chartWidth = -1;
    
    /**
     * Set only while a requested chart has no width yet; navigateTo clears it on every call.
     */
    private EarningsQuarter scheduledNavigateTo; 

    public EarningsZoomPanel(ContextDescriptor cd, FitAllZoomModeModel model) {
        super(cd, model);
    }

    @Override
    protected EarningsFitAllZoomAgent.Type getAgentType() {
        return EarningsFitAllZoomAgent.Type.ZOOM;
    }

    /**
     * True makes the control panel reserve the scrollbar's height under its own content.
     */
    @Override
    protected boolean hasHScrollbarOnCharts() {
        return true;
    }

    @Override
    protected JComponent createCenterComponent() {
        chartsLayeredPane = createChartsLayeredPane();

        chartsContainer = UIName.set(new JPanel(new SeahorseHorizontalLineLayout(INTER_CHART_GAP)),
                "EarningsZoomPanel.2");
        chartsLayeredPane.add(chartsContainer, CHARTS_LAYER);

        // The section model must exist before the scroll pane, which receives it in its
        // constructor.
        sectionModel = new ZoomSectionModel();
        chartsScrollPane = UIName.set(new SmartScrollPane(chartsLayeredPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS, sectionModel,
                SmartScrollPane.SmartScrollBarOrientation.HORIZONTAL),
                "EarningsZoomPanel.1");
        // Every resize of the scroll pane recomputes the chart width from the new viewport width.
        chartsScrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                rescale();
            }
        });

        return chartsScrollPane;
    }

    @Override
    protected void rebuildChartPart() {
        super.rebuildChartPart();
        // Tells the scroll pane that the sections changed after charts were rebuilt.
        sectionModel.fireStateChanged();
    }

    @Override
    protected void addNewChartComponent(EarningsQuarter quarter, FitAllChart chart) {
        // The wrapper reports chartWidth as its preferred width and keeps the height from its
        // layout, so the line layout gives every chart the same width.
        CustomPanel panel = UIName.set(new CustomPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(chartWidth, super.getPreferredSize().height);
            }
        }, "EarningsZoomPanel.3");
        JComponent chartComponent = chart.getChartComponent();
        // Retries a navigation that was deferred for this quarter once the chart gets its size.
        chartComponent.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (quarter.equals(scheduledNavigateTo)) {
                    navigateTo(scheduledNavigateTo);
                }
            }
        });
        FakePaintOnResize.getInstance().attachTo(chartComponent);
        panel.add(chartComponent, BorderLayout.CENTER);
        chartsContainer.add(panel);
    }
    
    /**
     * Centers the chart of the given quarter in the viewport. It returns quietly when there is no
     * content or the quarter has no chart.
     */
    public void navigateTo(EarningsQuarter quarter) {
        scheduledNavigateTo = null;
        
        if (!contentExists()) {
            return;
        }
        if (!charts.containsKey(quarter)) {
            return;
        }
        JComponent chartComponent = charts.get(quarter).getChartComponent();
        JViewport viewport = chartsScrollPane.getViewport();
        // A chart with no width cannot be centered, so the request is stored and handled by that
        // chart's resize listener.
        if (chartComponent.getWidth() <= 0) {
            // chart is not laid in it yet, will make navigation again when resized:
            scheduledNavigateTo = quarter;
            return;
        }
        Rectangle toShow = new Rectangle();
        // The rectangle is in the chart's coordinates, centered on its middle. For a chart 200
        // wide and a viewport 1000 wide, x = 100 - 500 = -400, so the rectangle spans -400 to 600
        // around the chart's center at 100.
        toShow.setLocation(chartComponent.getWidth() / 2 - viewport.getWidth() / 2, 0);
        toShow.setSize(viewport.getSize());
        chartComponent.scrollRectToVisible(toShow);
    }
    
    /**
     * Presents each chart as one section of the scroll pane, in the same order as the charts map.
     */
    private class ZoomSectionModel extends AbstractSectionModel {
        @Override
        public int getSectionCount() {
            return charts.size();
        }

        @Override
        public int getTotalSize() {
            // The container's width includes the gaps, so the section sizes share the gaps among
            // them.
            return chartsContainer.getWidth();
        }

        @Override
        public SectionHandle getSectionHandle(int section) {
            // Walks the sorted keys to the given index; an index past the last chart throws
            // IllegalStateException.
            EarningsQuarter quarter =
                charts.keySet().stream().skip(section).findFirst().orElseThrow(() -> 
                    new IllegalStateException("Cannot find chart"));
            return new ChartSectionHandle(quarter);
        }

        public void fireStateChanged() {
            fireChangeListener();
        }

        private class ChartSectionHandle implements SectionHandle {
            private final EarningsQuarter quarter;
            
            public ChartSectionHandle(EarningsQuarter quarter) {
                this.quarter = quarter;
            }

            @Override
            public int getSize() {
                int sectionCount = getSectionCount();
                // Every section gets the same share. A 1000-pixel container with 4 charts gives
                // 250; with no charts the size is 0 rather than a division by zero.
                return sectionCount == 0 ? 0 : getTotalSize() / sectionCount;
            }

            @Override
            public String getTitle() {
                return EarningsUINames.formatQuarterShort(quarter);
            }

            @Override
            public void open() {
                // do nothing
            }

            @Override
            public void goTo() {
                EarningsZoomPanel.this.navigateTo(quarter);
            }
        }
    }
    
    /**
     * Paints a component into a reusable off-screen buffer whenever it is resized.
     */
    private static class FakePaintOnResize {
        private static FakePaintOnResize instance;
        private BufferedImage reusableBuffer;

        /**
         * One lazily created instance and one buffer are shared by all zoom panels.
         */
        public static FakePaintOnResize getInstance() {
            if (instance == null) {
                instance = new FakePaintOnResize();
            }
            return instance;
        }

        /**
         * Paints once at attach time and again on each resize.
         */
        public void attachTo(final JComponent component) {
            component.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    paintOnBuffer(component);
                }
            });
            paintOnBuffer(component);
        }

        private void paintOnBuffer(JComponent component) {
            int width = component.getWidth();
            int height = component.getHeight();
            // Components not yet laid out have zero size and are skipped.
            if (width > 0 && height > 0) {
                Graphics g = getBuffer(width, height).getGraphics();
                component.paint(g);
            }
        }

        private BufferedImage getBuffer(int width, int height) {
            // The buffer is reused while the size matches; any change in width or height makes a
            // new ARGB image.
            if (reusableBuffer == null || reusableBuffer.getWidth() != width || reusableBuffer.getHeight() != height) {
                reusableBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }
            return reusableBuffer;
        }
    }

    /**
     * Computes chartWidth so that exactly CHARTS_TO_FIT_IN_VIEWPORT charts plus the gaps between
     * them fill the viewport width.
     */
    private void rescale() {
        if (!contentExists()) {
            return;
        }

        int viewportWidth = chartsScrollPane.getViewport().getWidth();
        if (viewportWidth == 0) {
            // will get here soon after we open/switch to this chart type. Don't calculate size from this:
            return;
        }
        
        // The gap depends on the current font scale, so a theme change can change it.
        int gap = LAFUtil.getCurrent(this).getFontSizeResolver().convertFontSizeToPixels(INTER_CHART_GAP);
        
        // there are 4 gaps between 5 full charts
        int desiredChartWidth = (viewportWidth - gap * (CHARTS_TO_FIT_IN_VIEWPORT - 1)) / CHARTS_TO_FIT_IN_VIEWPORT;
        // When the viewport is narrower than the gaps, for example 30 wide with a gap of 10, the
        // result is (30 - 40) / 5 = -2, which is clamped to 0.
        int newChartWidth = Math.max(desiredChartWidth, 0);
        
        // Layout is redone only when the width actually changes.
        if (newChartWidth != chartWidth) {
            chartWidth = newChartWidth;
            // Each wrapper is invalidated because its preferred width comes from this field rather
            // than from its children.
            Arrays.stream(chartsContainer.getComponents()).forEach(Component::invalidate);
            chartsContainer.revalidate();
        }
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        super.lookAndFeelUpdated(laf);
        // The base class rebuilds charts first; rescale then runs later on the UI thread so the
        // new gap size is used.
        Threads.invokeLater(this::rescale);
    }
}
