/*
 * Shows a help balloon on a symbol selector's input field, prompting the user to type or pick a
 * symbol. The action is run directly and offers no menu entry. Typing into the field hides the
 * balloon.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.HelpBalloonTip;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import javax.swing.JMenuItem;

public class SymbolSelectorShowToolTipAction extends AbstractActionItem {

    /**
     * Local key with order value 999, for callers that look this action up and run it.
     */
    public static final ActionKey OPEN_TOOLTIP = new ActionKey("OPEN_TOOL_TIP", ActionGroup.LOCAL, 999) ;

    public SymbolSelectorShowToolTipAction(SymbolSelector selector) {
        super(builder());
        this.selector = selector;

        BalloonTip tip = new HelpBalloonTip(POPUP_TEXT);
        this.controller = new BalloonTipController(tip, selector.getSymbolSelectorOnly(), false);

        // Any document change, such as a typed character, hides the balloon.
        selector.getSymbolSelectorOnly().addDocumentListener((DocumentListenerAdapter) e -> controller.hide());
    }

    @Override
    public void executeAction(ActionContext context) {
        // Turns off the selector's reset on focus loss before focusing its input field, then shows
        // the balloon there.
        selector.disableResetOnFocusLost();
        selector.focusInputField();
        controller.show(4, true);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext context) {
        // Run by the empty-state panels only; no menu item is offered for this action.
        return null;
    }

    public static final String POPUP_TEXT = LocalizerHook.getString_u("userbase.util.SymbolSelectorShowToolTipAction.BalloonText",
        "Type in or pick a symbol in the symbol selector, then press Enter.");
    private final SymbolSelector selector;
    private final BalloonTipController controller;
}
