/*
 * Table model for a Level II montage that shows one side of the book, bid or ask, fixed at
 * construction. It keeps top, the best distinct prices on that side, and rebuilds it whenever the
 * color scheme or the entity list changes; getColorLevel maps a quote's price to its index in that
 * array. Each list change also finds the two best bid levels and the two best ask levels priced
 * above the top bid, with their summed sizes. It stores them and a size-imbalance marker in the
 * shared WatchListSpinner.mapaPatronPrice5 map, and sends an HTTP POST for each bid/ask price and
 * size combination not seen before.
 */
package com.fenvetro.tos.ui.user.regsheet;

import static com.fenvetro.tos.ui.user.watchlist.WatchListSpinner.mapaPatronPrice5;

import com.fenvetro.jnlp.utils.Logger;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.LevelIITableColorScheme;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.LevelIIQuoteInfo;
import com.fenvetro.tos.ui.user.tables.TosColumnList;
import com.fenvetro.tos.ui.user.tables.TosNodeTableModel;
import com.fenvetro.tos.ui.user.watchlist.WatchListSpinner;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LevelIIMontageTableModel extends TosNodeTableModel<LevelIIQuoteInfo> {
	private static final long serialVersionUID = -6627903225418104126L;

	/**
	 * Supplies the number of color levels; until setLevelsColorScheme is called it is null,
	 * initTop returns early and top stays null.
	 */
	private LevelIITableColorScheme levelsColorScheme;

	/**
	 * Holds one slot per color level. Bid mode fills it in descending price order and ask mode in
	 * ascending order; slots past the distinct prices found keep NEGATIVE_INFINITY for bids or
	 * POSITIVE_INFINITY for asks.
	 */
	private double[] top;

	private final FullQuoteColoring coloring;
	
	private static final Logger log = Logger.getInstance();
	
	private static long contadorSTE = 0;
	private static final DecimalFormat df = new DecimalFormat("0.00");
	

	public LevelIIMontageTableModel(ContextDescriptor cd, EntityList<LevelIIQuoteInfo> entityList,
	TosColumnList columnList, FullQuoteColoring coloring) {
		super(cd, entityList, columnList);
		// Only the bid and ask colorings are accepted; any other value fails construction with an
		// IllegalArgumentException wrapped in ExceptionInInitializerError.
		if (coloring != FullQuoteColoring.COLORING_BID && coloring != FullQuoteColoring.COLORING_ASK)
			throw new ExceptionInInitializerError(new IllegalArgumentException("Invalid coloring index."));
		this.coloring = coloring;
	}

	public void setLevelsColorScheme(LevelIITableColorScheme levelsColorScheme) {
		this.levelsColorScheme = levelsColorScheme;
		// top depends on the level count, so it must be rebuilt whenever the scheme changes.
		initTop();
	}

	/**
	 * Requires a color scheme to be set. Returns the index of the exact top entry equal to the
	 * quote's price, with NaN matching NaN; a price not found among the top levels gets the last
	 * level.
	 */
	public int getColorLevel(LevelIIQuoteInfo qi) {
		double c;
		boolean found = true;

		if( coloring == FullQuoteColoring.COLORING_BID ) {
			c = qi.getBid();
			if (top != null) {
			    // For example, with top = {10.5, 10.4, 10.3}, a bid of 10.4 returns 1, while a bid
			    // of 10.2 is below 10.3 and falls through to level 2.
			    if (c < top[levelsColorScheme.getColorLevelsNumber() - 1]) {
			        found = false;
			    } else {
			        found = false;
			        for (int i = levelsColorScheme.getColorLevelsNumber() - 1; i >= 0; i--)
			            if (c == top[i] || (Double.isNaN(c) && Double.isNaN(top[i]))) {
			                found = true;
			                return i;
			            }
			    }
			}

		} else if( coloring == FullQuoteColoring.COLORING_ASK ) {
			c = qi.getAsk();
			if (top != null) {
			    // Mirror of the bid case: asks are best when lowest, so an ask above the worst
			    // kept level gets the last color.
			    if (c > top[levelsColorScheme.getColorLevelsNumber() - 1]) {
			        found = false;
			    } else {
			        found = false;
			        for (int i = levelsColorScheme.getColorLevelsNumber() - 1; i >= 0; i--)
			            if (c == top[i] || (Double.isNaN(c) && Double.isNaN(top[i]))) {
			                found = true;
			                return i;
			            }
			    }
			}
		}

		// by default the very last color has to be returned for missed columns
		return (found) ? levelsColorScheme.getColorLevelsNumber() - 1 : levelsColorScheme.getColorLevelsNumber() - 1;
	}

	@Override
	public void setEntityList(EntityList<LevelIIQuoteInfo> list) {
		super.setEntityList(list);
		// The list object has been replaced, so the best prices are recomputed from it.
		initTop();
	}

	@Override
	public void entityListChanged(EntityList<LevelIIQuoteInfo> list, List<LevelIIQuoteInfo> changedEntities) {

		try {
		// Switches on default debug logging on every call, so the log.debug output below is
		// emitted.
		Logger.setDefaultDebugEnabled(true);
		
		// The superclass update runs inside the try, so its exceptions are also logged and
		// swallowed by the catch at the end of this method.
		super.entityListChanged(list, changedEntities);
		initTop();

		if(list != null && !list.isEmpty() && mapaPatronPrice5 != null) {
			
			boolean datosEnviados = false;
			JSONArray arrEvento = new JSONArray();
			JSONObject obj = new JSONObject();

			DateFormat dateFormat = new SimpleDateFormat("HH");
			Date date = new Date();
			
			// Current hour of day, 0 to 23, read from the system clock in the default time zone.
			int horaActual = Integer.valueOf(dateFormat.format(date));

			if(list != null && !list.isEmpty()) {
				
				String impresioneB = "";
				
				List<LevelIIQuoteInfo> listAndes = new ArrayList<LevelIIQuoteInfo>(list);
				// BID_COMPARATOR puts NaN bids first and then sorts from highest to lowest, so the
				// scan below meets the best bid first.
				Collections.sort(listAndes, BID_COMPARATOR);

				boolean aBi1 = false;
				double lbidPrice = 0.0;
				double lbidSize = 0.0;
				String lbidAcc = "";
				boolean aBi2 = false;
				
				double lbidPrice2 = 0.0;
				double lbidSize2 = 0.0;
				double lbidPriceAux = 0.0;

				//FILTRAMOS POR BID
				Iterator<LevelIIQuoteInfo> iteratorLevelQuoteInfo = listAndes.iterator();
				while(iteratorLevelQuoteInfo.hasNext()) {
					LevelIIQuoteInfo  levelIIQuoteInfoFilterBid = iteratorLevelQuoteInfo.next();

					// Two-level state machine. The first price seen becomes level 1 and equal
					// prices add to its size; the first different price sets aBi1 and starts level
					// 2; the next different price sets aBi2 and stops the scan.
					if(aBi2 == false) {

						// Example: bids 10.5x100, 10.5x200, 10.4x300, 10.4x50, 10.3x10 give
						// lbidPrice 10.5 with size 300 and lbidPrice2 10.4 with size 350.
						if(aBi1 == false && lbidPrice == levelIIQuoteInfoFilterBid.getBid()) {
							lbidSize = lbidSize + levelIIQuoteInfoFilterBid.getBidSize();
							lbidAcc = lbidAcc + "__" + String.valueOf(levelIIQuoteInfoFilterBid.getBidSize());
						}

						if(aBi1 == false && lbidPrice == 0.0) {
							lbidPrice = levelIIQuoteInfoFilterBid.getBid();
							lbidSize = levelIIQuoteInfoFilterBid.getBidSize();
							lbidAcc = String.valueOf(levelIIQuoteInfoFilterBid.getBidSize());
							
							// Keeps the best bid as the lower bound for the ask scan; it stays 0.0
							// when no bid was taken.
							lbidPriceAux = levelIIQuoteInfoFilterBid.getBid();
						}

						if(aBi1 == true && lbidPrice2 == levelIIQuoteInfoFilterBid.getBid()) {
							lbidSize2 = lbidSize2 + levelIIQuoteInfoFilterBid.getBidSize();
						}

						// If the best bid is NaN, NaN != NaN holds on the very first entry, so
						// levels 1 and 2 are both NaN and the scan stops at once. The NaN check
						// below then skips storing.
						if(aBi1 == false && lbidPrice != levelIIQuoteInfoFilterBid.getBid()) {
							aBi1 = true;
							lbidPrice2 = levelIIQuoteInfoFilterBid.getBid();
							lbidSize2 = levelIIQuoteInfoFilterBid.getBidSize();
						}

						//SIGUIENTE BID
						if(aBi1 == true && lbidPrice2 != levelIIQuoteInfoFilterBid.getBid()) {
							aBi2 = true;
						}
					}
				}

				//TODO:FILTRAMOS POR ASK
				String impresioneA = "";
				List<LevelIIQuoteInfo> listAndesAsk = new ArrayList<LevelIIQuoteInfo>(getEntityList());
				// ASK_COMPARATOR sorts asks from lowest to highest with NaN last, so the best ask
				// is met first.
				Collections.sort(listAndesAsk, ASK_COMPARATOR);

				boolean aI1 = false;
				double laskPrice = 0.0;
				double laskSize = 0.0;
				double laskSize2 = 0.0;

				boolean aI2 = false;
				double laskPrice2 = 0.0;
				
				Iterator<LevelIIQuoteInfo> iteratorLevelQuoteInfo2 = listAndesAsk.iterator();
				while(iteratorLevelQuoteInfo2.hasNext()) {
					LevelIIQuoteInfo  levelIIQuoteInfoFilterAsk = iteratorLevelQuoteInfo2.next();

					if(aI2 == false) {
						// Only asks strictly above the best bid count, so crossed or equal quotes
						// and NaN asks are ignored. With a best bid of 0.0 no ask is taken and all
						// ask values stay 0.0.
						if(lbidPriceAux != 0.0 && aI2 == false && levelIIQuoteInfoFilterAsk.getAsk() > lbidPriceAux) {

							// Same two-level machine as for bids. For example, with a best bid of
							// 10.5 and asks 10.4, 10.6x100, 10.6x100, 10.7x200, 10.8, the 10.4 ask
							// is skipped, level 1 is 10.6 with size 200, and level 2 is 10.7 with
							// size 200.
							if(aI1 == false && laskPrice == levelIIQuoteInfoFilterAsk.getAsk()) {
								laskSize += levelIIQuoteInfoFilterAsk.getAskSize();
							}

							if(aI1 == false && laskPrice == 0.0) {
								laskPrice = levelIIQuoteInfoFilterAsk.getAsk();
								laskSize = levelIIQuoteInfoFilterAsk.getAskSize();
							}

							//SELECCIONAMOS Y FILTRAMOS EL SIGUIENTE ASK YA SUPERIOR O POR DEBAJO DEL BIG B
							if( aI1 == true && laskPrice2 == levelIIQuoteInfoFilterAsk.getAsk() ) {
								laskSize2 += levelIIQuoteInfoFilterAsk.getAskSize();
							}
							if(aI1 == false && laskPrice != levelIIQuoteInfoFilterAsk.getAsk()) {
								aI1 = true;
								laskPrice2 = levelIIQuoteInfoFilterAsk.getAsk();
								laskSize2 = levelIIQuoteInfoFilterAsk.getAskSize();
							}

							//LOS DEMAS ASK YA LOS SUPERAN...
							if(aI1 == true && laskPrice2 != levelIIQuoteInfoFilterAsk.getAsk()) {
								aI2 = true;
							}
						}
					}
				}

		     if(WatchListSpinner.mapaPatronPrice5 != null) {
		     	// The eight level values are published only when none of them is NaN; otherwise
		     	// the previous values for this symbol stay in the map.
		     	if(Double.isNaN(lbidPrice) || Double.isNaN(lbidSize) || Double.isNaN(lbidPrice2) || Double.isNaN(lbidSize2) || Double.isNaN(laskPrice) || Double.isNaN(laskSize) || Double.isNaN(laskPrice2) || Double.isNaN(laskSize2)) {
		     	} else {
		     		//NVDA&1000  --> NVDA
		     		String sym = list.get(0).getSymbol().split("&")[0];

		     		WatchListSpinner.mapaPatronPrice5.put("bidPrice1" + sym, String.valueOf(lbidPrice));
		     		WatchListSpinner.mapaPatronPrice5.put("bidSize1" + sym,  String.valueOf(lbidSize));

		     		WatchListSpinner.mapaPatronPrice5.put("bidPrice2" + sym, String.valueOf(lbidPrice2));
		     		WatchListSpinner.mapaPatronPrice5.put("bidSize2" + sym,  String.valueOf(lbidSize2));

		     		WatchListSpinner.mapaPatronPrice5.put("askPrice1" + sym, String.valueOf(laskPrice));
		     		WatchListSpinner.mapaPatronPrice5.put("askSize1" + sym,  String.valueOf(laskSize));

		     		WatchListSpinner.mapaPatronPrice5.put("askPrice2" + sym, String.valueOf(laskPrice2));
		     		WatchListSpinner.mapaPatronPrice5.put("askSize2" + sym,  String.valueOf(laskSize2));
		     	}		}

			String symbol = list.get(0).getSymbol().split("&")[0];

			String output = "";

			// Rounds prices above 1 to two decimals and others to four, for example 10.456 to
			// 10.46 and 0.12346 to 0.1235. Locale.ROOT keeps a dot as the decimal separator so
			// parseDouble can read the text back.
			lbidPrice = (lbidPrice > 1) ? Double.parseDouble(String.format(Locale.ROOT, "%.2f", lbidPrice)) : Double.parseDouble(String.format(Locale.ROOT, "%.4f", lbidPrice));
			laskPrice = (laskPrice > 1) ? Double.parseDouble(String.format(Locale.ROOT, "%.2f", laskPrice)) : Double.parseDouble(String.format(Locale.ROOT, "%.4f", laskPrice));

			
			String difere = "";
			difere = laskPrice > 1 ? String.format("%.2f", (laskPrice - lbidPrice)) : String.format("%.4f", (laskPrice - lbidPrice));
			
			//TODO: -- CALCULAMOS PORCENTAJE --
			String bA = "_";
			double porcentaje = 0;
			// Imbalance check. For example, bid size 500 against ask size 200 gives
			// (500-200)/200*100 = 150, which is at least 100, so the marker is "*". Bid 300
			// against ask 200 gives 50, and the marker stays "_".
			if(laskSize >= 1 && lbidSize > laskSize && lbidSize > 3) {
				porcentaje = (( lbidSize - laskSize ) / laskSize) * 100;
				
				if(porcentaje >= 100) {
					bA = "*";
				}
			} else if (lbidSize >= 1 && lbidSize < laskSize  && laskSize > 3) {
				porcentaje = (( laskSize - lbidSize ) / lbidSize) * 100;
				
				if(porcentaje >= 100) {
					bA = "A";
				}
			}

			// Direction of the side that dominates, relative to the last prices sent for this
			// symbol. It is "u" when higher, "d" when lower, "=" when equal or when nothing was
			// sent before, and stays "_" when neither side dominates.
			String signo = "_";

				if(laskSize >= 0 && lbidSize >= 0) {

					if(bA.equals("A")) {

						if(mapaPatronPrice5 != null && !mapaPatronPrice5.containsKey("askAcc" + symbol)) {
							signo = "=";
						} else if (mapaPatronPrice5 != null && mapaPatronPrice5.containsKey("askAcc" + symbol)) {
							double aa = Double.parseDouble(mapaPatronPrice5.get("askAcc" + symbol));
							//compara ask (ask) anterior con el ask
							double i = Double.parseDouble(mapaPatronPrice5.get("askAcc" + symbol));
							
							//compara bid (bid) anterior con el bid
							double j = Double.parseDouble(mapaPatronPrice5.get("bidAcc" + symbol));
							
							if(laskPrice > i) {
								signo = "u"; // u = arriba
							}
							if(laskPrice < i) {
								signo = "d";
							}
							if(laskPrice == i) {
								signo = "=";
							}
						}
					} else if (bA.equals("*")) {

						if(mapaPatronPrice5 != null && !mapaPatronPrice5.containsKey("bidAcc" + symbol)) {
							signo = "=";
						} else if (mapaPatronPrice5 != null && mapaPatronPrice5.containsKey("bidAcc" + symbol)) {
							//compara bid (bid) anterior con el bid
							double i = Double.parseDouble(mapaPatronPrice5.get("bidAcc" + symbol));
							//compara ask (ask) anterior con el ask
							double j = Double.parseDouble(mapaPatronPrice5.get("askAcc" + symbol));
							double k = Double.parseDouble(mapaPatronPrice5.get("bidAcc" + symbol));
							
							if(lbidPrice > i) {
								signo = "u"; // u = arriba
							}
							if(lbidPrice < i) {
								signo = "d";
							}
							if(lbidPrice == i) {
								signo = "=";
							}
						}
					} else if (bA.equals("_") && mapaPatronPrice5.containsKey("askAcc" + symbol) && mapaPatronPrice5.containsKey("bidAcc" + symbol)) {
						double i = Double.parseDouble(mapaPatronPrice5.get("askAcc" + symbol));
						double j = Double.parseDouble(mapaPatronPrice5.get("bidAcc" + symbol));
					}
				
					if(mapaPatronPrice5.containsKey("askAcc" + symbol)) {
						double i = Double.parseDouble(mapaPatronPrice5.get("askAcc" + symbol));
						double l = Double.parseDouble(mapaPatronPrice5.get("bidAcc" + symbol));
					}

						String bsz = "";
						String asz = "";

						// Sizes of 1 or more are shown without decimals, so 300.0 becomes "300".
						// Fractional sizes below 1 keep their double text, such as "0.5".
						if(lbidSize >= 1) {
							bsz = String.valueOf((int) lbidSize);
						} else {
							bsz = String.valueOf(lbidSize);
						}
						
						if(laskSize >= 1) {
							asz = String.valueOf((int) laskSize);
						} else {
							asz = String.valueOf(laskSize);
						}
						
						

			String ta = "";
			// Optional value from the shared map; it goes into the first dedupe key, so a change
			// in it lets the same prices count as new again.
			if(mapaPatronPrice5 != null && mapaPatronPrice5.containsKey("ta")) {
				ta = mapaPatronPrice5.get("ta");
			}
			String pricesK =   symbol + "___" +
					lbidPrice + "__-----__" +
					laskPrice + "__" + ta;

			//FILTRO NO SE REPITA
			if(mapaPatronPrice5 != null && !mapaPatronPrice5.containsKey("l2" + pricesK)) {
				mapaPatronPrice5.put("l2" + pricesK, "");
				if(mapaPatronPrice5 != null && !mapaPatronPrice5.containsKey("BA" + symbol)) {
					
					if(bA.equals("A") || bA.equals("*")) {
					mapaPatronPrice5.put("BA" + symbol, bA);
					mapaPatronPrice5.put("BAnum" + symbol, "1"); 
					}
					
				} else if (mapaPatronPrice5 != null && mapaPatronPrice5.containsKey("BA" + symbol)) {
					
					if(bA.equals("A") || bA.equals("*")) {
					String regras = mapaPatronPrice5.get("BA" + symbol);
					mapaPatronPrice5.put("BA" + symbol, bA + "" + regras);
					
					int numSecuencia = Integer.parseInt(mapaPatronPrice5.get("BAnum" + symbol));
						numSecuencia++;
						mapaPatronPrice5.put("BAnum" + symbol, String.valueOf(numSecuencia)); 
					}
				}
			}

			//FILTRO NO SE REPITA
			if(mapaPatronPrice5 != null && !mapaPatronPrice5.containsKey(symbol + "_" +
					lbidPrice + "___" +
					bsz + "__-----__" + 
					asz + "___" +
					laskPrice )) {
				mapaPatronPrice5.put(symbol + "_" +
						lbidPrice + "___" +
						bsz + "__-----__" + 
						asz + "___" +
						laskPrice, "");

				// These stored prices are what the signo comparison above reads on later calls.
				mapaPatronPrice5.put("askAcc" + symbol, String.valueOf(laskPrice));
				mapaPatronPrice5.put("bidAcc" + symbol, String.valueOf(lbidPrice));
				
				// Pads the price text with underscores to a fixed width. Prices of 10 or more are
				// padded to 5 characters (12.5 becomes "12.5_"), prices from 1 up to 10 to 4
				// characters (5.5 becomes "5.5_"), and prices below 1 to 7 characters (0.12
				// becomes "0.12___"). Longer text is left as is.
				String bidPriceStr = String.valueOf(lbidPrice);
				if(lbidPrice >= 10) {
					// The checks are chained ifs, but each padding lands on the target width, so a
					// later check never matches the padded text.
					if(bidPriceStr.length() == 2) {
						bidPriceStr = bidPriceStr + "___";
					}
					
					if(bidPriceStr.length() == 3) {
						bidPriceStr = bidPriceStr + "__";
					}
					
					if(bidPriceStr.length() == 4) {
						bidPriceStr = bidPriceStr + "_";
					}
				}
				
				
				if(lbidPrice >= 1 && lbidPrice < 10) {
					if(bidPriceStr.length() == 1) {
						bidPriceStr = bidPriceStr + "___";
					}
					
					if(bidPriceStr.length() == 2) {
						bidPriceStr = bidPriceStr + "__";
					}
					
					if(bidPriceStr.length() == 3) {
						bidPriceStr = bidPriceStr + "_";
					}
				}
				
				
				if(lbidPrice < 1) {
					if(bidPriceStr.length() == 3) {
						bidPriceStr = bidPriceStr + "____";
					}
					
					if(bidPriceStr.length() == 4) {
						bidPriceStr = bidPriceStr + "___";
					}
					
					if(bidPriceStr.length() == 5) {
						bidPriceStr = bidPriceStr + "__";
					}
					
					if(bidPriceStr.length() == 6) {
						bidPriceStr = bidPriceStr + "_";
					}
				}

				String askPriceStr = String.valueOf(laskPrice);
				//1-9
				if(laskPrice >= 1 && laskPrice < 10) {
					if(askPriceStr.length() == 1) {
						askPriceStr = askPriceStr + "___";
					}
					
					if(askPriceStr.length() == 2) {
						askPriceStr = askPriceStr + "__";
					}
					
					if(askPriceStr.length() == 3) {
						askPriceStr = askPriceStr + "_";
					}
					
				}
				
				if(laskPrice >= 10) {
					if(askPriceStr.length() == 2) {
						askPriceStr = askPriceStr + "___";
					}
					
					if(askPriceStr.length() == 3) {
						askPriceStr = askPriceStr + "__";
					}
					
					if(askPriceStr.length() == 4) {
						askPriceStr = askPriceStr + "_";
					}
				}
				
				if(laskPrice < 1) {
					if(askPriceStr.length() == 3) {
						askPriceStr = askPriceStr + "____";
					}
					
					if(askPriceStr.length() == 4) {
						askPriceStr = askPriceStr + "___";
					}
					
					if(askPriceStr.length() == 5) {
						askPriceStr = askPriceStr + "__";
					}
					
					if(askPriceStr.length() == 6) {
						askPriceStr = askPriceStr + "_";
					}
				}
				
				
				// Size text is padded to 5 characters, for example "300" becomes "300__".
				if(bsz.length() == 1) {
					bsz = bsz + "____";
				}
				if(bsz.length() == 2) {
					bsz = bsz + "___";
				}
				if(bsz.length() == 3) {
					bsz = bsz + "__";
				}
				if(bsz.length() == 4) {
					bsz = bsz + "_";
				}
				
				

				if(asz.length() == 1) {
					asz = asz + "____";
				}
				if(asz.length() == 2) {
					asz = asz + "___";
				}
				if(asz.length() == 3) {
					asz = asz + "__";
				}
				if(asz.length() == 4) {
					asz = asz + "_";
				}
			
				
						// The query carries the symbol, the marker and direction, a padded display
						// row, the raw rounded prices, the padded sizes and the imbalance
						// percentage.
						String presioneBAlt = "http://localhost:3007/acciones/?_l2_=" + symbol + "&" + 
								"bid=" + bA +  "" + signo + 
								"___" + bidPriceStr + "___" + bsz + "___-----___" +
								asz + "___" + askPriceStr + "&" +
								"l2_bid" +  "=" + lbidPrice + "&" + "bsz" + "=" + bsz + "&" + 
								"l2_ask" + "=" + laskPrice + "&" + "asz" + "=" + asz + 
								"&por=" + porcentaje
								;

						// A new client is created for each POST and closed in the finally block.
						// The body is the empty output string sent with JSON headers, and the
						// response is only logged and closed.
						CloseableHttpClient httpclient = HttpClients.createDefault();
						HttpPost httpPostLevel2 = new HttpPost(presioneBAlt);
						try {
							StringEntity entityLevel2 = new StringEntity(output);
							httpPostLevel2.setEntity(entityLevel2);
							httpPostLevel2.setHeader("Accept", "application/json");
							httpPostLevel2.setHeader("Content-type", "application/json");
							CloseableHttpResponse responseLevel2 = httpclient.execute(httpPostLevel2);
							log.debug("Response: " + responseLevel2);
							responseLevel2.close();
							
							listAndes = null;
							listAndesAsk = null;
						} catch (ClientProtocolException e) {
							log.debug("ERROR :::::: " + e.getMessage());
							e.printStackTrace();
							
							listAndes = null;
							listAndesAsk = null;
						} catch (IOException e) {
							log.debug("ERROR :::::: " + e.getMessage());
							e.printStackTrace();
							
							listAndes = null;
							listAndesAsk = null;
						} finally {
							listAndes = null;
							listAndesAsk = null;
							try {
								httpclient.close();
							} catch (IOException e) {
								log.debug("ERROR :::::: " + e.getMessage());
							}
						}
			}
				}
			}
		}
		} catch (Exception ex) {
			String son = "";
			CloseableHttpClient httpclient = HttpClients.createDefault();
			String presioneBAlt = "http://localhost:3007/acciones/?_ex_=" + ex;
			log.debug("ERROR :::::: " + ex.getMessage());
			ex.printStackTrace();
			try {
				httpclient.close();
			} catch (IOException e) {
				log.debug("ERROR :::::: " + e.getMessage());
			}
		}
	}

	private void initTop() {
		if (levelsColorScheme == null)
			return;
		// Reuses the array when its length already matches the level count, then refills every
		// slot with the sentinel, so stale prices from a longer book never remain.
		if (top == null || top.length != levelsColorScheme.getColorLevelsNumber())
			top = new double[levelsColorScheme.getColorLevelsNumber()];
		if( coloring == FullQuoteColoring.COLORING_BID )
			for (int i = 0; i < levelsColorScheme.getColorLevelsNumber(); i++)
				top[i] = Double.NEGATIVE_INFINITY;
		else if( coloring == FullQuoteColoring.COLORING_ASK )
			for (int i = 0; i < levelsColorScheme.getColorLevelsNumber(); i++)
				top[i] = Double.POSITIVE_INFINITY;
		int cnt = 0;
		double prev = 0;
		List<LevelIIQuoteInfo> entities = new ArrayList<LevelIIQuoteInfo>(getEntityList());
		if( coloring == FullQuoteColoring.COLORING_BID ) {
			Collections.sort(entities, BID_COMPARATOR);
			for (Iterator<LevelIIQuoteInfo> it = entities.iterator(); it.hasNext(); ) {
			    if (cnt >= levelsColorScheme.getColorLevelsNumber())
			        break;
			    LevelIIQuoteInfo qi = it.next();
			    double bid = qi.getBid();
			    // Skips zero prices from entries whose exchange is nonzero, so a quote with no
			    // price there does not take a color level.
			    if (bid == 0 && qi.getExchange() != 0)
			        continue;
			    // Takes the first entry and then each price that differs from the previous one,
			    // until every level is filled. For example, bids 10.5, 10.5, 10.4, 10.3 with 3
			    // levels give {10.5, 10.4, 10.3}.
			    if (cnt == 0 || prev != bid && !(Double.isNaN(prev) && Double.isNaN(bid))) {
			        top[cnt++] = bid;
			    }
			    prev = bid;
			}

		} else if( coloring == FullQuoteColoring.COLORING_ASK ) {
			Collections.sort(entities, ASK_COMPARATOR);
			for (Iterator<LevelIIQuoteInfo> it = entities.iterator(); it.hasNext(); ) {
			    if (cnt >= levelsColorScheme.getColorLevelsNumber())
			        break;
			    LevelIIQuoteInfo qi = it.next();
			    double ask = qi.getAsk();
			    if (ask == 0 && qi.getExchange() != 0)
			        continue;
			    // After the first slot, a zero ask is never taken, even from an entry with
			    // exchange 0.
			    if (cnt == 0 || ask != 0 && prev != ask && !(Double.isNaN(prev) && Double.isNaN(ask))) {
			        top[cnt++] = ask;
			    }
			    prev = ask;
			}
		}
	}

	private static final Comparator<LevelIIQuoteInfo> BID_COMPARATOR = new Comparator<LevelIIQuoteInfo>() {
        public int compare(LevelIIQuoteInfo o1, LevelIIQuoteInfo o2) {
            double a = o1.getBid();
            double b = o2.getBid();
			// NaN bids sort first when exactly one side is NaN; otherwise higher bids come first,
			// and two NaNs compare equal.
			return (Double.isNaN(a) ^ Double.isNaN(b)) ? (Double.isNaN(a) ? -1 : 1) : (a > b ? -1 : (a < b ? 1 : 0));
        }
    };

	private static final Comparator<LevelIIQuoteInfo> ASK_COMPARATOR = new Comparator<LevelIIQuoteInfo>() {
        public int compare(LevelIIQuoteInfo o1, LevelIIQuoteInfo o2) {
            double a = o1.getAsk();
            double b = o2.getAsk();
			// NaN asks sort last; otherwise lower asks come first, so index 0 is the best ask.
			return (Double.isNaN(a) ^ Double.isNaN(b)) ? (Double.isNaN(a) ? 1 : -1) : (a > b ? 1 : (a < b ? -1 : 0));
        }
    };
}
