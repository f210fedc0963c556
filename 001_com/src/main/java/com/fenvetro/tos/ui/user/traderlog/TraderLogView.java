/*
 * Builds a Swing panel for browsing and searching trader log entries: a top row with a status
 * label and a search field with button, a spacer, a hidden search-results header above a
 * scrollable entry list, and a bottom row of previous/home/next navigation links. Callers must set
 * the color scheme and font resolver, then call createEverything, then placeControls, and only
 * then applyColorScheme, because each step reads fields the previous one fills. Link-style
 * controls are HTML panes whose activated hyperlinks are turned into ActionEvents for the
 * listeners passed in. The static text helpers load RTF text panes and highlight every occurrence
 * of each query word.
 */
package com.fenvetro.tos.ui.user.traderlog;

import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.LineSeparator;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TraderLogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.widgets.RubberScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.PlainDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_201;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_101;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings.BIG_FONT_SETTINGS;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings.BOLD_FONT_SETTINGS;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle.BOLD;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter.LEFT_ARROW;
import static com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter.RIGHT_ARROW;
import static com.fenvetro.tos.ui.user.util.text.Constants.LOADING;
import static java.lang.String.format;
import static javax.swing.event.HyperlinkEvent.EventType.ACTIVATED;

/**
 * Panel whose controls are built by its protected create methods and laid out by placeControls;
 * the UI delegate is looked up under the ID returned by getUIClassID.
 */
@SuppressWarnings("UnusedDeclaration")
public class TraderLogView extends JPanel {
  private static final String BACK_TO_LATEST_ENTRIES = getString_u(
      "userbase.traderlog.TraderLogView.BackToLatestEntries",
      "Back to latest entries"
  );
  /**
   * Upper bound on the search field's document length, enforced by the insertString override in
   * createEverything.
   */
  private static final int MAX_SEARCH_QUERY_LENGTH = 1000;
  protected static final String SEARCHING = getString_u(
      "userbase.traderlog.TraderLogView.Searching",
      "Searching..."
  );
  protected static final String SEARCH_HEADER = getString_u(
      "userbase.traderlog.TraderLogView.SearchHeader",
      "Search Results"
  );
  protected static final int DATE_TOP_GAP = 0;
  protected static final int TITLE_TOP_GAP = 8;
  protected static final int TAG_BOTTOM_GAP = 10;
  /**
   * DISPLAYING and MOST_RELATIVE_ENTRIES_FOR sit either side of the count label or combo in the
   * stats row, followed by the bold query label, forming one sentence.
   */
  public static final String DISPLAYING = getString_u(
      "userbase.traderlog.TraderLogView.Displaying",
      "Displaying "
  );
  public static final String MOST_RELATIVE_ENTRIES_FOR = getString_u(
      "userbase.traderlog.TraderLogView.MostRelativeEntriesFor",
      " most relative entries for "
  );
  private static final String PREV_ENTRIES_TEMPLATE = getString_u(
      "userbase.traderlog.TraderLogView.PrevEntriesTemplate",
      "Previous %d entries"
  );
  private static final String NEXT_ENTRIES_TEMPLATE = getString_u(
      "userbase.traderlog.TraderLogView.NextEntriesTemplate",
      "Next %d entries"
  );
  /**
   * With the default template and 10 this gives "Previous 10 entries"; the count is fixed when the
   * class loads.
   */
  private static final String PREV_ENTRIES = format(PREV_ENTRIES_TEMPLATE, 10);
  private static final String NEXT_ENTRIES = format(NEXT_ENTRIES_TEMPLATE, 10);
  public static final String HOME = getString_u(
      "userbase.traderlog.TraderLogView.Home",
      "Home"
  );
  public static final String SEARCH = getString_u(
      "userbase.traderlog.TraderLogView.Search",
      "Search"
  );
  /**
   * Holds the entry rows inside the scroll pane; createEverything switches it to a GridBagLayout.
   */
  protected final CustomPanel panelList = set(new CustomPanel(), "TraderLogView.7");
  /**
   * A preferred width of 1 keeps wide entries from inflating the panel's preferred width;
   * placeControls stretches the view with fill BOTH and weight 1 instead.
   */
  protected RubberScrollPane view = set(new RubberScrollPane(panelList) {
    @Override
    public Dimension getPreferredSize() {
      return new Dimension(1, super.getPreferredSize().height);
    }
  }, "TraderLogView.10");
  protected JButton prevArrow;
  protected JButton nextArrow;
  /**
   * Preferred width is the wider of the SEARCHING and LOADING strings in the current font, so the
   * label keeps one width whichever of the two it shows.
   */
  protected JLabel status = set(new JLabel() {
    @Override
    public Dimension getPreferredSize() {
      final int searchWidth = getFontMetrics(getFont()).stringWidth(SEARCHING);
      final int loadingWidth = getFontMetrics(getFont()).stringWidth(LOADING);
      final int max = Math.max(searchWidth, loadingWidth);
      return new Dimension(max, super.getPreferredSize().height);
    }
  }, "TraderLogView.4");
  protected JPanel searchResultsStats;
  protected JLabel searchResultCenter;
  protected JComboBox<String> searchResultCombo;
  protected JLabel queryLabel;
  protected MultilineLabelPane prev;
  protected MultilineLabelPane home;
  protected MultilineLabelPane next;
  protected JPanel bottomControls;
  protected JTextField searchQuery;
  protected JButton searchBtn;
  private JLabel searchHeader;
  protected TraderLogColorScheme colorScheme;
  protected FontResolver fontResolver;
  private JLabel searchResultLeft;
  private JLabel searchResultRight;
  private MultilineLabelPane backButton;

  /**
   * The outer border leaves 20 pixels on the top, left and bottom and none on the right; the
   * scroll bar moves 10 pixels per unit step.
   */
  public TraderLogView() {
    super(new EnhancedGridBagLayout());
    setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 0));
    view.setBorder(null);
    view.getVerticalScrollBar().setUnitIncrement(10);
    panelList.setColorSchemeGetter(new SimpleBackgroundPanelResourceGetter(D_101, B_201));
  }

  public void setColorScheme(TraderLogColorScheme colorScheme) {
    this.colorScheme = colorScheme;
  }

  public void setFontResolver(FontResolver fontResolver) {
    this.fontResolver = fontResolver;
  }

  /**
   * Key under which the look and feel supplies this panel's UI delegate.
   */
  @NonNls
  @Override
  public String getUIClassID() {
    return "TraderLog";
  }

  /**
   * Scrolls the entry list back to its top-left corner.
   */
  protected void resetScrollPosition() {
    view.getViewport().setViewPosition(new Point(0, 0));
  }

  /**
   * Builds a single-link HTML pane that acts like a button: activating the link calls l with an
   * ActionEvent whose source is the event's source, ID 0 and null command, so a shared listener
   * must tell buttons apart by source. Activation is ignored while the pane is disabled. The caret
   * never updates, so resetting the text does not move it. A null disabledColor leaves the pane's
   * default disabled text color.
   */
  protected static MultilineLabelPane createHTMLButton(final String text, final Color color,
      Color bgColor, Color selectionBackground, Color selectionForeground, Font font,
      final ActionListener l, Color disabledColor)
  {
    final MultilineLabelPane htmlContent = set(new MultilineLabelPane() {
      @Override
      public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Rebuilds the markup on every enable change, so a disabled link loses its underline.
        setText(prepareHTML(text, enabled));
      }
    }, "TraderLogView.8");
    ((DefaultCaret) htmlContent.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    htmlContent.setForeground(color);
    htmlContent.setBackground(bgColor);
    htmlContent.setFont(font);
    htmlContent.setSelectedTextColor(selectionForeground);
    htmlContent.setSelectionColor(selectionBackground);
    TextStyleHTMLEditorKit.createFor(htmlContent);
    htmlContent.setText(prepareHTML(text, true));
    htmlContent.addHyperlinkListener(new HyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == ACTIVATED && htmlContent.isEnabled())
          l.actionPerformed(new ActionEvent(e.getSource(), 0, null));
      }
    });
    htmlContent.setBorder(BorderFactory.createEmptyBorder());
    if (disabledColor != null)
      htmlContent.setDisabledTextColor(disabledColor);

    return htmlContent;
  }

  /**
   * Restyles an existing link pane for a new scheme; the text is rebuilt with the enabled markup
   * regardless of the pane's current enabled state, and the font is left as is.
   */
  protected void updateHTMLButton(MultilineLabelPane button, String text, Color color,
      Color bgColor, Color selectionBackground, Color selectionForeground)
  {
    button.setText(prepareHTML(text, true));
    button.setForeground(color);
    button.setBackground(bgColor);
    button.setSelectionColor(selectionBackground);
    button.setSelectedTextColor(selectionForeground);
  }

  /**
   * Wraps text in one anchor; for "Home" enabled this gives <html><a href=#>Home</a>, and disabled
   * adds an inline style that removes the underline. The text is inserted as given, so any markup
   * in it is interpreted.
   */
  @NonNls
  private static String prepareHTML(String text, boolean isEnabled) {
    return
        "<html>" +
            "<a href=#" + (isEnabled ? "" : " STYLE=\"text-decoration: none\"") + ">" +
            text +
        "</a>";
  }

  /**
   * Builds the search results block: bold large header on top, stats sentence in the center,
   * back-to-latest link below. It reads fontResolver and colorScheme, so both must be set first.
   * The block starts hidden.
   */
  protected void createSearchResultPanel(ActionListener backToLatestActionListener) {
    searchResultCenter = set(new JLabel(), "TraderLogView.12");
    searchResultCombo = set(new JComboBox<String>(), "TraderLogView.14");
    queryLabel = set(new JLabel(), "TraderLogView.13");
    searchResultsStats = set(new JPanel(new BorderLayout()), "TraderLogView.15");
    searchResultsStats.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
    searchHeader = set(new JLabel(SEARCH_HEADER), "TraderLogView.17");
    searchHeader.setFont(fontResolver.resolveFont(BIG_FONT_SETTINGS.derive(BOLD)));
    searchHeader.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
    searchResultsStats.add(searchHeader, BorderLayout.NORTH);
    searchResultLeft = set(new JLabel(DISPLAYING), "TraderLogView.20");
    searchResultRight = set(new JLabel(MOST_RELATIVE_ENTRIES_FOR), "TraderLogView.18");
    searchResultLeft.setFont(getFont());
    searchResultCenter.setFont(getFont());
    searchResultRight.setFont(getFont());
    queryLabel.setFont(fontResolver.resolveFont(BOLD_FONT_SETTINGS));
    // Left-aligned flow with zero gaps so the separate labels and combo read as one continuous
    // sentence.
    final JPanel statPanel = set(new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)), "TraderLogView.22");
    statPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    statPanel.add(searchResultLeft);
    statPanel.add(searchResultCenter);
    statPanel.add(searchResultCombo);
    statPanel.add(searchResultRight);
    statPanel.add(queryLabel);
    searchResultsStats.add(statPanel, BorderLayout.CENTER);
    backButton = createHTMLButton(BACK_TO_LATEST_ENTRIES,
        colorScheme.getNoteSymbolColor(),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor(),
        getFont(),
        backToLatestActionListener,
        null
    );
    searchResultsStats.add(backButton, BorderLayout.SOUTH);
    searchResultsStats.setVisible(false);
  }

  /**
   * Replaces the whole document with context in a default style derived from the pane's logical
   * style, then marks matches with the scheme's selection colors. Only the text is lowercased for
   * matching; query tokens are used as passed. Example: context "Buy AAPL, buy more" and query
   * "buy" lowercases to "buy aapl, buy more" and highlights offsets 0 and 10, three characters
   * each. A query with no non-space characters highlights nothing.
   */
  protected static void setText(@NonNls final MultilineLabelPane textControl,
      final DefaultStyledDocument doc, String context, String query, TraderLogColorScheme colorScheme)
  {
    Style defaultStyle = textControl.addStyle("default", textControl.getLogicalStyle());
    final Style styleHighlighted = textControl.addStyle("styleHighlighted", defaultStyle);
    StyleConstants.setBackground(styleHighlighted, colorScheme.getNoteSelectionBackgroundColor());
    StyleConstants.setForeground(styleHighlighted, colorScheme.getNoteSelectionForegroundColor());

    final String loweredText = context.toLowerCase();
    try {
      // Replacing from 0 to the current length is always in range, so a BadLocationException here
      // is treated as an impossible state.
      doc.replace(0, doc.getLength(), context, defaultStyle);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }

    // highlight every occurrence of each space-separated query word
    for (final StringTokenizer tokenizer = new StringTokenizer(query, " "); tokenizer.hasMoreTokens(); ) {
      final String element = tokenizer.nextToken();
      // Advancing by one after each match lets matches overlap: "aa" in "aaa" is highlighted at 0
      // and 1.
      for (int offset = 0; (offset = loweredText.indexOf(element, offset)) != -1; offset++) {
        doc.setCharacterAttributes(offset, element.length(), styleHighlighted, true);
      }
    }
  }

  /**
   * Creates a read-only styled text pane for one entry and fills it through setText with query
   * highlighting. The RTF kit's default document is a DefaultStyledDocument, which supports the
   * per-character attributes setText applies.
   */
  protected static MultilineLabelPane createTextPane(String text, String query, Font font,
      TraderLogColorScheme colorScheme, Color foreground)
  {
    MultilineLabelPane textControl = set(new MultilineLabelPane(true), "TraderLogView.9");
    textControl.setForeground(foreground);
    ((DefaultCaret) textControl.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
    textControl.setFont(font);
    textControl.setContentType("text/rtf");
    RTFEditorKit kit = (RTFEditorKit) textControl.getEditorKitForContentType("text/rtf");
    DefaultStyledDocument doc = (DefaultStyledDocument) kit.createDefaultDocument();
    // The kit is installed before the document because installing a kit replaces the pane's
    // document with a new one; doing it the other way round would leave setText writing into a
    // document the pane does not show.
    textControl.setEditorKit(kit);
    textControl.setDocument(doc);
    textControl.setSelectionColor(colorScheme.getNoteSelectionBackgroundColor());
    textControl.setSelectedTextColor(colorScheme.getNoteSelectionForegroundColor());
    setText(textControl, doc, text, query, colorScheme);
    return textControl;
  }

  /**
   * Lays out the navigation row as left arrow, previous link, separator, home link, separator,
   * next link, right arrow; the arrows and links must already exist, which createEverything
   * ensures.
   */
  protected void createBottomControls() {
    bottomControls = set(new JPanel(new FlowLayout(FlowLayout.LEFT)), "TraderLogView.5");
    bottomControls.add(prevArrow);
    bottomControls.add(prev);
    final JLabel leftSeparator = set(new JLabel(" | "), "TraderLogView.2");
    leftSeparator.setForeground(UIManager.getColor("Notes.vert"));
    bottomControls.add(leftSeparator);
    bottomControls.add(home);
    final JLabel rightSeparator = set(new JLabel(" | "), "TraderLogView.3");
    rightSeparator.setForeground(UIManager.getColor("Notes.vert"));
    bottomControls.add(rightSeparator);
    bottomControls.add(next);
    bottomControls.add(nextArrow);
    bottomControls.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
  }

  /**
   * Panel whose minimum and maximum sizes both report its preferred size; a height of -1 means the
   * panel's natural preferred height is used with the given width.
   */
  protected static JPanel createFixedSizePanel(final int width, final int height) {
    return set(new JPanel() {
      @Override
      public Dimension getMinimumSize() {
        return getPreferredSize();
      }

      @Override
      public Dimension getPreferredSize() {
        return new Dimension(width, height == -1 ? super.getPreferredSize().height : height);
      }

      @Override
      public Dimension getMaximumSize() {
        return getPreferredSize();
      }
    }, "TraderLogView.1");
  }

  /**
   * The search field takes all extra width through weightx 1 while the button keeps its natural
   * width; each gets 5 pixels of right inset.
   */
  protected static JPanel createRightTop(JTextField searchQuery, JButton searchBtn) {
    final JPanel rightTop = set(new JPanel(new EnhancedGridBagLayout()), "TraderLogView.24");
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets.right = 5;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    rightTop.add(searchQuery, gbc);
    gbc.weightx = 0;
    rightTop.add(searchBtn, gbc);
    return rightTop;
  }

  /**
   * Anchors the status label to the right edge of its cell, next to the search field.
   */
  protected static JPanel createLeftTop(JLabel status) {
    final JPanel leftTop = set(new JPanel(new EnhancedGridBagLayout()), "TraderLogView.25");

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets.right = 5;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.EAST;
    leftTop.add(status, gbc);
    return leftTop;
  }

  /**
   * Lays out four rows: status cell (weight 1) and search cell ending the first row, a 1 by 10
   * spacer, the main panel taking all extra height, then the navigation row. Must run after
   * createEverything, which creates the search controls, the stats block and the navigation row
   * added here.
   */
  protected void placeControls() {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    final JPanel leftTop = createLeftTop(status);
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    add(leftTop, gbc);

    final JPanel rightTop = createRightTop(searchQuery, searchBtn);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0;
    add(rightTop, gbc);

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    JPanel spacingAndLine = createFixedSizePanel(1, 10);
    add(spacingAndLine, gbc);

    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    final JPanel data = createMainPanel();
    add(data, gbc);
    gbc.weighty = 0;
    gbc.weightx = 0;
    add(bottomControls, gbc);
  }

  /**
   * Puts the search results block above a separator line at the top and the scrollable entry list
   * in the center, which receives the remaining space.
   */
  private JPanel createMainPanel() {
    final JPanel data = set(new JPanel(), "TraderLogView.27");
    final JPanel panelWithSeparator = set(new JPanel(new BorderLayout()), "TraderLogView.16");
    panelWithSeparator.add(searchResultsStats, BorderLayout.CENTER);
    panelWithSeparator.add(set(new LineSeparator(), "TraderLogView.28"), BorderLayout.SOUTH);
    data.setLayout(new BorderLayout());
    data.add(panelWithSeparator, BorderLayout.NORTH);
    data.add(view, BorderLayout.CENTER);
    return data;
  }

  /**
   * Creates every control. One actionListener serves the arrows, the three links, Enter in the
   * search field and the search button, so it must distinguish them by event source;
   * documentListener hears each edit of the query. The navigation row and search block are built
   * last because they use the controls made above.
   */
  protected void createEverything(ActionListener actionListener, DocumentListener documentListener,
      ActionListener backToLatestActionListener)
  {
    prevArrow = set(new FlatButton(SeahorseIconsCache.getIcon(LEFT_ARROW)), "TraderLogView.21");
    prevArrow.addActionListener(actionListener);

    Color disabledColor = UIManager.getColor("Notes.disabled_link");
    prev = createHTMLButton(PREV_ENTRIES, UIManager.getColor("Notes.tag"),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor(),
        getFont(), actionListener, disabledColor);
    home = createHTMLButton(HOME, UIManager.getColor("Notes.tag"),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor(),
        getFont(), actionListener, disabledColor);
    next = createHTMLButton(NEXT_ENTRIES, UIManager.getColor("Notes.tag"),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor(),
        getFont(), actionListener, disabledColor);
    nextArrow = set(new FlatButton(SeahorseIconsCache.getIcon(RIGHT_ARROW)), "TraderLogView.6");
    nextArrow.addActionListener(actionListener);
    home.setDisabledTextColor(disabledColor);

    searchQuery = set(new JTextField(20), "TraderLogView.23");
    // caps the query length, truncating the inserted text and beeping when over the limit
    searchQuery.setDocument(new PlainDocument() {
      @Override
      public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
        if (getLength() + str.length() <= MAX_SEARCH_QUERY_LENGTH) {
          super.insertString(offset, str, a);
        } else {
          super.insertString(offset, str.substring(0, MAX_SEARCH_QUERY_LENGTH - getLength()), a);
          Toolkit.getDefaultToolkit().beep();
        }
      }
    });
    searchQuery.addActionListener(actionListener);
    searchQuery.getDocument().addDocumentListener(documentListener);
    searchBtn = set(new JButton(SEARCH), "TraderLogView.19");
    searchBtn.addActionListener(actionListener);

    // Entry rows are added to panelList elsewhere with grid bag constraints; the border adds
    // vertical padding only.
    panelList.setLayout(new GridBagLayout());
    panelList.setBorder(new SeahorseEmptyBorder(1.8f, 0.0f, 1.8f, 0.0f));
    createBottomControls();
    createSearchResultPanel(backToLatestActionListener);
  }

  /**
   * Pushes the current scheme to the panel background, the search labels and all four link panes;
   * requires createEverything to have run. The navigation links take the scheme's HTML button
   * color here, replacing the look-and-feel tag color they were created with.
   */
  public void applyColorScheme() {
    setBackground(colorScheme.getBackgroundColor());
    searchHeader.setForeground(colorScheme.getNoteTitleColor());
    queryLabel.setForeground(colorScheme.getNoteTitleColor());
    searchResultLeft.setForeground(colorScheme.getNoteTitleColor());
    searchResultCenter.setForeground(colorScheme.getNoteTitleColor());
    searchResultRight.setForeground(colorScheme.getNoteTitleColor());
    updateHTMLButton(backButton, BACK_TO_LATEST_ENTRIES,
        colorScheme.getNoteSymbolColor(),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor());
    updateHTMLButton(prev, PREV_ENTRIES,
        colorScheme.getHtmlButtonForegroundColor(),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor());
    updateHTMLButton(home, HOME,
        colorScheme.getHtmlButtonForegroundColor(),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor());
    updateHTMLButton(next, NEXT_ENTRIES,
        colorScheme.getHtmlButtonForegroundColor(),
        colorScheme.getBackgroundColor(),
        colorScheme.getNoteSelectionBackgroundColor(),
        colorScheme.getNoteSelectionForegroundColor());
  }
}
