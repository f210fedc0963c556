/*
 * Lets the user pick the moon image style with a two-position toggle beneath a "Style:" label. The
 * toggle position is the only state: left means ICON and right means HAND_DRAWN, and setStyle and
 * getStyle translate between the two.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.moonphase;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MoonPhasePreferencesPanel extends JPanel {

    public MoonPhasePreferencesPanel() {
        super(new SeahorseVerticalLineLayout(0.5f, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));
        add(UIName.set(new JLabel(STYLE), "MoonPhasePreferencesPanel.1"));
        // styleToggle must be assigned before setStyle runs on the next line, because setStyle
        // reads it.
        styleToggle = UIName.set(new Toggle(ICON, HAND_DRAWN), "MoonPhasePreferencesPanel.2");
        setStyle(MoonPhaseStyle.getDefaultStyle());
        add(styleToggle);
    }

    public void setStyle(MoonPhaseStyle style) {
        // Any value other than ICON, null included, puts the toggle on the right.
        styleToggle.setPosition(style == MoonPhaseStyle.ICON ? TogglePosition.LEFT : TogglePosition.RIGHT);
    }

    public MoonPhaseStyle getStyle() {
        // Any position other than LEFT reads back as HAND_DRAWN.
        return styleToggle.getPosition() == TogglePosition.LEFT ? MoonPhaseStyle.ICON : MoonPhaseStyle.HAND_DRAWN;
    }

    /**
     * These are static, so they are initialised at class load, before the constructor uses them.
     */
    private final static String STYLE = LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.MoonPhasePreferencesPanel.Style", "Style:");
    private final static String ICON = LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.MoonPhasePreferencesPanel.Icon", "Icon");
    private final static String HAND_DRAWN = LocalizerHook.getString_u("userbase.homescreentab.widgets.moonphase.MoonPhasePreferencesPanel.HandDrawn", "Hand-drawn");

    private final Toggle styleToggle;
}
