/*
 * Vertical column of label and value rows separated by a fixed row gap. Each row is its own
 * border-layout panel; a side given a width is wrapped in a fixed-width panel and pinned west or
 * east, while a side without a width sits in the center and takes the remaining space.
 */
package com.fenvetro.tos.ui.controls;

import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LabelValueColumn extends JPanel {

    private final float hGap;
    private final Float labelWidth;
    private final Float valueWidth;

    public LabelValueColumn(float rowGap, float hGap, Float labelWidth, Float valueWidth) {
        super(null);
        // At least one side needs a width; with neither, both components would be placed in the
        // center of each row.
        if (labelWidth == null && valueWidth == null) {
            throw new IllegalArgumentException("Label width and value width can not both be null");
        }
        this.setLayout(new SeahorseVerticalLineLayout(rowGap));
        this.hGap = hGap;
        this.labelWidth = labelWidth;
        this.valueWidth = valueWidth;
    }

    public void addRow(JComponent label, JComponent value) {
        JPanel record = new JPanel(new SeahorseBorderLayout(hGap, 0.0F));
        record.add(fixWidth(label, labelWidth), labelWidth != null ? BorderLayout.WEST : BorderLayout.CENTER);
        // With both widths set, the label goes west and the value east, leaving any extra row
        // width empty between them.
        record.add(fixWidth(value, valueWidth), valueWidth != null ? BorderLayout.EAST : BorderLayout.CENTER);
        add(record);
    }

    private JComponent fixWidth(JComponent component, Float width) {
        if (width == null) {
            return component;
        } else {
            // wrap the component into a panel of fixed width
            CustomPanel wrapper = new CustomPanel(new BorderLayout());
            wrapper.setLayoutSizeSchemeGetter(new FixedResourceGetter<>(new LayoutSizeSchemeImpl(width, null)));
            wrapper.add(component, BorderLayout.CENTER);
            return wrapper;
        }
    }
}
