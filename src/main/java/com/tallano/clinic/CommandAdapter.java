/*
 * Binds RequestCommand items to command_node rows showing a name, a formatted value and an icon,
 * all taken from each item's base info. When key_mus is British or US, getView parses the first
 * word of the value and converts it from metric according to data_type. It then replaces the text
 * with the converted number and unit, and any failure shows NO DATA. The icon map is static: the
 * first adapter built fills it, and all later instances share it.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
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

 /**
 * To display the list of commands with their data
 * 
 *
 */
public class CommandAdapter extends ArrayAdapter<RequestCommand> {
	public static final String COMMANDCODE = "code";
	
	/**
	 * Cached child views of one row, stored as the row's tag so reused rows skip findViewById.
	 */
	public class ViewHolder{
		TextView title;
		TextView value;
		ImageView thumb;
	}
	
	private Activity mActivity;
	/**
	 * Static and filled only while null, so it is built from the first adapter's activity
	 * resources and shared by every later instance.
	 */
	private static Map<String, Drawable> mImages = null;  
	
	
	public CommandAdapter(final Activity activity, final List<RequestCommand> items) {
		super(activity, R.layout.command_node, items);
		
		this.mActivity	= activity;
		if (mImages == null) {
			mImages = new HashMap<String, Drawable>();
			
			// Keys are icon_type values. A type not put here makes get return null, which clears
			// the row's icon.
			mImages.put(Constant.ICONTYPE_DEFAULT, mActivity.getResources().getDrawable(android.R.drawable.btn_star));
			mImages.put(Constant.ICONTYPE_FUEL, mActivity.getResources().getDrawable(R.drawable.ic_fuel));
			mImages.put(Constant.ICONTYPE_GIS, mActivity.getResources().getDrawable(R.drawable.ic_gps));
			mImages.put(Constant.ICONTYPE_SPEED, mActivity.getResources().getDrawable(R.drawable.ic_meter));
			
			mImages.put(Constant.ICONTYPE_TEMP, mActivity.getResources().getDrawable(R.drawable.ic_temp));
			mImages.put(Constant.ICONTYPE_DTC, mActivity.getResources().getDrawable(R.drawable.ic_dtc));
			mImages.put(Constant.ICONTYPE_STOPWATCH, mActivity.getResources().getDrawable(R.drawable.ic_stopwatch));
			mImages.put(Constant.ICONTYPE_DISTANCE, mActivity.getResources().getDrawable(R.drawable.ic_distance));
			
			mImages.put(Constant.ICONTYPE_PERCENT, mActivity.getResources().getDrawable(R.drawable.ic_percent));
			mImages.put(Constant.ICONTYPE_ANGLE, mActivity.getResources().getDrawable(R.drawable.ic_angle));
			mImages.put(Constant.ICONTYPE_BAR, mActivity.getResources().getDrawable(R.drawable.ic_bar));
			mImages.put(Constant.ICONTYPE_MAF, mActivity.getResources().getDrawable(R.drawable.ic_maf));
			
			mImages.put(Constant.ICONTYPE_VOLTAGE, mActivity.getResources().getDrawable(R.drawable.ic_voltage));
			mImages.put(Constant.ICONTYPE_METER, mActivity.getResources().getDrawable(R.drawable.ic_meter));
		}
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		View vi= convertView;
		ViewHolder holder;
		// A row is inflated only when no reused view is passed in; otherwise its holder comes from
		// the tag.
		if(vi == null) {
			LayoutInflater inflater	= mActivity.getLayoutInflater();
			vi						= inflater.inflate(R.layout.command_node, null);
			
			holder	= new ViewHolder();
			holder.thumb = (ImageView)vi.findViewById(R.id.icon);
			holder.title = (TextView)vi.findViewById(R.id.commandName);
			holder.value = (TextView)vi.findViewById(R.id.commandData);
			
			vi.setTag(holder);
		}  else {
			holder	= (ViewHolder)vi.getTag();
		}
		
		RequestCommand item	= getItem(position);
		// If the item or its base info is null, the view is returned with whatever it already
		// showed.
		if(item != null) {
			final ContentValues cv = item.getBaseInfo();
			if (cv != null) {
				
				// get the red minimize
				cv.getAsString("red_min");	
				// get the yellow minimize
				cv.getAsString("yellow_min");	
				// get the yellow maximize
				cv.getAsString("yellow_max");	
				// get the red maximize
				cv.getAsString("red_max");
				String iconType = cv.getAsString("icon_type");
				
				String formatData = item.getFormatData();
				
				String mus = PreferencesActivity.getStr(mActivity, "key_mus", "");
				
				// Conversion runs only when a unit system is set and the value is real data;
				// otherwise formatData is shown as given.
				if (StringUtils.hasLength(mus) 
						&& StringUtils.hasLength(formatData) && !formatData.equals("NO DATA")) {
					String datatype = cv.getAsString("data_type");
					// Only the first space-separated word is parsed; for "90 km/h", for instance,
					// only "90" is used.
					String[] formats = formatData.trim().split(" ");
					if (formats != null && formats.length > 0) {
						String f = formats[0].trim();
						try {
							// "--" marks a missing reading and is shown without a unit.
							if (f.equals("--")) {
								formatData = "--";
							} else {
								
								// data is not HEX, that is to say include the number format
								if (!datatype.equals(Constant.DATATYPE_STRING)) {
									double db = Double.parseDouble(f);
									
									// A data type not matched by any branch keeps its original
									// text.
									if (mus.equals("British")) {
										if (datatype.equals(Constant.DATATYPE_C2F)) { // temp transform from °C to °F
											// For example, 100 °C gives 9*100/5+32 = 212.00 °F.
											double df = (9.0 * db / 5.0) + 32.0;
											
											// %5.2f gives two decimals with a minimum width of 5,
											// so 3.5 prints as " 3.50".
											formatData = String.format("%5.2f", df) + " \u00b0F";
										} else if (datatype.equals(Constant.DATATYPE_KM2MILE)) { // distance transform from km to mile
											double df = 0.6214 * db;
											
											formatData = String.format("%5.2f", df) + " mile";
											
										} else if (datatype.equals(Constant.DATATYPE_L2G)) { // volume -> gallon
											// Divides by 4.5456 litres per gallon here; the US
											// branch divides by 3.7853.
											double df = db / 4.5456;
											
											formatData = String.format("%5.2f", df) + " gallon";
										} else if (datatype.equals(Constant.DATATYPE_KMPH2MPH)) { // speed						
											double df = 0.6214 * db;
											
											formatData = String.format("%5.2f", df) + " mph";
										} else if (datatype.equals(Constant.DATATYPE_KPA2PSI)) { // kPa -> psi 
											double df = 0.145 * db;
											
											formatData = String.format("%5.2f", df) + " psi";
										} else if (datatype.equals(Constant.DATATYPE_LP100KM2MPG)) { // fuel consumption -> mpg(gallon) 
											// Readings above 0 and below 0.1 L/100km show "-- mpg"
											// instead of dividing by them.
											if (db > 0.0d && db < 0.1d) {
												formatData = "-- mpg";
											} else {
												// For example, 8 L/100km gives 282.35/8 = 35.29 mpg.
												double df = 282.35 / db;
												
												formatData = String.format("%5.2f", df) + " mpg";
											}
											
										}
									} else if (mus.equals("US")) {
										if (datatype.equals(Constant.DATATYPE_C2F)) { // temp transform from °C to °F
											double df = (9.0 * db / 5.0) + 32.0;
											
											formatData = String.format("%5.2f", df) + " \u00b0F";
										} else if (datatype.equals(Constant.DATATYPE_KM2MILE)) { // distance transform from km to mile
											double df = 0.6214 * db;
											
											formatData = String.format("%5.2f", df) + " mile";
											
										} else if (datatype.equals(Constant.DATATYPE_L2G)) { // volume -> gallon
											double df = db / 3.7853;
											
											formatData = String.format("%5.2f", df) + " gallon";
										} else if (datatype.equals(Constant.DATATYPE_KMPH2MPH)) { // speed						
											double df = 0.6214 * db;
											
											formatData = String.format("%5.2f", df) + " mph";
										} else if (datatype.equals(Constant.DATATYPE_KPA2PSI)) { // kPa -> psi 
											double df = 0.145 * db;
											
											formatData = String.format("%5.2f", df) + " psi";
										} else if (datatype.equals(Constant.DATATYPE_LP100KM2MPG)) { // fuel consumption -> mpg(gallon) 
											if (db > 0.0d && db < 0.1d) {
												formatData = "-- mpg";
											} else {
												// The US constant gives a lower figure: 8 L/100km
												// becomes 235.2156/8 = 29.40 mpg.
												double df = 235.2156 / db;
												
												formatData = String.format("%5.2f", df) + " mpg";
											}
											
										}
									}
									
								}
							}
							
						} catch (Exception e) {
							// A number that fails to parse, or any other exception during
							// conversion, is shown as NO DATA.
							formatData = "NO DATA";
						}
					}
				} 
				
				// get the name of command
				String name	= cv.getAsString("name");
				
				// An empty name, value or icon type leaves that view as it was, which on a reused
				// row is the previous item's content.
				if (StringUtils.hasLength(name)) {
					holder.title.setText(name);
				}
				
				if (StringUtils.hasLength(formatData)) {
					holder.value.setText(formatData);
				}
				
				if (StringUtils.hasLength(iconType)) {
					holder.thumb.setImageDrawable(mImages.get(iconType));
				}
			}
		}
		return vi;
	}
	
}
