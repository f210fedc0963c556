/*
 * Runs one remote-assistance session for a chat, acting as the viewing side when admin is true and
 * as the assisted side otherwise. On the viewing side, showDisplayFrame opens a window that plays
 * the remote screen through RemoteAssistMediaSource and offers a frame picker fed by
 * frameMapUpdated. On the assisted side, statusUpdated reacts to the agent's assisted flag by
 * asking the user to confirm, then switching the ScreenShowCapturer on or off. The capturer calls
 * back through getCaptureSize, capture and getMouseLocation, which all read captured_frame. The
 * capturing, selecting and state_version fields keep the agent's events from being handled twice.
 */
package com.fenvetro.tos.ui.user.screenshow;

import com.fenvetro.media.playback.MediaPlayer;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.chat.ChatState;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.centrals.chat.RemoteAssistAgent;
import com.fenvetro.tos.ui.user.centrals.chat.RemoteAssistListener;
import com.fenvetro.tos.ui.user.centrals.chat.ScreenShowCentral;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RemoteAssistController implements PropertyListener, RemoteAssistListener, CaptureProvider, ItemListener {
	
	private static final String ALLOW_REMOTE_ASSISTANCE = LocalizerHook.getString_u("userbase.screenshow.RemoteAssistController.AllowRemoteAssistance", "Allow Remote Assistance?\n (Clicking 'yes' allows administrator to view your application)");
	private static final String REMOTE_ASSISTANCE_WAS_CANCELLED = LocalizerHook.getString_u("userbase.screenshow.RemoteAssistController.RemoteAssistanceWasCancelled", "Remote Assistance was cancelled");
	private static final String REMOTE_ASSISTANCE = LocalizerHook.getString_u("userbase.screenshow.RemoteAssistController.RemoteAssistance", "%s - Remote Assistance ");
	
	private final ContextDescriptor cd;
	private final RemoteAssistComponent comp;
	private final ScreenShowCapturer capturer;
	private final RemoteAssistAgent agent;
	/**
	 * Both combo boxes share this model, so a choice made in the display frame's combo box changes
	 * the model selection and frames_box reports it through itemStateChanged.
	 */
	private final DefaultComboBoxModel frames_model = new DefaultComboBoxModel();
	private final JComboBox frames_box = UIName.set(new JComboBox(frames_model),"RemoteAssistController.4");
	private final int assisted_user_id;
	private final String chat_name;
	private final boolean admin;
	
	private DetachedFrame captured_frame;
	private DetachedFrame display_frame;
	private JDialog confirmDialog;
	/**
	 * True on the assisted side from the moment assistance is requested until it is stopped, so
	 * that a confirmation is asked for only once per request.
	 */
	private boolean capturing;
	/**
	 * Set while this code changes the model itself, so the resulting item events are not sent back
	 * to the agent.
	 */
	private boolean selecting;
	/**
	 * Starts at -1 so that any chat state with a version of 0 or more is handled before
	 * startAssist has run.
	 */
	private int state_version = -1;

	public RemoteAssistController(ContextDescriptor cd, int chat_id, String chat_name, boolean admin, RemoteAssistComponent comp) {
		// The assisted user id defaults to 0 when the caller gives none.
		this(cd, chat_id, 0, chat_name, admin, comp);
	}
	
	public RemoteAssistController(ContextDescriptor cd, int chat_id, int assisted_user_id, String chat_name, boolean admin, RemoteAssistComponent comp) {
		this.cd = cd;
		this.comp = comp;
		this.admin = admin;
		this.chat_name = chat_name;
		this.assisted_user_id = assisted_user_id;
		cd.addListener(ScreenShowCentral.KEY, this);
		agent = new RemoteAssistAgent(cd, chat_id, admin);
		capturer = new ScreenShowCapturer(cd, chat_id, this);
		frames_box.addItemListener(this);
		// The agent listener is attached last, after the capturer and combo box listener exist,
		// because its callbacks use both.
		agent.setListener(this);
	}

	@Override
	public void propertyFired(PropertyKey<?> key) {
		// Once no ScreenShowCentral is found for this context, capturing stops.
		if (key == ScreenShowCentral.KEY && ScreenShowCentral.lookup(cd) == null)
			capturer.setActive(false);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Selections made by frameSelected or frameMapUpdated arrive with selecting set and are
		// ignored here.
		if (e.getSource() == frames_box && !selecting) {
			FrameChoice choice = (FrameChoice)e.getItem();
			if (choice != null) {
				agent.setFrameId(choice.getId());
			}
		}
	}

	public int getChatId() {
		return agent.getChatId();
	}
	
	public ChatState getChatState() {
		return agent.getChatState();
	}
	
	public int getAssistedUserId() {
		return assisted_user_id;
	}

	@SuppressWarnings("unchecked")
	private void showDisplayFrame() {
		// A visible frame is reused; a closed or never-built one is rebuilt with its own child
		// context.
		if (display_frame == null || !display_frame.isShowing()) {
			//create new descriptor
			ContextDescriptor child_cd = new ContextDescriptor(cd);
			
			JPanel displayPanel = UIName.set(new JPanel(new EnhancedGridBagLayout()),"RemoteAssistController.6");
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.d;
			displayPanel.add(UIName.set(new JComboBox(frames_model),"RemoteAssistController.5"), gbc);
			// weighty is set only after the combo box is added, so only the player's row grows
			// vertically.
			gbc.weighty = 1.d;
			final MediaPlayer player = UIName.set(new MediaPlayer(),"RemoteAssistController.1");
			player.setPictureMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// Clicks on the picture are forwarded as marks, using the picture's own
					// coordinates.
					agent.mark(e.getX(), e.getY());
				}
			});
			player.setControlsVisible(false);
			player.setResizeWindowOnFirstFrame(true);
			displayPanel.add(player, gbc);
			display_frame = (DetachedFrame) UIName.set(new ChildFrame(child_cd),"RemoteAssistController.2");
			display_frame.setContent(displayPanel);
			display_frame.setContentLayoutName("ScreenShowDisplay");
			display_frame.setSize(800, 600);
			display_frame.setVisible(true);
			display_frame.setTitleParameters(String.format(REMOTE_ASSISTANCE, chat_name), false);
			display_frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					player.close();
					stopAssist();
					// Clearing the field makes the next showDisplayFrame build a fresh frame.
					display_frame = null;
				}
			});
			player.open(new RemoteAssistMediaSource(child_cd, agent.getChatId()));
			player.getModel().setPlayRate(1.d);
			display_frame.validate();
		}
		// Restores and raises the frame on every call, including when it was reused.
		display_frame.setState(Frame.NORMAL);
		display_frame.toFront();
	}

	public void watch() {
		showDisplayFrame();
		agent.requestClientInfo();
	}
	
	public void startAssist() {
		// The version returned here becomes the cutoff, so statusUpdated skips states that are not
		// newer than this request (for example, a returned 5 skips a state of version 5).
		state_version = agent.setAssisted(true);
		showDisplayFrame();
	}
	
	public void stopAssist() {
		agent.setAssisted(false);
	}
	
	public boolean isAssisted() {
		return agent.isAssisted();
	}
	
	public boolean isAdmin() {
		return admin;
	}

	private void requestConfirm() {
		Threads.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The assisted flag is checked again after the dialog closes, because assistance
				// may have been cancelled while the user was deciding.
				int result = showConfirm(comp.getComponent());
				if (agent.isAssisted())
					if (result == JOptionPane.YES_OPTION) {
						// On consent, capture starts from the desktop frame until frameSelected
						// names another frame.
						captured_frame = DesktopUtils.DESKTOP_FRAME.getValue(cd);
						capturer.setActive(true);
						agent.sendClientInfo();
					} else {
						agent.setAssisted(false);
					}
			}
		});
	}

	/**
	 * Any answer other than yes, including closing the dialog without choosing, is reported as
	 * NO_OPTION.
	 */
	private int showConfirm(Component component) {
		JOptionPane pane = UIName.set(new JOptionPane(ALLOW_REMOTE_ASSISTANCE, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null),"RemoteAssistController.3");
		pane.setInitialValue(null);
		confirmDialog = pane.createDialog(component != null ? component : Dialogs.frameForComponent(component), Dialogs.CONFIRM_TITLE);
		Dialogs.addTopmostWindow(confirmDialog);
		Dialogs.setLocationRelativeTo(confirmDialog, component);
		pane.selectInitialValue();
		Dialogs.showDialog(confirmDialog);
		Object result = pane.getValue();
		if (result == null || !result.equals(JOptionPane.YES_OPTION))
			return JOptionPane.NO_OPTION;
		return JOptionPane.YES_OPTION;
	}

	/**
	 * Only the ICONIFIED bit is cleared, so other state bits such as maximized are kept.
	 */
	private static void deiconifyFrame(Frame frame) {
		int state = frame.getExtendedState();
		if ((state & Frame.ICONIFIED) != 0)
			frame.setExtendedState(state & ~Frame.ICONIFIED);
	}

	@Override
	public void statusUpdated() {
		// Controls are refreshed on every update, even ones that are skipped below.
		comp.updateControls();
		ChatState chatState = agent.getChatState();
		if (chatState == null || chatState.getVersion() <= state_version)
			return;
		//assistance cancelled while we are watching the screen show
		if (admin && !agent.isAssisted() && display_frame != null) {
			// The field is cleared before the dialog is shown, so this branch handles the frame
			// only once and a later showDisplayFrame builds a new one.
			DetachedFrame display_frame = this.display_frame;
			this.display_frame = null;
			deiconifyFrame(display_frame);
			display_frame.getRootPane().putClientProperty("dialog.modal", Boolean.TRUE);
			display_frame.setVisible(false);
			Dialogs.showInfo(display_frame, REMOTE_ASSISTANCE_WAS_CANCELLED);
			display_frame.dispose();
		}
		if (!admin && !capturing && agent.isAssisted()) {
			//start
			capturing = true;
			// Capturing is marked first so that repeated updates do not ask again.
			if (confirmDialog == null)//no confirmation dialog pending
				requestConfirm();
		}
		if (!admin && capturing && !agent.isAssisted()) {
			//stop
			if (confirmDialog != null) {
				// Disposing a pending dialog ends showConfirm; requestConfirm then sees assistance
				// is off and does nothing.
				confirmDialog.dispose();
				confirmDialog = null;
			}
			capturing = false;
			capturer.setActive(false);
		}
	}

	@Override
	public void frameSelected(int frame_id) {
		if (!admin) {
			captured_frame = agent.getDetachedFrame(frame_id);
			agent.setCapturedFrame(captured_frame);
		} else {
			for (int i = 0; i < frames_model.getSize(); i++) {
				FrameChoice choice = (FrameChoice)frames_model.getElementAt(i);
				if (choice.getId() == frame_id) {
					selecting = true;
					frames_model.setSelectedItem(choice);
					selecting = false;
					break;
				}
			}
		}
	}

	@Override
	public void frameMapUpdated(int frame_id, Map<Integer, String> frame_map) {
		if (!admin)
			return;
		selecting = true;
		frames_model.removeAllElements();
		FrameChoice choice = null;
		for (Map.Entry<Integer, String> entry : frame_map.entrySet()) {
			FrameChoice ch = new FrameChoice(entry.getKey(), entry.getValue());
			if (ch.getId() == frame_id)
				choice = ch;
			frames_model.addElement(ch);
		}
		if (choice != null)
			frames_model.setSelectedItem(choice);
		selecting = false;
	}

	@Override
	public Dimension getCaptureSize() {
		// Requires captured_frame to be set, which happens on confirmation or in frameSelected.
		return captured_frame.getRootPane().getSize();
	}

	@Override
	public void capture(Graphics g) {
		captureWindow(g, captured_frame);
	}
	
	@Override
	public boolean isAsyncCaptureAllowed() {
		// Tells the capturer not to capture asynchronously.
		return false;
	}

	/**
	 * Paints the window, then each window it owns, shifted by its screen offset from the captured
	 * root pane. For example, with the pane at (100,50) a dialog at (300,200) is painted at
	 * (200,150). A hidden window is not painted, but the windows it owns are still visited.
	 */
	private void captureWindow(Graphics g, Window window) {
		if (window == null)
			return;
		if (window.isShowing()) {
			Point wnd = window.getLocationOnScreen();
			Point loc = captured_frame.getRootPane().getLocationOnScreen();
			window.paintAll(g.create(wnd.x - loc.x, wnd.y - loc.y, Integer.MAX_VALUE, Integer.MAX_VALUE));
		}
		for (int i = 0; i < window.getOwnedWindows().length; i++)
			captureWindow(g, window.getOwnedWindows()[i]);
	}

	@Override
	public Point getMouseLocation() {
		PointerInfo info = MouseInfo.getPointerInfo();
		if (comp.isShowing() && info != null) {
			Point loc = info.getLocation();
			Component cp = captured_frame.getRootPane();
			if(!cp.isShowing()) {
				return new Point(0, 0);
			}
			Point capture_area_loc = cp.getLocationOnScreen();
			loc.translate(-(int)capture_area_loc.getX(), -(int)capture_area_loc.getY());
			return loc;
		} else {
			return new Point(0, 0);
		}
	}

	private static class FrameChoice {
		private final int id;
		private final String title;
		
		FrameChoice(int id, String title) {
			this.id = id;
			this.title = title;
		}
		
		public int getId() {
			return id;
		}
		
		@Override
		public String toString() {
			// The combo boxes show the frame title through this.
			return title;
		}
	}
}
