package com.fenvetro.tos.thinkscript.util;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptDefinition;

import java.util.function.BiConsumer;

public class ThinkScriptDebugging {

	/**
	 * Null means bytecode debugging is off; both isByteCodeDebugEnabled and debugByteCode test
	 * this field.
	 */
	private static BiConsumer<ScriptDefinition, GenerationResult> compiledScriptConsumer = null;

	private ThinkScriptDebugging() {
		// no instances
	}

	public static boolean isByteCodeDebugEnabled() {
		return compiledScriptConsumer != null;
	}

	public static void debugByteCode(ScriptDefinition sd, GenerationResult generationResult) {
		if (compiledScriptConsumer == null) {
			return;
		}
		compiledScriptConsumer.accept(sd, generationResult);
	}

	/**
	 * Set the consumer that will observe generated scripts.
	 * The consumer is invoked with a script and its corresponding generation result.
	 * @param consumer the consumer to set, {@code null} disables debugging
	 */
	public static void setCompiledScriptConsumer(BiConsumer<ScriptDefinition, GenerationResult> consumer) {
		// Passing null switches debugging off, so later debugByteCode calls return at once.
		compiledScriptConsumer = consumer;
	}
}
