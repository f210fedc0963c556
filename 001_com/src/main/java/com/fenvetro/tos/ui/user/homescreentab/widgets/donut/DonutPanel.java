/*
 * Builds the full donut widget: a DonutComponent ring above a row of per-slice panels, each
 * showing a slice's formatted value in the slice colour and its name. The constructor keeps its
 * own list of the given slices, and that list's order sets both the label row and the index
 * mapping used by setValues. setValues writes into the shared slice objects and, only when a value
 * changed, tells the ring and every label panel to refresh. Mouse listeners added to the panel are
 * passed on to the inner components so clicks are heard anywhere in the widget.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.donut;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.util.CommonFormatters;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class DonutPanel extends JPanel {

    private final DonutComponent donut;
    private final List<DonutSlice> slices;
    /**
     * A set used only to broadcast updates and listeners; the on-screen order comes from
     * labelPanel.
     */
    private final Collection<DonutAttributePanel> donutAttributePanels = new HashSet<>();
    private final Function<Double, String> formatFunction;
    private JPanel labelPanel;

    public DonutPanel(Collection<DonutSlice> slices) {
        this(slices, CommonFormatters::formatVolume);
    }

    public DonutPanel(Collection<DonutSlice> slices, Function<Double, String> formatFunction) {
        this.slices = new ArrayList<>(slices);
        this.formatFunction = formatFunction;
        setLayout(new BorderLayout());
        setBorder(new SeahorseEmptyBorder(2.0f));

        // The ring reads this wrapper's size, not its own, when it sizes itself.
        JPanel donutComponentPanel = UIName.set(new JPanel(new BorderLayout()), "DonutPanel.3");
        // The ring gets the caller's collection while the labels use the copy. Both hold the same
        // slice objects, so values set through the copy show up in the ring.
        donut = UIName.set(new DonutComponent(donutComponentPanel, slices, formatFunction), "DonutPanel.1");
        donutComponentPanel.add(donut, BorderLayout.CENTER);

        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.setBorder(new SeahorseEmptyBorder(0.0f, 0.0f, 1.0f, 0.0f));
        borderPanel.add(donutComponentPanel, BorderLayout.CENTER);
        add(borderPanel, BorderLayout.CENTER);
        add(initLabelPanel(), BorderLayout.SOUTH);
        setVisible(true);
    }

    private JPanel initLabelPanel() {
        labelPanel = UIName.set(new JPanel(), "DonutPanel.4");
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        for (DonutSlice slice : slices) {
            DonutAttributePanel donutAttributePanel = new DonutAttributePanel(slice, formatFunction);
            labelPanel.add(donutAttributePanel);
            donutAttributePanels.add(donutAttributePanel);
        }
        labelPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return labelPanel;
    }

    public void setValues(double... values) {
        // Values are matched to slices by position in the copied list, so the counts must agree.
        if (values.length != slices.size()) {
            throw new IllegalArgumentException("Values array passed into setValues must be same length as slices.");
        }
        boolean updated = false;
        // The compound OR still calls setValue for every index after a change is found. Example:
        // current values 1,2 and new values 1,5 update slice two and report true; new values 1,2
        // change nothing and skip the refresh.
        for (int i = 0; i < values.length; i++)
            updated |= slices.get(i).setValue(values[i]);

        if (updated) {
            donut.slicesUpdated();
            donutAttributePanels.forEach(DonutAttributePanel::slicesUpdated);
        }
    }

    /**
     * Each label panel gets its own adapter that reports that panel's slice name. Because the
     * panel passes listeners on to its labels, clicks on the value or name text are reported too.
     */
    public void addSliceClickListener(Consumer<String> sliceNameClick) {
        donutAttributePanels.forEach(p -> p.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                sliceNameClick.accept(p.getSliceName());
            }
        }));
    }

    /**
     * Registers the same listener on the outer panel, the label row, each slice panel and the
     * ring. removeMouseListener must be given that same instance to undo every registration.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
        labelPanel.addMouseListener(l);
        donutAttributePanels.forEach(p -> p.addMouseListener(l));
        donut.addMouseListener(l);
    }

    @Override
    public synchronized void removeMouseListener(MouseListener l) {
        super.removeMouseListener(l);
        labelPanel.removeMouseListener(l);
        donutAttributePanels.forEach(p -> p.removeMouseListener(l));
        donut.removeMouseListener(l);
    }

    private static class DonutAttributePanel extends JPanel implements LAFAware {
        private final ResourceGetter<ComponentColorScheme> categoryLabelGetter =
                new SimpleForegroundLabelResourceGetter(ColorKey.D_167, ColorKey.B_208);
        private final Function<Double, String> formatFunction;
        private final DonutSlice slice;
        private CustomLabel numberLabel;
        private CustomLabel nameLabel;

        DonutAttributePanel(DonutSlice slice, Function<Double, String> formatFunction) {
            this.slice = slice;
            this.formatFunction = formatFunction;
            addLabels();
            // Colours the value label at creation; later colour changes only arrive when
            // lookAndFeelUpdated is called again.
            lookAndFeelUpdated(LAFUtil.getCurrent(this));
        }

        private void addLabels() {
            setLayout(new VerticalLineLayout(0, VerticalLineLayout.VAlign.CENTER, VerticalLineLayout.HAlign.CENTER));
            numberLabel = UIName.set(new CustomLabel(), "DonutPanel.2");
            numberLabel.setHorizontalAlignment(CustomLabel.CENTER);
            numberLabel.setText(formatFunction.apply(slice.getValue()));
            numberLabel.setFontSettings(new FontSettings(new FontSize(2.0f)));
            nameLabel = UIName.set(new CustomLabel(slice.getName(), CustomLabel.CENTER), "DonutPanel.5");
            nameLabel.setColorSchemeGetter(categoryLabelGetter);
            add(numberLabel);
            add(nameLabel);
            add(Box.createHorizontalGlue());
            add(Box.createVerticalGlue());
            lookAndFeelUpdated(LAFUtil.getCurrent(this));
        }

        @Override
        public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
            // Only the value label takes the slice colour; the name label's colours come from
            // categoryLabelGetter.
            numberLabel.setForeground(slice.getColor().resolve(laf));
        }

        void slicesUpdated() {
            // Refreshes only the text, because a slice's colour does not change with its value.
            numberLabel.setText(formatFunction.apply(slice.getValue()));
        }

        /**
         * Also registers the listener on both labels so clicks on the text are reported;
         * removeMouseListener undoes all three registrations.
         */
        @Override
        public synchronized void addMouseListener(MouseListener l) {
            super.addMouseListener(l);
            numberLabel.addMouseListener(l);
            nameLabel.addMouseListener(l);
        }

        @Override
        public synchronized void removeMouseListener(MouseListener l) {
            super.removeMouseListener(l);
            numberLabel.removeMouseListener(l);
            nameLabel.removeMouseListener(l);
        }

        public String getSliceName() {
            return slice.getName();
        }
    }
}
