/*
 * Holds one dark and one bright look-and-feel instance for the login screen and exposes their
 * colours and sizes through ResourceGetter constants. Each constant has a dark and a bright
 * method, and the caller chooses which one to call. init must run before any getter that reads
 * darkLaf or brightLaf, and before getLookAndFeel, because those values exist only once init has
 * built them from the start options. Some getters use only the static ColorSchemes.DARK and
 * ColorSchemes.BRIGHT constants, so they work before init. getLookAndFeel picks an instance by the
 * colour space of a component's current look and feel, and ComboBoxRenderer uses it to colour each
 * combo box row.
 */
package com.fenvetro.tos.ui.user.login.scheme;

import com.fenvetro.suit.ui.scheme.color.ColorScheme;
import com.fenvetro.suit.ui.scheme.color.ColorSchemes;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.ColoredToggle;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.SimpleForegroundLabelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.AbstractButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the two
 * static look-and-feel fields below.
 */
public final class LoginColorScheme {

    /**
     * Set only by init(AbstractStartOptionsManager). Getters read this field each time they are
     * called, not when the constant is created, so a later init call changes what they return.
     */
    private static SeahorseLookAndFeel darkLaf;
    private static SeahorseLookAndFeel brightLaf;

    /**
     * Pairs the scheme's background colour with its logo foreground colour. It reads only
     * ColorSchemes constants, so it does not depend on init.
     */
    public static final ResourceGetter<ComponentColorScheme> LOGO_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return createMainLabelColorScheme(ColorSchemes.DARK);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return createMainLabelColorScheme(ColorSchemes.BRIGHT);
        }

        @NotNull
        private ComponentColorScheme createMainLabelColorScheme(@NotNull ColorScheme colorScheme) {
            // The method references are bound to the given ColorScheme, so the dark and bright
            // results stay tied to their own scheme.
            return new ComponentColorSchemeImpl(colorScheme::getBackgroundColor, colorScheme::getLogoForegroundColor);
        }
    };

    /**
     * Same background as the logo getter, but the foreground is the scheme's SVG foreground
     * colour.
     */
    public static final ResourceGetter<ComponentColorScheme> COMPONENT_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return createComponentColorScheme(ColorSchemes.DARK);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return createComponentColorScheme(ColorSchemes.BRIGHT);
        }

        @NotNull
        private ComponentColorScheme createComponentColorScheme(@NotNull ColorScheme colorScheme) {
            return new ComponentColorSchemeImpl(colorScheme::getBackgroundColor, colorScheme::getSvgForegroundColor);
        }
    };

    /**
     * Mixes two sources: the background comes from a palette key of the matching look and feel,
     * and the foreground comes from the static ColorScheme.
     */
    public static final ResourceGetter<ComponentColorScheme> SETTINGS_VIEW_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            // The lambda reads darkLaf only when it runs, so the background follows whatever
            // instance init stored last. If init has not run, the lambda fails with a
            // NullPointerException.
            return new ComponentColorSchemeImpl(() -> darkLaf.getColorPalette().getColor(ColorKey.D_183),
                ColorSchemes.DARK::getSvgForegroundColor);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new ComponentColorSchemeImpl(() -> brightLaf.getColorPalette().getColor(ColorKey.B_236),
                ColorSchemes.BRIGHT::getSvgForegroundColor);
        }
    };

    /**
     * The LabelColorScheme result has a transparent background from the palette and a foreground
     * looked up once, when the scheme is built. The dark and bright versions use different palette
     * keys.
     */
    public static final ResourceGetter<ComponentColorScheme> LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            // Unlike the lambda in SETTINGS_VIEW_COLOR_GETTER, this reads darkLaf right away, so
            // init must have run before this method is called.
            return new LabelColorScheme(darkLaf.getColorPalette(), ColorKey.D_182);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(brightLaf.getColorPalette(), ColorKey.B_275);
        }
    };

    /**
     * Repeats the pattern of LOGO_COLOR_GETTER, with its own private helper, but the foreground is
     * the scheme's main label colour.
     */
    public static final ResourceGetter<ComponentColorScheme> MAIN_LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return createMainLabelColorScheme(ColorSchemes.DARK);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return createMainLabelColorScheme(ColorSchemes.BRIGHT);
        }

        @NotNull
        private ComponentColorScheme createMainLabelColorScheme(@NotNull ColorScheme colorScheme) {
            return new ComponentColorSchemeImpl(colorScheme::getBackgroundColor, colorScheme::getMainLabelColor);
        }
    };

    /**
     * Same transparent-background label pattern as LABEL_COLOR_GETTER, with its own pair of
     * palette keys.
     */
    public static final ResourceGetter<ComponentColorScheme> RESTORED_LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(darkLaf.getColorPalette(), ColorKey.D_125);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(brightLaf.getColorPalette(), ColorKey.B_228);
        }
    };

    /**
     * Background from the scheme, foreground from the scheme's tech-support label colour. It uses
     * no look-and-feel instance.
     */
    public static final ResourceGetter<ComponentColorScheme> TECH_SUPPORT_LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return createTechSupportLabelColorScheme(ColorSchemes.DARK);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return createTechSupportLabelColorScheme(ColorSchemes.BRIGHT);
        }

        @NotNull
        private ComponentColorScheme createTechSupportLabelColorScheme(@NotNull ColorScheme colorScheme) {
            return new ComponentColorSchemeImpl(colorScheme::getBackgroundColor, colorScheme::getTechSupportLabelColor);
        }
    };

    /**
     * The helper has the same name as the one in TECH_SUPPORT_LABEL_COLOR_GETTER, but this one
     * uses the scheme's error text colour as the foreground.
     */
    public static final ResourceGetter<ComponentColorScheme> WARNING_LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return createTechSupportLabelColorScheme(ColorSchemes.DARK);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return createTechSupportLabelColorScheme(ColorSchemes.BRIGHT);
        }

        @NotNull
        private ComponentColorScheme createTechSupportLabelColorScheme(@NotNull ColorScheme colorScheme) {
            return new ComponentColorSchemeImpl(colorScheme::getBackgroundColor, colorScheme::getErrorTextColor);
        }
    };

    /**
     * Transparent-background label whose foreground comes from one palette key per colour space.
     */
    public static final ResourceGetter<ComponentColorScheme> USER_NAME_LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(darkLaf.getColorPalette(), ColorKey.D_102);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(brightLaf.getColorPalette(), ColorKey.B_203);
        }
    };

    /**
     * Hands back the error balloon scheme that the chosen look-and-feel instance already holds,
     * instead of building a new one.
     */
    public static final ResourceGetter<BalloonTipColorScheme> ERROR_BALLOON_COLOR_GETTER = new ResourceGetter<BalloonTipColorScheme>() {
        @Override
        public BalloonTipColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getErrorBalloonColorScheme();
        }

        @Override
        public BalloonTipColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getErrorBalloonColorScheme();
        }
    };

    /**
     * Builds a label whose foreground is the content foreground of the matching error balloon, so
     * the label text takes on the balloon's text colour. The background stays transparent.
     */
    public static final ResourceGetter<ComponentColorScheme> ERROR_BALLOON_LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            // Calls the dark method of the balloon getter directly, so a dark label always uses
            // the dark balloon, whatever the ignored argument is.
            return new LabelColorScheme(darkLaf.getColorPalette(), ERROR_BALLOON_COLOR_GETTER.getDarkResource(ignore).getContentForeground());
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(brightLaf.getColorPalette(), ERROR_BALLOON_COLOR_GETTER.getBrightResource(ignore).getContentForeground());
        }
    };

    /**
     * Same delegation as ERROR_BALLOON_COLOR_GETTER, but for the help balloon scheme.
     */
    public static final ResourceGetter<BalloonTipColorScheme> HELP_BALLOON_COLOR_GETTER = new ResourceGetter<BalloonTipColorScheme>() {
        @Override
        public BalloonTipColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getHelpBalloonColorScheme();
        }

        @Override
        public BalloonTipColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getHelpBalloonColorScheme();
        }
    };

    /**
     * Help-balloon version of ERROR_BALLOON_LABEL_COLOR_GETTER: transparent background, and the
     * balloon's content foreground as the text colour.
     */
    public static final ResourceGetter<ComponentColorScheme> HELP_BALLOON_LABEL_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(darkLaf.getColorPalette(), HELP_BALLOON_COLOR_GETTER.getDarkResource(ignore).getContentForeground());
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new LabelColorScheme(brightLaf.getColorPalette(), HELP_BALLOON_COLOR_GETTER.getBrightResource(ignore).getContentForeground());
        }
    };

    /**
     * Each call makes a new CustomButtonColorScheme. Its palette comes from the look-and-feel
     * instance, and its button colours come from the static ColorScheme of the same colour space.
     */
    public static final ResourceGetter<ButtonColorScheme> BUTTON_COLOR_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return new CustomButtonColorScheme(darkLaf.getColorPalette(), ColorSchemes.DARK);
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new CustomButtonColorScheme(brightLaf.getColorPalette(), ColorSchemes.BRIGHT);
        }
    };

    /**
     * This getter and the ones that follow, up to the toggle getter, pass through schemes that the
     * chosen look-and-feel instance already holds. They differ only in which accessor they call.
     */
    public static final ResourceGetter<ButtonColorScheme> GREEN_COLOR_SCHEME_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getGreenButtonColorScheme();
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getGreenButtonColorScheme();
        }
    };

    public static final ResourceGetter<ButtonColorScheme> ICON_BUTTON_COLOR_GETTER = new ResourceGetter<ButtonColorScheme>() {
        @Override
        public ButtonColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getIconButtonColorScheme();
        }

        @Override
        public ButtonColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getIconButtonColorScheme();
        }
    };

    /**
     * Gives a plain Color instead of a scheme. It depends only on the static ColorSchemes
     * constants.
     */
    public static final ResourceGetter<Color> BORDER_COLOR_GETTER = new ResourceGetter<Color>() {
        @Override
        public Color getDarkResource(SeahorseLookAndFeel ignore) {
            return getBorderColor(ColorSchemes.DARK);
        }

        @Override
        public Color getBrightResource(SeahorseLookAndFeel ignore) {
            return getBorderColor(ColorSchemes.BRIGHT);
        }

        @NotNull
        private Color getBorderColor(@NotNull ColorScheme colorScheme) {
            // Takes the first inner border colour. An empty array would throw
            // ArrayIndexOutOfBoundsException here.
            return colorScheme.getInnerBorderColors()[0];
        }
    };

    /**
     * Popup menu scheme taken directly from the matching look-and-feel instance.
     */
    public static final ResourceGetter<PopupColorScheme> POPUP_MENU_COLOR_GETTER = new ResourceGetter<PopupColorScheme>() {
        @Override
        public PopupColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getPopupMenuColorScheme();
        }

        @Override
        public PopupColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getPopupMenuColorScheme();
        }
    };

    public static final ResourceGetter<MenuItemColorScheme> MENU_ITEM_COLOR_GETTER = new ResourceGetter<MenuItemColorScheme>() {
        @Override
        public MenuItemColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getMenuItemColorScheme();
        }

        @Override
        public MenuItemColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getMenuItemColorScheme();
        }
    };

    /**
     * Normal and error text input schemes come from separate accessors. A caller can switch a
     * field between this getter and TEXT_INPUT_ERROR_COLOR_GETTER to show its validation state.
     */
    public static final ResourceGetter<TextInputColorScheme> TEXT_INPUT_COLOR_GETTER = new ResourceGetter<TextInputColorScheme>() {
        @Override
        public TextInputColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getTextInputColorScheme();
        }

        @Override
        public TextInputColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getTextInputColorScheme();
        }
    };

    public static final ResourceGetter<TextInputColorScheme> TEXT_INPUT_ERROR_COLOR_GETTER = new ResourceGetter<TextInputColorScheme>() {
        @Override
        public TextInputColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getTextInputErrorColorScheme();
        }

        @Override
        public TextInputColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getTextInputErrorColorScheme();
        }
    };

    public static final ResourceGetter<RadioButtonColorScheme> RADIO_BUTTON_COLOR_GETTER = new ResourceGetter<RadioButtonColorScheme>() {
        @Override
        public RadioButtonColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getRadioButtonColorScheme();
        }

        @Override
        public RadioButtonColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getRadioButtonColorScheme();
        }
    };

    /**
     * Passes the whole look-and-feel instance, not just its palette, along with a foreground key
     * picked per colour space.
     */
    public static final ResourceGetter<ComponentColorScheme> HYPERLINK_COLOR_GETTER = new ResourceGetter<ComponentColorScheme>() {
        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return new SimpleForegroundLabelColorScheme(darkLaf, ColorKey.D_148);
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new SimpleForegroundLabelColorScheme(brightLaf, ColorKey.B_209);
        }
    };

    /**
     * ComboBoxRenderer reads this getter's menu item colours for every row it paints.
     */
    public static final ResourceGetter<ComboBoxColorScheme> COMBO_BOX_COLOR_GETTER = new ResourceGetter<ComboBoxColorScheme>() {
        @Override
        public ComboBoxColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getComboBoxColorScheme();
        }

        @Override
        public ComboBoxColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getComboBoxColorScheme();
        }
    };

    public static final ResourceGetter<ComboBoxColorScheme> COMBO_BOX_ERROR_COLOR_GETTER = new ResourceGetter<ComboBoxColorScheme>() {
        @Override
        public ComboBoxColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getColorScheme().getComboBoxErrorColorScheme();
        }

        @Override
        public ComboBoxColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getColorScheme().getComboBoxErrorColorScheme();
        }
    };

    /**
     * Each colour space has its own toggle scheme class, built from that instance's palette on
     * every call.
     */
    public static final ResourceGetter<ToggleColorScheme> TOGGLE_COLOR_GETTER = new ResourceGetter<ToggleColorScheme>() {
        @Override
        public ToggleColorScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return new ColoredToggle.DarkLTPMToggleColorScheme(darkLaf.getColorPalette());
        }

        @Override
        public ToggleColorScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return new ColoredToggle.BrightLTPMToggleColorScheme(brightLaf.getColorPalette());
        }
    };

    /**
     * Size schemes come from the controls size scheme that init put into the settings from the
     * start options. A later init call can change them.
     */
    public static final ResourceGetter<ButtonSizeScheme> ICON_BUTTON_SIZE_GETTER = new ResourceGetter<ButtonSizeScheme>() {
        @Override
        public ButtonSizeScheme getDarkResource(SeahorseLookAndFeel ignore) {
            return darkLaf.getControlsSizeScheme().getIconButtonSizeScheme();
        }

        @Override
        public ButtonSizeScheme getBrightResource(SeahorseLookAndFeel ignore) {
            return brightLaf.getControlsSizeScheme().getIconButtonSizeScheme();
        }
    };

    /**
     * The parameter is named laf here, but as in the other getters it is ignored, and the static
     * instance is used instead.
     */
    public static final ResourceGetter<BalloonTipMenuSizeScheme> BALLOON_SIZE_GETTER = new ResourceGetter<BalloonTipMenuSizeScheme>() {
        @Override
        public BalloonTipMenuSizeScheme getDarkResource(SeahorseLookAndFeel laf) {
            return darkLaf.getControlsSizeScheme().getBalloonTipMenuSizeScheme();
        }

        @Override
        public BalloonTipMenuSizeScheme getBrightResource(SeahorseLookAndFeel laf) {
            return brightLaf.getControlsSizeScheme().getBalloonTipMenuSizeScheme();
        }
    };

    /**
     * Blocks instantiation. Callers use only the static members.
     */
    private LoginColorScheme() {}

    /**
     * Builds the dark instance first, then the bright one, both from the same start options.
     * Calling this again replaces both, and the getters pick up the new instances on their next
     * call.
     */
    public static void init(@NotNull AbstractStartOptionsManager cfg) {
        darkLaf = init(TosLookAndFeelManager.DARK, cfg);
        brightLaf = init(TosLookAndFeelManager.BRIGHT, cfg);
    }

    /**
     * Chooses between the two stored instances by the colour space of the owner's current look and
     * feel. The stored instance is returned, not the owner's own one, so init must have run for
     * the result to be set. Any colour space other than DARK or BRIGHT throws
     * IllegalArgumentException.
     */
    @NotNull
    public static SeahorseLookAndFeel getLookAndFeel(JComponent owner) {
        ColorSpace colorSpace = getCurrentColorSpace(owner);
        switch (colorSpace) {
            case DARK:
                return darkLaf;
            case BRIGHT:
                return brightLaf;
            default:
                throw new IllegalArgumentException("Unknown color space: " + colorSpace);
        }
    }

    /**
     * Replaces any existing renderer with a new ComboBoxRenderer, which reads its colours again
     * each time a row is painted.
     */
    public static <T> void installRenderer(@NotNull JComboBox<T> comboBox) {
        comboBox.setRenderer(new ComboBoxRenderer<>());
    }

    /**
     * Reads the colour space through LAFUtil.getCurrent(owner), so the result depends on the
     * component's current look and feel.
     */
    @NotNull
    private static ColorSpace getCurrentColorSpace(JComponent owner) {
        return LAFUtil.getCurrent(owner).getColorPalette().getColorSpace();
    }

    /**
     * Copies four start options into a settings builder: controls size scheme, scale scheme, the
     * system-font flag and the English-language flag. The creator then builds a look-and-feel
     * instance from that builder.
     */
    @NotNull
    private static SeahorseLookAndFeel init(@NotNull TosLookAndFeelCreator creator,
                                            @NotNull AbstractStartOptionsManager cfg) {
        SeahorseLookAndFeelSettings.Builder settingsBuilder = SeahorseLookAndFeelSettings.builder()
            .controlsSizeScheme(cfg.getLafControlsSizeScheme())
            .scaleScheme(cfg.getLafSize())
            .useSystemFonts(cfg.isLafUseSystemFont())
            .isEnglishLanguage(cfg.isEnglishLanguage());
        // Receives the builder itself, not a built settings object, so the creator builds the
        // final settings.
        return creator.createInstance(settingsBuilder);
    }

    /**
     * Button scheme that takes its colours from a static ColorScheme. The palette passed in goes
     * only to the base class.
     */
    private static class CustomButtonColorScheme extends AbstractButtonColorScheme {

        private final ColorScheme colorScheme;

        CustomButtonColorScheme(@NotNull ColorPalette colorPalette, @NotNull ColorScheme colorScheme) {
            // The base class gets the palette, so any accessors this class does not override
            // answer from the palette.
            super(colorPalette);
            this.colorScheme = colorScheme;
        }

        @Override
        public Color getBackgroundColor() {
            return colorScheme.getButtonBackgroundColor();
        }

        public Color getButtonBackgroundHoverColor() {
            return colorScheme.getButtonBackgroundHoverColor();
        }

        public Color getButtonBackgroundPressedColor() {
            return colorScheme.getButtonBackgroundPressedColor();
        }

        /**
         * Overrides the base class and returns null instead of a colour.
         */
        @Override
        public Color getButtonDisabledForegroundColor() {
            return null;
        }

        public Color getForegroundColor() {
            return colorScheme.getButtonForegroundColor();
        }

        /**
         * Each call builds a new anonymous border scheme that reads the ColorScheme given to the
         * constructor.
         */
        public BorderColorScheme getButtonBorderColorScheme() {
            return createButtonBorderColorScheme(colorScheme);
        }

        @NotNull
        private static BorderColorScheme createButtonBorderColorScheme(@NotNull ColorScheme colorScheme) {
            // The anonymous scheme captures colorScheme, which is effectively final. It has no
            // state of its own and asks that scheme on every call.
            return new BorderColorScheme() {
                public Color getBorderColor() {
                    return colorScheme.getButtonBorderColor();
                }

                public Color getFocusedBorderColor() {
                    return colorScheme.getButtonFocusedBorder();
                }

                public Color getDisabledBorderColor() {
                    return null;
                }

                public Color getBorderShadowColor() {
                    return colorScheme.getButtonShadowColor();
                }
            };
        }
    }

    /**
     * Fixed two-colour scheme: both colours are resolved when it is built, so later palette
     * changes do not reach an existing instance.
     */
    private static class LabelColorScheme implements ComponentColorScheme {

        private final Color bgColor;
        private final Color fgColor;

        LabelColorScheme(@NotNull ColorPalette colorPalette, @NotNull ColorKey fgColorKey) {
            // Looks up the key in the same palette that supplies the transparent background, then
            // hands over to the Color constructor.
            this(colorPalette, colorPalette.getColor(fgColorKey));
        }

        LabelColorScheme(@NotNull ColorPalette colorPalette, @NotNull Color fgColor) {
            // The background is always the palette's transparent colour, whatever foreground is
            // given.
            this.bgColor = colorPalette.getTransparent();
            this.fgColor = fgColor;
        }

        @Override
        public Color getBackgroundColor() {
            return bgColor;
        }

        @Override
        public Color getForegroundColor() {
            return fgColor;
        }
    }

    /**
     * Draws each combo box row as a new JLabel coloured by the menu item colours of the combo box
     * scheme. Selected rows use the selection background and selection foreground.
     */
    private static class ComboBoxRenderer<T> implements ListCellRenderer<T> {

        @Override
        public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            // Chooses dark or bright from the list's current look and feel, so the popup list
            // matches the theme around it.
            SeahorseLookAndFeel laf = LoginColorScheme.getLookAndFeel(list);
            // The getter ignores laf, but getResource still uses laf's colour space to pick the
            // dark or bright method.
            MenuItemColorScheme colorScheme = getResource(laf, COMBO_BOX_COLOR_GETTER).getMenuItemColorScheme();

            // String.valueOf turns a null value into the text "null" instead of throwing.
            JLabel label = new JLabel(String.valueOf(value));
            label.setBorder(new SeahorseEmptyBorder(0.5f));
            // A JLabel is not opaque by default, and without this line the background set below
            // would not be painted.
            label.setOpaque(true);
            label.setBackground(isSelected ?
                colorScheme.getMenuItemSelectionBackground() : colorScheme.getMenuItemBackground());
            label.setForeground(isSelected ?
                colorScheme.getMenuItemSelectionForeground() : colorScheme.getMenuItemForeground());

            return label;
        }

        /**
         * Turns a look-and-feel instance into a call to the matching getter method. For example, a
         * DARK palette leads to getDarkResource(laf). Any other colour space throws
         * IllegalArgumentException, the same way getLookAndFeel does.
         */
        private static <T> T getResource(@NotNull SeahorseLookAndFeel laf, @NotNull ResourceGetter<T> getter) {
            ColorSpace colorSpace = laf.getColorPalette().getColorSpace();
            switch (colorSpace) {
                case DARK:
                    return getter.getDarkResource(laf);
                case BRIGHT:
                    return getter.getBrightResource(laf);
                default:
                    throw new IllegalArgumentException("Unknown color space: " + colorSpace);
            }
        }
    }
}
