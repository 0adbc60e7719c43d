/*
 * Shows the WiFi access points of one band, 2.4 GHz when band is 0 and 5 GHz when it is 1, as
 * curves on a line chart over a frequency axis, with a list of the same access points below it.
 * Callers hand over the band and list through setAccessPoints or updateAccessPoints. refreshChart
 * builds cached frequency labels with createAxisLabels, computes each curve through buildEntries
 * and computeSignal or noisySignal, styles it in createDataSet, then turns the labels into channel
 * numbers with filterLabels. A Timer started in onResume and stopped in onPause reruns
 * refreshChart every 500 ms on the UI thread. Tapping a list row greys every other curve and row.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.models.SahAccessPoint;
import eu.jalvirix.cordless.models.SahWifiBands;
import eu.jalvirix.cordless.utils.Util;
import eu.jalvirix.cordless.utils.charting.charts.LineChart;
import eu.jalvirix.cordless.utils.charting.components.XAxis;
import eu.jalvirix.cordless.utils.charting.components.YAxis;
import eu.jalvirix.cordless.utils.charting.data.Entry;
import eu.jalvirix.cordless.utils.charting.data.LineData;
import eu.jalvirix.cordless.utils.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiAnalyzerInterferencesFragment extends Fragment
{
    /**
     * Set in onAttach and used for resources, inflation and runOnUiThread, so the timer and the
     * list adapter need the fragment to be attached first.
     */
    private Activity                         activity            = null;

    /**
     * Non-null only between onResume and onPause, while the periodic refresh is running.
     */
    private Timer                            refreshTimer        = null;

    private LineChart                        interferenceChart   = null;
    private RelativeLayout                   chartLayout         = null;

    private ListView                         accessPointList     = null;
    private List<SahAccessPoint>             accessPoints        = null;
    private TextView                         channelLabel        = null;
    private TextView                         selectAllLabel      = null;

    /**
     * 0 selects 2.4 GHz channels and 1 selects 5 GHz channels; clearChart sets -1, which makes
     * refreshChart draw nothing.
     */
    private int                              band                = 0;
    /**
     * Frequency strings cached across refreshes; setting it to null makes the next refreshChart
     * rebuild it for the current band.
     */
    private ArrayList<String>                xAxisLabels         = null;

    /**
     * Compared only by BSSID, so a new list holding the same network keeps it selected; null means
     * nothing is highlighted.
     */
    private SahAccessPoint                   selectedAccessPoint = null;

    private SahAccessPointListAdapter        adapter             = null;
    /**
     * Static palette filled in bindViews and read by both the chart and the list adapter, each
     * indexing it modulo its length.
     */
    private static int[]                     channelColors       = null;


    @Override
    public void onAttach ( Activity activity )
    {
        super.onAttach( activity );
        this.activity = activity;
    }


    public WifiAnalyzerInterferencesFragment()
    {
    }


    public static WifiAnalyzerInterferencesFragment newInstance ()
    {
        return new WifiAnalyzerInterferencesFragment();
    }


    /**
     * Drops the cached labels so the next refresh rebuilds them for the new band; nothing is
     * redrawn here.
     */
    public void setBand ( int band )
    {
        this.xAxisLabels = null;
        this.band = band;

    }


    /**
     * Keeps the cached axis labels, which suits a refresh within the same band.
     */
    public void setAccessPoints ( int band, List<SahAccessPoint> aAccessPoints )
    {
        this.updateAccessPoints( band, aAccessPoints, false );
    }


    /**
     * Works before the view exists: with the chart and list still null it only stores the values,
     * and onCreateView applies them later. A new adapter is built on each call, and the list
     * height is set from a fixed row height so every row is shown.
     */
    public void updateAccessPoints ( int band, List<SahAccessPoint> accessPoints, boolean disableFragment )
    {

        this.band = band;
        this.accessPoints = accessPoints;

        if ( disableFragment )
        {
            this.xAxisLabels = null;
        }

        if ( this.interferenceChart != null )
        {
            this.refreshChart( false );
        }

        if ( this.accessPointList != null )
        {
            adapter = new SahAccessPointListAdapter( activity, R.layout.wifi_analyzer_wifi_element, accessPoints );
            this.accessPointList.setAdapter( adapter );
            this.setListViewHeight( accessPointList, activity.getResources().getDimensionPixelSize( R.dimen.contact_item_height ) );
        }

    }


    /**
     * Setting band to -1 and dropping the list makes later timer refreshes return early, so the
     * emptied chart stays empty.
     */
    public void clearChart ()
    {
        LineData data = new LineData();
        this.accessPoints = null;
        this.band = -1;
        data.setValueTextColor( Color.BLACK );
        if ( this.interferenceChart != null )
        {
            this.interferenceChart.setData( data );
            this.interferenceChart.invalidate();
        }
    }


    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        // The selection and timer are reset because a fragment instance can create its view again;
        // onResume starts a new timer afterwards.
        View fragView = inflater.inflate( R.layout.wifi_analyzer_interferences_layout, container, false );
        this.refreshTimer = null;
        this.selectedAccessPoint = null;
        // bindViews must run before configureChart, which uses the chart and channelLabel it
        // finds.
        this.bindViews( fragView );
        this.configureChart();

        if ( this.accessPoints != null )
        {

            this.setAccessPoints( band, accessPoints );

        }
        else
        {

            this.clearChart();

        }

        return fragView;
    }


    @Override
    public void onResume ()
    {
        if ( this.refreshTimer == null )
        {
            this.refreshTimer = new Timer();
            // Fires at once and then every 500 ms on the timer's own thread, which posts the
            // refresh to the UI thread. The null check keeps a second call from starting a
            // second timer.
            this.refreshTimer.scheduleAtFixedRate( new TimerTask() {

                @Override
                public void run ()
                {
                    WifiAnalyzerInterferencesFragment.this.activity.runOnUiThread( new Runnable() {

                        @Override
                        public void run ()
                        {
                            WifiAnalyzerInterferencesFragment.this.refreshChart( false );
                        }
                    } );
                }
            }, 0, 500 );

        }
        super.onResume();
    }


    @Override
    public void onPause ()
    {
        if ( this.refreshTimer != null )
        {
            // A cancelled Timer takes no new tasks, so the field is cleared to let onResume() create a
            // fresh one.
            this.refreshTimer.cancel();
            // Removes the cancelled task from the timer queue.
            this.refreshTimer.purge();
            this.refreshTimer = null;
        }

        super.onPause();
    }


    private void bindViews ( View view )
    {

        this.interferenceChart = (LineChart)view.findViewById( R.id.interferencesDetailsChart );
        this.chartLayout = (RelativeLayout)view.findViewById( R.id.interferencesDetailsChartLayout );

        this.accessPointList = (ListView)view.findViewById( R.id.accessPointList );
        // The adapter is built on this same list, so the tapped position indexes accessPoints
        // directly. The chart is not redrawn here; the next timer refresh, at most 500 ms later,
        // applies the new highlight.
        this.accessPointList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick ( AdapterView<?> parent, View view, int position, long id )
            {

                try
                {
                    WifiAnalyzerInterferencesFragment.this.selectedAccessPoint = WifiAnalyzerInterferencesFragment.this.accessPoints.get( position );
                    selectAllLabel.setVisibility( View.VISIBLE );
                    adapter.notifyDataSetChanged();
                }
                catch ( Exception e )
                {
                    // A tap while accessPoints is null, or on a position it no longer has, ends up
                    // here and leaves the selection unchanged.
                    e.printStackTrace();
                }

            }
        } );

        this.channelLabel = (TextView)view.findViewById( R.id.interferencesDetailsChannelLabel );

        this.selectAllLabel = (TextView)view.findViewById( R.id.accessPoint_select_all );
        // Clears the highlight and hides itself; it is shown again only when a row is tapped.
        this.selectAllLabel.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick ( View view )
            {
                selectAllLabel.setVisibility( View.GONE );
                selectedAccessPoint = null;
                adapter.notifyDataSetChanged();

            }
        } );

        // Fifteen opaque colours, so the sixteenth interfering access point reuses the first one.
        channelColors = new int[] { Color.argb( 255, 255, 129, 21 ), Color.argb( 255, 255, 184, 123 ),
                Color.argb( 255, 255, 157, 73 ), Color.argb( 255, 255, 118, 0 ), Color.argb( 255, 201, 93, 0 ),
                Color.argb( 255, 255, 21, 21 ), Color.argb( 255, 255, 123, 123 ), Color.argb( 255, 255, 73, 73 ),
                Color.argb( 255, 255, 0, 0 ), Color.argb( 255, 201, 0, 0 ), Color.argb( 255, 255, 180, 21 ),
                Color.argb( 255, 255, 213, 123 ), Color.argb( 255, 255, 196, 73 ), Color.argb( 255, 255, 173, 0 ),
                Color.argb( 255, 201, 136, 0 ) };

    }


    /**
     * The left axis starts at -100 to -50 dBm; refreshChart may raise the top to fit stronger
     * signals but never lowers it, so it only resets when the view is recreated. Empty initial
     * data shows the no-data text until the first refresh.
     */
    private void configureChart ()
    {
        this.interferenceChart.setHighlightEnabled( true );
        this.interferenceChart.setDescription( "" );
        this.interferenceChart.setNoDataText( getString( R.string.wifi_section_channel_no_data ) );
        this.interferenceChart.setDragEnabled( true );
        this.interferenceChart.setScaleEnabled( true );
        this.interferenceChart.setDrawGridBackground( false );

        LineData data = new LineData();
        data.setValueTextColor( Color.BLACK );
        this.interferenceChart.setData( data );

        // X Axys
        XAxis xAxis = this.interferenceChart.getXAxis();
        xAxis.setTextColor( Color.LTGRAY );
        xAxis.setDrawGridLines( false );
        xAxis.setAvoidFirstLastClipping( true );
        xAxis.setPosition( XAxis.XAxisPosition.BOTTOM );
        xAxis.setEnabled( true );
        xAxis.setLabelsToSkip( 0 );

        // Y Axys
        YAxis rightAxis = this.interferenceChart.getAxisRight();
        rightAxis.setEnabled( false );

        YAxis leftAxis = this.interferenceChart.getAxisLeft();
        leftAxis.setAxisLineColor( Color.LTGRAY );
        leftAxis.setAxisLineWidth( 1f );
        leftAxis.setTextColor( Color.LTGRAY );
        leftAxis.setStartAtZero( false );
        leftAxis.setAxisMinValue( -100 );
        leftAxis.setAxisMaxValue( -50 );
        leftAxis.setDrawGridLines( false );

        // Legend
        this.interferenceChart.getLegend().setEnabled( false );

        // The band label is set only here, so a band change after the view is created leaves the
        // old label until the view is recreated.
        if ( this.band == 0 )
            this.channelLabel.setText( R.string.wifi_section_channel_details_2_4ghz_label );
        else if ( this.band == 1 )
            this.channelLabel.setText( R.string.wifi_section_channel_details_5ghz_label );

    }


    private void refreshChart ( boolean createAnimation )
    {
        // Read once into a local; the timer posts this refresh to the UI thread, where
        // updateAccessPoints also runs. A null list, or band -1 from clearChart, means there is
        // nothing to draw.
        List<SahAccessPoint> accessPoints = this.accessPoints;
        if ( accessPoints == null || this.band == -1 ) return;

        // Create the labels
        if ( this.xAxisLabels == null )
        {
            this.xAxisLabels = this.createAxisLabels( this.band );
        }

        ArrayList<String> xValues = this.xAxisLabels;
        ArrayList<LineDataSet> dataSets = new ArrayList<>();

        // Build dataSets for every access point of the band
        int i = 0, selectedPos = -1;
        boolean canDraw;
        for ( SahAccessPoint form : accessPoints )
        {

            canDraw = false;
            int channel = form.getChannel();

            // An access point is drawn only when its channel belongs to the current band, so a 5
            // GHz network never appears on the 2.4 GHz chart.
            if ( Util.is24GhzChannel( channel ) || Util.isFiveGhzChannel( channel ) )
            {
                if ( ( Util.is24GhzChannel( channel ) && this.band == 0 ) || ( Util.isFiveGhzChannel( channel ) && this.band == 1 ) )
                {
                    canDraw = true;
                }
            }

            if ( canDraw && channel != -1 )
            {
                float freq = Util.channelToFrequency( channel );
                // buildEntries receives the channel's centre frequency, cast to int, as its
                // channel argument.
                ArrayList<Entry> yValues = this.buildEntries( form, (int)freq, xValues );

                // Set maximum graph value
                YAxis leftAxis = this.interferenceChart.getAxisLeft();
                float oldMax = leftAxis.getAxisMaxValue();
                float newMax = form.getAverageSignalLevel_dBm();
                // Leaves 10 dB of headroom above the strongest signal: an average of -45 dBm with
                // a top of -50 raises the top to -35.
                if ( newMax + 10 > oldMax ) leftAxis.setAxisMaxValue( newMax + 10 );

                // interfering access points get a palette color, the own one cyan
                int color = form.isInterference() ? channelColors[i % WifiAnalyzerInterferencesFragment.channelColors.length]
                        : this.activity.getResources().getColor( R.color.vodafone_cyan );

                if ( selectedAccessPoint != null )
                    if ( !TextUtils.equals( selectedAccessPoint.getWifiBSSID(), form.getWifiBSSID() ) )
                    {
                        color = activity.getResources().getColor( R.color.contact_list );
                    }

                if ( selectedAccessPoint != null )
                    if ( TextUtils.equals( selectedAccessPoint.getWifiBSSID(), form.getWifiBSSID() ) )
                    {
                        // i counts only drawn access points, so selectedPos is the selected
                        // curve's index in dataSets.
                        selectedPos = i;
                    }

                LineDataSet dataSet = this.createDataSet( yValues, color, form.getWifiBSSID() );

                dataSets.add( dataSet );

                i++;
            }

        }
        if ( selectedPos != -1 )
        {
            if ( dataSets.size() > 0 )
            {
                // The selected curve is moved to the end of the list of data sets.
                dataSets.add( dataSets.remove( selectedPos ) );
            }
        }

        // Convert frequency labels to channel labels
        xValues = filterLabels( xValues, this.band );

        // Set the charting data
        LineData data = new LineData( xValues, dataSets );
        data.setValueTextColor( Color.WHITE );
        data.setValueTextSize( 9f );
        this.interferenceChart.setData( data );

        if ( createAnimation )
        {
            // Every call shown here passes false, so the animation is not used.
            this.interferenceChart.animateY( 300 );
        }

        // update scrolling
        this.activity.runOnUiThread( new Runnable() {

            @Override
            public void run ()
            {
                if ( WifiAnalyzerInterferencesFragment.this.band == 1 )
                {
                    WifiAnalyzerInterferencesFragment.this.interferenceChart.setVisibleXRangeMaximum( 40f );
                }
                WifiAnalyzerInterferencesFragment.this.interferenceChart.invalidate();
            }
        } );

    }


    /**
     * Filters and parses all strings labels in order to get correct values for
     * x Axys. An empty string is used on the chart when a label needs to be
     * skipped.
     */
    private ArrayList<String> filterLabels ( ArrayList<String> array, int band )
    {

        ArrayList<String> parsedArray = new ArrayList<>();

        int i = 0;
        int[] channels;

        // Every band other than 0 uses the 5 GHz channel list.
        if ( band == 0 )
            channels = SahWifiBands.channels2_4GHz;
        else
            channels = SahWifiBands.channels5GHz;

        for ( String val : array )
        {

            try
            {

                float freq = Float.parseFloat( val );
                float channel = Util.frequencyToChannelFloat( freq );

                // i points at the next channel to place; a channel number goes on the first label
                // whose channel value is strictly greater than it, and every other label stays
                // blank. With channels {1, 6} and label values 0.8, 1.1, 1.4, 6.2, the output is
                // "", "1", "", "6".
                if ( channel > channels[i] )
                {

                    parsedArray.add( channels[i] + "" );
                    i++;

                }
                else
                {

                    parsedArray.add( "" );

                }

            }
            catch ( Exception e )
            {
                // Reached for a label that is not a number, or once i runs past the last channel,
                // so labels beyond it stay blank.
                parsedArray.add( "" );
            }

        }

        return parsedArray;
    }


    /**
     * Generate labels as Frequency values. Used to build entries.
     */
    private ArrayList<String> createAxisLabels ( int band )
    {

        ArrayList<String> xVals = new ArrayList<String>();

        if ( band == 0 )
        {

            int[] channels = SahWifiBands.channels2_4GHz;
            // About 71 labels: the span from first-channel frequency minus 13 MHz to last-channel
            // frequency plus 16 MHz is split into 70 steps, so a span of 89 MHz gives steps of
            // about 1.27 MHz. Float accumulation can drop the final label.
            float total = 71;

            float rightChannel = channels[0];
            float leftChannel = channels[channels.length - 1];

            float start = Util.channelToFrequency( (int)rightChannel );
            float end = Util.channelToFrequency( (int)leftChannel );

            start -= 11 + 2;
            end += 11 + 5;

            float distance = ( end - start ) / ( total - 1 );

            while ( start <= end )
            {
                // Unrounded here, so labels can carry long decimal fractions; both bands still
                // match buildEntries' number pattern.
                xVals.add( "" + start );
                start += distance;
            }

        }
        else if ( band == 1 )
        {

            int[] channels = SahWifiBands.channels5GHz;
            // Nominally 141 points, but those inside the skipped gap are not added, so the 5 GHz
            // axis has fewer labels and shows no gap.
            float total = 141;

            float rightChannel = channels[0];
            float leftChannel = channels[channels.length - 1];

            float start = Util.channelToFrequency( (int)rightChannel );
            float end = Util.channelToFrequency( (int)leftChannel );

            start -= 11 + 2;
            end += 11 + 5;

            float distance = ( end - start ) / ( total - 1 );

            while ( start <= end )
            {

                // skip the frequencies between 5340 and 5480 MHz
                if ( start < 5340 || 5480 < start )
                {
                    // Rounded to one decimal, so 5180.456 becomes "5180.5".
                    xVals.add( "" + Math.round( start * 10 ) / 10.f );

                }
                start += distance;
            }

        }

        return xVals;
    }


    /**
     * Creates the dataSet for the specified data array and color.
     */
    private LineDataSet createDataSet ( ArrayList<Entry> yVals, int color, String BSSID )
    {
        // The data set is labelled by BSSID, which keeps the names distinct for distinct networks.
        LineDataSet dataSet = new LineDataSet( yVals, "DataSet_" + BSSID );

        dataSet.setDrawCircles( false );
        dataSet.setColor( color );
        dataSet.setDrawValues( false );
        dataSet.setLineWidth( 3f );
        dataSet.setFillColor( color );
        dataSet.setDrawFilled( true );
        // A fill alpha of 35 out of 255 keeps overlapping curves readable.
        dataSet.setFillAlpha( 35 );
        dataSet.setDrawCubic( true );
        dataSet.setCubicIntensity( 0.03f );
        return dataSet;
    }


    /**
     * Creates the chart entries for the access point, centered on the given
     * frequency.
     */
    private ArrayList<Entry> buildEntries ( SahAccessPoint form, int channel, ArrayList<String> xValues )
    {
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // Takes the leading number of each label; matches() requires the whole label to fit, so
        // blank or other labels get no entry.
        Pattern p = Pattern.compile( "^(\\d+((\\.|\\,)\\d*)?)" );
        Matcher m;
        float val;

        for ( int i = 0; i < xValues.size(); i++ )
        {

            m = p.matcher( xValues.get( i ) );
            if ( m.matches() )
            {
                val = Float.parseFloat( m.group( 1 ) );

                if ( form.isInterference() )
                    val = this.noisySignal( form.getAverageSignalLevel_dBm(), channel, val );
                else
                    val = this.computeSignal( form.getAverageSignalLevel_dBm(), channel, val );

                // The x index is the label's position, so each point sits under its own label.
                yVals.add( new Entry( val, i ) );

            }

        }

        return yVals;
    }


    /**
     * Draws the own access point as a downward parabola peaking at its average signal at the
     * centre frequency: the formula reduces to signal - 0.5 * (val - freq)^2. For -60 dBm, 4 MHz
     * off centre gives -60 - 8 = -68. Outside ±22 MHz, or below -200, the value is -200, well
     * under the chart's -100 floor.
     */
    private float computeSignal ( float signal, int freq, float val )
    {

        float errSig = -200;
        float d = (float)22;
        float k = (float)-0.5;
        float x = val;
        float y = signal;
        float sig;

        // parabola with its vertex at (freq, signal)
        if ( x > freq - d && x < freq + d )
        {
            float b = -2f * k * freq;
            sig = k * x * x + b * x + ( b * b + 4f * k * y ) / ( 4f * k );
        }
        else
        {
            sig = errSig;
        }
        if ( sig < errSig ) sig = errSig;

        return sig;
    }


    /**
     * Draws an interfering access point as a flat band ±11 MHz wide at its average signal plus a
     * random 0 to 5 dB, so it jitters on every 500 ms refresh; outside the band the value is -200.
     */
    private float noisySignal ( float signal, int freq, float val )
    {

        float errSig = -200;
        float d = (float)11;
        float x = val;
        float h = (float)freq;
        float y = signal;

        float sig = ( x > h - d ) && ( x < h + d ) ? (float)( Math.random() * 5 ) + y : errSig;

        return sig;
    }


    // sizes the list so that all of its rows are shown
    public void setListViewHeight ( ListView listView, int singleRowHeight )
    {
        ListAdapter listAdapter = listView.getAdapter();
        if ( listAdapter == null )
        {
            // pre-condition
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int size = listAdapter.getCount() * singleRowHeight;
        int divHeight = listView.getDividerHeight();

        params.height = size + ( listAdapter.getCount() - 1 ) * divHeight;
        listView.setLayoutParams( params );
        listView.requestLayout();
    }

    public class SahAccessPointListAdapter extends ArrayAdapter
    {
        /**
         * The same list object the fragment holds in accessPoints, so positions match the click
         * handler and refreshChart.
         */
        private List<SahAccessPoint> items;


        public SahAccessPointListAdapter ( Context a_context, int textViewResourceId, List<SahAccessPoint> a_items )
        {
            super( a_context, textViewResourceId, a_items );
            items = a_items;

        }


        @Override
        public int getCount ()
        {
            return items.size();
        }


        public SahAccessPoint getAccessPoint ( int a_position )
        {
            return items.get( a_position );
        }


        @Override
        public Object getItem ( int a_position )
        {
            return getAccessPoint( a_position );
        }


        @Override
        public long getItemId ( int position )
        {
            return position;
        }


        @Override
        public View getView ( final int a_position, View a_convertView, ViewGroup a_parent )
        {

            View item_view = a_convertView;
            int color;

            // Recycled row views are reused and only inflated when none is offered.
            if ( item_view == null )
            {
                LayoutInflater layout_inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                item_view = layout_inflater.inflate( R.layout.wifi_analyzer_wifi_element, a_parent, false );
            }

            if ( items.get( a_position ).isInterference() )
            {
                ( (TextView)item_view.findViewById( R.id.you_layout ) ).setVisibility( View.GONE );
                // The colour is picked by list position, as the chart picks it by drawn index.
                color = WifiAnalyzerInterferencesFragment.channelColors[a_position % WifiAnalyzerInterferencesFragment.channelColors.length];
            }
            else
            {
                ( (TextView)item_view.findViewById( R.id.you_layout ) ).setVisibility( View.VISIBLE );
                color = activity.getResources().getColor( R.color.vodafone_cyan );
            }

            // grey out the access points that are not selected
            if ( selectedAccessPoint != null )
                if ( !TextUtils.equals( selectedAccessPoint.getWifiBSSID(), items.get( a_position ).getWifiBSSID() ) )
                {
                    color = activity.getResources().getColor( R.color.contact_list );
                }

            // The pointer's background must be a GradientDrawable, and its colour is changed in
            // place on every bind.
            GradientDrawable gd = (GradientDrawable)( (ImageView)item_view.findViewById( R.id.accessPoint_pointer ) ).getBackground();
            gd.setColor( color );

            ( (TextView)item_view.findViewById( R.id.accessPoint_SSID ) ).setText( items.get( a_position ).getWifiSSID() + "" );
            ( (TextView)item_view.findViewById( R.id.accessPointText_channel ) ).setText( items.get( a_position ).getChannel() + "" );
            ( (TextView)item_view.findViewById( R.id.accessPointText_signal ) ).setText( Math.round( items.get( a_position ).getAverageSignalLevel_dBm() * 100 ) / 100.f + "dBm" );
            ( (TextView)item_view.findViewById( R.id.accessPointText_BSSID ) ).setText( items.get( a_position ).getWifiBSSID() + "" );

            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            float density = WifiAnalyzerInterferencesFragment.this.getResources().getDisplayMetrics().density;

            // Labels are shrunk on screens up to 480 px and up to 1080 px wide; wider screens keep
            // the sizes from the layout.
            if ( width <= 480 )
            {
                ( (TextView)item_view.findViewById( R.id.accessPointLabel_channel ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_8 ) );
                ( (TextView)item_view.findViewById( R.id.accessPointLabel_signal ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_8 ) );
                ( (TextView)item_view.findViewById( R.id.accessPointLabel_BSSID ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_8 ) );
                ( (TextView)item_view.findViewById( R.id.accessPointText_BSSID ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_8 ) );
            }
            else if ( width <= 1080 )
            {
                ( (TextView)item_view.findViewById( R.id.accessPointLabel_channel ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_9 ) );
                ( (TextView)item_view.findViewById( R.id.accessPointLabel_signal ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_9 ) );
                ( (TextView)item_view.findViewById( R.id.accessPointLabel_BSSID ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_9 ) );
                ( (TextView)item_view.findViewById( R.id.accessPointText_BSSID ) ).setTextSize( TypedValue.COMPLEX_UNIT_PX, activity.getResources()
                        .getDimensionPixelSize( R.dimen.text_size_9 ) );
            }

            return item_view;
        }
    }
}
