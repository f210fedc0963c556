/*
 * Shows one seminar reference as a link, with its description as a multi-line label below it when
 * one exists. The link text is the title, falling back to the URL, and with a title the URL
 * becomes the link's tooltip. setFixedWidth pins both parts to one width, so their preferred
 * heights follow that width.
 */
package com.fenvetro.tos.ui.user.chat.seminar.panel;

import com.fenvetro.conferencing.SeminarReference;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

public class ViewReferencePanel extends JPanel {

	private final SeminarReference reference;

	private MultilineLabel descText;
	private URLLinkLabel urlLink;

	public ViewReferencePanel(SeminarReference reference) {
		super(new VerticalFlowLayout());
		this.reference = reference;
		createComponents();
		layoutComponents();
	}

	private void createComponents() {
		String title = reference.getTitle();
		String url = reference.getUrl();
		boolean titlePresent = title != null && !title.isEmpty();
		// The link always targets the URL. Only its visible text depends on whether a title is
		// present.
		urlLink = UIName.set(new URLLinkLabel(titlePresent ? title : url, url), "ViewReferencePanel.1");
		if (titlePresent)
			urlLink.setToolTipText(reference.getUrl());
		String description = reference.getDescription();
		if (description != null && !description.isEmpty())
			descText = UIName.set(new MultilineLabel(reference.getDescription(), true), "ViewReferencePanel.3");
	}

	private void layoutComponents() {
		JPanel container = UIName.set(new JPanel(new BorderLayout()), "ViewReferencePanel.2");
		// WEST keeps the link at its own preferred width instead of stretching it across the row.
		container.add(urlLink, BorderLayout.WEST);
		add(container);
		if (descText != null)
			add(descText);
	}

	public void setFixedWidth(int width) {
		setFixedSize(urlLink, width);
		if (descText != null)
			setFixedSize(descText, width);
	}

	private static void setFixedSize(Component comp, int width) {
		// The preferred size is cleared first so getPreferredSize is computed from the content,
		// not from an earlier fixed value.
		comp.setPreferredSize(null);
		// The component is sized to the target width with a very large height, so one whose
		// preferred height depends on its width can report the height for this width. That height
		// is then fixed together with the width.
		comp.setSize(new Dimension(width, Short.MAX_VALUE));
		comp.setPreferredSize(new Dimension(width, comp.getPreferredSize().height));
	}

}
