/*
 * Shows the given Trefis drivers as a paged, scrollable list of rows and shows one large
 * interactive chart in place of the selected row. The model's drivers-selection notification calls
 * setDrivers, which rebuilds every row. A click on any part of a row goes through
 * PreviewMouseListener to setDriverSelected. That method puts the previous row back into preview
 * mode and moves the single shared DriverChartPanel into the clicked row's chart card. Module
 * updates refresh all previews and value labels, and the selected driver's identifier is saved and
 * restored through the Preferences node under DRIVER_KEY.
 */
package com.fenvetro.tos.ui.user.trefis.interactivechart.trefis;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.PageableScrollPane;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.trefis.interactivechart.UserFeedbackListener;
import com.fenvetro.tos.ui.user.trefis.interactivechart.trefis.interactivechart.TrefisInteractiveChartPreview;
import com.fenvetro.tos.ui.user.trefis.model.DriversSelectionListener;
import com.fenvetro.tos.ui.user.trefis.model.ModuleListener;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.trefis.overview.OverviewType;
import com.fenvetro.tos.ui.user.util.Util;
import com.insightguru.ameritrade.Driver;
import com.insightguru.ameritrade.TrefisModule;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

public class DriversPanel extends JPanel implements ConfigurableLayout {

    @NonNls
    private static final Logging log = Logging.getLogging(DriversPanel.class);

    @NonNls
    private static final String LAYOUT_NAME = "TREFIS_DRIVERS_PANEL";
    @NonNls
    private static final String DRIVER_KEY = "SELECTED_DRIVER";
    @NonNls
    private static final String SELECTED_DRIVER_ID_KEY = "SELECTED_DRIVER_ID";
    @NonNls
    private static final String NO_DRIVER_SELECTED_VALUE = "NO_DRIVER_SELECTED";

    /**
     * Width of every row page, in font-size units that getPreferredSize converts to pixels for the
     * current look and feel; the page keeps its natural height.
     */
    private static final float MINIMUM_FS_WIDTH = 28.75f;

    private final PageableScrollPane driversScrollPane;
    /**
     * chartPreviews, leftValueLabels and rightValueLabels are filled in the same order for each
     * row, so an index refers to one driver across all three lists.
     */
    private final List<TrefisInteractiveChartPreview> chartPreviews = new ArrayList<>();
    private final List<JLabel> leftValueLabels = new ArrayList<>();
    private final List<JLabel> rightValueLabels = new ArrayList<>();
    private final PreviewMouseListener previewMouseListener;
    private final TrefisModel trefisModel;
    /**
     * Row currently showing the shared chart; it is null when no row is selected or after the list
     * is rebuilt.
     */
    private WrapperPanel activeWrapper;
    /**
     * There is only one chart panel, and it is moved into the chartWrapper of whichever row is
     * selected.
     */
    private final DriverChartPanel chartPanel;

    private Driver selectedDriver;
    /**
     * Identifier read by configure, or null when none was stored; setDrivers compares every new
     * driver with it to restore the selection.
     */
    private String loadedSerializedSelectedDriver;

    /**
     * Alternate background, applied only to the odd-numbered rows.
     */
    private final SimpleBackgroundPanelResourceGetter PREVIEW_PANEL_COLOR_SCHEME_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_102, 0.15f, ColorKey.B_202, 0.07f);

    private final ModuleListener moduleListener;

    public DriversPanel(final TrefisModel trefisModel) {
        super(new BorderLayout());

        this.trefisModel = trefisModel;

        // Registers this panel so that configure and storeConfiguration are called with
        // preferences for the model's context.
        ConfigurationPoint.registerChildComponent(new ContextDescriptor(trefisModel.getContextDescriptor()), this);

        driversScrollPane = (PageableScrollPane) UIName.set(new DriversScrollPane(), "DriversPanel.3");
        add(driversScrollPane, BorderLayout.CENTER);
        chartPanel = UIName.set(new DriverChartPanel(), "DriversPanel.8");

        trefisModel.addDriversSelectionListener(new DriversSelectionListener() {
            @Override
            public void driversSelected(final List<Driver> topDrivers) {
                setDrivers(topDrivers);
            }
        });

        // The listener is kept in a field so the chart feedback handler below can detach it and
        // then attach it again.
        trefisModel.addModuleListener(moduleListener = new ModuleListener() {
            @Override
            public void moduleUpdated(final TrefisModule trefisModule) {
                for (int i = 0; i < chartPreviews.size(); i++) {
                    TrefisInteractiveChartPreview chartPreview = chartPreviews.get(i);
                    // Labels are looked up by index with a bounds check, so if the label lists are
                    // shorter than the preview list the missing labels are skipped rather than
                    // causing an exception.
                    JLabel leftLabel = i < leftValueLabels.size() ? leftValueLabels.get(i) : null;
                    JLabel rightLabel = i < rightValueLabels.size() ? rightValueLabels.get(i) : null;
                    // A bad-data failure is logged and the loop moves on, so one broken driver
                    // does not stop the rest from refreshing.
                    try {
                        chartPreview.updateDataFromDriver();
                        DriverInfo info = new DriverInfo(chartPreview.getDriver());
                        if (leftLabel != null) {
                            leftLabel.setText(info.getLeftValue());
                        }
                        if (rightLabel != null) {
                            rightLabel.setText(info.getRightValue());
                        }
                    } catch (TrefisBadDataException ex) {
                        logTrefisException(ex, chartPreview.getDriver());
                    }
                }
                // The shared chart is refreshed even when no row has it open.
                try {
                    chartPanel.getChart().updateDataFromDriver();
                } catch (TrefisBadDataException ex) {
                    logTrefisException(ex, chartPanel.getChart().getDriver());
                }
            }
        });

        chartPanel.getChart().addUserFeedbackListener(new UserFeedbackListener() {
            @Override
            public void chartUserDataModified() {
                try {
                    // Detaching the listener means that no module notification fired while
                    // driverUpdated runs reaches this panel; the finally block attaches it again
                    // even if driverUpdated throws.
                    trefisModel.removeModuleListener(moduleListener);
                    trefisModel.driverUpdated(chartPanel.getChart().getDriver());
                } finally {
                    trefisModel.addModuleListener(moduleListener);
                }

            }
        });

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Chart height is two thirds of the panel width, so a width of 600 gives a
                // preferred size of 600 by 400; the size and repaint are only changed when the
                // chart's actual height differs.
                int newHeight = getWidth() * 2 / 3;
                if (chartPanel.getHeight() != newHeight) {
                    chartPanel.setPreferredSize(new Dimension(getWidth(), newHeight));
                    Util.trueRepaint(DriversPanel.this);
                }
            }
        });

        previewMouseListener = new PreviewMouseListener();
    }

    @Override
    public void configure(final Preferences node) {
        // A missing key gives the sentinel value, which is stored as null so that no driver is
        // restored.
        Preferences driverNode = node.node(DRIVER_KEY);
        String value = driverNode.get(SELECTED_DRIVER_ID_KEY, NO_DRIVER_SELECTED_VALUE);
        loadedSerializedSelectedDriver = NO_DRIVER_SELECTED_VALUE.equals(value) ? null : value;
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }

    /**
     * The stored identifier only takes effect on the next setDrivers call, so this must run before
     * the drivers arrive if the selection is to be restored.
     */
    public void loadConfiguration(final Preferences preferences) {
        configure(preferences);
    }

    @Override
    public void storeConfiguration(final Preferences preferences) {
        // With nothing selected nothing is written, so any previously stored identifier in the
        // node is left unchanged.
        if (selectedDriver != null) {
            Preferences node = preferences.node(DRIVER_KEY);
            String serializedDriver = serializeDriver(selectedDriver);
            node.put(SELECTED_DRIVER_ID_KEY, serializedDriver);
        }
    }

    /**
     * Both the saved value and the restore comparison use this form, so they stay consistent.
     */
    private static String serializeDriver(final Driver driver) {
        return TrefisUtils.identifierToString(driver.getDriverIdentifier());
    }

    private class PreviewMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(final MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                // getAncestorOfClass walks up from the clicked component's parents, which finds
                // the WrapperPanel around a label or a chart preview.
                Component p = SwingUtilities.getAncestorOfClass(WrapperPanel.class, e.getComponent());
                if (p instanceof WrapperPanel) {
                    setDriverSelected((WrapperPanel) p);
                }
            }
        }

        /**
         * Dropping the active row stops setDriverSelected from calling setPreviewMode on a row
         * that setDrivers has just removed.
         */
        void clear() {
            activeWrapper = null;
        }
    }

    /**
     * Walks the whole component tree depth-first and removes the listener from every component it
     * reaches.
     */
    private static void recursivelyRemoveMouseListener(final Component component, final MouseListener ml) {
        component.removeMouseListener(ml);
        if (component instanceof Container) {
            for (Component c : ((Container) component).getComponents()) {
                recursivelyRemoveMouseListener(c, ml);
            }
        }
    }

    private void setDrivers(final List<Driver> drivers) {
        // The old listeners are detached and all per-row state is reset before new rows are built,
        // so the index-aligned lists start empty together.
        recursivelyRemoveMouseListener(driversScrollPane, previewMouseListener);
        driversScrollPane.clear();
        previewMouseListener.clear();
        chartPreviews.clear();
        leftValueLabels.clear();
        rightValueLabels.clear();
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        if (drivers != null && !drivers.isEmpty()) {
            // i counts only rows that were built, so the odd-row striping still alternates when a
            // driver fails and is skipped.
            int i = 0;
            for (Driver driver : drivers) {
                try {
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.weightx = 1.0;

                    ChartWrapper chartWrapper = UIName.set(new ChartWrapper(), "DriversPanel.9");
                    chartWrapper.setVisible(false);

                    MultilineLabel name = UIName.set(new MultilineLabel(), "DriversPanel.7");
                    name.setBorder(new SeahorseEmptyBorder(1.5625f, 0.8f, 1.5625f, 0.8f));
                    MultilineLabelPanel namePanel = UIName.set(new MultilineLabelPanel(name), "DriversPanel.1");
                    namePanel.addMouseListener(previewMouseListener);

                    JLabel leftValue = TrefisUtils.createTrefisLabel(1.5625f, 0.8f);
                    leftValue.setHorizontalAlignment(SwingConstants.RIGHT);

                    TrefisInteractiveChartPreview chartPreview = UIName.set(new TrefisInteractiveChartPreview(), "DriversPanel.10");
                    chartPreviews.add(chartPreview);
                    DriverChartPreviewPanel chartPreviewPanel =
                            UIName.set(new DriverChartPreviewPanel(chartPreview), "DriversPanel.4");

                    JLabel rightValue = TrefisUtils.createTrefisLabel(1.5625f, 0.8f);
                    // The labels are added before DriverInfo is built, so a failing driver can
                    // still leave entries in these lists.
                    leftValueLabels.add(leftValue);
                    rightValueLabels.add(rightValue);

                    DriverInfo info = new DriverInfo(driver);
                    name.setText(info.getName());
                    leftValue.setText(info.getLeftValue());
                    chartPreview.setDriver(driver);
                    rightValue.setText(info.getRightValue());

                    CardLayout cardLayout;
                    // Each page is a CardLayout with two cards, CHART holding chartWrapper and
                    // PREVIEW holding the row, and the page starts on PREVIEW.
                    JPanel page = (JPanel) UIName.set(new JPanel(cardLayout = new CardLayout()) {
                        @Override
                        public Dimension getPreferredSize() {
                            int width = LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(this), MINIMUM_FS_WIDTH);
                            int height = super.getPreferredSize().height;
                            return new Dimension(width, height);
                        }
                    }, "DriversPanel.5");
                    page.add(chartWrapper, PanelMode.CHART.name());

                    CustomPanel preview = UIName.set(new CustomPanel(new BorderLayout()), "DriversPanel.2");

                    // Four WrapperPanels share the same page, chartWrapper, preview and right
                    // label, so a click on the name, the left value, the chart preview or the
                    // right value selects the same row.
                    WrapperPanel nameWrapper = new WrapperPanel(namePanel, page, chartWrapper, chartPreview, rightValue);
                    preview.add(nameWrapper, BorderLayout.CENTER);
                    JPanel inner = UIName.set(new JPanel(new BorderLayout()), "DriversPanel.6");
                    inner.add(new WrapperPanel(leftValue, page, chartWrapper, chartPreview, rightValue), BorderLayout.WEST);
                    inner.add(new WrapperPanel(chartPreviewPanel, page, chartWrapper, chartPreview, rightValue), BorderLayout.CENTER);
                    inner.add(new WrapperPanel(rightValue, page, chartWrapper, chartPreview, rightValue), BorderLayout.EAST);
                    preview.add(inner, BorderLayout.EAST);

                    if (i % 2 == 1) {
                        preview.setColorSchemeGetter((ResourceGetter) PREVIEW_PANEL_COLOR_SCHEME_GETTER);
                    }

                    page.add(preview, PanelMode.PREVIEW.name());
                    cardLayout.show(page, PanelMode.PREVIEW.name());

                    driversScrollPane.addPage(page);
                    // Restores the saved selection once that driver's row has been added.
                    if (serializeDriver(driver).equals(loadedSerializedSelectedDriver)) {
                        setDriverSelected(nameWrapper);
                    }

                    i++;

                } catch (TrefisBadDataException e) {
                    logTrefisException(e, driver);
                }
                gbc.gridx = 0;
                gbc.gridy++;
                gbc.gridwidth = 1;
            }
        }
        // After every row is built, all left labels get one common width and all right labels get
        // another, so the columns line up.
        equalizeValuePanels(rightValueLabels);
        equalizeValuePanels(leftValueLabels);
        Util.trueRepaint(this);
    }

    private static void logTrefisException(final TrefisBadDataException ex, final Driver driver) {
        log.error("Bad Trefis Data for driver " + (driver == null ? "null" : driver.getName()), ex);
    }

    /**
     * Each component's preferred size is first reset to null so its natural width is measured
     * rather than a width set by an earlier call. The widest is then applied to all of them with a
     * height of 0; natural widths of 40, 55 and 48 all become 55. An empty collection does
     * nothing.
     */
    private static void equalizeValuePanels(final Collection<? extends Component> components) {
        int width = 0;
        for (Component component : components) {
            component.setPreferredSize(null);
            width = Math.max(width, component.getPreferredSize().width);
        }
        Dimension newPrefferedSize = new Dimension(width, 0);
        for (Component component : components) {
            component.setPreferredSize(newPrefferedSize);
            component.invalidate();
        }
    }

    /**
     * The names of these values are the card names used in each page's CardLayout.
     */
    private enum PanelMode {
        CHART,
        PREVIEW
    }

    /**
     * Adds the same mouse listener to itself and to the component it wraps, so a click lands on
     * the row wherever it happens. It also keeps references to the row's shared parts so it can
     * switch the row between preview and chart.
     */
    private class WrapperPanel extends JPanel {

        private final JComponent component;
        private final TrefisInteractiveChartPreview chartPreview;
        private final JLabel rightValue;
        private final ChartWrapper chartWrapper;
        private final JPanel page;

        WrapperPanel(final JComponent component, final JPanel page, final ChartWrapper chartWrapper,
                     final TrefisInteractiveChartPreview chartPreview, final JLabel rightValue) {
            super(new BorderLayout());
            this.component = component;
            this.chartPreview = chartPreview;
            this.rightValue = rightValue;
            // component must already be set here, because the overridden addMouseListener forwards
            // the listener to it.
            addMouseListener(previewMouseListener);
            this.page = page;
            this.chartWrapper = chartWrapper;
            add(component, BorderLayout.CENTER);
        }

        protected Driver getDriver() {
            return chartPreview.getDriver();
        }

        @Override
        public synchronized void addMouseListener(final MouseListener mouseListener) {
            super.addMouseListener(mouseListener);
            component.addMouseListener(mouseListener);
        }

        @Override
        public synchronized void removeMouseListener(final MouseListener mouseListener) {
            super.removeMouseListener(mouseListener);
            component.removeMouseListener(mouseListener);
        }

        /**
         * Takes the shared chart out of this row, refreshes the preview and the right value from
         * the driver (which the chart may have changed), and then shows the PREVIEW card even if
         * the refresh failed.
         */
        void setPreviewMode() {
            chartPanel.clear();
            chartWrapper.removeAll();
            Driver driver = chartPreview.getDriver();
            try {
                chartPreview.updateDataFromDriver();
                DriverInfo info = new DriverInfo(driver);
                rightValue.setText(info.getRightValue());
                // The new right value text can change its natural width, so the right column is
                // equalized again.
                equalizeValuePanels(rightValueLabels);
            } catch (TrefisBadDataException ex) {
                logTrefisException(ex, driver);
            }
            ((CardLayout) page.getLayout()).show(page, PanelMode.PREVIEW.name());
        }

        void setChartMode() {
            // selectedDriver is set before the chart loads, so a driver that fails to load is
            // still the one saved by storeConfiguration.
            selectedDriver = chartPreview.getDriver();
            try {
                chartPanel.setDriver(selectedDriver);
            } catch (TrefisBadDataException ex) {
                logTrefisException(ex, selectedDriver);
                // On failure the row stays on its PREVIEW card and the chart is not moved.
                return;
            }
            chartWrapper.setComponent(chartPanel);
            ((CardLayout) page.getLayout()).show(page, PanelMode.CHART.name());
        }
    }

    /**
     * The previous row is returned to preview first because the one chart panel can only sit in
     * one row's chartWrapper. activeWrapper is updated even if setChartMode fails.
     */
    private void setDriverSelected(final WrapperPanel driverWrapperPanel) {
        if (activeWrapper != null) {
            activeWrapper.setPreviewMode();
        }
        activeWrapper = driverWrapperPanel;
        activeWrapper.setChartMode();
        Driver driver = activeWrapper.getDriver();
        // Tells the model to show the selected driver's overview link, or null when the row has no
        // driver.
        trefisModel.fireOverviewLinkChanged(driver == null ? null : driver.getDriverOverviewLink(), OverviewType.DRIVER);
        Util.trueRepaint(driversScrollPane);
    }
}
