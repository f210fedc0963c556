/*
 * Builds a JPanel from settings gathered through chained setters: build() passes the stored layout
 * to the panel, applies the stored border, and adds each component in the order given after making
 * it visible.
 */
package com.fenvetro.tos.ui.user.login.views;

import java.awt.Component;
import java.awt.LayoutManager;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class LoginAreaPanelBuilder {
	private LayoutManager layout;
	private Border border;
	private List<Component> components;

	public LoginAreaPanelBuilder setLayout(final LayoutManager layout) {
		this.layout = layout;
		return this;
	}

	public LoginAreaPanelBuilder setBorder(final Border border) {
		this.border = border;
		return this;
	}

	public LoginAreaPanelBuilder setComponents(final Component... components) {
		this.components = Arrays.asList(components);
		return this;
	}

	public JPanel build() {
		final JPanel loginAreaPanel = new JPanel(layout);
		loginAreaPanel.setBorder(border);
		// setComponents must be called before build(), because a null list fails here.
		components.forEach(component -> {
			component.setVisible(true);
			loginAreaPanel.add(component);
		});

		return loginAreaPanel;
	}
}
