/*
 * Lists the company profile entries and ties each one to a single FieldType. A reverse map is
 * built when the class loads, so fromFieldType can turn a FieldType into its profile entry.
 * isDateType picks out the three date entries.
 */
package com.fenvetro.tos.data.fundamental;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum CompanyProfileField {
    COMPANY_NAME(FieldType.COMPANY_NAME),
    COMPANY_ADDRESS_STREET(FieldType.COMPANY_ADDRESS_STREET),
    COMPANY_ADDRESS_CITY(FieldType.COMPANY_ADDRESS_CITY),
    COMPANY_ADDRESS_STATE(FieldType.COMPANY_ADDRESS_STATE),
    COMPANY_ADDRESS_ZIP(FieldType.COMPANY_ADDRESS_ZIP),
    COMPANY_ADDRESS_NATION(FieldType.COMPANY_ADDRESS_NATION),
    COMPANY_WEBSITE(FieldType.COMPANY_WEBSITE),
    COMPANY_PHONE(FieldType.COMPANY_PHONE),
    COMPANY_BUSINESS_DESCRIPTION(FieldType.COMPANY_BUSINESS_DESCRIPTION),
    LAST_ANNUAL_FILING_DATE(FieldType.LAST_ANNUAL_FILLING_DATE),
    LAST_INTERIM_FILING_DATE(FieldType.LAST_INTERIM_FILLING_DATE),
    DATE_OF_INCORPORATION(FieldType.DATE_OF_INCORPORATION);

    private final FieldType associatedType;

    /**
     * Collectors.toMap throws IllegalStateException on a repeated key, so two constants sharing a
     * FieldType would make class initialization fail.
     */
    private static final Map<FieldType, CompanyProfileField> FIELD_TYPE_TO_PROFILE_MAP = Arrays.stream(values())
            .collect(Collectors.toMap(CompanyProfileField::getAssociatedType, Function.identity()));

    CompanyProfileField(FieldType associatedType) {
        this.associatedType = associatedType;
    }

    private FieldType getAssociatedType() {
        return associatedType;
    }

    /**
     * Returns null for any FieldType that has no profile entry, for example EARNINGS_PER_SHARE_TTM
     * or UNKNOWN.
     */
    public static CompanyProfileField fromFieldType(FieldType type) {
        return FIELD_TYPE_TO_PROFILE_MAP.get(type);
    }

    public boolean isDateType() {
        return this == LAST_ANNUAL_FILING_DATE
                || this == LAST_INTERIM_FILING_DATE
                || this == DATE_OF_INCORPORATION;
    }
}
