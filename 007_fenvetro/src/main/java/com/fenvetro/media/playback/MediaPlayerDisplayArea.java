/*
 * Shows decoded video frames inside a bordered display that is centred and scaled down to fit the
 * pane, with a drawn mouse pointer, fading click rings, a busy marker and an optional centred text
 * label, each on its own layer. A model listener drives it: state updates start or stop a 50 ms
 * timer that animates the rings and show or hide the marker and pointer, image updates redraw an
 * off-screen buffer from the decoder, and mouse updates move the pointer and turn short button
 * presses into rings. Scale, placement and pointer mapping all come from computeScale and the
 * cached border insets, so doLayout and the listener stay consistent.
 */
package com.fenvetro.media.playback;

import com.fenvetro.logging.Logging;
import com.fenvetro.media.playback.model.MediaPlayerAdapter;
import com.fenvetro.media.playback.model.MediaPlayerModel;
import com.fenvetro.media.playback.model.PlayerState;
import com.fenvetro.media.screenshow.ScreenShowMouse;
import com.fenvetro.media.video.ImageDecoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

public class MediaPlayerDisplayArea extends JLayeredPane {

	private static final Logging log = Logging.getLogging(MediaPlayerDisplayArea.class);
	
	static {
		log.configureDebugEnabled(false);
	}	
	
	/**
	 * Drawn centred in the display when there is no frame buffer and the busy marker is hidden.
	 */
	private static final BufferedImage TOS_LOGO = MediaPlayerResources.loadImage("tosSmallDark.png");

	
	/**
	 * Longest press-to-release time, in milliseconds, that still counts as a click.
	 */
	private static final long PRESS_TIMEOUT = 500L;

	
	private final BusyMarker busyMarker = new BusyMarker();
	private final Display display = new Display();
	/**
	 * Cached from the current border by updateAppearence; every size and coordinate conversion
	 * reads it, so it must be refreshed whenever the border changes.
	 */
	private Insets displayInsets;
	
	private final ScreenShowMouse mouse = new ScreenShowMouse();
	
	private final JLabel stillLabel = new JLabel();
	
	/**
	 * Time each button was first seen pressed, or 0 while it is up.
	 */
	private long b1press;
	private long b2press;
	private long b3press;
	/**
	 * Live click rings, oldest first; createMouseClick keeps at most ten and the timer drops
	 * expired ones.
	 */
	private final LinkedList<MouseClick> clicks = new LinkedList<MouseClick>();
	
	private ImageDecoder imageDecoder;

	/**
	 * Fires every 50 ms while playback is active so click rings fade, grow and expire.
	 */
	private final Timer timer = new Timer(50, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			refreshMouseClicks();
		}
	});
	
	/**
	 * Off-screen buffer sized to the display interior, null until the first frame; imageWidth and
	 * imageHeight hold the source frame size.
	 */
	private BufferedImage image;
	private int imageWidth;
	private int imageHeight;

	private int mouseX;
	private int mouseY;
	/**
	 * The pointer stays hidden until the first mouse update arrives.
	 */
	private boolean mouseStateSet = false;
	
	private MouseListener pictureMouseListener = null;
	
	private boolean resizeWindowOnFirstFrame;
	
	public MediaPlayerDisplayArea(final MediaPlayerModel model) {
		updateAppearence();
		stillLabel.setFont(stillLabel.getFont().deriveFont(Font.BOLD));
		stillLabel.setVisible(false);
		add(stillLabel, JLayeredPane.PALETTE_LAYER);
		add(display, JLayeredPane.PALETTE_LAYER);
		add(mouse, JLayeredPane.MODAL_LAYER);
		add(busyMarker, JLayeredPane.POPUP_LAYER);
		mouse.setVisible(false);
		setBackground(Color.BLACK);
		setOpaque(true);
		model.addListener(new MediaPlayerAdapter() {
			private PlayerState prevState;
			
			public void notifyUpdate() {
				PlayerState state = model.getState();
				if (prevState != state)
					log.info(String.format("Switched to player state: %s", prevState = state));
				
				// The timer runs in every state except LOADING and STOPPED.
				boolean runTimer = state != PlayerState.LOADING && state != PlayerState.STOPPED;
				if (!runTimer && timer.isRunning())
					timer.stop();
				else if (runTimer && !timer.isRunning())
					timer.start();
				
				// The marker shows in every state except STOPPED and PLAYING at rate 1.0 or less,
				// so PLAYING at rate 2.0 shows it; still mode hides it and the pointer.
				boolean normalPlayOrPauseState = state == PlayerState.PLAYING && model.getPlayRate() <= 1.0D;
				busyMarker.setVisible(!isStillTextMode() && !normalPlayOrPauseState && state != PlayerState.STOPPED);
				mouse.setVisible(!isStillTextMode() && mouseStateSet && state != PlayerState.STOPPED);
			}
	
			@Override
			public void notifyImageUpdate(ImageDecoder imageDecoder) {
				MediaPlayerDisplayArea.this.imageDecoder = imageDecoder;
				// Decoder size and pixels are read only between beginUpdate and endUpdate, and the
				// finally block always closes the bracket.
				imageDecoder.beginUpdate();
				try {
					int width = imageDecoder.getWidth();
					int height = imageDecoder.getHeight();
					log.debug(String.format("notifyImageUpdate(%d, %d)", width, height));
					// Layout is redone only when the source frame size changes, since display
					// bounds are derived from it.
					if (imageWidth != width || imageHeight != height) {
						imageWidth = width;
						imageHeight = height;
						// resize window on first frame if needed
						if (image == null && resizeWindowOnFirstFrame)
							resizeFrameToFitImage();
						doLayout();
					}
					// The buffer is recreated if the display interior changed, then always
					// refilled with the new frame.
					resizeImageIfNeeded();
					refreshImage(imageDecoder);
				} finally {
					imageDecoder.endUpdate();
				}
				repaint();
			}
			
			@Override
			public void notifyMouseUpdate(int x, int y, int flags) {
				mouseX = x;
				mouseY = y;
				mouseStateSet = true;
				createMouseClickIfNeeded(x, y, flags);
				mouse.setFlags(flags);
				double scale = computeScale();
				mouse.setScale(scale);
				// Maps source-image coordinates to pane coordinates: display at x 20, left inset
				// 1, scale 0.5 and source x 100 give 20 + 50 + 1 = 71.
				x = display.getX() + (int)(x * scale) + displayInsets.left;
				y = display.getY() + (int)(y * scale) + displayInsets.top;
				mouse.setHotSpotLocation(x, y);
				mouse.repaint();
			}
		});
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		updateAppearence();
	}
	
	private void updateAppearence() {
		Border displayBorder = createDisplayBorder();
		display.setBorder(displayBorder);
		displayInsets = displayBorder.getBorderInsets(display);
		stillLabel.setForeground(getLabelColor());
	}
	
	/**
	 * Non-null text enters still mode and hides display, pointer, marker and rings; null shows the
	 * display again, while pointer and marker return only at the next model update.
	 */
	public void setStillText(String text) {
		boolean stillTextMode = text != null;
		display.setVisible(!stillTextMode);
		stillLabel.setVisible(stillTextMode);
		if (stillTextMode) {
			mouse.setVisible(false);
			busyMarker.setVisible(false);
			for (MouseClick click : clicks)
				click.setVisible(false);
			stillLabel.setText(text);
		}
	}
	
	/**
	 * Still mode is tracked solely by the label's visibility.
	 */
	private boolean isStillTextMode() {
		return stillLabel.isVisible();
	}

	// flags 0x100, 0x200 and 0x400 mark the first, second and third mouse buttons as pressed
	private void createMouseClickIfNeeded(int x, int y, int flags) {
		// A release is seen only when a later update arrives without the flag: press seen at 1000
		// ms and release at 1300 ms gives 300 < 500 and a ring, release at 1600 ms gives none.
		// Each button is tracked on its own.
		if ((flags & 0x100) != 0 && b1press == 0)
			b1press = System.currentTimeMillis();
		if ((flags & 0x100) == 0 && b1press != 0) {
			if (System.currentTimeMillis() - b1press < PRESS_TIMEOUT)
				createMouseClick(x, y);
			b1press = 0;
		}
			
		if ((flags & 0x200) != 0 && b2press == 0)
			b2press = System.currentTimeMillis();
		if ((flags & 0x200) == 0 && b2press != 0) {
			if (System.currentTimeMillis() - b2press < PRESS_TIMEOUT)
				createMouseClick(x, y);
			b2press = 0;
		}
			
		if ((flags & 0x400) != 0 && b3press == 0)
			b3press = System.currentTimeMillis();
		if ((flags & 0x400) == 0 && b3press != 0) {
			if (System.currentTimeMillis() - b3press < PRESS_TIMEOUT)
				createMouseClick(x, y);
			b3press = 0;
		}
	}

	/**
	 * Layer 150 puts the ring above the display (PALETTE, 100) and below the pointer (MODAL, 200);
	 * validate runs doLayout so the new ring gets its bounds.
	 */
	private void createMouseClick(int x, int y) {
		MouseClick click = new MouseClick(x, y);
		clicks.add(click);
		// Remove old clicks
		while (clicks.size() > 10) {
			MouseClick oldClick = clicks.getFirst();
			oldClick.setVisible(false);
			remove(oldClick);
			clicks.removeFirst();
		}
		add(click, Integer.valueOf(150));
		validate();
	}
	
	/**
	 * Removing through the iterator drops expired rings during the loop; the rest get the current
	 * scale and repaint to advance their animation.
	 */
	private void refreshMouseClicks() {
		double scale = computeScale();
		for (Iterator<MouseClick> it = clicks.iterator(); it.hasNext();) {
			MouseClick click = it.next();
			if (click.isDead()) {
				it.remove();
				click.setVisible(false);
				remove(click);
				validate();
			} else {
				click.setScale(scale);
				click.repaint();
			}
		}
		mouse.repaint();
	}

	/**
	 * Needs a non-null buffer and an open decoder update; clears to black, then draws the frame
	 * centred in the buffer at the current scale.
	 */
	private void refreshImage(ImageDecoder imageDecoder) {
		Graphics g = image.getGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		imageDecoder.draw(g, image.getWidth() / 2, image.getHeight() / 2, computeScale());
	}
	
	/**
	 * Sizes are clamped to 1 because BufferedImage rejects zero; returns true only when a new
	 * buffer was made, so the caller knows to redraw it.
	 */
	private boolean resizeImageIfNeeded() {
		int imageAreaWidth = display.getWidth() - displayInsets.left - displayInsets.right;
		int imageAreaHeight = display.getHeight() - displayInsets.top - displayInsets.bottom;
		if (image == null || image.getWidth() != imageAreaWidth || image.getHeight() != imageAreaHeight) {
			image = new BufferedImage(Math.max(imageAreaWidth, 1), Math.max(imageAreaHeight, 1), BufferedImage.TYPE_INT_ARGB);
			return true;
		}
		return false;
	}

	/**
	 * Fits the frame into the pane minus the border without enlarging: a 660x500 pane with 1-pixel
	 * insets and a 1280x720 frame gives min(658/1280, 498/720) = 0.514. A zero frame width divides
	 * to infinity and clamps to 1.0; an empty pane gives 0.1.
	 */
	private double computeScale() {
		int width = getWidth() - displayInsets.left - displayInsets.right;
		int height = getHeight() - displayInsets.top - displayInsets.bottom;
		if (width > 0 && height > 0) {
			double sx = (double) width / imageWidth;
			double sy = (double) height / imageHeight;
			return Math.max(0.1, Math.min(1.0, Math.min(sx, sy))); // only values in [0.1, 1.0] are allowed
		}
		return 0.1;
	}

	/**
	 * Natural size is the unscaled frame plus border, at least 1x1.
	 */
	public Dimension getPreferredSize() {
		int width = Math.max(1, imageWidth + displayInsets.left + displayInsets.right);
		int height = Math.max(1, imageHeight + displayInsets.top + displayInsets.bottom);
		return new Dimension(width, height);
	}
	
	/**
	 * Acts only on a frame in normal state; grows it towards its preferred size while keeping each
	 * edge on the screen under the matching corner.
	 */
	private void resizeFrameToFitImage() {
		Frame frame = (Frame)SwingUtilities.getWindowAncestor(this);
		if (frame.getExtendedState() != Frame.NORMAL)
			return;
		setPreferredSize(new Dimension(imageWidth + displayInsets.left + displayInsets.right, imageHeight + displayInsets.top + displayInsets.bottom));
		// remember window corners
		Point corner1 = new Point(frame.getX(), frame.getY());
		Point corner2 = new Point(frame.getX() + frame.getWidth(), frame.getY() + frame.getHeight());
		// collect screen devices' bounds
		Rectangle bounds1 = null;
		Rectangle bounds2 = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Rectangle defScreenBounds = ge.getMaximumWindowBounds();
		// A device containing the maximum window bounds is replaced by those bounds.
		for (GraphicsDevice gd : ge.getScreenDevices()) {
			Rectangle bounds = gd.getDefaultConfiguration().getBounds();
			if (bounds.contains(defScreenBounds))
				bounds = defScreenBounds; // Exclude toolbar
			if (bounds.contains(corner1))
				bounds1 = bounds;
			if (bounds.contains(corner2))
				bounds2 = bounds;
		}
		Dimension pref = frame.getPreferredSize(); 
		// Desired size never shrinks the window.
		int desiredWidth = Math.max(pref.width, frame.getWidth());
		int desiredHeight = Math.max(pref.height, frame.getHeight());
		
		int winX1 = frame.getX();
		int winY1 = frame.getY();
		int winX2 = frame.getX() + frame.getWidth();
		int winY2 = frame.getY() + frame.getHeight();
		// enlarge window
		if (bounds1 != null) {
			winX1 = Math.max(winX1 - (desiredWidth - (winX2 - winX1)) / 2, bounds1.x);
			winY1 = Math.max(winY1 - (desiredHeight - (winY2 - winY1)) / 2, bounds1.y);
		}
		if (bounds2 != null) {
			winX2 = Math.min(winX2 + (desiredWidth - (winX2 - winX1)), bounds2.x + bounds2.width);
			winY2 = Math.min(winY2 + (desiredHeight - (winY2 - winY1)), bounds2.y + bounds2.height);
		}
		// and then, shift if needed
		if (bounds1 != null) {
			winX1 = Math.max(winX1 - (desiredWidth - (winX2 - winX1)), bounds1.x);
			winY1 = Math.max(winY1 - (desiredHeight - (winY2 - winY1)), bounds1.y);
		}
		
		frame.setBounds(winX1, winY1, winX2 - winX1, winY2 - winY1);
		frame.validate();
	}
	
	@Override
	public void doLayout() {
		Dimension size = getSize();

		Dimension bsize = busyMarker.getPreferredSize();
		busyMarker.setBounds((size.width - bsize.width) / 2, (size.height - bsize.height) / 2,
				bsize.width, bsize.height);

		Dimension slsize = stillLabel.getPreferredSize();
		stillLabel.setBounds((size.width - slsize.width) / 2, (size.height - slsize.height) / 2,
				slsize.width, slsize.height);

		double scale = computeScale();

		// The display is the scaled frame plus border, centred in the pane.
		int displayWidth = (int)(imageWidth * scale) + displayInsets.left + displayInsets.right;
		int displayHeight = (int)(imageHeight * scale) + displayInsets.top + displayInsets.bottom;
		int displayX = (size.width - displayWidth) / 2;
		int displayY = (size.height - displayHeight) / 2;
		display.setBounds(displayX, displayY, displayWidth, displayHeight);
		if (log.debugEnabled())
			log.debug("Display bounds set to: " + display.getBounds());
		for (MouseClick click : clicks) {
			// The box keeps clickSize pixels, but the ring is drawn centred in its first
			// scale*clickSize pixels, so the ring's centre lands on the click point.
			int x = displayX + (int)(scale * (click.getClickX() - click.getClickSize() / 2)) + displayInsets.left;
			int y = displayY + (int)(scale * (click.getClickY() - click.getClickSize() / 2)) + displayInsets.top;
			click.setBounds(x, y, click.getClickSize(), click.getClickSize());
			click.setScale(scale);
		}
		mouse.setScale(scale);
		// Same mapping as the mouse update, redone because scale and display position may have
		// changed.
		int x = displayX + (int)(mouseX * scale) + displayInsets.left;
		int y = displayY + (int)(mouseY * scale) + displayInsets.top;
		mouse.setHotSpotLocation(x, y);
	}

	/**
	 * Used for both border and label colour when the look and feel supplies none.
	 */
	private static final ColorUIResource DEFAULT_BORDER_AND_LABELS_COLOR = new ColorUIResource(0x996600);
	
	private Border createDisplayBorder() {
		Border displayBorder = (Border) UIManager.get("TosServices.MediaPlayer.border");
        if (displayBorder == null) {
        	displayBorder = BorderFactory.createLineBorder(DEFAULT_BORDER_AND_LABELS_COLOR);
        }
        return displayBorder;
	}

	private Color getLabelColor() {
		Color color = (Color) UIManager.get("TosServices.MediaPlayer.label");		
		return color != null ? color : DEFAULT_BORDER_AND_LABELS_COLOR;
	}
	
	/**
	 * Paints the buffer once a frame exists or the marker is showing, recreating and refilling it
	 * under a decoder update when the display size changed; otherwise paints the logo.
	 */
	private class Display extends JComponent {
		public void paint(Graphics g) {
			if (busyMarker.isVisible() || image != null) {
				if (imageDecoder != null) {
					if (resizeImageIfNeeded()) {
						try {
							imageDecoder.beginUpdate();
							refreshImage(imageDecoder);
						} finally {
							imageDecoder.endUpdate();
						}
					}
					paintBorder(g);
					g.drawImage(image, displayInsets.left, displayInsets.bottom, null);
				}
			} else {
				g.drawImage(TOS_LOGO, (getWidth() - TOS_LOGO.getWidth()) / 2,
						(getHeight() - TOS_LOGO.getHeight()) / 2, null);
			}
		}
	}
	
	/**
	 * Replaces any earlier wrapper; only mouseClicked is forwarded, with this pane as source and
	 * the point turned into source-image coordinates, e.g. (51, 21) with 1-pixel insets at scale
	 * 0.5 becomes (100, 40). Null just removes it.
	 */
	public void setPictureMouseListener(final MouseListener listener) {
		if (pictureMouseListener != null)
			display.removeMouseListener(pictureMouseListener);
		if (listener == null) 
			pictureMouseListener = null;
		else {
			pictureMouseListener = new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					Point p = translatePoint(e.getPoint());
					MouseEvent translated = new MouseEvent(MediaPlayerDisplayArea.this, e.getID(), e.getWhen(),
							e.getModifiersEx(), p.x, p.y, e.getClickCount(), e.isPopupTrigger(), e.getButton());
					listener.mouseClicked(translated);
				}
				
				private Point translatePoint(Point displayPoint) {
					// translate p from display local coordinate to source image coordinate
					double scale = computeScale();
					int x = (int) ((displayPoint.x - displayInsets.left) / scale);
					int y = (int) ((displayPoint.y - displayInsets.top) / scale);
					return new Point(x, y);
				}
			};
			display.addMouseListener(pictureMouseListener);
		}
	}
	
	/**
	 * Read only when the first frame arrives, so it must be set before then.
	 */
	public void setResizeWindowOnFirstFrame(boolean resizeWindowOnFirstFrame) {
		this.resizeWindowOnFirstFrame = resizeWindowOnFirstFrame;
	}

}
