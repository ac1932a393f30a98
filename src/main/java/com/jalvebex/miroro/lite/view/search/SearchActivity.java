/*
 * Runs the search screen: three fragments (home, suggestions and results) share one container, and
 * switchTag shows one and hides the other two, recording the choice in currentTag. Typing in the
 * box shows suggestions and passes the trimmed text to SearchAssociatedPresenter; clearing it goes
 * back home. The IME search key, a tapped suggestion or searchFromInput goes through search(),
 * which shows results and calls SearchResultPresenter. Each input event also sends a feedback log
 * built in the shared params and logs objects. initFragments runs inside onCreate before any
 * listener is set, because switchTag and the watcher use the fragments and presenters it creates.
 */
package com.jalvebex.miroro.lite.view.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.zues.toolkit.listener.SimpleTextWatcher;
import tv.miroro.zues.utils.AppUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.edittext.ClearEditText;

/**
 * 功能描述：搜索主页面
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Disposed and set to null at the start of every search() call.
     */
    private Disposable                  disposable;
    private TextView                    cancelText;
    private ClearEditText               searchEditText;
    private SearchHomeFragment          homeFragment;
    private SearchAssociatedFragment    associatedFragment;
    private SearchResultFragment        resultFragment;
    private SearchHomePresenter         homePresenter;
    private SearchAssociatedPresenter   associatedPresenter;
    private SearchResultPresenter       resultPresenter;

    /**
     * One JSON object reused for every feedback log: each send overwrites keyword, type and
     * logType, and logs is cleared so it holds only this object. Typing uses type 3, the IME
     * action uses type 2, and a tapped suggestion in SearchAssociatedFragment uses type 1.
     */
    com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
    com.alibaba.fastjson.JSONArray logs   = new com.alibaba.fastjson.JSONArray();

    /**
     * Holds tag_home, tag_associated or tag_result, the same tags the fragments are added under.
     * It picks the fragment that gets touch events first and skips repeated switches to
     * suggestions.
     */
    private String currentTag = "tag_home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        StatusBarUtil.setup(this);

        // Must come before the listeners below, because the watcher's switchTag calls touch
        // homeFragment and homePresenter.
        initFragments();
        searchEditText = (ClearEditText)findViewById(R.id.search_text);
        cancelText = (TextView)findViewById(R.id.tv_cancel_search);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setHintString(getResources().getString(R.string.search_title));
        searchEditText.setDrawable(ContextCompat.getDrawable(this, R.drawable.search_clear));
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The input is trimmed, so a box holding only spaces counts as empty: it goes home
                // and the button reads as back.
                String inputStr = s.toString().trim();
                if(AppUtils.isEmpty(inputStr)){
                    switchTag("tag_home");
                    cancelText.setText(getResources().getString(R.string.search_back));
                }else {
                    params.put("keyword", inputStr);
                    params.put("type", 3);
                    params.put("logType", 12);
                    logs.clear();
                    logs.add(params);
                    MiroroApi.sendFeedback(logs.toJSONString());
                    // The switch happens only on the first keystroke that leaves home or results.
                    // Later keystrokes just send a new query without running another transaction.
                    if(!currentTag.equals("tag_associated")) {
                        switchTag("tag_associated");
                    }
                    if(null != associatedPresenter){
                        associatedPresenter.onQueryChanged(inputStr);
                    }
                    cancelText.setText(getResources().getString(R.string.search_cancel));
                }
            }
        });
        searchEditText.setOnEditorActionListener(this::onEditorAction);
        searchEditText.setOnFocusChangeListener(this::onFocusChanged);
        cancelText.setOnClickListener(this);
    }

    /**
     * Handles both the IME search action and IME_NULL, which is the code an Enter key reports. The
     * log is sent even when the word is empty. Returning true consumes the action whether or not a
     * search ran.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
            String word = searchEditText.getText().toString().trim();
            params.put("keyword", word);
            params.put("type", 2);
            params.put("logType", 12);
            logs.clear();
            logs.add(params);
            MiroroApi.sendFeedback(logs.toJSONString());
            if (AppUtils.isEmpty(word)) {
                ToastUtils.show(this, R.string.alert_toast_search_null);
            } else {
                search(word,null, false);
            }
            return true;
        }
        return false;
    }

    private void onFocusChanged(View v, boolean hasFocus){
        if (hasFocus) {
            // After a 400 ms delay on the main thread, the hint is set again. The null check
            // covers the field being gone when the task runs.
            RxExecutor.postDelayed(null, EventThread.MAIN_THREAD, 400, TimeUnit.MILLISECONDS, new Runnable() {
                @Override
                public void run() {
                    if (searchEditText != null) {
                        searchEditText.setHintString(getResources().getString(R.string.search_title));
                    }
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The visible fragment sees each touch first. If its dispatchTouchEvent returns true, the
        // activity's normal dispatch is skipped.
        BaseFragment baseFragment = null;
        if(currentTag.equals("tag_associated")){
            baseFragment = associatedFragment;
        }else if(currentTag.equals("tag_home")){
            baseFragment = homeFragment;
        }else if(currentTag.equals("tag_result")){
            baseFragment = resultFragment;
        }
        boolean intr = false;
        if(null != baseFragment){
            intr = baseFragment.dispatchTouchEvent(ev);
        }
        if(intr) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    public void onClick(View v) {
        // The cancel label reuses the back logic, so it clears the search or closes the screen.
        if(v == cancelText){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden home fragment means suggestions or results are showing, so back returns home
        // instead of closing. setText("") also fires the watcher's empty branch, which switches
        // home and resets the button label.
        if(null != homeFragment && homeFragment.isHidden()){
            searchEditText.clearFocus();
            searchEditText.setText("");
            switchTag("tag_home");
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK and non-null data is handled. That same Intent
        // becomes this activity's result and the activity closes.
        if(resultCode == Activity.RESULT_OK && null != data){
            if(requestCode == 2) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * 从搜索框进行搜索
     */
    public void searchFromInput(){
        // Passes true so the result presenter knows the query came from the box.
        String keyword = searchEditText.getText().toString().trim();
        search(keyword, null, true);
    }

    /**
     * 根据关键字进行搜索
     */
    public void search(String keyWords, String correctKeyWords, boolean searchFromInput) {
        // An empty keyword only shows a toast. The visible fragment stays as it is.
        if (AppUtils.isEmpty(keyWords)) {
            ToastUtils.show(this, R.string.alert_toast_search_null);
            return;
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

        // setText fires the watcher, which logs type 3, switches to suggestions and queries them.
        // The switch to results below comes afterwards, so results end up on screen.
        searchEditText.setText(keyWords);
        // Puts the cursor after the last character of the new text.
        searchEditText.setSelection(keyWords.length());

        cn.dreamtobe.kpswitch.util.KeyboardUtil.hideKeyboard(searchEditText);

        switchTag("tag_result");
        if(null != resultPresenter){
            resultPresenter.search(keyWords, correctKeyWords, false, searchFromInput);
        }
    }
    /**
     * 用于选择分类返回
     *
     * @param navItemVo 选择的分类
     */
    public void finishWithNavItem(NavListItemVo navItemVo) {
        // Returns the chosen category under "nav_item", the same key SearchGameCategoryActivity
        // reads from its intent.
        Intent intent = new Intent();
        intent.putExtra("nav_item", navItemVo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 切换流程, 展示对应的Fragment页
     */
    public void switchTag(String tag){
        // An unknown tag commits an empty transaction and leaves currentTag as it was.
        // commitAllowingStateLoss lets the switch run even after state is saved, at the cost of
        // that change being lost on restore.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if("tag_home".equals(tag)){
            ft.show(homeFragment)
              .hide(associatedFragment)
              .hide(resultFragment);
            currentTag = "tag_home";
            // Panels reload every time home is shown, including each time back is pressed from
            // results.
            homePresenter.loadPanels();
        }else if("tag_associated".equals(tag)){
            ft.show(associatedFragment)
              .hide(homeFragment)
              .hide(resultFragment);
            currentTag = "tag_associated";
        }else if("tag_result".equals(tag)){
            ft.show(resultFragment)
              .hide(homeFragment)
              .hide(associatedFragment);
            currentTag = "tag_result";
        }

        ft.commitAllowingStateLoss();
    }

    public void initFragments(){
        // After recreation the fragment manager may still hold fragments under these tags, so they
        // are looked up and reused. Presenters are always new, and each constructor attaches
        // itself to its fragment.
        homeFragment = (SearchHomeFragment) getSupportFragmentManager().findFragmentByTag("tag_home");
        if (homeFragment == null) {
            homeFragment = SearchHomeFragment.newInstance();
        }
        homePresenter = new SearchHomePresenter(homeFragment);
        associatedFragment = (SearchAssociatedFragment) getSupportFragmentManager().findFragmentByTag("tag_associated");
        if (associatedFragment == null) {
            associatedFragment = new SearchAssociatedFragment();
        }
        associatedPresenter = new SearchAssociatedPresenter(associatedFragment);
        resultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag("tag_result");
        if (resultFragment == null) {
            resultFragment = new SearchResultFragment();
        }
        resultPresenter = new SearchResultPresenter(resultFragment);

        // Fragments already present are not added twice. Results and suggestions are hidden, home
        // is shown, and commit() is used here, unlike switchTag.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!resultFragment.isAdded()) {
            ft.add(R.id.fragment_container, resultFragment, "tag_result");
        }
        ft.hide(resultFragment);
        if (!associatedFragment.isAdded()) {
            ft.add(R.id.fragment_container, associatedFragment, "tag_associated");
        }
        ft.hide(associatedFragment);
        if (!homeFragment.isAdded()) {
            ft.add(R.id.fragment_container, homeFragment, "tag_home");
        }
        ft.show(homeFragment)
                .commit();
        currentTag = "tag_home";
    }
}
