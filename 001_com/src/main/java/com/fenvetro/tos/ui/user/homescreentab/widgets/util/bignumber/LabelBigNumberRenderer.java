/*
 * Shows formatted data in a single CustomLabel that is also the renderer component. Subclasses
 * restyle it by overriding createLabel, which the constructor calls once.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;

import java.awt.Component;
import java.util.function.Function;

public class LabelBigNumberRenderer<D> implements BigNumberRenderer<D> {
    protected final CustomLabel label;
    protected final Function<D, String> formatter;

    protected LabelBigNumberRenderer(Function<D, String> formatter) {
        // Assigned before createLabel runs so that an override can already use the formatter.
        this.formatter = formatter;
        label = createLabel();
    }

    @Override
    public Component getRendererComponent() {
        return label;
    }

    @Override
    public void update(D data) {
        // Null data hides the label and leaves its previous text in place. The formatter is
        // applied only to non-null data.
        label.setVisible(data != null);
        if (data != null) {
            label.setText(formatter.apply(data));
        }
    }

    protected CustomLabel createLabel() {
        CustomLabel label = UIName.set(new CustomLabel(), "LabelBigNumberRenderer.1");
        new TruncatedValueTooltip(label);
        return label;
    }
}
