/*
 * A small round bullet button whose toggle model keeps it selected after a click, which
 * BulletSwitcher's ButtonGroup relies on. Colors come from the current look and feel. The
 * icon-button color scheme is reused, with only the normal and selected icon colors replaced by
 * two palette-based getters. Every instance shares the same static getters and the same fixed size
 * scheme.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.util;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.ButtonColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCircleIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

import javax.swing.JToggleButton;

/**
 * Small toggle button with circle icon for use in BulletSwitcher
 */
public class CircleButton extends CustomButton {
  /**
   * Each of these getters is resolved through LAFUtil against the active look and feel.
   * SimpleColorGetter decides which of its two keys applies.
   */
  private static final ResourceGetter<Color> ICON_COLOR_GETTER =
      new SimpleColorGetter(ColorKey.D_103, ColorKey.B_244);
  private static final ResourceGetter<Color> SELECTED_ICON_COLOR_GETTER =
      new SimpleColorGetter(ColorKey.D_111, ColorKey.B_210);

  /**
   * The scheme is rebuilt from the given look and feel. It takes the icon-button scheme as the
   * base and swaps in the two resolved icon colors.
   */
  private static final ResourceGetter<ButtonColorScheme> COLOR_SCHEME_GETTER =
      new SingleResourceGetter(laf -> {
        ButtonColorScheme baseScheme = laf.getColorScheme().getIconButtonColorScheme();
        Color iconColor = LAFUtil.resolve(laf, ICON_COLOR_GETTER);
        Color selectedIconColor = LAFUtil.resolve(laf, SELECTED_ICON_COLOR_GETTER);

        return new CircleButtonColorScheme(baseScheme, iconColor, selectedIconColor);
      });
  /**
   * The same fixed size scheme object is returned whatever the look and feel.
   */
  private static final ResourceGetter<ButtonSizeScheme> SIZE_SCHEME_GETTER =
      new FixedResourceGetter(new ButtonSizeSchemeImpl(0f, 0f, null, null));

  public CircleButton() {
    super(new SeahorseCircleIcon(0.5f));
    // A toggle model keeps the selected state between clicks; a plain button model would not stay
    // selected in the group.
    setModel(new JToggleButton.ToggleButtonModel());
    // Clicking a bullet does not take keyboard focus.
    setFocusable(false);
    setSizeSchemeGetter(SIZE_SCHEME_GETTER);
    setColorSchemeGetter(COLOR_SCHEME_GETTER);
  }

  /**
   * Passes every color query to the wrapped scheme except the two icon colors overridden below.
   */
  private static class CircleButtonColorScheme extends ButtonColorSchemeAdapter {
    private final Color iconColor;
    private final Color selectedIconColor;

    public CircleButtonColorScheme(ButtonColorScheme defaultScheme, Color iconColor,
                                   Color selectedIconColor)
    {
      super(defaultScheme);
      this.iconColor = iconColor;
      this.selectedIconColor = selectedIconColor;
    }

    @Override
    public Color getIconColor() {
      return iconColor;
    }

    @Override
    public Color getIconSelectedColor() {
      return selectedIconColor;
    }
  }
}
