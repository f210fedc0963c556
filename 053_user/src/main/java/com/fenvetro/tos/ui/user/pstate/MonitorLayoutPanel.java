package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Define commons features of Monitor layouts panels
 */
public abstract class MonitorLayoutPanel extends JPanel {

    /**
     * Every subclass must return a positions list; the empty-state panel returns a no-op list.
     */
    protected MonitorLayoutPanel(LayoutManager layout) {
        super(layout);
    }
    /**
     * Positions of this specific panel
     */
    public abstract PositionListCommons getPositionsList();

    /**
     * Restore settings for given user node
     */
    public abstract void configure(Preferences preferences);

    /**
     * Clean after using
     */
    public abstract void cleanup();

}
