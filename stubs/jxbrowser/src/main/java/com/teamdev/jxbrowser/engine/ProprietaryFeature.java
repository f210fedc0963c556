// Stand-in for com.teamdev.jxbrowser.engine.ProprietaryFeature of the outside embedded browser,
// which no registry serves.
package com.teamdev.jxbrowser.engine;

/**
 * A codec an engine may be allowed to use.
 */
public enum ProprietaryFeature {
    AAC,
    H_264
}
