ADXCrossoverStudy.ts
SimpleMovingAvgStudy.ts
DojiStudy.ts
