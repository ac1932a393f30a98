/*
 * Hosts the message screen. It reuses the MessageFragment already in fl_content after recreation,
 * or adds a new one, then creates a presenter that attaches itself to that fragment.
 */
package com.jalvebex.miroro.lite.view.message;

import android.os.Bundle;
import android.view.MotionEvent;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.utils.FragmentUtils;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;

public class MsgActivity extends BaseActivity
{
    private MessageFragment messageFragment = null;
    private MessagePresenterImpl presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        StatusBarUtil.setup(this);

        messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if(messageFragment == null)
        {
            messageFragment = MessageFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), messageFragment, R.id.fl_content);
        }
        // A new presenter is made on every onCreate, including after recreation, so a reused
        // fragment gets a fresh presenter before it resumes.
        presenter = new MessagePresenterImpl(messageFragment);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The fragment sees each event first. When it returns true, the activity's own dispatch is
        // skipped.
        if(messageFragment != null && messageFragment.dispatchTouchEvent(ev))
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

}
