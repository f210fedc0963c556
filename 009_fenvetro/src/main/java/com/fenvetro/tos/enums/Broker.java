/*
 * Lists order routing destinations, each with a string id and a visibility flag, and builds three
 * read-only broker-to-name tables from them once, when the class loads. The static block walks the
 * constants in declaration order. Each constant goes into the full id map, and visible ones also
 * go into a second map under a shortened display name. A copy of that second map, minus four
 * constants, becomes the external map. parseString maps a raw id string back to its constant.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public enum Broker implements KeyId<String> {
	MANUAL("MANUAL"),
	SIG_FIX("SIG FIX"),
	NOM_FIX("NOM FIX", false),
	CITI_FIX("CITI FIX"),
	CITI_GOES("CITI GOES", false),
	CITI_PHONE("CITI Phone", false),
	CITI_LIQUID("CITI Liquid", false),
	NKNIGHT_FIX("NKNIGHT FIX"),
	CITADEL_FIX("CITADEL FIX"),
	CITADEL_LIQUID("CITADEL Liquid", false),
	CITADEL_TOS("CITADEL TOS", false),
	ATD_FIX("ATD FIX", false),
	ATD_TOS("ATD TOS", false),
	ARCA_FIX("ARCA FIX"),
	MERRILL_FIX("MERRILL FIX"),
	MERRILL_LIQUID("MERRILL Liquid", false),
	MORGAN_FIX("MORGAN FIX"),
	CE_FIX("CE FIX"),
	CE_FOMA_FIX("CE_FOMA FIX"),
	EDGX_FIX("EDGX FIX", false),
	EDGX_FOMA_FIX("EDGX_FOMA FIX", false),
	CITADEL_X("CITADEL_X FIX"),
	CITADEL_NMS("CITADEL_NMS FIX"),
	CITADEL_OTC("CITADEL_OTC FIX"),
	CITADEL_A("CITADEL_A FIX"),
	CSTEWART_FIX("CSTEWART FIX"),
	CME_FIX("CME FIX"),
	CME_A_FIX("CME_A FIX"),
	NTEFUTURES_FIX("NTEFUTURES FIX"),
	ICE_FIX("ICE FIX"),
	CQG_FIX("CQG FIX"),
	GFT_FIX("GFT FIX", false),
	GAIN_FIX("GAIN FIX", false),
	FX360T_FIX("FX360T FIX"),
	TSIGMA_FIX("TSIGMA FIX"),
	WOLVERINE_FIX("WOLVERINE FIX"),
	PENSON_FIX("PENSON FIX", false),
	PENSON_PHONE("Penson Phone", false),
	GHCO_FIX("GHCO FIX", false),
	XFA_PHONE("XFA Phone", false),
	PRIVATE("PRIVATE"),
	AUTOTRADE("AUTOTRADE"),
	MFUNDS("MFUNDS"),
	TPDROP("TPDROP FIX"),
	LIQUID("LIQUID FIX"),
	SPEEDROUTE("SPEEDROUTE FIX", true),
	SPEEDROUTE2("SPEEDROUTE2 FIX", true),
	CITADEL_24H("CITADEL_24H FIX"),
	ERISX("ERISX FIX"),
	NKNIGHT2_FIX("NKNIGHT2 FIX"),
	SIG2_FIX("SIG2 FIX"),
	SIG3_FIX("SIG3 FIX"),
	CITADEL2_FIX("CITADEL2 FIX"),
	NKNIGHT3_FIX("NKNIGHT3 FIX"),
	CE_FOMA2_FIX("CE_FOMA2 FIX"),
	ICE_A_FIX("ICE_A FIX"),
	CQG2_FIX("CQG2 FIX"),
	OTHER("Other", false),
	;

	private final String id;
	private final boolean visible;

	/**
	 * The one-argument form makes the constant visible; only constants built with false stay out
	 * of the visible and external maps.
	 */
	Broker(String id) {
		this(id, true);
	}

	Broker(String id, boolean visible) {
		this.id = id;
		this.visible = visible;
	}

	public String getId() {
		return id;
	}

	public boolean isVisible() {
		return visible;
	}

	private static final Map<Broker, String> KEY_TO_NAME_MAP;
	private static final Map<Broker, String> VISIBLE_KEY_TO_NAME_MAP;
	private static final Map<Broker, String> VISIBLE_EXTERNAL_KEY_TO_NAME_MAP;

	static {
		// EnumMap iterates keys in declaration order, so every map built here lists brokers in the
		// order the constants are written.
		Map<Broker, String> map = new EnumMap<Broker, String>(Broker.class);
		Map<Broker, String> visibleMap = new EnumMap<Broker, String>(Broker.class);
		for (Broker entry : Broker.values()) {
			map.put(entry, entry.getId());
			if (entry.isVisible()) {
				// Every " FIX" substring is removed and surrounding spaces are trimmed, e.g.
				// "LIQUID FIX" becomes "LIQUID" while "MANUAL" stays unchanged.
				visibleMap.put(entry, entry.getId().replace(" FIX", "").trim());
			}
		}
		// A separate copy, so the four removals below affect only the external map and visibleMap
		// still holds MANUAL, PRIVATE, AUTOTRADE and MFUNDS.
		Map<Broker, String> visibleExternalMap = new EnumMap<Broker, String>(visibleMap);
		visibleExternalMap.remove(MANUAL);
		visibleExternalMap.remove(PRIVATE);
		visibleExternalMap.remove(AUTOTRADE);
		visibleExternalMap.remove(MFUNDS);
		// The getters hand out these views, so put or remove on a returned map throws
		// UnsupportedOperationException.
		KEY_TO_NAME_MAP = Collections.unmodifiableMap(map);
		VISIBLE_KEY_TO_NAME_MAP = Collections.unmodifiableMap(visibleMap);
		VISIBLE_EXTERNAL_KEY_TO_NAME_MAP = Collections.unmodifiableMap(visibleExternalMap);
	}

	public static Map<Broker, String> getKeyToNameMap() {
		return KEY_TO_NAME_MAP;
	}

	public static Map<Broker, String> getVisibleKeyToNameMap() {
		return VISIBLE_KEY_TO_NAME_MAP;
	}

	public static Map<Broker, String> getVisibleExternalKeyToNameMap() {
		return VISIBLE_EXTERNAL_KEY_TO_NAME_MAP;
	}

	/**
	 * Matches the raw id exactly and case-sensitively, not the display name: "LIQUID FIX" returns
	 * LIQUID, but "LIQUID" or a null id throws EnumerableNotFoundException.
	 */
	public static Broker parseString(String id) {
		for (Broker msg : values()) {
			if (msg.id.equals(id))
				return msg;
		}
		throw new EnumerableNotFoundException("Can't find Broker with id = " + id);
	}
}
