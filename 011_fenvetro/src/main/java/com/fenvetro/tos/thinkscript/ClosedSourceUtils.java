/*
 * Loads the serialized action-record lists of every predefined study that PermissionHolder marks
 * as closed source. This happens once, in the class's static initializer, and the lists are kept
 * in a read-only map keyed case-insensitively. getClosedSource resolves a study's real name
 * through a script collection, checks permission, and transforms the stored records for a given
 * language strategy. compileStudyFromActionRecordList builds on it to run constant processing and
 * class generation for a script definition. A study that fails to load during initialization
 * aborts class initialization with a RuntimeException.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.exceptions.IllegalStatementException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.UnavailableScriptSourceException;
import com.fenvetro.tos.thinkscript.script.ASMClassGenerator;
import com.fenvetro.tos.thinkscript.script.ConstantLogic;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.serialization.ActionRecordSerializer;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;
import com.fenvetro.tos.thinkscript.studies.limited.SamePackageWithSerializedStudy;
import com.fenvetro.util.CloseableUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClosedSourceUtils {
    private static final String UNABLE_TO_FIND_CORRECT_FILE_NAME = LocalizerHook.getString_u("toschart.thinkscript.ClosedSourceUtils.UnableToFindCorrectFileName", "Unable to find correct file name for file: %s");
    private static final String SCRIPT_DOES_NOT_EXIST = LocalizerHook.getString_u("toschart.thinkscript.ClosedSourceUtils.ScriptDoesNotExist", "Closed source script %s doesn't exist.");

    private static final Logging log = Logging.getLogging(ClosedSourceUtils.class);
    /**
     * Assigned once, in the static block, to an unmodifiable view of a case-insensitive TreeMap.
     */
    private static final Map<String, ListActionRecord> closedSourceCode;
    static {
        log.configureDebugEnabled(false);
        closedSourceCode = loadClosedStudies();
    }

    /**
     * Calling touch forces class initialization, and so the loading of all closed studies, at a
     * moment the caller chooses; the body only logs when debug is enabled.
     */
    public static void touch() {
        if (log.debugEnabled()) {
            log.info("Touch");
        }
    }

    private static Map<String, ListActionRecord> loadClosedStudies() {
        log.info("Loading closed source studies");
        // CASE_INSENSITIVE_ORDER makes "MyStudy" and "mystudy" the same key, so a later put for a
        // name equal ignoring case replaces the earlier entry.
        Map<String, ListActionRecord> data = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        List<String> allPredefinedStudies = ScriptUtils.listPreDefinedStudies();
        for (String name : allPredefinedStudies) {
            if (PermissionHolder.isClosedSource(name)) {
                // The map key stays the listed name, but the resource is opened by the
                // case-sensitive file name derived from it.
                String caseSensitiveFileName = ScriptUtils.getClosedSourceDataFileName(name);
                try {
                    ListActionRecord plainRecords = loadClosedSource(caseSensitiveFileName);
                    data.put(name, CompileUtils.unmodifiableActionRecordList(plainRecords));
                } catch (UnavailableScriptSourceException e) {
                    // Rethrown unchecked, so the exception leaves the static initializer and the
                    // JVM reports ExceptionInInitializerError, leaving the class unusable.
                    throw new RuntimeException(e);
                }
            }
        }
        log.info("Loaded " + data.size() + " studies");
        return Collections.unmodifiableMap(data);
    }

    private ClosedSourceUtils() {
    }

    /**
     * Generates {@link GenerationResult} for a study that's closed source and for which user has permission
     */
    @Nullable
    public static GenerationResult compileStudyFromActionRecordList(LanguageStrategy langStrategy, ScriptDefinition essence) {
        // Missing inputs, scripts without the new annotation, and a missing permission all yield
        // null rather than an exception.
        if (langStrategy == null || essence == null) {
            return null;
        }

        if (!ThinkScriptUtils.containsNewAnnotation(essence)) {
            return null;
        }

        String newClosedSourceName = ThinkScriptUtils.getClosedSourceNewName(essence);
        // A name supplied by the annotation takes precedence for both the permission check and the
        // record lookup; otherwise the definition's own name is used.
        String realClosedSourceName = (newClosedSourceName == null ? essence.getName() : newClosedSourceName);
        if (!PermissionHolder.hasPermission(realClosedSourceName)) {
            return null;
        }
        try {
            ListActionRecord records = getClosedSource(realClosedSourceName, langStrategy, PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
            IParsingResult initialPassContext = new Context().getResult();
            ListScriptingException errors = new ListScriptingException();
            // Constant processing runs over a read-only view of the records, and any error it
            // collects is turned into an IllegalStatementException.
            new ConstantLogic(langStrategy, errors).process(CompileUtils.unmodifiableActionRecordList(records));
            if (!errors.isEmpty()) { // this should be filtered out by now
                throw new IllegalStatementException("Unexpected " + errors);
            }
            return ASMClassGenerator.process(essence, langStrategy, initialPassContext, records, records).getGenerationResult();
        } catch (ScriptingException e) {
            // Scripting failures from lookup or generation are rethrown unchecked with the
            // definition's name, so this method declares no checked exception.
            throw new IllegalStateException("Unable to retrieve closed source script by name:" + essence.getName(), e);
        }
    }

    @NotNull
    public static ListActionRecord getClosedSource(String studyName, LanguageStrategy langStrategy, ScriptCollection instance) throws ScriptingException {
        // The collection maps the requested name to the key stored in closedSourceCode; null means
        // the collection does not know the study.
        String realShortStudyName = instance.getRealName(studyName);
        if (realShortStudyName == null) {
            throw new UnavailableScriptSourceException(String.format(UNABLE_TO_FIND_CORRECT_FILE_NAME, studyName));
        }
        // The caller is expected to have checked permission already, so a failure here is an
        // IllegalStateException rather than a scripting exception.
        if (!PermissionHolder.hasPermissionIgnoreCase(studyName)) {
            throw new IllegalStateException("Permission check should have been done already for " + studyName);
        }

        ListActionRecord plainRecords = closedSourceCode.get(realShortStudyName);
        if (plainRecords == null) {
            throw new UnavailableScriptSourceException(String.format(SCRIPT_DOES_NOT_EXIST, studyName));
        }
        ListScriptingException errors = new ListScriptingException();
        ListActionRecord records = CompileUtils.transformRecords(errors, langStrategy, instance, null, studyName, plainRecords);
        if (!errors.isEmpty()) {
            // Only the first collected error is thrown; with three errors, the second and third
            // are dropped.
            throw errors.get(0);
        }
        return records;
    }

    private static ListActionRecord loadClosedSource(String caseSensitiveFileName) throws UnavailableScriptSourceException {
        // A name without a leading slash resolves relative to SamePackageWithSerializedStudy's
        // package, following Class.getResourceAsStream rules.
        InputStream is = SamePackageWithSerializedStudy.class.getResourceAsStream(caseSensitiveFileName);
        if (is == null) {
            throw new UnavailableScriptSourceException("Errors while accessing script file: " + caseSensitiveFileName);
        }
        ObjectInputStream oin = null;
        try {
            oin = new ObjectInputStream(is);
            return ActionRecordSerializer.read(oin);
        } catch (IOException e) {
            UnavailableScriptSourceException ex = new UnavailableScriptSourceException("Errors while accessing script file: " + caseSensitiveFileName);
            ex.initCause(e);
            throw ex;
        } catch (ClassNotFoundException e) {
            UnavailableScriptSourceException ex = new UnavailableScriptSourceException("deserialization errors");
            ex.initCause(e);
            throw ex;
        } finally {
            CloseableUtil.close(oin);
        }
    }
}
