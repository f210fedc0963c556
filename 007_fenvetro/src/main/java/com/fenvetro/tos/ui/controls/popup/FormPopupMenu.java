/*
 * Popup menu that holds one component in the centre of a border layout and drops the usual
 * vertical margin. It tracks whether it is open and reports opening and closing to optional
 * listeners. Opening is recorded and reported at once inside setVisible, while closing is queued
 * through Threads.invokeLater. Subclasses use the protected constructor and then call setContent
 * once their body is built.
 */
package com.fenvetro.tos.ui.controls.popup;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.PopupMenuMenuSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * Popup menu that contains a single component.
 * <p>
 * Otherwise it behaves like {@link CustomPopupMenu}. You can put any component in this menu.
 */
public class FormPopupMenu extends CustomPopupMenu {

    /**
     * Shared by all instances; the scheme returned only changes the popup vertical margin to zero.
     */
    private static final ResourceGetter<PopupMenuSizeScheme> SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf -> {
        return new MarginlessPopupMenuSizeScheme();
    });

    private OpenListener openListener;
    private CloseListener closeListener;

    /**
     * Becomes true inside setVisible(true), but becomes false only when the queued close task
     * runs.
     */
    private boolean isOpen;

    protected FormPopupMenu() {
        setSizeSchemeGetter(SIZE_SCHEME_GETTER);
        setLayout(new BorderLayout());
    }

    protected void setContent(JComponent content) {
        add(content, BorderLayout.CENTER);
    }

    public FormPopupMenu(JComponent content) {
        this();
        setContent(content);
    }

    public void setOpenListener(OpenListener openListener) {
        this.openListener = openListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * On hide, isOpen stays true and closeListener is not called until the task queued with
     * Threads.invokeLater runs, so a check made right after hiding still sees the menu as open.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            isOpen = true;
            if (openListener != null)
                openListener.opened();
        } else {
            Threads.invokeLater(() -> {
                isOpen = false;
                if (closeListener != null)
                    closeListener.closed();
            });
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public interface OpenListener {
        void opened();
    }

    public interface CloseListener {
        void closed();
    }

    /**
     * Inherits every size value from the default implementation except the vertical margin.
     */
    private static class MarginlessPopupMenuSizeScheme extends PopupMenuMenuSizeSchemeImpl {

        @Override
        public float getPopupVerticalMargin() {
            return 0;
        }
    }
}
