package com.fenvetro.margining;

public interface ScenarioBasedVolatilityCalculator {
}
