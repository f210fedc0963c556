package com.fenvetro.margining.impl;

public class ScenarioBasedMarginingResult<R extends ScenarioBasedMarginingResult.Result> {
}
