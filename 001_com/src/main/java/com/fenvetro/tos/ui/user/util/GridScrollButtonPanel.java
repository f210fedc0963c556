/*
 * Builds a strip of three flat icon buttons (restore, previous and next) on one line and turns
 * each click into a call on the GridScrollButtonListener given at construction. The panel
 * registers itself as the action listener of all three buttons, so actionPerformed is the single
 * path from a click to the callback, chosen by which button fired.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A navigation panel for a grid of cells: restores the current cell and moves
 * to the previous or next cell.
 */
public class GridScrollButtonPanel extends JPanel implements ActionListener {
	
	private static final String MINIMIZE_CELL = LocalizerHook.getString_u("userbase.util.GridScrollButtonPanel.MinimizeCell", "Minimize Cell");
	private static final String GO_TO_PREVIOUS_CELL = LocalizerHook.getString_u("userbase.util.GridScrollButtonPanel.GoToPreviousCell", "Go To Previous Cell");
	private static final String GO_TO_NEXT_CELL = LocalizerHook.getString_u("userbase.util.GridScrollButtonPanel.GoToNextCell", "Go To Next Cell");
    private final JButton restore;
    private final JButton prev;
    private final JButton next;
    /**
     * Receives every callback. A null value is accepted here and only throws a
     * NullPointerException when a button is clicked.
     */
    private final GridScrollButtonListener listener;

    public GridScrollButtonPanel(GridScrollButtonListener listener) {
		this.listener = listener;
		this.restore = UIName.set(new FlatButton(TosIconFactory.getRestoreCellIcon()), "GridScrollButtonPanel.1");
		restore.addActionListener(this);
        restore.setToolTipText(MINIMIZE_CELL);
        this.prev = UIName.set(new FlatButton(TosIconFactory.getLeftArrowIcon()), "GridScrollButtonPanel.2");
        prev.addActionListener(this);
        prev.setToolTipText(GO_TO_PREVIOUS_CELL);
        this.next = UIName.set(new FlatButton(TosIconFactory.getRightArrowIcon()), "GridScrollButtonPanel.3");
		next.addActionListener(this);
        next.setToolTipText(GO_TO_NEXT_CELL);
        setLayout(new OneLineFlowLayout());
		add(restore);
		add(prev);
		add(next);
	}
	
	/**
	 * Compares the event source by identity with the three button fields; an event from any other
	 * source is ignored.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == restore) { 
			listener.restore();
		} else if (ae.getSource() == prev) {
			listener.previous();
		} else if (ae.getSource() == next) {
			listener.next();
		}
	}
	
	/**
	 * Implemented by the owner of the grid; each method is called from actionPerformed on the
	 * event dispatch thread, with no arguments.
	 */
	public interface GridScrollButtonListener {
		
		void previous();

		void next();

		void restore();
	}
}
