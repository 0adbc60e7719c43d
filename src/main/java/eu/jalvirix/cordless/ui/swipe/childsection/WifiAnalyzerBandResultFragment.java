/*
 * Draws one bar per channel of a Wi-Fi band in a bar chart and passes taps on the chart to the
 * host activity along with the band. Band 0 takes its channel numbers from the 2.4 GHz table and
 * any other band from the 5 GHz table. showBandData keeps its arguments in fields, so data given
 * before the view exists is drawn once onCreateView runs, and clearChart resets those fields. Each
 * bar's colour depends on whether its channel is the selected one, the highlighted one, or
 * neither.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.models.SahWifiBands;
import eu.jalvirix.cordless.utils.SahLog;
import eu.jalvirix.cordless.utils.charting.charts.BarChart;
import eu.jalvirix.cordless.utils.charting.components.XAxis;
import eu.jalvirix.cordless.utils.charting.components.YAxis;
import eu.jalvirix.cordless.utils.charting.data.BarData;
import eu.jalvirix.cordless.utils.charting.data.BarDataSet;
import eu.jalvirix.cordless.utils.charting.data.BarEntry;
import eu.jalvirix.cordless.utils.charting.data.Entry;
import eu.jalvirix.cordless.utils.charting.listener.OnChartValueSelectedListener;
import eu.jalvirix.cordless.utils.charting.utils.Highlight;

import java.util.ArrayList;

public class WifiAnalyzerBandResultFragment extends Fragment implements
		OnChartValueSelectedListener {
	// wifi analyzer band details layers
	private int band = -1;
	private TextView channelsText = null;
	private BarChart barChart = null;
	/**
	 * One value per channel index: values[i] belongs to the channel at index i of the band's
	 * table. It is kept so a rebuilt view can redraw it.
	 */
	private Float[] values = null;
	/**
	 * Channel numbers, not indices; -1 means none.
	 */
	private int selectedChannel = -1;
	private int highlightedChannel = -1;
	/**
	 * Needed to read the colour resources; before attach, getBarColor returns a fixed green
	 * instead.
	 */
	private Activity hostActivity;

	private OnSahWifiAnalyzerBandResultListener listener;

	public void setBand(int band) {
		this.band = band;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
		try {
			listener = (OnSahWifiAnalyzerBandResultListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement missing listener");
		}
	}

	public static WifiAnalyzerBandResultFragment newInstance() {
		return new WifiAnalyzerBandResultFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View mainView = inflater.inflate(R.layout.wifi_analyzer_band_result_layout,
				container, false);

		barChart = (BarChart) mainView.findViewById(R.id.barChart);
		channelsText = (TextView) mainView.findViewById(R.id.channelsText);

		configureChart();

		barChart.setOnChartValueSelectedListener(this);

		// Redraws data that showBandData stored while the view did not exist.
		if (values != null) {
			showBandData(band, values, selectedChannel, highlightedChannel);
		} else {
			clearChart();
		}
		
		return mainView;
	}

	private void configureChart() {
		// Touch highlighting is off and the chart drags but does not zoom, so bars keep the
		// colours set in showBandData.
		barChart.setHighlightEnabled(false);

		barChart.setDescription("");
		barChart.setNoDataText(getString(R.string.wifi_section_channel_no_data));
		barChart.setDragEnabled(true);
		barChart.setScaleEnabled(false);
		barChart.setDoubleTapToZoomEnabled(false);
		barChart.setDrawGridBackground(false);

		// get x axis from chart
		final XAxis xl = barChart.getXAxis();
		xl.setAxisLineColor(Color.WHITE);
		xl.setTextColor(Color.BLACK);
		xl.setDrawGridLines(false);
		xl.setAvoidFirstLastClipping(true);
		xl.setSpaceBetweenLabels(1);
		xl.setTextSize(10f);
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);

		// get left y axis from chart
		final YAxis leftAxis = barChart.getAxisLeft();
		leftAxis.setEnabled(false);

		// get right y axis from chart
		final YAxis rightAxis = barChart.getAxisRight();
		rightAxis.setTextColor(Color.BLACK);
		// Fixed to the range 0 to 10, even though the right axis is hidden.
		rightAxis.setAxisMaxValue(10);
		rightAxis.setAxisMinValue(0);
		rightAxis.setStartAtZero(true);
		rightAxis.setDrawGridLines(false);
		rightAxis.setEnabled(false);

		// hide the legend of the chart
		barChart.getLegend().setEnabled(false);
	}

	public void clearChart() {
		BarData data = new BarData();

		// Reset so that a later onCreateView draws an empty chart rather than the old data.
		values = null;
		selectedChannel = -1;
		highlightedChannel = -1;

		data.setValueTextColor(Color.BLACK);
		
		if (channelsText != null) {
			channelsText.setVisibility(View.INVISIBLE);
		}
		
		if (barChart != null) {
			barChart.setData(data);
			barChart.invalidate();
		}
	}

	public void showBandData(final int band, final Float[] values,
			final int selectedChannel, final int highlightedChannel) {
		this.band = band;
		this.values = values;
		this.selectedChannel = selectedChannel;
		this.highlightedChannel = highlightedChannel;

		if (values != null) {
			ArrayList<String> xValues = new ArrayList<String>();
			final ArrayList<Integer> channelColors = new ArrayList<Integer>();
			// The labels come from the band's table, e.g. band 0 and i = 0 give the text of
			// channels2_4GHz[0]; values must not be longer than that table.
			for (int i = 0; i < values.length; i++) {
				xValues.add(""
						+ (band == 0 ? SahWifiBands.channels2_4GHz[i]
								: SahWifiBands.channels5GHz[i]));
			}

			final ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();

			// create a data entry for each bar value
			for (int i = 0; i < values.length; i++) {
				// Each bar's x index is i, which is the same index that labels it.
				yValues.add(new BarEntry(values[i], i));
				channelColors
						.add(getBarColor(
								band == 0 ? SahWifiBands.channels2_4GHz[i]
										: SahWifiBands.channels5GHz[i], values,
								selectedChannel, highlightedChannel));
			}

			final BarDataSet channelsSet = new BarDataSet(yValues, "DataSet");
			channelsSet.setBarSpacePercent(70f);
			channelsSet.setColors(channelColors);

			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
			dataSets.add(channelsSet); // add the datasets

			// create a data object with the datasets
			BarData data = new BarData(xValues, dataSets);
			data.setDrawValues(false);

			if (barChart != null) {
				barChart.setData(data);
				barChart.animateY(1000);
			}
			
			// The band caption is set only while the fragment is attached, because getString needs
			// it.
			if (channelsText != null && !isDetached()) {
				channelsText.setVisibility(View.VISIBLE);
				channelsText.setText(band == 0 ? getString(R.string.wifi_section_channel_details_2_4ghz_label)
						: getString(R.string.wifi_section_channel_details_5ghz_label));
			}

		}

	}

	private int getBarColor(final int channelNr, final Float[] values,
			final int selectedChannel, final int highlightedChannel) {
		// Maps the channel number back to its index in values, as given by
		// SahWifiAnalyzerFragment.bandChannelIndex.
		int channelIndex = SahWifiAnalyzerFragment.bandChannelIndex(channelNr, band);

		if (hostActivity == null) {
			return Color.rgb(0, 189, 12);
		}

		// The selected channel wins over the highlighted one: with selected = 6 and highlighted =
		// 6, channel 6 gets the selection colour.
		if (selectedChannel == channelNr) {
			return hostActivity.getResources().getColor(R.color.vodafone_cyan);
		}

		if (highlightedChannel == channelNr) {
			return hostActivity.getResources().getColor(R.color.vodafone_green);
		}

		// Otherwise the value at that channel's index is tested against 7, then 5, then 3, and
		// each branch returns a colour resource.
		return values[channelIndex].floatValue() > 7 ? hostActivity
				.getResources().getColor(R.color.vodafone_red)
				: (values[channelIndex].floatValue() > 5 ? hostActivity
						.getResources().getColor(R.color.vodafone_red)
						: (values[channelIndex].floatValue() > 3 ? hostActivity
								.getResources().getColor(R.color.vodafone_red)
								: hostActivity.getResources().getColor(
										R.color.vodafone_red)));

	}

	@Override
	public void onValueSelected(final Entry entry, final int dataSetIndex,
			final Highlight highlight) {
		// Adds the band so the host knows which band the tapped bar belongs to.
		listener.onBandValueSelected(entry, dataSetIndex, highlight, band);
	}

	@Override
	public void onNothingSelected() {
		// Clearing a selection is only logged; the host is not told.
		SahLog.info("Nothing selected", "Nothing selected.");
	}

	public interface OnSahWifiAnalyzerBandResultListener {
		public void onBandValueSelected(
				final Entry entry, 
				final int dataSetIndex,
				final Highlight highlight,
				final int band);
	}

	
}
