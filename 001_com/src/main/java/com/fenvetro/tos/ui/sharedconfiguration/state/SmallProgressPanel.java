package com.fenvetro.tos.ui.sharedconfiguration.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderHelper;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Component;

/**
 * This class is a custom panel that displays progress information with a small icon and label.
 */
public class SmallProgressPanel extends AbstractStatePanel {
    /**
     * Set during the superclass constructor by createDescriptionComponent. Without an initializer,
     * the value is kept for the constructor below.
     */
    private CustomLabel description; // The label that displays the progress message

    /**
     * Constructs a SmallProgressPanel object with the specified message.
     * @param s The progress message to display
     */
    public SmallProgressPanel(String s) {
        // description was created by the superclass constructor before this body runs.
        description.setText(s); // Set the progress message in the description label
    }

    @Override
    protected Component createImageComponent() {
        // Create the image component for the panel
        PlaceholderIcon placeholderIcon =
                UIName.set(new PlaceholderIcon(SeahorseIconsCache.getIcon(IconFontCharacter.SMALL_DOTS),
                        PlaceholderHelper.TDW_SEQUENCE), "SmallProgressPanel.2");
        placeholderIcon.setFontSettings(new FontSettings(FontFace.ICON, FontSize.ICON));
        // The animation starts at creation and nothing here stops it, so it keeps playing while
        // the error card is shown.
        placeholderIcon.setAnimationPlaying(true);
        return placeholderIcon;
    }

    @Override
    protected CustomLabel createDescriptionComponent() {
        // Create the description component for the panel
        return description = UIName.set(new CustomLabel(), "SmallProgressPanel.1");
    }
}
