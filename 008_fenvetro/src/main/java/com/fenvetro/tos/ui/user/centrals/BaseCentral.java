/*
 * Base for centrals that keep a set of registered agents in a context descriptor and recompute a
 * subscription when that set changes. The constructor checks that it runs on the event dispatch
 * thread. It binds a Boolean property that is set true when the first agent registers and false
 * when the set empties. With a key, it also publishes the central itself under that key. Each
 * registration change schedules a coalesced resubscribeNow, which subclasses override.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.SymbolCodec;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseCentral<T> implements Central<T> {

	protected static final SymbolCodec CODEC = ThinkorswimDataScheme.CODEC;

	protected final ContextDescriptor cd;
	protected final Set<T> agents = Collections.newSetFromMap(new ConcurrentHashMap<>());
	protected final PropertyKey<Boolean> agentsKey = new PropertyKey<>(Boolean.class);

	private boolean resubscriptionScheduled;

	protected BaseCentral(ContextDescriptor cd) {

		this.cd = cd;

		Utils.checkEventDispatchThread();

		CentralsDebugger.debug(this);

		if (cd != null) {
			cd.bind(agentsKey);
			agentsKey.setValue(cd, false);
		}
	}

	protected BaseCentral(ContextDescriptor cd, PropertyKey<? extends Central<T>> key) {
		this(cd);
		if (cd != null) {
			cd.bind(key);
			@SuppressWarnings("unchecked")
			PropertyKey<Central<T>> centralKey = (PropertyKey<Central<T>>) key;
			centralKey.setValue(cd, this);
		}
	}

	public void resubscribeLater() {
		resubscribeLater(null);
	}

	public void resubscribeLater(Runnable afterResubscriptionCallback) {
		// Repeated calls made before the queued task runs share one resubscribeNow. The flag is
		// cleared before resubscribeNow runs, so a call made during it schedules another task.
		if (!resubscriptionScheduled) {
			resubscriptionScheduled = true;
			Threads.invokeLater(() -> {
				resubscriptionScheduled = false;
				resubscribeNow();
			});
		}
		// The callback is queued even when a resubscription was already pending.
		if (afterResubscriptionCallback != null)
			Threads.invokeLater(afterResubscriptionCallback);
	}

	protected void resubscribeNow() {}

	@Override
	public void registerAgent(T agent) {
		Utils.checkEventDispatchThread();

		agents.add(agent);
		resubscribeLater();
		if (agents.size() == 1)
			agentsKey.setValue(cd, true);
	}

	@Override
	public void unregisterAgent(T agent) {
		Utils.checkEventDispatchThread();

		agents.remove(agent);
		resubscribeLater();
		if (agents.isEmpty())
			agentsKey.setValue(cd, false);
	}

}
