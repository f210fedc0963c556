/*
 * Pairs a Provider constant with the setter that writes one tag's value into a ReportProvider; the
 * package-private constructor is called by the Provider enum when it registers its tags.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.logging.Logging;

public class ReportValueAssigner {

	private static final Logging log = Logging.getLogging(ReportValueAssigner.class);

	public interface Assigner {
		void setValue(final ReportProvider r, String value);
	}

	ReportValueAssigner(ReportProvider.Provider provider, Assigner assigner) {
		this.provider = provider;
		this.assigner = assigner;
	}

	private final ReportProvider.Provider provider;
	private final Assigner assigner;

	public void assignValue(ReportProvider reportContainer, String value) {
		assigner.setValue(reportContainer, value);
	}

	public ReportProvider.Provider getProvider() {
		return provider;
	}

	/**
	 * Lets the date-parsing lambda report failures through this class's logger at warning level.
	 */
	protected static void log(String message, Throwable t) {
		log.warn(message, t);
	}

}
