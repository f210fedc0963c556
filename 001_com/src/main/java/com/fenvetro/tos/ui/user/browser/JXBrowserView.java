/*
 * Swing container that creates its JxBrowser BrowserView lazily and keeps the browser's size in
 * step with visibility. A hierarchy listener creates the view on the first show, with drag and
 * drop disabled. On every show or hide it queues a browser resize through Threads.invokeLater.
 */
package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class JXBrowserView extends CustomPanel {

    /**
     * Null until the panel is first showing, so requestFocusForView does nothing before then.
     */
    @Nullable
    private BrowserView view;

    JXBrowserView(@NotNull Browser browser) {
        super(new BorderLayout());

        this.addHierarchyListener(new BrowserHolder(browser));
    }

    public void requestFocusForView() {
        if (this.view != null) {
            this.view.requestFocusInWindow();
        }
    }

    private final class BrowserHolder implements HierarchyListener {

        private final Browser browser;

        BrowserHolder(@NotNull Browser browser) {
            this.browser = browser;
        }

        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Hierarchy events fire for many kinds of change, so onShow can run many times; its
            // null check keeps a single view.
            if (e.getComponent().isShowing()) {
                this.onShow();
            }
            else {
                this.onHide();
            }
        }

        private void onShow() {
            if (JXBrowserView.this.view == null) {
                JXBrowserView.this.view = BrowserView.newInstance(this.browser);
                JXBrowserView.this.view.dragAndDrop().disable();
                JXBrowserView.this.add(JXBrowserView.this.view, BorderLayout.CENTER);
            }

            // Runs on every show, not only the first, to refresh a view that was hidden.
            JXBrowserView.this.view.revalidate();
            JXBrowserView.this.view.repaint();

            this.resizeBrowser(JXBrowserView.this.getWidth(), JXBrowserView.this.getHeight());
        }

        private void onHide() {
            // Shrink the browser by one pixel so that it gets a resize notification while hidden
            if (JXBrowserView.this.view != null) {
                this.resizeBrowser(JXBrowserView.this.getWidth() - 1, JXBrowserView.this.getHeight() - 1);
            }
        }

        void resizeBrowser(int width, int height) {
            // Deferred, and skipped if the browser has been closed in the meantime; sizes are
            // clamped to at least 1, so a 0x0 panel shrunk to -1x-1 on hide becomes 1x1.
            Threads.invokeLater(() -> {
                if (!this.browser.isClosed()) {
                    this.browser.resize(Math.max(1, width), Math.max(1, height));
                }
            });
        }

    }

}
