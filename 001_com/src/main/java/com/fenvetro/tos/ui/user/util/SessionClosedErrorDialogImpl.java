/*
 * Reacts to session-closed errors by showing a dialog that offers to reconnect or close, with a
 * message chosen from the reason the session ended. errorOccured filters by category, and an
 * atomic flag allows only one dialog to be pending at a time. The work goes to a single background
 * thread, which runs a DialogTask through StartupUtils.invokeAndWait and clears the flag
 * afterwards. DialogTask unwraps the error, works out the user's domain type and builds the dialog
 * text from the close reason.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.security.auth.AuthUtils;
import com.fenvetro.security.auth.SessionClosedException;
import com.fenvetro.suit.DomainType;
import com.fenvetro.suit.SuitStartupManager;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.enums.ErrorCategory;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ErrorListener;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.tos.ui.user.login.dialogs.ReconnectOrCloseDialog;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.util.NamedThreadFactory;

import java.awt.Component;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Listens for session-closed errors and shows a reconnect-or-close dialog, one at a time
 */
public class SessionClosedErrorDialogImpl implements ErrorListener {

	/**
	 * Close-reason codes matched in getMessage alongside the literal codes written inline there.
	 */
	@NonNls
	private static final String CLOSE_REASON_TDA_STREAMER_CLOSED = "STREAMER";
	@NonNls
	private static final String CLOSE_REASON_TDA_STREAMER_UNAVAILABLE = "NO-STREAMER";

	/**
	 * True from the moment a dialog is scheduled until its task finishes; session-closed errors
	 * that arrive in that window are dropped rather than queued.
	 */
	private final AtomicBoolean dialogShowing = new AtomicBoolean();
	/**
	 * A single thread, so scheduled dialog tasks never run in parallel.
	 */
	private final Executor reconnectExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("SessionClosed"));
	private final ContextDescriptor cd;
	private final Component owner;

	public SessionClosedErrorDialogImpl(ContextDescriptor cd, Component owner) {
		this.cd = cd;
		this.owner = owner;
	}

	@Override
	public void errorOccured(ErrorCategory category, String message, Throwable t) {
		if (category != ErrorCategory.SESSION_CLOSED)
			return;
		// compareAndSet makes the check and the claim one atomic step, so two threads reporting at
		// the same moment still produce only one dialog.
		if (!dialogShowing.compareAndSet(false, true))
			return;
		reconnectExecutor.execute(() -> {
			try {
				// The throwable passed to errorOccured is carried into the task and must be
				// non-null, since DialogTask.run calls getCause on it.
				DialogTask reconnectTask = new DialogTask(cd, owner, t);
				StartupUtils.invokeAndWait(reconnectTask);
			} finally {
				// Placed in finally so that an exception from the task still clears the flag;
				// otherwise no later session-closed error could show a dialog.
				dialogShowing.set(false);
			}
		});
	}

	private static class DialogTask implements Runnable {
		private static final String SESSION_CLOSED_DUPLICATE_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedDuplicateMsg", "Your session was closed.\n" +
				"Exchange regulations forbid using same username from multiple places");
		private static final String SESSION_CLOSED_EXPIRED_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedExpiredMsg", "Your session has expired");
		private static final String SESSION_CLOSED_LOGOUT_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedLogoutMsg", "Your have logged out");
		private static final String SESSION_CLOSED_TIMEOUT_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedTimeoutMsg", "Your session has timed out");
		private static final String SESSION_CLOSED_STREAMER_CLOSED_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedStreamerClosedMsg", "Your session was closed.\n" +
				"Only one connection to TDA streamer is allowed per user");
		private static final String SESSION_CLOSED_UNAVAILABLE_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedUnavailableMsg", "Your session was closed.\n" +
				"Could not connect to TDA streamer");
		private static final String SESSION_CLOSED_DEFAULT_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedDefaultMsg", "Your session was closed");
		private static final String SESSION_CLOSED_REVOKED_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedRevokedMsg", "Your session was closed on the server");
		private static final String SESSION_CLOSED_WITH_REASON_MSG = LocalizerHook.getString_u("userbase.util.DialogTask.SessionClosedWithReasonMsg", "Your session was closed.\n%s");

		private final Throwable error;
		private final ContextDescriptor cd;
		private final Component owner;

		public DialogTask(ContextDescriptor cd, Component owner, Throwable error) {
			this.cd = cd;
			this.owner = owner;
			this.error = error;
		}

		@Override
		public void run() {
			final AbstractStartOptionsManager cfg = AbstractStartOptionsManager.KEY.getValue(cd);
			Throwable error = this.error;
			// Unwraps one level only. A wrapper whose direct cause is a SessionClosedException
			// yields that exception's reason, while deeper nesting falls back to the default
			// message.
			if (!(error instanceof SessionClosedException) && error.getCause() != null) {
				error = error.getCause();
			}
			final DomainType dt = getUserDomainType(cd, cfg);
			final ReconnectOrCloseDialog dialog = UIName.set(new ReconnectOrCloseDialog(cd, owner, getMessage(error), dt, cfg), "SessionClosedErrorDialogImpl.1");
			Dialogs.showDialog(dialog);
		}

		public DomainType getUserDomainType(ContextDescriptor cd, AbstractStartOptionsManager cfg) {
			// The domain comes from the current user's code. When that gives a non-empty code, the
			// domain type is looked up by that suffix; otherwise the startup configuration's
			// domain type is used.
			String domainCode = AuthUtils.getDomain(CurrentUserProperty.KEY.getUserKey(cd).getUserCode());
			if (domainCode != null && !domainCode.isEmpty())
				return SuitStartupManager.getDomainTypeBySuffix(domainCode);
			return cfg.getDomainType();
		}

		/**
		 * There are three outcomes. A SessionClosedException with a known reason code gets its own
		 * text, and one with an unknown code gets the generic text. One with a null or empty
		 * reason is reported as closed on the server. Any other throwable gets the generic text.
		 * For example, reason "EXPIRED" gives the expiry message and reason "" gives the revoked
		 * message.
		 */
		@NotNull
		private static String getMessage(Throwable error) {
			if (error instanceof SessionClosedException) {
				final String closeReason = ((SessionClosedException) error).getCloseReason();
				if (closeReason != null && !closeReason.isEmpty()) {
					switch (closeReason) {
					case "DUPLICATE":
						return SESSION_CLOSED_DUPLICATE_MSG;
					case "EXPIRED":
						return SESSION_CLOSED_EXPIRED_MSG;
					case "REVOKED":
						return SESSION_CLOSED_REVOKED_MSG;
					case "SIGNOUT":
						return SESSION_CLOSED_LOGOUT_MSG;
					case "TIMEOUT":
						return SESSION_CLOSED_TIMEOUT_MSG;
					case CLOSE_REASON_TDA_STREAMER_CLOSED:
						return SESSION_CLOSED_STREAMER_CLOSED_MSG;
					case CLOSE_REASON_TDA_STREAMER_UNAVAILABLE:
						return SESSION_CLOSED_UNAVAILABLE_MSG;
					default:
						return SESSION_CLOSED_DEFAULT_MSG;
					}
				} else {
					return SESSION_CLOSED_REVOKED_MSG;
				}
			}
			return SESSION_CLOSED_DEFAULT_MSG;
		}
	}
}
