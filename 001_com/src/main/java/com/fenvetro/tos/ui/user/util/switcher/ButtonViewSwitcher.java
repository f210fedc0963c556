package com.fenvetro.tos.ui.user.util.switcher;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A control element that allows switching of two-valued views using a button.
 */
public class ButtonViewSwitcher extends ViewSwitcher {

	//region Languages strings

	private static final String EXPAND_TOOLTIP = LocalizerHook.getString_u("userbase.util.switcher.ButtonViewSwitcher.ExpandTooltip", "More fields");
	private static final String COLLAPSE_TOOLTIP = LocalizerHook.getString_u("userbase.util.switcher.ButtonViewSwitcher.CollapseTooltip", "Less fields");

	//endregion

	private static final String[] DEFAULT_TOOLTIPS = { EXPAND_TOOLTIP, COLLAPSE_TOOLTIP };

	/**
	 * Index of expanded state of button switcher
	 */
	public static final int EXPANDED = 0;

	/**
	 * Index of collapsed state of button switcher
	 */
	public static final int COLLAPSED = 1;

	private final JButton button;
	private final Icon[] icons;
	private final String[] tooltips;
	/**
	 * Offset between the view position and the state index, used to pick which icon and tooltip
	 * are shown.
	 */
	private final int stateInZeroViewPosition;

	/**
	 * Installs the ButtonViewSwitcher and provides it with default glyphs and tooltips for expanded/collapsed states.
	 */
	public static ButtonViewSwitcher install(ContextDescriptor cd, SwitchableView view, JButton button, int stateInZeroViewPosition) {
		// The default arrays are indexed by state, EXPANDED = 0 and COLLAPSED = 1, and are shared
		// by every switcher using them.
		return install(cd, view, button, stateInZeroViewPosition, createDefaultIcons(), DEFAULT_TOOLTIPS);
	}

	/**
	 * Installs the ButtonViewSwitcher.
	 */
	public static ButtonViewSwitcher install(ContextDescriptor cd, SwitchableView view, JButton button,
										   int stateInZeroViewPosition, Icon[] icons, String[] tooltips) {
		ButtonViewSwitcher switcher = new ButtonViewSwitcher(cd, view, button, stateInZeroViewPosition, icons, tooltips);
		// The listener added here is removed only by uninstall.
		button.addActionListener(switcher);
		return switcher;
	}

	public void uninstall() {
		button.removeActionListener(this);
	}

	private static Icon[] createDefaultIcons() {
		return new Icon[] { SeahorseIconsCache.getIcon(IconFontCharacter.EXPAND),
				SeahorseIconsCache.getIcon(IconFontCharacter.COLLAPSE)
		};
	}

	/**
	 * Constructs ButtonViewSwitcher and links it with specified button.
	 * @param cd context descriptor
	 * @param view switchable view to control over
	 * @param button button switcher linked to
	 * @param stateInZeroViewPosition position at which switchable view is linked to switcher state
	 * @param icons switcher glyphs for expanded/collapsed states
	 * @param tooltips switcher tooltips for expanded/collapsed states
	 */
	public ButtonViewSwitcher(ContextDescriptor cd, SwitchableView view, JButton button,
							  int stateInZeroViewPosition, Icon[] icons,
							  String[] tooltips) {
		super(cd, view);
		this.button = button;
		// Icons and tooltips are indexed in parallel by state, so their lengths must match.
		if (icons.length != tooltips.length) {
			throw new IllegalArgumentException("Name count != tooltip count");
		}
		this.icons = icons;
		this.tooltips = tooltips;
		this.stateInZeroViewPosition = stateInZeroViewPosition;
		// Sets the icon and tooltip at once so the button reflects the view's current position
		// before any click.
		updateButton();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The button is refreshed after super runs, so it reflects the position resulting from
		// super's handling.
		super.actionPerformed(e);
		updateButton();
	}

	@Override
	public void configure(Preferences node) {
		super.configure(node);
		updateButton();
	}

	@Override
	public void storeConfiguration(Preferences node) {
		super.storeConfiguration(node);
		updateButton();
	}

	@Override
	public void loadConfiguration(Preferences node) {
		super.loadConfiguration(node);
		updateButton();
	}

	protected void updateButton() {
		// Shows the state the next click leads to. With offset 0 and position 0, nextState is 1
		// (COLLAPSED). With offset 1 and position 0, (1+0+1)%2 = 0 (EXPANDED). A negative sum
		// would give a negative index.
		int nextState = (stateInZeroViewPosition + getView().getPosition() + 1) % icons.length;
		button.setIcon(icons[nextState]);
		button.setToolTipText(tooltips[nextState]);
	}
}
