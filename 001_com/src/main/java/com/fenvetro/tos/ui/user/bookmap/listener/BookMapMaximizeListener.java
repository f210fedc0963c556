package com.fenvetro.tos.ui.user.bookmap.listener;

import com.fenvetro.tos.clientbase.util.UIUtil;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maximize (rollback) panel from double-click listener for {@code BookMap}.
 */
public class BookMapMaximizeListener extends MouseAdapter {

    /**
     * The maximize listener; it is not {@code null} after the {@link #enable} method is called.
     */
    @Nullable
    private GridPanelAllocator.MaximizeListener listener;

    /**
     * Checks that the mouse event is a double-click using the {@link UIUtil#isDoubleClick}
     * and calls the {@link GridPanelAllocator.MaximizeListener#onMaximize} listener method,
     * if the {@link #listener} is not {@code null}.
     * @param e the same data that are reported by the MouseAdapter
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Single clicks are ignored. While disabled, the adapter can stay attached and does
        // nothing.
        if (UIUtil.isDoubleClick(e) && listener != null) {
            listener.onMaximize();
        }
    }

    /**
     * Enables MouseListener that maximizes associated panel.
     */
    public void enable(@NotNull GridPanelAllocator.MaximizeListener listener) {
        // Replaces any earlier listener; only the latest one is notified.
        this.listener = listener;
    }

    /**
     * Disables MouseListener by setting the {@link #listener} to {@code null}.
     */
    public void disable() {
        this.listener = null;
    }
}
