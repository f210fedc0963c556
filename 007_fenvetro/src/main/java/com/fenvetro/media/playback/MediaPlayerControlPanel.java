/*
 * Builds a Swing control strip for a media player that mirrors a shared MediaPlayerModel and
 * writes the user's actions back to it. Model and audio listeners call streamUpdated,
 * streamsUpdated and audioUpdated, which set button visibility, the position slider and label, the
 * volume slider and the stream selector. Each of these sets modelUpdating while it runs, so the
 * slider and combo box listeners ignore the events that these programmatic changes fire. Button
 * clicks go through one shared listener to buttonPressed, and slider seeks are queued so that only
 * the latest queued one reaches the model.
 */
package com.fenvetro.media.playback;

import com.fenvetro.gui.ProgressSliderModel;
import com.fenvetro.gui.plaf.CornerComboBoxUI;
import com.fenvetro.gui.plaf.ProgressSliderUI;
import com.fenvetro.logging.Logging;
import com.fenvetro.media.playback.model.AudioListener;
import com.fenvetro.media.playback.model.MediaPlayerAdapter;
import com.fenvetro.media.playback.model.MediaPlayerModel;
import com.fenvetro.tos.gui.widgets.ArrowButton;
import com.fenvetro.tos.threads.Threads;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * JPanel with video player buttons. Attach model which is the same as the
 * one attached to {@link MediaPlayer MediaPlayer} that displays video.
 */
public class MediaPlayerControlPanel extends JPanel {
	private static final Logging log = Logging.getLogging(MediaPlayerControlPanel.class);

	static {
		log.configureDebugEnabled(false);
	}
	
	// Graphics

	private static BufferedImage load(String fileName) {
		return MediaPlayerResources.loadImage(fileName);
	}

	/**
	 * The height of this image fixes the panel's preferred height, and paintComponent stretches it
	 * to fill the panel.
	 */
	private static final BufferedImage BACKGROUND = load("back.png");
	private static final BufferedImage SEPARATOR = load("separator.png");

	/**
	 * Expects three images, base.png, base_over.png and base_pressed.png, used as the normal,
	 * rollover and pressed icons.
	 */
	private static JButton createButton(String fileNameBase) {
		return new IconButton(load(fileNameBase + ".png"), load(fileNameBase + "_over.png"),
				load(fileNameBase + "_pressed.png"));
	}

	/**
	 * The position slider works in integer steps from 0 to 1000 across the whole stream, so 30000
	 * ms of a 120000 ms stream maps to 1000*30000/120000 = 250.
	 */
	private static final int POSITION_SLIDER_RESOLUTION = 1000;
	/**
	 * streamUpdated compares the model's play rate to this value with ==, so only this exact rate
	 * shows leaveFfButton.
	 */
	private static final double FAST_FORWARD_RATE = 15;

	// Private fields

	private final MediaPlayerModel model;

	// Control buttons
	private final JButton playButton = createButton("btn_play");
	private final JButton pauseButton = createButton("btn_pause");
	private final JButton ffButton = createButton("btn_fforward");
	private final JButton leaveFfButton = createButton("btn_leaveff");
	/**
	 * Buttons come in pairs that share adjacent layout cells with only one visible at a time:
	 * soundOnButton shows while muted and unmutes, soundOffButton shows while unmuted and mutes.
	 */
	private final JButton soundOnButton = createButton("btn_sound_off");
	private final JButton soundOffButton = createButton("btn_sound_on");
	private final JButton menuButton = ArrowButton.createButton();
	private final JButton closedCaptionsOnButton =
		new IconButton(load("closed-caption-regular.png"), load("closed-caption-hover.png"), load("closed-caption-pressed.png"));
	/**
	 * Its normal and rollover icons are the pressed image, so it looks held down; it is shown
	 * while captions are enabled and toggles them off.
	 */
	private final JButton closedCaptionsOffButton =
		new IconButton(load("closed-caption-pressed.png"), load("closed-caption-pressed.png"), load("closed-caption-regular.png"));
	private final JLabel menuSeparator = new JLabel (new ImageIcon(SEPARATOR));

	private final JPopupMenu menu = new JPopupMenu();
	/**
	 * Every button registered through addButton shares this listener, and buttonPressed tells them
	 * apart by source identity.
	 */
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			buttonPressed(e);
		}
	};

	// Position labels and slider
	private final JLabel positionLabel = new JLabel();
	/**
	 * createPositionPanel adds positionLabel and positionSlider, so both fields must stay declared
	 * before positionPanel or they would still be null when it runs.
	 */
	private final JSlider positionSlider = createPositionSlider();

	// Volume slider
	private final JSlider volumeSlider = createVolumeSlider();

	// Stream combo box
	private final ColoredComboBox videoSelector = createVideoSelector();

	// Swing containers
	private final JPanel positionPanel = createPositionPanel();
	/**
	 * Takes the position panel's stretching space when the stream is not seekable; streamUpdated
	 * always shows exactly one of the two.
	 */
	private final Component glue = Box.createHorizontalGlue();

	// State
	private boolean modelUpdating;
	/**
	 * Last stream length seen, so label sizing reruns only when the length changes; it starts at
	 * 0, so the first seekable update sizes the label.
	 */
	private long streamLength;
	/**
	 * The most recently queued seek; older queued seeks compare themselves to it and do nothing.
	 */
	private Runnable last;

	// Automatic stream switching checkbox
	// Stream switch refers to playing streams with different resolution,
	// not switching between video and audio only streams
	private JCheckBoxMenuItem autoSwitch = null;

	/**
	 * Cells run left to right: leading glue, stream selector, play/pause, fast-forward pair, the
	 * stretching position panel or glue, menu separator and arrow, separator, sound pair, volume,
	 * captions pair.
	 */
	public MediaPlayerControlPanel(final MediaPlayerModel model) {
		this.model = model;

		setLayout(new GridBagLayout());
		// Width 0 lets the stretching cells decide the width; only the height is fixed.
		setPreferredSize(new Dimension(0, BACKGROUND.getHeight()));

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 0;
		gbc.insets.right = 10;
		add(Box.createHorizontalGlue(), gbc);
		gbc.anchor = GridBagConstraints.WEST;
		add(videoSelector, gbc);
		gbc.insets.right = 5;
		addButton(playButton, gbc);
		addButton(pauseButton, gbc);
		gbc.insets.right = 10;
		addButton(ffButton, gbc);
		addButton(leaveFfButton, gbc);

		gbc.weightx = 1;
		gbc.insets.right = 5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(positionPanel, gbc);
		add(glue, gbc);
		gbc.weightx = 0;

		add(menuSeparator, gbc);
		addButton(menuButton, gbc);

		gbc.insets.right = 10;
		add(new JLabel(new ImageIcon(SEPARATOR)), gbc);
		addButton(soundOnButton, gbc);
		addButton(soundOffButton, gbc);
		add(volumeSlider, gbc);
		addButton(closedCaptionsOffButton, gbc);
		addButton(closedCaptionsOnButton, gbc);
		// The menu arrow and its separator stay hidden until addMenuItem or addCheckBoxMenuItem
		// adds an item.
		menuButton.setVisible(false);
		menuSeparator.setVisible(false);

		model.addListener(new MediaPlayerAdapter() {
			public void notifyUpdate() {
				streamUpdated();
			}

			public void notifyStreamsUpdate() {
				streamsUpdated();
			}
		});

		model.getAudioModel().addListener(new AudioListener() {
			public void audioModelUpdated() {
				audioUpdated();
			}
		});

		// Syncs the panel with the model's current state once, since the listeners only fire on
		// later changes.
		streamUpdated();
		streamsUpdated();
		audioUpdated();
	}

	/**
	 * Scales the model's volume fraction to the slider range; if the maximum were 100, a volume of
	 * 0.5 sets 50.
	 */
	private void audioUpdated() {
		try {
			// Set before any change, so the volume slider's listener does not write the value back
			// to the model; finally clears it even if a call throws.
			modelUpdating = true;
			soundOnButton.setVisible(model.getAudioModel().isMuted());
			soundOffButton.setVisible(!model.getAudioModel().isMuted());
			volumeSlider.setValue((int) (volumeSlider.getMaximum() * model.getAudioModel().getVolume()));
		} finally {
			modelUpdating = false;
		}
	}

	private void streamUpdated() {
		try {
			modelUpdating = true;
			boolean seekable = model.isSeekable();
			glue.setVisible(!seekable);
			positionPanel.setVisible(seekable);
			if (seekable) {
				// Each digit of the length string is replaced with the widest digit, so the label
				// is sized for the widest position up to that length and does not change width
				// during playback; with W as the widest digit, "1:05:30" sizes for "W:WW:WW /
				// 1:05:30".
				if (streamLength != model.getStreamLength()) {
					streamLength = model.getStreamLength();
					String streamLengthStr = formatPosition(streamLength);
					StringBuilder maxPositionStr = new StringBuilder();
					for (int i = 0; i < streamLengthStr.length(); i++) {
						char ch = streamLengthStr.charAt(i);
						maxPositionStr.append(Character.isDigit(ch) ? MAX_WIDTH_DIGIT_CHAR : ch);
					}
					Dimension positionSize = new JLabel(maxPositionStr + " / " + streamLengthStr).getPreferredSize();
					positionLabel.setPreferredSize(positionSize);
					positionLabel.setMinimumSize(positionSize);
				}
				positionLabel.setText(formatPosition(model.getPosition()) + " / " + formatPosition(streamLength));
				ProgressSliderModel psm = (ProgressSliderModel)positionSlider.getModel();
				// Skipped while the user drags, so playback updates do not pull the thumb away
				// from the mouse.
				if (!psm.getValueIsAdjusting())
					psm.setValue((int) (POSITION_SLIDER_RESOLUTION * model.getPosition() / streamLength));

				// The loaded range uses the same 0 to 1000 scale and draws in the slider's
				// progress track.
				psm.setProgressStart((int) (POSITION_SLIDER_RESOLUTION * model.getLoadedStart() / streamLength));
				psm.setProgressEnd((int) (POSITION_SLIDER_RESOLUTION * model.getLoadedEnd() / streamLength));
			}
			// A rate of 0 shows play and any other rate shows pause; fast forward shows unless the
			// rate is exactly FAST_FORWARD_RATE.
			double playRate = model.getPlayRate();
			playButton.setVisible(playRate == 0);
			pauseButton.setVisible(playRate != 0);
			ffButton.setVisible(playRate != FAST_FORWARD_RATE);
			leaveFfButton.setVisible(playRate == FAST_FORWARD_RATE);

			boolean ccEnabled = model.isClosedCaptionsEnabled();
			closedCaptionsOffButton.setVisible(ccEnabled);
			closedCaptionsOnButton.setVisible(!ccEnabled);
		} finally {
			modelUpdating = false;
		}
	}

	/**
	 * Lets callers rebuild the stream selector without a model notification.
	 */
	public void refreshStreams() {
		streamsUpdated();
	}

	/**
	 * Changes the selector only when there are two or more streams; otherwise it keeps its current
	 * state, which starts hidden.
	 */
	private void streamsUpdated() {
		try {
			modelUpdating = true;
			Set<Integer> streamIdSet = model.getVideoStreams();
			if (log.debugEnabled())
				log.debug("Updating streams control, stream IDs " + streamIdSet);

			List<VideoStreamDescriptor> descriptors = new ArrayList<VideoStreamDescriptor>(streamIdSet.size());
			for (Integer streamId : streamIdSet) {
				descriptors.add(new VideoStreamDescriptor(streamId, model.getStreamName(streamId)));
			}

			// TODO: Since only video streams are supplied to descriptors list, we can use one stream check to choose if the whole video panel should be added
			if (descriptors.size() >= 2) {
				// The auto-switch menu item is made once, the first time two streams appear, and
				// adding it also reveals the menu arrow.
				if (autoSwitch == null) {
					autoSwitch = createAutoStreamSwitchMenuItem();
					autoSwitch.setSelected(model.isAutoSwitchStream());
				}

				Collections.sort(descriptors);
				videoSelector.setVisible(true);
				// Removing and adding items fires action events; modelUpdating keeps them from
				// calling setActiveStream.
				videoSelector.removeAllItems();
				for (VideoStreamDescriptor descriptor : descriptors)
					if (model.streamHasData(descriptor.streamId)) {
						videoSelector.addItem(descriptor);
					}
					else {
						// Streams without data still appear, drawn in gray.
						videoSelector.addItem(descriptor, Color.GRAY);
					}
				int activeStreamId = model.getActiveStream();
				// A new descriptor selects the matching item because equality compares only
				// streamId.
				videoSelector.setSelectedItem(new VideoStreamDescriptor(activeStreamId, model.getStreamName(activeStreamId)));
			}
		} finally {
			modelUpdating = false;
		}
	}

	/**
	 * Integer division drops partial seconds: 3725000 ms gives 1 h, 2 min, 5 s and "1:02:05",
	 * while 65000 ms gives "1:05"; minutes are zero-padded only when hours are shown.
	 */
	private static String formatPosition(long millis) {
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		minutes %= 60;
		seconds %= 60;
		return (hours == 0 ? "" : hours + ":" + (minutes < 10 ? "0" : "")) + minutes + ":" + (seconds < 10 ? "0" + seconds : seconds);
	}

	private void buttonPressed(ActionEvent e) {
		JButton src = (JButton) e.getSource();
		if (src == soundOnButton)
			model.getAudioModel().setMuted(false);
		else if (src == soundOffButton)
			model.getAudioModel().setMuted(true);
		else if (src == playButton)
			model.setPlayRate(1);
		else if (src == pauseButton)
			model.setPlayRate(0);
		else if (src == ffButton)
			model.setPlayRate(FAST_FORWARD_RATE);
		else if (src == leaveFfButton)
			model.setPlayRate(1);
		else if (src == menuButton)
			showMenu();
		else if (src == closedCaptionsOffButton || src == closedCaptionsOnButton) {
			model.switchClosedCaptionsState();
		}
	}

	private void addButton(JButton button, GridBagConstraints gbc) {
		add(button, gbc);
		button.addActionListener(buttonListener);
	}

	/**
	 * Runs during field initialization, before the constructor assigns model; the listener reads
	 * model only when an event fires. The updateUI override reinstalls CornerComboBoxUI after any
	 * look-and-feel change.
	 */
	private ColoredComboBox createVideoSelector() {
		final ColoredComboBox box = new ColoredComboBox() {
			public void updateUI() {
				super.updateUI();
				setUI(new CornerComboBoxUI());
			}
		};
		box.setMinimumSize(new Dimension(100, box.getPreferredSize().height));
		box.setPreferredSize(new Dimension(100, box.getPreferredSize().height));
		box.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!modelUpdating)
					model.setActiveStream(((VideoStreamDescriptor)box.getSelectedItem()).getStreamId());
			}
		});
		box.setVisible(false);
		return box;
	}

	/**
	 * Uses ProgressSliderModel so streamUpdated can cast the model and set the loaded range.
	 */
	private JSlider createPositionSlider() {
		final JSlider slider = new JSlider(new ProgressSliderModel()) {
			public void updateUI() {
				super.updateUI();
				setUI(new ProgressSliderUI(this,
					load("slot_playback.png"), load("slot_playback_played.png"), load("slot_playback_loaded.png"),
					load("slider_playback.png"), load("slider_playback_over.png"), load("slider_playback_pressed.png")));
			}
		};
		slider.setMinimum(0);
		slider.setMaximum(POSITION_SLIDER_RESOLUTION);
		slider.setOpaque(false);
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Seeks only after the drag ends, so each drag produces one seek rather than one
				// per mouse move.
				if (!modelUpdating && !slider.getValueIsAdjusting())
					updatePositionLater(slider.getValue());
			}
		});
		return slider;
	}

	private void showMenu() {
		// Opens the menu above the button by subtracting the menu's height from the button's y.
		menu.show(this, menuButton.getX(), menuButton.getY() - menu.getPreferredSize().height);
	}

	/**
	 * Maps the slider value back to milliseconds in long arithmetic, for example 120000 * 250 /
	 * 1000 = 30000; last is assigned before queuing, so a newer call makes this one do nothing.
	 */
	private void updatePositionLater(final int value) {
		Threads.invokeLater(last = new Runnable() {
			public void run() {
				if (last == this)
					model.setPosition(model.getStreamLength() * value / POSITION_SLIDER_RESOLUTION);
			}
		});
	}

	/**
	 * Writes the slider value to the model as a fraction of the slider maximum, except during
	 * audioUpdated.
	 */
	private JSlider createVolumeSlider() {
		final JSlider slider = new VolumeSlider();
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!modelUpdating)
					model.getAudioModel().setVolume((double)slider.getValue() / slider.getMaximum());
			}
		});
		return slider;
	}

	/**
	 * The slider stretches; the label keeps the fixed size set in streamUpdated, 5 px to its
	 * right.
	 */
	private JPanel createPositionPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(positionSlider, gbc);
		gbc.insets.left = 5;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		positionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		positionLabel.setOpaque(false);
		positionLabel.setForeground(Color.WHITE);
		panel.add(positionLabel, gbc);
		return panel;
	}

	/**
	 * The listener reads the autoSwitch field, which is assigned once this method returns.
	 */
	private JCheckBoxMenuItem createAutoStreamSwitchMenuItem() {
		return addCheckBoxMenuItem("Switch active video stream automatically", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.setAutoSwitchStream(autoSwitch.isSelected());
			}
		});
	}

	/**
	 * Draws only the stretched background image, with no look-and-feel background beneath.
	 */
	protected void paintComponent(Graphics g) {
		g.drawImage(BACKGROUND, 0, 0, getWidth(), getHeight(), null);
	}

	/**
	 * Adding any item reveals the arrow button and its separator.
	 */
	public JMenuItem addMenuItem(String text, ActionListener listener) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		menuButton.setVisible(true);
		menuSeparator.setVisible(true);
		menu.add(item);
		return item;
	}

	public JCheckBoxMenuItem addCheckBoxMenuItem(String text, ActionListener listener) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
		item.addActionListener(listener);
		menuButton.setVisible(true);
		menuSeparator.setVisible(true);
		menu.add(item);
		return item;
	}


	/**
	 * Measures each digit '0' to '9' in a default JLabel and keeps the widest; because the
	 * comparison is strict, the first digit of a tied width wins.
	 */
	private static final char MAX_WIDTH_DIGIT_CHAR = getMaxWidthDigitChar();
	private static char getMaxWidthDigitChar() {
		int maxWidth = -1;
		char maxCh = 0;
		StringBuilder sb = new StringBuilder();
		sb.append((char)0);
		JLabel label = new JLabel();
		for (char ch = '0'; ch <= '9'; ch++) {
			sb.setCharAt(0, ch);
			label.setText(sb.toString());
			int width = label.getPreferredSize().width;
			if (width > maxWidth) {
				maxWidth = width;
				maxCh = ch;
			}
		}
		return maxCh;
	}

	/**
	 * Image-only button with no fill, focus painting or focus, so clicks do not take keyboard
	 * focus; updateUI clears the border that a look-and-feel reinstalls.
	 */
	private static class IconButton extends JButton {
		IconButton(Image icon, Image rollover, Image pressed) {
			setIcon(new ImageIcon(icon));
			setRolloverIcon(new ImageIcon(rollover));
			setPressedIcon(new ImageIcon(pressed));
			setRolloverEnabled(true);
			setContentAreaFilled(false);
			setFocusPainted(false);
			setFocusable(false);
		}

		public void updateUI() {
			super.updateUI();
			setBorder(null);
		}
	}

	/**
	 * Per-item colours are kept in a map keyed by item equality, so VideoStreamDescriptor lookups
	 * match by streamId; items with no entry keep the renderer's default colour.
	 */
	private static class ColoredComboBox extends JComboBox {
		ColoredComboBox() {
			setRenderer(new DefaultListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					Color color = elementColors.get(value);
					if (color != null)
						comp.setForeground(color);
					return comp;
				}
			});
		}
		/**
		 * Initialized before the constructor body runs, so the renderer never sees it null.
		 */
		private final Map<Object, Color> elementColors = new HashMap<Object, Color>();

		public void addItem(Object o, Color color) {
			elementColors.put(o, color);
			addItem(o);
		}

		/**
		 * Clears the colours together with the items, so stale colours do not carry over between
		 * rebuilds.
		 */
		public void removeAllItems() {
			elementColors.clear();
			super.removeAllItems();
		}
	}

	// TODO Move to other class
	public static final class VideoStreamDescriptor implements Comparable<VideoStreamDescriptor> {
		private final int streamId;
		private final String name;
		public VideoStreamDescriptor(int streamId, String name) {
			this.streamId = streamId;
			this.name = name;
		}

		public int getStreamId() {
			return streamId;
		}

		public String getName() {
			return name;
		}

		/**
		 * Sorting orders descriptors by display name, while equality uses only streamId.
		 */
		public int compareTo(VideoStreamDescriptor vsd) {
			return name.compareTo(vsd.name);
		}

		public String toString() {
			return name;
		}

		/**
		 * Matching by streamId alone lets a newly built descriptor select the existing item and
		 * find its colour.
		 */
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			VideoStreamDescriptor that = (VideoStreamDescriptor)o;

			return streamId == that.streamId;
		}

		public int hashCode() {
			return streamId;
		}
	}
}
