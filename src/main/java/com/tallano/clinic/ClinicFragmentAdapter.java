/*
 * Supplies pages to a ViewPager from three page ids, clinic_0 to clinic_2, each tied to one
 * fragment kind. getItem and getPageTitle both take the position modulo three, so any page count
 * maps back onto those three ids. The count starts at three, and setCount can change it to any
 * value from 1 to 10.
 */
package com.tallano.clinic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallano.clinic.frame.TextChartFragment;
import com.tallano.clinic.frame.TextFragment;
import com.tallano.clinic.frame.WidgetFragment;

public class ClinicFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] CONTENT = new String[] { "clinic_0",
            "clinic_1", "clinic_2", };

    public static String[] getContent() {
        return CONTENT;
    }

    /**
     * This is the page count reported to the pager; it can exceed three, and extra pages repeat
     * the three kinds in order.
     */
    private int mCount = CONTENT.length;

    public ClinicFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Taking the position modulo 3 maps position 3 back to the widget kind; for example,
        // position 4 gives case 1, a TextFragment for clinic_1.
        switch (position % CONTENT.length) {
        case 0:
            fragment = WidgetFragment.newInstance(CONTENT[0]);
            break;
        case 1:
            fragment = TextFragment.newInstance(CONTENT[1]);
            break;
        case 2:
            fragment = TextChartFragment.newInstance(CONTENT[2]);
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 5 gives "clinic_2", which matches the TextChartFragment that getItem returns
        // for that position.
        return CONTENT[position % CONTENT.length];
    }

    public void setCount(int count) {
        // Counts outside 1 to 10 are ignored silently, keeping the old count without notifying the
        // pager.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
