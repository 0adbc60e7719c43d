/*
 * Lists WiFi schedules as rows, each with a numbered timeframe title, a day-pattern name and a
 * start–end time text, and lets the user open a schedule for editing or delete it. getView builds
 * each row from the schedule's recurrence rule, or from its start and end dates when the rule has
 * no BYDAY part. onClick then either passes day and time labels to the hosting listener or runs a
 * two-tap delete. The adapter keeps its own copy of the schedules next to ArrayAdapter's list.
 * getCount and formatRuleTimes read the copy while getItem reads the superclass list, and
 * removeSchedule removes from both so they stay in step.
 */
package eu.jalvirix.cordless.smartathome.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.async.SahCiscoWifiSchedule;
import eu.jalvirix.cordless.ui.swipe.childsection.SahWifiScheduleSwipe;
import eu.jalvirix.cordless.utils.DateTimeUtils;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.utils.SahLog;

import java.util.ArrayList;
import java.util.Date;

public class SahWifiSchedulerListAdapter
        extends ArrayAdapter
        implements View.OnClickListener {

    private Context context;
    /**
     * Copy of the constructor list. Its positions must match the superclass list, because row data
     * is read from both.
     */
    private ArrayList<SahCiscoWifiSchedule> schedules = null;
    private LayoutInflater inflater;
    private SahWifiScheduleSwipe.OnSahWifiAddScheduleListener listener;

    private boolean editMode = false;
    /**
     * Checked in onClick; while it is true, tapping a row does not open the schedule for editing.
     */
    private boolean selectionLocked;

    private SahWifiScheduleSwipe scheduleSwipe;

    /**
     * Weekday codes in week order, MO at index 0 to SU at index 6. The parsers map the code at
     * index i-1 to day number i.
     */
    private static final String[] DAY_CODES = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};


    /**
     * Row whose delete button was tapped once in edit mode, or -1 for none; that row shows the
     * confirm button instead of the delete button.
     */
    private int selectedPosition;

    private String everydayLabel;
    private String weekdaysLabel;
    private String weekendsLabel;
    private String customLabel;
    private String timeframeLabel;

    public SahWifiSchedulerListAdapter(Context context, int resource, ArrayList<SahCiscoWifiSchedule> objects) {
        super(context, resource, objects);

        try {
            this.context = context;
            // The context has to implement the add-schedule listener; any other context makes
            // construction fail with a ClassCastException.
            this.listener = (SahWifiScheduleSwipe.OnSahWifiAddScheduleListener) this.context;
        } catch (ClassCastException e) {
            throw new ClassCastException(this.context.toString() +
                    " must implement missing listener");
        }
        selectionLocked = false;
        selectedPosition = -1;
        inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        schedules = new ArrayList<SahCiscoWifiSchedule>( objects );


        // The context is also cast to SahMainActSwipe to find the schedule fragment by tag, and
        // confirmed removals are forwarded to that fragment.
        scheduleSwipe = (SahWifiScheduleSwipe) ((SahMainActSwipe) context)
                .getSupportFragmentManager()
                        .findFragmentByTag("SahWifiScheduleSwipe");

        // Labels are read once here and reused for every row.
        everydayLabel = this.context.getResources().getString( R.string.wifi_everyday );
        weekdaysLabel = this.context.getResources().getString( R.string.wifi_weekdays );
        weekendsLabel = this.context.getResources().getString( R.string.wifi_weekends );
        customLabel = this.context.getResources().getString( R.string.wifi_custom );
        timeframeLabel = context.getString( R.string.wifi_sched_timeframe_label );
    }

    @Override
    public void remove( Object schedule ) {
        // Routed through removeSchedule so that both the copy and the superclass list lose the
        // item.
        this.removeSchedule( (SahCiscoWifiSchedule) schedule );
    }

    @Override
    public int getCount() {
        return this.schedules.size();
    }

    public void setEditMode( boolean editMode ) {
        // Switching mode clears any pending delete selection, so no row shows a confirm button
        // afterwards.
        selectedPosition = -1;

        this.editMode = editMode;
    }

    private int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition( int selectedPosition ) {
        this.selectedPosition = selectedPosition;
    }

    public void removeSchedule( SahCiscoWifiSchedule rule ) {
        schedules.remove( rule );
        super.remove( rule );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // A new row view is inflated on every call, so every listener, tag and visibility below is
        // set fresh for each row.
        View view = inflater.inflate( R.layout.sah_wifi_add_schedule_list_item, null );

        RelativeLayout removeLayout = (RelativeLayout) view.findViewById( R.id.remove_layout );
        ImageButton deleteButton = (ImageButton) view.findViewById( R.id.delete_button );
        SaHTextView timeframeText = (SaHTextView) view.findViewById( R.id.timeframe_text );
        SaHTextView timeText = (SaHTextView) view.findViewById( R.id.time_text );
        SaHTextView confirmRemoveButton =
                (SaHTextView) view.findViewById( R.id.confirm_remove_button );
        RelativeLayout scheduleElementLayout =
                (RelativeLayout) view.findViewById( R.id.schedule_element_layout );

        // Rows are numbered from 1: position 0 gets the timeframe label followed by " 1".
        String s_timeframe = timeframeLabel + " " + String.valueOf( position + 1 );

        String s_notNullTimeframe = getDayNamesLabel( position );
        String s_nameDayLabel =
                (s_notNullTimeframe != null) ? ", " + s_notNullTimeframe : "";

        timeframeText.setText( s_timeframe + s_nameDayLabel );

        String[] s_timeframeDayLabel;
        // Rules with a BYDAY pattern show only hours. Other rules try the weekday names of their
        // start and end dates, and if either name is missing the hours stand alone.
        if( s_notNullTimeframe != null ) {
            s_timeframeDayLabel = null;
        }
        else {
            s_timeframeDayLabel = formatRuleDates( position );
        }
        String[] s_timeframeHourLabel = formatRuleTimes( position );

        // Each weekday label is cut to its first three characters; with labels "Monday" and
        // "Tuesday" the text reads "Mon", start hour, " - ", "Tue", end hour.
        timeText.setText( ((s_timeframeDayLabel != null) ?
                        s_timeframeDayLabel[0].substring( 0, 3 ) + " " :
                        "") +
                        s_timeframeHourLabel[0] + " - " +
                        ((s_timeframeDayLabel != null) ?
                                s_timeframeDayLabel[1].substring( 0, 3 ) + " " :
                                "") +
                        s_timeframeHourLabel[1]
        );

        // The adapter handles all three clicks itself. The position tag sits only on the row
        // layout, so in onClick the buttons reach it through their grandparent view.
        scheduleElementLayout.setOnClickListener( this );
        deleteButton.setOnClickListener( this );
        confirmRemoveButton.setOnClickListener( this );

        scheduleElementLayout.setTag( position );

        // In edit mode the selected row shows confirm instead of delete; outside edit mode the
        // whole remove area is hidden.
        if( editMode ) {
            removeLayout.setVisibility( View.VISIBLE );

            if( getSelectedPosition() == position ) {
                confirmRemoveButton.setVisibility( View.VISIBLE );
                deleteButton.setVisibility( View.GONE );
            }
            else {
                confirmRemoveButton.setVisibility( View.GONE );
                deleteButton.setVisibility( View.VISIBLE );
            }

        }
        else {
            removeLayout.setVisibility( View.GONE );
            deleteButton.setVisibility( View.GONE );
        }

        return view;
    }

    private String[] formatRuleDates( int position ) {
        // Start and end come from the rule of the superclass item at this position.
        Date start = DateTimeUtils.parseVoxDateTime( ( (SahCiscoWifiSchedule) getItem( position ) ).getRule().getStart() );
        Date end = DateTimeUtils.parseVoxDateTime( ( (SahCiscoWifiSchedule) getItem( position ) ).getRule().getEnd() );

        String dayStartLabel = DateTimeUtils.getWeekdayLabel( context, start );
        String dayEndLabel = DateTimeUtils.getWeekdayLabel( context, end );

        SahLog.debug("SahWifiSchedListAdap", "Attached start = "+dayStartLabel+" end = "+dayEndLabel );

        // Returns null unless both weekday labels exist, which makes getView and onClick fall back
        // as described there.
        return ((dayStartLabel != null) && (dayEndLabel != null)) ?
                new String[] { dayStartLabel, dayEndLabel } : null;
    }

    /**
     * Expects a rule that contains "BYDAY=". onClick checks for it before calling, because both
     * parsers split on it and read the part after it.
     */
    private String[] getDayRangeLabels( String rule ) {

        String[] dayLabels = {"", ""};

        int firstDay = parseFirstDay( rule );
        int lastDay = parseLastDay( rule );

        dayLabels[0] = getDayLabel( firstDay );
        dayLabels[1] = getDayLabel( lastDay );

        return dayLabels;
    }

    /**
     * 1 to 7 are Monday to Sunday, and 8 to 10 are the weekdays, weekends and everyday codes the
     * parsers return for the preset rules. Any other value, such as -1 when no code matched, falls
     * back to the Monday label.
     */
    private String getDayLabel( int day ) {

        switch( day ) {
            case 1:
                return context.getString( R.string.phone_section_monday_label );

            case 2:
                return context.getString( R.string.phone_section_tuesday_label );

            case 3:
                return context.getString( R.string.phone_section_wednesday_label );

            case 4:
                return context.getString( R.string.phone_section_thursday_label );

            case 5:
                return context.getString( R.string.phone_section_friday_label );

            case 6:
                return context.getString( R.string.phone_section_saturday_label );

            case 7:
                return context.getString( R.string.phone_section_sunday_label );

            case 8:
                return context.getString( R.string.wifi_weekdays );

            case 9:
                return context.getString( R.string.wifi_weekends );

            case 10:
                return context.getString( R.string.wifi_everyday );

            default:
                return context.getString( R.string.phone_section_monday_label );
        }
    }

    private int parseFirstDay( String rule ) {

        // The three preset rules must match exactly. The same days listed in another order go
        // through the day-by-day scan instead.
        if( rule.equals( "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU" ) )
            return 10;
        else if( rule.equals( "RRULE:FREQ=WEEKLY;BYDAY=SA,SU" ) )
            return 9;
        else if( rule.equals( "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR" ) )
            return 8;
        else {
            String[] parsedDays = rule.split( "BYDAY=" )[1].split( "," );

            int result = -1;
            // Walks the week and the listed codes together, which expects the codes in week order.
            // After a weekday is skipped, the next match is returned as the start. So "MO,SA,SU"
            // skips TU and returns 6, giving a range that wraps past Sunday, while "MO,TU" never
            // skips and returns 1. If no code matches, the result stays -1.
            for( int i=1, j=0, previous=0; i <= 7 && j < parsedDays.length; i++ ) {
                if( DAY_CODES[i-1].equals( parsedDays[j] ) ) {

                    // A day follows a gap, so the range wraps around the week and starts here
                    if( previous != 0 ) {
                        return i;
                    }
                    else {
                        if( result == -1 )
                            result = i;
                    }
                    j++;
                }
                else {
                    previous = 1;
                }
            }

            return result;
        }
    }

    private int parseLastDay( String rule ) {

        if( rule.equals( "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU" ) )
            return 10;
        else if( rule.equals( "RRULE:FREQ=WEEKLY;BYDAY=SA,SU" ) )
            return 9;
        else if( rule.equals( "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR" ) )
            return 8;
        else {
            String[] parsedDays = rule.split( "BYDAY=" )[1].split( "," );

            int result = -1;
            // Returns the last day of the first unbroken run of matches. For "MO,SA,SU", Monday
            // matches and Tuesday does not, so 1 is returned, and together with parseFirstDay the
            // range reads Saturday to Monday. "TU,WE,TH" runs to its end and returns 4.
            for( int i=1, j=0; i <= 7 && j < parsedDays.length; i++ ) {
                if( DAY_CODES[i-1].equals( parsedDays[j] ) ) {
                    result = i;

                    j++;
                }
                else if( result != -1 )
                    return result;
            }

            return result;
        }
    }

    private String[] formatRuleTimes( int position ) {

        String[] times = { "", "" };
        try {
            // Hours are read from the copy list. If a NullPointerException is raised, the entries
            // not yet filled stay empty strings, so the row text can still be built.
            times[0] = DateTimeUtils.formatTimeString( schedules.get( position ).getRuleStart() );
            times[1] = DateTimeUtils.formatTimeString( schedules.get( position ).getRuleEnd() );
        }
        catch( NullPointerException e ) {
            e.printStackTrace();
        }

        return times;
    }

    private String getDayNamesLabel( int position ) {

        String s_return = null;
        try {
            // Only the first recurrence entry is examined. A rule without BYDAY gives null, each
            // preset gives its group label, and any other BYDAY rule gives the custom label.
            String s_test = ( (SahCiscoWifiSchedule) getItem( position ) ).getRule().getRec().getList().get( 0 );
            if( !s_test.contains( "BYDAY" ) )
                return s_return;

            if( s_test.compareTo( "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR,SA,SU" ) == 0 )
                s_return = everydayLabel;
            else if( s_test.compareTo( "RRULE:FREQ=WEEKLY;BYDAY=SA,SU" ) == 0 )
                s_return = weekendsLabel;
            else if( s_test.compareTo( "RRULE:FREQ=WEEKLY;BYDAY=MO,TU,WE,TH,FR" ) == 0 )
                s_return = weekdaysLabel;
            else
                s_return = customLabel;
        }
        catch( Exception e ) {
            // Any failure while reading the rule is logged and yields null, which getView treats
            // like a rule without BYDAY.
            SahLog.e("SahWifiSchedListAdap", "getNameDays exception " + e.getMessage() + " position = " + position );
        }
        return s_return;
    }

    @Override
    public void onClick( View v ) {
        int id = v.getId();

        // Opening a schedule works only outside edit mode and while selection is not locked. The
        // listener gets two texts built as "start day, start hour" and "end day, end hour".
        if( !selectionLocked && (!editMode && id == R.id.schedule_element_layout) ) {
            int position = (Integer) v.getTag();
            String[] timeframeHourInterval = formatRuleTimes( position );
            String s_test = ( (SahCiscoWifiSchedule) getItem( position ))
                    .getRule().getRec().getList().get( 0 );
            String[] timeframeDayInterval;
            if( s_test.contains( "BYDAY=" ) ) {
                timeframeDayInterval = getDayRangeLabels( s_test );
            }
            else {
                timeframeDayInterval = formatRuleDates( position );
            }

            listener.onScheduleEdited( position, timeframeDayInterval[0] + ", " +
                    timeframeHourInterval[0], timeframeDayInterval[1] + ", " + timeframeHourInterval[1] );
        }
        else if( id == R.id.confirm_remove_button ) {
            // Deleting takes two taps: this removes only a row that its delete button already
            // selected, and the schedule fragment carries out the removal.
            int position = (Integer) ((View) v.getParent().getParent()).getTag();
            if( getSelectedPosition() == position )
                scheduleSwipe.removeScheduling( position );
        }
        else if( id == R.id.delete_button ) {
            int position = (Integer) ((View) v.getParent().getParent()).getTag();
            // Selecting a different row invalidates the list so the rows are rebuilt, then marks
            // the tapped row, whose rebuilt view shows the confirm button.
            if( getSelectedPosition() != position ) {
                notifyDataSetInvalidated();
                selectedPosition = -1;
            }
            setSelectedPosition( position );
        }
    }
}
