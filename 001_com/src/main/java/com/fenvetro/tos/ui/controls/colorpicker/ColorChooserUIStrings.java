/*
 * Holds localizable labels for the Swing colour chooser and copies their localized text into the
 * UIManager defaults under the ColorChooser keys. Each entry pairs a resource key with an English
 * fallback text. getLocalized is evaluated only when updateUIStrings runs, so a chooser shows the
 * text current at that last call. The class has only static members and cannot be instantiated.
 */
package com.fenvetro.tos.ui.controls.colorpicker;

import com.fenvetro.tos.localization.LocalizableString;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public class ColorChooserUIStrings {
    /**
     * Tab titles: this entry and the next four feed the ColorChooser nameText keys of the
     * swatches, HSV, HSL, RGB and CMYK panels.
     */
    private static final LocalizableString SWATCHES_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.Swatches", "Swatches");
    private static final LocalizableString HSV_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.Hsv", "HSV");
    private static final LocalizableString HSL_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.Hsl", "HSL");
    private static final LocalizableString RGB_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.Rgb", "RGB");
    private static final LocalizableString CMYK_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.Cmyk", "CMYK");
    /**
     * Feeds ColorChooser.swatchesRecentText, the label on the recent-colours area of the swatches
     * panel.
     */
    private static final LocalizableString SWATCHES_RECENT_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.SwatchesRecent", "Recent");
    /**
     * HSV slider labels; HSL and CMYK below have their own entries even where the fallback text is
     * the same, so each model's label can be translated separately.
     */
    private static final LocalizableString HSV_HUE_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HsvHue", "Hue");
    private static final LocalizableString HSV_SATURATION_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HsvSaturation", "Saturation");
    private static final LocalizableString HSV_VALUE_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HsvValue", "Value");
    private static final LocalizableString HSV_TRANSPARENCY_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HsvTransparency", "Transparency");
    /**
     * HSL slider labels, feeding the ColorChooser.hsl keys.
     */
    private static final LocalizableString HSL_HUE_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HslHue", "Hue");
    private static final LocalizableString HSL_SATURATION_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HslSaturation", "Saturation");
    private static final LocalizableString HSL_LIGHTNESS_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HslLightness", "Lightness");
    private static final LocalizableString HSL_TRANSPARENCY_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.HslTransparency", "Transparency");
    /**
     * RGB labels, feeding the ColorChooser.rgb keys.
     */
    private static final LocalizableString RGB_RED_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.RgbRed", "Red");
    private static final LocalizableString RGB_GREEN_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.RgbGreen", "Green");
    private static final LocalizableString RGB_BLUE_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.RgbBlue", "Blue");
    private static final LocalizableString RGB_ALPHA_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.RgbAlpha", "Alpha");
    /**
     * Fallback text Color Code feeds ColorChooser.rgbHexCodeText.
     */
    private static final LocalizableString RGB_HEX_CODE_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.RgbHexCode", "Color Code");
    /**
     * CMYK labels, feeding the ColorChooser.cmyk keys.
     */
    private static final LocalizableString CMYK_CYAN_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.CmykCyan", "Cyan");
    private static final LocalizableString CMYK_MAGENTA_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.CmykMagenta", "Magenta");
    private static final LocalizableString CMYK_YELLOW_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.CmykYellow", "Yellow");
    private static final LocalizableString CMYK_BLACK_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.CmykBlack", "Black");
    private static final LocalizableString CMYK_ALPHA_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.CmykAlpha", "Alpha");
    /**
     * This entry and the next feed ColorChooser.previewText and ColorChooser.sampleText.
     */
    private static final LocalizableString PREVIEW_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.Preview", "Preview");
    private static final LocalizableString SAMPLE_TEXT_LS = new LocalizableString("userbase.controls.colorpicker.LocalizableColorChooserUtil.SampleText", "Sample Text");

    /**
     * A private constructor keeps the class static-only.
     */
    private ColorChooserUIStrings() {}

    /**
     * Writes all 26 pairs in one putDefaults call, which takes a flat array of alternating keys
     * and values and fires a single change event for the batch. Each key must stay directly before
     * its value. A null localized text removes its key instead of storing it.
     */
    public static void updateUIStrings() {
        // @NonNls marks the literal keys below as not user-visible text for localization tooling.
        @NonNls UIDefaults defaults = UIManager.getDefaults();
        defaults.putDefaults(new Object[] {
            "ColorChooser.swatchesNameText", SWATCHES_LS.getLocalized(),
            "ColorChooser.hsvNameText", HSV_LS.getLocalized(),
            "ColorChooser.hslNameText", HSL_LS.getLocalized(),
            "ColorChooser.rgbNameText", RGB_LS.getLocalized(),
            "ColorChooser.cmykNameText", CMYK_LS.getLocalized(),
            "ColorChooser.swatchesRecentText", SWATCHES_RECENT_LS.getLocalized(),
            "ColorChooser.hsvHueText", HSV_HUE_LS.getLocalized(),
            "ColorChooser.hsvSaturationText", HSV_SATURATION_LS.getLocalized(),
            "ColorChooser.hsvValueText", HSV_VALUE_LS.getLocalized(),
            "ColorChooser.hsvTransparencyText", HSV_TRANSPARENCY_LS.getLocalized(),
            "ColorChooser.hslHueText", HSL_HUE_LS.getLocalized(),
            "ColorChooser.hslSaturationText", HSL_SATURATION_LS.getLocalized(),
            "ColorChooser.hslLightnessText", HSL_LIGHTNESS_LS.getLocalized(),
            "ColorChooser.hslTransparencyText", HSL_TRANSPARENCY_LS.getLocalized(),
            "ColorChooser.rgbRedText", RGB_RED_LS.getLocalized(),
            "ColorChooser.rgbGreenText", RGB_GREEN_LS.getLocalized(),
            "ColorChooser.rgbBlueText", RGB_BLUE_LS.getLocalized(),
            "ColorChooser.rgbAlphaText", RGB_ALPHA_LS.getLocalized(),
            "ColorChooser.rgbHexCodeText", RGB_HEX_CODE_LS.getLocalized(),
            "ColorChooser.cmykCyanText", CMYK_CYAN_LS.getLocalized(),
            "ColorChooser.cmykMagentaText", CMYK_MAGENTA_LS.getLocalized(),
            "ColorChooser.cmykYellowText", CMYK_YELLOW_LS.getLocalized(),
            "ColorChooser.cmykBlackText", CMYK_BLACK_LS.getLocalized(),
            "ColorChooser.cmykAlphaText", CMYK_ALPHA_LS.getLocalized(),
            "ColorChooser.previewText", PREVIEW_LS.getLocalized(),
            "ColorChooser.sampleText", SAMPLE_TEXT_LS.getLocalized(),
        });
    }
}
