/*
 * Listener for thinkScript filters, adding events for a changed filter and a changed public script
 * to add and remove.
 */
package com.fenvetro.tos.ui.user.scanner.listeners;

import com.fenvetro.tos.scanner.PublicScript;

import java.util.function.Consumer;

public interface ThinkScriptFilterListener extends FilterListener {

    void onChange();

    void onScriptChange(PublicScript script);

    void setOnChange(Runnable onChange);

    void setOnScriptChange(Consumer<PublicScript> onScriptChange);
}
