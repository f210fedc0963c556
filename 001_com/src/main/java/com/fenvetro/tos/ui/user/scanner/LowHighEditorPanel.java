/*
 * Builds one row with a "min" label and low spinner, a histogram canvas that takes all spare
 * width, and a "max" label and high spinner, all driven by a LowHighEditorPanelModel. Both
 * spinners wrap the model's own low and high spinner models, and the canvas is handed those same
 * models, so typing in a spinner and the canvas share one state. A listener on the model repaints
 * the row when a histogram arrives and rewrites a spinner's text when the model asks for its limit
 * to be shown. setHistogram keeps model and canvas in step and copies the canvas's normalized
 * bounds back into the model.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.qdext.scanner.Histogram;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.LayoutSizeAdjustable;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.ui.user.watchlist.EmptyInfUpDownModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

public class LowHighEditorPanel {

    /**
     * Width handed to setWidth for both spinners; it becomes a FontSizeDimension, so it is
     * measured in that scheme's units, not pixels.
     */
    private static final float SPINNER_WIDTH_FS = 10f;

    private final LowHighEditorPanelModel model;
    // UI:
    private final JPanel panel;
    private final UpDownSpinner<Double, SpinnerModeInterface,EmptyInfUpDownModel> low;
    private final UpDownSpinner<Double, SpinnerModeInterface,EmptyInfUpDownModel> high;
    private final HistogramCanvas histogramCanvas;

    public LowHighEditorPanel(@NotNull LowHighEditorPanelModel lowHighEditorModel, HistogramCanvas.MatchesListener matchesListener) {
        model = lowHighEditorModel;

        // Create Spinners
        low = new MyUpDownSpinner(model.getLowModel().unwrap());
        // The spinners take the unwrapped EmptyInfUpDownModel, so values set through the model's
        // wrappers show up here directly.
        high = new MyUpDownSpinner(model.getHighModel().unwrap());

        // Create Histogram canvas
        histogramCanvas = UIName.set( new HistogramCanvas(high.getModel(),low.getModel(), matchesListener),"LowHighEditorPanel.6");

        // Compose fields and histogram into one line
        JPanel lowPanel = UIName.set( new JPanel( new SeahorseHorizontalLineLayout(0.5f)),"LowHighEditorPanel.1");
        lowPanel.add(UIName.set( new JLabel(Numeric.MIN + ":"),"LowHighEditorPanel.4"));
        lowPanel.add(low);

        JPanel highPanel = UIName.set( new JPanel( new SeahorseHorizontalLineLayout(0.5f)),"LowHighEditorPanel.2");
        highPanel.add(UIName.set( new JLabel( Numeric.MAX + ":"),"LowHighEditorPanel.7"));
        highPanel.add(high);

        JPanel histogramPanel = UIName.set( new JPanel( new BorderLayout()),"LowHighEditorPanel.5");
        // Horizontal padding of 0.5 on each side keeps the histogram off the two spinner groups.
        histogramPanel.setBorder(new SeahorseEmptyBorder(0f, 0.5f, 0f, 0.5f));
        histogramPanel.add(histogramCanvas, BorderLayout.CENTER);

        // Fixes both spinners to the same width so the row stays symmetric whatever values they
        // show.
        applyWidthLikeSpinner(low);
        applyWidthLikeSpinner(high);

        panel = UIName.set( new JPanel(new GridBagLayout()) ,"LowHighEditorPanel.3");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = 0;
        gbc.gridx = 0;

        // Column 0 keeps the default weight 0 and no fill, so the low group stays at its preferred
        // size.
        panel.add(lowPanel, gbc);

        gbc.gridx++;
        // Only the histogram column gets weight 1 and fills both directions, so it absorbs all
        // extra width and height of its cell.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(histogramPanel, gbc);

        gbc.gridx++;
        // Fill and weight must be reset here; otherwise the high group would inherit the
        // histogram's stretching.
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        panel.add(highPanel, gbc);

        // Registered last, once low, high and panel all exist, because the listener's callbacks
        // use all three.
        model.addModelListener(new ModelListenerImp());
    }

    /**
     * Order matters: the model first takes its low/high values from the histogram, then the canvas
     * gets the histogram, and only then are its normalized bounds read back into the model.
     */
    public void setHistogram(Histogram histogram, boolean forceSetBar) {
        model.setHistogram(histogram, forceSetBar);  // will set low/high values
        histogramCanvas.setHistogram(histogram);
        model.setHistogramLeftBound(histogramCanvas.getLeftNormalizedBound());
        model.setHistogramRightBound(histogramCanvas.getRightNormalizedBound());
    }



    public static void applyWidthLikeSpinner(LayoutSizeAdjustable component) {
        setWidth(component, SPINNER_WIDTH_FS);
    }

    /**
     * The same dimension fills all three slots of the size scheme, so the component's layout size
     * is pinned to widthFs.
     */
    public static void setWidth(LayoutSizeAdjustable component, float widthFs) {
        FontSizeDimension size = new FontSizeDimension(widthFs, null);
        component.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(size, size, size)));
    }

    public JPanel getPanel() {
        return panel;
    }

   /**
    * Assumes the spinner's editor is a JSpinner.DefaultEditor; any other editor type throws
    * ClassCastException at the cast.
    */
   private static void forceWrite(UpDownSpinner<Double, SpinnerModeInterface,EmptyInfUpDownModel> upDownControl) {
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) upDownControl.getEditor();
        JFormattedTextField field = editor.getTextField();
        Object value = upDownControl.getValue();

    // push the current spinner value into the editor's text field
        field.setValue(value);
    }

    /**
     * Spinner that shows its limits and selects an infinite value's text when focused.
     */
    protected static class MyUpDownSpinner extends UpDownSpinner<Double, SpinnerModeInterface,EmptyInfUpDownModel> implements FocusListener {

        /**
         * The spinner listens to focus on its own editor text field, not on the spinner itself.
         */
        MyUpDownSpinner(EmptyInfUpDownModel model) {
            super(model);

            JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) this.getEditor();
            JFormattedTextField field = editor.getTextField();
            field.addFocusListener(this);
        }

        @Override
        public void focusGained(FocusEvent fe) {
            // Each focus gain switches limit display on; only the model's
            // setShowLowLimit/setShowHighLimit turn it off again.
            getModel().setShowLimits(true);
            // The instanceof test guards the cast below; if the editor's first child is not a text
            // component, nothing is selected.
            if (Double.isInfinite(((Number) getValue()).doubleValue()) && getEditor().getComponent(0) instanceof JTextComponent) {
                JTextComponent component = (JTextComponent) getEditor().getComponent(0);
                component.selectAll();
            }
        }

        /**
         * Focus loss leaves the limit display and selection untouched.
         */
        @Override
        public void focusLost(FocusEvent e) {
        }

    }


    private class ModelListenerImp implements LowHighEditorPanelModel.ModelListener {
        @Override
        public void modelChanged() {
            // Called after the model takes a new histogram.
            panel.repaint();
        }

        @Override
        public void showLowLimitSet() {
            // Rewrites the low spinner's text from its value so a changed limit display shows at
            // once.
            forceWrite(low);
        }

        @Override
        public void showHighLimitSet() {
            forceWrite(high);
        }
    }

}
