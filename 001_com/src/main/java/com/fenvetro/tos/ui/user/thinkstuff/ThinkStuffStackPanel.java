/*
 * Shows a scrolling vertical stack of message controls, keyed by each message's original id, with
 * the newest control inserted at the top. The agent pushes changes through the listener that the
 * constructor registers, and the constructor also loads the agent's current messages. Additions
 * near the top of the scroll range slide in by animating the view's top border. Otherwise the view
 * position shifts so that the visible content stays put. Updates and removals of visible controls
 * are queued and animated one at a time by collapsing their height, while those outside the
 * viewport are applied at once with scroll compensation.
 */
package com.fenvetro.tos.ui.user.thinkstuff;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.messages.ThinkStuffMessage;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffAgent;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.SharedLinkActionItem;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.VerticalFlowLayout;
import com.fenvetro.tos.widgets.ProgressModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("NullableProblems")
public class ThinkStuffStackPanel extends JPanel implements LAFAware, ThinkStuffAgent.MessageListener, Configurable {

	/**
	 * Persisted vertical scroll offset of the viewport, defaulting to 0.
	 */
	private static final Node<Integer> VIEW_POSITION = Node.ofInteger("VIEW_VERTICAL_POSITION", 0);

	/**
	 * Interval and step count passed to every ProgressModel in this panel.
	 */
	private static final int ANIMATION_INTERVAL = 500;
	private static final int ANIMATION_STEPS = 10;
	/**
	 * A view y offset below 5 pixels counts as "scrolled to the top", both for animated adds and
	 * for marking messages read.
	 */
	private static final int VERTICAL_SCROLL_THRESHOLD = 5;

	/**
	 * The gadget variant has no removal listener and no tab container but does get the quote
	 * agent, and its constructor adds the shared-link action.
	 */
	public static ThinkStuffStackPanel createForGadget(ContextDescriptor cd, ThinkStuffAgent agent, FullQuoteAgent fqAgent) {
		return UIName.set(new ThinkStuffStackPanel(cd, agent, ThinkStuffInterfaceType.GADGET, null, null, fqAgent), "ThinkStuffStackPanel.2");
	}

	/**
	 * The admin variant receives removal callbacks and the owning tab but no quote agent.
	 */
	public static ThinkStuffStackPanel createForAdmin(ContextDescriptor cd, ThinkStuffAgent agent,
		MessageActionListener messageActionListener, ThinkStuffTab container)
	{
		return UIName.set(new ThinkStuffStackPanel(cd, agent, ThinkStuffInterfaceType.ADMIN,
			messageActionListener, container, null), "ThinkStuffStackPanel.3");
	}

	private final ContextDescriptor cd;
	private final ThinkStuffInterfaceType type;
	private final ThinkStuffAgent agent;
	private final MessageActionListener messageActionListener;
	private final ThinkStuffTab container;
	private final FullQuoteAgent fqAgent;

	/**
	 * Insertion order is the order in which controls were added, which is the reverse of the
	 * on-screen order because each control goes in at index 0; getMessages therefore returns
	 * oldest-added first, and feeding that list back into doSetMessages reproduces the same visual
	 * order.
	 */
	private final Map<Long, MessageControl> messageControls = new LinkedHashMap<>();

	@SuppressWarnings("FieldCanBeLocal")
	private final JComponent view = UIName.set(new ScrollableCustomPanel(new VerticalFlowLayout(), false, true) {
		@Override
		public void paint(Graphics g) {
			if (viewPaintEnabled)
				super.paint(g);
		}
	}, "ThinkStuffStackPanel.4");

	private final JViewport viewport = UIName.set(new JViewport(), "ThinkStuffStackPanel.5");

	/**
	 * Shared by all animated adds; addMessages installs a fresh listener for each run, and that
	 * listener detaches itself when it finishes.
	 */
	private final ProgressModel addProgressModel = new ProgressModel(ANIMATION_INTERVAL, ANIMATION_STEPS, null);
	/**
	 * Removals and updates have separate queues, so each kind is animated one at a time but the
	 * two kinds can run concurrently.
	 */
	private final UpdateAnimation removeMessageAnimation = new RemoveMessageAnimation();
	private final UpdateAnimation updateMessageAnimation = new UpdateMessageAnimation();

	/**
	 * false while the view layout is not up-to-date after adding messages, to suppress redundant paints.
	 */
	private boolean viewPaintEnabled = true;

	@SuppressWarnings({"OverridableMethodCallInConstructor", "unchecked"})
	private ThinkStuffStackPanel(ContextDescriptor cd, ThinkStuffAgent agent, ThinkStuffInterfaceType type,
		@Nullable MessageActionListener messageActionListener, ThinkStuffTab container, FullQuoteAgent fqAgent)
	{
		super();

		this.cd = cd;
		this.agent = agent;
		this.messageActionListener = messageActionListener;
		this.container = container;
		this.type = type;
		this.fqAgent = fqAgent;

		viewport.setView(view);
		// Any scroll or resize of the viewport re-checks whether messages should be marked read.
		viewport.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				markMessagesRead();
			}
		});

		JScrollPane scrollPane = UIName.set(new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "ThinkStuffStackPanel.1");
		scrollPane.setViewport(viewport);
		setLayout(new BorderLayout());
		add(scrollPane);

		//add message actions
		new ThinkStuffEditActionItem(cd);
		new ThinkStuffDeleteActionItem(cd);
		if (type == ThinkStuffInterfaceType.GADGET) {
			new SharedLinkActionItem(cd);
		}
		// The listener is registered before the current messages are loaded into controls.
		agent.setMessageListener(this);
		agent.getMessages().forEach(this::addMessageControl);
	}

	/**
	 * Update stack panel messages.
	 *
	 * <p>All {@link MessageControl}s in this stack are replaced with {@link MessageControl}s
	 * corresponding to {@code messages}.
	 *
	 * <p>The listener, if any, is notified about messages that are present in this stack now
	 * but not present in {@code messages}.
	 *
	 * @param messages list of messages to show in this stack
	 */
	public void setMessages(List<ThinkStuffMessage> messages) {
		// The size comparison is a cheap pre-check before comparing the lists element by element.
		List<ThinkStuffMessage> oldMessages = getMessages();
		//Do nothing if we attempt set exactly same messages
		if (oldMessages.size() == messages.size() &&
			oldMessages.equals(messages))
			return;

		//Removed messages
		Set<Long> removedIds = new HashSet<>(messageControls.keySet());
		messages.forEach(message -> removedIds.remove(message.getOriginalId()));

		doSetMessages(messages);

		if (messageActionListener != null)
			removedIds.forEach(messageActionListener::messageRemoved);
	}

	/**
	 * Rebuilds every control without notifying the listener; each message is inserted at index 0,
	 * so the last message in the list ends up on top.
	 */
	private void doSetMessages(List<ThinkStuffMessage> messages) {
		view.removeAll(); //remove all message components
		messageControls.clear();
		messages.forEach(this::addMessageControl);
		Util.trueRepaint(view);
	}

	/**
	 * Add new messages to the top of the stack, animated when the view is scrolled to the top.
	 *
	 * @param newMessages new messages to be added
	 */
	public void addMessages(List<ThinkStuffMessage> newMessages) {
		if (newMessages.isEmpty())
			return;

		//Remember scroll position
		Point viewPosition = viewport.getViewPosition();
		int viewHeight = view.getHeight();
		final boolean animated = viewPosition.y < VERTICAL_SCROLL_THRESHOLD;
		/*
		To prevent redundant view repaints the strategy is:
		   1) When paint is assumed to be needed soon anyway - toggle viewPaintEnabled to false before layout
		   2) Revalidate, layout
		   3) invokeLater:
		        give some time to OS to process other events (e.g. repaint requests from newly added components)
		        assure that all this is done before actual paint
		*/
		if (animated)
			viewPaintEnabled = false;

		// Messages whose original id is already present are skipped; every other message is placed
		// on top.
		for (ThinkStuffMessage message : newMessages) {
			//Skip messages that are already in the stack
			if (!messageControls.containsKey(message.getOriginalId())) {
				addMessageControl(message);
			}
		}

		// A layout is forced so that view.getHeight() inside the deferred task reflects the added
		// controls.
		Util.trueLayout(view); //Force component to fill it's occupied space and recalculate it's size
		Threads.invokeLater(new Runnable() {
			@Override
			public void run() {
				// For example, if the view grows from 800 to 1000, the increase is 200: the
				// animation slides those 200 pixels in, or, when not at the top, the view position
				// moves down 200 so the content the user was reading stays in place.
				int heightIncrease = view.getHeight() - viewHeight;
				if (animated) {
					addProgressModel.setListener(new NewMessageAnimationListener(heightIncrease));
					addProgressModel.start();
				} else {
					autoScroll(viewPosition, heightIncrease);
				}
				//if paint was disabled before - enable & repaint once
				if (!viewPaintEnabled) {
					viewPaintEnabled = true;
					view.repaint();
				}
			}
		});
	}

	/**
	 * Throws IllegalArgumentException if no control has this message's original id.
	 */
	public void removeMessage(ThinkStuffMessage message) {
		onUpdate(message, UpdateAction.REMOVE);
	}

	public void updateMessage(ThinkStuffMessage message) {
		onUpdate(message, UpdateAction.UPDATE);
	}

	@Override
	public void loadConfiguration(Preferences node) {
		// Only the vertical offset is restored; the horizontal position is always reset to 0.
		viewport.setViewPosition(new Point(0, node.get(VIEW_POSITION)));
	}

	@Override
	public void storeConfiguration(Preferences node) {
		node.put(VIEW_POSITION, viewport.getViewPosition().y);
	}

	/**
	 * The check uses the live viewport state, so the same method serves both scroll events and
	 * external calls.
	 */
	public void markMessagesRead() {
		//Only the gadget marks messages read, and only when it is shown and scrolled to the top
		if (type == ThinkStuffInterfaceType.GADGET
			&& viewport.isShowing()
			&& viewport.getViewPosition().y < VERTICAL_SCROLL_THRESHOLD)
		{
			agent.markMessagesRead();
		}
	}

	public int getMessageCount() {
		return messageControls.size();
	}

	private void autoScroll(Point viewPosition, int scrollValue) {
		viewport.setViewPosition(new Point(viewPosition.x, viewPosition.y + scrollValue));
	}

	/**
	 * The map entry is keyed by original id, and index 0 places the control at the top of the
	 * view.
	 */
	private void addMessageControl(ThinkStuffMessage message) {
		MessageControl messageControl = createMessageControl(message);
		messageControls.put(message.getOriginalId(), messageControl);
		view.add(messageControl, 0);
	}

	private MessageControl createMessageControl(ThinkStuffMessage message) {
		return UIName.set(new MessageControl(cd, message, container, type, fqAgent), "ThinkStuffStackPanel.6");
	}

	/**
	 * Controls that overlap the viewport are changed through a queued animation; all others are
	 * changed at once, with no animation.
	 */
	private void onUpdate(ThinkStuffMessage update, UpdateAction updateAction) {
		MessageControl messageControl = messageControls.get(update.getOriginalId());

		if (messageControl == null)
			throw new IllegalArgumentException("No message with originalId = " + update.getOriginalId());

		if (isVisible(messageControl)) {
			switch (updateAction) {
			case REMOVE:
				removeMessageAnimation.scheduleNextUpdate(update);
				break;

			case UPDATE:
				updateMessageAnimation.scheduleNextUpdate(update);
				break;
			}
		} else {
			updateInvisibleMessage(update, updateAction);
		}
	}

	private void removeMessageInternal(MessageControl messageControl) {
		// The listener is notified before the control leaves the map and the view.
		if (messageActionListener != null)
			messageActionListener.messageRemoved(messageControl.getMessage().getOriginalId());
		messageControls.remove(messageControl.getMessage().getOriginalId());
		view.remove(messageControl);
	}

	private void updateInvisibleMessage(ThinkStuffMessage message, UpdateAction action) {
		MessageControl messageControl = messageControls.get(message.getOriginalId());
		// The preferred height is taken before the change so that the height delta can be computed
		// afterwards.
		int viewHeight = view.getPreferredSize().height;

		switch (action) {
		case UPDATE:
			messageControl.setMessage(message);
			break;

		case REMOVE:
			removeMessageInternal(messageControl);
			break;
		}

		Point viewPosition = viewport.getViewPosition();
		// Only a control above the current view position shifts visible content; for example,
		// removing a 120-pixel control above the viewport yields a preferred-height delta of -120,
		// and the view moves up by 120.
		int scrollValue = messageControl.getY() < viewPosition.y ? view.getPreferredSize().height - viewHeight : 0;
		autoScroll(viewPosition, scrollValue);
	}

	private boolean isVisible(MessageControl messageControl) {
		int top = messageControl.getLocation().y;
		int bottom = top + messageControl.getHeight();
		Rectangle viewRect = viewport.getViewRect();
		// This is an overlap test between the control's vertical span and the viewport rectangle;
		// a control that only touches an edge does not count as visible.
		return top < viewRect.y + viewRect.height && bottom > viewRect.y;
	}

	private void recreateControls() {
		List<ThinkStuffMessage> messages = getMessages();

		// When there are no controls there is nothing to rebuild.
		if (messages.isEmpty())
			return;

		doSetMessages(messages);
	}

	private List<ThinkStuffMessage> getMessages() {
		return messageControls.values().stream().map(MessageControl::getMessage).collect(Collectors.toList());
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		// The HTML generator is updated first so that the recreated controls render with the new
		// look and feel.
		ThinkStuffHtmlGenerator.updateLookAndFeel(laf);
		recreateControls();
	}

	public interface MessageActionListener {
		void messageRemoved(long messageId);
	}

	/**
	 * Slides newly added content in by using a negative top inset that shrinks from minus the
	 * added height to 0; for example, at progress 0.5 with 200 added pixels, the inset is -100,
	 * hiding the top 100 pixels.
	 */
	private class NewMessageAnimationListener implements ProgressModel.ProgressModelListener {
		private final int newMessageHeight;

		private NewMessageAnimationListener(int newMessageHeight) {
			this.newMessageHeight = newMessageHeight;
		}

		@Override
		public void progressStateChanged(double linearProgress) {
			int invisiblePartHeight = (int) ((linearProgress - 1) * newMessageHeight);
			view.setBorder(new EmptyBorder(invisiblePartHeight, 0, 0, 0));

			// At the final step the shared model is stopped and its listener cleared, so the next
			// add starts from a clean state.
			if (linearProgress == 1.0) {
				addProgressModel.stop();
				addProgressModel.setListener(null);
			}
		}
	}

	/**
	 * An update runs in two phases: the old control collapses to height 0 and then receives the
	 * new message, and the nested animation expands it from 0 to the height the updated content
	 * needs.
	 */
	private class UpdateMessageAnimation extends UpdateAnimation {

		/**
		 * When expansion finishes, control returns to the outer queue so that the next pending
		 * update can begin.
		 */
		private final UpdateAnimation expandUpdatedControlAnimation = new UpdateAnimation() {
			@Override
			protected void setUpdate(ThinkStuffMessage update) {
				super.setUpdate(update);
				fromHeight = 0;
				toHeight = updatedControlHeight;
			}

			@Override
			protected void onAnimationFinal() {
				UpdateMessageAnimation.this.startNextUpdateAnimation();
			}
		};

		/**
		 * 	Preferred height of the updated control, computed when this animation starts an update.
		 */
		private int updatedControlHeight;

		@Override
		protected void setUpdate(ThinkStuffMessage update) {
			super.setUpdate(update);

			// A throwaway control with the new message, sized to the current width, is used only
			// to measure the target height for the expand phase.
			MessageControl updatedControl = createMessageControl(update);
			updatedControl.updateWidth(messageControl.getWidth());
			updatedControlHeight = updatedControl.getPreferredSize().height;
		}

		@Override
		protected void startNextUpdateAnimation() {
			// The outer queue waits while an expansion is still running, so two updates never
			// overlap.
			if (expandUpdatedControlAnimation.progressModel.isRunning())
				return;
			super.startNextUpdateAnimation();
		}

		@Override
		protected void onAnimationFinal() {
			messageControl.setMessage(update);
			// If the control was removed while it was collapsing, the expand phase is skipped and
			// the queue moves on.
			if (!messageControls.containsKey(update.getOriginalId())) {
				startNextUpdateAnimation();
				return;
			}
			expandUpdatedControlAnimation.scheduleNextUpdate(update);
			expandUpdatedControlAnimation.startNextUpdateAnimation();
		}
	}

	private class RemoveMessageAnimation extends UpdateAnimation {
		@Override
		protected void onAnimationFinal() {
			// The control is removed only once it has fully collapsed, and then the next queued
			// removal starts.
			removeMessageInternal(messageControl);
			startNextUpdateAnimation();
		}
	}

	private enum UpdateAction {
		REMOVE, UPDATE
	}

	/**
	 * Runs queued messages through a FIFO, one at a time, using its own progress model with itself
	 * as the listener; setUpdate picks the target control and heights, and progress steps resize
	 * it.
	 */
	private abstract class UpdateAnimation implements ProgressModel.ProgressModelListener {
		private final LinkedList<ThinkStuffMessage> updatesQueue = new LinkedList<>();
		private final ProgressModel progressModel = new ProgressModel(ANIMATION_INTERVAL, ANIMATION_STEPS, this);

		protected ThinkStuffMessage update;
		protected MessageControl messageControl;
		/**
		 * Initial height of messageControl
		 */
		protected int fromHeight;
		/**
		 * Final height of messageControl
		 */
		protected int toHeight;

		private void scheduleNextUpdate(ThinkStuffMessage update) {
			updatesQueue.addLast(update);
			startNextUpdateAnimation();
		}

		protected void startNextUpdateAnimation() {
			if (updatesQueue.isEmpty() || progressModel.isRunning())
				return;

			setUpdate(updatesQueue.removeFirst());
			progressModel.start();
		}

		/**
		 * By default the control collapses from its current height to 0; subclasses can override
		 * the target heights.
		 */
		protected void setUpdate(ThinkStuffMessage update) {
			this.update = update;
			messageControl = messageControls.get(update.getOriginalId());

			fromHeight = messageControl.getHeight();
			toHeight = 0;
		}

		protected abstract void onAnimationFinal();

		@Override
		public void progressStateChanged(double linearProgress) {
			// The height is interpolated linearly; for example, going from 150 to 0 at progress
			// 0.3 gives 150 + (int)(-45) = 105.
			int nextHeight = fromHeight + (int) (linearProgress * (toHeight - fromHeight));
			messageControl.setPreferredSize(new Dimension(messageControl.getWidth(), nextHeight));
			view.revalidate();

			// The model is stopped before onAnimationFinal, because the finalizer may immediately
			// start the next queued update on this same model.
			if (linearProgress == 1.0) {
				progressModel.stop();
				onAnimationFinal();
			}
		}
	}

}
