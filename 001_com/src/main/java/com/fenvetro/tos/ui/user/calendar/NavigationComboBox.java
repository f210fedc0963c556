/*
 * A combo box for stepping the calendar through days, weeks or months. setMode picks an ItemType
 * for the calendar mode and rebuilds the shared date formatter for the context's time zone.
 * setSelectedRange fills the list with just the selected range. While the popup is open, it
 * instead fills the list with that range shifted backward and forward by the mode's neighbour
 * count. Choosing an item reports its range to the DateRangeListener, except while updateItemList
 * is rebuilding the list. The formatter is rebuilt again whenever the context's current time zone
 * changes.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.util.SingletonLanguageController;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class NavigationComboBox extends FlatComboBox<NavigationComboBox.Item> {
  private enum ItemType {
    /**
     * neighbours is how many steps the open list holds on each side, and visibleNeighbours is how
     * many fit on each side without scrolling. For DAY that is 56 each way, 113 items and 29 rows
     * visible; for WEEK 65 items and 9 rows; for MONTH 97 items and 13 rows.
     */
    DAY(CalRangePanel.Mode.DAY, 28 * 2, 7 * 2, LocalizerHook.getString_u("userbase.calendar.ItemType.Day", "%1$s"), "dd MMM yyyy"),
    WEEK(CalRangePanel.Mode.WEEK, 8 * 4, 4, LocalizerHook.getString_u("userbase.calendar.ItemType.Week", "Week: %1$s - %2$s"), "dd MMM yyyy"),
    MONTH(CalRangePanel.Mode.MONTH, 8 * 6, 6, LocalizerHook.getString_u("userbase.calendar.ItemType.Month", "%1$s"), "MMMM yyyy");

    private final CalRangePanel.Mode mode;
    private final int neighbours;
    private final int visibleNeighbours;
    private final String dateFormatString;
    private final String format;


    ItemType(CalRangePanel.Mode mode, int neighbours, int visibleNeighbours, String format, String dateFormatString) {
      this.mode = mode;
      this.neighbours = neighbours;
      this.visibleNeighbours = visibleNeighbours;
      this.format = format;
      this.dateFormatString = dateFormatString;
    }

    /**
     * A mode that matches no constant, including null, falls back to MONTH.
     */
    public static ItemType byMode(CalRangePanel.Mode mode) {
      for (ItemType value : values()) {
        if (value.mode == mode) {
          return value;
        }
      }
      return MONTH;
    }

    public int getNeighbours() {
      return neighbours;
    }

    public int getVisibleNeighbours() {
      return visibleNeighbours;
    }

    public String getFormat() {
      return format;
    }

    public String getDateFormatString() {
      return dateFormatString;
    }

    public int getCalendarField() {
      return mode.getCalendarField();
    }
  }

  /**
   * An inner class, so toString uses the enclosing box's current dateFormat; rebuilding the
   * formatter changes how existing items render.
   */
  public class Item {
    private final ItemType itemType;
    private final ImmutableDateRange dateRange;

    public Item(ItemType itemType, ImmutableDateRange dateRange) {
      this.dateRange = dateRange;
      this.itemType = itemType;
    }

    public ImmutableDateRange getDateRange() {
      return dateRange;
    }

    @Override
    public String toString() {
      // The DAY and MONTH patterns use only %1$s, so the end time is formatted but not shown; only
      // WEEK shows both the start and the end date.
      return String.format(itemType.getFormat(),
          dateFormat.format(dateRange.getStartTime()),
          dateFormat.format(dateRange.getEndTime()));
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Item item = (Item)o;
      // Equality needs both the same type and the same range, so the same period under two modes
      // counts as two different items.
      return itemType == item.itemType &&
          dateRange.equals(item.dateRange);
    }

    @Override
    public int hashCode() {
      return 31 * itemType.hashCode()
          + dateRange.hashCode();
    }
  }

  public interface DateRangeListener {
    void rangeSelected(ImmutableDateRange range);
  }

  private ItemType currentMode;
  private DateFormat dateFormat;
  /**
   * Marks list rebuilds so the action listener can ignore the selection changes those rebuilds
   * cause.
   */
  private final EventController blockAction = new EventController();

  public NavigationComboBox(ContextDescriptor cd, CalRangePanel.Mode mode, DateRangeListener listener) {
    super();
    // removeAllItems, addItem and setSelectedIndex can fire action events during a rebuild; the
    // busy check keeps these from reporting a range.
    addActionListener(e -> {
      if (blockAction.busy())
        return;
      listener.rangeSelected(((Item) getSelectedItem()).getDateRange());
    });
    // setMode runs before the time-zone listener is registered, so currentMode is already set
    // whenever updateDateFormat runs.
    setMode(mode, cd);
    cd.addListener(TimeZoneManager.CURRENT_TIMEZONE, key -> updateDateFormat(cd));
  }

  private void updateDateFormat(ContextDescriptor cd) {
    dateFormat = new SimpleDateFormat(currentMode.getDateFormatString(), SingletonLanguageController.getLanguage());
    TimeZone timeZone = TimeZoneManager.CURRENT_TIMEZONE.getValue(cd);
    // A null zone leaves SimpleDateFormat on the JVM default time zone.
    if (timeZone != null) {
      dateFormat.setTimeZone(timeZone);
    }
  }

  @Override
  public String getUIClassID() {
    return "CalendarNavigationComboBox";
  }

  public void setMode(CalRangePanel.Mode mode, ContextDescriptor cd) {
    currentMode = ItemType.byMode(mode);
    updateDateFormat(cd);
  }

  public void setSelectedRange(ImmutableDateRange range) {
    // With the popup closed, the list holds only the selected range. The popup's show refills it
    // with neighbours when it opens.
    updateItemList(range, isPopupVisible());
  }

  protected void updateItemList(ImmutableDateRange selectedRange, boolean includeNeighbours) {
    blockAction.enter();
    removeAllItems();
    // A null range leaves the box empty.
    if (selectedRange != null) {
      if (includeNeighbours) {
        // For WEEK, i runs from -32 to 32, which gives 65 consecutive weeks with the selected one
        // in the middle.
        for (int i = -currentMode.getNeighbours(); i <= currentMode.getNeighbours(); i++) {
          // A fresh copy each time keeps every offset relative to the selected range instead of
          // piling up shifts.
          DateRange dateRange = new DateRange(selectedRange);
          //month and data range in such manner and order preserve correct of the day of the month overflow
          dateRange.add(currentMode.getCalendarField(), i, false, false);

          Item item = new Item(currentMode, new ImmutableDateRange(dateRange));
          addItem(item);
        }
        // Index neighbours is the entry for i = 0, the unshifted selected range.
        setSelectedIndex(currentMode.getNeighbours());
        // Shows visibleNeighbours rows on each side plus the selection, for example 2 * 4 + 1 = 9
        // rows for WEEK.
        setMaximumRowCount(2 * currentMode.getVisibleNeighbours() + 1);
      } else {
        addItem(new Item(currentMode, selectedRange));
      }
    }
    blockAction.leave();
  }

}
