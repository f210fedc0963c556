/*
 * Creates Swing menu items and actions for sharing a configuration, each wrapping a
 * ShareConfigAction built from the context, the config builder, an optional share name and a
 * title. The shorter buildMenuItem overloads all pass into the five-argument one, supplying null
 * names and no icon where these are not given. Every entry point first checks
 * ShareConfigAction.isPermitted and returns null when sharing is not allowed, so callers must
 * handle a null item or action. When no name is supplied, the label comes from the config type's
 * GUI name with its first letter lowercased.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.config.actions.ShareConfigAction;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class ShareConfigMenuItemBuilder {

    private ShareConfigMenuItemBuilder() {}

    public static JMenuItem buildMenuItem(ContextDescriptor cd, SharedConfigBuilder builder) {
        return buildMenuItem(cd, builder, null, false);
    }

    public static JMenuItem buildMenuItem(ContextDescriptor cd, SharedConfigBuilder builder, boolean addIcon) {
        return buildMenuItem(cd, builder, null, addIcon);
    }

    /**
     * The share name doubles as the menu label here, so a null shareItemName also leaves the label
     * to be derived from the config type.
     */
    public static JMenuItem buildMenuItem(ContextDescriptor cd, SharedConfigBuilder builder, String shareItemName, boolean addIcon) {
        return buildMenuItem(cd, builder, shareItemName, shareItemName, addIcon);
    }

    public static JMenuItem buildMenuItem(ContextDescriptor cd, SharedConfigBuilder builder, String shareItemName,
        String menuItemName, boolean addIcon)
    {

        if (!ShareConfigAction.isPermitted(cd))
            return null;

        // Example: with no names and a GUI name of "Watchlist", the label becomes "watchlist" and
        // the formatted title "Share watchlist...".
        if (menuItemName == null)
            menuItemName = getItemName(builder, shareItemName);

        Icon icon = addIcon ? TosIconFactory.getShareIcon() : null;

        return UIName.set(
            new JMenuItem(
                new ShareConfigAction(cd, builder, shareItemName, String.format(SHARE_TITLE, menuItemName), icon)),
            "ShareConfigMenuItemBuilder.1");
    }

    /**
     * Localized template whose %s receives the item label; static fields are initialized before
     * any static method runs, so declaring it after the method is harmless.
     */
    private static final String SHARE_TITLE = LocalizerHook.getString_u("userbase.sharedconfiguration.ShareConfigMenuItemBuilder.ShareTitle", "Share %s...");

    public static Action buildMenuAction(ContextDescriptor cd, SharedConfigBuilder builder) {
        if (!ShareConfigAction.isPermitted(cd))
            return null;

        // Unlike the menu item path, the title argument here is the bare derived name, not
        // formatted through SHARE_TITLE, and no icon or share name is passed.
        return new ShareConfigAction(cd, builder, null, getItemName(builder, null), null);
    }

    /**
     * Returns customName when given; otherwise lowercases only the first character of the type's
     * GUI name, which must be non-empty because substring(0, 1) throws on an empty string.
     */
    private static String getItemName(SharedConfigBuilder builder, String customName) {
        String guiName = builder.getConfigType().getGuiName();
        return customName != null ? customName : guiName.substring(0, 1).toLowerCase() + guiName.substring(1);
    }
}
