/*
 * Shows formatted data in a MultilineLabel that is also the renderer component, created once by
 * the constructor through createLabel. Unlike LabelBigNumberRenderer, it adds no truncation
 * tooltip, and its formatter is private to this class.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;

import java.awt.Component;
import java.util.function.Function;

public class MultilineLabelBigNumberRenderer<D> implements BigNumberRenderer<D> {
    protected final MultilineLabel label;
    private final Function<D, String> formatter;

    protected MultilineLabelBigNumberRenderer(Function<D, String> formatter) {
        this.formatter = formatter;
        label = createLabel();
    }

    @Override
    public Component getRendererComponent() {
        return label;
    }

    @Override
    public void update(D data) {
        // Null hides the label without clearing its text, and the formatter never sees null.
        label.setVisible(data != null);
        if (data != null) {
            label.setText(formatter.apply(data));
        }
    }

    protected MultilineLabel createLabel() {
        return UIName.set(new MultilineLabel(), "MultilineLabelBigNumberRenderer.1");
    }
}
