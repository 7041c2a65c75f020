/*
 * Fragment that builds a black, full-size grid in code inside a vertical LinearLayout and fills it
 * with CommandTextAdapter cells for a list of command codes. The codes come from
 * "key_scene_clinic_1_items" split on "::". When that preference is unset or empty they come from
 * CommandScene.SCENE_VIEWS for the content key. The column width comes from
 * "key_scene_clinic_1_size", and the content key survives recreation through the instance-state
 * bundle.
 */
package com.tallano.clinic.frame;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tallano.clinic.CommandScene;
import com.tallano.clinic.CommandTextAdapter;

import java.util.Arrays;

public class TextFragment extends Fragment {

    private static final String KEY_CONTENT = "TextFragment:Content"; 

	private String mContent = "???";
	
    /**
     * Factory method for this fragment class. Constructs a new fragment for the given content.
     */
    public static TextFragment newInstance(String content) {
    	TextFragment fragment = new TextFragment();
    	// The key is set on the field rather than in arguments, so only the saved instance state
    	// carries it across recreation.
    	fragment.mContent = content;
        return fragment;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// The default is an empty string, which passes the null check but makes parseInt throw.
    	// The width then stays at 200, as it does for any non-integer value.
    	String str_clinic_1_size = sp.getString("key_scene_clinic_1_size", "");
    	int clinic_1_size = 200;
    	if(null != str_clinic_1_size){
    		try {
    			clinic_1_size = Integer.parseInt(str_clinic_1_size);
			} catch (Exception e) {
			}
    	}
    	
    	// 设置一个 grid view
    	GridView gv = new GridView(getActivity());
    	LinearLayout.LayoutParams gvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	gv.setLayoutParams(gvParams);
    	gv.setGravity(Gravity.CENTER);
    	gv.setHorizontalSpacing(5);
    	// With auto-fit and stretched columns, the width sets how many columns fit. On a grid 1080
    	// pixels wide with 5-pixel spacing, a width of 200 gives five columns, each stretched to
    	// fill the row.
    	gv.setNumColumns(GridView.AUTO_FIT);
    	gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    	gv.setVerticalSpacing(5);
    	gv.setBackgroundColor(Color.BLACK);

    	// 设置一个布局
    	LinearLayout layout = new LinearLayout(getActivity());
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
    			LinearLayout.LayoutParams.MATCH_PARENT);
    	layout.setLayoutParams(layoutParams);
    	layout.setOrientation(LinearLayout.VERTICAL);
    	layout.addView(gv);
    	
    	// 设置 column width
    	gv.setColumnWidth(clinic_1_size);
    	
		// get all items
		String clinic_1_items = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).getString(
						"key_scene_clinic_1_items", null);
		if (clinic_1_items != null && clinic_1_items.length() > 0) {
			String[] savedCodes = clinic_1_items.split("::");
			// A value made only of "::" splits into an empty array, so no adapter is set and the
			// grid stays empty.
			if (savedCodes != null && savedCodes.length > 0) {
				gv.setAdapter(new CommandTextAdapter(getActivity(), Arrays
						.asList(savedCodes)));
			}
		} else {
			// With no saved codes, the grid shows the scene's default codes for the current
			// content key.
			gv.setAdapter(new CommandTextAdapter(getActivity(), Arrays
					.asList(CommandScene.SCENE_VIEWS.get(mContent))));
		}
		
		return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The content key is saved so that onCreate can restore it after recreation.
        outState.putString(KEY_CONTENT, mContent);
    }

}
