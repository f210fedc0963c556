package com.fenvetro.tos.ui.controls.editorkit;

import com.fenvetro.tos.ui.user.pad.PadDocument;

import java.util.Optional;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;

/**
 * A styled editor kit whose input attributes can be held: while style updates are ignored (for
 * example during input method composition) moving the caret does not change the attributes new
 * text gets. Its documents are pad documents, so a pad's editor keeps one when it takes the kit.
 */
public class TosStyledEditorKit extends StyledEditorKit {

    private boolean ignoreStyleUpdate;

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
    public Document createDefaultDocument() {
        return new PadDocument();
    }

    @Override
    public Object clone() {
        return new TosStyledEditorKit();
    }
}
