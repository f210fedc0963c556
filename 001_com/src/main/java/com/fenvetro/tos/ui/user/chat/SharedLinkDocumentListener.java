/*
 * Styles shared links in a styled text editor as text is inserted. After each insert it re-reads
 * the affected rows, finds matches of the share-link pattern, underlines and colors each match,
 * and inserts a one-character icon just after it. That icon insert fires insertUpdate again, so it
 * is wrapped in an EventController enter/leave pair and the busy check makes the nested call do
 * nothing. Removals and attribute changes are ignored.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.sharedconfiguration.ShareConfigUtil;
import com.fenvetro.tos.ui.user.pad.PadImage;

import java.awt.Color;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.Utilities;

import org.jetbrains.annotations.NonNls;

public class SharedLinkDocumentListener implements DocumentListener {

  @NonNls
  private static final Logging log = Logging.getLogging(SharedLinkDocumentListener.class);

  @NonNls
  public static final String ICON_SMALL_SHARE = "icon_small_share";

  /**
   * Icon placed on the descriptor character inserted after each link, so the character shows as
   * this icon.
   */
  private static final Icon LINK_ICON =
      new PadImage(new SeahorseSVGIcon(new SVGGetter(ICON_SMALL_SHARE), 1.0f, 1.0f));

  private static final Color LINK_COLOR = UIManager.getColor("shareLink.color");

  private static final String LINK_ICON_DESCRIPTOR = "#";

  private final EventController ec = new EventController();
  private final JTextComponent editor;

  SharedLinkDocumentListener(JTextComponent editor) {
    this.editor = editor;
  }

  private static void setLinkCharacterAttributes(StyledDocument doc, Matcher matcher, int start, int offset) {
    String link = matcher.group();
    // matcher.end() minus the match length is the match start within the scanned row text; adding
    // start converts it to a document position, and adding offset skips icon characters already
    // inserted in this pass. Example: start 10, match at 4..9, offset 1 gives linkStart 15.
    int linkStart = offset + start + matcher.end() - link.length();
    // Copies the existing attributes so that replacing the attributes below keeps the other
    // styling and only adds underline and color.
    SimpleAttributeSet linkAttrs = new SimpleAttributeSet(doc.getCharacterElement(linkStart).getAttributes());
    StyleConstants.setUnderline(linkAttrs, true);
    StyleConstants.setForeground(linkAttrs, LINK_COLOR);
    doc.setCharacterAttributes(linkStart, link.length(), linkAttrs, true);

  }

  private boolean insertLinkIcon(StyledDocument doc, Matcher matcher, int start, int offset)
      throws BadLocationException
  {
    // Position right after the link in the document, shifted the same way as linkStart.
    int iconStart = offset + start + matcher.end();
    SimpleAttributeSet iconAttr = new SimpleAttributeSet(doc.getCharacterElement(iconStart).getAttributes());
    // No icon is added when one is already at that position, so editing a styled row again does
    // not stack icons, or when the preceding character is a line break.
    if (StyleConstants.getIcon(iconAttr) == null && !doc.getText(iconStart - 1, 1).equals("\n")) {
      StyleConstants.setIcon(iconAttr, LINK_ICON);
      // Marks the controller busy so the insertUpdate caused by this insertString returns at once.
      ec.enter();
      doc.insertString(iconStart, LINK_ICON_DESCRIPTOR, iconAttr);
      ec.leave();
      return true;
    }

    return false;
  }

  @Override
  public void insertUpdate(DocumentEvent event) {
    if (!ec.busy() && event.getDocument() instanceof StyledDocument) {
      try {
        StyledDocument doc = (StyledDocument) event.getDocument();
        // The scan starts at the row holding the character just before the insertion (clamped to
        // 0) and ends at the row holding the insertion end, so a link that the new text completes
        // or extends is found again.
        int start = Utilities.getRowStart(editor, Math.max(0, event.getOffset() - 1));
        int end = Utilities.getRowEnd(editor, event.getOffset() + event.getLength());
        String text = doc.getText(start, end - start);
        Matcher matcher = ShareConfigUtil.LINK_PATTERN.matcher(text);
        // Counts descriptor characters inserted during this loop: the document grows with each
        // icon but the text snapshot does not, so later matches need this shift.
        int offset = 0;
        while (matcher.find()) {
          // Only matches at the start of the scanned text or right after whitespace are styled.
          if (matcher.start() > 0 && !Character.isWhitespace(text.charAt(matcher.start() - 1))) continue;
          setLinkCharacterAttributes(doc, matcher, start, offset);
          // The offset grows only when an icon was really inserted.
          if (insertLinkIcon(doc, matcher, start, offset)) offset += LINK_ICON_DESCRIPTOR.length();
        }
      } catch (BadLocationException e) {
        log.error("Exception during styling sharing link", e);
        // Rethrown unchecked because DocumentListener methods cannot declare BadLocationException.
        throw new RuntimeException("Shared link styling exception", e);
      }
    }
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
  }
}
