package com.fenvetro.tos.ui.user.pad;

import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickers;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.controls.colorpicker.SeahorseColorPickerFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The scratch pad keeps its text in its own document: text read in as HTML (as a loaded file or the
 * workspace gives it) comes back out as the HTML that is saved.
 */
class ScratchPadTest {
    @Test
    void textReadInComesBackAsTheHtmlSaved() throws Exception {
        AtomicReference<String> saved = new AtomicReference<>();
        // As the client's look and feel does when it is installed.
        ColorPickers.setDialogsFactory(new SeahorseColorPickerFactory());
        SwingUtilities.invokeAndWait(() -> {
            ScratchPad pad = new ScratchPad(new ContextDescriptor());
            pad.insertHTML("<html id=\"scratchpad\">Buy ABC under 49</html>");
            saved.set(PadHelper.getInstance().getHTML(pad.getDocument()));
        });

        assertTrue(saved.get().contains("Buy ABC under 49"), saved.get());
    }

    @Test
    void textBlocksHoldTheLastLineWhole() throws Exception {
        AtomicReference<List<String>> texts = new AtomicReference<>();
        ColorPickers.setDialogsFactory(new SeahorseColorPickerFactory());
        SwingUtilities.invokeAndWait(() -> {
            ScratchPad pad = new ScratchPad(new ContextDescriptor());
            pad.insertHTML("<html id=\"scratchpad\">Buy ABC<br>X</html>");
            // The blocks carry on-screen bounds, so the editor needs a size.
            pad.getEditor().setSize(400, 300);
            texts.set(pad.collectTextBlocks().stream().map(ScratchPad.TextBlock::getText).collect(Collectors.toList()));
        });

        assertEquals(List.of("Buy ABC", "X"), texts.get());
    }
}
