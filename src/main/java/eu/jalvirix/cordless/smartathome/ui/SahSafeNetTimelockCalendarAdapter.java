/*
 * Renders a week of hour slots as seven list rows, one per day from Monday at position 0 to Sunday
 * at 6, each with three table rows of hour cells labelled from 01.00 upward. getView fills each
 * table row from the day's boolean hour list, draws free slots as unselected and taken slots as
 * selected, and on a day's first render appends its three row lists to cellMap in the order row 1,
 * 2, 3. A click toggles a cell and writes it back into cellMap, and getCellMap first builds stored
 * rows for any day never rendered, so callers can read all seven days from that map. The static
 * dayRendered flags decide whether a render appends rows to cellMap or reads slot states back from
 * it.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;

public class SahSafeNetTimelockCalendarAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * One flag per day, indexes 0-6, shared by every instance of the adapter. A flag turns true
     * once that day's three row lists are in cellMap; from then on renders read slot states from
     * the map instead of the hour list and append nothing more.
     */
    private static boolean[] dayRendered = {false, false, false, false, false, false, false};

    /**
     * One hour cell: row 1-3 and column 0-7 place it within its day, and slotFree true is drawn
     * unselected while false is drawn selected. Cells built by fillDaySlots for days never
     * rendered have a null view and a null valueText.
     */
    public static class CellItem {
        public int row;
        public int column;
        public int day;
        String valueText;
        public TextView view;  // The actual view
        public boolean slotFree = false;
    }

    /**
     * One entry per day, indexed by list position 0-6; each entry's hour list supplies the
     * starting free or taken state of that day's hours.
     */
    private List<SahSafeNetTimelockCalendarItem> calendarItems;
    private LayoutInflater inflater;
    /**
     * Scratch state that every getView and fillRow call overwrites; after a render these fields
     * refer only to the most recently rendered day's views and lists.
     */
    private TextView headerText;
    private TableRow row1;
    private TableRow row2;
    private TableRow row3;
    private String cellLabel;
    /**
     * Hour index of the current cell across the whole day, 0-23, used to build labels; each row
     * resets it to its own starting hour.
     */
    private int cellIndex;

    private List<CellItem> row3Cells = null;
    private List<CellItem> row2Cells = null;
    private List<CellItem> row1Cells = null;
    /**
     * Key is the day 0-6, and the value is a collection of three row lists in put order; index 0-2
     * of that collection is row 1-3, which storedSlotFree and onCellClicked rely on.
     * MultiValueMap.put appends to the key's collection instead of replacing it, so each row may
     * be put only once, and replacing rows needs a remove first.
     */
    private MultiValueMap<Integer, List<CellItem>> cellMap;

    @SuppressLint("UseSparseArrays")
    public SahSafeNetTimelockCalendarAdapter(Context context, ArrayList<SahSafeNetTimelockCalendarItem> calendarItemsList) {
        this.calendarItems = calendarItemsList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cellMap = new MultiValueMap<Integer, List<CellItem>>();
        // Clearing the shared flags makes this adapter's empty cellMap receive each day's rows on
        // its first render, even when an earlier adapter already marked those days rendered.
        dayRendered[0] = false; dayRendered[1] = false;dayRendered[2] = false;
        dayRendered[3] = false;dayRendered[4] = false;dayRendered[5] = false;
        dayRendered[6] = false;
    }

    @Override
    public int getCount() {
        // Always seven rows, one per weekday, so calendarItems must hold at least seven entries
        // indexed by the same position.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // Rows are addressed by position only; no item object or stable id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SahLog.debug("SafeNetTimelockCalAdap", "getView pos = " + position);
        // A fresh view is inflated on every call and convertView is ignored, so each render
        // creates new TextViews and new CellItems.
        View view = inflater.inflate(R.layout.sah_safenet_timelock_calendar_list_item, null);
        headerText = (TextView) view.findViewById(R.id.day);
        row1 = (TableRow) view.findViewById(R.id.tableRow1);
        row2 = (TableRow) view.findViewById(R.id.tableRow2);
        row3 = (TableRow) view.findViewById(R.id.tableRow3);
        // Header first, then rows 1, 2 and 3 in this order, because a day's first render appends
        // the rows to cellMap in the order they are filled.
        setHeaderDay(position);
        fillRow(row1, position);
        fillRow(row2, position);
        fillRow(row3, position);

        // Set only after all three rows are filled, so the first render appends its rows and takes
        // hour-list values; setting it earlier would make storedSlotFree look up rows that are not
        // yet in cellMap.
        dayRendered[position] = true;
        return view;
    }

    /**
     * Returns the live map rather than a copy, so cell toggles made after this call also appear in
     * it.
     */
    public MultiValueMap<Integer, List<CellItem>> getCellMap() {
        // Days the list never rendered get rows built from their hour lists, so the returned map
        // has keys 0-6.
        fillMissingDays();
        return cellMap;
    }

    /**
     * Checks each day 0-6 and builds stored rows only for days that have no key yet, so days
     * already rendered keep their toggled cells.
     */
    private void fillMissingDays() {
        if (!cellMap.containsKey(0)) {
            SahLog.debug("SafeNetTimelockCalAdap", "fillMissingDays day = 0");
            fillDaySlots(0);
        }
        if (!cellMap.containsKey(1)) {
            SahLog.debug("SafeNetTimelockCalAdap", "fillMissingDays day = 1");
            fillDaySlots(1);
        }
        if (!cellMap.containsKey(2)) {
            SahLog.debug("SafeNetTimelockCalAdap", "fillMissingDays day = 2");
            fillDaySlots(2);
        }
        if (!cellMap.containsKey(3)) {
            SahLog.debug("SafeNetTimelockCalAdap", "fillMissingDays day = 3");
            fillDaySlots(3);
        }
        if (!cellMap.containsKey(4)) {
            SahLog.debug("SafeNetTimelockCalAdap", "fillMissingDays day = 4");
            fillDaySlots(4);
        }
        if (!cellMap.containsKey(5)) {
            SahLog.debug("SafeNetTimelockCalAdap", "fillMissingDays day = 5");
            fillDaySlots(5);
        }
        if (!cellMap.containsKey(6)) {
            SahLog.debug("SafeNetTimelockCalAdap", "fillMissingDays day = 6");
            fillDaySlots(6);
        }
    }

    /**
     * Builds a day's three row lists of eight cells each from hours 0-7, 8-15 and 16-23 of its
     * hour list, without views or labels, and appends them to cellMap in row order. The day's hour
     * list must hold at least 24 values.
     */
    private void fillDaySlots(int pos) {

        CellItem item = null;

        // row 1
        List<Boolean> hrList1 = calendarItems.get(pos).getHourList().subList(0, 8);
        row1Cells = new ArrayList<CellItem>();
        for (cellIndex = 0; cellIndex < 8; cellIndex++) {
            item = new SahSafeNetTimelockCalendarAdapter.CellItem();
            item.day = pos;
            item.row = 1;
            item.column = cellIndex;
            item.slotFree = hrList1.get(cellIndex);
            row1Cells.add(item);

        }
        // Appended, not replaced: after the third put the day's collection reads [row 1, row 2,
        // row 3].
        cellMap.put(pos, row1Cells);

        // row2
        cellIndex = 8;
        List<Boolean> hrList2 = calendarItems.get(pos).getHourList().subList(8, 16);
        row2Cells = new ArrayList<CellItem>();
        for (int columnCounter = 0; columnCounter < 8; columnCounter++) {
            item = new SahSafeNetTimelockCalendarAdapter.CellItem();
            item.day = pos;
            item.row = 2;
            item.column = columnCounter;
            item.slotFree = hrList2.get(columnCounter);
            row2Cells.add(item);
            cellIndex++;
        }

        cellMap.put(pos, row2Cells);

        // row3
        cellIndex = 16;
        List<Boolean> hrList3 = calendarItems.get(pos).getHourList().subList(16, 24);
        row3Cells = new ArrayList<CellItem>();
        for (int columnCounter = 0; columnCounter < 8; columnCounter++) {
            item = new SahSafeNetTimelockCalendarAdapter.CellItem();
            item.row = 3;
            item.day = pos;
            item.column = columnCounter;
            item.slotFree = hrList3.get(columnCounter);
            row3Cells.add(item);
            cellIndex++;
        }

        cellMap.put(pos, row3Cells);
        // The day's rows are stored now, so a later first render must not add them again.
        dayRendered[pos] = true;
    }

    // Returns the flag kept in cellMap once the day's rows are stored, else the hour-list value.
    private boolean storedSlotFree(int pos, int row, int column, boolean listValue) {
        if (!dayRendered[pos]) {
            return listValue;
        }
        // The day's collection is copied into a list so that row numbers 1-3 become indexes 0-2.
        // For example, row 2, column 5 reads the sixth cell of the second stored list, which holds
        // hour index 13 with the label 14.00.
        return new ArrayList<List<CellItem>>(cellMap.getCollection(pos)).get(row - 1).get(column).slotFree;
    }

    /**
     * Fills one table row of the day. It sets each child TextView's label, builds a CellItem tied
     * to that view and kept in its tag, takes slotFree from cellMap or the hour list, colours the
     * view and registers this adapter as its click listener. The row's id picks the starting hour,
     * 0, 8 or 16; any other id leaves the row untouched.
     */
    private void fillRow(TableRow row, int pos) {

        TextView cellView;
        LinearLayout linearLayout;
        // The row's first child must be a LinearLayout whose children are all TextViews, and their
        // count sets how many hours the row shows.
        linearLayout = (LinearLayout) row.getChildAt(0);
        int childCount = linearLayout.getChildCount();
        CellItem item = null;

        switch (row.getId()) {
            case R.id.tableRow1:
                SahLog.debug("SafeNetTimelockCalAdap", "row 1");

                row1Cells = new ArrayList<CellItem>();
                // With eight cells this sublist covers hours 0-7.
                List<Boolean> hrList1 = calendarItems.get(pos).getHourList().subList(0, childCount);
                for (cellIndex = 0; cellIndex < childCount; cellIndex++) {
                    cellView = (TextView) linearLayout.getChildAt(cellIndex);
                    // The label is the hour index plus one: cell 0 reads 01.00 and cell 7 reads
                    // 08.00.
                    cellLabel = String.format("%02d.00", cellIndex + 1);
                    cellView.setText(cellLabel);
                    item = new SahSafeNetTimelockCalendarAdapter.CellItem();
                    item.day = pos;
                    item.row = 1;
                    item.column = cellIndex;
                    item.valueText = (String) cellView.getText();
                    item.view = cellView;
                    // On a first render this is the hour-list value; on later renders it is the
                    // stored cell's value, so toggles made earlier survive a redraw.
                    item.slotFree = storedSlotFree(pos, 1, cellIndex, hrList1.get(cellIndex));
                    SahLog.debug("SafeNetTimelockCalAdap", "column =" + item.column + " slotfree = " + item.slotFree);
                    // Free slots are drawn unselected and taken slots selected; onCellClicked
                    // keeps the same mapping when it toggles a cell.
                    if (item.slotFree) {
                        markSlotUnselected(item.view);
                    } else {
                        markSlotSelected(item.view);
                    }
                    row1Cells.add(item);
                    cellView.setTag(item); // Store a reference to the item in the tag
                    cellView.setOnClickListener(this);
                }

                // Only a day's first render appends this row; appending again would leave more
                // than the three lists under the day that the lookups expect.
                if (dayRendered[pos] == false) {
                    SahLog.debug("SafeNetTimelockCalAdap", "setGridCell pos = " + pos + " add list row 1");
                    cellMap.put(pos, row1Cells);
                }
                break;
            case R.id.tableRow2:
                SahLog.debug("SafeNetTimelockCalAdap", "row 2");
                // Row 2 labels continue from hour index 8, so its first cell reads 09.00 and, with
                // eight cells, its last reads 16.00.
                cellIndex = 8;
                // With eight cells the upper bound childCount * 2 is 16, giving hours 8-15. The
                // column counter, not cellIndex, indexes this sublist.
                List<Boolean> hrList2 = calendarItems.get(pos).getHourList().subList(8, childCount * 2);
                row2Cells = new ArrayList<CellItem>();
                for (int columnCounter = 0; columnCounter < childCount; columnCounter++) {
                    cellView = (TextView) linearLayout.getChildAt(columnCounter);
                    cellLabel = String.format("%02d.00", cellIndex + 1);
                    cellView.setText(cellLabel);
                    item = new SahSafeNetTimelockCalendarAdapter.CellItem();
                    item.day = pos;
                    item.row = 2;
                    item.column = columnCounter;
                    item.valueText = (String) cellView.getText();
                    item.view = cellView;
                    item.slotFree = storedSlotFree(pos, 2, columnCounter, hrList2.get(columnCounter));
                    SahLog.debug("SafeNetTimelockCalAdap", "column =" + item.column + " slotfree = " + item.slotFree);
                    if (item.slotFree) {
                        markSlotUnselected(item.view);
                    } else {
                        markSlotSelected(item.view);
                    }
                    row2Cells.add(item);
                    cellView.setTag(item); // Store a reference to the item in the tag
                    cellView.setOnClickListener(this);
                    cellIndex++;
                }
                if (dayRendered[pos] == false) {
                    SahLog.debug("SafeNetTimelockCalAdap", "setGridCell pos = " + pos + " add list row 2");
                    cellMap.put(pos, row2Cells);
                }
                break;

            case R.id.tableRow3:
                SahLog.debug("SafeNetTimelockCalAdap", "row 3");
                // Row 3 starts at hour index 16, giving the labels 17.00 to 24.00 for eight cells.
                cellIndex = 16;
                // With eight cells, childCount * 3 is 24, so the day's hour list must hold 24
                // values.
                List<Boolean> hrList3 = calendarItems.get(pos).getHourList().subList(16, childCount * 3);
                row3Cells = new ArrayList<CellItem>();
                for (int columnCounter = 0; columnCounter < childCount; columnCounter++) {
                    cellView = (TextView) linearLayout.getChildAt(columnCounter);
                    cellLabel = String.format("%02d.00", cellIndex + 1);
                    cellView.setText(cellLabel);
                    item = new SahSafeNetTimelockCalendarAdapter.CellItem();
                    item.row = 3;
                    item.day = pos;
                    item.column = columnCounter;
                    item.view = cellView;
                    item.valueText = (String) cellView.getText();
                    item.slotFree = storedSlotFree(pos, 3, columnCounter, hrList3.get(columnCounter));
                    SahLog.debug("SafeNetTimelockCalAdap", "column =" + item.column + " slotfree = " + item.slotFree);
                    if (item.slotFree) {
                        markSlotUnselected(item.view);
                    } else {
                        markSlotSelected(item.view);
                    }
                    row3Cells.add(item);
                    cellView.setTag(item); // Store a reference to the item in the tag
                    cellView.setOnClickListener(this);
                    cellIndex++;
                }

                if (dayRendered[pos] == false) {
                    SahLog.debug("SafeNetTimelockCalAdap", "setGridCell pos = " + pos + " add list row 3");
                    cellMap.put(pos, row3Cells);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Toggles the clicked cell's slotFree and colour, then rebuilds the day's stored rows with the
     * clicked CellItem at its row and column. The map then holds the new value even when the view
     * came from a later render whose cells were never stored.
     */
    private void onCellClicked(View view) {

        List<CellItem> row1 = null;
        List<CellItem> row2 = null;
        List<CellItem> row3 = null;
        CellItem tag = (CellItem) view.getTag();
        SahLog.debug("SafeNetTimelockCalAdap", "clicked on day = " + tag.day + "  row " + tag.row + " column " + tag.column + " value = " + tag.valueText);
        if (tag.slotFree) {
            tag.slotFree = false;
            markSlotSelected(tag.view);
        } else {
            tag.slotFree = true;
            markSlotUnselected(tag.view);
        }
        // Copies the day's collection into an array in put order, so indexes 0-2 are rows 1-3; the
        // trailing slots of the eight-slot array stay null.
        List<CellItem>[] dayList = (List<CellItem>[]) cellMap.getCollection(Integer.valueOf(tag.day)).toArray(new List[8]);
        CellItem[][] cellItem = new CellItem[3][8];

        for (int i = 0; i < 3; i++) {
            // Each stored row is copied into an eight-slot array, and Arrays.asList below wraps
            // these same arrays.
            cellItem[i] = dayList[i].toArray(new CellItem[8]);
        }

        switch (tag.row) {
            case 1:
                // 1
                row1 = Arrays.asList(cellItem[0]);
                // Arrays.asList returns a fixed-size list backed by the array, so set replaces the
                // cell in place and nothing is added.
                row1.set(tag.column, tag);
                row2 = Arrays.asList(cellItem[1]);
                // 3
                row3 = Arrays.asList(cellItem[2]);
                break;
            case 2:
                // 2
                row2 = Arrays.asList(cellItem[1]);
                row2.set(tag.column, tag);
                // 1 and 3
                row1 = Arrays.asList(cellItem[0]);
                row3 = Arrays.asList(cellItem[2]);
                break;
            case 3:
                // 3
                row3 = Arrays.asList(cellItem[2]);
                row3.set(tag.column, tag);
                // 1 and 2
                row1 = Arrays.asList(cellItem[0]);
                row2 = Arrays.asList(cellItem[1]);
                break;
            default:
                break;
        }

        // The day's collection must be removed first because put appends. The three puts then
        // restore the row 1, 2, 3 order that the lookups depend on.
        cellMap.remove(tag.day);
        cellMap.put(tag.day, row1);
        cellMap.put(tag.day, row2);
        cellMap.put(tag.day, row3);
    }

    // Marks a text view as selected
    private void markSlotSelected(TextView view) {
        view.setTextColor(context.getResources().getColor(R.color.timelock_hour_text_selected));
        view.setBackgroundColor(context.getResources().getColor(R.color.timelock_hour_background_selected));
    }

    // Marks a text view as unselected
    private void markSlotUnselected(TextView view) {

        view.setTextColor(context.getResources().getColor(R.color.timelock_hour_text_unselected));
        view.setBackgroundColor(context.getResources().getColor(R.color.timelock_hour_background_unselected));
    }

    @Override
    public void onClick(View v) {
        // Every hour cell registers this adapter as its listener, so each click arrives here with
        // the cell's view, whose tag holds its CellItem.
        onCellClicked(v);
    }

    /**
     * Maps position 0-6 to the Monday to Sunday labels; any other position leaves the header text
     * as inflated.
     */
    private void setHeaderDay(int pos) {
        switch (pos) {
            case 0:
                SahLog.debug("SafeNetTimelockCalAdap", "setHeaderDay day = MON");
                headerText.setText(context.getResources().getString(R.string.phone_section_monday_label));
                break;
            case 1:
                SahLog.debug("SafeNetTimelockCalAdap", "setHeaderDay day = TUE");
                headerText.setText(context.getResources().getString(R.string.phone_section_tuesday_label));

                break;
            case 2:
                SahLog.debug("SafeNetTimelockCalAdap", "setHeaderDay day = WED");
                headerText.setText(context.getResources().getString(R.string.phone_section_wednesday_label));
                break;
            case 3:
                SahLog.debug("SafeNetTimelockCalAdap", "setHeaderDay day = THU");
                headerText.setText(context.getResources().getString(R.string.phone_section_thursday_label));
                break;
            case 4:
                SahLog.debug("SafeNetTimelockCalAdap", "setHeaderDay day = FRI");
                headerText.setText(context.getResources().getString(R.string.phone_section_friday_label));
                break;
            case 5:
                SahLog.debug("SafeNetTimelockCalAdap", "setHeaderDay day = SAT");
                headerText.setText(context.getResources().getString(R.string.phone_section_saturday_label));
                break;
            case 6:
                SahLog.debug("SafeNetTimelockCalAdap", "setHeaderDay day = SUN");
                headerText.setText(context.getResources().getString(R.string.phone_section_sunday_label));
                break;
        }
    }
}
