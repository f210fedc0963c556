/*
 * Records the declare statements of one study as flags, then turns them into checks and generated
 * property registrations. Each declare token goes to onDeclare, which sets flags and reports
 * conflicts to the ErrorHolder; afterProcessing then validates the finished script against those
 * flags, and onGenerateBytecode emits one registerScriptProperty call per flag. Order matters:
 * real_size and not_real_size lock realSize, and only the first subgraph declare passes without an
 * error.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMStaticReferenceImpl;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.exceptions.AddOrderExpectedException;
import com.fenvetro.tos.thinkscript.exceptions.AlreadyDefinedException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchDeclareException;
import com.fenvetro.tos.thinkscript.exceptions.PlotShouldBeDefined;
import com.fenvetro.tos.thinkscript.exceptions.ProhibitedContentException;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.IScriptLogic;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.thinkscript.functions.Declare.FULLRANGE;
import static com.fenvetro.tos.thinkscript.functions.Declare.HIDE_ON_DAILY;
import static com.fenvetro.tos.thinkscript.functions.Declare.HIDE_ON_INTRADAY;
import static com.fenvetro.tos.thinkscript.functions.Declare.LOWER;
import static com.fenvetro.tos.thinkscript.functions.Declare.NOT_REAL_SIZE;
import static com.fenvetro.tos.thinkscript.functions.Declare.NO_CACHING;
import static com.fenvetro.tos.thinkscript.functions.Declare.ONCE_PER_BAR;
import static com.fenvetro.tos.thinkscript.functions.Declare.ON_VOLUME;
import static com.fenvetro.tos.thinkscript.functions.Declare.REAL_SIZE;
import static com.fenvetro.tos.thinkscript.functions.Declare.UPPER;
import static com.fenvetro.tos.thinkscript.functions.Declare.WEAK_VOLUME_DEPENDENCY;
import static com.fenvetro.tos.thinkscript.functions.Declare.ZEROBASE;
import static java.lang.String.format;

public class DeclarePropertiesImpl implements DeclareProperties {
	private static final String SUBGRAPH_DEFINED_EXCEPTION = getString_u("toschart.thinkscript.functions.DeclarePropertiesImpl.SubgraphDefinedException", "Only one declaration defining subgraph can be used");
	private static final String NUMBER_FORMAT_EXCEPTION = getString_u("toschart.thinkscript.functions.DeclarePropertiesImpl.NumberFormatException", "NumberFormatException for %1$s: %2$s");
	private static final String NOT_ALLOWED_IN_STRATAGIES = getString_u("toschart.thinkscript.functions.DeclarePropertiesImpl.NotAllowedInStrategies", "%s not allowed in strategies");

	protected boolean allForOne;
	private boolean fullrange;
	private boolean onceAtBar;

	private boolean isUpperStudy = true;//false only if explicit lower declare done.
	private boolean onVolume;
	private boolean hideOnIntraday;
	private boolean hideOnDaily;
	private boolean zerobase;
	private boolean weakVolumeDependency;
	/**
	 * Default for an upper study; lower and on_volume switch it off unless definedRealSize is
	 * already set.
	 */
	private boolean realSize = true;
	/**
	 * Set by an explicit real_size or not_real_size, after which subgraph declares no longer
	 * change realSize.
	 */
	private boolean definedRealSize;
	/**
	 * Marks that lower, upper or on_volume has been seen once; checkSubgraphDefined reports any
	 * later one.
	 */
	private boolean subgraphDefined;
	private boolean lowMemoryMode;
	/**
	 * Stays Integer.MIN_VALUE unless a debug declare is followed by a valid number.
	 */
	private int loggingRange = Integer.MIN_VALUE;

	/**
	 * Matches the token text against the declare names, ignoring case, and returns false only when
	 * none matches, leaving all flags untouched. A repeated subgraph declare still applies its
	 * flags after the error is recorded, so "declare lower; declare upper;" ends as an upper study
	 * with one error.
	 */
	@Override
	public boolean onDeclare(ErrorHolder errorHolder, Token value) {
		if (LOWER.isEqualsTo(value.image)) {
			isUpperStudy = false;
			// An earlier real_size or not_real_size wins over the subgraph default; a later one
			// simply overwrites realSize.
			if (!definedRealSize) {
				realSize = false;
			}
			checkSubgraphDefined(errorHolder);
		} else if (UPPER.isEqualsTo(value.image)) {
			isUpperStudy = true;
			if (!definedRealSize) {
				realSize = true;
			}
			checkSubgraphDefined(errorHolder);
		} else if (ON_VOLUME.isEqualsTo(value.image)) {
			// Leaves isUpperStudy as it was; only lower clears it.
			onVolume = true;
			if (!definedRealSize) {
				realSize = false;
			}
			checkSubgraphDefined(errorHolder);
		} else if (HIDE_ON_DAILY.isEqualsTo(value.image)) {
			hideOnDaily = true;
		} else if (HIDE_ON_INTRADAY.isEqualsTo(value.image)) {
			hideOnIntraday = true;
		} else if (NO_CACHING.isEqualsTo(value.image)) {
			lowMemoryMode = true;
		} else if (ZEROBASE.isEqualsTo(value.image)) {
			zerobase = true;
		} else if (WEAK_VOLUME_DEPENDENCY.isEqualsTo(value.image)) {
			weakVolumeDependency = true;
		} else if (REAL_SIZE.isEqualsTo(value.image)) {
			realSize = true;
			definedRealSize = true;
		} else if (NOT_REAL_SIZE.isEqualsTo(value.image)) {
			realSize = false;
			definedRealSize = true;
		} else if (isLoggingEnablingDeclare(value)) {
			// Cuts the prefix off the original text, so "DEBUG25" and "debug25" both give 25; a
			// negative number such as "debug-3" parses too.
			String asString = value.image.substring(PRINTCALCDETAILS.length());
			try {
				loggingRange = Integer.parseInt(asString);
			} catch (NumberFormatException e) {
				// A non-numeric tail such as "debugX" is reported as an error and loggingRange
				// keeps its previous value, yet the declare still counts as recognized.
				errorHolder.putError(new NoSuchDeclareException(value.image, format(NUMBER_FORMAT_EXCEPTION, PRINTCALCDETAILS, value)), value);
			}
		} else if (FULLRANGE.isEqualsTo(value.image)) {
			fullrange = true;
		} else if (ONCE_PER_BAR.isEqualsTo(value.image)) {
			onceAtBar = true;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Only the first subgraph declare is accepted silently; every later one adds an
	 * AlreadyDefinedException.
	 */
	private void checkSubgraphDefined(ErrorHolder errorHolder) {
		if (subgraphDefined) {
			errorHolder.putError(new AlreadyDefinedException(SUBGRAPH_DEFINED_EXCEPTION));
		} else {
			subgraphDefined = true;
		}
	}

	private static final String PRINTCALCDETAILS = "debug";

	/**
	 * The prefix test is case-insensitive, so any declare whose name starts with debug, in any
	 * case, takes this branch.
	 */
	public static boolean isLoggingEnablingDeclare(Token value) {
		return value.image.toLowerCase().startsWith(PRINTCALCDETAILS);
	}

	public static void addIntProperty(ScriptMethods scriptMethods, ScriptProperty key, int v) {
		addProperty(scriptMethods, key, ASMPrimitive.valueOf(v), int.class);
	}

	public static void addBooleanProperty(ScriptMethods scriptMethods, ScriptProperty key, boolean v) {
		addProperty(scriptMethods, key, ASMPrimitive.valueOf(v), boolean.class);
	}

	/**
	 * Builds a call to registerScriptProperty on the script's function-call delegate, with the key
	 * passed as a static reference and the value as a primitive typed by vClass, and appends it to
	 * the registerProperties code.
	 */
	private static void addProperty(ScriptMethods scriptMethods, ScriptProperty key, ASMPrimitive v, Class<?> vClass) {
		ASMsomething[] values = {new ASMStaticReferenceImpl(key), v};
		ASMInvokeVirtual invocation = ASMInvokeVirtual.getInvokeVirtual(scriptMethods.functionCallDelegate, "registerScriptProperty", values, ScriptProperty.class, vClass);
		invocation.put(scriptMethods.registerProperties);
	}

	/**
	 * Starts a method named key returning String on asmClass, whose body puts the constant v and
	 * returns it.
	 */
	public static void addStringProperty(ASMClass asmClass, String key, String v) {
		ASMMethod method = ASMHelper.startMethod(asmClass, key, String.class);
		new ASMPrimitive(v, String.class).put(method);
		method.returnObject();
	}

	/**
	 * Runs on the finished script. A script with no plots that does not change global parameters
	 * gets AddOrderExpectedException if it is a strategy and PlotShouldBeDefined otherwise;
	 * strategies also get one ProhibitedContentException for each of on_volume,
	 * weak_volume_dependency and lower that is set.
	 */
	public static void afterProcessing(DeclareProperties thiz, IScriptLogic logic, ErrorHolder errorHolder) {
		if (logic.getPlotNames().isEmpty() && !logic.isChangesGlobalParameters()) {
			if (logic.isStrategy()) {
				errorHolder.putError(new AddOrderExpectedException());
			} else {
				errorHolder.putError(new PlotShouldBeDefined());
			}
		}
		if (logic.isStrategy()) {
			if (thiz.isOnVolume()) {
				// Formatting the constant uses Enum.toString, so the message shows the constant
				// name, e.g. ON_VOLUME.
				errorHolder.putError(new ProhibitedContentException(format(NOT_ALLOWED_IN_STRATAGIES, ON_VOLUME)));
			}
			if (thiz.isWeakVolumeDependency()) {
				errorHolder.putError(new ProhibitedContentException(format(NOT_ALLOWED_IN_STRATAGIES, WEAK_VOLUME_DEPENDENCY)));
			}
			if (!thiz.isUpperStudy()) {
				errorHolder.putError(new ProhibitedContentException(format(NOT_ALLOWED_IN_STRATAGIES, LOWER)));
			}
		}
	}

	/**
	 * Looks only through getDeclares, so fullrange reports true while no_caching and
	 * not_real_size, absent from that list, report false like unknown text.
	 */
	@Override
	public boolean isHidden(Token value) {
		for (Declare decl : Declare.getDeclares()) {
			if (decl.isEqualsTo(value.image)) {
				return decl.isHidden();
			}
		}
		return false;
	}

	@Override
	public boolean isLowMemoryMode() {
		return lowMemoryMode;
	}

	/**
	 * Emits one registration per flag in the order listed; USE_OWN_Y_MODEL is the inverse of
	 * isUpperStudy, so a lower study registers true. The logging range is registered as an int,
	 * Integer.MIN_VALUE when no debug declare was given.
	 */
	public static void onGenerateBytecode(DeclareProperties thiz, ScriptMethods methods) {
		addBooleanProperty(methods, ScriptProperty.USE_OWN_Y_MODEL, !thiz.isUpperStudy());
		addBooleanProperty(methods, ScriptProperty.ON_VOLUME_DECLARED, thiz.isOnVolume());

		addBooleanProperty(methods, ScriptProperty.HIDE_ON_INTRADAY, thiz.isHideOnIntraday());
		addBooleanProperty(methods, ScriptProperty.HIDE_ON_DAILY, thiz.isHideOnDaily());

		addBooleanProperty(methods, ScriptProperty.HAS_FORCE_MIN_Y, thiz.isZerobase());
		addBooleanProperty(methods, ScriptProperty.IS_WEAK_VOLUME_DEPENDENCY, thiz.isWeakVolumeDependency());
		addBooleanProperty(methods, ScriptProperty.HAS_REAL_SIZE, thiz.isRealSize());
		addIntProperty(methods, ScriptProperty.LOGGING_RANGE, thiz.getLoggingRange());
		addBooleanProperty(methods, ScriptProperty.IS_FULL_RANGE, thiz.isFullrange());
		addBooleanProperty(methods, ScriptProperty.ONCE_PER_BAR, thiz.isOnceAtBar());
	}

	@Override
	public boolean isUpperStudy() {
		return isUpperStudy;
	}

	@Override
	public boolean isOnVolume() {
		return onVolume;
	}

	@Override
	public boolean isWeakVolumeDependency() {
		return weakVolumeDependency;
	}

	@Override
	public boolean isFullrange() {
		return fullrange;
	}

	@Override
	public boolean isOnceAtBar() {
		return onceAtBar;
	}

	@Override
	public boolean isHideOnIntraday() {
		return hideOnIntraday;
	}

	@Override
	public boolean isHideOnDaily() {
		return hideOnDaily;
	}

	@Override
	public boolean isZerobase() {
		return zerobase;
	}

	@Override
	public boolean isRealSize() {
		return realSize;
	}

	@Override
	public int getLoggingRange() {
		return loggingRange;
	}
}
