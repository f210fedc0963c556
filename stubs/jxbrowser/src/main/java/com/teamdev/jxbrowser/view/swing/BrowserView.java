// Stand-in for com.teamdev.jxbrowser.view.swing.BrowserView of the outside embedded browser, which
// no registry serves.
package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.ShowContextMenuCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFailed;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.ui.Point;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The Swing view of a browser. The stand-in draws no page: it shows the address of the page the
 * browser loaded last, and hands a context menu request to the browser's context menu callback.
 */
public final class BrowserView extends JPanel {

    private final Browser browser;
    private final JLabel address = new JLabel("", SwingConstants.CENTER);
    private final DragAndDrop dragAndDrop = new DragAndDrop(this);

    private BrowserView(Browser browser) {
        super(new BorderLayout());
        this.browser = browser;
        setOpaque(!browser.settings().isTransparentBackgroundEnabled());
        setFocusable(true);
        add(address, BorderLayout.CENTER);
        address.setText(browser.url());

        browser.navigation().on(FrameLoadFinished.class, event -> {
            if (event.frame().isMain()) {
                SwingUtilities.invokeLater(() -> address.setText(event.url()));
            }
        });
        browser.navigation().on(FrameLoadFailed.class, event -> {
            if (event.frame().isMain()) {
                SwingUtilities.invokeLater(() -> address.setText(event.url()));
            }
        });
        MouseAdapter contextMenu = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showContextMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showContextMenu(e);
            }
        };
        addMouseListener(contextMenu);
        address.addMouseListener(contextMenu);
    }

    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }

    public DragAndDrop dragAndDrop() {
        return dragAndDrop;
    }

    private void showContextMenu(MouseEvent e) {
        ShowContextMenuCallback callback = browser.callback(ShowContextMenuCallback.class);
        if (!e.isPopupTrigger() || callback == null || browser.isClosed()) {
            return;
        }
        java.awt.Point inView = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);
        Point location = Point.of(inView.x, inView.y);
        // The stand-in has no menu of its own, so closing it has nothing to close.
        ShowContextMenuCallback.Action noMenu = () -> { };
        browser.engine().dispatch(() -> callback.on(() -> location, noMenu));
    }
}
