/*
 * Builds a diagnostics tab that shows JVM memory, a per-channel network traffic table, optional
 * toggles for two debugger flags, and a live line chart. All figures come from the `Debugger`
 * looked up for the tab's context. A `DebuggerAgent` calls `debugPropertyChanged` with property
 * ids 1–5, and the panel refreshes only the part each id names. The two radio buttons push user
 * changes back through `stateChanged`. Both directions compare against the current value before
 * setting it, so an update does not echo back. Detaching creates a new panel for the new context,
 * and its content layout name matches the suffix of the picture button.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.util.SnapshotReport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NonNls;

public class DebugPanel extends ConfigurableTab implements Debugger.Listener, DetachableComponent, ChangeListener {

    private static final String COLLECT_GARBAGE = LocalizerHook.getString_u("userbase.util.DebugPanel.CollectGarbage", "Collect garbage");
    private static final String LOAD_IN_INSTRUMENT_CENTRAL = LocalizerHook.getString_u("userbase.util.DebugPanel.LoadInInstrumentCentral", "Load Full Option Class in InstrumentCentral");
    private static final String DISPLAY_IN_QUOTESHEET = LocalizerHook.getString_u("userbase.util.DebugPanel.DisplayInQuoteSheet", "Display Full Option Class in QuoteSheet");
    private static final String SYSTEM = LocalizerHook.getString_u("userbase.util.DebugPanel.System", "System");

    private static final String TOTAL_MEMORY_MSG = LocalizerHook.getString_u("userbase.util.DebugPanel.TotalMemoryMsg", " Total memory:  %s ");
    private static final String USED_MEMORY_MSG = LocalizerHook.getString_u("userbase.util.DebugPanel.UsedMemoryMsg", " Used memory:  %s ");
    private static final String FREE_MEMORY_MSG = LocalizerHook.getString_u("userbase.util.DebugPanel.FreeMemoryMsg", " Free memory:  %s ");
    private static final String CURRENT_THROUGHPUT = LocalizerHook.getString_u("userbase.util.DebugPanel.CurrentThroughput", " Current throughput ");
    private static final String LAST_MINUTE = LocalizerHook.getString_u("userbase.util.DebugPanel.LastMinute", " Last minute ");
    private static final String TOTAL = LocalizerHook.getString_u("userbase.util.DebugPanel.Total", " Total ");

    @NonNls
    private static final String PICUTRE_BUTTON_SYSTEM_SUFFIX = "SYSTEM";

    private final ContextDescriptor cd;

    /**
     * Single data source for the panel: it supplies the flag getters and setters, and `get(4)` and
     * `get(5)` for the chart and the table.
     */
    private final Debugger debugger;
    private final JLabel totalMemory = UIName.set(new JLabel(), "DebugPanel.8");
    private final JLabel usedMemory = UIName.set(new JLabel(), "DebugPanel.9");
    private final JLabel freeMemory = UIName.set(new JLabel(), "DebugPanel.10");
    private final JButton gcButton = UIName.set(new JButton(COLLECT_GARBAGE), "DebugPanel.3");
    private final JRadioButton fullOptionClassLoadingButton;
    private final JRadioButton fullOptionClassDisplayingButton;
    private final TrafficTableModel netStatModel = new TrafficTableModel();
    private final GraphsPanel graphsPanel = new GraphsPanel();

    public DebugPanel(ContextDescriptor parentCD, boolean isLazy) {
        super(parentCD, LayoutType.SYSTEM, isLazy);

        cd = getContextDescriptor();

        debugger = Debugger.lookup(cd);
        DebuggerAgent debuggerAgent = new DebuggerAgent(cd);
        // The buttons start in the debugger's current flag states, so they agree with the debugger
        // before any change event arrives.
        fullOptionClassLoadingButton = UIName.set(new JRadioButton(LOAD_IN_INSTRUMENT_CENTRAL, debugger.isFullOptionClassLoading()), "DebugPanel.1");
        fullOptionClassDisplayingButton = UIName.set(new JRadioButton(DISPLAY_IN_QUOTESHEET, debugger.isFullOptionClassDisplaying()), "DebugPanel.7");

        setLayout(new EnhancedGridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Fill layout with components
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(createMemoryPanel(), gbc);
        add(createNetworkStatisticsPanel(), gbc);
        // Without debug mode the two radio buttons are still built but are never shown or given a
        // change listener.
        if (Debugger.isDebugEnabled())
            add(createToggleButtonsPanel(), gbc);
        // Only the chart gets vertical weight, so it takes all extra height; the rows above stay
        // at their preferred height.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1;
        add(graphsPanel, gbc);

        // Initialize listeners
        debuggerAgent.setListener(DebugPanel.this);
    }

    @Override
    public DebugPanel detachComponent(ContextDescriptor cd) {
        // A new non-lazy panel is built for the target context instead of moving this one, so both
        // instances listen to debuggers independently.
        DebugPanel layout = UIName.set(new DebugPanel(cd, false), "DebugPanel.6");
        layout.updatePanelLayoutKey();
        return layout;
    }

    @Override
    public void decorateDetachedFrame(DetachedFrame frame) {
        super.decorateDetachedFrame(frame);
        // The same suffix is used for the take-picture button in `createManageComponents`.
        frame.setContentLayoutName(PICUTRE_BUTTON_SYSTEM_SUFFIX);
        frame.setTitleParameters(SYSTEM, false);
    }

    public void debugPropertyChanged(int pid, Object old_value, Object new_value) {
        if (pid == 1) { // full option class loading
            // `setSelected` fires a change event into `stateChanged`, which then sees the debugger
            // already holding this value and does not write it back.
            boolean b = (Boolean)new_value;
            if (b != fullOptionClassLoadingButton.isSelected())
                fullOptionClassLoadingButton.setSelected(b);
            return;
        }

        if (pid == 2) { // full option class displaying
            boolean b = (Boolean)new_value;
            if (b != fullOptionClassDisplayingButton.isSelected())
                fullOptionClassDisplayingButton.setSelected(b);
            return;
        }

        if (pid == 3) { // memory
            // The memory value carries total, used and free figures, each formatted for display by
            // `SnapshotReport.memoryFormat`.
            Debugger.Memory memory = (Debugger.Memory)new_value;
            totalMemory.setText(String.format(TOTAL_MEMORY_MSG, SnapshotReport.memoryFormat(memory.total)));
            usedMemory.setText(String.format(USED_MEMORY_MSG, SnapshotReport.memoryFormat(memory.used)));
            freeMemory.setText(String.format(FREE_MEMORY_MSG, SnapshotReport.memoryFormat(memory.free)));
            return;
        }

        if (pid == 4) { // graphs
            graphsPanel.repaint();
            return;
        }

        if (pid == 5) { // network statistics
            // Every row is marked as updated, because the table model reads live values from the
            // debugger each time it is asked.
            netStatModel.fireTableRowsUpdated(0, netStatModel.getRowCount() - 1);
        }
    }

    /**
     * Radio buttons send change events for rollover and press as well as for selection. The
     * equality checks limit debugger writes to real selection changes.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == fullOptionClassLoadingButton) {
            boolean b = fullOptionClassLoadingButton.isSelected();
            if (b != debugger.isFullOptionClassLoading())
                debugger.setFullOptionClassLoading(b);
            return;
        }

        if (e.getSource() == fullOptionClassDisplayingButton) {
            boolean b = fullOptionClassDisplayingButton.isSelected();
            if (b != debugger.isFullOptionClassDisplaying())
                debugger.setFullOptionClassDisplaying(b);
        }
    }

    private JComponent createMemoryPanel() {
        setupLabel(totalMemory);
        setupLabel(usedMemory);
        setupLabel(freeMemory);

        setupButton(gcButton);
        gcButton.addActionListener(new CollectGarbageActionListener(debugger));

        // One row with as many equal-width columns as components added, with a 5-pixel gap between
        // them.
        JPanel panel = UIName.set(new JPanel(new GridLayout(1, 0, 5, 0)), "DebugPanel.4");
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(totalMemory);
        panel.add(usedMemory);
        panel.add(freeMemory);
        panel.add(gcButton);
        return panel;
    }

    private static void setupLabel(JLabel component) {
        component.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * The cast assumes callers pass buttons; all callers here do.
     */
    private static void setupButton(JComponent component) {
        AbstractButton button = (AbstractButton)component;
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setFocusPainted(false);
    }

    private JComponent createNetworkStatisticsPanel() {
        JTable table = UIName.set(new CustomTableImpl(netStatModel), "DebugPanel.11");
        table.setShowVerticalLines(false);
        table.setCellSelectionEnabled(false);
        ((JLabel)table.getDefaultRenderer(Object.class)).setHorizontalAlignment(SwingConstants.RIGHT);
        ((JLabel)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "DebugPanel.2");
        // The table is not inside a scroll pane, so its header has to be placed by hand above it
        // or it would not appear.
        panel.add(table.getTableHeader(), BorderLayout.NORTH);
        panel.add(table, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        return panel;
    }

    private JComponent createToggleButtonsPanel() {
        setupButton(fullOptionClassLoadingButton);
        fullOptionClassLoadingButton.addChangeListener(this);

        setupButton(fullOptionClassDisplayingButton);
        fullOptionClassDisplayingButton.addChangeListener(this);

        JPanel panel = UIName.set(new JPanel(new GridLayout(1, 0, 5, 0)), "DebugPanel.5");
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(fullOptionClassLoadingButton);
        panel.add(fullOptionClassDisplayingButton);
        return panel;
    }

    /**
     * The margins frame the plot area: the 20 pixels on the left hold the y-axis labels and the 20
     * pixels at the bottom hold the time labels.
     */
    private static final int LEFT_MARG = 20; // left margin
    private static final int RIGHT_MARG = 3; // right margin
    private static final int UP_MARG = 3; // up margin
    private static final int DOWN_MARG = 20; // down margin
    private static final int X_MARG = LEFT_MARG + RIGHT_MARG; // total horizontal margin
    private static final int Y_MARG = DOWN_MARG + UP_MARG; // total vertical margin
    private static final Color SYS_COLOR = Color.gray;
    /**
     * Grid lines are 20 pixels apart and labelled with the pixel offset divided by this value, so
     * the labels read 0, 10, 20 and so on.
     */
    private static final int Y_MULT = 2;
    /**
     * Used only inside `paintComponent`.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm");

    private class GraphsPanel extends JPanel {
        public void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();
            int font_height = g.getFontMetrics().getHeight();
            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // draw common system things, such as coordinate plane
            g.setColor(SYS_COLOR);
            // Horizontal grid lines are drawn upward from the plot baseline while they stay inside
            // the vertical margin of 23. Example: with height 100, lines at offsets 0, 20, 40 and
            // 60 sit at y 80, 60, 40 and 20, labelled "  0", "10", "20" and "30". Single-digit
            // labels are padded so they line up on the right.
            for (int i = 0; i < height - 23; i += 20) {
                g.drawLine(LEFT_MARG, height - DOWN_MARG - i, width - RIGHT_MARG, height - DOWN_MARG - i);
                String s = Integer.toString(i / Y_MULT);
                if (s.length() == 1)
                    s = "  " + s;
                g.drawString(s, 2, height - DOWN_MARG - i - 3 + font_height / 2);
            }
            long time = System.currentTimeMillis() / 1000; // current time in sec from 1970
            // The time axis uses one pixel per second, so vertical lines are 60 pixels apart and
            // fall on whole minutes. Example: width 300 and 15 seconds into the minute put the
            // first line at x 282, labelled with the current HH:mm. The next lines follow at 222,
            // 162 and so on, until x drops below the left margin.
            int i = width - RIGHT_MARG - (int)(time % 60); // the last minute but may be not full, that is why x - time%60
            while (i >= LEFT_MARG) {
                g.drawLine(i, UP_MARG, i, height - DOWN_MARG);
                String s = SIMPLE_DATE_FORMAT.format(new Date(time * 1000));
                int string_width = g.getFontMetrics().stringWidth(s);

                g.drawString(s, i - string_width / 2, height - 4);
                i -= 60;
                time -= 60;
            }
            
            // draw graphs
            DebuggerImpl.Graph graphs[] = (DebuggerImpl.Graph[])debugger.get(4);
            // One polyline point per pixel column of the plot area; a panel narrower than the
            // margins draws nothing.
            int nPoints = Math.max(width - X_MARG, 0);
            int[] x = new int[nPoints];
            int[] y = new int[nPoints];
            for (int i1 = 0; i1 < graphs.length; i1++) {
                DebuggerImpl.Graph gr = graphs[i1];
                for (int j = 0; j < nPoints; j++) {
                    x[j] = j + LEFT_MARG;
                    // Column j maps to the newest `nPoints` samples, and the rightmost column
                    // takes the last element. Example: with 100 samples and 277 columns, columns
                    // 0–176 repeat sample 0 and column 276 takes sample 99.
                    int k = j + gr.y.length - nPoints;
                    k = gr.y[(k < 0) ? 0 : k];
                    // Each sample is scaled down by 5 and clamped into the plot height, so a value
                    // of 250 draws 50 pixels above the baseline. Negative or oversized values are
                    // pinned to the bottom or top edge.
                    k /= 5; // scale graph; change value for other scale
                    if (k < 0)
                        k = 0;
                    if (k >= height - Y_MARG)
                        k = height - Y_MARG - 1;
                    y[j] = height - DOWN_MARG - k;
                }
                g.setColor(gr.color);
                g.drawPolyline(x, y, nPoints);
                // Graph names are listed down the top-left corner, one font height apart, each in
                // its graph's colour.
                g.drawString(gr.name, LEFT_MARG + 2, 0 + font_height * (i1 + 1));
            }
        }
    }


    /**
     * Holds no data of its own. Every row count and cell is read from `debugger.get(5)` on demand,
     * so the pid 5 refresh always shows current figures.
     */
    private class TrafficTableModel extends AbstractTableModel {
        /**
         * The untitled first column holds each channel's display name; the other three hold
         * counters as base-10 strings.
         */
        private final String[] COLUMNS = new String[]{"", CURRENT_THROUGHPUT, LAST_MINUTE, TOTAL};
 
        public int getColumnCount() {
            return COLUMNS.length;
        }

        public int getRowCount() {
            return ((Debugger.NetStats[])debugger.get(5)).length;
        }

        public String getColumnName(int col) {
            return COLUMNS[col];
        }

        public Object getValueAt(int row, int col) {
            Debugger.NetStats net_stats = ((Debugger.NetStats[])debugger.get(5))[row];
            switch (col) {
            case 0: return net_stats.getGuiName();
            case 1: return Long.toString(net_stats.getCurrentThroughput(), 10);
            case 2: return Long.toString(net_stats.getLastMinute(), 10);
            case 3: return Long.toString(net_stats.getTotal(), 10);
            default:
                // Only columns 0–3 exist, matching `COLUMNS`.
                throw new InternalError();
            }
        }
    }

    @Override
    protected JComponent[] createManageComponents() {
        // The picture button uses the same suffix that `decorateDetachedFrame` gives the detached
        // frame's content layout.
        return new JComponent[]{TitlePanel.createTakePictureButton(cd, this, PICUTRE_BUTTON_SYSTEM_SUFFIX)};
    }
}
