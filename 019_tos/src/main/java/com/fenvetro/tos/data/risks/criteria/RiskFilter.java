/*
 * Defines the base of a family of risk query filters, each of which hands itself to the matching
 * overload of a RiskQueryVisitor through accept. Most filters wrap a single value through
 * EqualsFilter, which supplies value-based equals, hashCode and toString. SymbolFilter stands
 * apart, pairing a symbol set with a derivatives flag. validate does nothing by default and is
 * overridden where an empty set must be rejected. Every filter is Serializable and declares its
 * own serialVersionUID.
 */
package com.fenvetro.tos.data.risks.criteria;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.InvertibleFilter;
import com.fenvetro.tos.data.risks.RiskField;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.FuturesMargining;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class RiskFilter implements Serializable {
    private static final long serialVersionUID = -4188433776889030399L;

    /**
     * The default is a no-op, so filters without extra rules always pass. Overrides signal invalid
     * state by throwing IllegalStateException, as OfficeCodeFilter and SymbolFilter do.
     */
    public void validate() {
    }

    /**
     * Each concrete filter calls visitor.visit(this), and the static type of this picks the
     * overload. A new filter type therefore needs a new visit method in RiskQueryVisitor and in
     * RiskQueryAdapter.
     */
    public abstract void accept(@NotNull RiskQueryVisitor visitor);

    /**
     * Base for filters defined by a single value. Equality requires the exact same class plus an
     * equal value, so two different subclasses holding equal values never match.
     */
    public abstract static class EqualsFilter<T> extends RiskFilter {
        private static final long serialVersionUID = 1676368348216896344L;

        private final T value;

        protected EqualsFilter(@NotNull T value) {
            this.value = value;
        }

        @NotNull
        public T getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // Using getClass rather than instanceof keeps equals symmetric across subclasses. For
            // example, a CurrencyFilter never equals a ClearingFirmFilter.
            if (o == null || getClass() != o.getClass())
                return false;

            com.fenvetro.tos.data.risks.criteria.RiskFilter.EqualsFilter<?> that =
                    (com.fenvetro.tos.data.risks.criteria.RiskFilter.EqualsFilter<?>) o;

            return Objects.equals(value, that.value);
        }

        @Override
        public int hashCode() {
            // The hash is just the value's hash, matching an equals that compares the value alone.
            return value.hashCode();
        }

        @Override
        public String toString() {
            // Example: an AccountKeyFilter prints as AccountKeyFilter{value=...}, using the
            // value's own toString.
            return getClass().getSimpleName() + "{" + "value=" + getValue() + '}';
        }
    }

    public static class AccountKeyFilter extends EqualsFilter<AccountKey> {
        private static final long serialVersionUID = 1676368348216896344L;

        public AccountKeyFilter(@NotNull AccountKey accountKey) {
            super(accountKey);
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }
    }

    /**
     * Wraps an InvertibleFilter, so whether two such filters are equal depends on how
     * InvertibleFilter defines equals.
     */
    public static class AccountKindFilter extends EqualsFilter<InvertibleFilter<AccountKind>> {
        private static final long serialVersionUID = -8259868160807658605L;

        public AccountKindFilter(@NotNull InvertibleFilter<AccountKind> accountKind) {
            super(accountKind);
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class BooleanValueFilter extends EqualsFilter<Boolean> {
        private static final long serialVersionUID = -8259868160807658605L;

        private final boolean noNa;
        private final RiskField riskField;

        /**
         * isTrue becomes the inherited value; equals and hashCode also compare riskField and
         * noNa.
         */
        public BooleanValueFilter(RiskField riskField, boolean isTrue, Boolean noNa) {
            // The boolean is boxed into the inherited value, so super.equals and super.hashCode
            // already cover it.
            super(isTrue);
            this.riskField = riskField;
            this.noNa = noNa != null ? noNa : false;
        }

        public boolean isNoNa() {
            return noNa;
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }

        public RiskField getRiskField() {
            return riskField;
        }

        @Override
        public boolean equals(Object o) {
            if (!super.equals(o))
                return false;

            // The cast cannot fail, because super.equals returns true only when both objects have
            // exactly the same class.
            BooleanValueFilter that = (BooleanValueFilter) o;

            return noNa == that.noNa && Objects.equals(riskField, that.riskField);
        }

        @Override
        public int hashCode() {
            int result = super.hashCode();
            // Objects.hashCode maps a null riskField to 0, matching Objects.equals in equals, and
            // the constructor does not forbid null.
            result = 31 * result + Objects.hashCode(riskField);
            result = 31 * result + (noNa ? 1 : 0);
            return result;
        }
    }

    public static class FuturesMarginingFilter extends EqualsFilter<InvertibleFilter<FuturesMargining>> {
        private static final long serialVersionUID = 723391876338749535L;

        public FuturesMarginingFilter(@NotNull InvertibleFilter<FuturesMargining> futuresMargining) {
            super(futuresMargining);
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class ClearingFirmFilter extends EqualsFilter<ClearingFirm> {
        private static final long serialVersionUID = 6141574473571680274L;

        public ClearingFirmFilter(@NotNull ClearingFirm clearingFirm) {
            super(clearingFirm);
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class CurrencyFilter extends EqualsFilter<Currency> {
        private static final long serialVersionUID = 6141574473571680274L;

        public CurrencyFilter(@NotNull Currency currency) {
            super(currency);
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class OfficeCodeFilter extends EqualsFilter<InvertibleFilter<Set<String>>> {
        private static final long serialVersionUID = 4411257374831721318L;

        public OfficeCodeFilter(@NotNull InvertibleFilter<Set<String>> officeCodes) {
            super(officeCodes);
        }

        @Override public void validate() {
            // Reads the set through the InvertibleFilter's value field. An empty office code set
            // passes construction and is rejected only here.
            if (getValue().value.isEmpty()) {
                throw new IllegalStateException("officeCodes collection is empty");
            }
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }
    }

    public static class OrderManagementSystemFilter extends EqualsFilter<InvertibleFilter<OrderManagementSystem>> {
        private static final long serialVersionUID = -8419344319175036356L;

        public OrderManagementSystemFilter(@NotNull InvertibleFilter<OrderManagementSystem> oms) {
            super(oms);
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }
    }

    /**
     * Not an EqualsFilter because it carries two parts, so equals and hashCode are written out to
     * include includeDerivatives. For example, the same symbols with includeDerivatives true and
     * false are different filters.
     */
    public static class SymbolFilter extends RiskFilter {
        private static final long serialVersionUID = -9160330675428116777L;

        private final InvertibleFilter<Set<String>> symbols;
        private final boolean includeDerivatives;

        public SymbolFilter(@NotNull InvertibleFilter<Set<String>> symbols, boolean includeDerivatives) {
            this.symbols = symbols;
            this.includeDerivatives = includeDerivatives;
        }

        @NotNull
        public InvertibleFilter<Set<String>> getValue() {
            return symbols;
        }

        public boolean isIncludeDerivatives() {
            return includeDerivatives;
        }

        @Override public void validate() {
            // An empty symbol set is accepted by the constructor and caught only when validate is
            // called.
            if (symbols.value.isEmpty()) {
                throw new IllegalStateException("symbols collection empty");
            }
        }

        @Override public void accept(@NotNull RiskQueryVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            SymbolFilter that = (SymbolFilter) o;

            return includeDerivatives == that.includeDerivatives && symbols.equals(that.symbols);
        }

        @Override
        public int hashCode() {
            int result = symbols.hashCode();
            result = 31 * result + (includeDerivatives ? 1 : 0);
            return result;
        }
    }
}
