package com.fenvetro.margining.kit.span;

public class SeriesIntracommoditySpreadCharge {
}
