/*
 * A child frame that runs a given callback when the user tries to close its window. The listener
 * is kept in a field so removeCloseWindowListener can detach exactly that instance.
 */
package com.fenvetro.tos.ui.user.login.dialogs;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ChildFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class CloseCallbackDetachedFrame extends ChildFrame {

    private static final long serialVersionUID = -8514855426781082601L;

    private final WindowListener closeWindowListener;


    public CloseCallbackDetachedFrame(ContextDescriptor parentCD, Runnable closeCallback) {
        super(parentCD);

        closeWindowListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeCallback.run();
            }
        };
        addWindowListener(closeWindowListener);
    }

    /**
     * Once removed, closing the window no longer runs the callback.
     */
    public void removeCloseWindowListener() {
        removeWindowListener(closeWindowListener);
    }

}
