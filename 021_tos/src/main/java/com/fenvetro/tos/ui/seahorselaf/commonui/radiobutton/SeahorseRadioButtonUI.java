/*
 * Paints and sizes a Swing radio button using a color scheme, font settings and font-size-based
 * spacing resolved from the current look and feel. installDefaults resolves font, colors and
 * sizes, and stores the color scheme, a focus border and a focus gap in instance fields. The
 * button listener re-resolves the font or the colors when the matching property changes. Each
 * paint hands the stored color scheme to the icon before the basic painting runs. The size queries
 * prefer a per-component layout size scheme and fall back to the basic sizes when none is set.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomRadioButton;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.util.FontSizeDimensionUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicRadioButtonUI;

/**
 * Implements LafAwareUI so callers can read back the look and feel this instance was built for.
 */
public class SeahorseRadioButtonUI extends BasicRadioButtonUI implements LafAwareUI {
	protected final SeahorseLookAndFeel laf;
	private RadioButtonColorScheme colorScheme;
	private SeahorseLineBorderImpl focusBorder;
	private int focusTextGap;
	
	public SeahorseRadioButtonUI(SeahorseLookAndFeel laf) {
		this.laf = laf;
		// Replaces the basic icon with a RadioButtonIcon; prepareIconForComponent casts it back,
		// so an override of createIcon returning another type must also override that method. The
		// override runs before any subclass fields are set.
		this.icon = createIcon();
	}

	/**
	 * Only a CustomRadioButton gets a fresh instance with its own colorScheme, focusBorder and
	 * focusTextGap; other components share the look and feel's singleton, whose fields hold
	 * whatever the last installed or updated component resolved.
	 */
	public static ComponentUI createUI(JComponent c) {
		SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
		if (c instanceof CustomRadioButton) {
			return new SeahorseRadioButtonUI(laf);
		} else {
			return laf.getUiSingletons().getRadioButtonUI();
		}
	}

	@Override
	public void update(Graphics g, JComponent c) {
		// Rendering hints are tuned before the background and content are drawn, so both use the
		// same settings.
		SeahorseUIHints.tuneGraphics(g);
		paintBackground(g, c);
		paint(g, c);
	}
	
	protected void paintBackground(Graphics g, JComponent c) {
		SeahorseDrawing.drawBackground(g, c, c.getBackground());
	}

	@Override
	public void installUI(JComponent component) {
		super.installUI(component);
		laf.getPropertiesTracker().install(component);
	}
	
	@Override
	public void uninstallUI(JComponent component) {
		laf.getPropertiesTracker().uninstall(component);
		super.uninstallUI(component);
	}

	@Override
	protected BasicButtonListener createButtonListener(AbstractButton button) {
		// super.propertyChange runs first so the basic listener still handles its own properties;
		// the two extra names trigger a re-resolve of colors or font for the source component.
		return new BasicButtonListener(button) {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				super.propertyChange(e);
				String propertyName = e.getPropertyName();
				if ("colorSchemeGetter".equals(propertyName)) {
					applyColorScheme((JComponent) e.getSource());
				} else if ("fontScheme".equals(propertyName)) {
					applyFontSettings((JComponent) e.getSource());
				}
			}
		};
	}
	
	@Override
	protected void installDefaults(AbstractButton button) {
		LookAndFeel.installProperty(button, "rolloverEnabled", Boolean.TRUE);
		applyFontSettings(button);
		applyColorScheme(button);
		applySizeScheme(button);
	}
	
	/**
	 * Value is in font-size units; applySizeScheme converts it to pixels for iconTextGap.
	 */
	protected float getIconTextGapFs(JComponent component) {
		return 0.4f;
	}

	@Override
	public synchronized void paint(Graphics g, JComponent c) {
		// The icon is one object per UI instance, so it gets the current color scheme on every
		// paint before super.paint draws it.
		prepareIconForComponent(c);
		super.paint(g, c);
	}
	
	@Override
	protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text) {
		FontMetrics fm = b.getFontMetrics(g.getFont());
		int mnemonicIndex = b.getDisplayedMnemonicIndex();
		// Disabled text uses the scheme's disabled color instead of the component's foreground.
		Color foregroundColor = b.isEnabled() ? b.getForeground() : colorScheme.getDisabledForegroundColor();
		g.setColor(foregroundColor);
		// The baseline is the top of textRect plus the font ascent, and the text shift offset
		// moves both x and y.
		BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemonicIndex,
			textRect.x + getTextShiftOffset(), textRect.y + fm.getAscent() + getTextShiftOffset());
	}
	
	@Override
	protected void paintFocus(Graphics g, Rectangle textRect, Dimension size) {
		// The border is widened by focusTextGap on both sides: text at x=20, width 50, gap 3 gives
		// a focus box at x=17, width 56.
		focusBorder.setLineColor(colorScheme.getFocusColorScheme().getFocusColor());
		focusBorder.paintBorder(null, g, textRect.x - focusTextGap, textRect.y,
			textRect.width + focusTextGap * 2, textRect.height);
	}

	protected Icon createIcon() {
		return new RadioButtonIcon(laf.getFontSizeResolver());
	}

	protected void prepareIconForComponent(JComponent c) {
		((RadioButtonIcon) icon).setRadioButtonColorScheme(colorScheme);
	}
	
	@Override
	public Dimension getMaximumSize(JComponent c) {
		// A fully defined maximum dimension is converted on its own; otherwise the basic maximum
		// size is computed and passed as the fallback to toDimension.
		LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
		if (sizeScheme != null) {
			FontSizeDimension maxDim = sizeScheme.getMaximumFontSizeDimension();
			if (maxDim != null) {
				Dimension defaultDimension;
				if (FontSizeDimensionUtil.isFullyDefined(maxDim)) {
					defaultDimension = null;
				} else {
					defaultDimension = super.getMaximumSize(c);
				}
				return FontSizeDimensionUtil.toDimension(maxDim, laf.getFontSizeResolver(), defaultDimension);
			}
		}
		return super.getMaximumSize(c);
	}
	
	@Override
	public Dimension getMinimumSize(JComponent c) {
		// Same resolution as getMaximumSize, using the scheme's minimum dimension.
		LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
		if (sizeScheme != null) {
			FontSizeDimension minDim = sizeScheme.getMinimumFontSizeDimension();
			if (minDim != null) {
				Dimension defaultDimension;
				if (FontSizeDimensionUtil.isFullyDefined(minDim)) {
					defaultDimension = null;
				} else {
					defaultDimension = super.getMinimumSize(c);
				}
				return FontSizeDimensionUtil.toDimension(minDim, laf.getFontSizeResolver(), defaultDimension);
			}
		}
		return super.getMinimumSize(c);
	}
	
	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Same resolution, but the fallback is getPreferredSizeImpl, so the focus gap is included
		// when the scheme leaves the size open.
		LayoutSizeScheme sizeScheme = laf.getPropertiesTracker().getLayoutSizeSchemeTracker().getLayoutSizeScheme(c);
		if (sizeScheme != null) {
			FontSizeDimension prefDim = sizeScheme.getPreferredFontSizeDimension();
			if (prefDim != null) {
				Dimension defaultDimension;
				if (FontSizeDimensionUtil.isFullyDefined(prefDim)) {
					defaultDimension = null;
				} else {
					defaultDimension = getPreferredSizeImpl(c);
				}
				return FontSizeDimensionUtil.toDimension(prefDim, laf.getFontSizeResolver(), defaultDimension);
			}
		}
		return getPreferredSizeImpl(c);
	}
	
	protected Dimension getPreferredSizeImpl(JComponent c) {
		// Adds one focusTextGap to the basic width when there is text, e.g. 80 + 3 = 83; a null or
		// empty label keeps the basic width.
		Dimension prefSize = super.getPreferredSize(c);
		String text = ((AbstractButton) c).getText(); 
		if (text != null && !text.isEmpty()) {
			prefSize.width += focusTextGap;
		}
		return prefSize;
	}
	
	protected RadioButtonColorScheme resolveColorScheme(JComponent component) {
		// A getter set on a CustomRadioButton wins; a missing one falls back to the default
		// getter, which is then resolved against this look and feel.
		ResourceGetter<RadioButtonColorScheme> colorSchemeGetter = null;
		if (component instanceof CustomRadioButton) {
			colorSchemeGetter = ((CustomRadioButton) component).getColorSchemeGetter();
		}
		if (colorSchemeGetter == null) {
			colorSchemeGetter = getDefaultColorGetter();
		}
		return LAFUtil.resolve(laf, colorSchemeGetter);
	}
	
	protected FontSettings resolveFontSettings(JComponent component) {
		// Font settings follow the same rule: the component's own settings, otherwise the
		// defaults.
		FontSettings fontSettings = null;
		if (component instanceof CustomRadioButton) {
			fontSettings = ((CustomRadioButton) component).getFontSettings();
		}
		return fontSettings != null ? fontSettings : getDefaultFontSettings();
	}
	
	protected FontSettings getDefaultFontSettings() {
		return FontSettings.DEFAULT_FONT_SETTINGS;
	}

	protected ResourceGetter<RadioButtonColorScheme> getDefaultColorGetter() {
		return SeahorseRadioButtonDefaults.COLOR_SCHEME_GETTER;
	}
	
	protected void applyFontSettings(JComponent component) {
		SeahorseUIUtil.installFont(component, laf.getFontResolver()
			.resolveFont(resolveFontSettings(component)));
	}

	protected void applyColorScheme(JComponent component) {
		// Called on install and on every colorSchemeGetter change; each call replaces the stored
		// scheme and builds a new focus border in the scheme's focus color.
		this.colorScheme = resolveColorScheme(component);
		SeahorseUIUtil.installBackground(component, colorScheme.getBackgroundColor());
		SeahorseUIUtil.installForeground(component, colorScheme.getForegroundColor());
		this.focusBorder = new SeahorseLineBorderImpl(laf.getFontSizeResolver(),
			colorScheme.getFocusColorScheme().getFocusColor());
	}

	protected void applySizeScheme(AbstractButton component) {
		LookAndFeel.installProperty(component, "iconTextGap",
			laf.getFontSizeResolver().convertFontSizeToPixels(getIconTextGapFs(component)));
		// The focus gap is 0.2 font-size units, half of the default icon-to-text gap.
		focusTextGap = laf.getFontSizeResolver().convertFontSizeToPixels(0.2f);
	}
	
	@Override
	public SeahorseLookAndFeel getCurrentLaf() {
		return laf;
	}
}
