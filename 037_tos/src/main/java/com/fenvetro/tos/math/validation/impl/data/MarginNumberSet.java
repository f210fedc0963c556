/*
 * Immutable holder of an effect with its original and resulting values; toString prints them as
 * delta|original|resulting.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.math.validation.ValidationNumberSet;

public final class MarginNumberSet implements ValidationNumberSet {

	public static final MarginingBPNumber NaN = new MarginingBPNumber(Double.NaN);
	private final MarginingBPNumber delta;
	private final MarginingBPNumber original;
	private final MarginingBPNumber resulting;

	public MarginNumberSet(MarginingBPNumber delta, MarginingBPNumber original, MarginingBPNumber resulting) {
		// A null argument becomes the shared NaN constant, so no getter returns null.
		this.delta = delta != null ? delta : NaN;
		this.original = original != null? original : NaN;
		this.resulting = resulting != null ? resulting : NaN;
	}

	@Override
	public MarginingBPNumber getEffect() {
		return delta;
	}

	@Override
	public MarginingBPNumber getOriginal() {
		return original;
	}

	@Override
	public MarginingBPNumber getResulting() {
		return resulting;
	}

	@Override
	public String toString() {
		return delta + "|" + original + '|' + resulting;
	}

}
