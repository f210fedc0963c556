/*
 * Gives UI code access to the public scripts cached in PublicScriptCentral and relays the
 * central's change events to one listener. Static helpers look the central up in a context and
 * return null or an empty map when none is registered. Instances pass on single-script updates
 * only for the script type they were created with. Whole-map refreshes are passed on as the
 * central chose them.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.Map;

public class PublicScriptAgent extends BaseAgent<PublicScriptCentral> {

    private PublicScriptListener listener;
    private final PublicScript.ScriptType scriptType;

    public PublicScriptAgent(ContextDescriptor cd, PublicScript.ScriptType scriptType) {
        super(cd, PublicScriptCentral.KEY);
        this.scriptType = scriptType;
    }

    public void setListener(PublicScriptListener listener) {
        this.listener = listener;
    }

    /**
     * Picks the scanner-criteria map for SCANNER_CRITERIA and the custom-column map for every
     * other type. The central keys both maps case-insensitively, so "Abc" finds "ABC".
     */
    public static PublicScript getPublicScript(ContextDescriptor cd, String publicScriptName,
        PublicScript.ScriptType scriptType) {
        PublicScriptCentral central = PublicScriptCentral.KEY.getValue(cd);
        if (central != null) {
            Map<String, PublicScript> scripts = scriptType == PublicScript.ScriptType.SCANNER_CRITERIA ?
                central.getPublicScripts() : central.getCustomColumns();
            return scripts.get(publicScriptName);
        }
        return null;
    }

    public static String getPublicScriptBody(ContextDescriptor cd, String publicScriptName,
        PublicScript.ScriptType scriptType) {
        PublicScript publicScript = getPublicScript(cd, publicScriptName, scriptType);
        return publicScript == null ? null : publicScript.getBody();
    }

    public static Map<String, PublicScript> getPublicScripts(ContextDescriptor cd) {
        PublicScriptCentral central = PublicScriptCentral.KEY.getValue(cd);
        return central != null ? central.getPublicScripts() : Collections.<String, PublicScript>emptyMap();
    }

    public static Map<String, PublicScript> getCustomColumns(ContextDescriptor cd) {
        PublicScriptCentral central = PublicScriptCentral.KEY.getValue(cd);
        return central != null ? central.getCustomColumns() : Collections.<String, PublicScript>emptyMap();
    }

    /**
     * Sends an asynchronous update request, so the cached script changes only when the reply
     * arrives. Nothing happens when no central is registered.
     */
    public static void createOrUpdatePublicScript(ContextDescriptor cd, PublicScript publicScript) {
        PublicScriptCentral central = PublicScriptCentral.KEY.getValue(cd);
        if (central != null) {
            central.updatePublicScript(publicScript);
        }
    }

    void processPublicScriptsChanged(Map<String, PublicScript> publicScripts) {
        if (listener != null) {
            listener.publicScriptsChanged(publicScripts);
        }
    }

    /**
     * Passes on only scripts whose type equals this agent's type exactly.
     */
    void processPublicScriptUpdated(PublicScript publicScript) {
        if ((publicScript.getType() == scriptType) && listener != null) {
            listener.publicScriptUpdated(publicScript);
        }
    }

    public PublicScript.ScriptType getScriptType() {
        return scriptType;
    }
}
