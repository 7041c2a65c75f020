package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LogAdapter extends ArrayAdapter<ContentValues> {

	private Activity mActivity;

	public LogAdapter(Activity activity, List<ContentValues> items) {
		super(activity, R.layout.log0_item, items);
		this.mActivity = activity;
	}

	/**
	 * Splits milliseconds into h:m:s with no zero padding, so 3,725,000 ms gives "1:2:5". Hours
	 * are not wrapped, so 61 hours shows as 61.
	 */
	private String convertTime(long rd) {
		Long tmp = rd / 1000L;
		Long second = tmp % 60;
		tmp = tmp / 60;
		Long minute = tmp % 60;
		tmp = tmp / 60;
		Long hour = tmp;
		return (new StringBuilder(hour.toString()).append(":")
				.append(minute.toString()).append(":")
				.append(second.toString())).toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// A new row is inflated on every call, and convertView is not reused.
		View row = inflater.inflate(R.layout.log0_item, null);

		ContentValues item = getItem(position);
		if (item != null) {
			String top = mActivity.getString(R.string.no_data);
			String middle = "--";
			String bottom = "--";
			TextView topTV = (TextView) row.findViewById(R.id.log_top);
			TextView middleTV = (TextView) row.findViewById(R.id.log_middle);
			TextView bottomTV = (TextView) row.findViewById(R.id.log_bottom);

			String log = item.getAsString("log");
			if (log != null && log.length() > 0) {
				// Seven fields carry both locations. Six fields carry only the end location, and
				// the row's update_time is used as the start. Any other count keeps the
				// placeholders.
				final String[] sublogs = log.split(",");

				// sub logs format: totalInstance, totalFuel,
				// parkingFuel, parkingTime, totalTime,beforeLocation,
				// afterLocation
				if (sublogs != null && sublogs.length == 7) {
					top = new StringBuilder(sublogs[5]).append(" -->")
							.append(sublogs[6]).toString();

					long l4 = 0, l3 = 0;
					String log4 = "", log3 = "";
					try {
						// The fields are rounded to long and treated as milliseconds. A field that
						// fails to parse leaves its time text empty.
						l4 = Math.round(Double.parseDouble(sublogs[4]));
						log4 = convertTime(l4);
					} catch (Exception ex) {
					}
					try {
						l3 = Math.round(Double.parseDouble(sublogs[3]));
						log3 = convertTime(l3);
					} catch (Exception ex) {
					}

					// If any of the three numbers fails to parse, both middle and bottom keep
					// "--".
					try {
						String s0, s1, s2;
						s0 = String.format("%.2f",
								Double.parseDouble(sublogs[0]));
						s1 = String.format("%.2f",
								Double.parseDouble(sublogs[1]));
						s2 = String.format("%.2f",
								Double.parseDouble(sublogs[2]));

						middle = new StringBuilder(
								mActivity.getString(R.string.total_time))
								.append(log4)
								.append(mActivity
										.getString(R.string.parking_time))
								.append(log3).toString();
						bottom = new StringBuilder(
								mActivity.getString(R.string.total_instance))
								.append(s0)
								.append(mActivity
										.getString(R.string.total_fuel))
								.append(s1)
								.append(mActivity
										.getString(R.string.parking_fuel))
								.append(s2).toString();
					} catch (Exception ex) {
					}
				}

				// sub logs format: totalInstance, totalFuel, parkingFuel,
				// parkingTime, totalTime,afterLocation
				if (sublogs != null && sublogs.length == 6) {
					String time = item.getAsString("update_time");
					top = new StringBuilder(String.valueOf(time)).append(" -->")
							.append(sublogs[5]).toString();

					long l4 = 0, l3 = 0;
					String log4 = "", log3 = "";
					try {
						l4 = Math.round(Double.parseDouble(sublogs[4]));
						log4 = convertTime(l4);
					} catch (Exception ex) {
					}
					try {
						l3 = Math.round(Double.parseDouble(sublogs[3]));
						log3 = convertTime(l3);
					} catch (Exception ex) {
					}

					middle = new StringBuilder(
							mActivity.getString(R.string.total_time))
							.append(log4)
							.append(mActivity.getString(R.string.parking_time))
							.append(log3).toString();
					// In the six-field form, the raw strings are shown without two-decimal
					// formatting.
					bottom = new StringBuilder(
							mActivity.getString(R.string.total_instance))
							.append(sublogs[0])
							.append(mActivity.getString(R.string.total_fuel))
							.append(sublogs[1])
							.append(mActivity.getString(R.string.parking_fuel))
							.append(sublogs[2]).toString();
				}
			}
			topTV.setText(top);
			middleTV.setText(middle);
			bottomTV.setText(bottom);
		}
		return row;
	}
}
