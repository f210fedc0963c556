package com.fenvetro.tos.ui.seahorselaf.controls.slider;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JSlider;

public class SliderLabel extends JLabel {

    /**
     * Installs a set of custom labels for the slider.
     */
    public static void install(JSlider slider, Map<Integer, String> mapping) {
        // Replaces the whole label table, so earlier labels are dropped. A null key in the mapping
        // makes Hashtable throw.
        slider.setPaintLabels(true);
        Dictionary<Integer, SliderLabel> table = new Hashtable<>();
        for (Map.Entry<Integer, String> entry : mapping.entrySet()) {
            table.put(entry.getKey(), new SliderLabel(entry.getValue()));
        }
        slider.setLabelTable(table);
    }

    /**
     * Installs a set of custom labels for slider minimum and maximum
     * in place of automatically generated numeric labels.
     */
    public static void installAtBounds(JSlider slider, String minText, String maxText) {
        slider.setPaintLabels(true);
        Map<Integer, String> mapping = new TreeMap<>();
        // The bounds are read now. Later min or max changes do not move these labels. If min
        // equals max, only maxText is kept.
        mapping.put(slider.getMinimum(), minText);
        mapping.put(slider.getMaximum(), maxText);
        install(slider, mapping);
    }

    private SliderLabel(String text) {
        super(text);
    }

}
