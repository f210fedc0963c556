/*
 * Base panel for top-bar buttons that can blink: it wraps one FlatButton, built from a text and an
 * icon-font character, in the centre of a BorderLayout. Through ButtonContainerInterface it
 * reports the panel as the container and the inner button as the button. Subclasses attach their
 * behaviour to button.
 */
package com.fenvetro.tos.ui.user.frame.topbar;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.shrinkable.ButtonContainerInterface;
import com.fenvetro.tos.ui.seahorselaf.controls.blinker.BlinkerPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.AbstractButton;

abstract class BlinkerTopBarButtonPanel extends BlinkerPanel implements ButtonContainerInterface {

    protected final AbstractButton button;

    protected BlinkerTopBarButtonPanel(String text, IconFontCharacter iconCharacter) {
        super(new BorderLayout());
        this.button = (AbstractButton)UIName.set(new FlatButton(text, SeahorseIconsCache.getIcon(iconCharacter)), "BlinkerTopBarButtonPanel.1");
        add(button, BorderLayout.CENTER);
    }

    @Override
    public Container getContainerComponent() {
        return this;
    }

    @Override
    public AbstractButton getButtonComponent() {
        return button;
    }

}
