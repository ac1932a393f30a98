/*
 * Hosts the home screen: the activity inflates its layout, puts a HomeFragment into the fl_home
 * container, builds a HomePresenter around that fragment, and offers each touch and key-down event
 * to the fragment first, falling back to the default activity handling only when the fragment
 * returns false.
 */
package com.jalvebex.miroro.lite.view.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.utils.FragmentUtils;

public class HomeActivity extends BaseActivity
{
    private HomeFragment homeFragment = null;

    private HomePresenter presenter = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        // The fragment manager can already hold a fragment in fl_home when the activity is
        // recreated; reusing it avoids adding a second copy on top.
        homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.fl_home);
        if (homeFragment == null)
        {
            homeFragment = HomeFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), homeFragment, R.id.fl_home);
        }
        presenter = new HomePresenter(homeFragment);
    }

    public HomeFragment getHomeFragment()
    {
        return this.homeFragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A null fragment counts as not handled, so the superclass still receives the event.
        boolean handled = false;
        if (homeFragment != null)
        {
            handled = homeFragment.dispatchTouchEvent(ev);
        }
        if (handled)
        {
            return true;
        } else
        {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (homeFragment != null)
        {
            handled = homeFragment.onKeyDown(keyCode, event);
        }
        if (handled)
        {
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
}
