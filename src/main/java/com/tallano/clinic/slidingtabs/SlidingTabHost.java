package com.tallano.clinic.slidingtabs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TabHost;

/**
 * A tab host whose tab strip slides sideways when the tabs don't fit (layout tabs); each tab shows
 * an activity.
 */
public class SlidingTabHost extends TabHost {

	public SlidingTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * One tab: its label with an icon that changes when pressed or current, and the activity it
	 * shows.
	 */
	public class SlidingTabSpec {
		private final TabSpec spec;
		private final String label;
		private final int icon;
		private final int icon2;

		/**
		 * An inner class, so newTabSpec(tag) and getResources() belong to the enclosing host. With
		 * one argument, the call resolves to TabHost.newTabSpec(String), not to this class's
		 * four-argument overload.
		 */
		private SlidingTabSpec(String tag, String label, int icon, int icon2) {
			spec = newTabSpec(tag);
			this.label = label;
			this.icon = icon;
			this.icon2 = icon2;
			// Until setBigIcon is called with another icon, the current tab shows the same icon as
			// an idle tab.
			setBigIcon(icon);
		}

		/** The icon shown while this tab is the current one. */
		public SlidingTabSpec setBigIcon(int bigIcon) {
			Resources res = getResources();
			StateListDrawable d = new StateListDrawable();
			// StateListDrawable picks the first state set that matches, so a current tab shows
			// bigIcon even while pressed. The empty set matches every state, so it must stay last
			// as the fallback.
			d.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(bigIcon));
			d.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(icon2));
			d.addState(new int[0], res.getDrawable(icon));
			spec.setIndicator(label, d);
			return this;
		}

		public SlidingTabSpec setContent(Intent intent) {
			spec.setContent(intent);
			return this;
		}
	}

	/** icon is the tab's icon, icon2 the one shown while it is pressed. */
	public SlidingTabSpec newTabSpec(String tag, String label, int icon, int icon2) {
		return new SlidingTabSpec(tag, label, icon, icon2);
	}

	public void addTab(SlidingTabSpec tab) {
		// The wrapped TabSpec already holds the indicator and content set through this wrapper.
		addTab(tab.spec);
	}
}
