# The correlation of the closes of the two symbols of the chart's pair (such as /ES-/NQ) over the
# length.
declare lower;
input length = 10;

plot Correlation = Correlation(close(GetSymbolPart(1)), close(GetSymbolPart(2)), length);
