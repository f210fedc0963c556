input price = close;
input length = 9;
plot SMA = Average(price, length);
