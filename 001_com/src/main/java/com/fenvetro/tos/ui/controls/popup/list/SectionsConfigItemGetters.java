/*
 * Static ResourceGetter constants that SectionsConfigItem swaps between to color its panel, label,
 * icons and close button for the normal, hover, enabled and disabled states, plus a fixed size
 * scheme for the close button. Most getters build their scheme from the look and feel they are
 * given, so colors follow the active color scheme. Each enabled/disabled pair is made by one
 * factory and differs only by the boolean captured in its lambda or anonymous class. The
 * close-button getters return separate dark and bright resources, both built on icon button color
 * schemes with the icon colors overridden.
 */
package com.fenvetro.tos.ui.controls.popup.list;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.PanelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.IconButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public class SectionsConfigItemGetters {

    /**
     * Holds only static members and cannot be instantiated.
     */
    private SectionsConfigItemGetters() {
    }

    /**
     * Built from two palette color keys, then cast through the raw type so it can be typed as
     * ResourceGetter<Color>.
     */
    static final ResourceGetter<Color> BORDER_COLOR_SCHEME_GETTER =
            (ResourceGetter) new SimpleColorGetter(ColorKey.D_116, ColorKey.B_204);

    static final ResourceGetter<ComponentColorScheme> LABEL_COLOR_SCHEME_GETTER_ENABLED =
            createLabelColorSchemeGetter(true);
    static final ResourceGetter<ComponentColorScheme> LABEL_COLOR_SCHEME_GETTER_DISABLED =
            createLabelColorSchemeGetter(false);

    static final ResourceGetter<ComponentColorScheme> HOVER_LABEL_COLOR_GETTER_ENABLED =
            createHoverLabelColorSchemeGetter(true);
    static final ResourceGetter<ComponentColorScheme> HOVER_LABEL_COLOR_GETTER_DISABLED =
            createHoverLabelColorSchemeGetter(false);

    static final ResourceGetter<ComponentColorScheme> ICON_COLOR_SCHEME_GETTER_ENABLED =
            createIconColorSchemeGetter(true);
    static final ResourceGetter<ComponentColorScheme> ICON_COLOR_SCHEME_GETTER_DISABLED =
            createIconColorSchemeGetter(false);

    static final ResourceGetter<ButtonColorScheme> CLOSE_BUTTON_COLOR_GETTER_ENABLED =
            createCloseButtonColorSchemeGetter(true);
    static final ResourceGetter<ButtonColorScheme> CLOSE_BUTTON_COLOR_GETTER_DISABLED =
            createCloseButtonColorSchemeGetter(false);

    static final ResourceGetter<ButtonColorScheme> HOVER_CLOSE_BTN_COLOR_GETTER_ENABLED =
            createHoverCloseBtnColorSchemeGetter(true);
    static final ResourceGetter<ButtonColorScheme> HOVER_CLOSE_BTN_COLOR_GETTER_DISABLED =
            createHoverCloseBtnColorSchemeGetter(false);

    /**
     * Returns the same scheme object for every look and feel. It overrides only the button height,
     * to 1.0, and all other size values come from IconButtonSizeSchemeImpl.
     */
    static final ResourceGetter<ButtonSizeScheme> CLOSE_BUTTON_SIZE_SCHEME_GETTER =
            new FixedResourceGetter<ButtonSizeScheme>(new IconButtonSizeSchemeImpl() {
                @Override
                public Float getButtonHeight() {
                    return 1.0f;
                }
            });

    /**
     * The plain panel color scheme of the given look and feel, used as the row's normal
     * background.
     */
    static final ResourceGetter<ComponentColorScheme> DEFAULT_COLOR_SCHEME_GETTER = new SingleResourceGetter<>(
            laf -> laf.getColorScheme().getPanelColorScheme());

    static final ResourceGetter<ComponentColorScheme> HOVER_COLOR_SCHEME_GETTER = createHoverColorSchemeGetter();

    /**
     * Keeps the panel color scheme but replaces the background with the menu item selection
     * background. Unlike the other factories it is not private.
     */
    static ResourceGetter<ComponentColorScheme> createHoverColorSchemeGetter() {
        return new SingleResourceGetter<>(laf -> new PanelColorSchemeAdapter(laf
                .getColorScheme().getPanelColorScheme()) {
            @Override
            public Color getBackgroundColor() {
                return laf.getColorScheme().getMenuItemColorScheme().getMenuItemSelectionBackground();
            }
        });
    }

    /**
     * Enabled labels use the menu item foreground, and disabled ones use the button disabled
     * foreground; other colors come from LabelColorSchemeAdapter.
     */
    private static ResourceGetter<ComponentColorScheme> createLabelColorSchemeGetter(boolean enabled) {
        return new SingleResourceGetter<>(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
            @Override
            public Color getForegroundColor() {
                return enabled
                        ? laf.getColorScheme().getMenuItemColorScheme().getMenuItemForeground()
                        : laf.getColorScheme().getButtonColorScheme().getButtonDisabledForegroundColor();
            }
        });
    }

    /**
     * Enabled labels on hover use the list selection foreground; the disabled color is the same as
     * in the non-hover label getter.
     */
    private static ResourceGetter<ComponentColorScheme> createHoverLabelColorSchemeGetter(boolean enabled) {
        return new SingleResourceGetter<>(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
            @Override
            public Color getForegroundColor() {
                return enabled
                        ? laf.getColorScheme().getListColorScheme().getListSelectionForegroundColor() :
                        laf.getColorScheme().getButtonColorScheme().getButtonDisabledForegroundColor();
            }
        });
    }

    /**
     * Only the foreground is overridden, through resolveIconColor, so lock icons match the menu
     * item icon colors.
     */
    private static ResourceGetter<ComponentColorScheme> createIconColorSchemeGetter(boolean enabled) {
        return new SingleResourceGetter<>(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
            @Override
            public Color getForegroundColor() {
                return resolveIconColor(laf.getColorScheme(), enabled);
            }
        });
    }

    /**
     * Both the dark and bright variants take the icon color from resolveIconColor, so the close
     * button matches the lock icons in each state.
     */
    private static ResourceGetter<ButtonColorScheme> createCloseButtonColorSchemeGetter(boolean enabled) {
        return new ResourceGetter<ButtonColorScheme>() {
            @Override
            public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkIconButtonColorScheme(laf.getColorPalette(), laf.getColorScheme()
                        .getFocusColorScheme()) {
                    public Color getIconColor() {
                        return resolveIconColor(laf.getColorScheme(), enabled);
                    }
                };
            }

            @Override
            public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightIconButtonColorScheme(laf.getColorPalette(), laf.getColorScheme()
                        .getFocusColorScheme()) {
                    public Color getIconColor() {
                        return resolveIconColor(laf.getColorScheme(), enabled);
                    }
                };
            }
        };
    }

    /**
     * When enabled, the icon takes the list selection foreground to match the hover label. When
     * disabled, it falls back to the base scheme's disabled icon color. The hover icon color uses
     * the base scheme's foreground or disabled button foreground, depending on the flag.
     */
    private static ResourceGetter<ButtonColorScheme> createHoverCloseBtnColorSchemeGetter(boolean enabled) {
        return new ResourceGetter<ButtonColorScheme>() {
            @Override
            public ButtonColorScheme getDarkResource(SeahorseLookAndFeel laf) {
                return new DarkIconButtonColorScheme(laf.getColorPalette(), laf.getColorScheme()
                        .getFocusColorScheme()) {
                    public Color getIconColor() {
                        return enabled
                                ? laf.getColorScheme().getListColorScheme().getListSelectionForegroundColor()
                                : getIconDisabledColor();
                    }

                    public Color getIconHoverColor() {
                        return enabled ? getForegroundColor() : getButtonDisabledForegroundColor();
                    }
                };
            }

            @Override
            public ButtonColorScheme getBrightResource(SeahorseLookAndFeel laf) {
                return new BrightIconButtonColorScheme(laf.getColorPalette(), laf.getColorScheme()
                        .getFocusColorScheme()) {
                    public Color getIconColor() {
                        return enabled
                                ? laf.getColorScheme().getListColorScheme().getListSelectionForegroundColor()
                                : getIconDisabledColor();
                    }

                    public Color getIconHoverColor() {
                        return enabled ? getForegroundColor() : getButtonDisabledForegroundColor();
                    }
                };
            }
        };
    }

    /**
     * Shared by the icon label getters and the non-hover close button getters, so all of them pick
     * the same enabled or disabled menu item icon color.
     */
    private static Color resolveIconColor(@NotNull ColorScheme colorScheme, boolean enabled) {
        return enabled
                ? colorScheme.getMenuItemColorScheme().getMenuItemIconColor()
                : colorScheme.getMenuItemColorScheme().getMenuItemDisabledIconColor();
    }

}
