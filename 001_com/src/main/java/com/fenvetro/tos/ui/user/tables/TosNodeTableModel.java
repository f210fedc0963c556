/*
 * Serves rows of an entity list to a table, lets callers override column header values, remembers
 * the entity and column under the mouse, and blanks a cell of a grouped column when its comparable
 * value equals the row above. Around each rebuild of the entity list it gives the context
 * descriptor to a comparator that accepts one, then clears it. While WatchListSpinner.timerStarted
 * is true and there are more than 14 columns, getValueAt also reads fixed column positions of the
 * same row and may write that row's symbol into the next SymbolProperty group, tracked through the
 * static groupSelectedMap and contador. Edits go through the editing strategy, and the entity it
 * returns replaces the old one in the list.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.logging.Logging;
import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.DefaultEditingStrategy;
import com.fenvetro.nodetable.EditingStrategy;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntitySupplier;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.watchlist.WatchListSpinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class TosNodeTableModel<E> extends NodeTableModel<E> {

    /**
     * Passed to every column's getValueAt and to the editing strategy; the constructor also copies
     * it into the static cdStatic.
     */
    protected final ContextDescriptor cd;
    /**
     * Created on the first setHeaderValue; while null, or without a key for a column name,
     * getHeaderValue falls back to the superclass header.
     */
    private Map<String, Object> columnHeaders;
    private E mouseEntity;
    @Nullable
    private EntityColumn<E> mouseColumn;
    /**
     * Columns whose repeated values are shown blank; getValueAt checks membership with contains,
     * so the column's equals and hashCode decide a match.
     */
    private final Set<EntityColumn<?>> groupedValuesColumns;

    /**
     * Reused holders for compareRows, created on first use so no objects are allocated per cell;
     * each compareRows call overwrites both before comparing.
     */
    private ComparableValue firstComparableValue, secondComparableValue;
    private static final Logging log2 = Logging.getLogging(TosNodeTableModel.class);
    /**
     * Static and shared by every model: maps the group counter string and the symbol itself to the
     * symbol, so either one found as a key or a value marks the symbol as already placed.
     */
    public static Map<String, String> groupSelectedMap = null;
    /**
     * Static index of the next SymbolProperty.GROUPS slot to fill; starts at 1, rises after each
     * assignment and goes back to 0 once it reaches 32.
     */
    public static int contador = 1;
    
	/**
	 * Per-instance guard, so each model schedules the alternating timer only once.
	 */
	private boolean timerStartedTicker;
	/**
	 * Static toggle between 0 and 1 that picks which symbol the timer writes on its next tick.
	 */
	public static int contadorTicker = 0;
	
	/**
	 * Static copy of a descriptor for the timer task, which has no model reference of its own.
	 */
	public static ContextDescriptor cdStatic;

    public TosNodeTableModel(ContextDescriptor cd, EntityList<E> entityList, ColumnList columnList) {
        super(entityList, columnList);
        this.cd = cd;
        // Each new model overwrites cdStatic, so the timer writes through the most recently
        // constructed model's descriptor.
        cdStatic=cd;
        groupedValuesColumns = new HashSet<EntityColumn<?>>();
        setSortingModel(new ArrowSortingModel<E>());
    }

    public void setMouseEntity(E entity, EntityColumn<E> column) {
        this.mouseEntity = entity;
        this.mouseColumn = column;
    }

    public E getMouseEntity() {
        return mouseEntity;
    }

    @Nullable
    public EntityColumn<E> getMouseColumn() {
        return mouseColumn;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    /**
     * Firing a structure change makes the table re-read headers, so the new value shows at once.
     */
    public void setHeaderValue(String column, Object header) {
        if (columnHeaders == null)
            columnHeaders = new HashMap<String, Object>();
        columnHeaders.put(column, header);
        fireTableStructureChanged();
    }

    /**
     * Fires no event, so the default header appears only after the next structure change or
     * repaint.
     */
    public void removeHeaderValue(String column) {
        if (columnHeaders != null)
            columnHeaders.remove(column);
    }

    @Override
    protected List<E> rebuildEntities(Comparator<? super E> comparator) {
        // The comparator holds the descriptor only while the superclass sorts; afterRebuild sets
        // it back to null.
        beforeRebuild(comparator);
        List<E> result = super.rebuildEntities(comparator);
        afterRebuild(comparator);
        return result;
    }

    protected void afterRebuild(Comparator<? super E> comparator) {
        if (comparator instanceof ContextDescriptorConsumer)
            ((ContextDescriptorConsumer)comparator).setContextDescriptor(null);
    }

    protected void beforeRebuild(Comparator<? super E> comparator) {
        if (comparator instanceof ContextDescriptorConsumer)
            ((ContextDescriptorConsumer)comparator).setContextDescriptor(cd);
    }

    @Override
    public Object getHeaderValue(int col) {
        // Overrides are keyed by column name; since containsKey is checked, a name stored with a
        // null header returns null instead of the default.
        String name = getEntityColumn(col).getName();
        if (columnHeaders != null && columnHeaders.containsKey(name))
            return columnHeaders.get(name);
        return super.getHeaderValue(col);
    }

	@Override
	public TosEntityColumn<E> getEntityColumn(int column) {
		// Unchecked cast: every column in the list must be a TosEntityColumn, or this throws
		// ClassCastException.
		return (TosEntityColumn<E>) super.getEntityColumn(column);
	}

	@Override
	protected EditingStrategy<E> createDefaultEditingStrategy() {
		return new TosDefaultEditingStrategy<E>();
	}

    @Override
    public Object getValueAt(int row, int column) {		
    	EntityColumn entityColumn = columnList.get(column);
    	
    	Object currentValue;
        // Row 0 always shows its value; a later row in a grouped column is blanked when it
        // compares equal to the row above, e.g. rows 3 and 4 with the same value give "" for row
        // 4.
        if (row > 0 && groupedValuesColumns.contains(entityColumn) &&
            compareRows((TosEntityColumn<E>)entityColumn, row - 1, row) == 0)
        {
            return "";			
        }        

        E entity = getEntity(row);
        int offset = getOffset(row);       
        
        // For a full-quote column the column reads the supplier's full-quote entity at this row's
        // offset instead of the row entity.
        if (entityColumn instanceof FullQuoteColumn && entity instanceof FullQuoteEntitySupplier) {
            currentValue = ((TosEntityColumn)entityColumn).getValueAt(cd, ((FullQuoteEntitySupplier)entity).getFullQuoteEntity(offset), offset, this);
        } else {
            currentValue = ((TosEntityColumn<E>)entityColumn).getValueAt(cd, entity,offset , this);
        }

	    log2.configureDebugEnabled(true);
		// The extra path below runs only while the static timerStarted flag is set; it never
		// changes the value returned for this cell.
		if(WatchListSpinner.timerStarted == true) {	
		    
	        // Column positions 9 to 14 are read below, so at least 15 columns are required.
	        if(columnList.size()>14){
	        
				// Position 9 is read as the row's symbol, using the same blanking rule as the cell
				// itself.
				int columnSym=9;
				EntityColumn entityColumnSym = columnList.get(columnSym);
				Object currentValueSym = row > 0 && groupedValuesColumns.contains(entityColumnSym) &&
						compareRows((TosEntityColumn<E>)entityColumnSym, row - 1, row) == 0 ? "" : ((TosEntityColumn<E>)entityColumnSym).getValueAt(cd, getEntity(row), getOffset(row), this);
											
				// Only a column whose text contains "Mark %" and a value without "/" go further.
				if(currentValue!=null && entityColumn!=null && entityColumn.toString().contains("Mark %")  && !currentValue.toString().contains("/") ) {
		
					log2.configureDebugEnabled(true);		
					String currentValueStr = currentValue.toString();
					
					if (groupSelectedMap==null) {
						groupSelectedMap = new HashMap<String, String>();
					}
					
					// Strips the first and last character and parses the rest, e.g. "+4.25%" gives
					// 4.25; the result is not kept, and text that does not parse throws
					// NumberFormatException out of getValueAt.
					Double.parseDouble(currentValueStr.substring(1,currentValueStr.length()-1));
					// Captured before contador may be incremented below, so it names the slot this
					// row would fill.
					String contadorStr= String.valueOf(contador);
					
					boolean asignarGrupo= false;
										
					if (cdStatic ==null) {
						cdStatic =cd;	
					}					
					
					// java.util.Timer runs its task on its own thread, starting at once and
					// repeating every 10000 ms.
					if(!timerStartedTicker) {	
					    // every 10 seconds, alternate the symbol of group 32 between two tickers
					    Timer timer = new Timer();         
					    timer.schedule(new TimerTask() {
						    public void run(){
							    					    
								if(TosNodeTableModel.cdStatic!=null) {
									boolean contadorCambiado =false;

									// contadorCambiado stops the second check from undoing the
									// first in the same tick, so each tick writes exactly one of
									// the two symbols.
									if(contadorTicker ==0 ) {
										SymbolProperty.GROUPS[32].setValue(TosNodeTableModel.cdStatic, "TQQQ");
										contadorTicker = 1;
										contadorCambiado =true;
									}
									
									if(contadorTicker ==1 && contadorCambiado ==false) {
										SymbolProperty.GROUPS[32].setValue(TosNodeTableModel.cdStatic, "GE");
										contadorTicker=0;
									}
									
								}
						   }
						}, 0, 10000);
		
						timerStartedTicker = true;
				    }				
					
					// Position 14 holds a share count with thousands separators.
					int columnOS=14;
					EntityColumn entityColumnOS = columnList.get(columnOS);
					Object currentValOS = row > 0 && groupedValuesColumns.contains(entityColumnOS) &&
							compareRows((TosEntityColumn<E>)entityColumnOS, row - 1, row) == 0 ? "" : ((TosEntityColumn<E>)entityColumnOS).getValueAt(cd, getEntity(row), getOffset(row), this);

					// oShares is the count without commas divided by 1,000,000 with integer
					// division: "12,500,000" gives 12. It is stored once per symbol, only when the
					// count is positive.
					int oShares = -1;
					if(WatchListSpinner.mapaPatronPrice5!=null && !currentValOS.toString().equals("N/A")) {
						
						oShares = (int) (Long.parseLong(currentValOS.toString().replace(",", ""))/1000000);	
					    // Key is "OS" plus the symbol; the first positive count stored is kept and
					    // never overwritten.
					    if (  !WatchListSpinner.mapaPatronPrice5.containsKey("OS" + currentValueSym.toString())  
					    		&& Long.parseLong(currentValOS.toString().replace(",", "")) >0 ) 
					    {
					    	WatchListSpinner.mapaPatronPrice5.put("OS" + currentValueSym.toString(), String.valueOf(oShares)); 			    
					    }
					
					}				
					
					// Position 11 holds a signed percent change.
					int columnMarkChPor=11;
					EntityColumn  entityColumnMarkChPor = columnList.get(columnMarkChPor);
					Object currentValueMarkChPor = row > 0 && groupedValuesColumns.contains(entityColumnMarkChPor) &&
							compareRows((TosEntityColumn<E>)entityColumnMarkChPor, row - 1, row) == 0 ? "" : ((TosEntityColumn<E>)entityColumnMarkChPor).getValueAt(cd, getEntity(row), getOffset(row), this);
						
					double markChPor = 0;
					if(WatchListSpinner.mapaPatronPrice5!=null && !currentValueMarkChPor.toString().equals("N/A")) {
											
						// Takes the text before the first "%" and treats its first character as
						// the sign, which is always dropped: "-5.30%" gives -5.30 and "+4.10%"
						// gives 4.10. An "N/A" value leaves markChPor at 0.
						String mark = String.valueOf(currentValueMarkChPor.toString().split("%")[0]);						
						String tempMark =mark.substring(1, mark.length());
						char[] seg=mark.toCharArray();					
						char signo=seg[0];
						
						markChPor= Double.parseDouble(tempMark);
						if(signo=='-') {
							markChPor= Double.parseDouble(tempMark)*-1;
						}
						
					}
					
   				    // A change above 4 percent is required, and contador must be a valid GROUPS
   				    // index.
   				    if ((markChPor > 4 )
   				    		&& contador<SymbolProperty.GROUPS.length ) {
   					
						int columnMarkCh=10;
						EntityColumn entityColumnMarkCh = columnList.get(columnMarkCh);
						Object currentValueMarkCh = row > 0 && groupedValuesColumns.contains(entityColumnMarkCh) &&
								compareRows((TosEntityColumn<E>)entityColumnMarkCh, row - 1, row) == 0 ? "" : ((TosEntityColumn<E>)entityColumnMarkCh).getValueAt(cd, getEntity(row), getOffset(row), this);
						// Position 10 is parsed as the absolute change and position 12 as the mark
						// price.
						double markCh = Double.parseDouble(currentValueMarkCh.toString());
						
						int columnMark=12;
						EntityColumn entityColumnMark = columnList.get(columnMark);
						Object currentValMrk = row > 0 && groupedValuesColumns.contains(entityColumnMark) &&
								compareRows((TosEntityColumn<E>)entityColumnMark, row - 1, row) == 0 ? "" : ((TosEntityColumn<E>)entityColumnMark).getValueAt(cd, getEntity(row), getOffset(row), this);

						float decimal = Float.parseFloat(currentValMrk.toString());
				   	
	  					log2.configureDebugEnabled(true);
	  		            // Hour of the local clock from 0 to 23.
	  		            DateFormat df = new SimpleDateFormat("HH");
	  			        Date date = new Date();
	  			        int horaActual=Integer.valueOf(df.format(date));

	  			         // The symbol must not be a key yet, and below not a value either, so each
	  			         // symbol is placed once.
	  			         if(!groupSelectedMap.containsKey(currentValueSym.toString())) {
		   					 horaActual=Integer.valueOf(df.format(date));
		  			         if(horaActual>3 && horaActual<21 &&
		   					 						!groupSelectedMap.containsValue(currentValueSym.toString()) )  
						    { 					
								int columnVol=13;
								EntityColumn entityColumnVol = columnList.get(columnVol);
								Object currentValVol = row > 0 && groupedValuesColumns.contains(entityColumnVol) &&
										compareRows((TosEntityColumn<E>)entityColumnVol, row - 1, row) == 0 ? "" : ((TosEntityColumn<E>)entityColumnVol).getValueAt(cd, getEntity(row), getOffset(row), this);

						 	    double volumeInt = 0;				 	    
						 	    if(WatchListSpinner.mapaPatronPrice5!=null && !currentValVol.toString().equals("N/A")) {
						 	    
						 	    	volumeInt = (Double.parseDouble(currentValVol.toString().replace(",", "")));				
						 	    
						 	    }
								
								// Hours 4 to 19 only. The change needed depends on price: above
								// 0.4 under 5, above 0.7 between 5 and 10 exclusive, above 1 over
								// 10; e.g. price 7.5 with change 0.8 qualifies, while a price of
								// exactly 5 or 10 matches no band.
								if((horaActual>3 && horaActual<20) &&
								 (  ((markCh >.4) && (decimal<5) ) ||
								   ((markCh >.7) && (decimal >5) && (decimal<10)) ||
								   ((markCh >1) && (decimal >10) ) 
								 )  
								)							   		
							    {

							        SymbolProperty.GROUPS[contador].setValue(cd, currentValueSym.toString());
						 		 
							        // Both entries map to the symbol; the symbol key makes the
							        // check above skip it on later cells.
							        groupSelectedMap.put(contadorStr, currentValueSym.toString());	
						        	groupSelectedMap.put(currentValueSym.toString(), currentValueSym.toString()); 
							        
									// Same share-count rule as above, applied again for the symbol
									// just placed.
									if(!currentValOS.toString().equals("N/A")) {
										oShares = (int) (Long.parseLong(currentValOS.toString().replace(",", ""))/1000000);	
									    if (  !WatchListSpinner.mapaPatronPrice5.containsKey("OS" + currentValueSym.toString())  
									    		&& Long.parseLong(currentValOS.toString().replace(",", "")) >0 ) 
									    {
									    	WatchListSpinner.mapaPatronPrice5.put("OS" + currentValueSym.toString(), String.valueOf(oShares)); 			    
									    }
									
									}								        
						
								 	contador ++;
								 	// After slot 31 the next assignment goes to slot 0.
								 	if(contador==32) {
								 		contador=0;
								 	}
			 	
							    }
	  			        
		   				       }  
		  			         }	   				   	

				 }
				}
				
	        }
			
		}

        return currentValue;
    }


    /**
     * Fills the two shared holders from the entities of both rows and returns their compareTo
     * result; 0 means equal.
     */
    protected int compareRows(TosEntityColumn<E> column, int row1, int row2) {
        if (firstComparableValue == null)
            firstComparableValue = new ComparableValue();
        if (secondComparableValue == null)
            secondComparableValue = new ComparableValue();
        column.getComparableAt(getEntity(row1), firstComparableValue);
        column.getComparableAt(getEntity(row2), secondComparableValue);
        return firstComparableValue.compareTo(secondComparableValue);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        E entity = getEntity(row);
        // The strategy may return a different entity, which replaceEntity swaps in for the old
        // one.
        E newEntity = setValueAtStrategy(entity, row, col, value);
        entityList.replaceEntity(entity, newEntity);
    }

    protected E setValueAtStrategy(E entity, int row, int col, Object value) {
        // Requires the current editing strategy to be a TosEditingStrategy, otherwise
        // ClassCastException.
        return (E) ((TosEditingStrategy<E>)getEditingStrategy())
            .setValueAt(cd, getEntityColumn(col), entity, getOffset(row), value);
    }

    public void setEditable(boolean editable) {
        // Does nothing unless the strategy is a DefaultEditingStrategy.
        if (editingStrategy == null || !(editingStrategy instanceof DefaultEditingStrategy))
            return;
        DefaultEditingStrategy editingStrategy =
            (DefaultEditingStrategy) getEditingStrategy();
        int size = getColumnCount();
        // Sets the same flag for every column by name, then sets the strategy again.
        for (int i = 0; i < size; i++)
            editingStrategy.setEditableColumn(columnList.get(i).getName(), editable);
        setEditingStrategy(editingStrategy);
    }

    public void addGroupingForColumn(TosAbstractEntityColumn<?> column) {
        groupedValuesColumns.add(column);
        // A full data change makes every cell re-run the blanking comparison.
        fireTableDataChanged();
    }

    public void removeGroupingForColumn(TosAbstractEntityColumn<?> column) {
        groupedValuesColumns.remove(column);
        fireTableDataChanged();
    }
}
