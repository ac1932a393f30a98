/*
 * Hosts two fragments in one container: a full category list ("more") and a game list for one
 * category. If the launching intent carries "nav_item", the screen opens on that category's game
 * list; otherwise it opens on the category list, and onGameSelected moves to the game list for the
 * picked item. The title comes from navItem in updateTitle, or directly from the picked item. Back
 * returns from the game list to the category list only when no item came in the intent.
 */
package com.jalvebex.miroro.lite.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseActivity;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.systemBar.StatusBarUtil;

/**
 * 功能描述：游戏分类搜索页面
 */

public class SearchGameCategoryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView                   backView;
    private TextView                    titleText;
    private SearchCategoryMoreFragment  moreFragment;
    private SearchGameListFragment      gameFragment;
    private SearchCategoryMorePresenter morePresenter;
    private SearchGamePresenter         gamePresenter;
    /**
     * Holds tag_more or tag_game, the tags the fragments are added under.
     */
    private String                      currentTag = "tag_more";
    /**
     * Set only from the launching intent; onGameSelected passes its item to the fragment but does
     * not change this field.
     */
    private NavListItemVo               navItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_game_category);
        StatusBarUtil.setup(this);

        titleText = (TextView)findViewById(R.id.tv_category_name);
        backView = (ImageView)findViewById(R.id.iv_back);
        backView.setOnClickListener(this);

        initFragments();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        BaseFragment baseFragment = null;
        // Only the category list gets touches first; the game list is handled by normal dispatch.
        if(currentTag.equals("tag_more")) {
            baseFragment = moreFragment;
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
    public void onClick(View v) {
        if(v == backView){
           onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // When opened on a given category, back always closes. Otherwise back from the game list
        // returns to the category list.
        if(null != navItem){
            super.onBackPressed();
        }else {
            if(null != moreFragment && moreFragment.isHidden()){
                updateTitle();
                switchTag("tag_more");
            }else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 切换流程, 展示对应的Fragment页
     */
    public void switchTag(String tag){
        // The title is reset from navItem first. onGameSelected sets its own title after this
        // call, because calling in the other order would leave the "more" title when navItem is
        // null.
        updateTitle();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if("tag_more".equals(tag)){
            ft.show(moreFragment)
              .hide(gameFragment);
            currentTag = "tag_more";
        }else {
            ft.show(gameFragment)
              .hide(moreFragment);
            currentTag = "tag_game";
            gameFragment.loadGames(false, false);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 选中游戏，切换页面
     */
    public void onGameSelected(NavListItemVo navItem){
        if(null == navItem){
            return;
        }
        if(null != gameFragment){
            // The item is set before switchTag so that the loadGames call inside it loads the
            // newly picked category.
            gameFragment.setNavItem(navItem);
        }
        switchTag("tag_game");
        setTitleText(navItem.name);
    }
    public void initFragments(){
        // The intent must be read first: navItem decides the starting tag and is passed to the
        // game list, even when it is null.
        readIntent();
        if(null != navItem){
            currentTag = "tag_game";
        }
        moreFragment = SearchCategoryMoreFragment.newInstance();
        gameFragment = SearchGameListFragment.newInstance(navItem);
        morePresenter = new SearchCategoryMorePresenter(moreFragment);
        gamePresenter = new SearchGamePresenter(gameFragment);

        // Both fragments are always created new and added under their tags. The one matching
        // currentTag is shown and the other hidden.
        getSupportFragmentManager().beginTransaction()
                                    .add(R.id.fragment_container, gameFragment, "tag_game")
                                    .hide(currentTag.equals("tag_game") ? moreFragment : gameFragment)
                                    .add(R.id.fragment_container, moreFragment, "tag_more")
                                    .show(currentTag.equals("tag_game") ? gameFragment : moreFragment)
                                    .commit();
        updateTitle();
    }

    /**
     * 更新标题
     */
    public void updateTitle(){
        if(null != navItem){
            titleText.setText(navItem.name);
        }else {
            titleText.setText(getResources().getString(R.string.search_game_category_more));
        }

    }

    /**
     * 设置标题
     */
    public void setTitleText(String title){
        titleText.setText(title);
    }
    public void readIntent(){
        Intent intent = getIntent();
        if (null != intent) {
            // getParcelableExtra gives null when the extra is absent, which puts the screen in
            // category-list mode.
            navItem = (NavListItemVo) intent.getParcelableExtra("nav_item");
        }
    }

    /**
     * 用于选择分类返回
     * @param navItemVo 选择的分类
     */
    public void finishWithNavItem(NavListItemVo navItemVo) {
        // Returns the chosen category under "nav_item", the same key SearchActivity uses for its
        // own result.
        Intent intent = new Intent();
        intent.putExtra("nav_item", navItemVo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
