package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.tos.gui.util.Browser;
import com.teamdev.jxbrowser.browser.callback.CreatePopupCallback;
import com.teamdev.jxbrowser.engine.RenderingMode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.Map;

/**
 * The {@code StaticContext} class provides shared static state: one JxBrowser engine per
 * {@link RenderingMode} and a common popup handler.
 */
public final class StaticContext {
    /**
     * Holds at most one engine per rendering mode. Closing an engine removes its entry, so the
     * next request creates a new engine with a new data directory.
     */
    private static final Map<RenderingMode, EngineWithData> ENGINES = new EnumMap<>(RenderingMode.class);
    private static final CreatePopupCallback POPUP_HANDLER = params -> {
        Browser.openURL(params.targetUrl());
        // Popups never open inside the engine. The target URL goes to Browser.openURL instead.
        return CreatePopupCallback.Response.suppress();
    };

    private StaticContext() {}

    /**
     * Returns the current JxBrowser Engine.
     *
     * @return the current JxBrowser Engine
     */
    public static JXBrowserEngine getBrowserEngine() {
        return getBrowserEngine(RenderingMode.OFF_SCREEN);
    }

    /**
     * Returns the current JxBrowser Engine with specified {@link RenderingMode}.
     *
     * @param renderingMode the rendering mode to use
     * @return the current JxBrowser Engine
     */
    public static JXBrowserEngine getBrowserEngine(RenderingMode renderingMode) {
        // A new engine and data directory are created only for a mode that has no entry. If
        // creation throws, nothing is stored.
        EngineWithData engine = ENGINES.computeIfAbsent(renderingMode, StaticContext::createEngine);
        return engine.getBrowserEngine();
    }

    private static EngineWithData createEngine(RenderingMode renderingMode) {
        DataDirectory dataDir = DataDirectory.create();
        Path dataPath = Paths.get(dataDir.getPath());
        JXBrowserEngine browserEngine = JXBrowserEngine.create(dataPath, renderingMode, () -> onEngineClosed(renderingMode));
        return new EngineWithData(browserEngine, dataDir);
    }

    private static void onEngineClosed(RenderingMode renderingMode) {
        // If the entry is already gone, remove returns null and the call does nothing. The
        // directory is deleted when the cache is cleared on close; otherwise it is only released
        // and its data kept.
        EngineWithData engine = ENGINES.remove(renderingMode);
        if (engine != null) {
            if (engine.browserEngine.isClearCacheOnClose()) {
                engine.getDataDir().delete();
            } else {
                engine.getDataDir().release();
            }
        }
    }

    /**
     * Returns the popup handler for this context.
     *
     * @return the popup handler for this context
     */
    public static CreatePopupCallback getPopupHandler() {
        return POPUP_HANDLER;
    }

    private static class EngineWithData {
        private final JXBrowserEngine browserEngine;
        private final DataDirectory dataDir;

        public EngineWithData(JXBrowserEngine browserEngine, DataDirectory dataDir) {
            this.browserEngine = browserEngine;
            this.dataDir = dataDir;
        }

        public JXBrowserEngine getBrowserEngine() {
            return browserEngine;
        }

        public DataDirectory getDataDir() {
            return dataDir;
        }
    }
}
