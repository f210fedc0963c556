/*
 * Holds the attributes shared by an option series: spc and dv kept as WideDecimal longs, two day
 * ids, additional underlyings, expiration style, settlement type and mini/european flags. The
 * public constructor validates and composes doubles, while the Builder edits a private copy and
 * hands out fresh copies from build(). equals and hashCode use all nine fields; compareTo orders
 * by standard status, derived expiration and then the remaining attributes. Serialization writes a
 * compact bit flag that says which optional fields follow, and readExternal must consume them in
 * exactly the order writeExternal produces them.
 */
package com.fenvetro.tos.data.instument;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.data.nsod.TosAdditionalUnderlyings;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.util.WideDecimal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class SeriesCommonProperties implements Externalizable, Comparable<SeriesCommonProperties> {

	private static final long serialVersionUID = -1709567049004886498L;

	/**
	 * Composed forms of 1 and 100, compared by raw long value in isStandardOption, hasSingularDv
	 * and the serialization shorthand for the 1/1 and 100/100 spc/dv pairs.
	 */
	public static final long DECIMAL_1 = WideDecimal.composeWide(1);
	public static final long DECIMAL_100 = WideDecimal.composeWide(100);

	/**
	 * Null spc and dv compose to 0L rather than going through composeWide, so this instance has
	 * spc, dv and both day ids at 0 and every reference field null.
	 */
	public static final SeriesCommonProperties EMPTY = new SeriesCommonProperties(
		null, null, 0, 0, null, null, null, false, false);

	private long spcDecimal;
	private long dvDecimal;
	private int realExpirationDayId;
	private int lastTradingDayId;
	private TosAdditionalUnderlyings tosAdditionalUnderlyings;
	private ExpirationStyle expirationStyle;
	private SettlementType settlementType;
	private boolean mini;
	private boolean european;

	/**
	 * A null spc or dv becomes 0. A zero or negative spc, or a negative, NaN or infinite dv,
	 * throws IllegalArgumentException before any field is set.
	 */
	public SeriesCommonProperties(@Nullable Double spc, @Nullable Double dv,
		int realExpiration, int lastTradingDay, TosAdditionalUnderlyings tosAdditionalUnderlyings,
		ExpirationStyle expirationStyle, SettlementType settlementType, boolean isMini, boolean isEuropean)
	{
		this.spcDecimal = verifyAndComposeSpc(spc);
		this.dvDecimal = verifyAndComposeDv(dv);
		this.realExpirationDayId = realExpiration;
		this.lastTradingDayId = lastTradingDay;
		this.tosAdditionalUnderlyings = tosAdditionalUnderlyings;
		this.expirationStyle = expirationStyle;
		this.settlementType = settlementType;
		this.mini = isMini;
		this.european = isEuropean;
	}

	/**
	 * Externalizable needs a public no-arg constructor; the Builder also starts from it, so every
	 * field begins as 0, null or false.
	 */
	@SuppressWarnings("unused")
	public SeriesCommonProperties() {
	}

	/**
	 * Copies field by field; the referenced underlyings, style and settlement objects are shared,
	 * not cloned.
	 */
	SeriesCommonProperties(SeriesCommonProperties source) {
		this.spcDecimal = source.spcDecimal;
		this.dvDecimal = source.dvDecimal;
		this.realExpirationDayId = source.realExpirationDayId;
		this.lastTradingDayId = source.lastTradingDayId;
		this.tosAdditionalUnderlyings = source.tosAdditionalUnderlyings;
		this.expirationStyle = source.expirationStyle;
		this.settlementType = source.settlementType;
		this.mini = source.mini;
		this.european = source.european;
	}

	public double getSpc() {
		return WideDecimal.toDouble(spcDecimal);
	}

	public long getSpcDecimal() {
		return spcDecimal;
	}

	public double getDv() {
		return WideDecimal.toDouble(dvDecimal);
	}

	public long getDvDecimal() {
		return dvDecimal;
	}

	/**
	 * Day id counted in days from 01 January, 1970. The value 0 means
	 * the field is not filled.
	 */
	public int getRealExpirationDayId() {
		return realExpirationDayId;
	}

	/**
	 * Real expiration time in milliseconds from 01 January, 1970 (noon of the
	 * expiration day). Returns 0 when the day id is not filled.
	 */
	public long getRealExpiration() {
		// The cast to long makes the multiplication run in long; in int, a day id near 20000 times
		// 86,400,000 would overflow. Example: day id 1 gives 43,200,000 + 86,400,000 = 129,600,000
		// ms.
		return realExpirationDayId == 0 ? 0 : 12 * 3600_000L + ((long)realExpirationDayId) * 24 * 3600_000L;
	}

	/**
	 * Day id counted in days from 01 January, 1970. The value 0 means
	 * the field is not filled.
	 */
	public int getLastTradingDayId() {
		return lastTradingDayId;
	}

	public int getExpirationDayId() {
		// The expiration day is the day after the last trading day, e.g. 19000 gives 19001; a zero
		// or negative day id yields 0.
		return lastTradingDayId > 0 ? lastTradingDayId + 1 : 0;
	}

	@Deprecated
	public long getExpiration() {
		// Same noon formula as getRealExpiration, but applied to the derived expiration day;
		// compareTo still sorts on this value.
		return getExpirationDayId() == 0 ? 0 : 12 * 3600_000L + ((long)getExpirationDayId()) * 24 * 3600_000L;
	}

	public boolean isStandardOption() {
		// Requires spc and dv to equal the composed 100 exactly, not mini, and additional
		// underlyings absent or rendering as a blank string.
		return !mini && spcDecimal == DECIMAL_100 && dvDecimal == DECIMAL_100 &&
			StringUtils.isBlank(getAdditionalUnderlyings());
	}

	public SettlementType getSettlementType() {
		return settlementType;
	}

	public TosAdditionalUnderlyings getTosAdditionalUnderlyings() {
		return tosAdditionalUnderlyings;
	}

	public String getAdditionalUnderlyings() {
		return getTosAdditionalUnderlyings() == null ? null : getTosAdditionalUnderlyings().toString();
	}

	public ExpirationStyle getExpirationStyle() {
		return expirationStyle;
	}

	public boolean isMini() {
		return mini;
	}

	public boolean isEuropean() {
		return european;
	}

	public boolean isWeeklyOption() {
		return expirationStyle == ExpirationStyle.WEEKLYS;
	}

	public boolean isQuarterlyOption() {
		return expirationStyle == ExpirationStyle.QUARTERLYS;
	}

	public boolean isMonthlyOption() {
		// A null expiration style also counts as monthly, provided the series is standard.
		return isStandardOption() && !isWeeklyOption() && !isQuarterlyOption();
	}

	public int getSpcHashCode() {
		return Long.hashCode(spcDecimal);
	}

	public boolean isSpcEqualsDv() {
		return spcDecimal == dvDecimal;
	}

	public boolean hasSingularDv() {
		return dvDecimal == DECIMAL_1;
	}

	/**
	 * Compares the composed long forms directly, not the double values.
	 */
	public boolean hasSameSpcDv(SeriesCommonProperties other) {
		return spcDecimal == other.spcDecimal && dvDecimal == other.dvDecimal;
	}

	public boolean hasSameSettlementType(SeriesCommonProperties other) {
		return this.settlementType == other.settlementType;
	}

	/**
	 * Leaves out spc, dv and settlement type; equals adds those through the two other helpers.
	 */
	public boolean hasSameOptionValues(SeriesCommonProperties other) {
		return TosMath.equals(realExpirationDayId, other.realExpirationDayId)
			&& TosMath.equals(lastTradingDayId, other.lastTradingDayId)
			&& mini == other.mini
			&& european == other.european
			&& Objects.equals(expirationStyle, other.expirationStyle)
			&& TosMath.equals(tosAdditionalUnderlyings, other.tosAdditionalUnderlyings);
	}

	@Override
	public int hashCode() {
		// Mixes the same nine fields that equals compares, so equal objects get equal hashes.
		int result = 1;
		result = 31 * result + Long.hashCode(spcDecimal);
		result = 31 * result + Long.hashCode(dvDecimal);
		result = 31 * result + Integer.hashCode(realExpirationDayId);
		result = 31 * result + Integer.hashCode(lastTradingDayId);
		result = 31 * result + Boolean.hashCode(mini);
		result = 31 * result + Boolean.hashCode(european);
		result = 31 * result + (settlementType == null ? 0 : settlementType.hashCode());
		result = 31 * result + (tosAdditionalUnderlyings == null ? 0 : tosAdditionalUnderlyings.hashCode());
		result = 31 * result + (expirationStyle == null ? 0 : expirationStyle.hashCode());
		return result;
	}

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// The exact-class check means an instance of a subclass never equals a base instance.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SeriesCommonProperties that = (SeriesCommonProperties)o;

		return hasSameOptionValues(that)
			&& hasSameSpcDv(that)
			&& hasSameSettlementType(that);
	}

	@Override
	public int compareTo(SeriesCommonProperties other) {
		// Settlement type and the real expiration day are not consulted here, so compareTo can
		// return 0 for two objects that equals treats as different.
		int i = TosMath.compare(isStandardOption(), other.isStandardOption()); // non-standard options goes first
		if (i != 0)
			return i;
		// Sorts on the last trading day plus one, through the deprecated getter.
		i = Long.compare(getExpiration(), other.getExpiration());
		if (i != 0)
			return i;
		i = TosMath.compare(getSpc(), other.getSpc());
		if (i != 0)
			return i;
		i = TosMath.compare(getDv(), other.getDv());
		if (i != 0)
			return i;
		i = TosMath.compare(getAdditionalUnderlyings(), other.getAdditionalUnderlyings());
		if (i != 0)
			return i;
		i = TosMath.compare(getExpirationStyle(), other.getExpirationStyle());
		if (i != 0)
			return i;
		i = Boolean.compare(mini, other.mini);
		if (i != 0)
			return i;
		i = TosMath.compare(european, other.european);
		return i;
	}

	/**
	 * Bit layout: 0x0004 underlyings, 0x0020_0000 day ids, the 0x0030 field (0x0010 for 1/1,
	 * 0x0020 for 100/100, 0x0030 for explicit longs), 0x0001_0000 mini, 0x0040_0000 european,
	 * 0x8000 style, 0x0004_0000 settlement. Example: a mini series with spc and dv of 100 and
	 * nothing else gives 0x0001_0020.
	 */
	private int calculateExternalFlag() {
		int extFlag = 0;
		if (getTosAdditionalUnderlyings() != null)
			extFlag |= 0x0004;
		// Both day ids are written when either one is nonzero; a zero id is then written as -15000
		// and read back as 0.
		if (getLastTradingDayId() != 0 || getRealExpirationDayId() != 0)
			extFlag |= 0x0020_0000;
		// Any other pair, including the 0/0 of EMPTY, falls to the explicit branch, so spc and dv
		// are written as raw longs.
		if (spcDecimal == DECIMAL_1 && dvDecimal == DECIMAL_1) {
			extFlag |= 0x0010;
		} else if (spcDecimal == DECIMAL_100 && dvDecimal == DECIMAL_100) {
			extFlag |= 0x0020;
		} else {
			// Save it as WideDecimal irrespective of precision
			extFlag |= 0x0030;
		}
		if (mini)
			extFlag |= 0x0001_0000;
		if (european)
			extFlag |= 0x0040_0000;
		if (getExpirationStyle() != null)
			extFlag |= 0x8000;
		if (getSettlementType() != null)
			extFlag |= 0x0004_0000;
		return extFlag;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The flag tells which optional fields follow; day ids are stored offset by 15000
		int extFlag = calculateExternalFlag();
		IOUtil.writeCompactInt(out, extFlag);
		if ((extFlag & 0x0020_0000) != 0) {
			// Example: day id 19000 is written as 4000, and readExternal adds 15000 back.
			IOUtil.writeCompactInt(out, lastTradingDayId - 15000);
			IOUtil.writeCompactInt(out, realExpirationDayId - 15000);
		}
		if ((extFlag & 0x0004) != 0)
			out.writeObject(tosAdditionalUnderlyings);
		if ((extFlag & 0x0030) == 0x0030) {
			IOUtil.writeCompactLong(out, spcDecimal);
			IOUtil.writeCompactLong(out, dvDecimal);
		}
		if ((extFlag & 0x8000) != 0)
			IOUtil.writeObject(out, expirationStyle);
		if ((extFlag & 0x0004_0000) != 0)
			IOUtil.writeObject(out, settlementType);
	}

	@Override public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int extFlag = IOUtil.readCompactInt(in);
		if ((extFlag & 0x0020_0000) != 0) {
			lastTradingDayId = IOUtil.readCompactInt(in) + 15000;
			realExpirationDayId = IOUtil.readCompactInt(in) + 15000;
		} else {
			// Only the day ids are reset when their bit is absent; underlyings, style and
			// settlement simply keep whatever the instance already held, which is null on a
			// freshly constructed one.
			lastTradingDayId = 0;
			realExpirationDayId = 0;
		}
		if ((extFlag & 0x0004) != 0) {
			tosAdditionalUnderlyings = (TosAdditionalUnderlyings)in.readObject();
		}
		// A flag whose 0x0030 field is 0 is rejected, since calculateExternalFlag always sets one
		// of the three patterns.
		if ((extFlag & 0x0030) == 0x0010) {
			spcDecimal = DECIMAL_1;
			dvDecimal = DECIMAL_1;
		} else if ((extFlag & 0x0030) == 0x0020) {
			spcDecimal = DECIMAL_100;
			dvDecimal = DECIMAL_100;
		} else if ((extFlag & 0x0030) == 0x0030) {
			spcDecimal = IOUtil.readCompactLong(in);
			dvDecimal = IOUtil.readCompactLong(in);
		} else {
			throw new InvalidObjectException("Unknown SPC/DV format.");
		}
		if ((extFlag & 0x8000) != 0)
			expirationStyle = (ExpirationStyle)IOUtil.readObject(in);
		mini = (extFlag & 0x0001_0000) != 0;
		european = (extFlag & 0x00400000) != 0;
		if ((extFlag & 0x0004_0000) != 0)
			settlementType = (SettlementType)IOUtil.readObject(in);
	}

	@Override public String toString() {
		return "SeriesCommonProperties{" +
			"hashCode=" + hashCode() +
			", spc=" + getSpc() +
			", dv=" + getDv() +
			", realExpiration=" + realExpirationDayId +
			", lastTradingDay=" + lastTradingDayId +
			", expirationStyle=" + expirationStyle +
			", settlementType=" + settlementType +
			", mini=" + mini +
			", european=" + european +
			", tosAdditionalUnderlyings=" + tosAdditionalUnderlyings +
			"}";
	}

	/**
	 * Builder.withSpc passes a primitive, so only the constructor can reach the null branch.
	 */
	private static long verifyAndComposeSpc(@Nullable Double spc) {
		if (spc == null)
			return 0L;

		if (spc <= 0.0)
			throw new IllegalArgumentException("SPC must be positive.");

		return WideDecimal.composeWide(spc);
	}

	/**
	 * Unlike spc, a dv of zero is accepted.
	 */
	private static long verifyAndComposeDv(@Nullable Double dv) {
		if (dv == null)
			return 0L;

		if (Double.isNaN(dv) || Double.isInfinite(dv) || dv < 0.0)
			throw new IllegalArgumentException("DV must be finite non-negative number.");

		return WideDecimal.composeWide(dv);
	}

	/**
	 * draft is a private copy, and build() returns yet another copy, so later with... calls never
	 * change objects already built.
	 */
	public static class Builder {
		private final SeriesCommonProperties draft;

		public Builder(SeriesCommonProperties source) {
			this.draft = new SeriesCommonProperties(source);
		}

		public Builder() {
			this(new SeriesCommonProperties());
		}

		public SeriesCommonProperties build() {
			return new SeriesCommonProperties(draft);
		}

		public Builder withSpc(double spc) {
			return withSpcDecimal(verifyAndComposeSpc(spc));
		}

		/**
		 * Stores the raw long with no validation, unlike withSpc.
		 */
		public Builder withSpcDecimal(long spcDecimal) {
			draft.spcDecimal = spcDecimal;
			return this;
		}

		public Builder withDv(double dv) {
			return withDvDecimal(verifyAndComposeDv(dv));
		}

		public Builder withDvDecimal(long dvDecimal) {
			draft.dvDecimal = dvDecimal;
			return this;
		}

		public Builder withRealExpiration(int realExpiration) {
			draft.realExpirationDayId = realExpiration;
			return this;
		}

		public Builder withLastTradingDay(int lastTradingDay) {
			draft.lastTradingDayId = lastTradingDay;
			return this;
		}

		public Builder withSettlementType(SettlementType settlementType) {
			draft.settlementType = settlementType;
			return this;
		}

		public Builder withTosAdditionalUnderlyings(TosAdditionalUnderlyings tosAdditionalUnderlyings) {
			draft.tosAdditionalUnderlyings = tosAdditionalUnderlyings;
			return this;
		}

		public Builder withExpirationStyle(ExpirationStyle expirationStyle) {
			draft.expirationStyle = expirationStyle;
			return this;
		}

		public Builder withMini(boolean mini) {
			draft.mini = mini;
			return this;
		}

		public Builder withEuropean(boolean european) {
			draft.european = european;
			return this;
		}

		/**
		 * Copies every field, but settlement type only when the source has one, so a value already
		 * on the builder survives a source that has none.
		 */
		public Builder fillValuesFrom(SeriesCommonProperties source) {
			withSpcDecimal(source.spcDecimal)
				.withDvDecimal(source.dvDecimal)
				.withLastTradingDay(source.lastTradingDayId)
				.withRealExpiration(source.realExpirationDayId)
				.withTosAdditionalUnderlyings(source.tosAdditionalUnderlyings)
				.withExpirationStyle(source.expirationStyle)
				.withMini(source.mini)
				.withEuropean(source.european);
			if (source.settlementType != null) {
				withSettlementType(source.settlementType);
			}
			return this;
		}
	}

}
