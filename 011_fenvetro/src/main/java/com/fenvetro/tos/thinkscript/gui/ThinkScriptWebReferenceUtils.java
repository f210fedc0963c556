/*
 * Builds the reference page URL for a study from the base URL, the preview path passed through
 * addLafSuffix, a library folder and the escaped study name.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.toschart.util.CommonWebReferenceUtils;

public class ThinkScriptWebReferenceUtils {
    public static String composeScriptReferencePath(String scriptName, String refEngineUrl) {
        // A null base URL yields null, so callers must handle a missing link.
        if (refEngineUrl == null) {
            return null;
        }
        StringBuilder urlString = new StringBuilder(refEngineUrl);
        urlString.append(CommonWebReferenceUtils.addLafSuffix("/preview/"));
        boolean isCandlestick = StudiesGroups.CANDLESTICK_STUDIES.contains(scriptName);
        // Names in CANDLESTICK_STUDIES go under the candlestick patterns folder, and all others go
        // under the studies library.
        urlString.append(isCandlestick ? "charts/Patterns/candlestick-patterns-library/" : "studies/studies-library/")
            .append(CommonWebReferenceUtils.escapeSymbols(scriptName));
        return urlString.toString();
    }

    private ThinkScriptWebReferenceUtils() { }
}
