/*
 * Builds the "additional options" form of a covered-call rolling strategy editor and moves its
 * four settings between the form and a CCRollingStrategy. The four settings are begin-strategy
 * days, order price percent, active time of day and move-to-market time. setStrategy loads a
 * strategy into the controls and fillStrategy writes the controls back, with default values stored
 * as NaN or 0. Every edit reaches stateChanged and every reset click reaches actionPerformed. Both
 * then call update, which shows the reset button only for parts that differ from their default and
 * notifies the parent StrategyEditorPanel. The days limits and default depend on whether the
 * strategy is weekly, and they change again when the parent's strategy type property fires.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.HorizontalAlign;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.controls.panel.HorizontalLinePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.user.ccroller.editor.ActiveTimeOfDayEditor;
import com.fenvetro.tos.ui.user.ccroller.editor.MoveToMKTEditor;
import com.fenvetro.tos.ui.user.ccroller.editor.OrderPriceEditor;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.HintUtil;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.IntegerUpDownSpinnerModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class AdditionalOptionsPanel extends JPanel implements ActionListener, ChangeListener {

    private static final long serialVersionUID = -7156192639673165010L;

    /**
     * The %d is filled from maxDaysFromExpiration by getExpirationWarning, so the text follows the
     * weekly (5) or other (20) upper limit, while the lower limit 1 is fixed in the text.
     */
    private static final String EXPIRATION_WARNING = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.ExpirationWarning", 
        "The number of Trading Days from Expiration must be between 1 and %d .");

    private static final String BEGIN_STRATEGY = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.BeginStrategy", "Begin strategy:");
    private static final String ORDER_PRICE = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.OrderPrice", "Order price:");
    private static final String ACTIVE_TIME_OF_DAY = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.ActiveTimeOfDay", "Active time of day:");
    private static final String MOVE_TO_MKT_ORDER = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.MoveToMktOrder", "Move to MKT order:");

    private static final String TRADING_DAYS_FROM_EXPIRATION = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.TradingDaysFromExpiration", "Trading Days from Expiration");

    private static final String BEGIN_STRATEGY_TEXT = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.BeginStrategyText", "<html>Trading Days from Expiration.</html>");

    private static final String ORDER_PRICE_TEXT = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.OrderPriceText",
        "<html>Select the range of the Mid/Nat spread you would like to use for this strategy.</br> " +
        "This range will move in even increments from the Mid toward Nat - Mid as Expiration approaches.</html>");

    private static final String ACTIVE_TIME_TEXT = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.ActiveTimeText", "<html>Select the range of time in which you would like</br> " +
        "your rolling orders to be entered and the time at which you would like them cancelled early (if any). " +
        "All listed times for Strategies are in Central Time.</html>");

    private static final String MOVE_TO_MARKET_TEXT = LocalizerHook.getString_u(
        "userbase.ccroller.AdditionalOptionsPanel.MoveToMarketText", "<html>Select the range of " +
        "time on the last trading day to replace your LIMIT rolling order</br>" +
        "with a MARKET rolling order to ensure your strategy is successful. " +
        "All listed times for Strategies are in Central Time.</html>");

    private final ContextDescriptor cd;
    private final StrategyEditorPanel parent;

    private final JLabel beginStrategyLabel = StrategyEditorPanel.createTitleLabel(BEGIN_STRATEGY);
    private final JLabel orderPriceLabel = StrategyEditorPanel.createTitleLabel(ORDER_PRICE);
    private final JLabel activeTimeLabel = StrategyEditorPanel.createTitleLabel(ACTIVE_TIME_OF_DAY);
    private final JLabel moveToMarketLabel = StrategyEditorPanel.createTitleLabel(MOVE_TO_MKT_ORDER);

    private final JComponent beginStrategyHint = HintUtil.createLabelWithBalloon(UIName.set(
        new InfoBalloonTip(beginStrategyLabel.getText(), getBeginStrategyText()), "AdditionalOptionsPanel.1"));
    private final JComponent orderPriceHint = HintUtil.createLabelWithBalloon(UIName.set(
        new InfoBalloonTip(orderPriceLabel.getText(), getOrderPriceText()), "AdditionalOptionsPanel.12"));
    private final JComponent activeTimeHint = HintUtil.createLabelWithBalloon(UIName.set(
        new InfoBalloonTip(activeTimeLabel.getText(), getActiveTimeText()), "AdditionalOptionsPanel.14"));
    private final JComponent moveToMarketHint = HintUtil.createLabelWithBalloon(UIName.set(
        new InfoBalloonTip(moveToMarketLabel.getText(), getMoveToMarketText()), "AdditionalOptionsPanel.4"));

    private final AbstractButton resetBeginStrategy = UIName.set(new IconButton(TosIconFactory.getResetIcon()),
        "AdditionalOptionsPanel.7");
    private final AbstractButton resetOrderPrice = UIName.set(new IconButton(TosIconFactory.getResetIcon()),
        "AdditionalOptionsPanel.8");
    private final AbstractButton resetActiveTime = UIName.set(new IconButton(TosIconFactory.getResetIcon()),
        "AdditionalOptionsPanel.9");
    private final AbstractButton resetMoveToMkm = UIName.set(new IconButton(TosIconFactory.getResetIcon()),
        "AdditionalOptionsPanel.10");

    /**
     * The model accepts the whole int range with step 1 and starts at 1, so the 1..max limit is
     * applied only afterwards by onDaysSpinner, not by the spinner itself.
     */
    private final UpDownTableCellSpinner<Integer, ?, IntegerUpDownSpinnerModel> daysSpinner =
        UIName.set(new UpDownTableCellSpinner<>(
            new IntegerUpDownSpinnerModel(1,  Integer.MIN_VALUE, Integer.MAX_VALUE, 1)),  "AdditionalOptionsPanel.5");

    private final OrderPriceEditor orderPriceEditor = UIName.set(
        new OrderPriceEditor(50, StrategyEditorPanel.COL2_LAYOUT_SIZE_GETTER), "AdditionalOptionsPanel.13");
    private final ActiveTimeOfDayEditor activeTimeOfDayEditor = UIName.set(
        new ActiveTimeOfDayEditor(0, 150, StrategyEditorPanel.COL2_LAYOUT_SIZE_GETTER), "AdditionalOptionsPanel.11");
    private final MoveToMKTEditor moveToMarketEditor = UIName.set(
        new MoveToMKTEditor(0, StrategyEditorPanel.COL2_LAYOUT_SIZE_GETTER), "AdditionalOptionsPanel.2");

    /**
     * Set by setStrategy and by the strategyType listener; until setStrategy runs they hold 0, so
     * reset during construction puts the spinner at 0.
     */
    private int minDaysFromExpiration, maxDaysFromExpiration, defaultRollingValue;

    /**
     * init must run first so the components are placed, then reset gives the controls and reset
     * buttons their starting state and calls the parent's updateAdditionalOptions. Listeners are
     * added last so the values set by reset do not trigger stateChanged.
     */
    AdditionalOptionsPanel(ContextDescriptor cd, StrategyEditorPanel parent) {
        super(new GridBagLayout());
        this.cd = cd;
        this.parent = parent;
        init();
        reset();
        addListeners();
    }

    /**
     * The single GridBagConstraints is passed through all four parts, and each addLine call
     * advances gridy, so the parts appear top to bottom in the order called here.
     */
    private void init() {
        setBorder(FormConst.createInnerGapBorder());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0;
        gbc.gridy = 0;
        addBeginStrategyPart(gbc);
        addOrderPricePart(gbc);
        addActivityTimePart(gbc);
        addMoveToMkmPart(gbc);
    }

    /**
     * Shows the days spinner followed by a plain "Trading Days from Expiration" label in one form
     * line, and uses the same column-2 size scheme as the other editors so the columns line up.
     */
    private void addBeginStrategyPart(GridBagConstraints gbc) {
        JLabel comment = UIName.set(new JLabel(TRADING_DAYS_FROM_EXPIRATION), "AdditionalOptionsPanel.6");
        daysSpinner.setLayoutSizeSchemeGetter(StrategyEditorPanel.COL2_LAYOUT_SIZE_GETTER);
        Component mainPanel = new HorizontalLinePanel.FormLinePanel(daysSpinner, comment);
        Component rightPanel = createRightPanel(beginStrategyHint, resetBeginStrategy);
        addLine(gbc, false, beginStrategyLabel, mainPanel, rightPanel);
    }

    private void addOrderPricePart(GridBagConstraints gbc) {
        Component rightPanel = createRightPanel(orderPriceHint, resetOrderPrice);
        addLine(gbc, false, orderPriceLabel, orderPriceEditor, rightPanel);
    }

    /**
     * The active-time editor supplies two lines. The second line gets empty labels in the first
     * and third columns, so it sits under the first line's editor column without a title or reset
     * button.
     */
    private void addActivityTimePart(GridBagConstraints gbc) {
        Component rightPanel = createRightPanel(activeTimeHint, resetActiveTime);
        addLine(gbc, false, activeTimeLabel, activeTimeOfDayEditor.getFirstLine(), rightPanel);
        addLine(gbc, false, UIName.set(new JLabel(), "AdditionalOptionsPanel.15"), activeTimeOfDayEditor.getSecondLine(),
            UIName.set(new JLabel(), "AdditionalOptionsPanel.16"));
    }

    private void addMoveToMkmPart(GridBagConstraints gbc) {
        Component rightPanel = createRightPanel(moveToMarketHint, resetMoveToMkm);
        addLine(gbc, true, moveToMarketLabel, moveToMarketEditor, rightPanel);
    }

    private static Component createRightPanel(Component... components) {
        return UIName.set(new HorizontalLinePanel(components) {
            @Override
            protected LayoutManager createLayoutManager(Float gap, HorizontalAlign align) {
                return new HorizontalLineLayout(align) {
                    // hidden components (e.g. reset buttons) still reserve their place
                    protected boolean componentParticipateInLayout(Component component) {
                        return true;
                    }
                };
            }
        }, "AdditionalOptionsPanel.3");
    }

    /**
     * Places label, main and right components in columns 0, 1 and 2 of the current row, giving
     * only the main column horizontal weight 1. It then moves to the next row and, unless last,
     * adds a vertical strut row. Traced through init: begin strategy on row 0, order price on 2,
     * the two active-time lines on 4 and 6, move-to-market on 8, with struts on rows 1, 3, 5 and
     * 7.
     */
    private void addLine(GridBagConstraints gbc, boolean last, Component label, Component main, Component right) {

        add(label, gbc);
        gbc.gridx++;
        gbc.weightx = 1.;
        add(main, gbc);
        gbc.gridx++;
        gbc.weightx = 0.;
        add(right, gbc);
        gbc.gridx = 0;
        gbc.gridy++;
        if (!last) {
            add(SeahorseBox.createVerticalFormStrut(), gbc);
            gbc.gridy++;
        }
    }

    /**
     * This panel is the single listener for all controls; stateChanged and actionPerformed tell
     * the sources apart by identity or checkListenerSource.
     */
    private void addListeners() {
        daysSpinner.addChangeListener(this);
        orderPriceEditor.addChangeListener(this);
        activeTimeOfDayEditor.addChangeListener(this);
        moveToMarketEditor.addChangeListener(this);

        resetBeginStrategy.addActionListener(this);
        resetOrderPrice.addActionListener(this);
        resetActiveTime.addActionListener(this);
        resetMoveToMkm.addActionListener(this);
    }
    
    /**
     * With replacedStrategy true the saved day count is shown, otherwise the type's default: 2
     * days (range 1..5) for a weekly-rolled strategy, else 6 days (range 1..20). For example, a
     * stored percentage of 0.42 becomes 42 in the editor. Each call also registers the
     * strategyType listener on the context for STRATEGY_TYPE_KEY.
     */
    public void setStrategy(CCRollingStrategy strategy, boolean replacedStrategy) {
        // The value is rounded to the nearest whole percent. In auto mode this value is ignored
        // and 50 is shown.
        int orderPrice = (int) Math.round(strategy.getOrderPricePercentage() * 100);
        defaultRollingValue = strategy.isWeeklyRolledStrategy() ? 2 : 6;
        minDaysFromExpiration = 1;
        maxDaysFromExpiration = strategy.isWeeklyRolledStrategy() ? 5 : 20;
        daysSpinner.setValue(replacedStrategy ? strategy.getTimeframeToRollDays() : defaultRollingValue);
        orderPriceEditor.setValue(strategy.isOrderPriceAutoMode() ? 50 : orderPrice);
        setActiveTimePart(strategy);
        setMoveToMkmPart(strategy);
        update();
        cd.addListener(StrategyEditorPanel.STRATEGY_TYPE_KEY, strategyType);
    }

    /**
     * Reacts to a change of the strategy type property: "WEEKLY" selects default 2 and range 1..5,
     * any other value selects default 6 and range 1..20. In both branches the spinner is forced
     * back to the new default, discarding the user's day count.
     */
    PropertyListener strategyType = new PropertyListener() {
        @Override
        public void propertyFired(PropertyKey<?> key) {
            if ("WEEKLY".equals(key.getValue(cd))) {
                defaultRollingValue = 2;
                daysSpinner.setValue(defaultRollingValue);
                minDaysFromExpiration = 1;
                maxDaysFromExpiration = 5;
            } else {
                defaultRollingValue = 6;
                minDaysFromExpiration = 1;
                maxDaysFromExpiration = 20;
                daysSpinner.setValue(defaultRollingValue);
            }
        }
    };

    /**
     * In auto mode the editor takes its own default. Otherwise the stored start and end
     * millisecond offsets are turned into minute offsets from 8:30 before being given to the
     * editor.
     */
    private void setActiveTimePart(CCRollingStrategy strategy) {
        if (strategy.isAutoActiveTime()) {
            activeTimeOfDayEditor.setToDefault();
        } else {
            final int submission = toMinuteOffset(strategy.getActiveTimeStartMillisOffset());
            final int cancellation = toMinuteOffset(strategy.getActiveTimeEndMillisOffset());
            activeTimeOfDayEditor.setValues(submission, cancellation);
        }
    }

    private void setMoveToMkmPart(CCRollingStrategy strategy) {
        if (strategy.isMoveToMarketAutoMode()) {
            moveToMarketEditor.setToDefault();
        } else {
            moveToMarketEditor.setValue(toMinuteOffset(strategy.getMoveToMarketTime()));
        }
    }

    /**
     * Writes the control values into the passed strategy and returns that same object. A part left
     * at its default is stored as the marker value instead: NaN for order price and 0 for the
     * times. A non-default price of 65 is stored as 0.65. A minute offset of 90 becomes 30600000 +
     * 90 * 60000 = 36000000 ms, which is 10:00. The day count is always written as shown.
     */
    public CCRollingStrategy fillStrategy(CCRollingStrategy strategy) {
        final double orderPrice = orderPriceEditor.getValue() / 100.;
        final long startTime = toMillisOffset(activeTimeOfDayEditor.getTimeIntervalValue());
        final long stopTime = toMillisOffset(activeTimeOfDayEditor.getCancellationTimeValue());
        final long mkmTime = toMillisOffset(moveToMarketEditor.getValue());

        strategy.setTimeframeToRollDays(daysSpinner.getModel().getValue());
        strategy.setOrderPricePercentage(isDefaultOrderPrice() ? Double.NaN : orderPrice);
        strategy.setStartActiveTime(isDefaultActiveTime() ? 0L : startTime);
        strategy.setStopActiveTime(isDefaultActiveTime() ? 0L : stopTime);
        strategy.setMoveToMarketTime(isDefaultMoveToMkm() ? 0L : mkmTime);

        return strategy;
    }

    // minute offsets are counted from 8:30 (30600000 ms after midnight)
    private static int toMinuteOffset(final long millisOffset) {
        // Integer division truncates toward zero. For example, 36000000 ms gives (36000000 -
        // 30600000) / 60000 = 90 minutes, and leftover seconds are dropped.
        return (int) ((millisOffset - 30600000L) / 60000L);
    }

    /**
     * Inverse of toMinuteOffset for whole minutes: 0 maps back to 30600000 ms, and negative
     * offsets give times before 8:30.
     */
    private static long toMillisOffset(final long minuteOffset) {
        return 30600000L + minuteOffset * 60000L;
    }

    /**
     * Restores all four parts to their defaults and then refreshes the reset buttons and the
     * parent. The begin-strategy default depends on the current defaultRollingValue.
     */
    public void reset() {
        onDefaultBeginStrategy();
        onDefaultOrderPrice();
        onDefaultActiveTime();
        onDefaultMoveToMkm();
        update();
    }

    private void onDefaultBeginStrategy() {
        daysSpinner.setValue(defaultRollingValue);
    }

    private void onDefaultOrderPrice() {
        orderPriceEditor.setValue(50);
    }

    private void onDefaultActiveTime() {
        activeTimeOfDayEditor.setToDefault();
    }

    private void onDefaultMoveToMkm() {
        moveToMarketEditor.setToDefault();
    }

    /**
     * Compares with the type-dependent default, so the same day count can be default for one
     * strategy type and not for another, for example 6 for non-weekly versus 2 for weekly.
     */
    private boolean isDefaultBeginStrategy() {
        return daysSpinner.getValue().intValue() == defaultRollingValue;
    }

    /**
     * 50 percent counts as the default order price, matching the value shown in auto mode and set
     * by onDefaultOrderPrice.
     */
    private boolean isDefaultOrderPrice() {
        return orderPriceEditor.getValue() == 50;
    }

    private boolean isDefaultMoveToMkm() {
        return moveToMarketEditor.isDefault();
    }

    private boolean isDefaultActiveTime() {
        return activeTimeOfDayEditor.isDefault();
    }

    /**
     * True only when all four parts are at their defaults.
     */
    boolean isDefault() {
        return isDefaultBeginStrategy() && isDefaultOrderPrice() && isDefaultActiveTime() && isDefaultMoveToMkm();
    }

    /**
     * Hidden reset buttons keep their space because createRightPanel's layout counts hidden
     * components. The parent is notified on every call, including the one from the constructor.
     */
    public void update() {
        resetBeginStrategy.setVisible(!isDefaultBeginStrategy());
        resetOrderPrice.setVisible(!isDefaultOrderPrice());
        resetActiveTime.setVisible(!isDefaultActiveTime());
        resetMoveToMkm.setVisible(!isDefaultMoveToMkm());
        parent.updateAdditionalOptions();
    }

    /**
     * Clamps an out-of-range day count to the nearest limit after showing the warning, then
     * refreshes the parent summary in every case. For example, with a weekly range of 1..5,
     * entering 7 shows "between 1 and 5" and sets 5. The method returns true only when the value
     * was corrected.
     */
    public boolean onDaysSpinner() {
        boolean valueCorrected = false;
        int value = daysSpinner.getValue();
        if (value < minDaysFromExpiration) {
            Dialogs.showInfo(this, getExpirationWarning());
            daysSpinner.setValue(minDaysFromExpiration);
            valueCorrected = true;
        } else if (value > maxDaysFromExpiration) {
            Dialogs.showInfo(this, getExpirationWarning());
            daysSpinner.setValue(maxDaysFromExpiration);
            valueCorrected = true;
        }
        parent.updateSummary();
       
        return valueCorrected;
    }

    private String getExpirationWarning() {
        return String.format(EXPIRATION_WARNING, maxDaysFromExpiration);
    }

    private void onOrderPriceEditor() {
        parent.updateSummary();
    }

    /**
     * Hands the current start and cancellation values to the move-to-market editor's restrict, so
     * that editor is updated on every active-time change, before the summary is refreshed.
     */
    private void onActiveTimeOfDayEditor() {
        final int cancellationTimeValue = activeTimeOfDayEditor.getCancellationTimeValue();
        moveToMarketEditor.restrict(activeTimeOfDayEditor.getTimeIntervalValue(), cancellationTimeValue);
        parent.updateSummary();
    }

    private void onMoveToMarketEditor() {
        parent.updateSummary();
    }

    /**
     * Sources are checked in a fixed order, with the spinner compared by identity last. update
     * runs even when no source matched.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        if (orderPriceEditor.checkListenerSource(event.getSource())) {
            onOrderPriceEditor();
        } else if (activeTimeOfDayEditor.checkListenerSource(event.getSource())) {
            onActiveTimeOfDayEditor();
        } else if (moveToMarketEditor.checkListenerSource(event.getSource())) {
            onMoveToMarketEditor();
        } else if (event.getSource() == daysSpinner) {
            onDaysSpinner();
        }
        update();
    }

    /**
     * Each reset button restores only its own part, then update hides that button again because
     * the part is back at its default.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == resetBeginStrategy) {
            onDefaultBeginStrategy();
        } else if (event.getSource() == resetOrderPrice) {
            onDefaultOrderPrice();
        } else if (event.getSource() == resetActiveTime) {
            onDefaultActiveTime();
        } else if (event.getSource() == resetMoveToMkm) {
            onDefaultMoveToMkm();
        }
        update();
    }

    private static String getBeginStrategyText() {
        return BEGIN_STRATEGY_TEXT;
    }

    private static String getOrderPriceText() {
        return ORDER_PRICE_TEXT;
    }

    private static String getActiveTimeText() {
        return ACTIVE_TIME_TEXT;
    }

    private static String getMoveToMarketText() {
        return MOVE_TO_MARKET_TEXT;
    }

}
