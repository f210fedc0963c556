/*
 * Layout helpers for the seminar panels: wrap puts a component in a padded BorderLayout panel
 * whose background is reapplied on each look-and-feel update. refreshToolTips walks a component
 * tree and gives only truncated labels a tooltip. round snaps a value to the nearest multiple of a
 * step.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public final class SeminarPanelUtils {

	private SeminarPanelUtils() {
	}

	public static JPanel wrap(Component component, int hpadding, int vpadding) {
		return wrap(component, hpadding, vpadding, null);
	}

	public static JPanel wrap(Component component, int hpadding, int vpadding, @NonNls String backgroundKey) {
		JPanel panel = UIName.set(new JPanel(new BorderLayout()) {
			@Override
			public void updateUI() {
				super.updateUI();
				// Without a key, the wrapper copies the wrapped component's background at each
				// update, so they blend together.
				setBackground(backgroundKey != null ? UIManager.getColor(backgroundKey) : component.getBackground());
			}
		}, "SeminarPanelUtils.1");
		panel.add(component, BorderLayout.CENTER);
		// Vertical padding goes on the top and bottom, and horizontal padding on the left and
		// right.
		panel.setBorder(BorderFactory.createEmptyBorder(vpadding, hpadding, vpadding, hpadding));
		return panel;
	}

	public static void refreshToolTips(Component component) {
		if (component instanceof JLabel) {
			JLabel label = (JLabel) component;
			// A label narrower than its preferred width shows its full text as a tooltip.
			// Otherwise the tooltip is cleared with null. Containers are searched recursively.
			label.setToolTipText(label.getWidth() < label.getPreferredSize().width ? label.getText() : null);
		} else if (component instanceof Container) {
			for (Component c : ((Container) component).getComponents())
				refreshToolTips(c);
		}
	}

	public static long round(long value, long step) {
		// Rounds half up for non-negative values: 17 with step 5 gives (17 + 2) / 5 * 5 = 15, and
		// 18 gives 20. A step of zero throws ArithmeticException.
		return ((value + step / 2) / step) * step;
	}
}
