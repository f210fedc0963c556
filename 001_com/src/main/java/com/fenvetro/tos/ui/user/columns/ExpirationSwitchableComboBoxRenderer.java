/*
 * Extends the switchable combo box renderer so the text also carries the expiration style and an
 * AM settlement icon can be set. Both answers come from its own formatter, which is loaded with
 * the value before each query.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.columns.formatter.UniversalExpirationComboFormatter;

import javax.swing.SwingConstants;

/**
 *  Renderer that adds the expiration style to the text and shows an icon for AM-settled expirations.
 */
public class ExpirationSwitchableComboBoxRenderer extends SwitchableComboBoxRenderer {

    private final UniversalExpirationComboFormatter expirationComboFormatter;

    public ExpirationSwitchableComboBoxRenderer(CustomComboBox cboxRenderer) {
        super(cboxRenderer);
        setHorizontalTextPosition(SwingConstants.LEADING); // the icon goes on the right
        expirationComboFormatter = new UniversalExpirationComboFormatter();
    }

    protected void setIconFromValue(Object value) {
        expirationComboFormatter.setValue(value);
        // Any value that is not AM-settled clears the icon, so an icon from a previous cell does
        // not carry over.
        setIcon(expirationComboFormatter.isAmSettled()
            ? SeahorseIconsCache.getIcon(IconFontCharacter.EXPIRATION_AM)
            : null);
    }

    @Override
    protected void setTextFromValue(Object value) {
        super.setTextFromValue(value);
        expirationComboFormatter.setValue(value);
        String expirationStyle = expirationComboFormatter.getExpirationStyle();
        // The style is appended after a space to the text the parent class set, so "X" with style
        // "Y" gives "X Y"; an empty style leaves the text unchanged.
        if (!expirationStyle.isEmpty()) {
            setText(getText() + " " + expirationStyle);
        }
    }

}
