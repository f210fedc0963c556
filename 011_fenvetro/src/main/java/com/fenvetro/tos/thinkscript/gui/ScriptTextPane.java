/*
 * Colors thinkScript code in a Swing text pane as it is edited. Each insert or removal queues a
 * full recoloring on the event thread, while setText and updateStyles recolor at once. A pass
 * first resets the whole text to the default style. It then scans the text with one regular
 * expression and gives each comment, string, number or known word its style from the current
 * Styles. Keywords come from the parser's token images, function names from the language strategy.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.script.javacc.TosScriptConstants;

import java.awt.Color;
import java.awt.Font;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A text pane that shows thinkScript code with its parts colored: keywords and the functions of
 * the language strategy as commands, numbers, strings as constants, and comments. The coloring
 * follows every edit.
 */
public class ScriptTextPane {
    /**
     * Comments run from "#" to the end of the line; then strings, numbers and names.
     */
    private static final Pattern TOKEN = Pattern.compile(
        "(#[^\\n]*)|(\"(?:[^\"\\\\\\n]|\\\\.)*\"?)|(\\d+(?:\\.\\d*)?(?:[eE][-+]?\\d+)?|\\.\\d+)|([A-Za-z_][A-Za-z_0-9]*)");
    /**
     * Filled once when the class loads: each quoted token image that starts with a letter, with
     * its quotes removed.
     */
    private static final Set<String> KEYWORDS = new HashSet<>();

    static {
        for (String image : TosScriptConstants.tokenImage) {
            // The length test drops an empty quoted image, and the letter test drops operators and
            // other symbol images.
            if (image.length() > 2 && image.charAt(0) == '"' && Character.isLetter(image.charAt(1))) {
                KEYWORDS.add(image.substring(1, image.length() - 1));
            }
        }
    }

    private final JTextPane textPane = new JTextPane();
    private final LanguageStrategy languageStrategy;
    /**
     * Replaced whole by updateStyles; a pass queued earlier reads the newest styles when it runs.
     */
    private Styles styles;

    /**
     * The pane starts with the monospaced font of the look's control size.
     */
    public ScriptTextPane(LanguageStrategy languageStrategy, ThinkScriptLaf laf) {
        this.languageStrategy = languageStrategy;
        this.styles = new Styles(laf, Font.MONOSPACED, laf.getControlsFont() != null ? laf.getControlsFont().getSize() : 12);
        applyPaneStyle();
        // Only inserts and removals queue a recoloring. Attribute changes come from the coloring
        // itself, so recoloring on them would never stop.
        textPane.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                highlightLater();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                highlightLater();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // attribute changes only, made by the coloring itself
            }
        });
    }

    public JTextPane getTextPane() {
        return textPane;
    }

    public String getText() {
        return textPane.getText();
    }

    /**
     * Replaces the code and colors it at once.
     */
    public void setText(String text) {
        textPane.setText(text);
        textPane.setCaretPosition(0);
        // Called directly even though setText's own document events also queue passes, so the text
        // is colored now and once more later.
        highlight();
    }

    /**
     * Takes new fonts and colors and redraws the code with them.
     */
    public void updateStyles(Styles styles) {
        this.styles = styles;
        applyPaneStyle();
        highlight();
    }

    private void applyPaneStyle() {
        textPane.setFont(styles.font);
        if (styles.defaultColor != null) {
            textPane.setForeground(styles.defaultColor);
        }
        if (styles.selectionBackground != null) {
            textPane.setSelectionColor(styles.selectionBackground);
        }
        if (styles.selectionForeground != null) {
            textPane.setSelectedTextColor(styles.selectionForeground);
        }
    }

    private void highlightLater() {
        // A document must not be changed while it tells its listeners of a change.
        SwingUtilities.invokeLater(this::highlight);
    }

    private void highlight() {
        StyledDocument document = textPane.getStyledDocument();
        String text = textPane.getText();
        // Replacing all attributes first makes text that stopped being a comment or string lose
        // its old color.
        document.setCharacterAttributes(0, text.length(), styles.get("default"), true);
        Matcher matcher = TOKEN.matcher(text);
        // At each position the alternatives are tried in order. So a "#" inside a string belongs
        // to the string, and a comment takes any quotes after its "#".
        while (matcher.find()) {
            String key;
            if (matcher.group(1) != null) {
                key = "comment";
            } else if (matcher.group(2) != null) {
                key = "constant";
            } else if (matcher.group(3) != null) {
                // A digit inside a name such as x1 stays part of the name, because the name match
                // starts first.
                key = "number";
            } else {
                key = getWordKey(matcher.group(4));
            }
            // Words that are neither keywords nor functions get null and keep the default style
            // set above.
            if (key != null) {
                document.setCharacterAttributes(matcher.start(), matcher.end() - matcher.start(), styles.get(key), true);
            }
        }
    }

    private String getWordKey(String word) {
        // The word is lower-cased before the lookup, so any case matches a keyword; function names
        // are matched as written.
        if (KEYWORDS.contains(word.toLowerCase(Locale.US))) {
            return "command";
        }
        // With no language strategy, only keywords are colored as commands.
        if (languageStrategy != null && languageStrategy.getFunctionProvider().contains(word)) {
            return "command";
        }
        return null;
    }

    /**
     * The font of the code and the colors of its parts, taken from a look.
     */
    public static class Styles {
        /**
         * Index 0, the default style, is also what get returns for an unknown key.
         */
        private static final String[] KEYS = {"default", "comment", "constant", "command", "number"};

        private final Font font;
        private final Color defaultColor;
        private final Color selectionBackground;
        private final Color selectionForeground;
        /**
         * One attribute set per key, in the order of KEYS.
         */
        private final SimpleAttributeSet[] attributes = new SimpleAttributeSet[KEYS.length];

        public Styles(ThinkScriptLaf laf, String fontFamily, int fontSize) {
            this.font = new Font(fontFamily, Font.PLAIN, fontSize);
            this.defaultColor = laf.getThinkScriptColor("default");
            this.selectionBackground = laf.getSelectionBackground();
            this.selectionForeground = laf.getSelectionForeground();
            for (int i = 0; i < KEYS.length; i++) {
                SimpleAttributeSet set = new SimpleAttributeSet();
                StyleConstants.setFontFamily(set, fontFamily);
                StyleConstants.setFontSize(set, fontSize);
                Color color = laf.getThinkScriptColor(KEYS[i]);
                // A key the look gives no color keeps only the font, so it shows in the pane's
                // foreground color.
                if (color != null) {
                    StyleConstants.setForeground(set, color);
                }
                attributes[i] = set;
            }
        }

        /**
         * A linear search over the five keys.
         */
        private SimpleAttributeSet get(String key) {
            for (int i = 0; i < KEYS.length; i++) {
                if (KEYS[i].equals(key)) {
                    return attributes[i];
                }
            }
            return attributes[0];
        }
    }
}
