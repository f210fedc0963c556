package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptWebReferenceUtils;

/**
 * Finds the web reference hint of a script, the {@link ThinkScriptUtils#WEB_REFERENCE_ANNOTATION}
 * line, and the address of the script's page in the thinkScript reference.
 */
public class WebReferenceHintUtilities {
    private WebReferenceHintUtilities() {
    }

    /**
     * Whether the script's code carries the web reference annotation.
     */
    public static boolean containsWebReferenceHint(ScriptDefinition essence) {
        String body = essence.getBody();
        return body != null && ThinkScriptUtils.WEB_REFERENCE_ANNOTATION_PATTERN.matcher(body).find();
    }

    /**
     * The address of the script's page under the reference address; null when there is no
     * reference address.
     */
    public static String composeScriptReferencePath(ScriptDefinition essence, String referenceUrl) {
        return ThinkScriptWebReferenceUtils.composeScriptReferencePath(essence.getName(), referenceUrl);
    }
}
