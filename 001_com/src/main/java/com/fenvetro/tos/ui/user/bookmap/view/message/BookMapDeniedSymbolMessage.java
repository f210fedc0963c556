/*
 * A balloon message saying the account lacks permission for real-time data, shown as two stacked
 * labels. setType fills the top label with the instrument type's GUI name, and the bottom label is
 * a fixed hint about upgrading.
 */
package com.fenvetro.tos.ui.user.bookmap.view.message;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

public class BookMapDeniedSymbolMessage extends BookMapBalloonMessage {

    private static final float MARGIN = 0.5f;

    public BookMapDeniedSymbolMessage() {
        super(new SeahorseVerticalLineLayout(MARGIN));
        // topLabel is created blank and stays empty until setType is called.
        add(topLabel = UIName.set(new JLabel(), "BookMapDeniedSymbolMessage.1"));
        add(UIName.set(new JLabel(SYMBOL_DENY_BY_QUOTE_SOURCE_2), "BookMapDeniedSymbolMessage.2"));
    }

    @Override
    public void setType(@NotNull InstrumentType type) {
        // The GUI name fills the %s slot of the localized template, so a type named X reads "...to
        // view real-time X data."
        topLabel.setText(String.format(SYMBOL_DENY_BY_QUOTE_SOURCE_1, type.getGuiName()));
    }

    private final JLabel topLabel;

    private static final String SYMBOL_DENY_BY_QUOTE_SOURCE_1 = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapDeniedSymbolMessage.SymbolDenyByQuoteSource1",
        "Your account is not permissioned to view real-time %s data.");

    private static final String SYMBOL_DENY_BY_QUOTE_SOURCE_2 = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapDeniedSymbolMessage.SymbolDenyByQuoteSource2",
        "You can obtain the necessary permissions by upgrading your account.");
}
