/*
 * Static factory helpers that build the labels and buttons shared by widget screens. They make a
 * bordered title label, a category button that shows a WidgetCategory's name with an east arrow,
 * and flat icon buttons whose action commands tell a listener which of return, remove or switch
 * was pressed. Each component gets a UIName before it is returned.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.ButtonWithExtraIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.MenuLikeButtonColorScheme;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public class WidgetUtils {

    /**
     * Typed key whose value is a CustomButton, exposed as a shared constant.
     */
    public static final PropertyKey<CustomButton> PLUS_BUTTON_KEY = new PropertyKey<>(CustomButton.class);

    /**
     * One shared getter holding a fixed size scheme, so every category button gets the same scheme
     * instance.
     */
    private static final ResourceGetter<ButtonSizeScheme> CATEGORY_BUTTON_SIZE_SCHEME =
            new FixedResourceGetter<>(new ButtonSizeSchemeImpl(1f, 0.75f, null, 2.5f));


    private WidgetUtils() {
        // Utility class
    }

    public static JLabel createTitleLabel(String title) {
        JLabel label = UIName.set(new JLabel(title), "WidgetUtils.3");
        label.setBorder(new SeahorseEmptyBorder(0.5f));
        return label;
    }

    /**
     * The button text comes from getGuiName and is left-aligned, with the arrow drawn as the extra
     * icon.
     */
    public static AbstractButton createCategoryButton(WidgetCategory category) {
        ButtonWithExtraIcon categoryButton = UIName.set(new ButtonWithExtraIcon(category.getGuiName()),
                "WidgetUtils.2");
        categoryButton.setExtraIcon(SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_EAST));
        categoryButton.setColorSchemeGetter(MenuLikeButtonColorScheme.GETTER);
        categoryButton.setSizeSchemeGetter(CATEGORY_BUTTON_SIZE_SCHEME);
        categoryButton.setHorizontalAlignment(SwingConstants.LEFT);
        return categoryButton;
    }

    /**
     * Return and remove share the CLOSE icon, so the action command, "RETURN" or "REMOVE", is the
     * only way a listener on either button can tell them apart.
     */
    public static AbstractButton createReturnWidgetButton() {
        return UIName.set(createTitleButton(IconFontCharacter.CLOSE, "RETURN"), "WidgetUtils.4");
    }

    public static AbstractButton createRemoveWidgetButton() {
        return UIName.set(createTitleButton(IconFontCharacter.CLOSE, "REMOVE"), "WidgetUtils.5");
    }

    public static AbstractButton createSwitchWidgetButton() {
        return UIName.set(createTitleButton(IconFontCharacter.SWITCH, "SWITCH"), "WidgetUtils.6");
    }

    /**
     * Sets a generic name and the given action command, and each public caller then applies its
     * own UIName to the result.
     */
    private static AbstractButton createTitleButton(IconFontCharacter character, @NonNls String cmd) {
        FlatButton button = UIName.set(new FlatButton(character), "WidgetUtils.1");
        button.setActionCommand(cmd);
        return button;
    }
}
