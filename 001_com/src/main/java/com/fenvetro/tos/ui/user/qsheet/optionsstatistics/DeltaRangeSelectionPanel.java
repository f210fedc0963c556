/*
 * Lets the user place up to four markers on a 0 to 100 slider, and reports every new marker list
 * to the RangesChangeListener given at construction. The marker positions define the Delta
 * intervals. The slider and the three buttons all edit one shared MultiThumbSliderModel. The
 * model's change listener is the one place that forwards values outward and refreshes whether Add
 * marker is enabled. The buttons add a marker in the first free gap, respace the current markers
 * evenly, or restore the default positions 20, 40, 60 and 80.
 */
package com.fenvetro.tos.ui.user.qsheet.optionsstatistics;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.MultiThumbSlider;
import com.fenvetro.tos.ui.seahorselaf.controls.slider.MultiThumbSliderModel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DeltaRangeSelectionPanel extends JPanel implements LAFAware {
    // ========== Static Fields ==========

    private static final int MAX_THUMBS = 4;
    /**
     * Minimum gap the model keeps between neighbouring markers; the add handler also uses it to
     * find a free slot.
     */
    private static final int MIN_THUMBS_DISTANCE = 5;
    private static final int MAX_VALUE = 100;
    private static final List<Integer> DEFAULT_VALUES = Arrays.asList(20, 40, 60, 80);
    private static final String ADD_MARKER = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.DeltaRangeSelectionPanel.AddMarker", "Add marker");
    private static final String SPACE_MARKERS_EVENLY = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.DeltaRangeSelectionPanel.SpaceMarkersEvenly", "Space markers evenly");
    private static final String RESET_TO_DEFAULT = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.DeltaRangeSelectionPanel.ResetToDefault", "Reset to default");
    private static final String DRAG_MARKERS = LocalizerHook.getString_u("userbase.qsheet.optionsstatistics.DeltaRangeSelectionPanel.DragMarkers", "Drag markers to change Delta intervals.");

    // ========== Instance Fields ==========

    private final MultiThumbSliderModel model = new MultiThumbSliderModel(DEFAULT_VALUES, 0, MAX_VALUE, MIN_THUMBS_DISTANCE);
    private final JButton addButton;
    private final JButton spaceButton;
    private final JButton resetToDefault;

    public final RangesChangeListener rangesChangeListener;

    // ========== Constructors ==========

    public DeltaRangeSelectionPanel(RangesChangeListener rangesChangeListener) {
        super(new BorderLayout());
        this.rangesChangeListener = rangesChangeListener;
        removeAll();
        addButton = UIName.set(new JButton(ADD_MARKER), "DeltaRangeSelectionPanel.2");
        spaceButton = UIName.set(new JButton(SPACE_MARKERS_EVENLY), "DeltaRangeSelectionPanel.3");
        resetToDefault = UIName.set(new JButton(RESET_TO_DEFAULT), "DeltaRangeSelectionPanel.8");
        JLabel label = UIName.set(new JLabel(DRAG_MARKERS), "DeltaRangeSelectionPanel.1");
        MultiThumbSlider slider = UIName.set(new MultiThumbSlider(model), "DeltaRangeSelectionPanel.4");

        label.setHorizontalAlignment(SwingConstants.CENTER);
        add(label, BorderLayout.NORTH);
        add(slider, BorderLayout.CENTER);

        // Walks the markers by index, looking for the first gap wider than the minimum distance
        // and starting from 0. With markers 0, 40, 60: 0 is not below 0-5, so the candidate
        // becomes 5; 5 is below 40-5=35, so 5 is inserted at index 1. If no gap is found, the
        // candidate is appended after the last marker. Nothing happens once the maximum count is
        // reached.
        addButton.addActionListener(e -> {
            int newValue = 0;
            if (model.getValueCount() < MAX_THUMBS) {
                boolean valueAdded = false;
                for (int i = 0; i < model.getValueCount(); i++) {
                    if (newValue < model.getValueAt(i) - MIN_THUMBS_DISTANCE) {
                        model.insertValueWithoutCheck(i, newValue);
                        valueAdded = true;
                        break;
                    } else
                        newValue = model.getValueAt(i) + MIN_THUMBS_DISTANCE;
                }
                if (!valueAdded)
                    model.insertValueWithoutCheck(model.getValueCount(), newValue);
            }
            // Refreshes the button state right after the insert, independent of what the model
            // notifies.
            updateAddButtonEnabled();
        });
        // Keeps the marker count and places the markers at equal steps using integer division.
        // With 3 markers the step is 100/4 = 25, giving 25, 50, 75. With 4 markers the step is 20,
        // which reproduces the default layout.
        spaceButton.addActionListener(e -> {
            int count = model.getValueCount();
            int step = MAX_VALUE / (count + 1);
            List<Integer> values = new ArrayList<>(count);
            for (int i = 0; i < count; i++)
                values.add((i + 1) * step);
            model.setValues(values);
        });
        resetToDefault.addActionListener(e -> {
            model.setValues(DEFAULT_VALUES);
            updateAddButtonEnabled();
        });
        // Every model change, whether from dragging or from a button, sends the full value list to
        // the outer listener and re-evaluates the add button.
        model.addChangeListener(e -> {
            List<Integer> values = model.getValues();
            rangesChangeListener.rangesChanged(values);
            updateAddButtonEnabled();
        });

        // Add marker sits on the left and the spacing and reset buttons are grouped on the right.
        // The whole row is wrapped in a default flow-layout panel along the bottom.
        JPanel panel = UIName.set(new JPanel(new BorderLayout(5, 0)), "DeltaRangeSelectionPanel.5");
        panel.add(addButton, BorderLayout.WEST);
        JPanel innerPanel = UIName.set(new JPanel(new BorderLayout(5, 0)), "DeltaRangeSelectionPanel.6");
        innerPanel.add(spaceButton, BorderLayout.WEST);
        innerPanel.add(resetToDefault, BorderLayout.EAST);
        panel.add(innerPanel, BorderLayout.EAST);

        JPanel buttomPanel = UIName.set(new JPanel(), "DeltaRangeSelectionPanel.7");
        buttomPanel.add(panel);
        add(buttomPanel, BorderLayout.SOUTH);

        // Sets the initial state; the four default values already reach the maximum, so the button
        // starts disabled.
        updateAddButtonEnabled();
    }

    // ========== Private Methods ==========

    private void updateAddButtonEnabled() {
        addButton.setEnabled(model.getValueCount() < MAX_THUMBS);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Sizes the panel in multiples of the current look and feel's font size, so it scales with
        // the font settings.
        setPreferredSize(new Dimension(LAFUtil.convertFontSizeToPixels(laf, 36), LAFUtil.convertFontSizeToPixels(laf, 11)));
    }
}
