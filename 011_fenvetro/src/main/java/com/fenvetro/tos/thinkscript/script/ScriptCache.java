/*
 * Holds two process-wide LRU caches of compiled scripts, each capped at 1000 entries at first and
 * exposed through JMX. One caches generation results by script name, source and strategy class;
 * only results without errors are stored. The other caches the inputs meta info of referenced
 * studies by source and strategy class. The private singleton registers itself as an MBean when
 * the class loads, and its MBean methods clear, resize and report both caches together.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.script.transformers.CacheKey2;
import com.fenvetro.tos.thinkscript.script.transformers.ThinkScriptTransformer;
import com.fenvetro.util.JmxUtil;
import com.fenvetro.util.LRUCache;

import org.jetbrains.annotations.Nullable;

/**
 * Cache of the generated classes by name/source code. Also includes cache by source code
 * for the meta info of referenced studies.
 * CacheKey is composed by name of the script and it's source code.
 * We are using LRU cache.
 */
public class ScriptCache implements ScriptCacheMBean {
    /**
     * Appended to the name of each referenced study compiled, to make the name unique.
     */
    private static int referencedId;

    /**
     * Initial capacity of both caches; setMaxSize can change it later.
     */
    private final static int MAX_CACHE_SIZE = 1000;

    /**
     * Referenced studies meta info
     */
    private final static LRUCache<CacheKey2, InputsMetaInfoModel> REFERENCED_TS_STUDIES =
        new LRUCache<CacheKey2, InputsMetaInfoModel>("script.referenced", MAX_CACHE_SIZE).registerMBean();

    /**
     * Generation results without errors, by script name, source and language strategy.
     */
    private final static LRUCache<CacheKey, GenerationResult> CLASS_CACHE =
        new LRUCache<CacheKey, GenerationResult>("script.class", MAX_CACHE_SIZE).registerMBean();

    /**
     * Creating the singleton calls the constructor, which registers the MBean once when the class
     * is initialized.
     */
    private final static ScriptCache INSTANCE = new ScriptCache();

    private ScriptCache() {
        JmxUtil.registerMBean(this);
    }

    public static ScriptCache getInstance() {
        return INSTANCE;
    }

    @Override
    public void clearCache() {
        REFERENCED_TS_STUDIES.clear();
        CLASS_CACHE.clear();
    }

    @Override
    public void setMaxSize(int size) {
        // Both caches get the same limit, so getMaxSize can report just one of them.
        CLASS_CACHE.setMaxSize(size);
        REFERENCED_TS_STUDIES.setMaxSize(size);
    }

    @Override
    public int getMaxSize() {
        return CLASS_CACHE.getMaxSize();
    }

    @Override
    public int getClassSize() {
        return CLASS_CACHE.size();
    }

    @Override
    public int getReferencedSize() {
        return REFERENCED_TS_STUDIES.size();
    }

    @Nullable
    public static InputsMetaInfoModel getReferencedInputsMeta(final String refName,
        final SourceCodeSource transformer, final LanguageStrategy languageStrategy,
        final ScriptCollection scriptCollection)
    {
        // Loads the referenced study's text and compiles it with the strategy the caller's
        // strategy chooses for references. The meta info is cached by body and strategy class, not
        // by refName, so two names with the same body share one entry. A missing study or a
        // compile with errors returns null and caches nothing, so the next lookup compiles again.
        ThinkScriptTransformer.EmbeddedStudyText studyText = transformer.getSourceCode(refName, scriptCollection);
        if (studyText == null) {
            return null;
        }
        String source = studyText.getScriptBody();
        LanguageStrategy strategy = languageStrategy.getLanguageStrategyForReferences();
        CacheKey2 key = new CacheKey2(source, strategy.getClass());
        InputsMetaInfoModel info = REFERENCED_TS_STUDIES.get(key);
        if (info == null) {
            // Each compile gets a new name, such as "MyStudy0" and then "MyStudy1", because
            // referencedId rises on every cache miss.
            ScriptDefinition sd = new ScriptDefinition(refName + referencedId++, source);
            GeneratorAndPlainList plainList = CompileUtils.process(sd, strategy, scriptCollection);
            GenerationResult result = plainList.getGenerationResult();
            if (result.hasErrors()) {
                return null;
            }
            info = result.getMetaInfo();
            REFERENCED_TS_STUDIES.put(key, info);
        }
        return info;
    }

    public static void remove(CacheKey key) {
        CLASS_CACHE.remove(key);
    }

    public static void put(CacheKey key, GenerationResult value) {
        CLASS_CACHE.put(key, value);
    }

    public static GenerationResult get(CacheKey key) {
        return CLASS_CACHE.get(key);
    }

    /**
     * Generates the class for the script, taking it from the cache when present.
     * Results without errors are cached.
     *
     * @return GenerationResult
     */
    public static GenerationResult generate(ScriptDefinition essence, LanguageStrategy languageStrategy,
        ScriptCollection scriptCollection) {
        // The key covers name, body and strategy class, so the same body under another name or
        // strategy is compiled and cached separately.
        CacheKey key = new CacheKey(essence.getName(), essence.getBody(), languageStrategy.getClass());
        GenerationResult result = get(key);
        if (result != null) {
            // Only error-free results are ever stored, so a cached result with errors means the
            // cache holds something put there directly.
            if (result.hasErrors()) {
                throw new IllegalStateException("should not be cached with error");
            }
            // class name that was calculated should match with the class that is cached.
            String actualName = result.getResult().getSimpleName();
            // Checks that the cached class's simple name matches the name the definition computes
            // now; a mismatch throws instead of returning a class under the wrong name.
            String expectedName = essence.createClassName();
            if (!actualName.equals(expectedName)) {
                throw new IllegalStateException("Internal error: " + actualName + " " + expectedName);
            }
            return result;
        }
        result = CompileUtils.generateClassNoCaching(essence, languageStrategy, scriptCollection);

        // Failed results are not cached, so a script with errors is compiled again on each call.
        if (!result.hasErrors()) {
            put(key, result);
        }
        return result;
    }


    /**
     * Equality and hash use all three fields, which must not be null because both methods call
     * methods on them.
     */
    public static class CacheKey {
        private final String name;
        private final String source;
        private final Class<? extends LanguageStrategy> strategyClass;

        public CacheKey(String name, String source, Class<? extends LanguageStrategy> strategyClass) {
            this.name = name;
            this.source = source;
            this.strategyClass = strategyClass;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            CacheKey cacheKey = (CacheKey) o;

            if (!name.equals(cacheKey.name)) {
                return false;
            }
            if (!source.equals(cacheKey.source)) {
                return false;
            }
            return strategyClass.equals(cacheKey.strategyClass);

        }

        @Override
        public int hashCode() {
            int result = name.hashCode();
            result = 31 * result + source.hashCode();
            result = 31 * result + strategyClass.hashCode();
            return result;
        }

        @Override
        public String toString() {
            // Prints the source length rather than the source, which keeps log lines short.
            return "CacheKey{" +
                "name='" + name + '\'' +
                ", source.size='" + source.length() + '\'' +
                '}';
        }
    }

    /**
     * Supplies a referenced study's text by name; a null return makes getReferencedInputsMeta
     * return null.
     */
    public static interface SourceCodeSource {
        @Nullable
        ThinkScriptTransformer.EmbeddedStudyText getSourceCode(String refName, ScriptCollection scriptCollection);
    }
}
