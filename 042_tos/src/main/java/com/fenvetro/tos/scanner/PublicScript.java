/*
 * Holds one shared script record: an id, folder, name, script body, aggregation period, script
 * type and flags, all fixed at construction except the deleted flag. The constructor rejects a
 * null aggregation period before any field is set, so every instance carries one. The
 * nine-argument constructor delegates to it and then applies the deleted flag, which otherwise
 * starts false. ScriptType converts between its constants and one-letter codes. equals and
 * hashCode compare every field, body included, while toString leaves the body out.
 */
package com.fenvetro.tos.scanner;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A script that uses ThinkScript
 * that was created by a user and is available to other users.
 * Besides ThinkScript body it includes name, folder, and additional flags
 */
public class PublicScript implements Serializable {
	private static final long serialVersionUID = -3195730555200537192L;

	/**
	 * Sentinel id of zero; the constructors accept any id, including this one.
	 */
	public static final int ID_UNDEFINED = 0;

	private final int id;

	private final String folder;

	private final String name;

	private final String body;

	private final boolean tho;

	/**
	 * The only mutable field, changed through setDeleted. Because it takes part in equals and
	 * hashCode, flipping it on an instance already stored in a hash-based collection changes that
	 * instance's hash.
	 */
	private boolean deleted;

	private final boolean showSource;

	private final ScriptType type;

	@NotNull
	private final ChartAggregationPeriod aggregationPeriod;

	public enum ScriptType {
		SCANNER_CRITERIA("S"), CUSTOM_COLUMN("C"), ANY("");
		public final String typeName;

		ScriptType(String type) {
			this.typeName = type;
		}

		/**
		 * Reverse of typeName: "S" gives SCANNER_CRITERIA, "C" gives CUSTOM_COLUMN and a
		 * zero-length string gives ANY. The comparisons are exact and case-sensitive, so "s", "X"
		 * or null all throw IllegalArgumentException.
		 */
		public static ScriptType getValue(String type) {
			if ("S".equals(type)) {
				return SCANNER_CRITERIA;
			} else if ("C".equals(type)) {
				return CUSTOM_COLUMN;
			} else if (type != null && type.length() == 0) {
				return ANY;
			} else {
				throw new IllegalArgumentException("Invalid public script type");
			}
		}
	}

	public PublicScript(int id, String folder, String name, String body, ChartAggregationPeriod aggregationPeriod,
	                    ScriptType type, boolean showSource, boolean tho) {
		// A missing period fails here, naming the script in the message. The other reference
		// arguments, including type, are stored as given, even when null.
		if (aggregationPeriod == null) {
			throw new NullPointerException("Null aggregation period for " + name + " public script");
		}
		this.id = id;
		this.folder = folder;
		this.name = name;
		this.body = body;
		this.aggregationPeriod = aggregationPeriod;
		this.type = type;
		this.showSource = showSource;
		this.tho = tho;
	}

	public PublicScript(int id, String folder, String name, String body, ChartAggregationPeriod aggregationPeriod,
	                    ScriptType type, boolean showSource, boolean tho, boolean deleted) {
		// Going through the validating constructor keeps the null check in force before deleted is
		// set.
		this(id, folder, name, body, aggregationPeriod, type, showSource, tho);
		this.deleted = deleted;
	}

	public int getId() {
		return id;
	}

	public String getFolder() {
		return folder;
	}

	public String getName() {
		return name;
	}

	public String getBody() {
		return body;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public ChartAggregationPeriod getAggregationPeriod() {
		return aggregationPeriod;
	}

	public ScriptType getType() {
		return type;
	}

	public boolean isShowSource() {
		return showSource;
	}

	public boolean isTho() {
		return tho;
	}

	@Override
	public String toString() {
		return "PublicScript{" +
				"id=" + id +
				", folder='" + folder + '\'' +
				", name='" + name + '\'' +
				", tho=" + tho +
				", deleted=" + deleted +
				", showSource=" + showSource +
				", type=" + type +
				", aggregationPeriod=" + aggregationPeriod +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		PublicScript that = (PublicScript) o;
		// Two copies of the same script that differ only in the deleted flag or the body are
		// unequal.
		return id == that.id && tho == that.tho && deleted == that.deleted && showSource == that.showSource
				&& Objects.equals(folder, that.folder) && Objects.equals(name, that.name) &&
				Objects.equals(body, that.body) && type == that.type && Objects.equals(aggregationPeriod,
				that.aggregationPeriod);
	}

	@Override
	public int hashCode() {
		// Hashes the same nine fields that equals compares, so equal objects always produce equal
		// hashes.
		return Objects.hash(id, folder, name, body, tho, deleted, showSource, type, aggregationPeriod);
	}
}
