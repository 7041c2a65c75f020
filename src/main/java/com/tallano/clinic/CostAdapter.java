/*
 * Renders each cost ContentValues, the summary row included, as a row with a type icon, a top line
 * of type name, sum and money, and a bottom line of time and note. The type string picks both the
 * icon from a static image table and the label from CostActivity.TYPES, so it must be a valid
 * index into TYPES for the text to appear.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CostAdapter extends ArrayAdapter<ContentValues> {
    
    // Icons for each cost type
    private static SparseArray<Drawable> mImages = null;
    
    // Need a Activity Context to access the Layout
    private Activity mActivity;
    
    /**
     * Constructor of this Adapter
     * 
     * @param activity
     * @param items
     */
    public CostAdapter(Activity activity,  List<ContentValues> items) {
        super(activity, R.layout.cost_item, items);
        mActivity = activity;
        
        // Icons are built once and shared by every adapter; types 0 and 7 use the app logo, and a
        // type with no entry gets a null drawable, which leaves the image empty.
        if (mImages == null) {
            mImages = new SparseArray<Drawable>();
            mImages.put(0, activity.getResources().getDrawable(R.drawable.app_logo));
            mImages.put(1, activity.getResources().getDrawable(R.drawable.ic_costtype_fuel));
            mImages.put(2, activity.getResources().getDrawable(R.drawable.ic_costtype_maintain));
            mImages.put(3, activity.getResources().getDrawable(R.drawable.ic_costtype_park));
            mImages.put(4, activity.getResources().getDrawable(R.drawable.ic_costtype_fine));
            mImages.put(5, activity.getResources().getDrawable(R.drawable.ic_costtype_insurance));
            mImages.put(6, activity.getResources().getDrawable(R.drawable.ic_costtype_wash));
            mImages.put(7, activity.getResources().getDrawable(R.drawable.app_logo));
        }
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position; convertView is never reused.
        View row = null;
        
        // Each row in the list stores a cost record
        row = mActivity.getLayoutInflater().inflate(
               R.layout.cost_item, null);
        
        ContentValues item = this.getItem(position);
        if(item != null) {  
            String time = item.getAsString("update_time");
            String type = item.getAsString("type");
            String money = item.getAsString("money");
            String sum = item.getAsString("sum");
            String note = item.getAsString("note");
            
            TextView topTV = (TextView) row.findViewById(R.id.cost_top);
            TextView bottomTV = (TextView) row.findViewById(R.id.cost_bottom);
            ImageView iv = (ImageView) row.findViewById(R.id.cost_type_logo);
            
            try {
                // A type that is not an integer or is past the end of TYPES throws here, and the
                // row keeps its layout defaults; type 2 shows icon 2 and the label TYPES.get(2).
                int idx = Integer.parseInt(type);
                
                iv.setImageDrawable(mImages.get(idx));
                
                String temp = CostActivity.TYPES.get(idx);
                // Five spaces separate label, sum and money on the top line.
                temp += ("     " + sum);
                temp += "     " + money;
                topTV.setText(temp);
                bottomTV.setText(time + "  " + note);
            } catch (Exception e) {}
            
        }
        
        return row;
    }
    
}
