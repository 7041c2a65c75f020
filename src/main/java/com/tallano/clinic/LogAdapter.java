/*
 * Turns each row's "log" value, a comma-separated record, into three lines: locations, total and
 * parking times, then instance and fuel figures. Seven-field records carry both locations and have
 * their three numbers rounded to two decimals. Six-field records take the start from the row's
 * update_time and show the numbers as stored. Any other field count, or an absent log, leaves the
 * no_data string and two dashes.
 */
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

	/**
	 * Used for the layout inflater and for string lookups.
	 */
	private Activity mActivity;

	public LogAdapter(Activity activity, List<ContentValues> items) {
		super(activity, R.layout.log0_item, items);
		this.mActivity = activity;
	}

	/**
	 * Splits milliseconds into h:m:s with no zero padding, so 3,725,000 ms gives "1:2:5". Hours
	 * are not wrapped, so 61 hours shows as 61.
	 */
	private String convertTime(long millis) {
		Long tmp = millis / 1000L;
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
		// Each call inflates a fresh row.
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
				// split drops trailing empty fields, so "1,2,3,4,5,," yields five parts and the
				// row keeps its defaults.
				final String[] sublogs = log.split(",");

				// sub logs format: totalInstance, totalFuel,
				// parkingFuel, parkingTime, totalTime,beforeLocation,
				// afterLocation
				if (sublogs != null && sublogs.length == 7) {
					top = new StringBuilder(sublogs[5]).append(" -->")
							.append(sublogs[6]).toString();

					long totalTimeMillis = 0, parkingTimeMillis = 0;
					String totalTime = "", parkingTime = "";
					try {
						// Times are stored as decimal milliseconds and rounded; a parse failure
						// leaves that time empty, not the row.
						totalTimeMillis = Math.round(Double.parseDouble(sublogs[4]));
						totalTime = convertTime(totalTimeMillis);
					} catch (Exception ex) {
					}
					try {
						parkingTimeMillis = Math.round(Double.parseDouble(sublogs[3]));
						parkingTime = convertTime(parkingTimeMillis);
					} catch (Exception ex) {
					}

					// If any of the three numbers fails to parse, middle and bottom both stay
					// "--", even when the times parsed.
					try {
						String totalInstance, totalFuel, parkingFuel;
						// Formatting uses the default locale, so 12.345 may show as 12.35 or
						// 12,35.
						totalInstance = String.format("%.2f",
								Double.parseDouble(sublogs[0]));
						totalFuel = String.format("%.2f",
								Double.parseDouble(sublogs[1]));
						parkingFuel = String.format("%.2f",
								Double.parseDouble(sublogs[2]));

						middle = new StringBuilder(
								mActivity.getString(R.string.total_time))
								.append(totalTime)
								.append(mActivity
										.getString(R.string.parking_time))
								.append(parkingTime).toString();
						bottom = new StringBuilder(
								mActivity.getString(R.string.total_instance))
								.append(totalInstance)
								.append(mActivity
										.getString(R.string.total_fuel))
								.append(totalFuel)
								.append(mActivity
										.getString(R.string.parking_fuel))
								.append(parkingFuel).toString();
					} catch (Exception ex) {
					}
				}

				// sub logs format: totalInstance, totalFuel, parkingFuel,
				// parkingTime, totalTime,afterLocation
				if (sublogs != null && sublogs.length == 6) {
					String time = item.getAsString("update_time");
					// With no update_time, String.valueOf gives the text "null" as the start.
					top = new StringBuilder(String.valueOf(time)).append(" -->")
							.append(sublogs[5]).toString();

					long totalTimeMillis = 0, parkingTimeMillis = 0;
					String totalTime = "", parkingTime = "";
					try {
						totalTimeMillis = Math.round(Double.parseDouble(sublogs[4]));
						totalTime = convertTime(totalTimeMillis);
					} catch (Exception ex) {
					}
					try {
						parkingTimeMillis = Math.round(Double.parseDouble(sublogs[3]));
						parkingTime = convertTime(parkingTimeMillis);
					} catch (Exception ex) {
					}

					// Built without a try, so these rows always show the time labels, with empty
					// times where parsing failed.
					middle = new StringBuilder(
							mActivity.getString(R.string.total_time))
							.append(totalTime)
							.append(mActivity.getString(R.string.parking_time))
							.append(parkingTime).toString();
					// The fields are appended as stored, without rounding.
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
