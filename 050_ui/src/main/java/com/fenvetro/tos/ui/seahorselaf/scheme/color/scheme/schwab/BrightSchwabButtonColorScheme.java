/*
 * Builds, from one palette, the colour schemes for eight Button kinds plus a separator scheme for
 * toggle-button groups, and serves them by lookup. All building happens in the constructor, which
 * resolves ColorKey values through each builder's build call and stores the results in an EnumMap;
 * the getters only read. The primary buttons and toggles share one transparent border that shows
 * B_FOCUS when focused. The secondary button gets its own visible border, and the icon button uses
 * neither a border nor a focus scheme.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab;

import static com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState.HOVER;
import static com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState.NORMAL;
import static com.fenvetro.tos.ui.seahorselaf.commonui.common.ComponentState.PRESSED;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.*;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme.Button;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.BasicButtonColorScheme;

import java.util.EnumMap;
import java.util.Map;

class BrightSchwabButtonColorScheme {

  /**
   * Filled in full by the constructor and not changed afterwards; its key set decides which types
   * getColorScheme can answer.
   */
  private final Map<Button, ButtonColorScheme> buttonColorSchemes = new EnumMap<>(Button.class);
  private final ComponentColorScheme toggleButtonsSeparatorColorScheme;

  public BrightSchwabButtonColorScheme(ColorPalette palette, FocusColorScheme focusColorScheme) {
    // One border instance is shared by the three primary buttons and the three toggles:
    // transparent at rest, B_FOCUS when focused.
    BorderColorScheme simpleBorderColor = BorderColorScheme.builder()
        .borderTransparent()
        .focusedBorder(B_FOCUS)
        .build(palette);
    buttonColorSchemes.put(Button.PRIMARY_BLUE, createPrimaryBlue(palette, focusColorScheme, simpleBorderColor));
    buttonColorSchemes.put(Button.PRIMARY_BROWN, createPrimaryBrown(palette, focusColorScheme, simpleBorderColor));
    buttonColorSchemes.put(Button.PRIMARY_GREEN, createPrimaryGreen(palette, focusColorScheme, simpleBorderColor));
    buttonColorSchemes.put(Button.SECONDARY, createSecondary(palette, focusColorScheme));
    buttonColorSchemes.put(Button.ICON, createIcon(palette));
    buttonColorSchemes.put(Button.PRIMARY_BLUE_TOGGLE, createPrimaryBlueToggle(palette, simpleBorderColor));
    buttonColorSchemes.put(Button.PRIMARY_GREEN_TOGGLE, createPrimaryGreenToggle(palette, simpleBorderColor));
    buttonColorSchemes.put(Button.SECONDARY_TOGGLE, createSecondaryToggle(palette, simpleBorderColor));
    // Background and foreground both use B_202 with a 0.2 factor, so the separator has one colour
    // whichever part is painted.
    this.toggleButtonsSeparatorColorScheme = ComponentColorScheme.builder()
        .background(B_202, 0.2f)
        .foreground(B_202, 0.2f)
        .build(palette);
  }

  private static ButtonColorScheme createPrimaryBlue(ColorPalette palette,
      FocusColorScheme focusColor, BorderColorScheme borderColor) {

    // Normal, hover and pressed each get their own key. Disabled text reuses B_202 with a 0.5
    // factor instead of a dedicated key.
    BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
        .background(NORMAL, B_SCHWAB_ACTIVE)
        .background(HOVER, B_289)
        .background(PRESSED, B_290)
        .foreground(B_201)
        .foregroundDisabled(B_202, 0.5f);

    return builder.build(palette, focusColor, borderColor);
  }

  private static ButtonColorScheme createPrimaryBrown(ColorPalette palette, FocusColorScheme focusColor,
      BorderColorScheme borderColor) {
    BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
        .background(NORMAL, B_GUEST_PASS_ACTIVE)
        .background(HOVER, B_GUEST_PASS_HOVER)
        .background(PRESSED, B_GUEST_PASS_PRESSED)
        .foreground(B_201)
        .foregroundDisabled(B_202, 0.5f);
    return builder.build(palette, focusColor, borderColor);
  }

  private static ButtonColorScheme createPrimaryGreen(ColorPalette palette,
      FocusColorScheme focusColor, BorderColorScheme borderColor) {

    // Unlike the blue and brown primaries, the disabled foreground here is a plain key, B_220,
    // with no factor.
    BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
        .background(NORMAL, B_217)
        .background(HOVER, B_218)
        .background(PRESSED, B_219)
        .foreground(B_201)
        .foregroundDisabled(B_220);

    return builder.build(palette, focusColor, borderColor);
  }

  private static ButtonColorScheme createSecondary(ColorPalette palette,
      FocusColorScheme focusColor) {

    BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
        .background(NORMAL, B_236)
        .background(HOVER, B_201)
        .background(PRESSED, B_231)
        .foreground(B_202)
        .foregroundDisabled(B_204);

    // Built per call rather than shared: the secondary button shows a B_206 border at rest, unlike
    // the transparent border of the primaries.
    BorderColorScheme borderColor = BorderColorScheme.builder()
        .border(B_206).
        focusedBorder(B_FOCUS)
        .build(palette);
    return builder.build(palette, focusColor, borderColor);

  }

  /**
   * Takes only the palette. The icon builder sets a colour per state, and pressed, focused and
   * focused-hover all use B_210.
   */
  private static ButtonColorScheme createIcon(ColorPalette palette) {

    return ButtonColorScheme.iconButtonBuilder()
        .iconColor(B_207)
        .iconHoverColor(B_208)
        .iconPressedColor(B_210)
        .iconFocusedColor(B_210)
        .iconFocusedHoverColor(B_210)
        .iconDisabledColor(B_202, 0.2f)
        .build(palette);
  }

  /**
   * The toggles define selected backgrounds for normal and hover but set no pressed background,
   * and they pass null for the focus scheme to build.
   */
  private static ButtonColorScheme createPrimaryBlueToggle(ColorPalette palette,
      BorderColorScheme borderColor) {

    BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
        .background(NORMAL, B_252)
        .background(HOVER, B_236)
        .backgroundSelected(NORMAL, B_SCHWAB_ACTIVE, 0.1f)
        .backgroundSelected(HOVER, B_SCHWAB_ACTIVE, 0.2f)
        .foreground(B_206)
        .foregroundSelected(B_SCHWAB_ACTIVE)
        .focusedForegroundSelected(B_SCHWAB_ACTIVE);

    return builder.build(palette, null, borderColor);
  }

  private static ButtonColorScheme createPrimaryGreenToggle(ColorPalette palette,
      BorderColorScheme borderColor) {

    BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
        .background(NORMAL, B_252)
        .background(HOVER, B_236)
        .backgroundSelected(NORMAL, B_220, 0.2f)
        .backgroundSelected(HOVER, B_220, 0.4f)
        .foreground(B_206)
        .foregroundSelected(B_228)
        .focusedForegroundSelected(B_228);

    return builder.build(palette, null, borderColor);
  }

  /**
   * Same layout as the other toggles, with B_283 selected backgrounds at 0.2 and 0.3 factors.
   */
  private static ButtonColorScheme createSecondaryToggle(ColorPalette palette,
      BorderColorScheme borderColor) {

    BasicButtonColorScheme.Builder builder = ButtonColorScheme.builder()
        .background(NORMAL, B_252)
        .background(HOVER, B_236)
        .backgroundSelected(NORMAL, B_283, 0.2f)
        .backgroundSelected(HOVER, B_283, 0.3f)
        .foreground(B_206)
        .foregroundSelected(B_SCHWAB_SECONDARY)
        .focusedForegroundSelected(B_SCHWAB_SECONDARY);

    return builder.build(palette, null, borderColor);
  }

  /**
   * Returns null for any Button constant the constructor did not put, since EnumMap.get returns
   * null for an absent key.
   */
  public ButtonColorScheme getColorScheme(Button type) {
    return buttonColorSchemes.get(type);
  }

  public ComponentColorScheme getToggleButtonsSeparator() {
    return toggleButtonsSeparatorColorScheme;
  }

}
