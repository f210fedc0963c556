/*
 * Keeps a client-side cache of public scripts, split into scanner criteria and all other types,
 * and updates it from three sources: a full GET_PUBLIC_SCRIPTS load sent whenever the connection
 * status becomes CONNECTED, replies to update requests, and pushed PublicScriptMessage events.
 * Both request kinds share one RequestListener that routes by request method. Every change is
 * merged into the maps and then pushed to the registered agents: a full load as the matching whole
 * map, a single update as the script itself.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.api.PublicScriptUniquenessException;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.invoker.beans.WatchListDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.messages.PublicScriptMessage;
import com.fenvetro.tos.scanner.PublicScript;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * PublicScriptCentral contains all PublicScripts (scanner criteria and custom columns) available to client
 */
public class PublicScriptCentral extends BaseCentral<PublicScriptAgent> {

    public static final PropertyKey<PublicScriptCentral> KEY = new PropertyKey<PublicScriptCentral>(PublicScriptCentral.class, false);
    /**
     * Format string whose one %s slot is filled with the script name when the server rejects a
     * duplicate name.
     */
    public static final String PUBLIC_SCRIPT_NAME_EXISTS_MSG = LocalizerHook.getString_u("clientbase.centrals.PublicScriptCentral.PublicScriptNameExistsMsg",
        "PublicScript with specified name already exists: %s");

    /*
     * A public script is always cached in this central no matter
     * if there are any agents listening for them
     */
    private final Map<String, PublicScript> publicScripts = new TreeMap<String, PublicScript>(String.CASE_INSENSITIVE_ORDER); // ScriptType.SCANNER_CRITERIA
    /**
     * Both maps use case-insensitive keys, so names that differ only in case share one entry and
     * the later script replaces the earlier.
     */
    private final Map<String, PublicScript> customColumns = new TreeMap<String, PublicScript>(String.CASE_INSENSITIVE_ORDER); // all other script types

    private final RequestListener requestListener = new RequestListener() {
        public void requestCompleted(Request request) {
            if (request.getMethod() == WatchListDescriptor.UPDATE_PUBLIC_SCRIPT) {
                handleUpdateRequest(request);
            } else if (request.getMethod() == WatchListDescriptor.GET_PUBLIC_SCRIPTS) {
                // Unchecked cast that takes the GET_PUBLIC_SCRIPTS result to be a list of scripts.
                // A null result fails fast in processGetPublicScripts.
                List<PublicScript> result = (List<PublicScript>) request.getResult();
                processGetPublicScripts(result);
            }
        }
    };

    public PublicScriptCentral(ContextDescriptor cd) {
        super(cd, KEY);

        final PropertyListener requestSender = new PropertyListener() {
            public void propertyFired(PropertyKey<?> key) {
                // Runs on every status change, so each reconnect reloads all script types. Other
                // keys and other statuses are ignored.
                if (key == ConnectionStatus.KEY && ConnectionStatus.KEY.getValue(cd) == ConnectionStatus.CONNECTED) {
                    new Request(this, cd, WatchListDescriptor.GET_PUBLIC_SCRIPTS,
                        new Object[]{PublicScript.ScriptType.ANY})
                        .setListener(requestListener).send();
                }
            }
        };

        final MessageListener messageListener = new MessageListener() {
            @Override
            public void messageReceived(MessageBase message) {
                if (message instanceof PublicScriptMessage) {
                    PublicScript publicScript = ((PublicScriptMessage) message).getPublicScript();
                    processPublicScriptUpdated(publicScript);
                }
            }
        };

        // Single-script changes pushed in this message category arrive through this agent, apart
        // from this client's own update requests.
        final MessageAgent messageAgent = new MessageAgent(cd);
        messageAgent.setListener(messageListener);
        messageAgent.setSubscription(MessageCategory.PUBLIC_SCRIPT_MANAGEMENT);

        cd.addAndFireListener(ConnectionStatus.KEY, requestSender);
    }


    /**
     * Returns the live cache map, not a copy, so callers see later updates.
     */
    public Map<String, PublicScript> getPublicScripts() {
        return publicScripts;
    }

    public Map<String, PublicScript> getCustomColumns() {
        return customColumns;
    }

    public void updatePublicScript(PublicScript publicScript) {
        new Request(this, cd, WatchListDescriptor.UPDATE_PUBLIC_SCRIPT, new Object[]{publicScript})
            .setListener(requestListener).send();
    }

    /**
     * On error, only a name-uniqueness failure is shown to the user, and other errors leave the
     * cache unchanged without notice. On success, the script returned by the server, not the one
     * sent, is cached.
     */
    private void handleUpdateRequest(Request request) {
        if (request.checkError()) {
            PublicScript publicScript = (PublicScript) request.getParams()[0];
            if (request.getError() instanceof PublicScriptUniquenessException) {
                Dialogs.showErrorLater(null, String.format(PUBLIC_SCRIPT_NAME_EXISTS_MSG, publicScript.getName()));
            }
        } else {
            PublicScript publicScript = (PublicScript) request.getResult();
            processPublicScriptUpdated(publicScript);
        }
    }

    private void processPublicScriptUpdated(PublicScript publicScript) {
        if (publicScript.getType() == PublicScript.ScriptType.SCANNER_CRITERIA) {
            this.publicScripts.put(publicScript.getName(), publicScript);
        } else {
            this.customColumns.put(publicScript.getName(), publicScript);
        }
        for (PublicScriptAgent agent : agents) {
            agent.processPublicScriptUpdated(publicScript);
        }
    }

    /**
     * Merges the loaded scripts into the maps without removing entries that are missing from the
     * list. Then it hands each agent the full map for its type: scanner-criteria agents get the
     * criteria map, all others get the custom-column map.
     */
    private void processGetPublicScripts(Collection<PublicScript> publicScripts) {
        Objects.requireNonNull(publicScripts, "publicScripts");
        for (PublicScript publicScript : publicScripts) {
            if (publicScript.getType() == PublicScript.ScriptType.SCANNER_CRITERIA)
                this.publicScripts.put(publicScript.getName(), publicScript);
            else
                this.customColumns.put(publicScript.getName(), publicScript);
        }
        for (PublicScriptAgent agent : agents) {
            if (agent.getScriptType() == PublicScript.ScriptType.SCANNER_CRITERIA)
                agent.processPublicScriptsChanged(this.publicScripts);
            else
                agent.processPublicScriptsChanged(this.customColumns);
        }
    }
}
