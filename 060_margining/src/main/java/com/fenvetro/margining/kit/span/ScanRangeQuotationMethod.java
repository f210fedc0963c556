package com.fenvetro.margining.kit.span;

public enum ScanRangeQuotationMethod {
}
