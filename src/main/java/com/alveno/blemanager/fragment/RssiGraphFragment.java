/*
 * Plots received signal strength over time for scanned Bluetooth LE devices in a line chart and
 * exports the samples as CSV. A requested scan list from the EventBus fixes which devices are
 * plotted, optionally limited to the "devices" argument, and seeds one data set per device from
 * its RSSI history. Each later scan result then appends a point for a plotted device. X values are
 * seconds relative to refTime, so past points are negative and all of them are shifted whenever
 * refTime moves. The devices, data and dataSets lists are kept index-aligned, and both live
 * updates and the CSV export depend on that.
 */
package com.alveno.blemanager.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alveno.blelib.BleEvent;
import com.alveno.blelib.BleManager;
import com.alveno.blelib.BleScanDevice;
import com.alveno.blelib.BleScanner;
import com.alveno.blelib.misc.DeviceLocalName;
import com.alveno.blelib.misc.FileUtil;
import com.alveno.blemanager.R;
import com.alveno.blemanager.activity.MainActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RssiGraphFragment extends Fragment {

	public static final String TAG = "RssiGraphFragment";

	/**
	 * ARGB line colors handed out in order by createDataSet and reused from the start after the
	 * last one.
	 */
	private static final int[] COLORS = {
		0xFFE00000, 0xFF00E000, 0xFF0000E0, 0xFF00E0E0, 0xFFE000E0, 0xFFE0E000,
		0xFF800000, 0xFF008000, 0xFF000080, 0xFF008080, 0xFF800080, 0xFF808000,
		0xFF200000, 0xFF002000, 0xFF000020, 0xFF002020, 0xFF200020, 0xFF202000,
		0xFFC00000, 0xFF00C000, 0xFF0000C0, 0xFF00C0C0, 0xFFC000C0, 0xFFC0C000,
		0xFF400000, 0xFF004000, 0xFF000040, 0xFF004040, 0xFF400040, 0xFF404000,
		0xFFA00000, 0xFF00A000, 0xFF0000A0, 0xFF00A0A0, 0xFFA000A0, 0xFFA0A000,
		0xFF600000, 0xFF006000, 0xFF000060, 0xFF006060, 0xFF600060, 0xFF606000,
		0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFF00,
	};

	static {
		// Replace zero color components with small random values
		Random random = new Random();
		// In each entry, a zero red, green or blue component becomes a random value from zero up
		// to a quarter of the strongest component; e.g. 0xFFE00000 has m = 224, so green and blue
		// each end up in 0..55.
		for (int i = 0; i < COLORS.length; i++) {
			int c = COLORS[i], a = (c >> 24) & 0xFF, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF, m = Math.max(Math.max(r, g), b);
			if (r == 0)
				r = (int) ((float) m * random.nextFloat() / 4f);
			if (g == 0)
				g = (int) ((float) m * random.nextFloat() / 4f);
			if (b == 0)
				b = (int) ((float) m * random.nextFloat() / 4f);
			COLORS[i] = a << 24 | r << 16 | g << 8 | b;
		}
	}

	private MainActivity activity;
	private ScanFragment scanFragment;
	private BleManager manager;
	private BleScanner scanner;
	/**
	 * Devices to plot; null or empty means every device in the scan list.
	 */
	private ArrayList<BluetoothDevice> selected;

	private LineChart chart;
	/**
	 * Wall-clock millisecond time that x = 0 stands for; each point is stored as (sample time -
	 * refTime) / 1000.
	 */
	private long refTime;
	private LineData chartData;
	private ArrayList<ILineDataSet> dataSets;
	/**
	 * One entry list per device, in the same order as devices and dataSets.
	 */
	private ArrayList<ArrayList<Entry>> data;
	/**
	 * Starts empty, so scan results that arrive before the first scan list find no index and are
	 * dropped before data exists.
	 */
	private ArrayList<BleScanDevice> devices = new ArrayList<>();
	/**
	 * Next index into COLORS; it is not reset when the chart is rebuilt, so colors continue where
	 * the previous build stopped.
	 */
	private int nextColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		manager = null;
		scanner = null;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rssi_graph, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		chart = view.findViewById(R.id.chart);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		manager = activity.getManager();
		scanner = manager.getScanner();
		if (getArguments() != null)
			selected = getArguments().getParcelableArrayList("devices");
		initChart();
		// The chart is configured empty first; data sets appear only when onScanList handles a
		// requested list.
		scanner.requestDeviceLists(true, true);
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setSubtitle(R.string.rssi_graph_fragment_title);
	}

	public void setScanFragment(ScanFragment fragment) {
		scanFragment = fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.rssi_graph, menu);
		MenuItem item = menu.findItem(R.id.menu_scan);
		// Scanning is driven through ScanFragment, so the item is hidden when none was set; the
		// title reflects the scanner state at the time the menu is built.
		item.setVisible(scanFragment != null);
		item.setTitle(scanner.isScanning() ? R.string.menu_stop_scan : R.string.menu_scan);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_scan) {
			if (scanner.isScanning())
				scanFragment.stopScan();
			else
				scanFragment.startScan();
			return true;
		}
		if (id == R.id.menu_export_rssi_graph) {
			// The name is "RSSI_" with the current date and a csv extension; the chosen file comes
			// back through onActivityResult.
			String filename = FileUtil.fileNameDate("RSSI_", new Date(), "csv");
			FileUtil.createFile(this, filename, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		if (request == FileUtil.CREATE_FILE_REQUEST) {
			if (result == Activity.RESULT_OK && data != null) {
				// createCsvData runs at this point, so the export holds the points present when
				// the file was chosen.
				FileUtil.writeStringAsync(new FileUtil.FileRef(data.getData()), getContext(), createCsvData(), success -> {
					if (!isAdded()) return;
					Toast.makeText(getContext(), getString(success ? R.string.rssi_data_exported : R.string.operation_failed), Toast.LENGTH_SHORT).show();
				});
			}
		} else {
			super.onActivityResult(request, result, data);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanList(BleEvent.ScanList event) {
		if (scanner != event.scanner)
			return;
		// Each requested list rebuilds the chart from scratch, replacing points added since the
		// last build with the devices' stored histories.
		if (!event.request)
			return;
		devices = new ArrayList<>(event.devices);
		// Devices outside the selection are removed, and the rest keep their scan-list order for
		// initChartData.
		if (selected != null && !selected.isEmpty()) {
			Iterator<BleScanDevice> it = devices.iterator();
			while (it.hasNext()) {
				BleScanDevice device = it.next();
				if (!selected.contains(device.getDevice()))
					it.remove();
			}
		}
		initChartData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void onScanResult(BleEvent.ScanResult event) {
		if (scanner != event.scanner)
			return;
		BleScanDevice device = event.device;
		// The index is valid for data and dataSets because all three lists were built in the same
		// order; -1 means the device is not plotted.
		int i = devices.indexOf(device);
		if (i != -1) {
			// Existing points are first moved to a new refTime of now, so the new point lands near
			// x = 0 and older points move left.
			updateChartData();
			long time = device.getLastSeen() - refTime;
			data.get(i).add(new Entry((float) time / 1000f, device.getRssi()));
			((LineDataSet) dataSets.get(i)).notifyDataSetChanged();
			chart.getData().notifyDataChanged();
			chart.notifyDataSetChanged();
			// The range and view are reset after each update, so the window stays between 5 and 60
			// seconds wide and anchored at x = 0.
			chart.setVisibleXRangeMinimum(5f);
			chart.setVisibleXRangeMaximum(60f);
			chart.moveViewToX(0f);
		}
	}

	private void initChart() {
		chart.setDescription(null);
		chart.getAxisRight().setEnabled(false);
		chart.setHighlightPerTapEnabled(false);
		chart.setHighlightPerDragEnabled(false);
		chart.setExtraBottomOffset(15f);

		Legend legend = chart.getLegend();
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setWordWrapEnabled(true);
		legend.setDrawInside(false);
		legend.setTextSize(12f);
		legend.setFormSize(10f);
		legend.setXEntrySpace(10f);
		legend.setXOffset(-20f);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(10f);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setCenterAxisLabels(true);
		xAxis.setGranularityEnabled(true);
		xAxis.setGranularity(1f);
		xAxis.setAvoidFirstLastClipping(true);
		// X values are negative seconds, so the label negates them to show how long ago a point
		// was taken; e.g. -12.4 prints as 12.
		xAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return Integer.toString((int) -value);
			}
		});

		YAxis yAxis = chart.getAxisLeft();
		yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yAxis.setTextSize(10f);
		yAxis.setDrawAxisLine(true);
		yAxis.setDrawGridLines(true);
		// The Y range is fixed at -100 to 0, and its labels go through the scan_signal string.
		yAxis.setAxisMinimum(-100f);
		yAxis.setAxisMaximum(0f);
		yAxis.setGranularityEnabled(true);
		yAxis.setGranularity(1f);
		yAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return getString(R.string.scan_signal, (int) value);
			}
		});
	}

	private LineDataSet createDataSet(List<Entry> entries, String label) {
		LineDataSet dataSet = new LineDataSet(entries, label);
		dataSet.setDrawCircleHole(false);
		dataSet.setLineWidth(1.5f);
		dataSet.setCircleRadius(1.75f);
		// After the last color nextColor wraps to zero, so with more devices than COLORS entries
		// the colors repeat.
		dataSet.setColor(COLORS[nextColor++]);
		dataSet.setCircleColor(dataSet.getColor());
		if (nextColor == COLORS.length)
			nextColor = 0;
		return dataSet;
	}

	private void initChartData() {
		refTime = System.currentTimeMillis();
		data = new ArrayList<>(devices.size());
		dataSets = new ArrayList<>(devices.size());
		for (BleScanDevice device : devices) {
			List<BleScanDevice.RssiEntry> list = device.getRssiHistory().list();
			ArrayList<Entry> entries = new ArrayList<>(list.size());
			for (BleScanDevice.RssiEntry rssiEntry : list) {
				// E.g. a sample taken 2500 ms before refTime gets x = -2.5.
				long time = rssiEntry.time - refTime;
				entries.add(new Entry((float) time / 1000f, rssiEntry.rssi));
			}
			data.add(entries);
			// A local name from the manager overrides the advertised name; without either, the
			// label uses the not-available string, then appends the address in brackets.
			String deviceName = device.getName();
			DeviceLocalName localName = manager.getLocalName(device);
			if (localName != null)
				deviceName = localName.getLocalName();
			String name = (deviceName != null ? deviceName : getString(R.string.not_available)) + " [" + device.getAddress() + "]";
			dataSets.add(createDataSet(entries, name));
		}
		chartData = new LineData(dataSets);
		chartData.setDrawValues(false);
		chartData.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return Integer.toString((int) value);
			}
		});
		chart.setData(chartData);
		chart.setVisibleXRangeMinimum(5f);
		chart.setVisibleXRangeMaximum(60f);
		chart.moveViewToX(0f);
	}

	private void updateChartData() {
		long now = System.currentTimeMillis();
		// diff is zero or negative; e.g. refTime 10000 and now 12000 give diff = -2.0, so a point
		// at -2.5 moves to -4.5 and refTime becomes 12000.
		float diff = (float) (refTime - now) / 1000f;
		refTime = now;
		for (ArrayList<Entry> entries : data)
			for (Entry entry : entries)
				entry.setX(entry.getX() + diff);
	}

	/**
	 * A sample tagged with the column index of its device, so samples from all devices can be
	 * merged, sorted by time and still written to the right column.
	 */
	private static class CsvEntry extends BleScanDevice.RssiEntry implements Comparable<CsvEntry> {
		int index;

		public CsvEntry(long time, int rssi, int index) {
			super(time, rssi);
			this.index = index;
		}

		@Override
		public int compareTo(CsvEntry o) {
			return (int) (time - o.time);
		}
	}

	private String createCsvData() {
		ArrayList<CsvEntry> entries = new ArrayList<>();
		int index = 0;
		for (ArrayList<Entry> list : data) {
			for (Entry entry : list) {
				// Converts x back to absolute milliseconds; the int cast drops fractions of a
				// millisecond.
				long time = refTime + (int) (entry.getX() * 1000f);
				int rssi = (int) entry.getY();
				entries.add(new CsvEntry(time, rssi, index));
			}
			index++;
		}
		Collections.sort(entries);
		StringBuilder sb = new StringBuilder();
		sb.append("Time");
		for (ILineDataSet dataSet : dataSets) {
			sb.append(",");
			String label = dataSet.getLabel();
			// Labels containing commas, quotes or line breaks are wrapped in quotes with inner
			// quotes doubled, as CSV requires.
			if (label.contains(",") || label.contains("\"") || label.contains("\n") || label.contains("\r"))
				label = "\"" + label.replace("\"", "\"\"") + "\"";
			sb.append(label);
		}
		sb.append("\n");
		// Each sample gets its own row with the time and only its device's column filled; e.g.
		// with three devices, a sample of device 1 reads "12000,,-60,".
		for (CsvEntry entry : entries) {
			sb.append(entry.time);
			for (int i = 0; i < devices.size(); i++) {
				sb.append(",");
				if (i == entry.index)
					sb.append(entry.rssi);
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
