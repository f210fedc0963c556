# The historical volatility of the close: the yearly deviation of its daily log returns over the
# length.
declare lower;
input length = 20;

plot HV = StDev(Log(close / close[1]), length) * Sqrt(252);
