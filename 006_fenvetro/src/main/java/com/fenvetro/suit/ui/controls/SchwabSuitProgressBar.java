package com.fenvetro.suit.ui.controls;

import javax.swing.JProgressBar;

/**
 * A horizontal progress bar of the launcher's windows in the Schwab style.
 */
public class SchwabSuitProgressBar extends JProgressBar {

    public SchwabSuitProgressBar(int min, int max) {
        super(min, max);
        setUI(new SchwabSuitProgressBarUI());
    }
}
