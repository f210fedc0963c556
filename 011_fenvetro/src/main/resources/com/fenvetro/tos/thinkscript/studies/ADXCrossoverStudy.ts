# True on the bar where the average directional index (Wilder's smoothing of the directional
# movement index over the length) crosses above the threshold.
input length = 14;
input threshold = 20;

def upMove = high - high[1];
def downMove = low[1] - low;
def plusDM = if upMove > downMove and upMove > 0 then upMove else 0;
def minusDM = if downMove > upMove and downMove > 0 then downMove else 0;
def range = WildersAverage(TrueRange(high, close, low), length);
def plusDI = if range > 0 then 100 * WildersAverage(plusDM, length) / range else 0;
def minusDI = if range > 0 then 100 * WildersAverage(minusDM, length) / range else 0;
def dx = if plusDI + minusDI > 0 then 100 * AbsValue(plusDI - minusDI) / (plusDI + minusDI) else 0;
def adx = WildersAverage(dx, length);

plot signal = adx crosses above threshold;
