package com.fenvetro.margining.impl.span;

public interface SpanCalculationStrategy {
}
