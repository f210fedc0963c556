/*
 * Shows a column of seminar rows under a header, with a bottom line that starts hidden.
 * setSeminars rebuilds one SeminarPanel per SeminarInfo and attaches two listeners to each row.
 * One is internal and marks rows selected only while they show the chosen seminar; the other is an
 * optional outside listener given through setSelectionListener. setScrollable can move the row
 * list into or out of a vertical scroll pane at any time, keeping its place between the header and
 * the bottom line. The panel also listens for chat changes from a room list agent and revalidates
 * on each.
 */
package com.fenvetro.tos.ui.user.chat.seminar;

import com.fenvetro.conferencing.Seminar;
import com.fenvetro.conferencing.SeminarInfo;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.chat.ChatListener;
import com.fenvetro.tos.ui.user.centrals.chat.RoomListChatAgent;
import com.fenvetro.tos.ui.user.chat.seminar.panel.SeminarPanel;
import com.fenvetro.tos.ui.user.chat.seminar.panel.SeminarPanelUtils;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * <p>Seminar list panel.</p>
 *
 */
public class SeminarListPanel extends JPanel implements ChatListener {

    /**
     * Localized label for the header's fourth column, next to the date, time and duration titles
     * passed to the constructor.
     */
    public static final String CHAT_ROOM = LocalizerHook.getString_u("userbase.chat.seminar.SeminarListPanel.ChatRoom", "Chat Room");

    /**
     * Held in a field so the same listener object is added to every row; selectionChanged walks
     * the rows itself, so rows need no links to each other.
     */
    private final SeminarSelectionListener tableLikeSelectionListener;
    private final ContextDescriptor cd;
    private final JPanel seminarsPanel;
    private final Component bottomLine;
    private JScrollPane seminarsScrollPane;
    /**
     * Optional outside listener, where null means none; setSeminars adds it to rows it creates,
     * and setSelectionListener adds it to rows already present.
     */
    private SeminarSelectionListener selectionListener;
    private static final Logging log = Logging.getLogging(SeminarListPanel.class);
    static {
        log.configureDebugEnabled(false);
    }

    public SeminarListPanel(ContextDescriptor cd, String dateTitle, String timeTitle, String durationTitle) {
        super(new EnhancedGridBagLayout());
        this.cd = cd;
        tableLikeSelectionListener = this::selectionChanged;
        // Registers this panel with a public room list agent so chatChanged runs on chat changes;
        // the constructor also calls chatChanged once itself.
        RoomListChatAgent agent = new RoomListChatAgent(cd, 0, 0, RoomListChatAgent.Type.PUBLIC_ROOM_LIST);
        agent.applyAgentType();
        agent.setListener(this);
        chatChanged(0);
        // Grid column layout: the header sits at row 0 with no vertical weight, the seminar list
        // at row 1 with weighty 1 so it takes all extra height, and the bottom line at row 2.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(SeminarPanel.createHeader(dateTitle, timeTitle, durationTitle, CHAT_ROOM), gbc);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        gbc.gridy++;
        seminarsPanel = (JPanel) UIName.set(new PanelList(), "SeminarListPanel.1");
        add(seminarsPanel, gbc);
        gbc.gridy++;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        bottomLine = SeminarPanelUtils.wrap(Box.createHorizontalGlue(), 2, 3, "SectionHeader.Background");
        add(bottomLine, gbc);
        // Stays hidden until setShowBottomLine(true) is called.
        bottomLine.setVisible(false);
    }

    @Override
    public void chatChanged(int chat_id) {
        revalidate();
    }

    /**
     * Replaces all rows with new ones in list order, so an empty list leaves the list panel empty;
     * when an outside listener is set, it is added to each row before the internal one.
     */
    public void setSeminars(List<SeminarInfo> seminarInfoList) {
        seminarsPanel.removeAll();
        for (SeminarInfo seminarInfo : seminarInfoList) {
            SeminarPanel panel = SeminarPanel.create(cd, seminarInfo);
            if (selectionListener != null)
                panel.addSelectionListener(selectionListener);
            panel.addSelectionListener(tableLikeSelectionListener);
            seminarsPanel.add(panel);
        }
    }

    /**
     * Compares seminars by identity, not equals: a row stays selected only if its SeminarPanel
     * returns the very object passed in. Components that are not SeminarPanel are skipped.
     */
    private void selectionChanged(Seminar seminar) {
        for (Component component : seminarsPanel.getComponents()) {
            if (component instanceof SeminarPanel) {
                SeminarPanel seminarPanel = (SeminarPanel) component;
                seminarPanel.setSelected(seminar == seminarPanel.getSeminar());
            }
        }
    }

    public void setScrollable(boolean scrollable) {
        // Returns early when the list is already in the requested state, so repeated calls with
        // the same value do nothing; a non-null seminarsScrollPane is what marks scroll mode.
        if (scrollable && seminarsScrollPane != null ||
            !scrollable && seminarsScrollPane == null)
            return;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;
        if (scrollable) {
            // The bare list is removed and the scroll pane is added at the same child index, so
            // the header stays above it and the bottom line below it.
            int seminarsPanelIndex = Util.getComponentIndex(this, seminarsPanel);
            remove(seminarsPanelIndex);
            seminarsScrollPane = UIName.set(new JScrollPane(seminarsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "SeminarListPanel.2");
            seminarsScrollPane.getVerticalScrollBar().setUnitIncrement(10);
            add(seminarsScrollPane, gbc, seminarsPanelIndex);
        } else {
            // Reverse swap: the scroll pane's index is reused for the bare list, and the field is
            // cleared so the next call with true builds a fresh pane.
            int seminarsPanelIndex = Util.getComponentIndex(this, seminarsScrollPane);
            remove(seminarsPanelIndex);
            seminarsScrollPane = null;
            add(seminarsPanel, gbc, seminarsPanelIndex);
        }
    }

    /**
     * Null detaches the stored listener from the rows now shown, while a non-null listener is
     * added to every row now shown; either way it is stored, so later setSeminars calls attach it
     * to new rows.
     */
    public void setSelectionListener(SeminarSelectionListener selectionListener) {
        if (selectionListener == null) {
            if (this.selectionListener != null) {
                for (Component component : seminarsPanel.getComponents()) {
                    if (component instanceof SeminarPanel) {
                        SeminarPanel seminarPanel = (SeminarPanel) component;
                        seminarPanel.removeSelectionListener(this.selectionListener);
                    }
                }
            }
        } else {
            for (Component component : seminarsPanel.getComponents()) {
                if (component instanceof SeminarPanel) {
                    SeminarPanel seminarPanel = (SeminarPanel) component;
                    seminarPanel.addSelectionListener(selectionListener);
                }
            }
        }
        this.selectionListener = selectionListener;
    }

    public void setShowBottomLine(boolean show) {
        bottomLine.setVisible(show);
    }

}
