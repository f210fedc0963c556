/*
 * Defines the six columns of a news table, one instance per ColumnCode, built in a static
 * initializer and stored in a map keyed by enum name. The map is exposed read-only. Each instance
 * switches on its code to produce the cell value, the sort key and, for the title, an icon
 * renderer; every column maps to the same show-details action.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.TimeZoneManager;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValue;
import com.fenvetro.tos.ui.user.pstate.IconWithTextValueRenderer;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosAbstractEntityColumn;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.util.Timing;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

class NewsEntityColumn extends TosAbstractEntityColumn<NewsEntity> {

    /**
     * Chooses the branch in each switch below.
     */
    protected final ColumnCode columnCode;

    private enum ColumnCode {
        TITLE(LocalizerHook.getString_u("userbase.tface.NewsEntityColumn.TitleClickForStory", "Title (Click for story)")),
        TIME(Labels.TIME),
        SYMBOL_NEWS(LocalizerHook.getString_u("userbase.tface.NewsEntityColumn.SymbolNews", "Symbol News")),
        INDUSTRY_NEWS(LocalizerHook.getString_u("userbase.tface.NewsEntityColumn.IndustryNews", "Industry News")),
        SYMBOL(Labels.SYMBOL),
        INDUSTRY(LocalizerHook.getString_u("userbase.tface.NewsEntityColumn.Industry", "Industry"));

        private final String columnHeader;

        ColumnCode(String columnHeader) {
            this.columnHeader = columnHeader;
        }

        public String getColumnHeader() {
            return columnHeader;
        }
    }

    /**
     * Keys are ColumnCode names, for example "TITLE", matching the column name passed to the super
     * constructor.
     */
    private static final Map<String, TosEntityColumn<NewsEntity>> COLUMN_MAP = new HashMap<>();

    private static final SeahorseCharacterIcon CNBC_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.CNBC);
    private static final SeahorseCharacterIcon REUTERS_ICON = SeahorseIconsCache.getIcon(IconFontCharacter.REUTERS);

    static {
        // Only TIME is created as comparable.
        addColumn(ColumnCode.TITLE, false, SwingConstants.LEFT);
        addColumn(ColumnCode.TIME, true, SwingConstants.LEFT);
        addColumn(ColumnCode.SYMBOL_NEWS, false, SwingConstants.LEFT);
        addColumn(ColumnCode.INDUSTRY_NEWS, false, SwingConstants.LEFT);
        addColumn(ColumnCode.SYMBOL, false, SwingConstants.LEFT);
        addColumn(ColumnCode.INDUSTRY, false, SwingConstants.LEFT);
    }

    private static void addColumn(ColumnCode columnCode, boolean isComparable, int alignment) {
        COLUMN_MAP.put(columnCode.name(), new NewsEntityColumn(columnCode, isComparable, alignment));
    }

    protected NewsEntityColumn(ColumnCode columnCode, boolean isComparable, int alignment) {
        super(
            columnCode.getColumnHeader(),
            columnCode.name(),
            ColumnCategory.BASIC,
            true,
            alignment,
            isComparable,
            null);
        this.columnCode = columnCode;
    }

    public static Map<String, TosEntityColumn<NewsEntity>> getColumns() {
        return Collections.unmodifiableMap(COLUMN_MAP);
    }

    @Override
    public void setupTableColumn(TableColumn column, NodeTable<NewsEntity> table) {
        super.setupTableColumn(column, table);

        // Only TITLE needs this renderer, since its value may be an IconWithTextValue rather than
        // a string.
        if (columnCode == ColumnCode.TITLE) {
            column.setCellRenderer((TableCellRenderer) UIName.set(new IconWithTextValueRenderer(getAlignment()), "FullNewsEntityColumn.1"));
        }
    }

    @Override
    public Object getValueAt(ContextDescriptor cd, NewsEntity news, int offset) {
        switch (columnCode) {
        case TIME:
            // The day check uses Timing.LOCAL day ids, while formatting uses the context's current
            // time zone. A story from today shows only its time; any other day shows only its
            // date.
            long time = news.getTime();
            boolean today = Timing.LOCAL.today().day_id == Timing.LOCAL.getByTime(time).day_id;
            TimeZone timeZone = TimeZoneManager.getCurrentTimeZone(cd);
            return today ? CommonFormatters.formatTime(time, timeZone) : CommonFormatters.formatDate(time, timeZone);

        case TITLE:
            String title = news.getTitle();
            // The cast relies on every VideoNewsEntity also being a NewsNewsEntity; otherwise it
            // throws ClassCastException.
            if (news instanceof VideoNewsEntity) {
                NewsSource newsSource = ((NewsNewsEntity) news).getSummary().getSource();
                // CNBC and REUTERS_VIDEO get their icon; any other source falls through to the
                // plain title string.
                switch (newsSource) {
                    case CNBC:
                        return new IconWithTextValue(CNBC_ICON, title);
                    case REUTERS_VIDEO:
                        return new IconWithTextValue(REUTERS_ICON, title);
                }
            }
            return title;

        case SYMBOL_NEWS:
        case INDUSTRY_NEWS:
            return news.getTitle();

        case SYMBOL:
        case INDUSTRY:
            return getSymbols(news);

        default:
            // Every current code has a case, so this is reached only by a code added without one.
            throw new IllegalArgumentException("Invalid column code: " + columnCode);
        }
    }

    @Override
    public ComparableValue getComparableAt(NewsEntity entity, ComparableValue value) {
        switch (columnCode) {
        case TIME:
            // TIME hands the whole entity to the comparable value rather than a formatted string.
            return value.set(entity);
        case TITLE:
            // The title sort key is the source's string form, a space, then the title. Videos
            // therefore group by source, and every non-video entry shares the ACQUIRE prefix, for
            // example ACQUIRE + " Fed holds".
            NewsSource source = NewsSource.ACQUIRE;
            if (entity instanceof VideoNewsEntity) {
                source = ((NewsNewsEntity) entity).getSummary().getSource();
            }
            String title = entity.getTitle();
            return value.set(source + " " + title);
        case SYMBOL_NEWS:
        case INDUSTRY_NEWS:
            return value.set(entity.getTitle());
        case SYMBOL:
        case INDUSTRY:
            // Symbol and industry columns give no sort key.
            return null;
        default:
            throw new UnsupportedOperationException("No comparable available for column: " + getName());
        }
    }

    private static String getSymbols(NewsEntity newsEntity) {
        if (newsEntity instanceof NewsNewsEntity) {
            // Joins symbols with ", ", so ["AAPL", "MSFT"] becomes "AAPL, MSFT"; other entity
            // types give null.
            return String.join(", ", ((NewsNewsEntity) newsEntity).getSymbols());
        }
        return null;
    }

    @Override
    public @Nullable ActionKey getActionKey(ContextDescriptor cd, int splitterIndex, int offset,
        @Nullable List<NewsEntity> selected)
    {
        // Same action whatever the column, offset or selection.
        return NewsActionItem.SHOW_DETAILS;
    }
}
