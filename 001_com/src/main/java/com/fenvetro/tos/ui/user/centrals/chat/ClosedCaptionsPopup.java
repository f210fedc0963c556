/*
 * Shows live closed captions in a separate window. A read-only, word-wrapping text area and its
 * frame are built once, and setReading shows or hides the window. Each process call replaces the
 * text with the speaker's nickname followed by the latest caption. Nicknames are looked up from
 * the voice chat central found for the context at construction.
 */
package com.fenvetro.tos.ui.user.centrals.chat;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.s2t.data.ClosedCaptions;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextArea;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTextArea;

public class ClosedCaptionsPopup {

    public static final String CLOSED_CAPTIONS = LocalizerHook.getString_u(
            "userbase.chat.VoiceChatControlPanel.ClosedCaptions", "Closed Captions");

    /**
     * These set the preferred size of the text area through FontSizeDimension, 25 wide by 7 high,
     * and every popup uses the same size through SIZE_GETTER.
     */
    private static final float VALUE_WIDTH = 25;
    private static final float VALUE_HEIGHT = 7;

    private static final ResourceGetter<LayoutSizeScheme> SIZE_GETTER = new FixedResourceGetter<>(
            new LayoutSizeSchemeImpl(new FontSizeDimension(VALUE_WIDTH, VALUE_HEIGHT)));

    private static final float TEXT_AREA_INSET_FS = 0.5f;

    private final VoiceChatCentral vcc;

    /**
     * Field initializers run before the constructor body, so the text area and the packed window
     * exist before vcc is assigned.
     */
    private final JTextArea captionsTextArea = createCaptionsArea();
    private final JFrame frame = createWindow(captionsTextArea);

    public ClosedCaptionsPopup(ContextDescriptor cd) {
        this.vcc = VoiceChatCentral.lookup(cd);
    }

    public void setReading(boolean isReading) {
        frame.setVisible(isReading);
    }

    public void process(ClosedCaptions captions) {
        captionsTextArea.setText(formatClosedCaptions(captions));
    }

    private String formatClosedCaptions(ClosedCaptions captions) {
        final String text = captions.getText();
        // An empty caption clears the window instead of showing a nickname line with nothing under
        // it.
        if(text.isEmpty()) {
            return "";
        }
        final String nick = vcc.getUserNickname(captions.getUserId(), captions.getChatId());
        // For example, the nickname "trader" and the text "buy now" produce "trader:" on one line
        // and "buy now" on the next.
        return String.format("%s:\n%s", nick, text);
    }

    private static JTextArea createCaptionsArea() {
        final CustomTextArea textArea = new CustomTextArea();
        textArea.setLayoutSizeSchemeGetter(SIZE_GETTER);
        textArea.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setForeground(Color.WHITE);
        textArea.setBorder(new SeahorseEmptyBorder(TEXT_AREA_INSET_FS));
        return textArea;
    }

    private static JFrame createWindow(Component content) {
        final JFrame frame = new JFrame(CLOSED_CAPTIONS);
        frame.getContentPane().add(content, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(false);
        return frame;
    }
}
