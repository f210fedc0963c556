/*
 * Lays out display preferences as two GroupLayout forms stacked vertically: general items first,
 * then watchlist items under a labelled "Watchlists" separator. Each form gets its own fill helper
 * over its own layout, and every PreferenceItem adds its controls to the form through that helper.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.LabeledSeparator;
import com.fenvetro.tos.ui.seahorselaf.util.FormConst;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DisplayPropertyPanel extends JPanel {

	private static final String WATCHLISTS = LocalizerHook.getString_u("userbase.prefs.DisplayPropertyPanel.Watchlists", "Watchlists");

	public DisplayPropertyPanel(Collection<PreferenceItem> generalManagers, Collection<PreferenceItem> watchlistManagers) {
		super(new BorderLayout());

		// The BorderLayout given to super is replaced right away by a vertical BoxLayout.
		JPanel main = this;
		main.setBorder(FormConst.createInnerGapBorder());
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));

		main.add(createInputPanel(generalManagers));
		main.add(createSeparator(WATCHLISTS));
		main.add(createInputPanel(watchlistManagers));
	}

	@NotNull
	public static JComponent createSeparator(String separatorLabel) {
		return (JComponent)UIName.set(new LabeledSeparator(separatorLabel), "DisplayPropertyPanel.1");
	}

	private JPanel createInputPanel(Collection<PreferenceItem> managers) {
		JPanel panel = UIName.set(new JPanel(null), "DisplayPropertyPanel.2");
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);

		// A new helper is created for each form, so the two item groups never share a layout.
		// Items are handed to it in the collection's iteration order.
		PreferencesPanelLayoutFillHelper upperHelper = new PreferencesPanelLayoutFillHelper(LAFUtil.getCurrent(this).getFontSizeResolver(), layout);
		for (PreferenceItem propertyManager: managers) {
			propertyManager.addControlsToPanel(upperHelper);
		}
		return panel;
	}
}
