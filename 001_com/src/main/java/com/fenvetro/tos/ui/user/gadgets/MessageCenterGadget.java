/*
 * Wraps a MessageCenterPanel built on the gadget's context as its content, takes its menu actions
 * from that panel, and reports a minimum height of 4 and a default of 12 font-size units,
 * converted to pixels by the FontSizeResolver.
 */
package com.fenvetro.tos.ui.user.gadgets;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.tface.mcenter.MessageCenterPanel;

import java.awt.Dimension;
import java.util.List;

import javax.swing.Action;

/**
 * The message center gadget.
 */
public class MessageCenterGadget extends AbstractGadget {
	private static final float MINIMUM_HEIGHT_FS = 4;
	private static final float DEFAULT_HEIGHT_FS = 12;

	private final MessageCenterPanel content;

	public MessageCenterGadget(ContextDescriptor cd) {
		super(cd, GadgetType.MESSAGE_CENTER);
		content = UIName.set(new MessageCenterPanel(cd), "MessageCenterGadget.1");
		setContent(content);
	}

	@Override
	public List<Action> getMenuActions() {
		// The menu comes entirely from the panel.
		return content.getMenuActions();
	}

	public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
		return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
	}

	public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
		return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
	}
}
