/*
 * Serializable request with five optional string fields: version, date, app key, URL and status.
 * It is assembled through the nested Builder, whose setters can be chained before build() copies
 * the builder's current values into a new request. A builder can also start from an existing
 * request and override single fields.
 */
package com.fenvetro.tos.mobile;

import java.io.Serializable;

public class ReleaseNoteSearchRequest implements Serializable {
	private static final long serialVersionUID = 4421658564290095767L;

	private String version;
	private String date;
	private String appKey;
	private String url;
	private String status;

	/**
	 * Copies the builder's values at this moment, so changing the builder afterwards does not
	 * affect requests already built. Any field never set stays null.
	 */
	public ReleaseNoteSearchRequest(Builder builder) {
		version = builder.version;
		date = builder.date;
		appKey = builder.appKey;
		url = builder.url;
		status = builder.status;
	}

	public String getVersion() {
		return version;
	}

	public String getDate() {
		return date;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUrl() {
		return url;
	}

	public String getStatus() {
		return status;
	}

	public static class Builder {
		private String version;
		private String date;
		private String appKey;
		private String url;
		private String status;

		/**
		 * Overwrites all five builder fields with the given request's values, including nulls.
		 * Setters called after this replace single fields, which lets a caller derive a modified
		 * copy.
		 */
		public Builder fromReleaseNote(ReleaseNoteSearchRequest relNote) {
			appKey = relNote.appKey;
			version = relNote.version;
			date = relNote.date;
			status = relNote.status;
			url = relNote.url;

			return this;
		}

		public Builder setVersion(String version) {
			this.version = version;
			return this;
		}

		public Builder setDate(String date) {
			this.date = date;
			return this;
		}

		public Builder setAppKey(String appKey) {
			this.appKey = appKey;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setStatus(String status) {
			this.status = status;
			return this;
		}

		/**
		 * Each call creates a new request, so one builder can produce several requests with
		 * different values.
		 */
		public ReleaseNoteSearchRequest build() {
			return new ReleaseNoteSearchRequest(this);
		}
	}
}
