/*
 * A boolean preference manager that, on the DEMO platform only, first adds a text row telling the
 * user to log in to a Live Trading account to change these settings. The checkbox is then added as
 * usual by the superclass on every platform.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.Platform;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.ui.user.prefs.impl.BooleanPropertyManager;

import java.awt.Component;

import javax.swing.JLabel;

public class WLSyncPropertyManager extends BooleanPropertyManager {
    private static final String WATCHLIST_SYNC_SETTINGS_PROMPT = LocalizerHook.getString_u(
            "userbase.prefs.WLSyncPropertyManager.WatchlistSyncSettingsPrompt",
            "To modify watchlist synchronization settings log in to your Live Trading account.");

    private final Platform platform;

    public WLSyncPropertyManager(AbstractProperty.Bool property, Platform platform) {
        // Passes false as the related flag to BooleanPropertyManager.
        super(property, false);
        this.platform = platform;
    }

    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        if (Platform.DEMO.equals(platform)) {
            fillHelper.addPropertyWithoutLabel(new Component[]{
                    UIName.set(new JLabel(WATCHLIST_SYNC_SETTINGS_PROMPT), "WLSyncPropertyManager.1")
            });
        }
        super.addControlsToPanel(fillHelper);
    }
}
