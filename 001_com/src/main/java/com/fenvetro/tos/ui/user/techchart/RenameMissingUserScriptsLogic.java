/*
 * Copies a study missing from user storage into that storage under a prefixed name that does not
 * clash with other scripts. The copy's id is a name-based UUID of the script name and the shared
 * configuration id. Migrating the same script for the same configuration again therefore finds the
 * earlier copy instead of saving another. The base name comes from the names map, falling back to
 * the script's own name.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.thinkscript.util.PatternWizardUtils;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.MissingUserScriptsLogic;
import com.fenvetro.toschart.script.AllScriptsReadonlyStorage;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.UserScriptsStorage;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Migrates missing user scripts into the user storage under a prefixed, unique name.
 */
public class RenameMissingUserScriptsLogic implements MissingUserScriptsLogic {
	private final String prefix;
	private final Map<String, String> names;
	private final String sharedConfigId;

	public RenameMissingUserScriptsLogic(String prefix, Map<String, String> names, String sharedConfigId) {
		this.prefix = prefix;
		this.names = names;
		this.sharedConfigId = sharedConfigId;
	}

	@Override
	public ScriptCode migrateMissingStudy(UserScriptsStorage userScriptsStorage, ScriptEssence original) {
		// The id is deterministic, so an earlier migration of this script for this configuration
		// is returned unchanged.
		String id = combineScriptAndSharedConfigurationIds(original);
		Optional<ScriptCode> migratedStudy = userScriptsStorage.findUserScriptById(id);
		if (migratedStudy.isPresent()) {
			return migratedStudy.get();
		}

		String originalName = getName(original);
		String candidateName = prefix + originalName;

		AllScriptsReadonlyStorage allScripts = new AllScriptsReadonlyStorage(userScriptsStorage);
		// If the prefixed name is already in use, findNewName is asked for a new one.
		if (allScripts.containsName(candidateName)) {
			candidateName = allScripts.findNewName(candidateName);
		}

		ScriptEssence essence = new ScriptEssence(id, original.getBody(), original.takeScriptType());

		ScriptCode result = new ScriptCode(candidateName, essence);

		// The candlestick flag is set only for STUDY scripts whose body PatternWizardUtils
		// recognizes as a user candlestick.
		boolean isCandlestick = essence.takeScriptType() == ScriptType.STUDY
				&& PatternWizardUtils.isUserCandlestick(essence.getBody());
		userScriptsStorage.saveScript(result, isCandlestick);

		return result;
	}

	/**
	 * The names map is keyed by the script's name. Without an entry, the script's own name is
	 * used.
	 */
	private String getName(ScriptEssence essence) {
		String id = essence.getName();
		String currentName = names.get(id);
		if (currentName != null) {
			return currentName;
		}
		return id;
	}

	private String combineScriptAndSharedConfigurationIds(ScriptEssence script) {
		String script_id = script.getName();
		byte[] combined_id_bytes = (script_id + sharedConfigId).getBytes();
		// nameUUIDFromBytes builds a type-3, MD5-based UUID, so the same script name and
		// configuration id always give the same id.
		UUID combined_id = UUID.nameUUIDFromBytes(combined_id_bytes);
		return ScriptCode.formatUuid(combined_id);
	}

}
