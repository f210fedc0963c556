package com.fenvetro.margining.kit.span.data;

public class ScanRange {
}
