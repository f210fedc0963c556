/*
 * Single shared strategy for scanner scripts. It passes the scanner function provider and false to
 * the base strategy and uses the CUSTOM_QUOTES GUI. It reports no text output: getTextResult
 * returns null and doesAllowTextResult returns false.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

public class ScannerLanguageStrategy extends TSLanguageStrategy {

    private static final ScannerLanguageStrategy INSTANCE = new ScannerLanguageStrategy();

    private ScannerLanguageStrategy() {
        super(ServerSideFunctions.createScannerFunctionProvider(), false);
    }

    public static ScannerLanguageStrategy getInstance() {
        return INSTANCE;
    }

    @Override
    public ThinkScriptGui createThinkScriptGui() {
        return ThinkScriptGuiImpl.CUSTOM_QUOTES;
    }

    @Override
    public TSResult getTextResult(ThinkScriptGui thinkScriptGui, ScriptPublicApi study) {
        return null;
    }

    @Override
    public boolean doesAllowTextResult() {
        return false;
    }
}
