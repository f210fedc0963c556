/*
 * Switches the order editor's quote area between the live quote strip and a warning line carrying
 * the symbol selector's error message. A CardLayout holds both cards under fixed string keys. The
 * constructor builds both cards once, and updateView picks one from the selector state and the
 * order. The panel's background comes from a dark/bright color getter.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorState;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class QuoteStringWrapper extends CustomPanel {

    private static final ResourceGetter<ComponentColorScheme> BACKGROUND = new SimpleBackgroundPanelResourceGetter(
        ColorKey.D_105, ColorKey.B_212);
    private static final ResourceGetter<Color> WARNING_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_152, ColorKey.B_226);
    private static final SeahorseEmptyBorder ICON_BORDER = new SeahorseEmptyBorder(0, 0.3f, 0, 0.3f);
    /**
     * Card keys. The names used in add and in layout.show must match exactly, because
     * CardLayout.show ignores an unknown name.
     */
    private static final String QUOTE_STRING = "QUOTE_STRING";
    private static final String ERROR = "ERROR";

    /**
     * Kept so updateView calls show on the same CardLayout instance that was installed on this
     * panel.
     */
    private final CardLayout layout;

    public QuoteStringWrapper(ContextDescriptor cd) {
        this.layout = new CardLayout();
        setLayout(layout);
        setColorSchemeGetter(BACKGROUND);
        QuoteStringComponent quoteStringComponent = new QuoteStringComponent(cd);
        add(QUOTE_STRING, quoteStringComponent);
        JPanel errorPanel = new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT));
        CustomLabel iconLabel = new CustomLabel(new SeahorseColoredCharacterIcon(IconFontCharacter.WARNING_TRIANGLE,
            WARNING_COLOR_GETTER));
        iconLabel.setBorder(ICON_BORDER);
        errorPanel.add(iconLabel);
        errorPanel.add(new JLabel(SymbolSelector.ERROR_MESSAGE));
        add(ERROR, errorPanel);
    }

    /**
     * Shows the error card only when the lookup finished without a match, the order holds no valid
     * instrument and its symbol is non-empty. For example, LOADED_NOT_FOUND with an empty symbol
     * still shows the quote strip. Because of short-circuiting, order is touched only when the
     * state is LOADED_NOT_FOUND, and getSymbol is reached only when the instrument is also
     * invalid.
     */
    public void updateView(SymbolSelectorState state, OrderDataNode order) {
        String layoutName = state == SymbolSelectorState.LOADED_NOT_FOUND &&
            !order.isValidInstrument() && !order.getSymbol().isEmpty()
                                ? ERROR : QUOTE_STRING;
        layout.show(this, layoutName);
    }
}
