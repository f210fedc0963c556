package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.SymbolSendToActionItem;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A symbol sent to a colour group reaches the views linked to that group: the desktop's send-to
 * action sets the group's symbol, which every linked view listens to.
 */
class DesktopActionsTest {
    @Test
    void aSymbolSentToAGroupIsTheGroupsSymbol() throws Exception {
        ContextDescriptor cd = new ContextDescriptor();
        // As the desktop binds the groups on its anchor.
        for (SymbolProperty group : SymbolProperty.GROUPS)
            cd.bind(group);
        SwingUtilities.invokeAndWait(() -> {
            DesktopActions.registerActions(cd);
            ActionRegistry.executeAction(cd, SymbolSendToActionItem.KEYS[1], "ABC");
        });

        assertEquals("ABC", SymbolProperty.GROUPS[1].getValue(cd));
    }
}
