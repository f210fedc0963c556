package com.fenvetro.tos.ui.controls.editorkit;

import com.fenvetro.tos.ui.user.pad.PadDocument;

import org.junit.jupiter.api.Test;

import javax.swing.JTextPane;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class TosStyledEditorKitTest {

    /**
     * The scratch pad (and the chat's message areas made of it) builds its editor on a pad
     * document and then gives it this kit; the editor must keep a pad document.
     */
    @Test
    void aPadsEditorKeepsAPadDocumentWhenItTakesTheKit() {
        JTextPane editor = new JTextPane(new PadDocument());

        editor.setEditorKit(new TosStyledEditorKit());

        assertInstanceOf(PadDocument.class, editor.getStyledDocument());
    }
}
