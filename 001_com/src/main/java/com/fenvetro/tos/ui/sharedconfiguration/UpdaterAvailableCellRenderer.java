/*
 * Renders a cell of a received-lineage table by returning one of three prebuilt labels: an
 * "Updates disabled" label in the disabled colours, an "Update available" label with a download
 * icon, or an empty label. The labels are created once and reused for every cell, so rendering
 * only chooses between them. Every cell value must be a SharedConfigReceivedLineageLine, because
 * it is cast without a check.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class UpdaterAvailableCellRenderer extends ConfigurableRenderer {

    /**
     * Colour keys that the constructor applies to the update-available label.
     */
    public static final SimpleBackgroundPanelResourceGetter COLOR_SCHEME_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_110, ColorKey.B_209);

    /**
     * Colour keys for the updates-disabled label; both labels show the same download icon.
     */
    public static final SimpleBackgroundPanelResourceGetter DISABLED_COLOR_SCHEME_GETTER =
        new SimpleBackgroundPanelResourceGetter(ColorKey.D_116, ColorKey.B_205);

    private static final Icon ICON_DOWNLOAD = SeahorseIconsCache.getIcon(IconFontCharacter.DOWNLOAD_DOCUMENT);
    private static final String UPDATE_AVAILABLE_TEXT = LocalizerHook.getString_u(
        "userbase.sharedconfiguration.UpdaterAvailableCellRenderer.UpdateAvailable", "Update available");

    private static final String UPDATES_DISABLED =
        LocalizerHook.getString_u("userbase.sharedconfiguration.UpdaterAvailableCellRenderer.UpdatesDisabled",
            "Updates disabled");

    /**
     * Held per renderer instance, while BLANK_LABEL is static and shared by all instances.
     */
    private final CustomLabel createdByLabel = new CustomLabel(UPDATE_AVAILABLE_TEXT, ICON_DOWNLOAD);

    private static final JLabel BLANK_LABEL = new JLabel("");

    private final CustomLabel updatesDisabledLable;

    /**
     * Package-private; attaches a colour scheme to each of the two per-instance labels.
     */
    UpdaterAvailableCellRenderer() {
        createdByLabel.setColorSchemeGetter(COLOR_SCHEME_GETTER);
        updatesDisabledLable = new CustomLabel(UPDATES_DISABLED, ICON_DOWNLOAD);
        updatesDisabledLable.setColorSchemeGetter(DISABLED_COLOR_SCHEME_GETTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // A value of another type throws ClassCastException here.
        SharedConfigReceivedLineageLine tableLine = (SharedConfigReceivedLineageLine) value;

        // Checked first, so an active, shown parent line that is not subscribed gets the disabled
        // label even when it could be updated.
        if (tableLine.isActiveLine() && tableLine.isShownParentLine() && !tableLine.isSubscribed())
            return updatesDisabledLable;

        // Only subscribed lines that can be updated show the update label; a subscribed line that
        // cannot be updated falls through to the blank label.
        if (tableLine.canBeUpdated() && tableLine.isSubscribed())
            return createdByLabel;

        // Every other combination renders as an empty cell.
        return BLANK_LABEL;
    }

}
