# The close's place in the bar's range: 1 when it closes at the high, -1 at the low, 0 halfway.
declare lower;

plot CLV = ((close - low) - (high - close)) / (high - low);
