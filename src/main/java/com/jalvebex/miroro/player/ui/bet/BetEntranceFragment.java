/*
 * Hosts a bet list screen as a fixed base layer and stacks web-page fragments on top of it, driven
 * by BetRouteEvent posts on the EventBus. Events with type 2 pop a stacked page: the top one when
 * value is -1, otherwise the one whose key matches value. Other events show a page keyed by value,
 * where 1 clears the stack back to the list and 2 to 4 open or re-show a BetH5Fragment. The list
 * is added in initView, and the bus subscription lasts from createView to onDestroyView. Back keys
 * and touches go to the top stacked page first, falling back to the list.
 */
package com.jalvebex.miroro.player.ui.bet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.player.ui.bet.event.BetRouteEvent;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.widget.res.FragmentAnimUtils;
import tv.miroro.zues.event.EventBus;

public class BetEntranceFragment extends BaseFragment {

    /**
     * Pairs a stacked fragment with the route value that opened it, so later events can find or
     * pop it by that key.
     */
    private static class BetStackEntry {

        int type;
        BaseFragment fragment;

        BetStackEntry(int type, BaseFragment fragment) {
            this.type = type;
            this.fragment = fragment;
        }
    }

    /**
     * Base layer created in initView; it is never put on fragmentStack, so pops cannot remove it.
     */
    private BetListFragment entranceFragment;

    /**
     * Pages above the list, oldest first; the last element is the one that receives back keys and
     * touches.
     */
    private final List<BetStackEntry> fragmentStack = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bet_entrance, container, false);
        // A static method reference, so the listener holds no reference to this fragment.
        rootView.setOnTouchListener(BetEntranceFragment::onEntranceTouch);
        rootView.setTag("VideoVerticalViewPager");

        // Pairs with the unregister in onDestroyView, so route events arrive only while the view
        // exists.
        EventBus.register(this);
        return rootView;
    }

    @Override
    protected void initView() {
        entranceFragment = new BetListFragment();

        // State loss is allowed, so the commit still goes ahead after the host state has been
        // saved; the list sits in bet_entrance_container beneath any later pages.
        getChildFragmentManager().beginTransaction()
                .add(R.id.bet_entrance_container, entranceFragment)
                .show(entranceFragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragmentStack.size() > 0) {
                BetStackEntry entry = fragmentStack.get(fragmentStack.size() - 1);
                // The top page may handle back itself; only when it declines is it closed and
                // popped, and the key counts as handled either way.
                if (entry.fragment.onKeyDown(keyCode, event)) {
                    return true;
                }
                entry.fragment.close();
                fragmentStack.remove(fragmentStack.size() - 1);
                return true;
            } else if (entranceFragment != null) {
                return entranceFragment.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the top page or, when the stack is empty, the list gets a chance at the touch;
        // unhandled touches go to the base implementation.
        if (fragmentStack.size() > 0) {
            BetStackEntry entry = fragmentStack.get(fragmentStack.size() - 1);
            if (entry.fragment.onTouchEvent(event)) {
                return true;
            }
        } else if (entranceFragment != null) {
            if (entranceFragment.onTouchEvent(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Subscribe
    public void onBetEvent(BetRouteEvent event) {
        // Events that arrive while the fragment is finishing are dropped.
        if (isFinishing()) {
            return;
        }
        handleBetEvent(event);
    }

    private void handleBetEvent(BetRouteEvent event) {
        // Type 2 means pop: value -1 pops the top page, and any other value pops the first page
        // with that key; every other type is a show request.
        if (event.type == 2) {
            if (event.value == -1) {
                popTopFragment();
            } else {
                popFragment(event.value);
            }
        } else {
            showFragment(event);
        }
    }

    private void showFragment(BetRouteEvent event) {
        int type = event.value;
        // Value 1 resets to the list: every stacked page is removed in one animated transaction,
        // and the stack is emptied as it goes.
        if (event.value == 1) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            FragmentAnimUtils.applyAnimations(transaction, true);
            if (fragmentStack.size() > 0) {
                Iterator<BetStackEntry> iterator = fragmentStack.iterator();
                while (iterator.hasNext()) {
                    BetStackEntry entry = iterator.next();
                    iterator.remove();
                    transaction.remove(entry.fragment);
                }
            }
            transaction.show(entranceFragment)
                    .commitAllowingStateLoss();
        } else {
            // Looks for an existing page with this key; keys are unique in the stack because a new
            // page is only added when no match is found.
            int index = -1;
            for (int i = 0; i < fragmentStack.size(); i++) {
                BetStackEntry entry = fragmentStack.get(i);
                if (entry.type == type) {
                    index = i;
                    break;
                }
            }

            if (index == -1) {
                BaseFragment fragment = null;
                // Only keys 2, 3 and 4 produce a page; any other key leaves fragment null, and the
                // event is ignored.
                switch (type) {
                    case 2:
                    case 3:
                    case 4:
                        fragment = BetH5Fragment.newInstance(type, event.url, event.title);
                        break;
                }
                if (fragment == null) {
                    return;
                }

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                FragmentAnimUtils.applyAnimations(transaction, true);
                transaction.add(R.id.bet_entrance_container, fragment)
                        .show(fragment)
                        .commitAllowingStateLoss();
                // Pushed after the commit is queued, so this page becomes the top for back and
                // touch handling.
                fragmentStack.add(new BetStackEntry(type, fragment));
            } else {
                // An existing page is shown again but keeps its place in the stack, so a page
                // below the top is not moved up.
                BetStackEntry entry = fragmentStack.get(index);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                FragmentAnimUtils.applyAnimations(transaction, true);
                transaction.show(entry.fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Closes and drops the last page; does nothing when the stack is empty.
     */
    private void popTopFragment() {
        int size = fragmentStack.size();
        if (size > 0) {
            fragmentStack.remove(size - 1).fragment.close();
        }
    }

    /**
     * Pops the first page whose key equals type, at any depth; an unmatched key changes nothing.
     */
    private void popFragment(int type) {
        for (int i = 0; i != fragmentStack.size(); i++) {
            BetStackEntry entry = fragmentStack.get(i);
            if (type == entry.type) {
                fragmentStack.remove(i);
                entry.fragment.close();
                break;
            }
        }
    }

    // Consumes every touch so it does not reach the views below
    private static boolean onEntranceTouch(View v, MotionEvent ev) {
        return true;
    }
}
