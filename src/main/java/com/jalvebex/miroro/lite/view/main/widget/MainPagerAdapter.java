/*
 * Supplies a view pager with two fixed pages: the MainFragment instance at position 0 and the
 * HomeFragment instance at position 1. Both are handed in by the caller and returned as-is on
 * every request.
 */
package com.jalvebex.miroro.lite.view.main.widget;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvebex.miroro.lite.view.home.HomeFragment;
import com.jalvebex.miroro.lite.view.main.MainFragment;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    public static int MAIN_TAB_INDEX = 0;
    public static int MESSAGE_TAB_INDEX = 1;

    private int pageCount = 2;

    private MainFragment mainFragment;
    private HomeFragment homeFragment;

    public MainPagerAdapter(@NonNull FragmentManager fm, @NonNull MainFragment mainFragment,
                            @NonNull HomeFragment homeFragment)
    {
        super(fm);
        this.mainFragment = mainFragment;
        this.homeFragment = homeFragment;
    }

    @Override
    public Fragment getItem(int position)
    {
        if(position == MAIN_TAB_INDEX)
        {
            return mainFragment;
        }
        else if(position == MESSAGE_TAB_INDEX)
        {
            return homeFragment;
        }
        // Only reached for positions other than the two index fields. With a count of 2 the pager
        // asks only for 0 and 1.
        return null;
    }

    @Override
    public int getCount()
    {
        return pageCount;
    }
}
