/*
 * Memoises ported script bodies in an LRU cache keyed only by the source text, with the size
 * adjustable through the JMX interface the class implements. A miss runs CodePort.getNewBody and
 * stores the result unless the maximum size is zero.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.util.JmxUtil;
import com.fenvetro.util.LRUCache;

public class CodePortCache implements CodePortCacheMBean {

    private static final Logging log = Logging.getLogging(CodePortCache.class);

    private final LanguageStrategy languageStrategy;
    /**
     * The cache starts with room for 32 entries and registers as its own MBean, separate from this
     * object registered in the constructor.
     */
    private final LRUCache<String, String> cache = new LRUCache<> ("CodePort", 32).registerMBean();

    public CodePortCache(LanguageStrategy languageStrategy) {
        this.languageStrategy = languageStrategy;

        JmxUtil.registerMBean(this);
    }

    @Override
    public void setMaxSize(int maxSize) {
        cache.setMaxSize(maxSize);
    }

    @Override
    public int getMaxSize() {
        return cache.getMaxSize();
    }

    @Override
    public int getSize() {
        return cache.size();
    }

    public LanguageStrategy getLanguageStrategy() {
        return languageStrategy;
    }

    public String codePort(String src, boolean needLogging, IListScriptingException errors, ScriptCollection scriptCollection) {
        assert src != null;
        // On a hit, errors, scriptCollection and needLogging are ignored, because the key holds
        // only the source.
        String ret = cache.get(src);
        if (ret != null) {
            return ret;
        }
        ret = uncachedCodePort(src, needLogging, errors, scriptCollection);
        // A maximum size of zero turns off storing, so every call then ports again.
        if (cache.getMaxSize() > 0) {
            cache.put(src, ret);
        }
        return ret;
    }

    private String uncachedCodePort(String src, boolean needLogging, IListScriptingException errors, ScriptCollection scriptCollection) {
        String result = CodePort.getNewBody(src, languageStrategy, errors, scriptCollection);
        if (needLogging) {
            if (log.debugEnabled()) {
                String originalNoSpaces = ThinkScriptUtils.removeSpaces(src);
                String resultNoSpaces = ThinkScriptUtils.removeSpaces(result);
                // The port is logged only when it differs from the source after removing spaces
                // and ignoring case.
                if (!originalNoSpaces.equalsIgnoreCase(resultNoSpaces)) {
                    log.debug("original[" + src + "] ported to [" + result + "]");
                }
            }
        }
        return result;
    }
}
