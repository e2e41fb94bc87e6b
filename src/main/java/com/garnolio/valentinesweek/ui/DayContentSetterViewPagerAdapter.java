/*
 * Supplies the two pages of a day's content: position 0 is the left content fragment and position
 * 1 the right, both built from the same action and mode. The page count comes from the static
 * totalPage, which every instance shares, so changing it affects every pager using this adapter.
 */
package com.garnolio.valentinesweek.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class DayContentSetterViewPagerAdapter extends FragmentPagerAdapter {

    private Context _context;
    public static int totalPage = 2;
    private String action;
    private String mode;

    public DayContentSetterViewPagerAdapter(Context context,
                                            FragmentManager fm, String action, String mode) {
        super(fm);
        this._context = context;
        this.action = action;
        this.mode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 and 1 returns an empty Fragment. FragmentPagerAdapter calls getItem
        // only when the manager has no fragment for that position yet.
        Fragment f = new Fragment();
        switch (position) {
            case 0:
                f = DayFragmentOneContentLeft.newInstance(action, mode);
                break;
            case 1:
                f = DayFragmentOneContentRight.newInstance(action, mode);
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return totalPage;
    }

}
