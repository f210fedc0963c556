/*
 * Listener whose every callback returns at once, for places that need a TSRecalculationListener
 * where nothing should react; its onCalculateBar declares no exception.
 */
package com.fenvetro.tos.thinkscript.data;

public class TSRecalculationListenerPlaceHolder implements TSRecalculationListener{
    @Override
    public void onCalculateBar(int bar) {}

    @Override
    public void onReset(int lastIndex) {}

    @Override
    public void onReinitData() {}

    @Override
    public void onError(String string) {}

    @Override
    public void onScriptClose() {}

    @Override
    public void onCall(String key) {}

    @Override
    public void onDebug(int id, double value) {}
}
