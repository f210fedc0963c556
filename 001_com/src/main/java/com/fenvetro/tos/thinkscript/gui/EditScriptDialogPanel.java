package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.gui.editor.wizard.model.WizardModel;
import com.fenvetro.tos.thinkscript.script.FunctionCallStack;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NonNls;

/**
 * Edits one script: the code, colored, above the list of its errors. Every edit is told to the
 * listeners at once; a short pause in typing then compiles the code against the owner's language
 * and studies and runs the extra validators on it, and the listeners get the errors found.
 */
public class EditScriptDialogPanel extends JPanel {
    @NonNls
    private static final Logging log = Logging.getLogging(EditScriptDialogPanel.class);

    /**
     * Milliseconds of no typing after which the code is compiled.
     */
    private static final int COMPILE_DELAY = 300;

    /**
     * The value of the last plot of a script: from "plot" and the name and "=" up to the ";".
     */
    private static final Pattern LAST_PLOT = Pattern.compile("(?is).*\\bplot\\s+[^=;]*=([^;]*);.*$");
    private static final Pattern COMMENT_OR_STRING = Pattern.compile("#[^\\n]*|\"[^\"\\n]*\"?");
    private static final Pattern CONDITION_WORD = Pattern.compile("(?i)\\b(and|or|not|crosses|is|between|within)\\b");
    private static final Pattern CONDITION_VALUE = Pattern.compile("(?i)\\s*(yes|no|true|false)\\s*");

    private final EditScriptOwner owner;
    private final ScriptEssence essence;
    private final ScriptTextPane textPane;
    private final JTextArea errorsArea = new JTextArea();
    private final JScrollPane errorsScroll = new JScrollPane(errorsArea);
    private final List<ScriptEditorListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ScriptValidator> validators = new CopyOnWriteArrayList<>();
    private final Timer compileTimer;
    private EditorSettings settings;
    private GenerationResult compiledClass;
    /**
     * Counts the compilations started; only the result of the last one is taken.
     */
    private int compilationCount;

    private EditScriptDialogPanel(Builder builder) {
        super(new BorderLayout(0, 5));
        this.owner = builder.owner;
        this.essence = builder.essence;
        this.textPane = new ScriptTextPane(owner.getLanguageStrategy(), owner.getLafOwner().getThinkScriptLaf());
        textPane.setText(essence.getBody());
        textPane.getTextPane().setEditable(builder.editable);
        errorsArea.setEditable(false);
        errorsArea.setLineWrap(true);
        errorsArea.setWrapStyleWord(true);
        add(new JScrollPane(textPane.getTextPane()), BorderLayout.CENTER);
        add(errorsScroll, BorderLayout.SOUTH);
        applySettings(owner.getScriptEditorConfigurationProvider().takeEditorSettings());

        compileTimer = new Timer(COMPILE_DELAY, e -> startCompilation());
        compileTimer.setRepeats(false);
        textPane.getTextPane().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onEdit();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onEdit();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // attribute changes only, made by the coloring
            }
        });
        // The first compilation runs once the panel's owner has added its listeners.
        compileTimer.start();
    }

    public void addScriptEditorListener(ScriptEditorListener listener) {
        listeners.add(listener);
    }

    /**
     * Adds a check that runs on the script after it compiled without errors.
     */
    public void addExtraValidator(ScriptValidator validator) {
        validators.add(validator);
    }

    public String getScriptBody() {
        return textPane.getText();
    }

    /**
     * The result of the last compilation that found no errors in the current code; null while
     * the code has errors or is not compiled yet.
     */
    public GenerationResult getCompiledClass() {
        return compiledClass;
    }

    /**
     * Compiles the code as it is now, off the event thread, and tells the listeners the errors
     * found; a result that a newer compilation overtook is dropped.
     */
    public void startCompilation() {
        compileTimer.stop();
        int compilation = ++compilationCount;
        ScriptEssence current = new ScriptEssence(essence.getName(), getScriptBody(), essence.takeScriptType());
        ScriptCollection collection = new ScriptCollectionWithUserScripts(owner.getPredefinedScriptsCollection(),
            owner.getScriptSource());
        new SwingWorker<Compilation, Void>() {
            @Override
            protected Compilation doInBackground() {
                return compile(current, collection);
            }

            @Override
            protected void done() {
                if (compilation != compilationCount) {
                    return;
                }
                try {
                    finishCompilation(get());
                } catch (InterruptedException | ExecutionException e) {
                    log.error("Compilation of " + current.getName() + " failed", e);
                    for (ScriptEditorListener listener : listeners) {
                        listener.onError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }.execute();
    }

    /**
     * Returns settings equal to the given ones except for what this editor shows: the font and
     * the height of the error list.
     */
    public EditorSettings saveSettings(EditorSettings editorSettings) {
        Font font = textPane.getTextPane().getFont();
        return new EditorSettings(editorSettings.isHelpOnDelay(), editorSettings.isAutocompleteOnDelay(),
            editorSettings.getSidePanelChoice(), font.getFamily(), font.getSize(), editorSettings.getEditorWidth(),
            editorSettings.getEditorHeight(), editorSettings.getSidePanelWidth(), editorSettings.getHelpDividerLocation(),
            errorsScroll.getHeight() > 0 ? errorsScroll.getHeight() : settings.getErrorPanelHeight(),
            editorSettings.getPatternEditorWidth(), editorSettings.getPatternEditorHeight(),
            editorSettings.getPatternEditorDivider());
    }

    /**
     * Shows the code in the settings' font and the error list at their height.
     */
    public void applySettings(EditorSettings editorSettings) {
        this.settings = editorSettings;
        textPane.updateStyles(new ScriptTextPane.Styles(owner.getLafOwner().getThinkScriptLaf(),
            editorSettings.getFontFamily(), editorSettings.getFontSize()));
        errorsScroll.setPreferredSize(new Dimension(0, editorSettings.getErrorPanelHeight()));
        revalidate();
    }

    private void onEdit() {
        compiledClass = null;
        for (ScriptEditorListener listener : listeners) {
            listener.onScriptChange();
        }
        compileTimer.restart();
    }

    private Compilation compile(ScriptEssence script, ScriptCollection collection) {
        GenerationResult result = ThinkScriptCompilingHelper.getClass(script.getName(), script.getBody(),
            owner.getLanguageStrategy(), collection);
        ListScriptingException errors = new ListScriptingException(result.getErrors());
        if (errors.isEmpty()) {
            for (ScriptValidator validator : validators) {
                errors.addAll(validator.validate(script));
            }
        }
        return new Compilation(result, errors, script.getBody());
    }

    private void finishCompilation(Compilation compilation) {
        IListScriptingException errors = compilation.errors;
        boolean successful = errors.isEmpty();
        compiledClass = successful ? compilation.result : null;
        StringBuilder text = new StringBuilder();
        for (ScriptingException error : errors.values()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(error.getMessage());
        }
        errorsArea.setText(text.toString());
        FunctionCallStack callStack = successful ? new FunctionCallStack(compilation.body) : null;
        WizardModel wizardModel = successful ? new WizardModel(isCondition(compilation.body)) : null;
        for (ScriptEditorListener listener : listeners) {
            listener.onCompilationFinished(errors, callStack, wizardModel);
        }
    }

    /**
     * Whether the value of the script's last plot is a condition rather than a number: a yes or
     * no, or an expression that compares or joins conditions outside any brackets and is no
     * "if ... then ... else" choice.
     */
    static boolean isCondition(String body) {
        Matcher matcher = LAST_PLOT.matcher(COMMENT_OR_STRING.matcher(body).replaceAll(" "));
        if (!matcher.matches()) {
            return false;
        }
        String value = matcher.group(1);
        if (CONDITION_VALUE.matcher(value).matches()) {
            return true;
        }
        StringBuilder topLevel = new StringBuilder();
        int depth = 0;
        for (char c : value.toCharArray()) {
            if (c == '(' || c == '[') {
                depth++;
            } else if (c == ')' || c == ']') {
                depth--;
            } else if (depth == 0) {
                topLevel.append(c);
            }
        }
        String text = topLevel.toString().trim().toLowerCase(Locale.US);
        if (text.startsWith("if")) {
            return false;
        }
        return text.matches("(?s).*(<|>|==|!=|&&|!).*") || CONDITION_WORD.matcher(text).find();
    }

    private static final class Compilation {
        private final GenerationResult result;
        private final IListScriptingException errors;
        private final String body;

        private Compilation(GenerationResult result, IListScriptingException errors, String body) {
            this.result = result;
            this.errors = errors;
            this.body = body;
        }
    }

    /**
     * Makes the editor of a script for its owner; the code can be changed only when editable.
     */
    public static class Builder {
        private final EditScriptOwner owner;
        private final ScriptEssence essence;
        private final boolean editable;

        public Builder(EditScriptOwner owner, ScriptEssence essence, boolean editable) {
            this.owner = owner;
            this.essence = essence;
            this.editable = editable;
        }

        public EditScriptDialogPanel build() {
            return new EditScriptDialogPanel(this);
        }
    }
}
