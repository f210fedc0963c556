/*
 * Receives a stage's text with its accumulated errors; dispose releases it.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import java.util.Collection;

interface ErrorController {
    boolean textChanged(String validTextForLaterStages, Collection<String> errors);

    void dispose();
}
