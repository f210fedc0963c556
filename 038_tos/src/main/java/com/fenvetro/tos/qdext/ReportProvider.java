/*
 * Holds one research provider's rating, report link and report date, and maps incoming attribute
 * tags to the code that fills those fields. Each Provider constant, when the enum is initialized,
 * registers three tags in the shared static map: the rating and URL tags store the string as
 * given, and the date tag parses it. A reader looks up a tag with getAssignerByTag, takes the
 * constant from the assigner to pick the ReportProvider, then calls assignValue with the raw
 * string.
 */
package com.fenvetro.tos.qdext;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ReportProvider implements Serializable {

	private static final long serialVersionUID = 368535889247805133L;

	/**
	 * Shared by every date assigner and expects month/day/four-digit-year text.
	 */
	private static final ThreadSafeDateFormat DATE_FORMAT = new ThreadSafeDateFormat("MM/dd/yyyy");

	/**
	 * Filled only from the Provider constructors, so it stays empty until the Provider enum is
	 * initialized; a tag registered twice would keep the later constant's assigner.
	 */
	private static final Map<String, ReportValueAssigner> tagsToAssigners = new HashMap<>();

	public static ReportValueAssigner getAssignerByTag(String tagName) {
		// Returns null for a tag that no constant registered.
		return tagsToAssigners.get(tagName);
	}

	public enum Provider {
		THOMSON_REUTERS("Thomson Reuters", "ReutersStockPlus", "ThomsonReuters"),
		ARGUS("Argus", "ArgusAnalyst", "Argus"),
		THE_STREET("The Street", "TheStreetStock", "TheStreet"),
		STANDARD_AND_POORS("Standard & Poor's", "StandardPoorsStock", "CFRA"),
		VICKERS_INSIDER("Vickers Insider", "Vickers", "Vickers"),
		CREDIT_SUISSE("Credit Suisse", "CreditSuisse", "CreditSuisse"),
		FORD("Ford Equity Research", "Ford", "Ford"),
		RESEARCH_TEAM("Research Team", "ResearchTeam", "ResearchTeam"),
		/**
		 * Uses the five-argument form because its rating tag does not follow the
		 * prefix-plus-Rating pattern.
		 */
		MARKET_EDGE("Market Edge", "MarketEdgeWeeklyOpinion", "MarketEdgeURL",
			"MarketEdgeWeeklyReportDate", "MarketEdge"),
		MORNINGSTAR("Morningstar", "Morningstar", "Morningstar"),

		REFINITIVE("Refinitive", "Refinitive", "Refinitive"),
		REFINITIV("Refinitiv", "Refinitiv", "Refinitiv"),

		SCHWAB_EQUITY_RATINGS("Schwab Equity Ratings", "SchwabEquityRatings", "Schwab");

		// providers
		public static final Set<Provider> THINKPIPES_PROVIDERS = EnumSet.of(THOMSON_REUTERS, ARGUS, THE_STREET,
			STANDARD_AND_POORS, VICKERS_INSIDER);
		/**
		 * The sets overlap: STANDARD_AND_POORS is in all three, and THE_STREET is in the first
		 * two.
		 */
		public static final Set<Provider> TOS_PROVIDERS = EnumSet.of(THE_STREET, STANDARD_AND_POORS, CREDIT_SUISSE,
			FORD, RESEARCH_TEAM, MARKET_EDGE);
		public static final Set<Provider> TOS_JSON_PROVIDERS = EnumSet.of(STANDARD_AND_POORS, MARKET_EDGE, ARGUS,
			MORNINGSTAR, REFINITIVE, REFINITIV, SCHWAB_EQUITY_RATINGS);

		private final String prettyName;
		private final String jsonName;

		/**
		 * Derives all three tags from one prefix, so ARGUS with "ArgusAnalyst" registers
		 * "ArgusAnalystRating", "ArgusAnalystURL" and "ArgusAnalystReportDate".
		 */
		Provider(String prettyName, String prefix, String jsonName) {
			this(prettyName, prefix + "Rating", prefix + "URL", prefix + "ReportDate", jsonName);
		}

		Provider(String prettyName, String ratingAttribute, String urlAttribute, String dateAttribute, String jsonName) {
			this.prettyName = prettyName;
			this.jsonName = jsonName;
			tagsToAssigners.put(ratingAttribute, new ReportValueAssigner(this, ReportProvider::setRating));
			tagsToAssigners.put(urlAttribute, new ReportValueAssigner(this, ReportProvider::setUrl));
			tagsToAssigners.put(dateAttribute, new ReportValueAssigner(this, (reportContainer, value) -> {
				try {
					// Null or empty text leaves any earlier date untouched.
					if (value != null && !value.isEmpty()) {
						reportContainer.setDate(DATE_FORMAT.parse(value));
					}
				} catch (ParseException e) {
					ReportValueAssigner.log("Can't parse date value", e);
				}
			}));
		}

		public String getJsonName() {
			return jsonName;
		}

		@Override
		public String toString() {
			// Returns the display name, such as "Standard & Poor's", which ReportProvider.toString
			// also prints.
			return prettyName;
		}
	}

	public ReportProvider(Provider provider) {
		this.provider = provider;
	}

	private Provider provider;
	private String rating;
	private String url;
	private Date date;

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ReportProvider that = (ReportProvider) o;

			// Provider is compared by identity, which is enough for enum constants; the other
			// fields may be null and then match only another null.
			if (date != null ? !date.equals(that.date) : that.date != null) return false;
			if (provider != that.provider) return false;
			if (rating != null ? !rating.equals(that.rating) : that.rating != null) return false;
			if (url != null ? !url.equals(that.url) : that.url != null) return false;

			return true;
	}

	@Override
	public int hashCode() {
			// Combines the same four fields as equals with multiplier 31, so equal objects get
			// equal codes.
			int result = provider != null ? provider.hashCode() : 0;
			result = 31 * result + (rating != null ? rating.hashCode() : 0);
			result = 31 * result + (url != null ? url.hashCode() : 0);
			result = 31 * result + (date != null ? date.hashCode() : 0);
			return result;
	}

	@Override
	public String toString() {
		// A newly built Argus entry prints as [Argus, rating='null', date=null, url='null'].
		StringBuilder sb = new StringBuilder();
		sb.append("[")
			.append(provider)
			.append(", rating='").append(rating).append("'")
			.append(", date=").append(date)
			.append(", url='").append(url).append("']");
		return sb.toString();
	}
}
