package com.fenvetro.tos.ui.controls.editorkit;

import java.util.Optional;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

/**
 * A styled editor kit whose input attributes can be held: while style updates are ignored (for
 * example during input method composition) moving the caret does not change the attributes new
 * text gets. Installing the kit in a pane keeps the styled document the pane has.
 */
public class TosStyledEditorKit extends StyledEditorKit {

    private boolean ignoreStyleUpdate;
    /** The styled document of the pane the kit was just installed in, until the pane asks for its document. */
    private StyledDocument installedDocument;

    /**
     * @return the kit as a TosStyledEditorKit, or empty when it is another kit
     */
    public static Optional<TosStyledEditorKit> cast(Object kit) {
        return kit instanceof TosStyledEditorKit ? Optional.of((TosStyledEditorKit) kit) : Optional.empty();
    }

    public void setIgnoreStyleUpdate(boolean ignoreStyleUpdate) {
        this.ignoreStyleUpdate = ignoreStyleUpdate;
    }

    public boolean isIgnoreStyleUpdate() {
        return ignoreStyleUpdate;
    }

    @Override
    protected void createInputAttributes(Element element, MutableAttributeSet set) {
        if (!ignoreStyleUpdate)
            super.createInputAttributes(element, set);
    }

    @Override
    public void install(JEditorPane pane) {
        super.install(pane);
        installedDocument = pane.getDocument() instanceof StyledDocument ? (StyledDocument) pane.getDocument() : null;
    }

    /**
     * The pane the kit is installed in asks for its document right after: it gets back the one it had.
     */
    @Override
    public Document createDefaultDocument() {
        StyledDocument document = installedDocument;
        installedDocument = null;
        return document != null ? document : super.createDefaultDocument();
    }

    @Override
    public Object clone() {
        return new TosStyledEditorKit();
    }
}
