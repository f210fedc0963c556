/*
 * A Builder gathers the listeners, starting period, box state and visibility, component order and
 * look, and build() passes it to the private constructor, which reads each setting once; only the
 * session listener is read again from the builder on every click. Picking in the popup stores the
 * period, redraws the button and then tells the range listener. Clicking the box tells the session
 * listener its new state. The look is kept for the panel's life and gives both the button's icon
 * and the colors and icons of the popup items.
 */
package com.fenvetro.tos.thinkscript.widgets;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.laf.AggregationLookAndFeel;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A button that shows the aggregation period and drops down the periods to choose from, beside a
 * check box for the extended trading hours. Only the user's choices are told to the listeners;
 * the setters change what is shown silently.
 */
public class AggregationPeriodExtHrsPanel extends JPanel {
    private static final String EXT_HRS = LocalizerHook.getString_u(
        "toschart.thinkscript.widgets.AggregationPeriodExtHrsPanel.ExtHrs", "Ext hrs");

    private final JButton periodButton = new JButton();
    private final JCheckBox extHrsBox = new JCheckBox(EXT_HRS);
    private final AggregationLookAndFeel laf;
    private final RangeMenuItems.RangeSelectionListener rangeSelectionListener;
    /**
     * The period shown on the button and marked selected in the popup; null shows a blank button.
     */
    private ChartAggregationPeriod aggregationPeriod;

    private AggregationPeriodExtHrsPanel(Builder builder) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        this.laf = builder.laf;
        this.rangeSelectionListener = builder.rangeSelectionListener;
        // Runs only after laf is assigned because setAggregatePeriod reads it for the icon; called
        // earlier, the first period would be shown without one.
        setAggregatePeriod(builder.aggregationPeriod);
        periodButton.addActionListener(e -> showPeriods());
        // setSelected fires no action event, so the starting state is not reported to the
        // listener.
        extHrsBox.setSelected(builder.withExtended);
        extHrsBox.setVisible(builder.showExtHrs);
        // The lambda keeps the builder and reads its session listener at each click, so with a
        // null listener clicks just go unreported.
        extHrsBox.addActionListener(e -> {
            if (builder.extendedSessionListener != null) {
                builder.extendedSessionListener.extendedSessionChanged(extHrsBox.isSelected());
            }
        });
        if (builder.buttonFirst) {
            add(periodButton);
            add(extHrsBox);
        } else {
            add(extHrsBox);
            add(periodButton);
        }
    }

    /**
     * Shows the period without telling the listener.
     */
    public void setAggregatePeriod(ChartAggregationPeriod aggregationPeriod) {
        this.aggregationPeriod = aggregationPeriod;
        // A null period leaves the button with empty text and, on the next line, no icon.
        periodButton.setText(aggregationPeriod == null ? "" : aggregationPeriod.getLocalizedShortName());
        periodButton.setIcon(laf == null || aggregationPeriod == null ? null : laf.getAggregationPeriodIcon(aggregationPeriod));
    }

    /**
     * Checks or clears the box without telling the listener.
     */
    public void setExtHrsSelected(boolean selected) {
        extHrsBox.setSelected(selected);
    }

    public boolean isExtHrsSelected() {
        return extHrsBox.isSelected();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // JComponent.setEnabled does not pass down to children, so each child is disabled too;
        // without this the button and box would still take clicks.
        for (Component component : getComponents()) {
            component.setEnabled(enabled);
        }
    }

    private void showPeriods() {
        // A new menu is built on each click so the item marked selected is the period shown at
        // that moment.
        JPopupMenu menu = new JPopupMenu();
        for (JMenuItem item : RangeMenuItems.createItems(aggregationPeriod, laf, period -> {
            // The panel's period changes before the listener is told, so the next popup marks this
            // choice even when there is no listener.
            setAggregatePeriod(period);
            if (rangeSelectionListener != null) {
                rangeSelectionListener.onRangeSelection(period);
            }
        })) {
            menu.add(item);
        }
        // Opens the popup just below the button: x is 0 and y is the button's height.
        menu.show(periodButton, 0, periodButton.getHeight());
    }

    /**
     * Collects the settings of a panel; unset listeners are not told anything.
     */
    public static class Builder {
        private RangeMenuItems.RangeSelectionListener rangeSelectionListener;
        private RangeMenuItems.ExtendedSessionListener extendedSessionListener;
        /**
         * Used when setAggregationPeriod is never called; setting null instead shows a blank
         * button.
         */
        private ChartAggregationPeriod aggregationPeriod = ChartAggregationPeriod.DAY;
        private boolean withExtended;
        /**
         * False by default, so the box stays hidden unless setShowExtHrs(true) is called.
         */
        private boolean showExtHrs;
        private boolean buttonFirst;
        private AggregationLookAndFeel laf;

        public void setRangeSelectionListener(RangeMenuItems.RangeSelectionListener rangeSelectionListener) {
            this.rangeSelectionListener = rangeSelectionListener;
        }

        public void setExtendedSessionListener(RangeMenuItems.ExtendedSessionListener extendedSessionListener) {
            this.extendedSessionListener = extendedSessionListener;
        }

        public void setAggregationPeriod(ChartAggregationPeriod aggregationPeriod) {
            this.aggregationPeriod = aggregationPeriod;
        }

        /**
         * Whether the box starts checked.
         */
        public void setWithExtended(boolean withExtended) {
            this.withExtended = withExtended;
        }

        /**
         * Whether the box is shown at all.
         */
        public void setShowExtHrs(boolean showExtHrs) {
            this.showExtHrs = showExtHrs;
        }

        /**
         * Whether the period button comes before the box.
         */
        public void setButtonFirst(boolean buttonFirst) {
            this.buttonFirst = buttonFirst;
        }

        public void setLaf(AggregationLookAndFeel laf) {
            this.laf = laf;
        }

        public AggregationPeriodExtHrsPanel build() {
            return new AggregationPeriodExtHrsPanel(this);
        }
    }
}
