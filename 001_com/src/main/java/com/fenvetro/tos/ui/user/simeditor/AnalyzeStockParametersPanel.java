/*
 * Shows two editable analysis parameters for one symbol, volatility adjustment and stock price,
 * each as a labelled spinner with a lock state, and keeps them in step with the shared
 * AnalysisModel. User edits flow from a SettingsControl through its ValueListener into the model
 * as a value plus a fixed flag, while updateParameters pulls values back from the model into the
 * controls. Controls only take model values while the parameter is not fixed, so a locked user
 * value is not overwritten. Look-and-feel changes give both spinners the same preferred width.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.analysis.AnalysisParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.panel.withseparators.PanelWithSeparators;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.oeditor.FormattedPriceUpDownModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel holding main analysis parameters.
 */
public class AnalyzeStockParametersPanel extends PanelWithSeparators.HorizontalLayoutPanel implements LAFAware {

  private static final String VOL_ADJ =
    LocalizerHook.getString_u("userbase.simeditor.AnalyzeStockParametersPanel.VolAdj", "Vol Adj");
  private static final String STOCK_PRICE =
    LocalizerHook.getString_u("userbase.simeditor.AnalyzeStockParametersPanel.StockPrice", "Stock Price");

  private final AnalysisModel analysisModel;
  private final String symbol;
  /**
   * Zero with no lock only clears the fixed flag and leaves the model value alone. Any other case
   * stores the value and fixes it, even when unlocked: 0.05 unlocked is stored as 0.05 and fixed.
   * This listener and the next must stay declared above the controls that capture them in their
   * initializers.
   */
  private final ValueListener volAdjListener = new ValueListener() {
        public void valueUpdated(final double value, final boolean locked) {
          if (value == 0 && !locked) {
            analysisModel.setParameterFixed(symbol, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT, false);
          } else {
            analysisModel.setParameterValue(symbol, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT, value);
            analysisModel.setParameterFixed(symbol, AnalysisParameters.Value.PARAM_VOL_ADJUSTMENT, true);
          }
        }
      };

  /**
   * Unlike the vol listener, the fixed flag follows the lock state exactly, so unlocking stores
   * the value but releases it.
   */
  private final ValueListener stockPriceListener = new ValueListener() {
        public void valueUpdated(final double value, final boolean locked) {
          analysisModel.setParameterValue(symbol, AnalysisParameters.Value.PARAM_PRICE, value);
          analysisModel.setParameterFixed(symbol, AnalysisParameters.Value.PARAM_PRICE, locked);
        }
      };

  /**
   * The lock button is hidden here, so this parameter becomes fixed only through focus or spinner
   * changes, and is released by the zero rule above.
   */
  private final SettingsControl<Double> volAdj =
    new SettingsControl<>(VOL_ADJ,
      new PercentageDoubleUpDownSpinnerModel(0.001, -999.99, 999.99, Double.NaN,
        true),
      volAdjListener, false);
  private final SettingsControl<Number> stockPrice =
    new SettingsControl<>(STOCK_PRICE,
      new FormattedPriceUpDownModel(0.05, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
        Double.NaN, DoubleFormat.PRICE), stockPriceListener, true);

  /**
   * Both controls are already built by the field initializers, so the constructor only records the
   * model and symbol and adds them in display order.
   */
  public AnalyzeStockParametersPanel(AnalysisModel analysisModel, String symbol) {
    super(false, false);
    this.analysisModel = analysisModel;
    this.symbol = symbol;
    add(volAdj);
    add(stockPrice);
  }

  /**
   * Updates values of all shown parameters based on current analysis model state.
   */
  public void updateParameters() {
    AnalysisParameters param = analysisModel.getParameters(symbol);
    // Each control ignores the model value while the parameter is fixed, so these calls refresh
    // only released parameters.
    volAdj.setValue(param.getVolAdjustment(), param.isVolAdjustmentFixed());
    stockPrice.setValue(param.getPrice(), param.isPriceFixed());
  }

  // LAFAware methods
  public void lookAndFeelUpdated(final SeahorseLookAndFeel laf) {
    // The width is measured on a throwaway label with a fixed sample text, so it follows the
    // current font of the new look and feel.
    int w = UIName.set(new JLabel("1234567890112"), "AnalyzeStockParametersPanel.4").getPreferredSize().width;
    volAdj.updatePrefferedWidth(w);
    stockPrice.updatePrefferedWidth(w);
    // Relayout after the width change so the new preferred sizes take effect.
    updateUI();
  }

  private interface ValueListener {
    public void valueUpdated(double value, boolean locked);
  }

  /**
   * One labelled spinner with an optional lock button. Any user interaction with the spinner locks
   * the value and reports it through the listener. The EventController marks programmatic updates
   * so they are not mistaken for user edits.
   */
  public static class SettingsControl<T> extends JPanel {

    private final JLabel label = UIName.set(new FlatLabel(), "AnalyzeStockParametersPanel.1");
    private final UpDownSpinner<?, ?, AbstractUpDownSpinnerModel<T>> spinner;
    private final ValueListener listener;
    private final LockButton lockButton = UIName.set(new LockButton(), "AnalyzeStockParametersPanel.2");
    private final EventController ec = new EventController();

    public SettingsControl(final String labelText, final AbstractUpDownSpinnerModel<T> spinnerModel,
                           final ValueListener listener, final boolean showLock)
    {
      super(new HorizontalLineLayout());
      spinner = UIName.set(new UpDownSpinner<>(spinnerModel), "AnalyzeStockParametersPanel.3");
      this.listener = listener;
      label.setText(labelText);
      lockButton.setVisible(showLock);
      add(label);
      add(spinner);
      add(lockButton);

      ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          lock(true);
        }
      });
      spinner.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // Changes made inside setValue run while the controller is busy and are skipped, so a
          // model refresh does not lock the parameter or echo the value back.
          if (ec.busy()) {
            return;
          }
          lock(true);
        }
      });
      lockButton.addMouseListener(new MouseAdapter() {
        public void mouseClicked(final MouseEvent e) {
          // Toggle the button first, so lock reports the new state together with the current
          // spinner value.
          lockButton.setLocked(!lockButton.isLocked());
          lock(lockButton.isLocked());
        }
      });
    }

    /**
     * Sets the visible lock state and sends the spinner's current number and that state to the
     * listener.
     */
    private void lock(final boolean state) {
      lockButton.setLocked(state);
      listener.valueUpdated(((Number)spinner.getValue()).doubleValue(), state);
    }

    public void setValue(double value, boolean locked) {
      // A locked value stays as the user left it, so model refreshes apply only to unlocked
      // parameters.
      if (!locked) {
        ec.enter();
        try {
          spinner.setValue(value);
          lockButton.setLocked(false);
        } finally {
          // Leave in finally so an exception from setValue cannot leave the controller busy and
          // silence later user changes.
          ec.leave();
        }
      }
    }

    public void updatePrefferedWidth(final int w) {
      AnalyzeStockParametersPanel.updatePrefferedWidth(spinner, w);
    }
  }

  /**
   * Replaces only the width and keeps the component's current preferred height.
   */
  private static void updatePrefferedWidth(JComponent comp, int prefWidth) {
    comp.setPreferredSize(new Dimension(prefWidth, comp.getPreferredSize().height));
  }
}
