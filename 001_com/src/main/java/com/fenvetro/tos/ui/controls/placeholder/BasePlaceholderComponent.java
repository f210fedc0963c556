/*
 * Hosts a logo component above a text component on a panel with the platform background, and
 * leaves their placement to PlaceholderLayout. The two children are fixed at construction and
 * exposed through typed getters, so subclasses such as DefaultPlaceholderComponent reach their
 * concrete icon and label types without casts.
 */
package com.fenvetro.tos.ui.controls.placeholder;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;

import javax.swing.JComponent;

/**
 * Show ui in next form
 *       Icon
 *       Text
 */
public class BasePlaceholderComponent<L extends JComponent, T extends JComponent> extends CustomPanel {
    private static final float CONTAINER_GAP = 1.0f;
    private static final float ICON_TEXT_GAP = 0.5f;

    private static final SimpleBackgroundPanelResourceGetter COLOR_SCHEME_GETTER = new SimpleBackgroundPanelResourceGetter(
            ColorKey.D_PLATFORM_BACKGROUND,
            ColorKey.B_PLATFORM_BACKGROUND);


    private final L logoComponent;
    private final T textComponent;

    public BasePlaceholderComponent(L logoComponent, T textComponent) {
        // ICON_TEXT_GAP is in font-size units; the layout converts it to pixels each time the look
        // and feel changes.
        super(new PlaceholderLayout(ICON_TEXT_GAP));
        setBorder(new SeahorseEmptyBorder(CONTAINER_GAP));

        this.logoComponent = logoComponent;
        this.textComponent = textComponent;

        // PlaceholderLayout matches these constraints by reference, so the shared constants must
        // be passed rather than equal strings.
        add(logoComponent, PlaceholderLayout.COMPONENT_LOGO);
        add(textComponent, PlaceholderLayout.COMPONENT_TEXT);

        setColorSchemeGetter((ResourceGetter) COLOR_SCHEME_GETTER);
    }

    public L getLogoComponent() {
        return logoComponent;
    }

    public T getTextComponent() {
        return textComponent;
    }
}
