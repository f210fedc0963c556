/*
 * A Swing tab page that shows a standalone level II montage gadget for one symbol in a
 * vertical-only scroll pane, and keeps its tab title equal to the gadget's description. The
 * constructor registers this panel on the gadget's entity list, so every list change calls
 * updateTabName. It also registers on the descriptor's symbol property, and a symbol change is
 * forwarded to the container as a removal of the stored symbol plus an addition of the new one.
 * shutdown detaches the descriptor from its parent.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.EntityListListener;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RegionalTabPanel extends JPanel implements EntityListListener, PropertyListener {

	private final ContextDescriptor cd;
	private final String symbol;
	private final RegionalTabContainer tab_container;
	private final LevelIIMontagePanel level2_montage;

	public RegionalTabPanel(ContextDescriptor cd, String symbol, RegionalTabContainer tab_container) {
		super();

		this.cd = cd;
		this.symbol = symbol;
		this.tab_container = tab_container;

		level2_montage = LevelIIMontagePanel.FACTORY.createStandaloneGadget(cd);
		level2_montage.setSymbol(symbol);

		level2_montage.getEntityList().addEntityListListener(this);

		JScrollPane jsp = UIName.set(new JScrollPane(level2_montage.getContent(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "RegionalTabPanel.1");

		setLayout(new BorderLayout());
		add(jsp, BorderLayout.CENTER);
		// This only works once the panel sits in the container's tabbed pane; before that
		// indexOfComponent gives -1 and the title is left unchanged.
		updateTabName();

		cd.bind(SymbolProperty.KEY);
		cd.addListener(SymbolProperty.KEY, this);
	}

	public void propertyFired(PropertyKey<?> key) {
		if (key == SymbolProperty.KEY) {
			// clear old symbol
			tab_container.removeSymbols(Collections.singleton(symbol));

			// set new symbol
			String symbol = SymbolProperty.KEY.getValue(cd);
			// A null or empty new value only removes, and adds nothing to the container.
			if (symbol != null && symbol.length() > 0) {
				tab_container.addSymbols(Collections.singleton(symbol));
			}
		}

	}

	public void entityListChanged(EntityList list, List changedEntities) {
		updateTabName();
	}

	public void updateTabName() {
		int index = tab_container.getTabbedPane().indexOfComponent(this);
		if (index >= 0)
			tab_container.getTabbedPane().setTitleAt(index, getDescription());
	}

	public void shutdown() {
		cd.detachFromParent();
	}

	public String getSymbol() {
		return symbol;
	}

	public String getDescription() {
		return level2_montage.getDescription();
	}

	public void exportTo(Exporter exporter) {
		level2_montage.exportTo(exporter);
	}

}
