package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.control.TimeSpinnerControl;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.util.Timing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * TimePanel is a panel that enables to select a date and time for a given order.
 * It is composed of:
 * <ul><li>A checkbox or radio button, enabling/disabling the fields depending on selection and containing a label</li>
 * <li>A date picker</li>
 * <li>A time spinner control</li>
 * </ul>
 * When the panel is not editable, a plain label is shown instead of the checkbox or radio button,
 * with the specified text only if a time is given.
 */
public class TimePanel extends JPanel implements PropertyListener, ActionListener {

    /**
     * Constructor
     *
     * @param cd - свойства
     * @param optionName - имя кнопки-чекбокс
     * @param allowChange - можно ли изменять состояние
     * @param time - время по-умолчанию
     * @param timeListener - time change listener
     */
    public TimePanel(ContextDescriptor cd, String optionName, boolean allowChange, long time,
                     TimePanelListener timeListener)
    {
        this(cd, optionName, allowChange, time, true, timeListener);
    }

    /**
     * Constructor
     *
     * @param cd - свойства
     * @param optionName - имя кнопки-чекбокс
     * @param allowChange - можно ли изменять состояние
     * @param time - время по-умолчанию
     * @param showHours - отображать ли часы:минуты
     * @param timeListener - time change listener
     */
    public TimePanel(ContextDescriptor cd, String optionName, boolean allowChange, long time, boolean showHours,
                     TimePanelListener timeListener)
    {
        this(cd, optionName, null, allowChange, time, showHours, timeListener, true, false);
    }

    private static final String ERROR = LocalizerHook.getString_u("userbase.ieditor.TimePanel.Error",
        "Time must be greater than now");

    private final JToggleButton checkbox;
    private final DatePickerSpinner dateCtrl;
    private final TimeSpinnerControl timeCtrl;
    private Timing timing;
    private final TimePanelListener timeListener;
    private boolean allowChange;
    private final boolean showErrorToolTip;
    private BalloonTipController controller;
    private final ContextDescriptor cd;


    /**
     * Constructor
     *
     * @param cd - свойства
     * @param optionName - имя кнопки-чекбокс
     * @param allowChange - можно ли изменять состояние
     * @param time - время по-умолчанию
     * @param showHours - отображать ли часы:минуты
     * @param timeListener - time change listener
     * @param pastTimeIsError - помечать ли выбор в прошлом как ошибку
     */
    public TimePanel(ContextDescriptor cd, String optionName, boolean allowChange, long time, boolean showHours,
                     TimePanelListener timeListener, boolean pastTimeIsError)
    {
        this(cd, optionName, null, allowChange, time, showHours, timeListener, true, pastTimeIsError);
    }

    /**
     * Constructor
     *
     * @param cd - свойства
     * @param optionName - имя кнопки-чекбокс
     * @param secondOptionName - вторая подпись, которая появляется перед датой
     * @param allowChange - можно ли изменять состояние
     * @param time - время по-умолчанию
     * @param showHours - отображать ли часы:минуты
     * @param timeListener - time change listener
     * @param useCheckbox - рисовать ли кнопку в виде чекбокса или в виде радиобаттона
     * @param pastTimeIsError - помечать ли выбор в прошлом как ошибку
     */
    public TimePanel(ContextDescriptor cd, String optionName, String secondOptionName, boolean allowChange, long time,
                     boolean showHours, TimePanelListener timeListener, boolean useCheckbox, boolean pastTimeIsError)
    {
        this(cd, optionName, secondOptionName, allowChange, time, showHours, timeListener, useCheckbox, pastTimeIsError,
            false);
    }

    /**
     * Constructor
     *
     * @param cd - свойства
     * @param optionName - имя кнопки-чекбокс
     * @param secondOptionName - вторая подпись, которая появляется перед датой
     * @param allowChange - можно ли изменять состояние
     * @param time - время по-умолчанию
     * @param showHours - отображать ли часы:минуты
     * @param timeListener - time change listener
     * @param useCheckbox - рисовать ли кнопку в виде чекбокса или в виде радиобаттона
     * @param pastTimeIsError - помечать ли выбор в прошлом как ошибку
     * @param showErrorToolTip - отображать балун с подсказкой об ошибке или нет
     */
    public TimePanel(ContextDescriptor cd, String optionName, String secondOptionName, boolean allowChange, long time,
                     boolean showHours, TimePanelListener timeListener, boolean useCheckbox, boolean pastTimeIsError,
                     boolean showErrorToolTip)
    {
        // Listener registration on ServerTime.KEY comes last, so propertyFired never runs before
        // the controls and timing exist.
        super(new BorderLayout());

        this.timeListener = timeListener;
        this.cd = cd;
        this.allowChange = allowChange;
        this.showErrorToolTip = showErrorToolTip;

        // The toggle starts selected only when a time is given; 0 means "no time", so getTime()
        // returns 0 until the user selects it.
        checkbox = useCheckbox
            ? UIName.set(new JCheckBox(optionName, time != 0), "TimePanel.4")
            : UIName.set(new JRadioButton(optionName, time != 0), "TimePanel.2");

        checkbox.addActionListener(this);

        // With time 0 the controls still need a value, so they open at the current server time
        // while the toggle stays off.
        Date initial = getInitialDate(time);
        dateCtrl = UIName.set(new DatePickerSpinner(initial), "TimePanel.5");
        dateCtrl.setEnabled(allowChange);
        // Both controls report the combined value from getTime(), which is 0 while the toggle is
        // off.
        dateCtrl.addChangeListener(e ->
            timeListener.onTimeValue(getTime())
        );
        timeCtrl = UIName.set(new TimeSpinnerControl(initial), "TimePanel.7");
        timeCtrl.addChangeListener(e ->
            timeListener.onTimeValue(getTime())
        );
        add(layoutPanel(optionName, secondOptionName, allowChange, time, showHours), BorderLayout.WEST);

        // Must run before updateDateTimeEnable(): that call reaches getTime(), which uses timing
        // and would fail on a null timing when the toggle is selected.
        updateTiming();
        // Also sends the listener its first value during construction.
        updateDateTimeEnable();
        if (pastTimeIsError) {
            cd.addListener(ServerTime.KEY, this);
        }
    }

    private Date getInitialDate(long time) {
        return new Date(time != 0 ? time : ServerTime.getServerTime(cd));
    }

    /**
     * Date and time controls get the same server time zone, so getTime() joins their fields in one
     * zone.
     */
    private void updateTiming() {
        TimeZone timeZone = ServerTimeManager.KEY.getTimeZone(cd);
        timing = TimeDef.getTiming(timeZone);
        dateCtrl.setTiming(timing);
        timeCtrl.setTimeZone(timeZone);
    }

    /**
     * Without a second label the columns are title, strut, date, then optionally strut, time and a
     * spacer. With one they are title, strut, optional time, strut, label, and the date two
     * columns further on.
     */
    private JPanel layoutPanel(String optionName, String secondOptionName, boolean allowChange, long time,
                               boolean showHours)
    {
        JPanel inner = UIName.set(new JPanel(new GridBagLayout()), "TimePanel.1");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;

        inner.add(getTitleControl(optionName, allowChange, time), gbc);
        if (secondOptionName == null) {
            gbc.gridx++;
            inner.add(SeahorseBox.createHorizontalInnerFormStrut(), gbc);
            gbc.gridx++;
            inner.add(dateCtrl, gbc);
            if (showHours) {
                //then layout the time spinner and balance actual height here
                gbc.gridx++;
                inner.add(SeahorseBox.createHorizontalInnerFormStrut(), gbc);
                gbc.gridx++;
                inner.add(timeCtrl, gbc);
                timeCtrl.setEnabled(allowChange);
                gbc.gridx++;
                // Zero-width spacer whose height is the larger of the two controls' heights, so
                // the row is as tall as the taller control.
                inner.add(UIName.set(new Component(){
                    @Override
                    public Dimension getPreferredSize() {
                        int height = Math.max(dateCtrl.getPreferredSize().height, timeCtrl.getPreferredSize().height);
                        return new Dimension(0, height);
                    }
                }, "TimePanel.8"), gbc);
            }
        } else {
            gbc.gridx++;
            inner.add(SeahorseBox.createHorizontalInnerFormStrut(), gbc);
            if (showHours) {
                gbc.gridx++;
                // Only the time spinner fills its cell; fill goes back to NONE so the strut and
                // label after it keep their preferred size.
                gbc.fill = GridBagConstraints.BOTH;
                inner.add(timeCtrl, gbc);
                gbc.fill = GridBagConstraints.NONE;
                timeCtrl.setEnabled(allowChange);
            }
            gbc.gridx++;
            inner.add(SeahorseBox.createVerticalInnerFormStrut(), gbc);
            gbc.gridx++;
            inner.add(UIName.set(new JLabel(secondOptionName), "TimePanel.6"), gbc);
            gbc.gridx += 2;
            gbc.fill = GridBagConstraints.BOTH;
            inner.add(dateCtrl, gbc);
        }
        return inner;
    }

    /**
     * Runs on each server time change, but only when pastTimeIsError registered the panel.
     */
    @Override
    public void propertyFired(PropertyKey<?> key) {
        // update date and time style to represent error state
        if (getTime() > 0) { // zero time is not an error
            boolean errorOccurred = ServerTime.getServerTime(cd) > getTime(); // set an error if time in past
            dateCtrl.setErrorState(errorOccurred);
            timeCtrl.setErrorState(errorOccurred);
            if (errorOccurred) {
                showBalloon();
            } else {
                hideBalloon();
            }
        }
    }

    /**
     * Repeated server time ticks reuse a live balloon instead of stacking new ones.
     */
    private void showBalloon() {
        if (!showErrorToolTip) {
            return;
        }
        if (controller != null && !controller.isDisposed()) {
            return;
        }
        BalloonTip tip = UIName.set(new ErrorBalloonTip(ERROR), "TimePanel.9");
        controller = new BalloonTipController(tip, dateCtrl, this, true);
        controller.show(4, false);
        // The balloon is created anyway, so it exists once focus arrives, but is kept hidden while
        // the panel lacks focus.
        if (!hasFocus()) {
            tip.setVisible(false); // hide balloon if we haven't focus
        }
    }

    /**
     * Clearing the controller lets the next error create a fresh balloon.
     */
    private void hideBalloon() {
        if (!showErrorToolTip) {
            return;
        }
        if (controller != null) {
            controller.dispose();
        }
        controller = null;
    }

    /**
     * A read-only panel shows a label rather than the toggle, and the label is empty when no time
     * was given.
     */
    protected JComponent getTitleControl(String optionName, boolean allowChange, long time) {
        if (allowChange) {
            return checkbox;
        }
        return UIName.set(new JLabel(time != 0 ? optionName : ""), "TimePanel.3");
    }

    /**
     * Only the date picker is bounded; the time of day is not limited.
     */
    public void setModelRestrictions(long minDate, long maxDate) {
        dateCtrl.setMinimumDate(minDate);
        dateCtrl.setMaximumDate(maxDate);
    }

    public void setModelRestrictionsMinOnly(long minDate) {
        dateCtrl.setMinimumDate(minDate);
    }

    /**
     * Unlike the constructor, which only disables the controls, this shows or hides them. Does
     * nothing when the value is unchanged.
     */
    public void setAllowChange(boolean allowChange) {
        if (allowChange != this.allowChange) {
            this.allowChange = allowChange;
            checkbox.setEnabled(allowChange);
            dateCtrl.setVisible(allowChange);
            timeCtrl.setVisible(allowChange);
        }
    }

    /**
     * Always makes the panel editable and selects the toggle, even for 0. In that case the
     * controls show server time, and the listener gets that time, not 0.
     */
    public void setTime(long time) {
        Date date = getInitialDate(time);
        setAllowChange(true);

        checkbox.setSelected(true);
        dateCtrl.setDate(date);
        timeCtrl.setTime(date);
        if (time != 0) {
            dateCtrl.setVisible(true);
            timeCtrl.setVisible(true);
        }
        updateDateTimeEnable();
    }

    /**
     * Joins the calendar day from the date picker with the time of day from the spinner, in the
     * timing's zone. Example: picker on day D, spinner at 14:30:15.250 on another day, gives day D
     * 14:30:15.000. Seconds are kept and milliseconds dropped.
     */
    public long getTime() {
        if (checkbox.isSelected()) {
            Calendar calDate = timing.getCalendar();
            Calendar calDatetime = timing.getCalendar();
            calDate.setTime(dateCtrl.getDate());
            calDatetime.setTime(timeCtrl.getTime());

            calDatetime.set(Calendar.YEAR, calDate.get(Calendar.YEAR));
            calDatetime.set(Calendar.MONTH, calDate.get(Calendar.MONTH));
            calDatetime.set(Calendar.DAY_OF_MONTH, calDate.get(Calendar.DAY_OF_MONTH));
            calDatetime.set(Calendar.MILLISECOND, 0);

            return calDatetime.getTime().getTime();
        }
        // 0 is the "no time" value that propertyFired and listeners rely on.
        return 0;
    }

    /**
     * Controls are editable only when changes are allowed and the toggle is on. The listener is
     * told every time, with 0 when the toggle is off.
     */
    private void updateDateTimeEnable() {
        boolean enabled = allowChange && checkbox.isSelected();
        dateCtrl.setEnabled(enabled);
        timeCtrl.setEnabled(enabled);
        timeListener.onTimeValue(getTime());
    }

    /**
     * Fired by the toggle, so selecting or clearing it enables the controls and reports the new
     * value.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        updateDateTimeEnable();
    }

    /**
     * The toggle exists even when a label is shown in its place.
     */
    public JToggleButton getEnableControl() {
        return checkbox;
    }
}
