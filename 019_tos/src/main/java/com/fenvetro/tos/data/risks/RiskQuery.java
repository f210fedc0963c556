/*
 * Immutable, serializable description of a risk search: a risk type, filter criteria, a sort
 * order, a row limit, forex and futures flags and an optional name. It is made through the nested
 * Builder, whose build returns the shared NULL instance when nothing that counts was set. check
 * raises checked RiskQueryException errors about the name, type and sort. validate checks the row
 * limit and each criterion. Equality splits into equalsKey (name and type) and equalsCondition
 * (forex, sort, criteria), and toString walks the criteria with a visitor through accept.
 */
package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.api.RiskQueryException;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.InvertibleFilter;
import com.fenvetro.tos.data.risks.criteria.BetweenCondition;
import com.fenvetro.tos.data.risks.criteria.RiskFieldCondition;
import com.fenvetro.tos.data.risks.criteria.RiskFilter;
import com.fenvetro.tos.data.risks.criteria.RiskQueryVisitor;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class RiskQuery implements Serializable {
  private static final long serialVersionUID = -5258539838664304850L;

  public static final String DELIMITER = ";";

  public static final int MAX_RESULTS_AMOUNT = 10000;
  public static final int MAX_NAME_LENGTH = 20;
  public static final int UNLIMITED = 1_000_000_000;

  public enum FuturesFilter {
    ONLY_FUTURES,
    EXCEPT_FUTURES,
    All
  }

  private final String name;

  private final boolean forex;

  private final FuturesFilter futuresFilter;

  private final RiskType from;

  /**
   * Holds every criterion, including a defined account-key filter, in the order the builder added
   * them.
   */
  private final List<RiskFilter> where;

  /**
   * Kept apart from where so getAccountKeyOpt can read it. It is null unless setAccountKey was
   * called on the builder, and it may hold AccountKey.UNDEFINED.
   */
  private final RiskFilter.AccountKeyFilter accountKey;

  private final RiskSort orderBy;

  private final int rowNum;

  protected RiskQuery(Builder builder) {
    this.name = builder.name;
    this.from = builder.riskType;
    this.forex = builder.forex;
    this.futuresFilter = builder.futuresFilter;
    this.accountKey = builder.accountKey;
    this.rowNum = builder.resultsAmountLimit;
    // A read-only copy, so builder calls made after build do not change an already built query.
    this.where = Collections.unmodifiableList(new ArrayList<>(builder.criteria));
    this.orderBy = builder.riskSort;
  }

  public void validate() {
    // Accepts 0 to MAX_RESULTS_AMOUNT inclusive: the builder default of 10 passes, while 10001
    // throws the unchecked IllegalStateException.
    if (rowNum < 0 || rowNum > MAX_RESULTS_AMOUNT) {
      throw new IllegalStateException("rowNum=" + rowNum);
    }

    for (RiskFilter filter: where) {
      filter.validate();
    }
  }

  public String getName() {
    return name;
  }

  public RiskType getRiskType() {
    return from;
  }

  public int getResultsAmountLimit() {
    return rowNum;
  }

  public boolean isForex() {
    return forex;
  }

  public FuturesFilter getFuturesFilter() {
    return futuresFilter;
  }

  /**
   * Requires setAccountKey to have been called; use getAccountKeyOpt when that is not known.
   */
  public AccountKey getAccountKey() {
    return accountKey.getValue();
  }

  public Optional<AccountKey> getAccountKeyOpt() {
    // Empty when no account key was set; a key that was set but undefined yields
    // AccountKey.UNDEFINED, not an empty result.
    return Optional.ofNullable(accountKey).map(RiskFilter.EqualsFilter::getValue);
  }

  public RiskSort getOrderBy() {
    return orderBy;
  }

  public List<RiskFilter> getConditions() {
    return where;
  }

  public boolean equalsKey(RiskQuery that) {
    if (this == that) return true;
    if (that == null) return false;

    // Two queries with null names and the same type count as having the same key.
    return (this.name != null ? this.name.equals(that.name) : that.name == null)
      && this.from == that.from;
  }

  public boolean equalsCondition(RiskQuery that) {
    if (this == that) return true;
    if (that == null) return false;
    // rowNum, futuresFilter and accountKey take no part in either comparison, so queries that
    // differ only in those are equal.
    if (this.forex != that.forex) return false;
    if (this.orderBy == null ? that.orderBy != null : !this.orderBy.equals(that.orderBy)) return false;
    return where.equals(that.where);
  }

  public void check() throws RiskQueryException {
    if (this.name != null) {
      if (this.name.isEmpty()) throw new RiskQueryException("RiskQuery.name is empty");
      if (this.name.length() > MAX_NAME_LENGTH) throw new RiskQueryException("RiskQuery.name is too long");
    }
    // NONE is what the builder keeps when no type, or a null type, is given.
    if (this.from == RiskType.NONE) throw new RiskQueryException("RiskQuery.riskType is NONE (invalid type)");

    if (this.orderBy == null) throw new RiskQueryException("RiskQuery.orderBy is empty");

    // ACCOUNT queries may sort only by sortable account fields, and every other type only by
    // sortable position fields. A sort on a field outside that set fails.
    Set<RiskField> scope = from == RiskType.ACCOUNT ? RiskField.ACCOUNT_VALUES : RiskField.POSITION_VALUES;
    if (!RiskField.getSortableFields(scope).contains(this.orderBy.getCriteria()))
      throw new RiskQueryException("RiskQuery.orderBy is empty");

  }

  @Override
  public boolean equals(Object o) {
    // instanceof also rejects null, and the same-instance case is handled inside equalsKey.
    if (!(o instanceof RiskQuery)) return false;

    if (!this.equalsKey((RiskQuery) o)) return false;

    return this.equalsCondition((RiskQuery) o);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal queries hash alike. from is non-null for
    // builder-made queries because setRiskType maps null to NONE.
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + from.hashCode();
    result = 31 * result + (forex ? 1 : 0);
    result = 31 * result + (orderBy != null ? orderBy.hashCode() : 0);
    result = 31 * result + where.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // NULL prints as (empty), and the name is never printed for any query.
    if (this == NULL) return "(empty)";

    StringBuilder buf = new StringBuilder();
    // Example: an ACCOUNT query with defaults and no criteria prints RiskFilter (max: 10, forex:
    // false, futures: All, rt: ACCOUNT).
    buf.append("RiskFilter (");
    buf.append("max: ").append(rowNum);
    buf.append(", forex: ").append(forex);
    buf.append(", futures: ").append(futuresFilter);

    if (from != null)
      buf.append(", rt: ").append(from);

    RiskQueryToString toString = new RiskQueryToString(buf);
    accept(toString);

    return buf.append(')').toString();
  }

  /**
   * Visits criteria in insertion order, and each criterion's own accept decides which visitor
   * method runs.
   */
  public void accept(RiskQueryVisitor visitor) {
    for (RiskFilter criterion : where) {
      criterion.accept(visitor);
    }
  }

  public static class Builder {
    /**
     * isEmpty compares against this by identity, so an explicit setRiskSort(SORT_MAX, DELTA)
     * creates a new equal object and still counts as a change.
     */
    private final static RiskSort DEFAULT = new RiskSort(SortType.SORT_MAX, RiskField.DELTA);

    private String name;

    private RiskType riskType = RiskType.NONE;

    private int resultsAmountLimit = 10;

    private boolean forex;

    private FuturesFilter futuresFilter = FuturesFilter.All;

    private RiskSort riskSort = DEFAULT;

    private RiskFilter.AccountKeyFilter accountKey;

    private final List<RiskFilter> criteria = new ArrayList<>();

    /**
     * Name, row limit, futures filter and an undefined account key are not considered, so a
     * builder with only those set still builds NULL.
     */
    private boolean isEmpty() {
      return !forex && riskSort == DEFAULT && criteria.isEmpty() && riskType == RiskType.NONE;
    }

    /**
     * Also copies the name, whereas copyBodyFrom leaves the builder's own name in place.
     */
    public Builder copyFrom(RiskQuery filter) {
      this.name = filter.name;
      return copyBodyFrom(filter);
    }

    /**
     * Appends the source criteria to any already added instead of replacing them. The accountKey
     * field is not copied, though a defined account-key filter arrives through the criteria.
     */
    public Builder  copyBodyFrom(RiskQuery filter) {
      this.riskType = filter.from;
      this.resultsAmountLimit = filter.rowNum;
      this.forex = filter.forex;
      this.futuresFilter = filter.futuresFilter;
      this.criteria.addAll(filter.where);
      this.riskSort = filter.orderBy;
      return this;
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setRiskType(RiskType riskType) {
      this.riskType = riskType != null ? riskType : RiskType.NONE;
      return this;
    }

    public Builder setResultsAmountLimit(int resultsAmountLimit) {
      this.resultsAmountLimit = resultsAmountLimit;
      return this;
    }

    public Builder setForex(boolean forex) {
      this.forex = forex;
      return this;
    }

    public Builder setFututes(FuturesFilter futuresFilter) {
      this.futuresFilter = futuresFilter;
      return this;
    }

    /**
     * Each call of this and the other criterion methods adds one more filter, so a second call
     * keeps both instead of replacing the first.
     */
    public Builder setAccountKind(boolean not, AccountKind accountKind) {
      RiskFilter.AccountKindFilter filter = new RiskFilter.AccountKindFilter(new InvertibleFilter<>(accountKind, not));
      criteria.add(filter);
      return this;
    }

    public Builder setAccountKey(AccountKey accountKey) {
      // A null key becomes UNDEFINED. The field is always replaced, but only a defined key is
      // added to criteria, checked by identity against UNDEFINED.
      RiskFilter.AccountKeyFilter filter = new RiskFilter.AccountKeyFilter(accountKey != null ? accountKey : AccountKey.UNDEFINED);
      this.accountKey = filter;
      if (filter.getValue() != AccountKey.UNDEFINED){
        criteria.add(filter);
      }
      return this;
    }

    public Builder setFuturesMargining(boolean not, FuturesMargining futuresMargining) {
      RiskFilter.FuturesMarginingFilter filter = new RiskFilter.FuturesMarginingFilter(new InvertibleFilter<>(futuresMargining, not));
      criteria.add(filter);
      return this;
    }

    public Builder setCurrency(Currency currency) {
      RiskFilter.CurrencyFilter filter = new RiskFilter.CurrencyFilter(currency);
      criteria.add(filter);
      return this;
    }

    /**
     * not is a Boolean that is unboxed for the InvertibleFilter constructor, so it must not be
     * null.
     */
    public Builder addOfficeCodesFilter(Boolean not, Set<String> officeCodes) {
      InvertibleFilter<Set<String>> symbols = new InvertibleFilter<>(officeCodes, not);
      RiskFilter.OfficeCodeFilter filter = new RiskFilter.OfficeCodeFilter(symbols);
      criteria.add(filter);
      return this;
    }

    public Builder addSymbolFilter(Set<String> symbolsSet, boolean not, boolean includeDerivatives) {
      InvertibleFilter<Set<String>> symbols = new InvertibleFilter<>(symbolsSet, not);
      RiskFilter.SymbolFilter filter = new RiskFilter.SymbolFilter(symbols, includeDerivatives);
      criteria.add(filter);
      return this;
    }

    public Builder setOrderManagementSystem(boolean not, OrderManagementSystem oms) {
      RiskFilter.OrderManagementSystemFilter filter = new RiskFilter.OrderManagementSystemFilter(
          new InvertibleFilter<>(oms, not));
      criteria.add(filter);
      return this;
    }

    public Builder addClearingFirmFilter(ClearingFirm clearingFirm) {
      RiskFilter.ClearingFirmFilter filter = new RiskFilter.ClearingFirmFilter(clearingFirm);
      criteria.add(filter);
      return this;
    }

    public Builder addBooleanCondition(RiskField booleanRiskField, boolean isTrue, Boolean noNa) {
      criteria.add(new RiskFilter.BooleanValueFilter(booleanRiskField, isTrue, noNa));
      return this;
    }

    /**
     * A single threshold comparison; the overload below tests a low-to-high range, and both pass
     * noNa through unchanged.
     */
    public Builder addCondition(RiskField field, ConditionType condition, Double threshold, Boolean noNa) {
      criteria.add(new RiskFieldCondition(field, condition, threshold, noNa));
      return this;
    }

    public Builder addCondition(RiskField field, Double low, Double high, Boolean noNa) {
      criteria.add(new BetweenCondition(field, low, high, noNa));
      return this;
    }

    public Builder setRiskSort(SortType order, RiskField field) {
      // A null field leaves the current sort unchanged, and a null order with a field falls back
      // to SORT_MAX.
      if (field != null)
        this.riskSort = new RiskSort(order != null ? order : SortType.SORT_MAX, field);
      return this;
    }

    public RiskQuery build() {
      // Example: a builder on which only setName was called returns NULL, whose name is null.
      return isEmpty() ? RiskQuery.NULL : new RiskQuery(this);
    }
  }

  /**
   * Made with the constructor rather than build, so it is a real instance: type NONE, limit 10,
   * sort SORT_MAX on DELTA and no criteria.
   */
  public static final RiskQuery NULL = new RiskQuery(new Builder());
}
