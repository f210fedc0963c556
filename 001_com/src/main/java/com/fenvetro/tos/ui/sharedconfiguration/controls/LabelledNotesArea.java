package com.fenvetro.tos.ui.sharedconfiguration.controls;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.BorderedScrollPane;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A CardLayout panel that shows the label until it is pressed, or until notes already exist. It
 * then shows the notes area with a hint and a 150-character counter.
 */
public class LabelledNotesArea extends JPanel {
	private static final String NOTE_NOT_AVAILABLE = LocalizerHook
			.getString_u("userbase.sharedconfiguration.controls.LabelledNotesArea.NoteNotAvailable",
					"Note will be available only for you in your Shared Items tab");
	private final JLabel label;
	private final Runnable enableCallback;
	private final JPanel textAreaPanel;
	private final CardLayout cardLayout;
	private final BorderedScrollPane scroller;
	/**
	 * Once true, this is never reset. The size methods use it to follow the visible card.
	 */
	private boolean switched;

	/**
	 * Constructor takes label + its inner text area + a callback that is called once we enable the text area
	 */
	public LabelledNotesArea (JLabel label, final JTextArea textArea, Runnable enableCallback) {
		this.label = label;
		this.enableCallback = enableCallback;

		cardLayout = new CardLayout();
		setLayout(cardLayout);

		label.setBorder(new SeahorseEmptyBorder(1f, 0, 0, 0));
		// The card names must match the one passed to show(). The first card added, the label, is
		// the one shown initially.
		add(label, "Label");

		textArea.setBorder(new SeahorseEmptyBorder(.5f, .5f, .5f, .5f));

		/*
		 * the panel switches between two cards: the label, and the text area with its notes label and counter;
		 * clicking into the label shows the text area and puts the caret inside it
		 */
		scroller = UIName.set(new BorderedScrollPane(textArea,
				BorderedScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, BorderedScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "LabelledNotesArea.2");
		// Keeps the scroll pane from shrinking below the text area's preferred viewport inside the
		// vertical flow layout.
		scroller.setMinimumSize(textArea.getPreferredScrollableViewportSize());
		textAreaPanel = UIName.set(new JPanel(new VerticalFlowLayout()), "LabelledNotesArea.1");
		textAreaPanel.add(scroller);
		JPanel lableAndCounter = UIName.set(new JPanel(), "LabelledNotesArea.4");
		lableAndCounter.setBorder(new SeahorseEmptyBorder(0.f, 0.f, 0.f, 0.f));
		lableAndCounter.setLayout(new BorderLayout());
		MultilineLabel notesLabel = UIName.set(new MultilineLabel(NOTE_NOT_AVAILABLE), "LabelledNotesArea.3");
		notesLabel.setColorSchemeGetter(SeahorseLabelDefaults.asLabelLikeTextInputColorSchemeGetter(
				new SimpleForegroundLabelResourceGetter(new SimpleColorGetter(ColorKey.D_109, ColorKey.B_205))));
		lableAndCounter.add(notesLabel, BorderLayout.CENTER);
        // The limit is only displayed. Longer text is not cut; the counter just goes negative.
        TextCounter counter = new TextCounter(textArea, 150);
        JPanel counterPanel = new JPanel(new BorderLayout());
        counterPanel.setBorder(new SeahorseEmptyBorder(0.f, 0.f, 0.f, 0.f));
        counterPanel.add(counter.getCounterLabel(), BorderLayout.NORTH);
        lableAndCounter.add(counterPanel, BorderLayout.LINE_END);
        textAreaPanel.add(lableAndCounter);
		add(textAreaPanel, "TextArea");

		//clicking into the label, exchanges the label to the text area and focuses into the text area
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				enableText();
				// Switching the card first makes the text area visible, since a component that is
				// not showing cannot take focus.
				textArea.requestFocus();
			}
		});
		notesLabel.setBorder(new SeahorseEmptyBorder(.3f, .5f, .1f, .1f));
		counter.getCounterLabel().setBorder(new SeahorseEmptyBorder(.3f, .1f, .1f, .1f));

		//a text area that already has notes is shown right away instead of the label
		if (!textArea.getText().isEmpty()) {
			enableText();
		}
	}

	private void enableText () {
		switched = true;
		cardLayout.show(this, "TextArea");
		// The callback runs deferred, not inside this call. After a click it comes after
		// requestFocus.
		Threads.invokeLater(enableCallback);
	}

	/**
	 * Returns scroll pane containing text area with notes
	 * Callers can use it as text area with their own
	 * special coloring scheme
	 * @return scroll pane containing text area with notes
	 */
	public BorderedScrollPane getScroller() {
		return scroller;
	}

	@Override
	public Dimension getPreferredSize() {
		// Sizes come from the visible card only. CardLayout alone would report the largest card,
		// so the panel would not grow when switching to the text area.
		if (!switched) {
			return label.getPreferredSize();
		}
		else {
			return textAreaPanel.getPreferredSize();
		}
	}

	@Override
	public Dimension getMinimumSize() {
		if (!switched) {
			return label.getMinimumSize();
		}
		else {
			return textAreaPanel.getMinimumSize();
		}
	}

	@Override
	public Dimension getMaximumSize() {
		if (!switched) {
			return label.getMaximumSize();
		}
		else {
			return textAreaPanel.getMaximumSize();
		}
	}
}
