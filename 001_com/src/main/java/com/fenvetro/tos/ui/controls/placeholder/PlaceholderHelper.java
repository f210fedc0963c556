/*
 * Holds the shared look of placeholders: color getters for normal and error text and for several
 * logo variants, logo font settings, localized product texts, and the char ranges that drive the
 * logo animation. It also builds logo icons on demand, either from an SVG resource or from an
 * icon-font character, with the color supplied by the caller. All members are static, and the
 * private constructor keeps the class from being instantiated.
 */
package com.fenvetro.tos.ui.controls.placeholder;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.CachingResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleIconResourceGetter;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.kitfox.svg.SVGDiagram;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;

public class PlaceholderHelper {
    /**
     * PlaceholderLabel and PlaceholderIcon start with this getter, and DefaultPlaceholderComponent
     * restores it for regular text; the error getter below replaces it for error text.
     */
    public static final ResourceGetter<ComponentColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
            (ResourceGetter) new SimpleIconResourceGetter(ColorKey.D_105, ColorKey.B_205);
    public static final ResourceGetter<ComponentColorScheme> ERROR_COLOR_SCHEME_GETTER =
            (ResourceGetter) new SimpleIconResourceGetter(ColorKey.D_149, ColorKey.B_229);

    public static final SimpleColorGetter REGULAR_OLD_LOGO_COLOR_SCHEME_GETTER = new SimpleColorGetter(ColorKey.D_136, ColorKey.B_216);
    public static final SimpleColorGetter REGULAR_LOGO_COLOR_SCHEME_GETTER = new SimpleColorGetter(ColorKey.D_SCHWAB_FADED, ColorKey.B_SCHWAB_FADED);
    /**
     * These two logo getters are built from the same pair of color keys, so they render alike.
     */
    public static final SimpleColorGetter PAPER_MONEY_LOGO_COLOR_SCHEME_GETTER = new SimpleColorGetter(ColorKey.D_131, ColorKey.B_226);
    public static final SimpleColorGetter ON_DEMAND_LOGO_COLOR_SCHEME_GETTER = new SimpleColorGetter(ColorKey.D_131, ColorKey.B_226);


    private static final float TDW_ICON_HEIGHT = 4.0f;
    public static final SimpleColorGetter TDW_LOGO_COLOR_SCHEME_GETTER = new SimpleColorGetter(ColorKey.D_109, ColorKey.B_204);
    /**
     * Cached SVG source shared by every icon that createTdwLogoIcon builds.
     */
    @NonNls
    private static final CachingResourceGetter<SVGDiagram> TDW_LOGO_SVG_GETTER =
            TosResourceGetterProvider.SVG.get("tdw_logo");

    /**
     * Resolved once through LocalizerHook when the class loads; being static final, these texts do
     * not change afterwards.
     */
    public static final String PAPER_MONEY_TEXT = LocalizerHook.getString_u("userbase.placeholder.PlaceholderHelper.PaperMoneyText", "PaperMoney");
    public static final String ON_DEMAND_TEXT = LocalizerHook.getString_u("userbase.placeholder.PlaceholderHelper.OnDemandText", "OnDemand");
    public static final String SIMULATED_TRADING_TEXT = LocalizerHook.getString_u("userbase.placeholder.PlaceholderHelper.SimulatedTradingText", "Simulated Trading");

    /**
     * Builds a new icon on each call. Only the color getter differs between calls; the SVG and a
     * fixed size of Short.MAX_VALUE wide by TDW_ICON_HEIGHT high are shared.
     */
    public static Icon createTdwLogoIcon(ResourceGetter<Color> colorGetter) {
        return new SeahorseSVGIcon(TDW_LOGO_SVG_GETTER,
                new FixedResourceGetter<>(new FontSizeDimension(Float.valueOf(Short.MAX_VALUE), TDW_ICON_HEIGHT)),
                colorGetter, null);
    }

    private static final float LOGO_SIZE = 5.0f;

    /**
     * Draws DEFAULT_LOGO_CHARACTER with LOGO_FONT_SETTINGS. Both are declared below, but they are
     * read only when the method runs, after class initialization has set them.
     */
    public static Icon createDefaultLogoIcon(ResourceGetter<Color> colorGetter) {
        return new SeahorseColoredCharacterIcon(DEFAULT_LOGO_CHARACTER, LOGO_FONT_SETTINGS, false, colorGetter);
    }

    public static final FontSettings LOGO_FONT_SETTINGS = new FontSettings(FontFace.ICON, new FontSize(LOGO_SIZE));
    public static final IconFontCharacter DEFAULT_LOGO_CHARACTER = IconFontCharacter.LOGO;

    /**
     * Static fields initialize in textual order, so this line must stay below
     * DEFAULT_LOGO_CHARACTER; placed above it, the call would hit a null reference.
     */
    public static final String DEFAULT_LOGO = DEFAULT_LOGO_CHARACTER.getStringValue();
    /**
     * Each sequence is given by its first and last char. PlaceholderIcon hands one to
     * AnimatedLabel as its animation sequence, with DEFAULT_SEQUENCE as its default.
     */
    public static final ContinuousCharSequence DEFAULT_SEQUENCE =
            new ContinuousCharSequence((char)0x0410, (char) 0x041F);

    public static final ContinuousCharSequence TDW_SEQUENCE =
            new ContinuousCharSequence((char) 0x042C, (char) 0x042F);
    public static final ContinuousCharSequence AUDIO_SEQUENCE =
            new ContinuousCharSequence((char) 0x0420, (char) 0x0425);

    private PlaceholderHelper() {
    }
}
