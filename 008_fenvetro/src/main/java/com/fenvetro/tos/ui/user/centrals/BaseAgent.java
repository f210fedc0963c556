/*
 * Follows the central stored under a property key in a context descriptor and keeps this agent
 * registered with whichever central is current. The listener attached by init reacts only to that
 * key: it unregisters from the old central, reads the new one and registers with it if it is
 * non-null. The constructor without a key leaves the call to init to subclasses.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class BaseAgent<T extends Central<?>> {

	@NonNls
	private final Logging log = Logging.getLogging(getClass());

	protected final ContextDescriptor cd;
	protected @Nullable T central;
	private boolean initialized;

	protected BaseAgent(ContextDescriptor cd, PropertyKey<T> key) {
		log.configureDebugEnabled(false);
		this.cd = cd;
		init(key);
	}

	protected BaseAgent(ContextDescriptor cd) {
		log.configureDebugEnabled(false);
		this.cd = cd;
	}

	/**
	 * A second call throws IllegalStateException, so a subclass built with the keyed constructor
	 * must not call init again.
	 */
	protected void init(PropertyKey<T> key) {
		if (initialized)
			throw new IllegalStateException("Already initialized!");
		initialized = true;

		cd.addAndFireListener(key, propertyKey -> {
			if (propertyKey != key)
				return;

			if (central != null)
				unregister();

			central = key.getValue(cd);

			if (log.debugEnabled() && central == null)
				log.debug("central is null");

			if (central != null)
				register();
		});
	}

	protected void unregister() {
		//noinspection unchecked
		((Central) central).unregisterAgent(this);
	}

	protected void register() {
		//noinspection unchecked
		((Central) central).registerAgent(this);
	}
}
