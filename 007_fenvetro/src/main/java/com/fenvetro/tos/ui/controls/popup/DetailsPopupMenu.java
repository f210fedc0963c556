/*
 * Builds a popup whose body wraps a caller-supplied component, with an optional header row above
 * it. The header appears when header text or a title control is given. The header holds a bold
 * label on the left and the optional control on the right. The body is handed to the parent class
 * via setContent, and the label is kept so its text can be changed later.
 */
package com.fenvetro.tos.ui.controls.popup;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DetailsPopupMenu extends FormPopupMenu {

    /**
     * Thickness passed to SeahorseEmptyBorder on each side that gets a border edge.
     */
    private static final float BORDER_THICKNESS = 0.5f;

    /**
     * Set only by createHeader, so it stays null when neither header text nor a title control was
     * given.
     */
    private CustomLabel headerLabel;

    public DetailsPopupMenu(JComponent content) {
        this(null, content, null);
    }

    public DetailsPopupMenu(String headerText, JComponent content) {
        this(headerText, content, null);
    }

    public DetailsPopupMenu(String headerText, JComponent content, JComponent titleControl) {
        JPanel body = UIName.set(new JPanel(new BorderLayout()), "DetailsPopupMenu.3");
        // A title control alone still creates a header, in which case the label gets null text.
        if (headerText != null || titleControl != null) {
            body.add(createHeader(headerText, titleControl), BorderLayout.NORTH);
            // The top edge is zero here, so the header sits flush at the top while the other three
            // edges keep the border.
            body.setBorder(new SeahorseEmptyBorder(0, BORDER_THICKNESS, BORDER_THICKNESS, BORDER_THICKNESS));
        } else {
            body.setBorder(new SeahorseEmptyBorder(BORDER_THICKNESS, BORDER_THICKNESS, BORDER_THICKNESS, BORDER_THICKNESS));
        }
        body.add(content, BorderLayout.CENTER);
        setContent(body);
    }

    /**
     * Only valid when the popup was built with a header; otherwise headerLabel is null and this
     * call throws.
     */
    public void setHeaderText(String headerText) {
        headerLabel.setText(headerText);
    }

    protected CustomPanel createHeader(String headerText, JComponent titleControl) {
        CustomPanel header = UIName.set(new CustomPanel(new BorderLayout()), "DetailsPopupMenu.1");
        // The header height comes from the look and feel's header size scheme, resolved through
        // the getter rather than fixed at construction.
        header.setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> {
            HeaderSizeScheme headerSizeScheme = laf.getControlsSizeScheme().getHeaderSizeScheme();
            FontSizeDimension size = new FontSizeDimension(null, headerSizeScheme.getHeight());
            return new LayoutSizeSchemeImpl(size);
        }));
        headerLabel = UIName.set(new FlatLabel(headerText), "DetailsPopupMenu.2");
        headerLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        // Fixed label size scheme with the first value set to zero and the rest null.
        headerLabel.setSizeSchemeGetter(new FixedResourceGetter<>(new LabelSizeSchemeImpl(0f, null, null, null)));
        header.add(headerLabel, BorderLayout.WEST);
        if (titleControl != null)
            header.add(titleControl, BorderLayout.EAST);
        return header;
    }
}
