/*
 * Spinner UI that paints a rounded background and places the editor beside an up/down button
 * panel. When the mouse enters the enabled spinner, its editor or a button, it shows a popup copy
 * of those buttons (SpinnerUpDownPopupPanel). installUI runs its steps in a fixed order: listeners
 * exist before the editor and buttons receive them, and colors are applied last because
 * applyColorScheme touches the buttons and the popup. The popup is hidden when the spinner is
 * resized, moved or hidden, or when its ancestors change. Inside a JViewport, a change listener on
 * the viewport moves the popup to follow scrolling.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.spinner;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.DefaultSeahorseComponentBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.listener.RepaintOnFocusListener;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.DefaultFocusProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.focus.FocusStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.EnabledStateProvider;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DoubleLineBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

/**
 * Seahorse UI for spinner
 */
public class SeahorseSpinnerUI extends BasicSpinnerUI implements LafAwareUI {
	protected final SeahorseLookAndFeel laf;
	/**
	 * Resolved against this UI's look and feel each time resolveColorScheme runs, so every laf
	 * instance gets its own spinner scheme.
	 */
	private static final ResourceGetter<SpinnerColorScheme> DEFAULT_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getSpinnerColorScheme());
	private static final FontSettings DEFAULT_SPINNER_FONT_SETTINGS =
			FontSettings.DEFAULT_FONT_SETTINGS;
	/**
	 * Set only by applyColorScheme; getSpinnerBackground and the borders read it, so painting
	 * needs installUI to have finished.
	 */
	protected SpinnerColorScheme colorScheme;

	/**
	 * Both providers are handed to the border built in createBorder, which uses them to pick focus
	 * and enabled styling.
	 */
	protected final ButtonStateProvider<JSpinner> stateProvider;
	protected final FocusStateProvider<JSpinner>  focusProvider;

	protected RepaintOnFocusListener repaintOnFocusListener;
	protected JPanel                 upDownButtonsPanel;
	/**
	 * Built in installComponents around the same upDownButtonsPanel shown inline, and set to null
	 * in uninstallUI after the popup is hidden.
	 */
	protected SpinnerUpDownPopupPanel upDownPopupPanel;

	/**
	 * One shared listener is added to the spinner, to each up/down button and to every component
	 * of the editor, so entering any of them can trigger the popup.
	 */
	protected MouseAdapter                   upDownZoomListener;
	protected UpDownHiderAdjusterListener    upDownHiderAdjusterListener;
	protected ActionListener                 requestFocusListener;
	protected SpinnerUpDownButton            prevButton;
	protected SpinnerUpDownButton            nextButton;
	protected TableCommitListener            tableCommitListener;
	/**
	 * The viewport that currently holds buttonsPopupAdjuster, or null when the spinner has no
	 * viewport ancestor.
	 */
	private   JViewport                      lastViewport;
	private   ChangeListener                 buttonsPopupAdjuster;

	/**
	 * Pixel sizes taken from 0.1 and 0.6 font-size units in installDefaults; they are passed to
	 * the layouts and the popup, so they must be set before those are created.
	 */
	protected int gap, editorHgap;

	public SeahorseSpinnerUI(SeahorseLookAndFeel laf) {
		this.laf = laf;
		this.focusProvider = DefaultFocusProvider.getInstance();
		this.stateProvider = EnabledStateProvider.getInstance();
	}

	// method required by ui
	public static ComponentUI createUI(JComponent c) {
		SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
		// CustomSpinner instances get their own UI subclass; every other spinner gets this class.
		if (c instanceof CustomSpinner)
			return new SeahorseCustomSpinnerUI(laf);
		else {
			return new SeahorseSpinnerUI(laf);
		}
	}

	/**
	 * Replaces ComponentUI.update's rectangular opaque fill with a rounded background in the
	 * scheme's enabled or disabled color, then paints as usual.
	 */
	@Override
	public void update(Graphics g, JComponent c) {
		SeahorseUIHints.tuneGraphics(g);
		paintBackground(g, c);
		paint(g, c);
	}

	protected void paintBackground(Graphics g, JComponent c) {
		SeahorseDrawing.drawRoundedBackground(g, spinner, getSpinnerBackground(), laf.getFontSizeResolver());
	}

	/**
	 * The order matters: listeners are created before installComponents so createEditor and the
	 * button factories can attach them, and applyColorScheme runs after the buttons and popup
	 * panel exist.
	 */
	@Override
	public void installUI(JComponent component) {
		spinner = ((JSpinner)component);
		repaintOnFocusListener = new RepaintOnFocusListener(spinner);
		requestFocusListener = new RequestFocusByEditorListener(spinner);
		installDefaults();
		installListeners();
		installComponents();
		updateEnabledState();
		installKeyboardActions();
		applyColorScheme();
		laf.getPropertiesTracker().install(component);
	}

	@Override
	protected void uninstallListeners() {
		// The recursive removal covers the spinner and its descendants, including the editor and
		// the buttons that received the same listener.
		ControlsUtil.removeMouseListenerRecoursively(spinner, upDownZoomListener);
		spinner.removeComponentListener(upDownHiderAdjusterListener);
		spinner.removeAncestorListener(upDownHiderAdjusterListener);
		tableCommitListener.uninstall();
		tableCommitListener = null;
		// Detaches from the viewport so a spinner without this UI no longer moves the popup on
		// scroll.
		removeAdjustmentListenerIfNeeded();
		super.uninstallListeners();
	}

	@Override
	protected void installListeners() {
		upDownZoomListener = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// A disabled spinner never opens the popup, even though the listener stays
				// attached.
				if (spinner.isEnabled()) {
					upDownPopupPanel.triggerShowPopup();
				}
			}
		};
		spinner.addMouseListener(upDownZoomListener);
		upDownHiderAdjusterListener = new UpDownHiderAdjusterListener();
		buttonsPopupAdjuster = new ButtonsPanelAdjuster();
		spinner.addComponentListener(upDownHiderAdjusterListener);
		spinner.addAncestorListener(upDownHiderAdjusterListener);
		tableCommitListener = new TableCommitListener(spinner);
		tableCommitListener.install();
		// Covers a spinner that is already inside a viewport at install time; later ancestor
		// events re-check this through manageAncestorEvent.
		addAdjustmentListenerIfNeeded();
		super.installListeners();
	}

	/**
	 * Only disables: if the spinner is disabled at install, every nested child is disabled too,
	 * but nothing is re-enabled here for an enabled spinner.
	 */
	private void updateEnabledState() {
		boolean isEnabled = spinner.isEnabled();
		if (!isEnabled) {
			disableChildren(spinner);
		}
	}

	/**
	 * Walks the tree depth-first, so an editor's inner text field is disabled along with the
	 * editor.
	 */
	private static void disableChildren(Container container) {
		for (Component child : container.getComponents()) {
			child.setEnabled(false);
			if (child instanceof Container) {
				disableChildren((Container) child);
			}
		}
	}

	protected void installComponents() {
		// The EDITOR and RIGHT constraint names place the editor and the button panel in
		// ControlWithEditorLayoutManager.
		spinner.add(createEditor(), ControlWithEditorLayoutManager.Mode.EDITOR.getLayoutName());
		spinner.add(createButtonsPanel(), ControlWithEditorLayoutManager.Mode.RIGHT.getLayoutName());
		// Must follow createButtonsPanel, because that call assigns upDownButtonsPanel, which the
		// popup receives.
		upDownPopupPanel = new SpinnerUpDownPopupPanel(this, gap, SeahorseUIUtil.getLineThickness(laf.getFontSizeResolver()), upDownButtonsPanel);
	}

	protected Component createButtonsPanel() {
		// The up/down panel is wrapped in an outer panel laid out by FlowButtonsLayoutManager with
		// the same gap.
		JPanel panel = new JPanel(new FlowButtonsLayoutManager(gap));
		panel.add(createUpDownButtonsPanel());
		return panel;
	}

	protected JPanel createUpDownButtonsPanel() {
		upDownButtonsPanel = new JPanel(new UpDownLayoutManager(gap));
		// The next (increment) button takes the UP slot and the previous (decrement) button takes
		// the DOWN slot.
		upDownButtonsPanel.add(createNextButton(), UpDownLayoutManager.Mode.UP.name());
		upDownButtonsPanel.add(createPreviousButton(), UpDownLayoutManager.Mode.DOWN.name());
		return upDownButtonsPanel;
	}

	JSpinner getSpinner() {
		return spinner;
	}

	public JPanel getUpDownButtonsPanel() {
		return upDownButtonsPanel;
	}

	public SpinnerUpDownPopupPanel getUpDownPopupPanel() {
		return upDownPopupPanel;
	}

	@Override
	protected Component createPreviousButton() {
		prevButton = new SpinnerUpDownButton(SpinnerUpDownButton.Side.DECREMENT);
		prevButton.setName("Spinner.previousButton");
		installPreviousButtonListeners(prevButton);
		return prevButton;
	}

	@Override
	protected Component createNextButton() {
		nextButton = new SpinnerUpDownButton(SpinnerUpDownButton.Side.INCREMENT);
		nextButton.setName("Spinner.nextButton");
		installNextButtonListeners(nextButton);
		return nextButton;
	}

	@Override
	protected void installNextButtonListeners(Component c) {
		// Keeps BasicSpinnerUI's own next-button handling and adds the popup trigger and the focus
		// request.
		super.installNextButtonListeners(c);
		installZoomListeners(c);
		installRequestFocusListener(c);
	}

	@Override
	protected void installPreviousButtonListeners(Component c) {
		super.installPreviousButtonListeners(c);
		installZoomListeners(c);
		installRequestFocusListener(c);
	}

	protected void installRequestFocusListener(Component c) {
		// Components that are not AbstractButtons are skipped, because only buttons fire
		// ActionEvents.
		if (c instanceof AbstractButton) {
			((AbstractButton)c).addActionListener(requestFocusListener);
		}
	}

	protected void uninstallRequestFocusListener(Component c) {
		if (c instanceof AbstractButton) {
			((AbstractButton)c).removeActionListener(requestFocusListener);
		}
	}

	protected void installZoomListeners(Component c) {
		c.addMouseListener(upDownZoomListener);
	}

	protected void uninstallZoomListeners(Component c) {
		c.removeMouseListener(upDownZoomListener);
	}

	@Override
	protected void installDefaults() {
		// Called before super.installDefaults, which in BasicSpinnerUI also sets the layout from
		// createLayout, so gap and editorHgap are already computed when the layout is built.
		AwrySwingUtil.setForceFalseOpaque(spinner);
		this.gap = laf.getFontSizeResolver().convertFontSizeToPixels(0.1f);
		this.editorHgap = laf.getFontSizeResolver().convertFontSizeToPixels(0.6f);
		super.installDefaults();
		// Replaces the font installed by super.installDefaults with the one from
		// resolveFontSettings.
		applyFontSettings();
	}

	/**
	 * Needs upDownPopupPanel to be non-null, so it can only run after installComponents.
	 */
	protected void updateBorders(SpinnerColorScheme colorScheme) {
		SeahorseUIUtil.installBorder(spinner, createBorder(colorScheme));
		upDownPopupPanel.setBorder(createUpDownPopupPanelBorder(colorScheme));
	}

	protected Border createUpDownPopupPanelBorder(SpinnerColorScheme colorScheme) {
		DoubleLineBorderColorScheme borderColorScheme = colorScheme.getUpDownZoomPanelBorderColorScheme();
		FontSizeResolver fontSizeResolver = laf.getFontSizeResolver();
		// Two line borders with the outer and inner colors of the zoom-panel border scheme,
		// combined by OverlappingCompoundBorder.
		return new OverlappingCompoundBorder(
				new SeahorseLineBorderImpl(fontSizeResolver, borderColorScheme.getOuterLineColor()),
				new SeahorseLineBorderImpl(fontSizeResolver, borderColorScheme.getInnerLineColor()));
	}

	protected Border createBorder(SpinnerColorScheme colorScheme) {
		return new DefaultSeahorseComponentBorder<>(
				laf.getFontSizeResolver(),
				colorScheme.getFocusColorScheme(),
				colorScheme.getInputBorderColorScheme(),
				null,
				focusProvider,
				stateProvider
		);
	}

	@Override
	public void uninstallUI(JComponent component) {
		AwrySwingUtil.clearForceFalseOpaque(component);
		laf.getPropertiesTracker().uninstall(component);
		// A visible popup is hidden with hard=true before the reference is dropped, so no popup is
		// left showing without its spinner.
		if (upDownPopupPanel != null && upDownPopupPanel.isVisible()) {
			upDownPopupPanel.hidePopup(true);
		}
		upDownPopupPanel = null;
		// BasicSpinnerUI.uninstallUI runs uninstallListeners, so the listener fields are still set
		// at that point and are cleared only afterwards.
		super.uninstallUI(component);
		repaintOnFocusListener = null;
		upDownButtonsPanel = null;
	}

	protected Color getSpinnerBackground() {
		if (!spinner.isEnabled()) {
			return colorScheme.getTextInputColorScheme().getTextInputDisabledBackground();
		} else {
			return colorScheme.getTextInputColorScheme().getTextInputBackground();
		}
	}

	@Override
	protected JComponent createEditor() {
		JComponent editor = super.createEditor();
		configureEditor(editor);
		return editor;
	}

	/**
	 * Moves the focus and mouse listeners from the old editor to the new one before super swaps
	 * the editor in the layout.
	 */
	@Override
	protected void replaceEditor(JComponent oldEditor, JComponent newEditor) {
		unconfigureEditor(oldEditor);
		configureEditor(newEditor);
		super.replaceEditor(oldEditor, newEditor);
	}

	/**
	 * Recursive, so nested parts such as the editor's text field repaint the spinner on focus and
	 * also trigger the popup.
	 */
	protected void configureEditor(JComponent editor) {
		if (editor != null) {
			ControlsUtil.addFocusListenerRecoursively(editor, repaintOnFocusListener);
			ControlsUtil.addMouseListenerRecoursively(editor, upDownZoomListener);
		}
	}

	protected void unconfigureEditor(JComponent editor) {
		if (editor != null) {
			ControlsUtil.removeFocusListenerRecoursively(editor, repaintOnFocusListener);
			ControlsUtil.removeMouseListenerRecoursively(editor, upDownZoomListener);
		}
	}

	@Override
	protected LayoutManager createLayout() {
		// The third value is 2.2 font-size units converted to pixels by the same resolver.
		return new ControlWithEditorLayoutManager(gap, editorHgap, laf.getFontSizeResolver().convertFontSizeToPixels(2.2f));
	}

	/**
	 * Subclasses override this and resolveColorScheme to change the font or scheme;
	 * applyFontSettings and applyColorScheme call them each time.
	 */
	protected FontSettings resolveFontSettings() {
		return DEFAULT_SPINNER_FONT_SETTINGS;
	}

	protected SpinnerColorScheme resolveColorScheme() {
		return LAFUtil.resolve(laf, DEFAULT_COLOR_SCHEME_GETTER);
	}

	/**
	 * Updates borders and the colors of both inline buttons and the popup buttons, then notifies
	 * the editor tree so its parts can restyle.
	 */
	protected void applyColorScheme() {
		colorScheme = resolveColorScheme();
		updateBorders(colorScheme);
		ButtonColorScheme buttonColorScheme = colorScheme.getButtonColorScheme();
		prevButton.setColorScheme(buttonColorScheme);
		nextButton.setColorScheme(buttonColorScheme);
		upDownPopupPanel.applyButtonsColorScheme(buttonColorScheme);
		fireColorSchemeChanged(spinner.getEditor());
	}

	private static void fireColorSchemeChanged(Component component) {
		// A synthetic event named "colorSchemeGetter" with null old and new values, so listeners
		// must re-read the scheme themselves instead of comparing values.
		PropertyChangeEvent evt = new PropertyChangeEvent(component, "colorSchemeGetter", null, null);
		Arrays.stream(component.getPropertyChangeListeners())
				.filter(SeahorseSpinnerUI::isSuitableListenerForColorScheme)
				.forEach(listener -> listener.propertyChange(evt));
		// Recurses depth-first through containers, so every nested component of the editor
		// receives the event.
		if (component instanceof Container) {
			for (Component c : ((Container) component).getComponents()) {
				fireColorSchemeChanged(c);
			}
		}
	}

	private static boolean isSuitableListenerForColorScheme(PropertyChangeListener listener) {
		// Component.getPropertyChangeListeners returns plain listeners for all-property listeners
		// and proxies for named ones; plain listeners always get the event, proxies only when
		// registered for "colorSchemeGetter".
		if (!(listener instanceof PropertyChangeListenerProxy))
			return true;
		PropertyChangeListenerProxy proxy = ((PropertyChangeListenerProxy) listener);
		return "colorSchemeGetter".equals(proxy.getPropertyName());
	}

	protected void applyFontSettings() {
		FontSettings fontSettings = resolveFontSettings();
		SeahorseUIUtil.installFont(spinner, laf.getFontResolver().resolveFont(fontSettings));
	}

	protected void applySizeScheme(JComponent component) {
		// Only invalidates, so the next validation recomputes sizes from the current scale.
		component.invalidate();
	}

	@Override
	public SeahorseLookAndFeel getCurrentLaf() {
		return laf;
	}

	private void addAdjustmentListenerIfNeeded() {
		// Adds the listener only when a viewport ancestor exists and is not already tracked, so
		// repeated calls never register it twice on the same viewport.
		JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, spinner);
		if (viewport != null) {
			if (viewport != lastViewport) {
				lastViewport = viewport;
				lastViewport.addChangeListener(buttonsPopupAdjuster);
			}
		}
	}

	/**
	 * Safe to call when nothing is attached: with no tracked viewport it returns at once.
	 */
	private void removeAdjustmentListenerIfNeeded() {
		if (lastViewport == null) {
			return;
		}
		lastViewport.removeChangeListener(buttonsPopupAdjuster);
		lastViewport = null;
	}

	private class ButtonsPanelAdjuster implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			// Fires on every viewport change, such as scrolling, keeping the popup aligned with
			// the spinner.
			upDownPopupPanel.adjustLocation();
		}
	}

	/**
	 * Resize and move hide the popup softly (hard=false), while hiding the spinner or changing its
	 * ancestors hides it hard and re-attaches the viewport listener.
	 */
	protected class UpDownHiderAdjusterListener extends ComponentAdapter implements AncestorListener {
		private final Timer removeTimer;

		public UpDownHiderAdjusterListener() {
			// A one-shot 50 ms delay for ancestor removal: if ancestorAdded follows within that
			// time, for example when the spinner is re-parented, the pending hard hide is
			// cancelled.
			this.removeTimer = new Timer(50, e -> manageAncestorEvent(true));
			this.removeTimer.setRepeats(false);
		}

		@Override
		public void componentResized(ComponentEvent e) {
			hideUpDown(false);
		}

		@Override
		public void componentMoved(ComponentEvent e) {
			hideUpDown(false);
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			hideUpDown(true);
		}

		private void manageAncestorEvent(boolean hard) {
			hideUpDown(hard);
			// Removing before adding moves the adjuster to the new viewport, or just drops it when
			// the spinner has left every viewport.
			removeAdjustmentListenerIfNeeded();
			addAdjustmentListenerIfNeeded();
		}

		protected void hideUpDown(boolean hard) {
			if (upDownPopupPanel != null) {
				upDownPopupPanel.hidePopup(hard);
			}
		}

		@Override
		public void ancestorAdded(AncestorEvent event) {
			if (removeTimer.isRunning()) {
				removeTimer.stop();
			} else {
				manageAncestorEvent(true);
			}
		}

		@Override
		public void ancestorRemoved(AncestorEvent event) {
			// A parent on the popup means it is currently shown, so the hide is deferred;
			// otherwise there is nothing to keep and the cleanup runs at once.
			if (upDownPopupPanel.getParent() != null) {
				removeTimer.start();
			} else {
				manageAncestorEvent(true);
			}
		}

		@Override
		public void ancestorMoved(AncestorEvent event) {
			manageAncestorEvent(false);
			// Stopping the timer after a move cancels any pending deferred removal, because the
			// spinner is evidently still in place.
			removeTimer.stop();
		}
	}
}
