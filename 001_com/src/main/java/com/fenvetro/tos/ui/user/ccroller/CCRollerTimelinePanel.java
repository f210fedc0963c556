/*
 * Shows the roll timeline of one account's rolling strategies as a list of collapsible log panels,
 * with header combo boxes that limit how many panels appear and which orders they show. The
 * constructor shows a loading label and sends a timeline request with this panel as its listener.
 * requestCompleted sorts the returned strategies newest first, swaps the loading label for a
 * scrolling list and builds the panels. Each run of consecutive strategies with the same rolled
 * instrument gets its own panel. The complete panel list is kept so that filterData can hide
 * panels and add them back whenever either combo box changes.
 */
package com.fenvetro.tos.ui.user.ccroller;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.CCRollingStrategy;
import com.fenvetro.tos.data.RollingStrategiesContainer;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.DropDownPanel;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.invoker.beans.AccountManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.ccroller.timeline.StrategyLogPanel;
import com.fenvetro.tos.ui.user.ccroller.timeline.TimelineMode;
import com.fenvetro.tos.ui.user.util.switcher.SwitchableView;
import com.fenvetro.tos.ui.user.util.text.Constants;
import com.fenvetro.tos.widgets.PanelList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class CCRollerTimelinePanel extends JPanel implements RequestListener, ItemListener {

    /**
     * One stateless comparator is shared by every instance; it orders strategies newest first
     * before they are grouped.
     */
    private static final StrategiesComparator COMPARATOR = new StrategiesComparator();

    private static final String NUMBER_OF_ITERATIONS =
        LocalizerHook.getString_u("userbase.ccroller.CCRollerTimelinePanel.NumberOfIterations", "Number of Iterations:");
    private static final String SHOW_ORDERS =
        LocalizerHook.getString_u("userbase.ccroller.CCRollerTimelinePanel.ShowOrders", "Show Orders:");
    private static final String FAILED_TO_GET_TIMELINE =
        LocalizerHook.getString_u("userbase.ccroller.CCRollerTimelinePanel.FailedToGetTimeline", "Failed to get timeline: %s");

    private final ContextDescriptor cd;
    private final int accountId;
    /**
     * Holds only the panels that are visible now; filterData removes panels from it and adds them
     * back from panels.
     */
    private final JPanel panelList = (JPanel) UIName.set(new PanelList(), "CCRollerTimelinePanel.3");;
    private final JPanel loadingPanel = UIName.set(new JPanel(), "CCRollerTimelinePanel.10");
    private JComboBox viewMode;
    private JComboBox numberOfIterationsBox;
    /**
     * Every panel built from the response, in display order, so panels that filterData hides can
     * be restored later.
     */
    private final List<StrategyLogPanel> panels = new ArrayList<>();

    /**
     * The timeline arrives asynchronously, so the loading placeholder fills the centre until
     * requestCompleted replaces it.
     */
    public CCRollerTimelinePanel(ContextDescriptor cd, int accountId, long strategyId) {
        this.cd = cd;
        this.accountId = accountId;

        setLayout(new BorderLayout());
        add(createHeader(), BorderLayout.NORTH);

        loadingPanel.setLayout(new BorderLayout());
        JLabel loadingLabel = UIName.set(new JLabel(Constants.LOADING), "CCRollerTimelinePanel.4");
        loadingPanel.add(loadingLabel, BorderLayout.NORTH);
        add(loadingPanel, BorderLayout.CENTER);

        new Request(this, cd, AccountManagementDescriptor.LOAD_ORDER_STRATEGIES_TIMELINE,
            new Object[] {accountId, strategyId}).setListener(this).send();
        setPreferredSize(new Dimension(800, 600));
    }

    private JPanel createHeader() {
        JPanel panel = UIName.set(new JPanel(new EnhancedGridBagLayout()), "CCRollerTimelinePanel.11");
        panel.setBackground(UIManager.getColor("SectionHeader.Background"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets.right = 5;
        gbc.insets.left = 5;

        JLabel label = UIName.set(new JLabel(NUMBER_OF_ITERATIONS), "CCRollerTimelinePanel.6");
        label.setForeground(UIManager.getColor("SectionHeader.Foreground"));
        panel.add(label, gbc);
        // Index 0 means all iterations and index n shows the first n panels, so the default index
        // 1 shows only the newest group.
        numberOfIterationsBox = (JComboBox) UIName.set(new JComboBox<>(new Object[] {"All", "1", "2", "3", "4", "5"}), "CCRollerTimelinePanel.7");
        numberOfIterationsBox.setSelectedIndex(1);
        numberOfIterationsBox.addItemListener(this);
        panel.add(numberOfIterationsBox, gbc);

        label = UIName.set(new JLabel(SHOW_ORDERS), "CCRollerTimelinePanel.2");
        label.setForeground(UIManager.getColor("SectionHeader.Foreground"));
        panel.add(label, gbc);

        viewMode = (JComboBox) UIName.set(new JComboBox<>(new Object[] {TimelineMode.ALL_ORDERS, TimelineMode.FILLED,
            TimelineMode.WORKING, TimelineMode.CANCELED, TimelineMode.REJECTED}), "CCRollerTimelinePanel.5");
        panel.add(viewMode, gbc);
        viewMode.addItemListener(this);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        panel.add(Box.createHorizontalGlue(), gbc);
        return panel;
    }

    @Override
    public void requestCompleted(Request request) {
        // On error a dialog is shown and the loading placeholder stays in place; panels stays
        // empty, so later combo changes do nothing.
        if (request.checkError()) {
            Dialogs.showError(this, String.format(FAILED_TO_GET_TIMELINE, request.getError().getMessage()));
        } else {
            // Sorts the result list in place, newest first, because showLog groups only
            // neighbouring strategies.
            List<CCRollingStrategy> strategyList = (List<CCRollingStrategy>) request.getResult();
            Collections.sort(strategyList, COMPARATOR);
            remove(loadingPanel);
            add(UIName.set(new JScrollPane(panelList), "CCRollerTimelinePanel.1"), BorderLayout.CENTER);
            showLog(strategyList);
            // Records every panel before filterData trims panelList; without this list, panels
            // hidden by the iteration limit could not be added back.
            for (int i = 0; i < panelList.getComponentCount(); i++) {
                panels.add((StrategyLogPanel) panelList.getComponent(i));
            }
            filterData();
            invalidate();
        }
    }

    /**
     * Walks the sorted list and starts a new StrategyLogPanel whenever a strategy's rolled
     * instrument differs from the current group's. For instruments A, A, B, A this gives three
     * panels: [A, A], [B], [A].
     */
    private void showLog(List<CCRollingStrategy> strategyList) {
        panelList.removeAll();

        RollingStrategiesContainer strategies = new RollingStrategiesContainer();
        for (CCRollingStrategy strategy : strategyList) {
            if (!strategies.isEmpty() && !strategies.rolledInstrumentEquals(strategy)) {
                panelList.add(UIName.set(new StrategyLogPanel(cd, accountId, strategies.getList()), "CCRollerTimelinePanel.8"));
                strategies = new RollingStrategiesContainer();
            }
            strategies.put(strategy);
        }
        // Flushes the last group, which the loop only collects; an empty strategy list creates no
        // panels.
        if (!strategies.isEmpty()) {
            panelList.add(UIName.set(new StrategyLogPanel(cd, accountId, strategies.getList()), "CCRollerTimelinePanel.9"));
        }
        revalidate();

        // Only the first, newest panel is opened, which requires the component at index 0 to be a
        // DropDownPanel.
        if (panelList.getComponentCount() > 0) {
            List<SwitchableView> list = new ArrayList<>(panelList.getComponentCount());
            ((DropDownPanel) panelList.getComponent(0)).setExpanded(true);
            for (int i = 0; i < panelList.getComponentCount(); i++) {
                list.add(((StrategyLogPanel) panelList.getComponent(i)).getView());
            }
        }
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        filterData();
    }

    /**
     * Does nothing until requestCompleted has filled panels, so combo events that fire before the
     * response are ignored.
     */
    private void filterData() {
        if (panels.isEmpty()) {
            return;
        }

        TimelineMode mode = (TimelineMode) viewMode.getSelectedItem();
        int iterationsNumber = numberOfIterationsBox.getSelectedIndex();

        // Trims or refills panelList to exactly n panels. With 5 panels, 2 shown and n = 4,
        // nothing is removed and panels 2 and 3 are added; going from 4 back to 1 removes indexes
        // 1 through 3.
        if (iterationsNumber > 0) {
            while (panelList.getComponentCount() > iterationsNumber) {
                panelList.remove(iterationsNumber);
            }
            for (int i = panelList.getComponentCount(); i < iterationsNumber && i < panels.size(); i++) {
                panelList.add(panels.get(i));
            }
        } else {
            // All iterations: adds back every panel past the ones already shown. This works
            // because panelList always holds a prefix of panels.
            for (int i = panelList.getComponentCount(); i < panels.size(); i++) {
                panelList.add(panels.get(i));
            }
        }
        // Sets the mode on hidden panels too, so a panel that is added back later already shows
        // the selected orders.
        for (int i = 0; i < panels.size(); i++) {
            panels.get(i).setMode(mode);
        }

        revalidate();
    }

    /**
     * Orders by time descending. For times 100 and 200, compare(100, 200) returns 1, so the
     * strategy at 200 sorts first; equal times compare as 0.
     */
    private static class StrategiesComparator implements Comparator<CCRollingStrategy> {

        @Override
        public int compare(CCRollingStrategy o1, CCRollingStrategy o2) {
            if (o1.getTime() == o2.getTime()) {
                return 0;
            }
            return o1.getTime() < o2.getTime() ? 1 : -1;
        }
    }
}
