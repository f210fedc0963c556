/*
 * Opens a detached window on each action event: it derives a new context from the stored one and
 * creates a named ChildFrame for it. It then binds the symbols title prefix to that context, fills
 * the frame with the container the detachable component returns, and shows the frame.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.util.SymbolsTitlePrefix;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DetachActionListener implements ActionListener {

    private final ContextDescriptor cd;

    private final DetachableComponent detachable;

    public DetachActionListener(ContextDescriptor cd, DetachableComponent detachable) {
        this.cd = cd;
        this.detachable = detachable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ContextDescriptor detachedCD = DetachedFrame.createDetachedContext(cd);
        DetachedFrame frame = UIName.set(new ChildFrame(detachedCD), "DetachActionListener.1");
        SymbolsTitlePrefix.bind(detachedCD);
        Container content = detachable.detachComponent(detachedCD);
        frame.setContent(content);
        frame.setVisible(true);
    }
}
