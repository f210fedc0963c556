/*
 * Shows a titled box: a header row with a bold title on the left and action controls flowing
 * right-aligned after it, above a content area framed by a thin line border and inner padding. The
 * constructor builds the header and content wrapper first, because setTitle, setContent and
 * addActionControl write into the fields those builders assign. A group-enabled flag drives the
 * title colors, an optional checkbox and a single listener. The checkbox and setGroupEnabled feed
 * each other, and the no-change check in setGroupEnabled ends that loop.
 */
package com.fenvetro.tos.ui.controls.panel;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseLineBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleOpacityColorGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class OperableGroupBox extends JPanel {

	private static final ResourceGetter<Color> BORDER_COLOR_GETTER = new SimpleOpacityColorGetter(ColorKey.D_102, 0.2F,
			ColorKey.B_202, 0.2F);
	/**
	 * getTitleColorSchemeGetter chooses between this getter and the disabled one by the current
	 * groupEnabled value.
	 */
	private static final ResourceGetter<ComponentColorScheme> TITLE_COLOR_GETTER =
			new SimpleForegroundLabelResourceGetter(ColorKey.D_126, ColorKey.B_206);
	private static final ResourceGetter<ComponentColorScheme> DISABLED_TITLE_COLOR_GETTER =
			new SimpleForegroundLabelResourceGetter(ColorKey.D_104, ColorKey.B_207);

	// Insets between the border and the content
	private static final float TOP_INSET = 1.0F;
	private static final float LEFT_INSET = 1.5F;
	private static final float BOTTOM_INSET = 1.6F;
	private static final float RIGHT_INSET = 2.0F;

	/**
	 * The vertical gap between header and bordered content, passed as the second argument of
	 * SeahorseBorderLayout.
	 */
	private static final float HEADER_TO_BORDER_GAP = 0.4F;
	private static final float BORDER_THICKNESS = 0.1F;

	private static final String ENABLED = LocalizerHook.getString_u(
			"userbase.ui.controls.panel.OperableGroupBox.Enabled", "Enabled");

	private CustomLabel titleLabel;
	private JPanel controlPanel;
	private JPanel contentWrapper;

	// Group enabled state; mirrored by the optional enabled checkbox
	private boolean groupEnabled = true;
	/**
	 * A single listener slot: setEnabledListener replaces any earlier one, and null means no
	 * notification.
	 */
	private Consumer<Boolean> enabledListener;
	/**
	 * Stays null when the box is built without a disable action; setGroupEnabled checks for that.
	 */
	private CustomCheckBox enabledCheckbox;

	public OperableGroupBox(String title, JComponent content) {
		this(title, content, true);
	}

	public OperableGroupBox(String title, JComponent content, boolean hasDisableAction) {
		setLayout(new SeahorseBorderLayout(0, HEADER_TO_BORDER_GAP));

		// These builders must run before setTitle and setContent below, which dereference
		// titleLabel and contentWrapper.
		add(createHeaderPanel(), SeahorseBorderLayout.NORTH);
		add(createContentWrapper(), SeahorseBorderLayout.CENTER);

		setTitle(title);
		// A null content leaves the wrapper empty until setContent is called later.
		if (content != null)
			setContent(content);

		if (hasDisableAction) {
			enabledCheckbox = new CustomCheckBox(ENABLED);
			enabledCheckbox.setSelected(groupEnabled);
			// Change events also fire for changes other than selection; those pass an unchanged
			// value and hit the early return in setGroupEnabled.
			enabledCheckbox.addChangeListener(e -> setGroupEnabled(enabledCheckbox.isSelected()));
			// The checkbox becomes the first action control, so controls added later follow it in
			// order.
			addActionControl(enabledCheckbox);
		}
	}

	private JPanel createHeaderPanel() {
		JPanel panel = new JPanel(new SeahorseBorderLayout(1, 0));
		panel.add(createTitleLabel(), SeahorseBorderLayout.WEST);
		panel.add(createControlPanel(), SeahorseBorderLayout.CENTER);
		return panel;
	}

	private JComponent createTitleLabel() {
		titleLabel = new CustomLabel();
		titleLabel.setColorSchemeGetter(getTitleColorSchemeGetter());
		titleLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
		return titleLabel;
	}

	private JComponent createControlPanel() {
		SeahorseOneLineFlowLayout flowLayout = new SeahorseOneLineFlowLayout(
				OneLineFlowLayout.Align.RIGHT, 0.5F, 0);
		flowLayout.setAddContainerGaps(false);
		controlPanel = new JPanel(flowLayout);
		return controlPanel;
	}

	private JPanel createContentWrapper() {
		contentWrapper = new JPanel(new BorderLayout());
		Border lineBorder = new SeahorseLineBorder(BORDER_THICKNESS, BORDER_COLOR_GETTER);
		Border insetBorder = new SeahorseEmptyBorder(TOP_INSET, LEFT_INSET, BOTTOM_INSET, RIGHT_INSET);
		contentWrapper.setBorder(new SeahorseCompoundBorder(lineBorder, insetBorder));
		return contentWrapper;
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	/**
	 * Sets single content control, replacing the previous one.
	 * @param content control.
	 */
	public void setContent(JComponent content) {
		// Removing all children first keeps at most one content component. Revalidate and repaint
		// make the change show on a box that is already displayed.
		contentWrapper.removeAll();
		contentWrapper.add(content, BorderLayout.CENTER);
		contentWrapper.revalidate();
		contentWrapper.repaint();
	}

	/**
	 * Adds control to the right of the title. Controls are located at the right side
	 * of the title in order of addition.
	 * @param control control to add.
	 */
	public void addActionControl(JComponent control) {
		controlPanel.add(control);
		// Revalidate and repaint are needed so a control added after display appears.
		controlPanel.revalidate();
		controlPanel.repaint();
	}

	public boolean isGroupEnabled() {
		return groupEnabled;
	}

	public void setGroupEnabled(boolean groupEnabled) {
		// Returning on an unchanged value keeps the listener from firing twice and stops the
		// checkbox's setSelected call below from re-entering here.
		if (this.groupEnabled == groupEnabled)
			return;

		this.groupEnabled = groupEnabled;
		// Only the title color follows the state here; the content components are not touched, and
		// the listener gets the new value.
		titleLabel.setColorSchemeGetter(getTitleColorSchemeGetter());
		if (enabledCheckbox != null) {
			enabledCheckbox.setSelected(groupEnabled);
		}
		if (enabledListener != null) {
			enabledListener.accept(groupEnabled);
		}
	}

	public void setEnabledListener(Consumer<Boolean> enabledListener) {
		this.enabledListener = enabledListener;
	}

	private ResourceGetter<ComponentColorScheme> getTitleColorSchemeGetter() {
		// For example, after setGroupEnabled(false) this returns DISABLED_TITLE_COLOR_GETTER.
		return groupEnabled ? TITLE_COLOR_GETTER : DISABLED_TITLE_COLOR_GETTER;
	}
}
