/*
 * Static factories for the flow layouts and empty border used by news feed panels; the private
 * constructor blocks instantiation.
 */
package com.fenvetro.tos.ui.user.homescreentab.news;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class NewsFeedPanelUtil {

    private static final float BORDER_FS = 0.7f;
    private static final float ACTION_ICONS_GAP = 0.5f;

    private NewsFeedPanelUtil() {
    }

    public static JPanel createActionIconsPanel() {
        // Same flow layout as the bottom panel, except ACTION_ICONS_GAP replaces the first of its
        // two numeric arguments.
        LayoutManager layout = new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, false, true,
            ACTION_ICONS_GAP, 0);
        return UIName.set(new JPanel(layout), "NewsFeedPanelUtil.2");
    }

    public static LayoutManager createBottomPanelLayout() {
        return new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT, false, true, 0, 0);
    }

    public static Border createBottomPanelBorder() {
        // BORDER_FS goes to the first side argument only; the other three are zero.
        return new SeahorseEmptyBorder(BORDER_FS, 0, 0, 0);
    }
}
