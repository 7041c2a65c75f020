/*
 * Backs a grid of live command readings, where each item is a command code resolved against
 * CommandManager.CURRENT_COMMANDS each time a cell is drawn. getView reuses cells through a
 * ViewHolder and clears them first. When the "key_mus" preference is set, it converts the metric
 * reading to British or US units. It then colours the value by the red and yellow thresholds,
 * compared against the unconverted reading, and sets an icon from a static drawable cache. It also
 * makes the title open a detail screen: code "03" opens DTCDescriptionActivity and any other code
 * opens CommandDescriptionActivity, both receiving the code under COMMANDCODE.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class CommandGridAdapter extends ArrayAdapter<String> {
	/**
	 * Intent extra key, shared with CommandDescriptionActivity, which reads the clicked command's
	 * code from it.
	 */
	public final static String COMMANDCODE = "code";
	private Activity mActivity;
	/**
	 * The cache is static and shared by every instance. Only the first constructor fills it, so
	 * later adapters reuse the drawables loaded through that first activity. Keys are the
	 * "icon_type" strings from a command's base info.
	 */
	private static Map<String, Drawable> mImages = null;

	public CommandGridAdapter(Activity activity, List<String> items) {
		super(activity, R.layout.command_node, items);
		mActivity = activity;
		if (mImages == null) {
			mImages = new HashMap<String, Drawable>();
			mImages.put(Constant.ICONTYPE_DEFAULT, mActivity.getResources().getDrawable(
					android.R.drawable.btn_star));
			mImages.put(Constant.ICONTYPE_FUEL, mActivity.getResources().getDrawable(
					R.drawable.ic_fuel));
			mImages.put(Constant.ICONTYPE_GIS, mActivity.getResources().getDrawable(
					R.drawable.ic_gps));
			mImages.put(Constant.ICONTYPE_SPEED, mActivity.getResources().getDrawable(
					R.drawable.ic_meter));
			mImages.put(Constant.ICONTYPE_TEMP, mActivity.getResources().getDrawable(
					R.drawable.ic_temp));
			mImages.put(Constant.ICONTYPE_DTC, mActivity.getResources().getDrawable(
					R.drawable.ic_dtc));
			mImages.put(Constant.ICONTYPE_STOPWATCH, mActivity.getResources().getDrawable(
					R.drawable.ic_stopwatch));
			mImages.put(Constant.ICONTYPE_DISTANCE, mActivity.getResources().getDrawable(
					R.drawable.ic_distance));
			mImages.put(Constant.ICONTYPE_PERCENT, mActivity.getResources().getDrawable(
					R.drawable.ic_percent));
			mImages.put(Constant.ICONTYPE_ANGLE, mActivity.getResources().getDrawable(
					R.drawable.ic_angle));
			mImages.put(Constant.ICONTYPE_BAR, mActivity.getResources().getDrawable(
					R.drawable.ic_bar));
			mImages.put(Constant.ICONTYPE_MAF, mActivity.getResources().getDrawable(
					R.drawable.ic_maf));
			mImages.put(Constant.ICONTYPE_VOLTAGE, mActivity.getResources().getDrawable(
					R.drawable.ic_voltage));
			// The speed and meter icon types both map to the same ic_meter drawable.
			mImages.put(Constant.ICONTYPE_METER, mActivity.getResources().getDrawable(
					R.drawable.ic_meter));
		}
	}

	/**
	 * Holds a cell's three child views in the cell's tag, so findViewById runs once per inflated
	 * cell rather than on every redraw.
	 */
	public class ViewHolder {
		TextView title;
		TextView value;
		ImageView thumb;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = mActivity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.command_node, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.commandName);
			holder.value = (TextView) convertView
					.findViewById(R.id.commandData);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled cell is cleared first, so nothing of the command it showed before stays.
		holder.title.setText("");
		holder.title.setOnClickListener(null);
		holder.value.setText("");
		holder.value.setBackgroundColor(Color.TRANSPARENT);
		holder.thumb.setImageDrawable(null);

		// Items are command codes. A code not present in the map leaves the cleared cell blank.
		RequestCommand item = CommandManager.CURRENT_COMMANDS.get(getItem(position));

		if (item != null) {
			ContentValues cv = item.getBaseInfo();
			if (cv != null) {
				String redMin = cv.getAsString("red_min");
				String yellowMin = cv.getAsString("yellow_min");
				String yellowMax = cv.getAsString("yellow_max");
				String redMax = cv.getAsString("red_max");
				String iconType = cv.getAsString("icon_type");
				final String code = item.getCode();
				String formatData = item.getFormatData();

				// An empty preference skips conversion, and the value is shown exactly as
				// received.
				String mus = PreferencesActivity.getStr(mActivity,
						"key_mus", "");

				// Convert metric values to the chosen measurement system
				if(StringUtils.hasLength(mus) && StringUtils.hasLength(formatData) && !formatData.equals("NO DATA")) {
					String datatype = cv.getAsString("data_type");
					// Format data is expected as a number followed by a unit, such as "20 C". Only
					// the first token is parsed, and the unit is rebuilt from the data type.
					String[] formats = formatData.trim().split(" ");
					if(formats != null && formats.length > 0) {
						String f = formats[0].trim();
						try {
							if(f.equals("--")) {
								formatData = "--";
							} else {
								// String-typed readings, and data types not matched below, keep
								// their received text.
								if(!datatype.equals(Constant.DATATYPE_STRING)) {
									double db = Double.parseDouble(f);
									if(mus.equals("British")) {
										if(datatype.equals(Constant.DATATYPE_C2F)) {
											// For example, 20 becomes 9*20/5+32 = 68, which is
											// shown as "68.00 °F". "%5.2f" pads the number to at
											// least five characters.
											double df = 9 * db / 5 + 32;
											formatData = String.format("%5.2f", df) + " °F";
										} else if(datatype.equals(Constant.DATATYPE_KM2MILE)) {
											double df =  db * 0.6214;
											formatData = String.format("%5.2f", df) + " mile";
										} else if(datatype.equals(Constant.DATATYPE_L2G)) {
											// Divides by the litres in an imperial gallon here;
											// the US branch below uses 3.7853.
											double df = db / 4.5456;
											formatData = String.format("%5.2f", df) + " gallon";
										} else if(datatype.equals(Constant.DATATYPE_KMPH2MPH)) {
											double df = db * 0.6214;
											formatData = String.format("%5.2f", df) + " mph";
										} else if(datatype.equals(Constant.DATATYPE_KPA2PSI)) {
											double df = db * 0.145;
											formatData = String.format("%5.2f", df) + " psi";
										} else if(datatype.equals(Constant.DATATYPE_LP100KM2MPG)) {
											// Readings from 0 up to 0.1 would give a huge or infinite
											// mpg, so a placeholder is shown instead.
											if(db >= 0 && db < 0.1) {
												formatData = "-- mpg";
											} else {
												// Converts litres per 100 km by dividing a constant
												// by the reading. For example, 8 gives 282.35/8 ≈
												// 35.29 mpg here, and 235.2156/8 ≈ 29.40 mpg in the
												// US branch.
												double df = 282.35 / db;
												formatData = String.format("%5.2f", df) + " mpg";
											}
										}
									} else if(mus.equals("US")) {
										if(datatype.equals(Constant.DATATYPE_C2F)) {
											double df = 9 * db / 5 + 32;
											formatData = String.format("%5.2f", df) + " °F";
										} else if(datatype.equals(Constant.DATATYPE_KM2MILE)) {
											double df =  db * 0.6214;
											formatData = String.format("%5.2f", df) + " mile";
										} else if(datatype.equals(Constant.DATATYPE_L2G)) {
											double df = db / 3.7853;
											formatData = String.format("%5.2f", df) + " gallon";
										} else if(datatype.equals(Constant.DATATYPE_KMPH2MPH)) {
											double df = db * 0.6214;
											formatData = String.format("%5.2f", df) + " mph";
										} else if(datatype.equals(Constant.DATATYPE_KPA2PSI)) {
											double df = db * 0.145;
											formatData = String.format("%5.2f", df) + " psi";
										} else if(datatype.equals(Constant.DATATYPE_LP100KM2MPG)) {
											if(db >= 0 && db < 0.1) {
												formatData = "-- mpg";
											} else {
												double df = 235.2156 / db;
												formatData = String.format("%5.2f", df) + " mpg";
											}
										}
									}
								}
							}
						} catch(Exception e) {
							// Any parse failure of the first token, such as "abc 12", replaces the
							// whole display text with "NO DATA".
							formatData = "NO DATA";
						}
					}
				}

				String name = cv.getAsString("name");
				
				if (StringUtils.hasLength(name)) {
					holder.title.setText(name);
				}

				// The listener captures the final code, so a reused cell opens the command it
				// shows now rather than the one it showed before.
				holder.title.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (StringUtils.hasLength(code)) {
							// Code "03" gets its own trouble-code screen; every other code gets
							// the generic field listing.
							if (code.equals("03")) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.putExtra(COMMANDCODE, code);
								intent.setClass(mActivity,
										DTCDescriptionActivity.class);
								mActivity.startActivity(intent);
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.putExtra(COMMANDCODE, code);
								intent.setClass(mActivity,
										CommandDescriptionActivity.class);
								mActivity.startActivity(intent);
							}
						}
					}
				});
				
				if (StringUtils.hasLength(formatData)) {
					holder.value.setText(formatData);

					// The alarm thresholds are metric, so they are compared with the value as
					// received, not with the displayed one, which may be converted.
					Double dRedMin = null;
					Double dYellowMin = null;
					Double dYellowMax = null;
					Double dRedMax = null;

					try {
						if (StringUtils.hasLength(redMin)) {
							dRedMin = Double.parseDouble(redMin);
						}

						if (StringUtils.hasLength(yellowMin)) {
							dYellowMin = Double.parseDouble(yellowMin);
						}

						if (StringUtils.hasLength(yellowMax)) {
							dYellowMax = Double.parseDouble(yellowMax);
						}

						if (StringUtils.hasLength(redMax)) {
							dRedMax = Double.parseDouble(redMax);
						}

						// Uses the raw format data, so converted text such as "68.00 °F" is never
						// compared with metric thresholds.
						String[] splits = item.getFormatData().split(" ");

						if (splits != null) {
							// A non-numeric value such as "--" or "NO DATA" throws here and leaves
							// the background clear.
							Double value = Double.parseDouble(splits[0]);
							// Red Alarm
							if (dRedMin != null && dRedMax != null) {
								// The three checks run in order and each later match overwrites
								// the colour, so white beats yellow and yellow beats red. With red
								// 0–100 and yellow 10–90, a value of 120 turns red, 5 yellow, 50
								// white, and 10 white, since the boundary matches both the yellow
								// and white ranges.
								if (value < dRedMin || value > dRedMax) {
									holder.value.setBackgroundColor(Color.RED);
								}
							}

							if (dRedMin != null && dRedMax != null
									&& dYellowMin != null && dYellowMax != null) {
								if ((dRedMin <= value && value <= dYellowMin)
										|| (dYellowMax <= value && value <= dRedMax)) {
									holder.value.setBackgroundColor(Color.YELLOW);
								}
							}

							if (dYellowMin != null
									&& dYellowMax != null) {
								if (dYellowMin <= value && value <= dYellowMax) {
									holder.value.setBackgroundColor(Color.WHITE);
								}
							}
						}
					} catch (Exception e) {
					}
				}

				// An icon type with no cache entry yields a null drawable, so the thumbnail stays
				// empty.
				if (StringUtils.hasLength(iconType)) {
					holder.thumb.setImageDrawable(mImages.get(iconType));
				}
			}
		}

		return convertView;
	}
}
