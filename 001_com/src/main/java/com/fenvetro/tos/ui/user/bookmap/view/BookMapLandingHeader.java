package com.fenvetro.tos.ui.user.bookmap.view;

import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

/**
 * Banner at the top of the {@link BookMapLandingView}: its lines are stacked and centred on the
 * background of the instrument panels.
 */
class BookMapLandingHeader extends CustomPanel {

    BookMapLandingHeader() {
        super(new SeahorseVerticalLineLayout(0f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.CENTER));
        setColorSchemeGetter(BookMapLandingView.SYMBOL_PANEL_COLOR_GETTER);
    }
}
