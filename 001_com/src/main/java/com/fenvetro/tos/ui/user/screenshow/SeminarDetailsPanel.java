/*
 * A Swing form that edits one held Seminar: its name, instructor, status and start and end times,
 * with Start, Stop, Apply, Reset and Clips buttons. Every edit listener and action ends in
 * notifySeminarUpdated. That method compares the editors against the held seminar through
 * isCurrentSeminarChanged and enables or disables the buttons to match. The seminar field can be
 * replaced in three ways: by setSeminar, by agent updates that carry the same id, and by doApply,
 * which builds a new Seminar from the editors, sends it through SeminarControlModel and reloads
 * the editors. Start and Stop stamp the current time, set the status and then go through doApply.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarStatus;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarAgent;
import com.fenvetro.tos.ui.user.centrals.seminars.SeminarListener;
import com.fenvetro.tos.ui.user.chat.ExtTimePanel;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SeminarDetailsPanel extends JPanel {

    private static final String SEMINAR_TITLE = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SeminarTitle", "Seminar title: ");
    private static final String INSTRUCTOR = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.Instructor", "Instructor: ");
    private static final String SEMINAR_START = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SeminarStart", "Seminar start");
    private static final String SEMINAR_END = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SeminarEnd", "Seminar end");
    private static final String SEMINAR_STATUS = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SeminarStatus", "Seminar status: ");

    private static final String SETUP_CAPTURE_AREA_FIRST = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SetupCaptureAreaFirst", "Please setup capture area first.");
    private static final String SETUP_CAPTURE_AREA_PROPER = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SetupCaptureAreaProper", "Please setup capture area for the proper chat room.");
    private static final String PLEASE_SPECIFY_SEMINAR_NAME = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.PleaseSpecifySeminarName", "Please specify seminar name!");
    private static final String SEMINAR_NAME = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SeminarName", "Seminar name");
    private static final String INSTRUCTOR_NAME = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.InstructorName", "Instructor name");
    /**
     * The first placeholder takes the field's display name and the second takes the
     * already-truncated text; warnAndTruncate fills both.
     */
    private static final String IS_TOO_LONG = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.IsTooLong", "%1$s is too long and will be truncated to:\n\" %2$s \"");
    private static final String EXISTING_SEMINAR_MUST_BE_SELECTED = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.ExistingSeminarMustBeSelected", "Existing seminar must be selected.");
    private static final String ABANDON_CHANGES = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.AbandonChanges", "Current seminar wasn't saved. Abandon changes?");
    private static final String CONFIRMATION = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.Confirmation", "Confirmation");

    private static final String SEMINAR_STATE_TO_START = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SeminarStateToStart", "Seminar must be in SCHEDULED or UNDEFINED state to start.");
    private static final String SEMINAR_STATE_TO_STOP = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.SeminarStateToStop", "Seminar must be in RUNNING state to stop.");

    private static final String START = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.Start", "Start");
    private static final String STOP = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.Stop", "Stop");
    private static final String CLIPS = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.Clips", "Clips");
    private static final String APPLY = LocalizerHook.getString_u("userbase.screenshow.SeminarDetailsPanel.Apply", "Apply");

    private final JTextField nameEditor = UIName.set(new JTextField(), "SeminarDetailsPanel.5");
    private final JTextField instructorNameEditor = UIName.set(new JTextField(), "SeminarDetailsPanel.6");
    /**
     * Built from all SeminarStatus values through a default combo model, whose selection changes
     * arrive as contentsChanged events.
     */
    private final JComboBox statusSelector = UIName.set(new JComboBox(SeminarStatus.values()), "SeminarDetailsPanel.7");
    private final ExtTimePanel timeStart;
    private final ExtTimePanel timeEnd;

    private final JButton start = UIName.set(new JButton(START), "SeminarDetailsPanel.15");
    private final JButton stop = UIName.set(new JButton(STOP), "SeminarDetailsPanel.16");
    private final JButton clips = UIName.set(new JButton(CLIPS), "SeminarDetailsPanel.17");
    private final JButton reset = UIName.set(new JButton(Buttons.RESET), "SeminarDetailsPanel.11");
    private final JButton apply = UIName.set(new JButton(APPLY), "SeminarDetailsPanel.18");

    private final ContextDescriptor cd;
    /**
     * A null value means nothing is selected: the editors are disabled and isCurrentSeminarChanged
     * reports false.
     */
    private Seminar seminar;

    public SeminarDetailsPanel(ContextDescriptor cd, int chatId) {
        this.cd = cd;

        // Agent updates replace the held seminar only when it has the same id, and they leave the
        // editors alone. Unsaved edits therefore survive, but they are now compared against the
        // refreshed version.
        new SeminarAgent(cd, chatId).setListener(new SeminarListener() {
            public void seminarsUpdated(List<Seminar> seminars) {
                if (seminar == null)
                    return;

                // If several entries share the id, each one is assigned in turn, so the last one
                // wins.
                for (Seminar s : seminars)
                    if (s.getSeminarId() == seminar.getSeminarId()) {
                        seminar = s;
                        notifySeminarUpdated();
                    }
            }

            public void seminarsUpdatedLocally(List<Seminar> seminars) {}
        });

        setLayout(new EnhancedGridBagLayout());

        addTextEditField(nameEditor, SEMINAR_TITLE);
        addTextEditField(instructorNameEditor, INSTRUCTOR);
        addStatusSelector();
        // Both time panels start at 0 and get real values only when doReset runs with a seminar
        // set.
        timeStart = UIName.set(addTimePanel(SEMINAR_START, 0), "SeminarDetailsPanel.19");
        timeEnd = UIName.set(addTimePanel(SEMINAR_END, 0), "SeminarDetailsPanel.20");
        addBottomButtonsPanel();

        // Widens the packed preferred size by half once all rows exist, for example a width of 400
        // becomes 600; the height is kept.
        Dimension ps = getPreferredSize();
        ps.width = (int)(ps.width * 1.5);
        setPreferredSize(ps);

        // Must run after timeStart and timeEnd are assigned. With no seminar set, it disables the
        // editors and sets the initial button states.
        doReset();
    }

    /**
     * Adds a right-aligned label and an editor that fills the rest of the row. Any insert, remove
     * or attribute change re-runs the change check, so Apply and Reset follow each keystroke.
     */
    private void addTextEditField(JTextField textField, String title) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        add(UIName.set(new JLabel(title), "SeminarDetailsPanel.4"), gbc);
        gbc.insets.left = 7;
        gbc.insets.bottom = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(textField, gbc);

        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                notifySeminarUpdated();
            }

            public void removeUpdate(DocumentEvent e) {
                notifySeminarUpdated();
            }

            public void changedUpdate(DocumentEvent e) {
                notifySeminarUpdated();
            }
        });
    }

    private void addStatusSelector() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        add(UIName.set(new JLabel(SEMINAR_STATUS), "SeminarDetailsPanel.2"), gbc);
        gbc.insets.left = 7;
        gbc.insets.bottom = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(statusSelector, gbc);

        // Swing reports selection changes in the combo as contentsChanged, so only that callback
        // matters here.
        statusSelector.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {}

            public void intervalRemoved(ListDataEvent e) {}

            public void contentsChanged(ListDataEvent e) {
                notifySeminarUpdated();
            }
        });
    }

    private ExtTimePanel addTimePanel(String text, long time) {
        final ExtTimePanel tp = UIName.set(new ExtTimePanel(time, null), "SeminarDetailsPanel.3");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.EAST;
        add(UIName.set(new JLabel(text + ": "), "SeminarDetailsPanel.8"), gbc);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.left = 7;
        gbc.insets.bottom = 1;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(tp, gbc);

        // Only a finished edit triggers clamping and rechecking; a cancelled edit leaves both
        // times as they were.
        tp.setCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                timeUpdated(tp);
            }

            public void editingCanceled(ChangeEvent e) {
                // Do nothing.
            }
        });
        return tp;
    }

    /**
     * Lays out Start and Stop on the left and Clips, Apply and Reset on the right, with glue
     * taking the spare width. The panel spans the full form row below the fields.
     */
    private void addBottomButtonsPanel() {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "SeminarDetailsPanel.14");

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.right = 7;
        panel.add(start, gbc);
        panel.add(stop, gbc);
        gbc.weightx = 1.0;
        panel.add(Box.createHorizontalGlue(), gbc);
        gbc.weightx = 0;
        panel.add(clips, gbc);
        panel.add(apply, gbc);
        gbc.insets.right = 0;
        panel.add(reset, gbc);

        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets.top = 7;
        add(panel, gbc);

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonPressed(e);
            }
        };

        start.addActionListener(listener);
        stop.addActionListener(listener);
        reset.addActionListener(listener);
        apply.addActionListener(listener);
        clips.addActionListener(listener);

    }

    /**
     * Routes by comparing the source with each button reference; one shared listener serves all
     * five buttons.
     */
    private void buttonPressed(ActionEvent e) {
        if (start == e.getSource())
            doStart();
        else if (stop == e.getSource())
            doStop();
        else if (reset == e.getSource())
            doReset();
        else if (apply == e.getSource())
            doApply();
        else if (clips == e.getSource())
            doClips();
    }

    /**
     * Needs a capture controller registered in the context for the same chat as the seminar;
     * otherwise it warns and changes nothing. The seminar is dereferenced here, which relies on
     * Start being enabled only when a seminar is held.
     */
    private void doStart() {
        CaptureController cc = CaptureController.KEY.getValue(cd);
        if (cc == null) {
            Dialogs.showWarning(this, SETUP_CAPTURE_AREA_FIRST);
            return;
        }

        if (cc.getChatId() != seminar.getChatId()) {
            Dialogs.showWarning(this, SETUP_CAPTURE_AREA_PROPER);
            return;
        }

        cc.start();

        // Drops the milliseconds to a whole second, for example 1234567 becomes 1234000, so the
        // value lines up with the second-level comparison in isCurrentSeminarChanged.
        long time = System.currentTimeMillis();
        time -= time % 1000;
        timeStart.setTime(time);
        // Clamps the end time into the allowed window after the new start before the status is set
        // and applied.
        timeUpdated(timeStart);

        statusSelector.setSelectedItem(SeminarStatus.RUNNING);
        doApply();
    }

    /**
     * Mirrors doStart for the end time and the ARCHIVED status, without any capture controller
     * check.
     */
    private void doStop() {
        long time = System.currentTimeMillis();
        time -= time % 1000;
        timeEnd.setTime(time);
        timeUpdated(timeEnd);
        statusSelector.setSelectedItem(SeminarStatus.ARCHIVED);
        doApply();
    }

    /**
     * Loads every editor from the held seminar and enables them only when one is held. With no
     * seminar, the old editor contents stay but are disabled.
     */
    private void doReset() {
        boolean active = seminar != null;
        nameEditor.setEnabled(active);
        instructorNameEditor.setEnabled(active);
        statusSelector.setEnabled(active);
        timeStart.setEnabled(active);
        timeEnd.setEnabled(active);

        if (active) {
            nameEditor.setText(seminar.getName());
            instructorNameEditor.setText(seminar.getInstructorName());
            statusSelector.setSelectedItem(seminar.getStatus());
            timeStart.setTime(seminar.getStartTime());
            timeEnd.setTime(seminar.getEndTime());
        }

        notifySeminarUpdated();
    }

    /**
     * Does nothing unless the editors differ from the held seminar. An empty name is refused.
     * Either text longer than 200 characters is truncated after a confirm, and cancelling that
     * confirm aborts the whole apply.
     */
    private void doApply() {
        if (!isCurrentSeminarChanged())
            return;

        String name = nameEditor.getText();
        String instructorName = instructorNameEditor.getText();

        // Only the empty string is refused, so a name made of spaces passes.
        if (name.length() == 0) {
            Dialogs.showWarning(this, PLEASE_SPECIFY_SEMINAR_NAME);
            return;
        }

        if ((name = warnAndTruncate(name, 200, SEMINAR_NAME)) == null)
            return;

        if ((instructorName = warnAndTruncate(instructorName, 200, INSTRUCTOR_NAME)) == null)
            return;

        // Builds the new seminar from the editor values while carrying over id, chat id, attendee
        // count, rating and external name from the held seminar.
        seminar = new Seminar(seminar.getSeminarId(), seminar.getChatId(), name, instructorName,
                timeStart.getTime(), timeEnd.getTime(), (SeminarStatus) statusSelector.getSelectedItem(),
                seminar.getAttendeesCount(), seminar.getRating(), seminar.getExternalName());
        SeminarControlModel.KEY.getValue(cd).requestUpdateSeminar(seminar);
        notifySeminarUpdated();
        // Reloads the editors from the seminar just sent, so the form no longer counts as changed.
        doReset();
    }

    private void doClips() {
        SeminarClipsDialog dialog = UIName.set(new SeminarClipsDialog(cd, seminar), "SeminarDetailsPanel.12");
        Dialogs.setLocationRelativeTo(dialog, this);
        dialog.setVisible(true);
    }

    /**
     * Returns the input unchanged when it fits, otherwise its first length characters: a
     * 250-character name becomes its first 200. Only a CANCEL_OPTION result yields null; any other
     * result keeps the truncated text.
     */
    private String warnAndTruncate(String s, int length, String name) {
        if (s.length() <= length)
            return s;

        s = s.substring(0, length);

        int result = Dialogs.showOption(this, String.format(IS_TOO_LONG, name, s), Dialogs.WARNING_TITLE,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, null, null);

        return result == JOptionPane.CANCEL_OPTION ? null : s;
    }

    /**
     * Keeps the end time within one day after the start. Example: with start moved to 10:00, an
     * end of 09:00 becomes 10:00, and an end 30 hours later becomes 24 hours later. Editing the
     * end adjusts the start in the same way, in the other direction.
     */
    private void timeUpdated(ExtTimePanel tp) {
        // 24 hours × 3600 s × 1000 ms = 86,400,000 ms.
        long daymillis = 86400000L;
        if (tp == timeStart) {
            if (timeEnd.getTime() < timeStart.getTime())
                timeEnd.setTime(timeStart.getTime());
            if (timeEnd.getTime() > timeStart.getTime() + daymillis)
                timeEnd.setTime(timeStart.getTime() + daymillis);
        } else if (tp == timeEnd) {
            if (timeStart.getTime() > timeEnd.getTime())
                timeStart.setTime(timeEnd.getTime());
            if (timeStart.getTime() < timeEnd.getTime() - daymillis)
                timeStart.setTime(timeEnd.getTime() - daymillis);
        }

        notifySeminarUpdated();
    }

    /**
     * seminarChanged is false when no seminar is held, so the short-circuit keeps the seminar
     * getters in the Apply test from running on null. Apply also needs a nonzero id and a
     * non-empty stored name, which is the held seminar's name, not the editor text.
     */
    private void notifySeminarUpdated() {
        boolean seminarChanged = isCurrentSeminarChanged();
        apply.setEnabled(seminarChanged && seminar.getSeminarId() != 0 && !"".equals(seminar.getName()));
        reset.setEnabled(seminarChanged);

        // Start and Stop follow the stored status, not the combo selection, so changing the combo
        // alone does not toggle them.
        start.setEnabled(seminar != null && (seminar.getStatus() == SeminarStatus.SCHEDULED || seminar.getStatus() == SeminarStatus.UNDEFINED));
        start.setToolTipText(start.isEnabled() ? null : SEMINAR_STATE_TO_START);

        stop.setEnabled(seminar != null && seminar.getStatus() == SeminarStatus.RUNNING);
        stop.setToolTipText(stop.isEnabled() ? null : SEMINAR_STATE_TO_STOP);

        clips.setEnabled(seminar != null && seminar.getSeminarId() != 0);
        clips.setToolTipText(clips.isEnabled() ? null : EXISTING_SEMINAR_MUST_BE_SELECTED);
    }

    /**
     * Returns true straight away when nothing is unsaved. Otherwise it asks, and returns true only
     * for OK.
     */
    public boolean confirmSeminarChange() {
        if (!isCurrentSeminarChanged())
            return true;

        int result = Dialogs.showConfirm(this, ABANDON_CHANGES, CONFIRMATION, JOptionPane.OK_CANCEL_OPTION);
        return result == JOptionPane.OK_OPTION;
    }

    /**
     * With reset false, the editors keep their current contents and only the button states are
     * recomputed against the new seminar.
     */
    public void setSeminar(Seminar seminar, boolean reset) {
        this.seminar = seminar;
        if (reset)
            doReset();
        else
            notifySeminarUpdated();
    }

    /**
     * A null stored instructor counts as the empty text a field shows. Times are compared in whole
     * seconds, so 12345678 and 12345999 count as equal.
     */
    private boolean isCurrentSeminarChanged() {
        String instructorName = seminar == null ? null : seminar.getInstructorName();
        if (instructorName == null)
            instructorName = "";
        return seminar != null && (!nameEditor.getText().equals(seminar.getName()) ||
                !instructorNameEditor.getText().equals(instructorName) ||
                seminar.getStatus() != statusSelector.getSelectedItem() ||
                seminar.getStartTime() / 1000 != timeStart.getTime() / 1000 ||
                seminar.getEndTime() / 1000 != timeEnd.getTime() / 1000);
    }
}
