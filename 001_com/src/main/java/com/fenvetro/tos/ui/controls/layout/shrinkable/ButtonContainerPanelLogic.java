/*
 * Shrinkable button logic for a button container. The logic is built on the container's button,
 * and setState redirects any ButtonContainerInterface component to its button. States therefore
 * apply to the button, while the container is what the panel lays out.
 */
package com.fenvetro.tos.ui.controls.layout.shrinkable;

import com.fenvetro.toschart.widgets.shrinkable.ShrinkableButtonLogic;

import java.awt.Component;

import javax.swing.AbstractButton;

public class ButtonContainerPanelLogic extends ShrinkableButtonLogic<AbstractButton> {

    public ButtonContainerPanelLogic(ButtonContainerInterface container) {
        super(container.getButtonComponent(), true);
    }

    @Override
    public void setState(Component component, int newState) {
        // Any other component is passed through unchanged.
        if (component instanceof ButtonContainerInterface) {
            component = ((ButtonContainerInterface) component).getButtonComponent();
        }
        super.setState(component, newState);
    }
}
