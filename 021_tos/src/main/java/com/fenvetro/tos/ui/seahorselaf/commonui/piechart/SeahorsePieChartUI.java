/*
 * Paints a pie chart component from a geometry object built from the chart's model, and turns
 * mouse motion and presses into rollover highlighting and model selection. installUI wires the
 * listeners, adds a text child that the layout centres in the inner circle, builds the form and
 * runs a first recalculate. Resizes, size or font scheme changes and model data changes rebuild
 * the geometry, while selection changes only repaint and refresh the text. Painting is layered:
 * pieces, then marks in their selected colour, then a rollover overlay. An EventController makes
 * the data listener skip events that arrive while a recalculation is running.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.piechart;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPieChart;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChart;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartModel;
import com.fenvetro.tos.ui.seahorselaf.controls.piechart.PieChartValue;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PieChartSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.AbstractLayoutManager;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.ShowingOnlyAWTEventListeners;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class SeahorsePieChartUI extends ComponentUI implements LafAwareUI {
    protected static final FontSettings DEFAULT_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;
    protected static final ResourceGetter<PieChartColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getColorScheme().getPieChartColorScheme());
    protected static final ResourceGetter<PieChartSizeScheme> DEFAULT_SIZE_SCHEME_GETTER =
        new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getPieChartSizeScheme());

    /**
     * The preferred size is a square whose side is the size scheme's preferred diameter converted
     * from font-size units to pixels by the look and feel's resolver.
     */
    private class PieChartLayout extends AbstractLayoutManager {
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            float defaultDiameter = resolveSizeScheme(pieChart).getPreferredDiameter();
            int d = laf.getFontSizeResolver().convertFontSizeToPixels(defaultDiameter);
            return new Dimension(d, d);
        }

        @Override
        public void layoutContainer(Container parent) {
            // A missing or hidden text child needs no placement, so layout stops here.
            if (textComponent == null || !textComponent.isVisible()) {
                return;
            }
            // The centre is half the chart's size, so a 200x100 chart gives (100, 50), and the
            // radius is the form's inner radius from the last recalculate.
            textComponent.inscribeInCircle(parent.getWidth() / 2, parent.getHeight() / 2,
                (int) pieChartForm.getInnerRadius());
        }
    }

    /**
     * Each call builds a new delegate bound to the component's current look and feel, so no
     * rollover or geometry state is shared between charts.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorsePieChartUI(laf);
    }

    protected final SeahorseLookAndFeel laf;
    protected PieChart pieChart;
    /**
     * The piece under the mouse, or null; recalculate resets it because the old pieces belong to
     * the discarded geometry.
     */
    protected PieChartPiece rolloverPiece;

    private final PropertyChangeListener propertyChangeListener;
    private final MouseAdapter mouseListener;
    private final Runnable modelDataListener;
    private final Runnable modelSelectionListener;
    private final ComponentAdapter componentListener;
    private final AWTEventListener awtMouseMotionListener;

    private PieChartForm pieChartForm;
    private PieChartTextComponent textComponent;
    /**
     * Entered and left around recalculate so that modelDataListener can tell a recalculation is
     * already in progress.
     */
    private final EventController recalculating = new EventController();

    public SeahorsePieChartUI(SeahorseLookAndFeel laf) {
        this.laf = laf;

        // paint resolves the colour scheme on every call, so a colour getter change needs only a
        // repaint; size and font changes alter the geometry and need a full recalculate.
        propertyChangeListener = evt -> {
            switch (evt.getPropertyName()) {
            case "colorSchemeGetter": pieChart.repaint(); break;
            case "sizeSchemeGetter":
            case "fontScheme": recalculate(); break;
            }
        };
        // Skipping while busy keeps recalculate from re-entering itself through a data event
        // raised during a recalculation.
        modelDataListener = () -> {if (!recalculating.busy()) {recalculate();}};
        modelSelectionListener = this::updateSelection;
        componentListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {recalculate();}
        };
        mouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                SeahorsePieChartUI.this.onMousePressed(e.getPoint());
            }
        };
        awtMouseMotionListener = e -> onMouseMove();
    }

    /**
     * A CustomPieChart's own getter wins when it is non-null; otherwise the look and feel's
     * default pie chart colour scheme is used.
     */
    protected PieChartColorScheme resolveColorScheme(PieChart pieChart) {
        ResourceGetter<PieChartColorScheme> colorSchemeGetter = null;
        if (pieChart instanceof CustomPieChart) {
            colorSchemeGetter = ((CustomPieChart) pieChart).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = DEFAULT_COLOR_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected PieChartSizeScheme resolveSizeScheme(PieChart pieChart) {
        ResourceGetter<PieChartSizeScheme> sizeSchemeGetter = null;
        if (pieChart instanceof CustomPieChart) {
            sizeSchemeGetter = ((CustomPieChart) pieChart).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = DEFAULT_SIZE_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    /**
     * Same fallback as the scheme getters, but the settings are returned as they are rather than
     * resolved through the look and feel.
     */
    protected FontSettings resolveFontSettings(PieChart pieChart) {
        FontSettings fontSettings = null;
        if (pieChart instanceof CustomPieChart) {
            fontSettings = ((CustomPieChart) pieChart).getFontSettings();
        }
        if (fontSettings == null) {
            fontSettings = DEFAULT_FONT_SETTINGS;
        }
        return fontSettings;
    }

    /**
     * Order matters: recalculate calls updateText, so installComponents must create the text child
     * before the form is built and recalculated.
     */
    @Override public void installUI(JComponent component) {
        super.installUI(component);
        pieChart = (PieChart) component;
        installListeners(pieChart);
        installComponents(pieChart);
        // The chart is forced non-opaque because update paints shapes without filling a background
        // first.
        AwrySwingUtil.setForceFalseOpaque(pieChart);
        laf.getPropertiesTracker().install(pieChart);

        pieChartForm = new PieChartForm(pieChart.getModel());
        recalculate();
    }

    @Override public void uninstallUI(JComponent component) {
        AwrySwingUtil.clearForceFalseOpaque(pieChart);
        laf.getPropertiesTracker().uninstall(pieChart);
        uninstallListeners(pieChart);
        uninstallComponents(pieChart);
        super.uninstallUI(pieChart);
    }

    protected void installListeners(PieChart pieChart) {
        pieChart.addPropertyChangeListener(propertyChangeListener);
        pieChart.addMouseListener(mouseListener);
        pieChart.getModel().addDataChangeListener(modelDataListener);
        pieChart.getModel().addSelectionChangeListener(modelSelectionListener);
        pieChart.addComponentListener(componentListener);
        // Motion events come through a shared AWT-level dispatcher keyed by the chart, and
        // uninstallListeners removes them with the same chart and listener.
        ShowingOnlyAWTEventListeners.getInstance()
            .addListener(pieChart, awtMouseMotionListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    protected void uninstallListeners(PieChart pieChart) {
        pieChart.removePropertyChangeListener(propertyChangeListener);
        pieChart.removeMouseListener(mouseListener);
        pieChart.getModel().removeDataChangeListener(modelDataListener);
        pieChart.getModel().removeSelectionChangeListener(modelSelectionListener);
        pieChart.removeComponentListener(componentListener);
        ShowingOnlyAWTEventListeners.getInstance().removeListener(pieChart, awtMouseMotionListener);
    }

    protected void installComponents(PieChart pieChart) {
        pieChart.setLayout(new PieChartLayout());
        // The text child gets the same mouse listener, so a press on the centre text also reaches
        // onMousePressed; its colour scheme is fixed when it is created.
        textComponent = new PieChartTextComponent(laf, resolveColorScheme(pieChart), mouseListener);
        pieChart.add(textComponent);
    }

    protected void uninstallComponents(PieChart pieChart) {
        pieChart.remove(textComponent);
        pieChart.setLayout(null);
    }

    /**
     * Rendering hints are tuned before painting, and the default background clear is not done.
     */
    @Override public void update(Graphics g, JComponent c) {
        SeahorseUIHints.tuneGraphics(g);
        paint(g, c);
    }

    /**
     * Later fills cover earlier ones, so marks draw over pieces and the rollover overlay draws
     * over both; the caller's colour is restored at the end.
     */
    @Override public void paint(Graphics g, JComponent c) {
        PieChartColorScheme colorScheme = resolveColorScheme(pieChart);
        Graphics2D g2 = (Graphics2D) g;
        Color originalColor = g2.getColor();

        for (PieChartPiece piece : pieChartForm.getPieces()) {
            g2.setColor(getPieceColor(piece, colorScheme));
            g2.fill(piece.getPaintedShape());
        }
        for (PieChartMark mark : pieChartForm.getMarks()) {
            g2.setColor(colorScheme.getSelectedPieceColor(mark.getValue().getColorId()));
            g2.fill(mark.getPaintedShape());
        }
        // The overlay is drawn only when the hovered value allows rollover.
        if (rolloverPiece != null && rolloverPiece.getValue().isRolloverEnabled()) {
            g2.setColor(colorScheme.getRolloverOverlayColor());
            g2.fill(rolloverPiece.getPaintedShape());
        }

        g2.setColor(originalColor);
    }

    private Color getPieceColor(PieChartPiece piece, PieChartColorScheme colorScheme) {
        PieChartValue value = piece.getValue();
        // Empty values always take the empty colour, whatever the selection.
        if (value.isEmpty()) {
            return colorScheme.getEmptyPieceColor();
        }
        return isDrawnSelected(piece) ? colorScheme.getSelectedPieceColor(value.getColorId()) :
            colorScheme.getDeselectedPieceColor(value.getColorId());
    }

    /**
     * With an empty selection, no marks and the chart's draw-none-as-all flag set, every piece
     * draws selected; with one mark and an empty selection, pieces draw deselected because the
     * marks already show a selection.
     */
    private boolean isDrawnSelected(PieChartPiece piece) {
        PieChartModel model = pieChart.getModel();
        Set<PieChartValue> selectedValues = model.getSelectedValues();
        boolean noneWillBeDrawnSelected = selectedValues.isEmpty() && pieChartForm.getMarks().isEmpty();
        //noinspection ConstantConditions
        if (noneWillBeDrawnSelected && pieChart.isDrawNoneSelectedAsAllSelected()) {
            return true;
        }
        return selectedValues.contains(piece.getValue());
    }

    /**
     * The form is rebuilt from the chart's current bounds and size scheme, then the rollover
     * piece, the text and the painting are refreshed against the new geometry.
     */
    private void recalculate() {
        recalculating.enter();

        pieChartForm.recalculate(pieChart.getBounds(), resolveSizeScheme(pieChart), laf.getFontSizeResolver());
        // Clearing first makes updateRolloverPiece hit-test only the new pieces instead of keeping
        // an old piece object.
        rolloverPiece = null;
        updateRolloverPiece();
        updateText();

        pieChart.repaint();

        recalculating.leave();
    }

    private void updateRolloverPiece() {
        Point p = GlobalMouseTracker.getMousePosition(pieChart);
        // A null mouse position means the pointer is not over the chart, which leaves no rollover
        // piece.
        PieChartPiece newRolloverPiece = p != null ? findRolloverPiece(p) : null;
        if (Objects.equals(rolloverPiece, newRolloverPiece)) {
            return;
        }
        rolloverPiece = newRolloverPiece;
        // The tooltip follows the hovered value and is removed when no piece is hovered.
        pieChart.setToolTipText(rolloverPiece != null ? rolloverPiece.getValue().getTooltip() : null);
        pieChart.repaint();
    }

    private PieChartPiece findRolloverPiece(Point p) {
        // The current piece is checked first so it stays hovered where shapes overlap; otherwise
        // the first match in the form's piece order wins.
        if (rolloverPiece != null && rolloverPiece.getMouseEventShape().contains(p)) {
            return rolloverPiece;
        }
        return pieChartForm.getPieces().stream()
            .filter(piece -> piece.getMouseEventShape().contains(p))
            .findFirst().orElse(null);
    }

    /**
     * A selection change needs no geometry rebuild, only new colours and text.
     */
    private void updateSelection() {
        pieChart.repaint();
        updateText();
    }

    private void updateText() {
        textComponent.setData(pieChart.getModel().getText());
    }

    /**
     * Disabled charts keep their last rollover state.
     */
    private void onMouseMove() {
        if (!pieChart.isEnabled()) {
            return;
        }
        updateRolloverPiece();
    }

    /**
     * The new selection is just the hovered value, or empty. With selection {A}, pressing on A
     * gives {} (toggle off); with {A, B}, pressing on A gives {A}; pressing where no piece is
     * hovered clears the selection.
     */
    private void onMousePressed(Point p) {
        if (!pieChart.isEnabled()) {
            return;
        }
        // Unless the chart allows clicks outside the pie area, presses outside the form's shape
        // are ignored.
        if (!pieChart.isOutsideAreaClickable() && !pieChartForm.contains(p)) {
            return;
        }

        PieChartModel model = pieChart.getModel();
        PieChartValue rolloverValue = rolloverPiece != null ? rolloverPiece.getValue() : null;
        Set<PieChartValue> newSelection = rolloverValue != null
            ? new HashSet<>(Collections.singleton(rolloverValue)) : new HashSet<>();
        if (model.getSelectedValues().equals(Collections.singleton(rolloverValue))) {
            newSelection.remove(rolloverValue);
        }
        model.setSelection(newSelection);
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
