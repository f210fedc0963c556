/*
 * Holds one audit entry: who acted, on what, from which address, when, what kind of event it was,
 * and string maps of values and metadata. Records are assembled through the nested Builder, which
 * can also be seeded from an existing record to derive a changed copy. The values either arrive
 * directly or come from serializing an entity through SerializerFactory. Equality and hashing
 * depend only on auditId. extractCollection reads the COLLECTION_FIELD metadata entry as a key
 * prefix and returns the matching values.
 */
package com.fenvetro.tos.audit;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.audit.filters.TypeName;
import com.fenvetro.tos.audit.serialization.impl.Serializer;
import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AuditRecord implements Serializable {
	private static final long serialVersionUID = 1907588696320722026L;
	private static final Logging log = Logging.getLogging(AuditRecord.class);
	private final long auditId;
	private final UserKey responsibleUser;
	private final AffectedItem affectedItem;
	private final String ipAddress;
	private final long time;
	private final TypeName type;
	private final String description;
	private final String comment;
	private final Map<String, String> values;
	/**
	 * Keyed by MetaDataKey; a COLLECTION_FIELD entry here switches on extractCollection.
	 */
	private final Map<MetaDataKey, String> metaData;

	public AuditRecord(Builder builder) {
		this.auditId = builder.auditId;
		this.responsibleUser = builder.responsibleUser;
		this.affectedItem = builder.affectedItem;
		this.ipAddress = builder.ipAddress;
		this.time = builder.time;
		this.type = builder.type;
		this.description = builder.description;
		this.comment = builder.comment;
		// A null map becomes an empty map, so neither getter returns null. A non-null map is
		// wrapped as a read-only view over the builder's map rather than copied.
		this.values = builder.values != null ? Collections.unmodifiableMap(builder.values) : Collections.emptyMap();
		this.metaData = builder.metaData != null ?  Collections.unmodifiableMap(builder.metaData) : Collections.emptyMap();
	}

	public long getAuditId() {
		return auditId;
	}

	public UserKey getResponsibleUser() {
		return responsibleUser;
	}

	public long getTime() {
		return time;
	}

	public TypeName getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getComment() {
		return comment;
	}

	public AffectedItem getAffectedItem() {
		return affectedItem;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	@NotNull
	public Map<String, String> getValues() {
		return values;
	}

	public Map<MetaDataKey, String> getMetaData() {
		return metaData;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AuditRecord that = (AuditRecord) o;

		// Identity rests only on auditId, so two records with the same id are equal even when
		// every other field differs.
		return auditId == that.auditId;
	}

	@Override
	public int hashCode() {
		// The hash is derived from auditId alone, which keeps it consistent with equals.
		return TosMath.hashCodeForLong(auditId);
	}

	/**
	 * With no prefix in the metadata, the result is an empty list. Otherwise every value whose key
	 * starts with the prefix is returned, in the values map's iteration order. For example, prefix
	 * "legs." over {"legs.0"="A", "legs.1"="B", "name"="C"} yields A and B.
	 */
	public Collection<Object> extractCollection() {
		String prefix = getMetaData().get(MetaDataKey.COLLECTION_FIELD);
		if (prefix == null) {
			return Collections.emptyList();
		}
		List<Object> objects = new ArrayList<>();
		for (Map.Entry<String, String> entry : this.values.entrySet()) {
			if (entry.getKey().startsWith(prefix)) {
				objects.add(entry.getValue());
			}
		}
		return objects;
	}

	@Override
	public String toString() {
		// affectedItem must be set, since its toString is called directly; a null type prints as
		// "null".
		return this.type + this.getAffectedItem().toString();
	}

	/**
	 * Mutable collector of record fields. build may be called with any field unset, which leaves
	 * numbers at zero and references null.
	 */
	public static class Builder {
		private long auditId;
		private UserKey responsibleUser;
		private AffectedItem affectedItem;
		private String ipAddress;
		private long time;
		private TypeName type;
		private String description;
		private String comment;
		private Map<String, String> values;
		private Map<MetaDataKey, String> metaData;

		public Builder() {
		}

		/**
		 * Seeds every field from an existing record so a changed copy can be built. The maps are
		 * shared with that record, not copied.
		 */
		public Builder(AuditRecord record) {
			this.auditId = record.auditId;
			this.responsibleUser = record.responsibleUser;
			this.affectedItem = record.affectedItem;
			this.ipAddress = record.ipAddress;
			this.time = record.time;
			this.type = record.type;
			this.description = record.description;
			this.comment = record.comment;
			this.values = record.values;
			this.metaData = record.metaData;
		}

		public String getDescription() {
			return description;
		}

		public Builder setAuditId(long auditId) {
			this.auditId = auditId;
			return this;
		}

		public Builder setResponsibleUser(UserKey responsibleUser) {
			this.responsibleUser = responsibleUser;
			return this;
		}

		public Builder setTime(long time) {
			this.time = time;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		/**
		 * A null argument is stored as an empty string, but a comment that is never set stays
		 * null.
		 */
		public Builder setComment(String comment) {
			if (comment == null) {
				comment = "";
			}
			this.comment = comment;
			return this;
		}

		public Builder setAffectedItem(AffectedItem affectedItem) {
			this.affectedItem = affectedItem;
			return this;
		}

		/**
		 * A null argument is stored as an empty string, but an address that is never set stays
		 * null.
		 */
		public Builder setIpAddress(String ipAddress) {
			if (ipAddress == null) {
				ipAddress = "";
			}
			this.ipAddress = ipAddress;
			return this;
		}

		public Builder setType(TypeName type) {
			this.type = type;
			return this;
		}

		public Builder setValues(Map<String, String> values) {
			this.values = values;
			return this;
		}

		/**
		 * Creates a HashMap on the first call; a repeated key overwrites the earlier value.
		 */
		public Builder addValue(String key, String value) {
			if (this.values == null) {
				this.values = new HashMap<>();
			}
			this.values.put(key, value);
			return this;
		}

		/**
		 * Sets the type as well as the values. The entity's runtime class picks the serializer,
		 * which turns the entity into a string map given the type's code.
		 */
		public <E> Builder setValues(TypeName type, E entity) {
			this.type = type;
			try {
				Serializer<E> serializer = SerializerFactory.getSerializer((Class<E>) entity.getClass());
				this.values = serializer.serialize(type.getCode(), entity);
			} catch (Exception e) {
				// Any failure, including a null entity, leaves values empty and is only logged, so
				// the record can still be built.
				this.values = Collections.emptyMap();
				log.error("Cannot create serializer: " + e.getMessage());
			}
			return this;
		}

		public Builder setMetaData(Map<MetaDataKey, String> metaData) {
			this.metaData = metaData;
			return this;
		}

		public AuditRecord build() {
			return new AuditRecord(this);
		}
	}
}
