/*
 * Shows a horizontal list of favorite items that slides open and shut by animating the content
 * layout's translationY, and hands a tapped live item to the host. Data arrives through
 * updateFavorites. An animated result replaces the list, or waits in pendingFavorites while the
 * list is collapsed and is posted into the list on the next expand. A non-animated result appends
 * a page after dropping items whose targetKey is already shown. Load requests go out through
 * listener.onLoadingChanged: true from ensureViews at init and after each collapse, and false when
 * a scroll ends at the last item. The animating flag is shared by the toggle, collapse and
 * expansion checks, so taps during a 250 ms slide are ignored.
 */
package com.jalvebex.miroro.lite.view.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.NavListItemMetaVo;
import com.jalvebex.miroro.lite.bean.NavListItemVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.usercard.UserCardDialog;
import com.jalvebex.miroro.lite.widget.adapterview.OnItemClickListener;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.animation.AnimationEndAdapter;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.toast.ToastUtil;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Expandable panel listing the user's favorites.
 */
class MainFavoritePanel extends MainSubView {

    private ConstraintLayout contentLayout;
    private RecyclerView favoriteList;
    private BaseRecyclerAdapter<NavListItemVo> favoriteAdapter;
    private ImageButton favoriteButton;

    private LinearLayoutManager layoutManager;
    private MainItemAnimator itemAnimator;

    /**
     * Handed to the adapter in initViews; each change made here is followed by an adapter notify
     * call with matching positions.
     */
    private List<NavListItemVo> favorites = new ArrayList<>();
    /**
     * Set when a scroll settles with the last item visible. Cleared only by a non-animated update,
     * so one request is in flight at a time.
     */
    private boolean loadingMore = false;

    /**
     * True from the start of a slide until its end listener runs; collapse also clears it on
     * cancel.
     */
    private boolean animating = false;
    /**
     * Holds the latest animated result received while collapsed; each such result replaces the
     * previous one.
     */
    private List<NavListItemVo> pendingFavorites = new ArrayList<>();

    protected MainFavoritePanel(MainFragment host) {
        super(host);
    }

    @Override
    protected void initViews(View view) {
        contentLayout = (ConstraintLayout) view.findViewById(R.id.layout_content);
        favoriteList = (RecyclerView) view.findViewById(R.id.rv_favorite);
        // The list starts hidden, and its visibility serves as the expanded state checked by the
        // toggle, touch and back-key handlers.
        favoriteList.setVisibility(View.GONE);

        // Update maximum number of item animated.
        final int itemWidth = DensityUtils.dpToPx(80);
        final int screenWidth = AppUtils.getScreenSize().x;
        // Number of 80 dp items that fit across the screen, rounding a partial item up; e.g. 1080
        // px wide with 80 dp = 240 px gives ceil(4.5) = 5.
        int maxAnimatedPosition = (int) Math.ceil(screenWidth * 1.0f / itemWidth);
        itemAnimator = new MainItemAnimator();
        itemAnimator.setMaxAnimatedPosition(maxAnimatedPosition);

        favoriteAdapter = new BaseRecyclerAdapter<NavListItemVo>(favorites, R.layout.main_favorite_item,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        // Guards against a position that no longer matches the list, e.g. after a
                        // clear.
                        if (position < 0 || position >= favorites.size()) {
                            return;
                        }
                        NavListItemVo favorite = favorites.get(position);
                        if (favorite == null) {
                            return;
                        }
                        // Show the user card if not live.
                        if (!favorite.isLive()) {
                            ToastUtil.showResText(R.string.main_favorite_user_not_live);
                            UserCardDialog userCard = new UserCardDialog(host.getActivity());
                            userCard.showUserCard(favorite.getUid());
                            return;
                        }
                        // Collapse the list and hand the item to the host.
                        if (host != null) {
                            // Collapse is skipped if the list is already gone or sliding, but the
                            // item is still passed to the host.
                            collapseIfExpanded();
                            host.onNavItemAdded(favorite);
                        }
                    }
                }) {
            @Override
            public void convert(CommonViewHolder holder, NavListItemVo navItem) {
                NavListItemMetaVo meta = navItem.meta;
                // Items without meta leave the holder untouched.
                if (meta == null) {
                    return;
                }
                holder.setText2(R.id.tv_nickname, meta.creator);
                GlideImageView view = (GlideImageView) holder.findView(R.id.iv_user);
                view.loadImage(meta.avatar);
                // The nickname's checked state and the avatar border colour both follow meta.live.
                holder.setChecked2(R.id.tv_nickname, meta.live);
                if (meta.live) {
                    view.setBorderColor(Color.parseColor("#FF537B"));
                } else {
                    view.setBorderColor(Color.parseColor("#99FFFFFF"));
                }
            }
        };
        layoutManager = new LinearLayoutManager(host.getContext(), LinearLayoutManager.HORIZONTAL, false);
        favoriteList.setLayoutManager(layoutManager);
        favoriteList.setAdapter(favoriteAdapter);
        favoriteList.setItemAnimator(itemAnimator);
        favoriteList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Runs on every scroll state change and fires at most once until updateFavorites
                // clears loadingMore. With 12 items and last visible index 11, 11 + 1 == 12
                // triggers. An empty list also triggers, since findLastVisibleItemPosition returns
                // -1 and 0 == -1 + 1.
                if (host != null && !loadingMore && listener != null) {
                    int maxPosition = layoutManager.findLastVisibleItemPosition();
                    if (favoriteAdapter.getItemCount() == maxPosition + 1) {
                        loadingMore = true;
                        // Page request signalled with false, where ensureViews passes true.
                        listener.onLoadingChanged(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        favoriteButton = (ImageButton) view.findViewById(R.id.btn_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHostInvalid()) {
                    return;
                }
                // The button toggles: it expands when collapsed and collapses when expanded.
                hideBetFragment();
            }
        });

        // Initial load request, made only when logged in and a listener is set.
        ensureViews();
    }

    public void ensureViews() {
        if (!AppUtils.isLoggedIn() || listener == null) {
            return;
        }
        listener.onLoadingChanged(true);
    }

    /**
     * False during either slide, so updateFavorites treats results arriving mid-animation as
     * collapsed.
     */
    private boolean isExpanded() {
        return !animating && favoriteList.getVisibility() == View.VISIBLE;
    }

    private void collapseIfExpanded() {
        if (animating || favoriteList.getVisibility() == View.GONE) {
            return;
        }
        hideBetFragment();
    }

    /**
     * Toggles the panel. When visible, it slides the content from delta back to 0 and hides the
     * list at the end. When gone, it shows the list first and slides the content down to delta.
     * Calls during a slide are ignored.
     */
    void hideBetFragment() {
        if (animating) {
            return;
        }

        final float delta = host.getResources().getDimensionPixelSize(R.dimen.main_title_favorite_height);
        if (favoriteList.getVisibility() == View.VISIBLE) {
            favoriteList.clearAnimation();
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", delta, 0);
            translateAnimator.setDuration(250);
            translateAnimator.setInterpolator(new AccelerateInterpolator());
            translateAnimator.addListener(new AnimationEndAdapter<RecyclerView>() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    favoriteList.setVisibility(View.GONE);
                    animating = false;
                    favoriteButton.setSelected(false);
                    if (host != null) {
                        host.setPanelHidden(false);
                    }
                    // After collapsing, the list is emptied without item animations and a fresh
                    // load is requested, so the next expand starts from new data.
                    clearFavorites(false);
                    ensureViews();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel runs the same cleanup, so visibility, the button state and animating
                    // are still reset.
                    onAnimationEnd(animation);
                }
            });
            translateAnimator.start();
            animating = true;
        } else {
            // The list is made visible before the slide, so it is visible for the whole expand.
            favoriteButton.setSelected(true);
            favoriteList.setVisibility(View.VISIBLE);
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, delta);
            translateAnimator.setDuration(250);
            translateAnimator.setInterpolator(new DecelerateInterpolator());
            translateAnimator.addListener(new AnimationEndAdapter<RecyclerView>() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (host != null) {
                        host.setPanelHidden(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (host != null) {
                        host.setPanelHidden(false);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                }
            });
            translateAnimator.start();
            // A result stored while collapsed is applied one frame later through addFavorites,
            // replacing any shown items with animation.
            if (!AppUtils.isEmpty(pendingFavorites)) {
                favoriteList.post(new Runnable() {
                    @Override
                    public void run() {
                        addFavorites(pendingFavorites);
                    }
                });
            }
            animating = true;
        }
    }

    /**
     * Reads visibility alone, so unlike isExpanded it is also true during both slides.
     */
    public boolean ensureH5Container() {
        return favoriteList.getVisibility() == View.VISIBLE;
    }

    /**
     * The parameter shadows the field; this.favorites is the shown list. The old range is notified
     * as removed, then 0..count as inserted.
     */
    private void addFavorites(List<NavListItemVo> favorites) {
        clearFavorites(true);
        if (!AppUtils.isEmpty(favorites)) {
            this.favorites.addAll(favorites);
            int count = this.favorites.size();
            favoriteAdapter.notifyItemRangeInserted(0, count);
        }
    }

    private void clearFavorites(boolean animated) {
        // Count is taken before clearing so the removal notice covers the old range.
        int count = favorites.size();
        favorites.clear();
        if (animated) {
            favoriteAdapter.notifyItemRangeRemoved(0, count);
        } else {
            favoriteAdapter.notifyDataSetChanged();
        }
        if (itemAnimator != null) {
            // Resets the item animator together with the data so no stale animation state survives
            // a clear.
            itemAnimator.clearState();
        }
    }

    /**
     * Not expanded: store an animated result as pending and drop a page. animated: replace the
     * whole list. Otherwise: append a page, skipping keys already shown.
     */
    public void updateFavorites(boolean animated, List<NavListItemVo> result) {
        // Collapsed or sliding: a page result only re-enables paging, and an animated result is
        // kept for the next expand.
        if (!isExpanded()) {
            if (!animated) {
                loadingMore = false;
                return;
            }
            pendingFavorites.clear();
            if (result != null) {
                pendingFavorites.addAll(result);
            }
            return;
        }

        if (animated) {
            addFavorites(result);
            return;
        }

        // Cleared before the empty check, so an empty page still allows the next scroll to request
        // more.
        loadingMore = false;
        if (AppUtils.isEmpty(result)) {
            return;
        }

        // Example: shown keys {a, b}, result [b, c, x with null key] gives b removed, c and x
        // appended at start 2 with count 2. Removal is done on the caller's list in place, so it
        // must be modifiable. Duplicates within the result itself are not checked.
        Set<String> existing = new HashSet<>();
        for (NavListItemVo vo : favorites) {
            existing.add(vo.targetKey);
        }

        Iterator<NavListItemVo> iterator = result.iterator();
        while (iterator.hasNext()) {
            NavListItemVo favorite = iterator.next();
            String key = favorite.targetKey;
            if (key != null && existing.contains(key)) {
                iterator.remove();
            }
        }
        int start = favorites.size();
        favorites.addAll(result);
        int count = result.size();
        favoriteAdapter.notifyItemRangeInserted(start, count);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        // A touch outside the visible list is consumed even when collapse is skipped because a
        // slide is running.
        if (ensureH5Container() && !BaseFragment.isTouchInside(favoriteList, event)) {
            collapseIfExpanded();
            return true;
        }

        return super.handleTouch(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back toggles the panel whenever the list is visible, including mid-slide, where the
        // toggle is ignored but the key is still consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && favoriteList.getVisibility() == View.VISIBLE) {
            hideBetFragment();
            return true;
        }
        return false;
    }
}
