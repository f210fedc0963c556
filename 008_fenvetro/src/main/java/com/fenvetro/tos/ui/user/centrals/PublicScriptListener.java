/*
 * Callback for PublicScriptAgent: a whole map after a full load, or one updated script.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.scanner.PublicScript;

import java.util.Map;

public interface PublicScriptListener {

    void publicScriptsChanged(Map<String, PublicScript> publicScripts);

    void publicScriptUpdated(PublicScript publicScript);
}
