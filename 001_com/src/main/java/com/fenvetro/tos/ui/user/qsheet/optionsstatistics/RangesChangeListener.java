package com.fenvetro.tos.ui.user.qsheet.optionsstatistics;

import java.util.List;

/**
 * The interface for tracking ranges changes.
 */
public interface RangesChangeListener {
    /**
     * Receives the ranges after they change.
     */
    public void rangesChanged(List<Integer> ranges);
}
