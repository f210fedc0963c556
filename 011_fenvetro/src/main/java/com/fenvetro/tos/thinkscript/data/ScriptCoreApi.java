package com.fenvetro.tos.thinkscript.data;

/**
 * Data object that contains basic information required for script functioning.
 * If single point of information is required ({@link ScriptExpansionConfigurationAPI}) is prefer.
 */
public interface ScriptCoreApi extends ScriptCoreConfigurationApi, ScriptCoreExtras, ScriptExpansionConfigurationAPI {}
