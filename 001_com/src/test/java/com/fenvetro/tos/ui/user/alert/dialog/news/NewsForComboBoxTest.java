/*
 * Checks that a NewsForComboBox built on a model already set to a non-default scope selects that
 * scope and does not write a different one back into the model.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The news scope combo shows the scope the alert model holds.
 */
class NewsForComboBoxTest {
    @Test
    void showsTheModelsScopeWhenItIsNotTheDefault() {
        NewsAlertModel model = new NewsAlertModel(new ContextDescriptor(), null);
        model.setNewsForType(NewsForType.SYMBOL_OR_WATCHLIST);

        NewsForComboBox comboBox = new NewsForComboBox(model);

        assertEquals(NewsForType.SYMBOL_OR_WATCHLIST, comboBox.getSelectedItem());
        // The model must still hold the same scope after the combo box is built.
        assertEquals(NewsForType.SYMBOL_OR_WATCHLIST, model.getNewsForType());
    }
}
