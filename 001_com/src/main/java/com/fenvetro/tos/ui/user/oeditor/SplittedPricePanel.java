/*
 * Base panel shared by the split price editor and renderer. It holds a price spinner in the center
 * and a centered label at the east edge, framed by a table focus border whose focused state the
 * subclasses toggle. setValue fills both parts from a LabeledPrice and maps null to the empty
 * price. Subclasses then set the spinner's offset mode and return the panel itself as the cell
 * component.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.columns.LabeledPrice;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.PriceUpDownModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Uses two controls:
 * <ui>
 *     <li>{@link PriceUpDownControl} for the main part</li>
 *     <li>{@link CustomLabel} for labeling the main part (see {@link LabeledPrice})</li>
 * </ui>
 */
public class SplittedPricePanel extends CustomPanel {
    /**
     * The panel's own border; subclasses call setFocused on it to show or hide the cell focus
     * frame.
     */
    protected final SeahorseTableFocusBorder focusBorder = new SeahorseTableFocusBorder();

    protected final CustomLabel label;
    protected final PriceUpDownModel priceModel;
    /**
     * Typed to Number and backed by priceModel; setValue feeds it the price part of a
     * LabeledPrice.
     */
    protected final PriceUpDownControl<Number> updown;

    public SplittedPricePanel() {
        setLayout(new BorderLayout());
        setBorder(focusBorder);

        priceModel = new PriceUpDownModel();
        // UIName.set returns the component it names, so the control is named and assigned in one
        // step.
        updown = UIName.set(new PriceUpDownControl<>(priceModel), "SplittedPricePanel.1");
        // The spinner gets an empty border, so only the panel's focus border frames the cell.
        updown.setBorder(BorderFactory.createEmptyBorder());
        updown.setColorSchemeGetter(SeahorseTableDefaults.TABLE_GRAYED_SPINNER_COLOR_SCHEME_GETTER);

        label = UIName.set(new LabelRenderer(), "SplittedPricePanel.2");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        // The label uses a fixed size scheme built from a single FontSizeDimension of 2.65f with
        // no second value, instead of a scheme looked up elsewhere.
        label.setLayoutSizeSchemeGetter(new FixedResourceGetter(new LayoutSizeSchemeImpl(
            new FontSizeDimension(2.65f, null)
        )));
        label.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER);

        add(updown, BorderLayout.CENTER);
        add(label, BorderLayout.EAST);
    }

    /**
     * A null value shows LabeledPrice.EMPTY_PRICE; any non-null value that is not a LabeledPrice
     * throws ClassCastException.
     */
    public void setValue(Object value) {
        LabeledPrice lp = (LabeledPrice) value;
        if (lp == null)
            lp = LabeledPrice.EMPTY_PRICE;
        updown.setValue(lp.getPrice());
        label.setText(lp.getLabel());
    }

}
