/*
 * Callback a table receives when its Delta ranges cell is pressed.
 */
package com.fenvetro.tos.ui.user.qsheet.optionsstatistics;

public interface DeltaRangesCellActionListener {
    void deltaRangesCellPressed();
}
