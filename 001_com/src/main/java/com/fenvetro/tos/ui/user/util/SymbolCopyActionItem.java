/*
 * A context-menu action that copies the symbol visible in the action context to the clipboard. Its
 * menu item shows the localized "Copy %s" text filled with that symbol, plus a copy icon.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.pad.PadHelper;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import javax.swing.JMenuItem;

public class SymbolCopyActionItem extends SymbolActionItem {

   public SymbolCopyActionItem() {
      super(ACTION_NAME, true);
   }

   @Override
   public void executeAction(final ActionContext action_context) {
      String symbol = getVisibleSymbol(action_context);
      // Does nothing when the symbol is not available in this context.
      if (!isAvailableFor(symbol, action_context))
         return;
      executeSymbolAction(symbol, action_context);
   }

   @Override
   protected void executeSymbolAction(String symbol, ActionContext actionContext) {
      PadHelper.copyToClipboard(symbol, PadHelper.BLUE_COLOR, false, false, true);
   }

   @Override
   public JMenuItem createActionMenu(ActionContext actionContext) {
      final JMenuItem menuItem = super.createActionMenu(actionContext);
      if (menuItem == null) {
         // A null item from the superclass is passed on unchanged, so no text or icon is set.
         return null;
      }
      menuItem.setText(String.format(ACTION_NAME, getVisibleSymbol(actionContext)));
      menuItem.setIcon(TosIconFactory.getCopyIcon());
      return menuItem;
   }

   /**
    * The template is used unfilled as the action name given to super, and filled with the symbol
    * as the menu text. Being static, it is set when the class loads, before the constructor runs.
    */
   private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.util.SymbolCopyActionItem.ActionName", "Copy %s");
}
