/*
 * Places pointer marks on windows and keeps them animated. createPointMark adds a mark to a
 * window's layered pane, then recurses into each showing owned window with translated coordinates.
 * A 20 ms timer started in the constructor calls actionPerformed, which repaints live marks and
 * drops expired ones from both the list and their parent.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.RootPaneContainer;

public class RemoteAssistPointMarkManager implements ActionListener {
    private final List<RemoteAssistPointMark> marks = new ArrayList<RemoteAssistPointMark>();
    private final ContextDescriptor cd;

    public RemoteAssistPointMarkManager(ContextDescriptor cd) {
        this.cd = cd;
        Timer timer = Threads.createTimer(20, this);
        timer.start();
    }

    public void createPointMark(Window window, int x, int y) {
        // A window without a root pane has no layered pane, so neither it nor its owned windows
        // get a mark.
        if (!(window instanceof RootPaneContainer)) {
            return;
        }
        RemoteAssistPointMark mark = UIName.set(new RemoteAssistPointMark(cd), "RemoteAssistPointMarkManager.1");//NON-NLS
        ((RootPaneContainer)window).getLayeredPane().add(mark, (Integer)1000, -1);
        marks.add(mark);
        // Shifted by 40 so the mark's centre pixel (40,40) lands on (x,y).
        mark.setLocation(x - 40, y - 40);
        Point loc = window.getLocationOnScreen();
        for (Window child : window.getOwnedWindows()) {
            if (child.isShowing()) {
                Point child_loc = child.getLocationOnScreen();
                // Converts to child coordinates through screen positions: with the parent at
                // (100,100), a child at (300,200) and point (250,150), the child gets (50,50).
                createPointMark(child, x + loc.x - child_loc.x, y + loc.y - child_loc.y);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The iterator's remove lets expired marks be dropped during the scan.
        for (Iterator<RemoteAssistPointMark> it = marks.iterator(); it.hasNext();) {
            RemoteAssistPointMark mark = it.next();
            if (!mark.isAlive()) {
                it.remove();
                mark.setVisible(false);
                mark.getParent().remove(mark);
                continue;
            }
            mark.repaint();
        }
    }
}
