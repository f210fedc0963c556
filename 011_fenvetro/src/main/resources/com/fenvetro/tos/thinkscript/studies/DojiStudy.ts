plot Doji = IsDoji();
