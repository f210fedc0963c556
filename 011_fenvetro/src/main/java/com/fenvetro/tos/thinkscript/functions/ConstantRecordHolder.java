/*
 * Registers constant records and looks them up case-insensitively, since every key is lowercased.
 * One map is keyed by each record's primary name and is used for family listings; the other is
 * keyed by every name the record lists and is used to resolve references. A failed reference is
 * reported to an ErrorHolder and returns null.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchConstantException;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ConstantRecordHolder {
	/**
	 * Keyed by the lowercased primary name, and iterated in registration order by
	 * getConstantsByFamily.
	 */
	public final Map<String, ConstantRecord> map = new LinkedHashMap<String, ConstantRecord>();

	private final Map<String, ConstantRecord> allConstantNames = new LinkedHashMap<String, ConstantRecord>();

	public void registerConstant(ConstantRecord constantRecord) {
		// A later record with the same lowercased name replaces the earlier one, and LinkedHashMap
		// keeps the original position.
		map.put(constantRecord.getConstantName().toLowerCase(), constantRecord);
		for (String constantName : constantRecord.getConstantNames())
			allConstantNames.put(constantName.toLowerCase(), constantRecord);
	}

	@Nullable
	public ConstantRecord processConstant(String constRef, ErrorHolder context, Token family) {
		// Resolves only names from getConstantNames, so a primary name missing from that list is
		// not found.
		ConstantRecord record = allConstantNames.get(constRef.toLowerCase());
		// The error is recorded against the given token, and the caller still receives null.
		if (record == null)
			context.putError(new NoSuchConstantException(constRef), family);
		return record;
	}

	public Map<String, ConstantRecord> getConstantsByFamily(String family) {
		Map<String, ConstantRecord> result = new LinkedHashMap<String, ConstantRecord>();
		// The family comparison ignores case. Because keys are the names without family, a later
		// record with the same short name overwrites an earlier one.
		for (ConstantRecord record : map.values())
			if (record.getFamily().equalsIgnoreCase(family))
				result.put(record.getNameWithoutFamily(), record);
		return result;
	}

}
