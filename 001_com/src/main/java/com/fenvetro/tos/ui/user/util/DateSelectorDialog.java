/*
 * Shows a modal dialog in which the user picks one day, and keeps that choice as a server-calendar
 * day id. `showDialog` loads the spinner from the stored `dayId`, places the dialog next to
 * `owner`, shows it, and returns 0 if Apply succeeded or 2 otherwise. Both buttons share one
 * listener. Apply runs `validateDate`, which writes `dayId` from the spinner's date. It rejects
 * days after today unless `allowFuture` is set, and a rejection keeps the dialog open. Callers
 * read the result through `getDayId` or `getDate` after `showDialog` returns.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.gui.widgets.OkCancelPanel;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.datepicker.DatePickerSpinner;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.TimeDef;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DateSelectorDialog extends PreconfiguredDialog {
    private static final String CHOOSE_DATE = LocalizerHook.getString_u("userbase.util.DateSelectorDialog.ChooseDate", "Choose date");
    private static final String DATE_LABEL = LocalizerHook.getString_u("userbase.util.DateSelectorDialog.DateLabel", "Date:");
    private static final String BAD_DATE_MSG = LocalizerHook.getString_u("userbase.util.DateSelectorDialog.BadDateMsg", "Sorry, %s is not a valid date. Please enter a valid date.");
    private final Component owner;
    private final DatePickerSpinner dateSelector;
    private final JButton butApply;
    private final JButton butCancel;
    /**
     * Starts at today's server day, so the first `showDialog` preselects today; later calls
     * preselect the last date that was validated.
     */
    private int dayId = TimeDef.SERVER.today().day_id;
    private int result;
    private boolean allowFuture;

    public DateSelectorDialog(ContextDescriptor cd, Component owner, boolean allowFuture) throws HeadlessException {
        // The dialog is parented to the shared owner frame, not to `owner`; `owner` is only used
        // to position the dialog in `showDialog`.
        super(Dialogs.getSharedOwnerFrame(), CHOOSE_DATE, true);
        Dialogs.addTopmostWindow(this);
        this.owner = owner;
        this.allowFuture = allowFuture;
        dateSelector = UIName.set(new DatePickerSpinner(), "DateSelectorDialog.3");

        // configure buttons and their actions (same for both)
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processActionPerformed(e);
            }
        };
        butApply = UIName.set(new JButton(OkCancelPanel.OK), "DateSelectorDialog.6");
        butApply.addActionListener(actionListener);
        butCancel = UIName.set(new JButton(OkCancelPanel.CANCEL), "DateSelectorDialog.1");
        butCancel.addActionListener(actionListener);
        // configure close operation
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        createLayout();
        setResizable(false); // should be non-resizable
        pack();
    }

    private void createLayout() {
        // add all components to appropriate locations
        JPanel panel = UIName.set(new JPanel(), "DateSelectorDialog.5");
        panel.setLayout(new EnhancedGridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        setContentPane(panel);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(UIName.set(new JLabel(DATE_LABEL), "DateSelectorDialog.4"), gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        panel.add(dateSelector, gbc);
        JPanel butPanel = UIName.set(new JPanel(new GridLayout(1, 2, 4, 0)), "DateSelectorDialog.2"); // all buttons should be equal of size
        butPanel.add(butApply, gbc);
        butPanel.add(butCancel, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(butPanel, gbc);
    }

    /**
     * The dialog returns the value that `processActionPerformed` left in `result`, so this relies
     * on `Dialogs.showDialog` returning only once the dialog has been hidden.
     */
    public int showDialog() {
        dateSelector.setDate(getDate());
        result = 2; // cancelled unless applied
        Dialogs.setLocationRelativeTo(this, owner);
        Dialogs.showDialog(this);
        return result;
    }

    public int getDayId() {
        return dayId;
    }

    /**
     * Converts the stored day id back to the millisecond start of that day on the server calendar,
     * which is the value fed to the spinner.
     */
    public Date getDate() {
        return new Date(TimeDef.SERVER.getById(dayId).day_start);
    }

    /**
     * Cancel always hides the dialog with `result` unchanged. Apply hides it only after validation
     * passes; on failure the dialog stays visible so the user can correct the date.
     */
    private void processActionPerformed(ActionEvent e) {
        if (e.getSource() == butApply) {
            if (!validateDate(dateSelector.getDate())) { // date is in the future
                return;
            }
            result = 0; // applied
        }
        setVisible(false);
    }

    /**
     * `dayId` is assigned before the check, so it holds the last date tried even when false is
     * returned. Example: with `allowFuture` false and today's id N, choosing day N+1 sets `dayId`
     * to N+1, shows the error and returns false. Subclasses may override this to add their own
     * rules.
     */
    protected boolean validateDate(Date date) {
        dayId = TimeDef.SERVER.getByTime(date.getTime()).day_id;
        if (dayId > TimeDef.SERVER.today().day_id && !allowFuture) {
            Dialogs.showError(this, String.format(BAD_DATE_MSG, CommonFormatters.formatDate(date)));
            return false;
        }
        return true;
    }

}
