/*
 * Finds and reads per-user cache files in the application's startup directory. Each file name is
 * built from a base name, a hash of the normalized login and a platform suffix. There are two
 * naming schemes, and loadCache tries the name from getNewCacheFile before the one from
 * getOldCacheFile. A found file is parsed by LayoutConfigUtil.loadPreferences, and only the
 * subtree named by the Node constant is returned.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.IniFile;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CachedLayoutConfigurationManager {

    private static final Logging log = Logging.getLogging(CachedLayoutConfigurationManager.class);

    private CachedLayoutConfigurationManager() {}

    @Nullable
    public static Preferences loadChartEntitiesCache(@NotNull ContextDescriptor cd) {
        return loadCache(cd, Node.CHART_ENTITIES);
    }

    @Nullable
    public static Preferences loadCustomQuotesCache(@NotNull ContextDescriptor cd) {
        return loadCache(cd, Node.CUSTOM_QUOTES);
    }

    @Nullable
    private static Preferences loadCache(@NotNull ContextDescriptor cd, @NotNull Node cacheNode) {
        Objects.requireNonNull(cd, "cd");
        Objects.requireNonNull(cacheNode, "cacheNode");
        // The user code is reduced to a plain login before hashing, so the hash is taken of that
        // login only.
        String loginName = LayoutConfigUtil.normalizeLogin(CurrentUserProperty.KEY.getUserCode(cd));
        String loginHash = LayoutConfigUtil.getLoginHash(loginName);
        // prefer the new file name, fall back to the old one
        File cacheFile = getNewCacheFile(cd, cacheNode.getFileName(), loginHash);
        if (!cacheFile.exists()) {
            cacheFile = getOldCacheFile(cd, cacheNode.getFileName(), loginHash);
        }
        if (!cacheFile.exists()) {
            // When neither file exists, callers get null rather than an empty tree.
            return null;
        }
        log.debug("Loading cache file from disk: " + cacheFile);
        // With this overload, read and parse errors come back as an empty LayoutPreferences rather
        // than null, so node() below still has a tree to work on.
        Preferences preferences = LayoutConfigUtil.loadPreferences(cacheFile, PreferencesLoadListener.get(cd));
        return preferences.node(cacheNode.getNodeName());
    }

    @NotNull
    public static File getOldCacheFile(ContextDescriptor cd, String cacheFileName, String loginHash) {
        String platform = LayoutConfigUtil.getPlatform(cd);
        return getCacheFile(cacheFileName, loginHash, platform);
    }

    @NotNull
    public static File getNewCacheFile(ContextDescriptor cd, String cacheFileName, String loginHash) {
        String platform = LayoutConfigUtil.getPlatformNew(cd);
        return getCacheFile(cacheFileName, loginHash, platform);
    }

    @NotNull
    private static File getCacheFile(String fileName, String login, String platform) {
        // Example: fileName "cache", hash "AbC" and platform "svc" give "cache.AbC.svc.xml", which
        // normalize turns into "cache.abc.svc.xml". A null hash is concatenated as the text
        // "null".
        String name = fileName + ".";
        name += login;
        // A null or empty platform adds no segment, so no double dot appears.
        if (platform != null && !platform.isEmpty())
            name += "." + platform;
        name += "." + LayoutConfigUtil.CONFIGURATION_FILE_EXTENSION;
        return new File(IniFile.getStartupDir(), LayoutConfigUtil.normalize(name));
    }

    /**
     * Each constant pairs the top-level node name read from the file with the base name of the
     * file on disk.
     */
    public enum Node {

        CHART_ENTITIES("PROPERTIES_CACHE", "cache"),
        CUSTOM_QUOTES("CUSTOM_QUOTES_CACHE", "custom_quotes_cache");

        private final String nodeName;
        private final String fileName;

        Node(String nodeName, String fileName) {
            this.nodeName = nodeName;
            this.fileName = fileName;
        }

        public String getNodeName() {
            return nodeName;
        }

        public String getFileName() {
            return fileName;
        }

    }

}
