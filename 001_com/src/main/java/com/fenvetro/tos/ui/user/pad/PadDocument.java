/*
 * A styled document for scratch pads that keeps its element tree in array-backed branch elements
 * and stores input-method composed text as plain content. It listens to its own edits, and also
 * takes change events through getChangeListener. After each burst of events it runs one deferred
 * pass over the tree. That pass swaps images past the total-size budget for the removed-image
 * placeholder and then repaints every registered ScratchPad viewer. Insert events also go to at
 * most one shared-link listener, and two helpers widen a range to a whitespace-bounded word and
 * parse it as an http, https or ftp URL.
 */
package com.fenvetro.tos.ui.user.pad;

import com.fenvetro.tos.threads.Threads;
import com.fenvetro.util.IndexedSet;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NonNls;

/**
 * Custom {@link DefaultStyledDocument} for use with scratch pads.
 *
 * @see ScratchPad
 */
public class PadDocument extends DefaultStyledDocument {

    // Max total length of the images in the document.
    public static final int MAX_TOTAL_LENGTH = 20 * 1024 * 1024;

    /**
     * Only one shared-link listener is held; each call to addSharedLinkDocumentListener replaces
     * the previous one.
     */
    private DocumentListener sharedLinkDocumentListener;

    public PadDocument() {
        // Field initializers run before constructor bodies, so imageFetcher, declared further
        // down, is already set here.
        addDocumentListener(imageFetcher);
    }

    public PadDocument(StyleContext context) {
        super(context);
        addDocumentListener(imageFetcher);
    }

    /**
     * Tests if pad contains any non-whitespace characters or images.
     *
     * @return true if the document contains non-whitespace text or image
     */
    public boolean isContainsNonVoidText() {
        return isContainsNonVoidText(getDefaultRootElement());
    }


    /**
     * Checks the element's own text range first and then recurses into its children, so any
     * non-whitespace character or icon anywhere below makes the result true.
     */
    private boolean isContainsNonVoidText(Element element) {
        int start = element.getStartOffset();
        int end = element.getEndOffset();

        // Skips elements that start at or past the document length. In an empty document (length
        // 0), the root and every child fail this test, so the result is false.
        if (end > 0 && getLength() > start) {
            // Image element
            if (StyleConstants.getIcon(element.getAttributes()) != null) {
                return true;
            }
            int len = end - start;
            if (len == 0) {
                return false;
            }
            try {
                String value = element.getDocument().getText(start, len);
                for (int i = 0; i < value.length(); i++) {
                    if (!Character.isWhitespace(value.charAt(i))) {
                        return true;
                    }
                }
            } catch (BadLocationException e) {
                // ignore
            }
        }
        if (!element.isLeaf()) {
            for (int i = 0; i < element.getElementCount(); i++) {
                if (isContainsNonVoidText(element.getElement(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inserts composed text as plain content elements.
     *
     * @param chng
     * @param attr
     */
    @Override
    protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng,
        AttributeSet attr) {
        // Composed text is copied, with the composed marker and the "CR" attribute removed and the
        // name "content" set, so the superclass builds ordinary content elements from it.
        if ((attr != null) && attr.isDefined(StyleConstants.ComposedTextAttribute)) {
            SimpleAttributeSet mattr =
                new SimpleAttributeSet(attr);
            mattr.removeAttribute(StyleConstants.ComposedTextAttribute);
            mattr.addAttribute(StyleConstants.NameAttribute,
                "content");
            mattr.removeAttribute("CR");
            attr = mattr;
        }
        super.insertUpdate(chng, attr);
    }

    @Override
    protected Element createBranchElement(Element parent, AttributeSet a) {
        return new PadBranchElement(parent, a);
    }

    @Override
    protected AbstractElement createDefaultRoot() {
        // The write lock is held while the section, paragraph and single leaf are linked. The leaf
        // spans [0,1), which covers the document's implied trailing newline.
        writeLock();
        BranchElement section = new PadSectionElement();
        BranchElement paragraph = new PadBranchElement(section, null);
        AbstractElement brk = new LeafElement(paragraph, null, 0, 1);
        paragraph.replace(0, 0, new Element[]{brk});
        section.replace(0, 0, new Element[]{paragraph});
        writeUnlock();
        return section;
    }


    /**
     * Custom {@link BranchElement} for use in {@link PadDocument}.
     */
    public class PadBranchElement extends BranchElement {

        /**
         * Only the first size slots are in use; the array grows on demand. lastIndex caches the
         * most recent lookup result so that repeated nearby lookups skip the binary search.
         */
        private AbstractElement[] children;
        private int size;
        private int lastIndex;

        public PadBranchElement(Element parent, AttributeSet a) {
            super(parent, a);
            children = new AbstractElement[1];
            size = 0;
            lastIndex = -1;
        }

        @Override
        public Element positionToElement(int pos) {
            // getElementIndex returns the nearest index even when no child covers pos, so the
            // position is checked against that child's bounds.
            Element child = children[getElementIndex(pos)];
            if (pos >= child.getStartOffset() && pos < child.getEndOffset()) {
                return child;
            } else {
                return null;
            }
        }

        @Override
        public void replace(int offset, int length, Element[] elems) {
            // Example: with size 3 and capacity 4, replace(1,1,[a,b]) gives new_size 4. Since 4 >=
            // 4, the array grows to 8. The tail child moves from slot 2 to slot 3, and a and b
            // fill slots 1 and 2.
            int new_size = size - length + elems.length;
            if (new_size >= children.length) {
                AbstractElement[] tmp =
                    new AbstractElement[Math.max(children.length * 2, new_size)];
                System.arraycopy(children, 0, tmp, 0, size);
                children = tmp;
            }
            System.arraycopy(children, offset + length,
                children, offset + elems.length,
                size - (offset + length));
            System.arraycopy(elems, 0, children, offset, elems.length);
            if (new_size < size) {
                // When shrinking, the freed slots are nulled so removed elements stay
                // unreferenced.
                Arrays.fill(children, new_size, size, null);
            }
            size = new_size;
        }

        @Override
        public int getStartOffset() {
            // This reads slot 0 directly, so it needs at least one child to be present.
            return children[0].getStartOffset();
        }

        @Override
        public int getEndOffset() {
            // Math.max keeps the index at 0 when there are no children.
            return children[Math.max(size - 1, 0)].getEndOffset();
        }

        @Override
        public Element getElement(int index) {
            return (index < size ? children[index] : null);
        }

        @Override
        public int getElementCount() {
            return size;
        }

        @Override
        public int getElementIndex(int offset) {
            if (size == 0) {
                return 0;
            }
            // Offsets at or beyond this branch's end map to the last child.
            if (offset >= getEndOffset()) {
                return size - 1;
            }

            int lower = 0;
            int upper = size;
            int mid;

            // The cached child narrows the range first. Example: children [0,5), [5,9), [9,12)
            // with lastIndex 1 and offset 10 set lower to 2. Then mid is 2 and 10 < 12, so the
            // method returns 2.
            if (lastIndex >= lower && lastIndex < upper) {
                if (offset < children[lastIndex].getStartOffset()) {
                    upper = lastIndex;
                } else if (offset < children[lastIndex].getEndOffset()) {
                    return lastIndex;
                } else {
                    lower = lastIndex + 1;
                }
            }

            while (lower < upper) {
                mid = (lower + upper) / 2;
                if (offset < children[mid].getStartOffset()) {
                    upper = mid;
                } else if (offset < children[mid].getEndOffset()) {
                    return lastIndex = mid;
                } else {
                    lower = mid + 1;
                }
            }

            // An offset that falls in no child gives the insertion point, which is also cached.
            return lastIndex = lower;
        }

        @Override
        public Enumeration<TreeNode> children() {
            if (size == 0) {
                return null;
            }
            // The double cast is needed because the array's element type is not statically a
            // TreeNode collection; subList limits the view to the used slots.
            Collection<TreeNode> c = (Collection<TreeNode>) (Object) Arrays.asList(children).subList(0, size);
            return Collections.enumeration(c);
        }
    }


    /**
     * Custom {@link SectionElement} for use in {@link PadDocument}.
     */
    protected class PadSectionElement extends PadBranchElement {

        /**
         * The root has no parent and no attributes. Its name is "section", matching
         * AbstractDocument.SectionElementName.
         */
        public PadSectionElement() {
            super(null, null);
        }

        @Override
        public String getName() {
            return "section";
        }
    }

    /**
     * Each ScratchPad in this set is repainted after an image pass that changed something.
     */
    private final IndexedSet<?, ScratchPad> viewers = new IndexedSet<>();

    public ChangeListener getChangeListener() {
        return imageFetcher;
    }

    public void registerViewComponent(ScratchPad pad) {
        viewers.add(pad);
    }

    public void removeViewComponent(ScratchPad pad) {
        viewers.remove(pad);
    }


    /**
     * Replaces images beyond the total length limit with the removed-image placeholder.
     */
    private class ImageFetcher implements ChangeListener, DocumentListener {
        /**
         * This counts the image bytes seen so far in the current pass.
         */
        private int bytes;
        /**
         * Only the most recently scheduled task does any work. Earlier tasks find that they are no
         * longer referenced here and return, so a burst of events leads to a single scan.
         */
        private Runnable last_fetch_image;

        @Override
        public void stateChanged(ChangeEvent e) {
            doFetchImageLater();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            doFetchImageLater();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            doFetchImageLater();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            doFetchImageLater();
        }

        private void doFetchImageLater() {
            Threads.invokeLater(last_fetch_image = new Runnable() {
                @Override
                public void run() {
                    if (this != last_fetch_image) {
                        return;
                    }
                    doFetchImage();
                }
            });
        }

        private void doFetchImage() {
            // The count is reset for each pass because every pass walks the whole tree again.
            bytes = 0;
            if (fetchImage(getDefaultRootElement())) {
                // Repaint all viewer components.
                Iterator<ScratchPad> it = viewers.concurrentIterator();
                while (it.hasNext()) {
                    it.next().repaint();
                }
            }
        }

        // Returns whether repaint is required due to changes in the element.
        private boolean fetchImage(Element element) {
            if (!element.isLeaf()) {
                boolean repaint = false;
                // Children are visited from last to first, so the budget fills from the end of the
                // document. The check comes before adding. Example: with 15 MB images A and B,
                // where B comes last, B is counted first (0 ≤ 20 MB, then 15). A is also kept (15
                // ≤ 20, then 30). Any image before A is replaced.
                for (int i = element.getElementCount() - 1; i >= 0; i--) {
                    repaint |= fetchImage(element.getElement(i));
                }
                return repaint;
            }
            Icon icon = StyleConstants.getIcon(element.getAttributes());
            if (icon == null) {
                return false;
            }
            if (icon instanceof PadImage) {
                PadImage padIcon = (PadImage) icon;
                if (bytes > MAX_TOTAL_LENGTH) {
                    // loadRemoved returns false when the placeholder is already loaded, so a
                    // repaint happens only when something actually changed.
                    return padIcon.loadRemoved();
                } else if (padIcon.getData() != null) {
                    // Icons that are not PadImage instances are neither counted nor replaced.
                    bytes += padIcon.getData().length;
                }
            }
            return false;
        }
    }

    private ImageFetcher imageFetcher = new ImageFetcher();

    /////////////////////////////// LINK

    public void addSharedLinkDocumentListener(DocumentListener sharedLinkDocumentListener) {
        this.sharedLinkDocumentListener = sharedLinkDocumentListener;
    }

    @Override
    protected void fireInsertUpdate(DocumentEvent e) {
        // Regular listeners are notified first, and then the shared-link listener.
        super.fireInsertUpdate(e);
        if (sharedLinkDocumentListener != null) {
            sharedLinkDocumentListener.insertUpdate(e);
        }
    }

    String fetchURL(ParsePosition start_pos, ParsePosition end_pos) throws BadLocationException {
        String text = getText(0, getLength());

        int start = start_pos.getIndex();
        int end = end_pos.getIndex();
        int left_boundary = 0;
        int right_boundary = text.length();
        if (start < 0 || start >= getLength() || end < 0 || end >= getLength()) {
            return null;
        }

        // A start that sits on whitespace is not moved, so the returned text then begins with
        // whitespace.
        if (!Character.isWhitespace(text.charAt(start))) {
            while (start > left_boundary && !Character.isWhitespace(text.charAt(start - 1))) {
                start--;
            }
        }
        while (end < right_boundary && !Character.isWhitespace(text.charAt(end))) {
            end++;
        }
        start_pos.setIndex(start);
        end_pos.setIndex(end);
        return text.substring(start_pos.getIndex(), end_pos.getIndex());

    }

    /**
     * Returns null for null text, for text that does not start with one of the three schemes (in
     * any case), and for text that contains whitespace. Only the URL constructor can throw.
     */
    static URL parseURL(String text) throws MalformedURLException {
        if (text == null) {
            return null;
        }
        @NonNls String lowered_text = text.toLowerCase();
        if (!lowered_text.startsWith("http://") && !lowered_text.startsWith("https://") && !lowered_text.startsWith("ftp://")) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                return null;
            }
        }
        return new URL(text);
    }

}
