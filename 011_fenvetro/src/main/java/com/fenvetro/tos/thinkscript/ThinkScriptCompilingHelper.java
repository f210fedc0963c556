/*
 * Compiles script bodies into GenerationResults and keeps them in an LRU cache keyed by body and
 * language strategy. A body that fails to compile is passed once through the code-port cache and
 * compiled again. The second outcome is what gets cached. Also holds the shared study groups,
 * script collections and language strategies that callers pass into getClass.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.codeport.CodePortCache;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.runtime.RuntimeUtils;
import com.fenvetro.tos.thinkscript.script.GeneratorAndPlainList;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;
import com.fenvetro.util.LRUCache;
import com.fenvetro.util.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper of {@link CompileUtils} with a cache of generated scripts.
 */
public class ThinkScriptCompilingHelper {
	/**
	 * Reinitializing here leaves the returned study ready for calculation.
	 */
	@NotNull public static ScriptPublicApi createInstance(ThinkScriptCalculator mi, GenerationResult generated){
		ScriptPublicApi study = CompileUtils.newScriptInstance(
				generated, mi, ThinkScriptGuiImpl.CUSTOM_QUOTES
		);
		study.reinitData();
		return study;
	}

	/**
	 * Read and incremented only inside the synchronized getNextId.
	 */
	private static long definedClassCounter;

	/**
	 * Key of body text plus strategy; the study name is not part of it, so studies with equal
	 * bodies share one result compiled under the first name seen.
	 */
	private static class ClassKey extends Pair<String, LanguageStrategy>{
		private ClassKey(String first, LanguageStrategy second){
			super(first, second);
		}
	}

	private static final int INITIAL_MAX_SIZE = 16384;

	/**
	 * Registered as an MBean and starts with 16384 entries at most; setMaxCacheSize changes the
	 * limit.
	 */
	private static final LRUCache<ClassKey, GenerationResult> BODY2CLASS =
		new LRUCache<>("body2class", INITIAL_MAX_SIZE).registerMBean();

	public static final StudiesGroups HAS_SOURCE_OR_PERMISSION_INSPECTOR =
		StudiesGroups.createStudyGroupForInspector(StudiesGroups.HAS_SOURCE_OR_PERMISSION);

	public static final StudiesGroups CUSTOM_COLUMN_STUDY_GROUP =
		StudiesGroups.createStudyGroup(StudiesGroups.CUSTOM_COLUMNS_FILTER);

	public static final StudiesGroups CUSTOM_COLUMNS_STUDY_INSPECTOR =
		StudiesGroups.createStudyGroupForInspector(StudiesGroups.CUSTOM_COLUMNS_FILTER);

	public static final ScriptCollection CUSTOM_COLUMNS_SCRIPT_COLLECTION =
		new ScriptCollectionImpl(CUSTOM_COLUMN_STUDY_GROUP);

	public static final StudiesGroups ALL_STUDIES =
		StudiesGroups.createStudyGroup(StudiesGroups.HAS_SOURCE);

	public static final StudiesGroups INSPECTOR_ALL_STUDIES =
		StudiesGroups.createStudyGroupForInspector(StudiesGroups.HAS_SOURCE);

	public static final ScriptCollection ALL_STUDIES_SCRIPTS_COLLECTION =
		new ScriptCollectionImpl(ALL_STUDIES);

	/**
	 * Column scripts may return label text, while alert scripts may not.
	 */
	public static final TSLanguageStrategy SCRIPT_COLUMNS_STRATEGY = new TextResultLanguageStrategy(true);
	public static final TSLanguageStrategy  SCRIPT_ALERTS_STRATEGY = new TextResultLanguageStrategy(false);
	public static final TSLanguageStrategy  SCANNER_STRATEGY = ScannerLanguageStrategy.getInstance();

	public static GenerationResult getClass(String studyName, String scriptBody,
		LanguageStrategy languageStrategy, ScriptCollection scriptCollection
	){
		if (scriptBody == null){
			throw new IllegalArgumentException("No script body");
		}
		final ClassKey key = new ClassKey(scriptBody, languageStrategy);
		// Compiles only on a cache miss. The collection is not in the key, so a hit ignores the
		// collection passed in.
		return BODY2CLASS.computeIfAbsent(key, k -> codePortIfNeeded(languageStrategy, scriptCollection,
				new ScriptDefinition(studyName, scriptBody)));
	}

	private static GenerationResult codePortIfNeeded(LanguageStrategy languageStrategy,
		ScriptCollection scriptCollection, ScriptDefinition sd)
	{
		GeneratorAndPlainList context = CompileUtils.process(sd, languageStrategy, scriptCollection);

		IListScriptingException errors = context.getGenerationResult().getErrors();
		if (!errors.isEmpty()){
			// Porting rewrites the body using the reported errors, with logging on; the
			// definition's body is replaced before the single recompile.
			String scriptBody = codePort(sd.getBody(), true, errors, scriptCollection);
			sd.setBody(scriptBody);
			context = CompileUtils.process(sd, languageStrategy, scriptCollection);
		}
		// If there were no errors, this is the first compile's result; otherwise it is the
		// recompile's result, whether or not errors remain.
		return context.getGenerationResult();
	}

	private ThinkScriptCompilingHelper() {}

	public static synchronized long getNextId(){
		// Post-increment, so the first call returns 0.
		return definedClassCounter++;
	}

	public static void setMaxCacheSize(int maxSize) {
		// Locks the cache object while its limit changes.
		synchronized (BODY2CLASS){
			BODY2CLASS.setMaxSize(maxSize);
		}
	}

	public static int getCacheSize(){
		return BODY2CLASS.size();
	}

	public static int getMaxCacheSize(){
		return BODY2CLASS.getMaxSize();
	}

	public static String codePort(String scriptBody, boolean needLogging, IListScriptingException errors,
			ScriptCollection scriptCollection){
		CodePortCache cache = getCodePortCache();
		return cache.codePort(scriptBody, needLogging, errors, scriptCollection);
	}

	public static String formulaPort(String scheme, ScriptCollection scriptCollection, LanguageStrategy languageStrategy) {
		// Uses a fresh study name and keeps only the possibly ported body. The generation result
		// is dropped and never cached, and a body that compiles cleanly comes back unchanged.
		ScriptDefinition sd = new ScriptDefinition(RuntimeUtils.getNextStudyName(), scheme);
		codePortIfNeeded(languageStrategy, scriptCollection, sd);
		return sd.getBody();
	}

	/**
	 * Declared after SCRIPT_ALERTS_STRATEGY, so static initialization has already built that
	 * strategy when this cache is constructed.
	 */
	private static final CodePortCache CODE_PORT_CACHE = new CodePortCache(SCRIPT_ALERTS_STRATEGY);
	public static CodePortCache getCodePortCache() {
		return CODE_PORT_CACHE;
	}
}
