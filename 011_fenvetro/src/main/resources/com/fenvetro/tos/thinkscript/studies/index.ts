SimpleMovingAvgStudy.ts
DojiStudy.ts
