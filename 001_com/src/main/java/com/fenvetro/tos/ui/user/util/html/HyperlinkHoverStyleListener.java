/*
 * Highlights every piece of a link's text in an HTML label pane while the mouse is over any part
 * of it. refresh indexes the document's leaf elements by their anchor href. mouseMoved maps the
 * pointer to a character, looks up that character's href and recolors every leaf that shares it,
 * restoring the previous group first. refresh must run again after the content changes, or
 * hovering finds no group.
 */
package com.fenvetro.tos.ui.user.util.html;

import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.jetbrains.annotations.NonNls;

public class HyperlinkHoverStyleListener extends MouseAdapter {

	@NonNls
	private final static String DEFAULT_STYLE = "a";
	@NonNls
	private final static String HIGHLIGHTED_HYPERLINK_STYLE = "HighlightedHyperlinkStyle";

	/**
	 * Leaves with no link are stored under the null key; mouseMoved never looks that key up
	 * because it skips null links.
	 */
	private final Map<String, List<Element>> linksMap = new HashMap<>();
	private final MultilineLabelPane textPane;

	private final ResourceGetter<Color> hoverLinkColorGetter;
	private final Set<String> ignoredStylesSet;

	/**
	 * This is one of linksMap's list objects, compared by identity, or null when nothing is
	 * highlighted.
	 */
	private List<Element> currentElementsList;

	public HyperlinkHoverStyleListener(MultilineLabelPane textPane, ResourceGetter<Color> hoverLinkColorGetter) {
		this(textPane, hoverLinkColorGetter, Collections.emptySet());
	}

	public HyperlinkHoverStyleListener(MultilineLabelPane textPane, ResourceGetter<Color> hoverLinkColorGetter,
			Set<String> ignoredStylesSet) {
		this.textPane = textPane;
		this.hoverLinkColorGetter = hoverLinkColorGetter;
		this.ignoredStylesSet = ignoredStylesSet;
	}

	public void refresh() {
		linksMap.clear();
		HTMLDocument hdoc = (HTMLDocument) textPane.getDocument();
		putElementWithChildrenToMap(hdoc.getDefaultRootElement());
	}

	private void putElementWithChildrenToMap(Element element) {
		// Only leaves are indexed, matching what getCharacterElement returns in mouseMoved. For
		// example, a link whose text spans two leaves gives one list of two elements, and both are
		// highlighted together.
		if (element.getElementCount() == 0) {
			String link = getElementLink(element);
				List<Element> elementsList = linksMap.get(link);
				if (elementsList == null) {
					elementsList = new LinkedList<>();
					linksMap.put(link, elementsList);
				}
				elementsList.add(element);
		} else {
			for (int i = 0; i < element.getElementCount(); i++) {
				putElementWithChildrenToMap(element.getElement(i));
			}
		}
	}

	private static String getElementLink(Element element) {
		// The anchor is stored as an attribute whose value is itself an AttributeSet holding href;
		// an href that is not a String counts as no link.
		Object attributeA = getAttributeValueByName(element.getAttributes(), "a");
			if (attributeA instanceof AttributeSet) {
				Object hrefValue = getAttributeValueByName((AttributeSet) attributeA, "href");
				if (hrefValue instanceof String) {
					return (String) hrefValue;
				}
			}
		return null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Do not process other mouse dragged events
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = new Point(e.getX(), e.getY());
		// viewToModel gives -1 when no position maps to the point, and that case falls through to
		// restoring the default style.
		int pos = textPane.viewToModel(pt);
		if (pos >= 0) {
			HTMLDocument hdoc = (HTMLDocument) textPane.getDocument();
			Element elem = hdoc.getCharacterElement(pos);
			if (elem != null) {
				String link = getElementLink(elem);
				if (link != null) {
					List<Element> elementsList = linksMap.get(link);
					if (elementsList != null) {
						highlightHyperlinks(elementsList);
						return;
					}
				}
			}
		}
		setDefaultStyle();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setDefaultStyle();
	}

	private void highlightHyperlinks(List<Element> elementsToHighLight) {
		// Moving within the same link yields the same list object, so nothing is restyled on each
		// move.
		if (elementsToHighLight == currentElementsList) {
			return;
		}
		if (currentElementsList != null) {
			// The old group is restored before the field is replaced, because changeColor styles
			// whatever currentElementsList holds.
			setDefaultStyle();
		}
		currentElementsList = elementsToHighLight;

		Color hoverLinkColor = LAFUtil.resolve(LAFUtil.getCurrent(textPane), hoverLinkColorGetter);
		changeColor(hoverLinkColor);
	}

	private void setDefaultStyle() {
		// changeColor reads currentElementsList, so the field is cleared only after it runs.
		changeColor(null);
		currentElementsList = null;
	}

	private void changeColor(Color color) {
		if (currentElementsList != null) {
			for (Element el : currentElementsList) {
				HTMLDocument doc = (HTMLDocument) textPane.getDocument();
				int start = el.getStartOffset();
				int end = el.getEndOffset();
				StyleContext styleSheet = doc.getStyleSheet();
				Style style = (color != null) ? getHighlightedStyle(styleSheet, color) : getInitialStyle(styleSheet, el);
				// replace=false merges the style's attributes into the existing ones over the
				// leaf's offsets.
				doc.setCharacterAttributes(start, end-start, style, false);
			}
		}
	}

	private static Style getHighlightedStyle(StyleContext styleSheet, Color color) {
		// The named style lives in the document's style sheet. Its foreground is set only when the
		// style is first added, so later calls return it as it is, whatever color they pass.
		Style resultStyle = styleSheet.getStyle(HIGHLIGHTED_HYPERLINK_STYLE);
		if (resultStyle==null) {
			resultStyle = styleSheet.addStyle(HIGHLIGHTED_HYPERLINK_STYLE, null);
			resultStyle.addAttribute(StyleConstants.Foreground, color);
		}
		return resultStyle;
	}

	private Style getInitialStyle(StyleContext styleSheet, Element el) {
		String styleName = DEFAULT_STYLE;
		Object span = getAttributeValueByName(el.getAttributes(), "span");
		// A leaf inside a span whose class, say "note", is in ignoredStylesSet gets style
		// "span.note"; any other leaf gets the "a" style.
		if (span instanceof AttributeSet) {
			String styleClass = (String) getAttributeValueByName((AttributeSet) span, "class");
			if (ignoredStylesSet.contains(styleClass)) {
				styleName = HTML.Tag.SPAN + "." + styleClass;
			}
		}
		return styleSheet.getStyle(styleName);
	}

	private static Object getAttributeValueByName(AttributeSet attributeSet, String attributeName) {
		// Keys are matched by toString, so an HTML.Tag key prints as "a" and matches "a". The
		// first match wins, and null means there was none.
		for (Enumeration<?> attributeNames = attributeSet.getAttributeNames();
				attributeNames.hasMoreElements(); ) {
			Object attribute = attributeNames.nextElement();
			if (attributeName.equals(attribute.toString())) {
				return attributeSet.getAttribute(attribute);
			}
		}
		return null;
	}

}
