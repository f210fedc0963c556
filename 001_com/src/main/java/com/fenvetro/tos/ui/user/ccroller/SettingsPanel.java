/*
 * Edits the rolling settings of a CCRollingStrategy: rolled quantity, the target call chosen
 * either by strike offset from the money or by delta, and how many expiration steps to roll.
 * setStrategy loads a strategy into the controls, fillStrategy writes the controls back into a
 * strategy, and reset restores defaults. Radio, spinner, delta popup and combo events refresh the
 * labels and then call parent.updateSummary, while quantity edits go to the
 * OptionQtyChangeListener. An InstrumentAgent looks up the underlying's instrument class to decide
 * whether weekly series are offered. The instrument, the strategy and STRATEGY_TYPE_KEY in the
 * context descriptor are shared by these paths.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.strategy.roller.RollingOptionSelector;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.controls.panel.VerticalLinePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomRadioButton;
import com.fenvetro.tos.ui.user.ccroller.editor.DeltaSelectPanel;
import com.fenvetro.tos.ui.user.ccroller.formatters.CCRollingStrategyFormatterContext;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.IntegerUpDownSpinnerModel;
import com.fenvetro.tos.util.ExpirationFormatters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <b>Warning: internal implementation class</b>
 */
final class SettingsPanel extends VerticalLinePanel.FormLinePanel implements CCRollingStrategyFormatterContext, ActionListener, ItemListener, CellEditorListener, ChangeListener {

    private static final long serialVersionUID = 7073781350345730509L;

    /**
     * Sentiment names; getState maps a delta value onto one of these three.
     */
    private static final String BULLISH = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.Bullish", "Bullish");
    private static final String NEUTRAL = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.Neutral", "Neutral");
    private static final String BEARISH = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.Bearish", "Bearish");
    private static final String AT_THE_MONEY = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.AtTheMoney", "0 - At the Money");
    /**
     * Positive strike offsets use the OTM text and negative ones the ITM text, so with the
     * fallback texts 2 gives "+2 strike OTM" and -1 gives "-1 strike ITM", since %d keeps the
     * minus sign.
     */
    private static final String STRIKE_OTM = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.StrikeOtm", "+%d strike OTM");
    private static final String STRIKE_ITM = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.StrikeItm", "%d strike ITM");
    private static final String ROLLED_QUANTITY = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.RolledQuantity", "Rolled Quantity:");
    private static final String MARKET_SENTIMENT = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.MarketSentiment", "Market Sentiment:");
    private static final String ROLL_TO_EXPIRATION = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.RollToExpiration", "Roll to Expiration:");
    private static final String STRIKE = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.Strike", "Strike");
    private static final String DELTA = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.Delta", "Delta");
    /**
     * Formatted with the current delta, so the fallback text shows ". 50" for the default delta.
     */
    private static final String DELTA_BUTTON = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.DeltaButton", ". %d");
    private static final String DELTA_LABEL = LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.DeltaLabel", "* %s");
    private static final String QUANTITY_TO_BE_ROLLED =
            LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.QuantityToBeRolled",
                    "Quantity of call options to be rolled.");
    /**
     * getDeltaText returns this text when the radio it is given is selected, and
     * updateMarketSentiment passes deltaRadio.
     */
    private static final String CALL_BY_STRIKE =
            LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.CallByStrike",
                    "<html>Select the call you would like to roll to</br> based upon " +
                            "its Delta at the time of roll. If you want to define your roll by the option's " +
                            "strike interval select 'Choose Call by: Strike'.</html>");
    private static final String CALL_BY_DELTA =
            LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.CallByDelta",
                    "<html>Select the call you would like to roll to</br> based upon " +
                            "its distance from ATM at the time of roll. If you want to define your roll by the option's " +
                            "delta select 'Choose Call by: Delta'.</html>");
    private static final String EXPIRATION_TEXT =
            LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.ExpirationText",
                    "<html>Select the expiration month to which you would like your call to be rolled.</br> " +
                            "NOTE: The offset chosen will be from the proximate months at the " +
                            "time your strategy becomes active.</html>");

    /**
     * Receives the localized expiration date of the series that the first roll would target.
     */
    private static final String FOR_THE_FIRST_COMING_ROLL =
            LocalizerHook.getString_u("userbase.ccroller.SettingsPanel.ForTheFirstComingRoll", "* %s for the first coming roll");


    /**
     * Handed to the InstrumentAgent and used as the holder for STRATEGY_TYPE_KEY values.
     */
    private final ContextDescriptor cd;

    /**
     * Its updateSummary is called after every handled control event and instrument refresh.
     */
    private final StrategyEditorPanel parent;

    private final JLabel optionQtyLabel = StrategyEditorPanel.createTitleLabel(ROLLED_QUANTITY);
    private final JLabel marketSentimentsLabel = StrategyEditorPanel.createTitleLabel(MARKET_SENTIMENT);
    private final JLabel rollToExpirationLabel = StrategyEditorPanel.createTitleLabel(ROLL_TO_EXPIRATION);

    /**
     * Kept as a field because updateMarketSentiment rewrites its message, which starts empty.
     */
    private final BalloonTip marketBalloon = UIName.set(new InfoBalloonTip(marketSentimentsLabel.getText(), ""), "SettingsPanel.3");

    private final JComponent optionQtyHint = HintUtil.createLabelWithBalloon(
        UIName.set(new InfoBalloonTip(optionQtyLabel.getText(), getOptionQtyText()), "SettingsPanel.1"));
    private final JComponent marketSentimentsHint = HintUtil.createLabelWithBalloon(marketBalloon);
    private final JComponent rollToExpirationHint = HintUtil.createLabelWithBalloon(
        UIName.set(new InfoBalloonTip(rollToExpirationLabel.getText(), getExpirationText()), "SettingsPanel.4"));

    private final JLabel strikeLabel = UIName.set(new JLabel(), "SettingsPanel.11");
    private final JLabel rollLabel = UIName.set(new JLabel(), "SettingsPanel.12");
    private final JLabel deltaLabel = UIName.set(new JLabel(getDeltaLabelText(NEUTRAL)), "SettingsPanel.8");

    private final CustomRadioButton strikeRadio = UIName.set(new CustomRadioButton(STRIKE), "SettingsPanel.2");
    private final CustomRadioButton deltaRadio = UIName.set(new CustomRadioButton(DELTA), "SettingsPanel.7");

    private final CustomButton deltaButton = UIName.set(new CustomButton(getDeltaButtonText(50)), "SettingsPanel.9");
    /**
     * Model of the quantity spinner; setStrategy narrows its bounds through setQuantityLimits.
     */
    private final IntegerUpDownSpinnerModel intUpDownModel = new IntegerUpDownSpinnerModel(1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0);

    private final UpDownTableCellSpinner<Integer, ?, IntegerUpDownSpinnerModel> optionQtySpinner = UIName.set(new UpDownTableCellSpinner<>(intUpDownModel), 
        "SettingsPanel.5");
    /**
     * Holds the strike offset from the money: 0 is at the money, positive is OTM, negative is ITM.
     */
    private final UpDownTableCellSpinner<Integer, ?, IntegerUpDownSpinnerModel> strikeSpinner = UIName.set(new UpDownTableCellSpinner<>(
        new IntegerUpDownSpinnerModel(1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0)), "SettingsPanel.6");
    /**
     * Items are expiration step counts, with -1 standing for the weekly series. It starts with a
     * model built with both flags false, and setStrategy or instrument events replace that model.
     */
    private final CustomComboBox<Integer> rollBox = UIName.set(new CustomComboBox<Integer>(OptionSeriesExpirationProvider.createComboBoxModel(false, false)), "SettingsPanel.10");

    /**
     * Popup whose value, starting at 50, becomes the rolling strike number in delta mode.
     */
    private final DeltaSelectPanel deltaSelectPanel = UIName.set(new DeltaSelectPanel(50, BULLISH, NEUTRAL, BEARISH), "SettingsPanel.13");

    /**
     * Its subscription is set in getInstrumentClass, and its listener re-checks weekly eligibility
     * when instrument data arrives.
     */
    private final InstrumentAgent instrumentAgent;

    private final OptionQtyChangeListener listener;

    /**
     * Rolled instrument of the loaded strategy; null after reset, which leaves rollLabel empty.
     */
    private Instrument instrument;

    /**
     * Set only by setStrategy, which also sets instrument, so it is non-null whenever instrument
     * is.
     */
    private CCRollingStrategy strategy;

    /**
     * Listeners are attached after init and reset, so the programmatic changes in reset reach
     * neither the handlers nor parent.updateSummary during construction.
     */
    SettingsPanel(ContextDescriptor cd, StrategyEditorPanel parent, OptionQtyChangeListener listener) {
        this.cd = cd;
        this.parent = parent;
        this.listener = listener;
        this.instrumentAgent = new InstrumentAgent(cd);
        this.instrumentAgent.setListener(new SettingsPanelInstrumentListener(cd));

        optionQtySpinner.addCellEditorListener(this);
        rollBox.setRenderer(ExpirationStepRenderer.getInstance());

        init();
        reset();
        addListeners();
    }

    /**
     * Deltas up to 45 are bullish, 55 and above bearish, 46 to 54 neutral; for example 40 gives
     * Bullish and 50 gives Neutral.
     */
    private static String getState(int delta) {
        return delta <= 45 ? BULLISH : delta >= 55 ? BEARISH : NEUTRAL;
    }

    private static String getDeltaButtonText(int delta) {
        return String.format(DELTA_BUTTON, delta);
    }

    private static String getDeltaLabelText(String state) {
        return String.format(DELTA_LABEL, state);
    }
    private static String getOptionQtyText() {
        return QUANTITY_TO_BE_ROLLED;
    }
    private static String getDeltaText(JRadioButton radioButton) {
        if (radioButton.isSelected()) {
            return CALL_BY_STRIKE;
        }
        return CALL_BY_DELTA;
    }
    private static String getExpirationText() {
        return EXPIRATION_TEXT;
    }

    private void init() {
        addOptionQtyPart();
        addStrikePart();
        addDeltaPart();
        addRollToExpirationPart();

        // Makes the two modes exclusive; reset and setStrategy each select one of them.
        ButtonGroup group = new ButtonGroup();
        group.add(strikeRadio);
        group.add(deltaRadio);
    }

    private void addOptionQtyPart() {
        optionQtySpinner.setLayoutSizeSchemeGetter(StrategyEditorPanel.COL2_LAYOUT_SIZE_GETTER);
        add(new HorizontalLinePanel.FormLinePanel(optionQtyLabel, optionQtySpinner, strikeLabel, optionQtyHint));
    }

    private void addStrikePart() {
        strikeRadio.setLayoutSizeSchemeGetter(StrategyEditorPanel.COL2_LAYOUT_SIZE_GETTER);
        strikeSpinner.setLayoutSizeSchemeGetter(StrategyEditorPanel.COL3_LAYOUT_SIZE_GETTER);
        add(new HorizontalLinePanel.FormLinePanel(marketSentimentsLabel, strikeRadio, strikeSpinner, strikeLabel, marketSentimentsHint));
    }

    private void addDeltaPart() {
        deltaRadio.setLayoutSizeSchemeGetter(StrategyEditorPanel.COL2_LAYOUT_SIZE_GETTER);
        deltaButton.setLayoutSizeSchemeGetter(StrategyEditorPanel.COL3_LAYOUT_SIZE_GETTER);
        add(new HorizontalLinePanel.FormLinePanel(StrategyEditorPanel.createTitleLabel(""), deltaRadio, deltaButton, deltaLabel));
    }

    private void addRollToExpirationPart() {
        add(new HorizontalLinePanel.FormLinePanel(rollToExpirationLabel, rollBox, rollLabel, rollToExpirationHint));
    }

    /**
     * The quantity spinner is hooked separately in the constructor as a cell editor listener, so
     * only editingStopped sees its changes.
     */
    private void addListeners() {
        strikeRadio.addActionListener(this);
        deltaRadio.addActionListener(this);

        strikeSpinner.getModel().addChangeListener(this);
        deltaSelectPanel.addChangeListener(this);
        deltaButton.addActionListener(this);
        rollBox.addItemListener(this);
    }

    /**
     * The size is set first so getWidth returns the preferred width, and the popup is then centred
     * under the button: a button 80 wide and a popup 120 wide give x = -20, with y at the button's
     * bottom edge.
     */
    private void onDeltaButton() {
        deltaSelectPanel.setSize(deltaSelectPanel.getPreferredSize());
        deltaSelectPanel.show(deltaButton, (deltaButton.getWidth() - deltaSelectPanel.getWidth()) / 2, deltaButton.getHeight());
    }

    /**
     * Mutates and returns the given strategy. The strike number is the spinner offset in strike
     * mode or the popup delta in delta mode. With no roll selection the steps and the weekly flag
     * stay unchanged; selecting 3 sets 3 steps and weekly false, and selecting -1 sets 1 step and
     * weekly true.
     */
    public CCRollingStrategy fillStrategy(CCRollingStrategy strategy) {
        boolean strike = strikeRadio.isSelected();
        strategy.setRollingStrikePriceType(strike ? CCRollingStrategy.RollingStrikePriceType.STRIKE : CCRollingStrategy.RollingStrikePriceType.DELTA);
        strategy.setRollingStrikeNumber(strike ? strikeSpinner.getModel().getValue() : deltaSelectPanel.getValue());

        if (rollBox.getSelectedItem() != null) {
            // -1 marks the weekly series, which rolls one step
            int steps = (Integer) rollBox.getSelectedItem();
            if (steps == -1) {
                steps = 1;
                strategy.isWeeklyRolledStrategy(true);
            } else {
                strategy.isWeeklyRolledStrategy(false);
            }
            strategy.setRollToExpirationSteps(steps);
        }
        return strategy;
    }

    /**
     * Requires a strategy whose rolled instrument is non-null, because isWeekly is called on it
     * directly. The radio and value are restored for the stored mode, then the combo model is
     * rebuilt from weekly eligibility and the instrument's weekly flag.
     */
    public void setStrategy(CCRollingStrategy strategy) {
        this.strategy = strategy;
        this.instrument = strategy.getRolledInstrument();

        if (strategy.getRollingStrikePriceType() == CCRollingStrategy.RollingStrikePriceType.STRIKE) {
            strikeRadio.setSelected(true);
            strikeSpinner.setValue(strategy.getRollingStrikeNumber());
            strikeSpinner.setEnabled(true);
            deltaButton.setEnabled(false);
        } else {
            deltaRadio.setSelected(true);
            deltaSelectPanel.setValue(strategy.getRollingStrikeNumber());
            strikeSpinner.setEnabled(false);
            deltaButton.setEnabled(true);
        }
        rollBox.setModel(OptionSeriesExpirationProvider.createComboBoxModel(weeklyOptionElligable(instrument),
                strategy.getRolledInstrument().isWeekly()));
        // update() at the end writes STRATEGY_TYPE_KEY again from the combo's selected item, so
        // that value is the one that remains.
        if (weeklyOptionElligable(instrument)) {
            strategy.isWeeklyRolledStrategy(true);
            StrategyEditorPanel.STRATEGY_TYPE_KEY.setValue(cd, "WEEKLY");
        } else {
            StrategyEditorPanel.STRATEGY_TYPE_KEY.setValue(cd, "STANDART");
        }
        int rollSteps = strategy.getRollToExpirationSteps();
        // Steps map to index steps - 1, so 2 selects index 1; zero, negative or out-of-range steps
        // keep the model's default selection.
        if (rollSteps > 0 && rollSteps <= rollBox.getModel().getSize()) {
            rollBox.setSelectedIndex(rollSteps - 1);
        }
        // Min and max both equal the strategy's quantity, so the spinner stays at that value.
        setQuantityLimits((int) strategy.getQuantity(), (int) strategy.getQuantity());
        optionQtySpinner.setValue((int) strategy.getQuantity());
        update();
    }

    /**
     * False for a null instrument or when the class of its underlying is not available; otherwise
     * the decision comes from RollingOptionSelector.
     */
    private boolean weeklyOptionElligable(Instrument instrument) {
        if (instrument == null) {
            return false;
        }
        InstrumentClass instrumentClass = getInstrumentClass(instrument.getUnderlyingSymbol());
        if (instrumentClass == null) {
            return false;
        }
        return RollingOptionSelector.isAnyWeeklyOptionSeries(instrumentClass, instrument);
    }

    /**
     * Subscribes the agent to a one-element set holding the underlying's class symbol, then reads
     * the class; a null result is handled by the caller, and later instrument events trigger the
     * check again.
     */
    private InstrumentClass getInstrumentClass(final String symbol) {
        String symbolClass = InstrumentAgent.getClassSymbol(symbol);

        instrumentAgent.setSubscription(Collections.singleton(symbolClass));
        return instrumentAgent.getInstrumentClass(symbol);
    }
    public void setQuantityLimits(int minValue, int maxValue) {
        optionQtySpinner.getModel().setMinimum(minValue);
        optionQtySpinner.getModel().setMaximum(maxValue);
    }

    /**
     * Restores strike offset 0, delta mode and the text for delta 50 (Neutral). The popup value
     * and the combo selection are left as they are. Because strike mode is off, update() then
     * clears the at-the-money text just set on strikeLabel.
     */
    public void reset() {
        strikeSpinner.setValue(0);
        deltaRadio.setSelected(true);
        deltaButton.setText(getDeltaButtonText(50));
        strikeLabel.setText(AT_THE_MONEY);
        this.instrument = null;
        deltaLabel.setText(getDeltaLabelText(getState(50)));
        update();
    }

    public void update() {
        updateMarketSentiment();
        updateRollToExpiration();
    }

    /**
     * Only the control of the selected mode is enabled, and the labels follow the same mode.
     */
    private void updateMarketSentiment() {
        strikeSpinner.setEnabled(strikeRadio.isSelected());
        deltaButton.setEnabled(deltaRadio.isSelected());
        updateStrike();
        updateDelta();
        marketBalloon.setMessage(getDeltaText(deltaRadio));
    }

    /**
     * Expects a selected item, since it is compared to -1 after unboxing. -1 becomes weekly with
     * index 1, and any other item is used as the index with standard type; item 2, for example,
     * labels the second standard series.
     */
    private void updateRollToExpiration() {
        Integer index = (Integer) rollBox.getSelectedItem();
        boolean weekly = index == -1;
        index = index == -1 ? 1 : index;

        StrategyEditorPanel.STRATEGY_TYPE_KEY.setValue(cd, weekly ? "WEEKLY" : "STANDART");

        if (instrument == null) {
            rollLabel.setText(null);
        } else {
            String str = ExpirationFormatters.LOCALIZED.formatExpiration(getOptionSeriesExpiration(index, weekly));
            rollLabel.setText(String.format(FOR_THE_FIRST_COMING_ROLL, str));
        }
    }

    /**
     * For example 0 shows the at-the-money text, 3 shows "+3 strike OTM" and -2 shows "-2 strike
     * ITM"; the label is empty outside strike mode.
     */
    private void updateStrike() {
        int value = strikeSpinner.getValue();
        if (!strikeRadio.isSelected()) {
            strikeLabel.setText(null);
        } else if (value == 0) {
            strikeLabel.setText(AT_THE_MONEY);
        } else if (value > 0) {
            strikeLabel.setText(String.format(STRIKE_OTM, value));
        } else {
            strikeLabel.setText(String.format(STRIKE_ITM, value));
        }
    }

    /**
     * The button always shows the current delta, while the sentiment label appears only in delta
     * mode.
     */
    private void updateDelta() {
        int delta = deltaSelectPanel.getValue();
        deltaButton.setText(getDeltaButtonText(delta));
        deltaLabel.setText(deltaRadio.isSelected() ? getDeltaLabelText(getState(delta)) : null);
    }

    /* *********************************************************** Handlers *********************************************************** */

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Swing combo boxes fire for both deselection and selection, so one change can run this
        // twice.
        if (event.getSource() == rollBox) {
            updateRollToExpiration();
        }
        this.parent.updateSummary();
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        // The strike spinner's model is the only up-down model registered for change events, so
        // that source means a strike edit; other sources come from the delta popup.
        if (event.getSource() instanceof AbstractUpDownSpinnerModel) {
            updateStrike();
            this.parent.updateSummary();
        } else {
            if (deltaSelectPanel.isSourceOf(event)) {
                updateDelta();
            }
            this.parent.updateSummary();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Mode switches refresh both mode rows, and the delta button opens the popup.
        if (event.getSource() == strikeRadio || event.getSource() == deltaRadio) {
            updateMarketSentiment();
        } else if (event.getSource() == deltaButton) {
            onDeltaButton();
        }
        this.parent.updateSummary();
    }

    @Override 
    public long getOptionSeriesExpiration(int index, boolean isWeekly) {
        return OptionSeriesExpirationProvider.getOptionSeriesExpiration(instrument, index, isWeekly);
    }
    @Override
    public void editingStopped(ChangeEvent event) {
        if (event.getSource() == optionQtySpinner) {
            onDaysSpinner(optionQtySpinner.getValue());
        }
    }
    @Override
    public void editingCanceled(ChangeEvent e) {
    }

    /**
     * Passes the quantity, widened to double, to the listener given at construction.
     */
    private void onDaysSpinner(double optionQty) {
        listener.optionQtyChanged(optionQty);
    }

    /**
     * ************************************************************** Inner classes
     *        **************************************************************
     */
    class SettingsPanelInstrumentListener implements InstrumentListener {
        ContextDescriptor cd;

        public SettingsPanelInstrumentListener(ContextDescriptor cd) {
            this.cd = cd;
        }

        @Override
        public void onInstrumentEvent(InstrumentEvent e) {
            // Runs only after setStrategy has set an instrument that is weekly-eligible. The combo
            // model is rebuilt with weekly entries and the previous selection restored when
            // present. The strategy's weekly flag is then set from whether the current item is -1.
            if (instrument != null && weeklyOptionElligable(instrument)) {
                Object selected = rollBox.getSelectedItem();
                rollBox.setModel(OptionSeriesExpirationProvider.createComboBoxModel(weeklyOptionElligable(instrument), instrument.isWeekly()));
                if (selected != null) {
                    rollBox.setSelectedItem(selected);
                }
                updateRollToExpiration();
                Object current = rollBox.getSelectedItem();
                if (current != null) {
                    strategy.isWeeklyRolledStrategy((Integer) current == -1);
                }
                parent.updateSummary();
            }
        }
    }
}
