/*
 * A Swing panel that switches one chat between its current messages and a history window of at
 * most 24 hours, and requests that window from a chat agent. The mode box turns the two time
 * pickers and Load on or off. Load builds a filter from the pickers, gives it to the agent and
 * stores it as pending, which locks Load, Default and the mode box until the agent's listener
 * callback reports the request completed. While nothing is pending, that callback copies a filter
 * changed on the agent side back into the pickers. Editing a picker re-checks that the window
 * stays positive and no longer than 24 hours.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatFilter;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatAgent;
import com.fenvetro.tos.ui.user.centrals.chat.ChatListener;
import com.fenvetro.tos.ui.user.centrals.chat.ChatMessageAgent;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Control panel of chat history.
 */
public class HistoryControlPanel extends JPanel {

    /**
     * 24*60*60*1000 = 86,400,000 ms, which fits in an int before widening to long.
     */
    private static final long MAX_HISTORY_PERIOD = 24 * 60 * 60 * 1000; // 24 hours

    public static final String LOAD = LocalizerHook.getString_u("userbase.chat.HistoryControlPanel.Load", "Load");
    public static final String DEFAULT = LocalizerHook.getString_u("userbase.chat.HistoryControlPanel.Default", "Default");
    public static final String DATE_FROM = LocalizerHook.getString_u("userbase.chat.HistoryControlPanel.From", "From");
    public static final String DATE_TO = LocalizerHook.getString_u("userbase.chat.HistoryControlPanel.To", "To");

    private final ContextDescriptor cd;
    private final int chatId;

    private final ChatAgent chatAgent;

    private static final String CURRENT_CHAT = LocalizerHook.getString_u("userbase.chat.HistoryControlPanel.CurrentChat", "Current Chat");
    private static final String HISTORY = LocalizerHook.getString_u("userbase.chat.HistoryControlPanel.History", "History");

    private final JComboBox<String> modeBox;
    private final ExtTimePanel dateFrom;
    private final ExtTimePanel dateTo;

    /**
     * Filter last applied here or last seen on the agent; the listener compares it by reference to
     * notice agent-side changes, and Default sets it to null.
     */
    private ChatFilter chatFilter;
    /**
     * While non-null, setRequestFilter keeps Load, Default and the mode box disabled.
     */
    private ChatFilter requestFilter; // if not null - request is pending

    /**
     * Callbacks for other chat ids are ignored.
     */
    private final ChatListener chatListener = new ChatListener() {
        public void chatChanged(int chat_id) {
            if (chat_id == chatId) {
                ChatFilter filter = chatAgent.getChatFilter();
                // Pickers are synced only when no load is pending, so a requested range is not
                // overwritten mid-request; handing back the same filter object changes nothing.
                if (requestFilter == null && chatFilter != filter) {
                    dateFrom.setTimeOffset(filter.getFromTimeOffset());
                    dateTo.setTimeOffset(filter.getToTimeOffset());
                    chatFilter = filter;
                }
                // Controls unlock only once the agent reports that this exact pending filter has
                // finished.
                if (requestFilter != null && chatAgent.isHistoryRequestCompleted(requestFilter))
                    setRequestFilter(null);
            }
        }
    };

    private final AbstractAction actLoad = new AbstractAction(LOAD) {
        private static final long serialVersionUID = 0;

        @Override
        public void actionPerformed(ActionEvent e) {
            setHistoryEnabled(true);
            chatFilter = createChatFilter();
            chatAgent.setChatFilter(chatFilter);
            // setRequestFilter runs last so that Load ends up disabled even though
            // setHistoryEnabled(true) just enabled it.
            setRequestFilter(chatFilter);
        }
    };

    private final AbstractAction actDefault = new AbstractAction(DEFAULT) {
        private static final long serialVersionUID = 0;

        @Override
        public void actionPerformed(ActionEvent e) {
            chatFilter = null;
            chatAgent.setChatFilter(null);
            setHistoryEnabled(false);
        }
    };

    public HistoryControlPanel(ContextDescriptor cd, int chatId) {
        super(new EnhancedGridBagLayout());

        this.cd = cd;
        this.chatId = chatId;

        // The panel creates its own agent and registers the listener before the constructor's
        // closing chatChanged call.
        chatAgent = new ChatMessageAgent(cd, chatId);
        chatAgent.setListener(chatListener);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 5, 3, 5);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 2;
        // The combo items are the localized constant instances themselves, so selections can be
        // compared by reference to HISTORY and CURRENT_CHAT.
        add(modeBox = UIName.set(new JComboBox<>(new String[] {CURRENT_CHAT, HISTORY}),
            "HistoryControlPanel.3"), gbc); // do not extract locale

        modeBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    boolean history = e.getItem() == HISTORY;
                    setHistoryEnabled(history);
                    // Entering history mode checks the range as if From had been edited, so an
                    // invalid range moves To to From plus 24 hours.
                    if (history)
                        checkHistoryPeriod(dateFrom);
                    else {
                        // Leaving history resets to Default, then replays the listener to resync
                        // the pickers from the agent's filter.
                        actDefault.actionPerformed(null);
                        chatListener.chatChanged(HistoryControlPanel.this.chatId);
                    }
                }
            }
        });

        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(UIName.set(new JButton(actLoad), "HistoryControlPanel.4"), gbc);

        add(dateFrom = addTimePanel(gbc, DATE_FROM, 0), gbc);
        // Each picker gets its own listener so checkHistoryPeriod knows which side was edited and
        // adjusts the other one.
        dateFrom.setCellEditorListener(new HistoryPeriodListener(dateFrom));
        add(dateTo = addTimePanel(gbc, DATE_TO, 0), gbc);
        dateTo.setCellEditorListener(new HistoryPeriodListener(dateTo));

        setBorder(ChatConstants.PANEL_BORDER);

        // Pulls any existing agent filter into the pickers; the following call leaves the panel in
        // disabled Current Chat state.
        chatListener.chatChanged(chatId);

        setHistoryEnabled(false);
    }

    /**
     * Mutates the shared gbc: the label takes one east-anchored cell with no weight, the picker
     * fills the rest of the row with weight 1, and gbc is left in the picker's settings.
     */
    private ExtTimePanel addTimePanel(GridBagConstraints gbc, String text, long date) {
        ExtTimePanel tp = UIName.set(new ExtTimePanel(date, null), "HistoryControlPanel.1");
        gbc.insets.left = 5;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = 1;
        add(UIName.set(new JLabel(text + ":"), "HistoryControlPanel.2"), gbc);
        gbc.insets.left = 2;
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(tp, gbc);
        return tp;
    }

    private ChatFilter createChatFilter() {
        long from = dateFrom.getTimeOffset();
        long to = dateTo.getTimeOffset();
        // Only the time range comes from the UI; the other constructor arguments are fixed.
        return new ChatFilter(0, Integer.MAX_VALUE, Integer.MAX_VALUE, from, to);
    }

    /**
     * A null filter means idle and re-enables Load, Default and the mode box.
     */
    private void setRequestFilter(ChatFilter filter) {
        requestFilter = filter;
        actLoad.setEnabled(filter == null);
        actDefault.setEnabled(filter == null);
        modeBox.setEnabled(filter == null);
    }

    /**
     * Leaves Default and the mode box untouched.
     */
    private void setHistoryEnabled(boolean enabled) {
        dateFrom.setEnabled(enabled);
        dateTo.setEnabled(enabled);
        actLoad.setEnabled(enabled);
    }

    /**
     * Checks the period between the two time panels and, if it is not positive or exceeds 24 hours,
     * adjusts the other time panel so that the period is exactly 24 hours.
     *
     * @param updatedTp ExtTimePanel which is just updated and triggered the check. The other ExtTimePanel is the one adjusted.
     */
    private void checkHistoryPeriod(ExtTimePanel updatedTp) {
        if (modeBox.getSelectedItem() == CURRENT_CHAT)
            return;

        long fromTime = dateFrom.getTime();
        long toTime = dateTo.getTime();
        long period = toTime - fromTime;
        // Equal times also count as invalid. Example: From 10:00, To 08:00 the same day gives a
        // negative period; editing From moves To to 10:00 next day, editing To moves From to 08:00
        // the previous day.
        if (period > MAX_HISTORY_PERIOD || period <= 0) {
            if (updatedTp == dateTo)
                dateFrom.setTime(toTime - MAX_HISTORY_PERIOD);
            else
                dateTo.setTime(fromTime + MAX_HISTORY_PERIOD);
        }
    }

    private class HistoryPeriodListener implements CellEditorListener {
        ExtTimePanel timePanel;

        private HistoryPeriodListener(ExtTimePanel timePanel) {
            this.timePanel = timePanel;
        }

        public void editingStopped(ChangeEvent e) {
            checkHistoryPeriod(timePanel);
        }

        /**
         * Cancelled edits skip the period check.
         */
        public void editingCanceled(ChangeEvent e) {
        }
    }
}
