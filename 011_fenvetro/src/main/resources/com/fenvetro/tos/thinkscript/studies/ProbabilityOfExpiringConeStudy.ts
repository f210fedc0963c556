# The price band the underlying stays within until expiration with the probability (in percent),
# from its volatility: the yearly deviation of the daily log returns of the close over the length,
# spread over the calendar days to expiration. The deviations the probability takes are the normal
# distribution's quantile (Abramowitz and Stegun 26.2.23).
input probability = 68.27;
input daysToExpiration = 30;
input length = 20;

def volatility = StDev(Log(close / close[1]), length) * Sqrt(252);
def tail = Sqrt(-2 * Log((1 - probability / 100) / 2));
def deviations = tail - (2.515517 + 0.802853 * tail + 0.010328 * tail * tail) /
    (1 + 1.432788 * tail + 0.189269 * tail * tail + 0.001308 * tail * tail * tail);
def move = deviations * volatility * Sqrt(daysToExpiration / 365);

plot UpProbExp = close * Exp(move);
plot DownProbExp = close * Exp(-move);
