package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.toschart.patterns.model.PatternScanModel;

/**
 * Property key for accessing pattern scan parameters.
 *
 * @see PatternScanModel
 */
public class PatternsScanParameters extends PropertyKey<PatternScanModel> {
    /**
     * Shared single instance; lookups of the pattern scan model go through this key.
     */
    public static final PatternsScanParameters KEY = new PatternsScanParameters();
}
