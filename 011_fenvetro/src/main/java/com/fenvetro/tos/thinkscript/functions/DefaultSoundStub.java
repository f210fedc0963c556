/*
 * Turns a fixed list of four alert sounds into script enum constants; values builds a new array on
 * every call, one constant per sound key, in the order of ALERT_SOUNDS.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.thinkscript.TSLanguageStrategy;

import java.util.ArrayList;
import java.util.List;

public class DefaultSoundStub {
	/**
	 * Private so the class is used only through its static members.
	 */
	private DefaultSoundStub() {

	}

	public static final DefaultSound[] ALERT_SOUNDS = new DefaultSound[]{
			DefaultSound.BELL,
			DefaultSound.DING,
			DefaultSound.RING,
			DefaultSound.CHIMES,
	};

	public static ThinkScriptEnum<String>[] values() {
		List<ThinkScriptEnum<String>> result = new ArrayList<ThinkScriptEnum<String>>();
		for (DefaultSound defaultSound : ALERT_SOUNDS) {
			result.add(TSLanguageStrategy.createSoundConstant(defaultSound.getSoundKey()));
		}
		return result.toArray(new ThinkScriptEnum[result.size()]);
	}
}
