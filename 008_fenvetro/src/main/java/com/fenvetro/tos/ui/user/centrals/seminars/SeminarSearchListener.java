package com.fenvetro.tos.ui.user.centrals.seminars;

import com.fenvetro.conferencing.SeminarInfo;

import java.util.List;

/**
 * Listener of seminars search from archive.
 */
public interface SeminarSearchListener {
    /**
     * Called only when the archive search succeeds, never on error.
     */
    void searchFinished(List<SeminarInfo> seminars);
}
