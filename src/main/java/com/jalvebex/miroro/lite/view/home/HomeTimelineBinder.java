/*
 * Binds the rows of a timeline RecyclerView through static methods that share state across every
 * bind call. getItemViewType maps an item to 1 (the shared placeholder `timeline`, drawn as a
 * profile header), 2 (pictures) or 3 (video), and bindItem dispatches on that number. Picture and
 * video rows run the same header, content and action binders before their own media binder. The
 * profile header reads the space detail stored by setSpaceDetail and falls back to the creator
 * stored by setCreator; clear resets both, together with the remembered expand states. Click
 * handlers reach the HomeFragment of whichever activity is on top when the click happens, through
 * getActivityListener.
 */
package com.jalvebex.miroro.lite.view.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.jalvebex.miroro.router.Router2;
import com.jalvebex.miroro.view.DraweeDefaults;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.api.MiroroApi;
import com.jalvebex.miroro.lite.http.callback.DefaultKSHttpCallback;
import com.jalvebex.miroro.lite.base.ActivityTracker;
import com.jalvebex.miroro.lite.bean.AttachmentsVo;
import com.jalvebex.miroro.lite.bean.DanmuMedalListVo;
import com.jalvebex.miroro.lite.bean.LableVo;
import com.jalvebex.miroro.lite.bean.RoomVo;
import com.jalvebex.miroro.lite.bean.SpaceDetailVo;
import com.jalvebex.miroro.lite.bean.TimelineMainVo;
import com.jalvebex.miroro.lite.bean.TimelineVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.view.main.MainActivity;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter.CommonViewHolder;
import com.jalvebex.miroro.lite.widget.custom.GradientTextView;
import com.jalvebex.miroro.lite.widget.custom.PictureWall;
import com.jalvebex.miroro.lite.widget.image.GlideImageView;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.widget.thumbup.ThumbUpView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.miroro.hermes.EmojiManager;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.RichText;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ImageSize;

/**
 * 动态条目绑定类
 */
public class HomeTimelineBinder {
    /**
     * Sentinel item: the adapter puts this exact instance in its list to get the header row,
     * because getItemViewType compares by identity. Its main object only carries the fallback
     * creator.
     */
    protected static final TimelineVo timeline = new TimelineVo();

    static {
        // main must exist before setCreator, clear or bindSpaceHeader read or write creator
        // through it.
        timeline.main = new TimelineMainVo();
    }

    /**
     * When null, the header falls back to timeline.main.creator and blanks the stats sections.
     */
    private static SpaceDetailVo spaceDetail = null;

    /**
     * Gives the 24-hour clock text, e.g. 09:05, shown under every day label.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Maps a timeline id to true (expanded) or false (collapsed) once the user has toggled that
     * item, so a recycled view can restore it. Ids never toggled have no entry.
     */
    private static final Map<Long, Boolean> expandStates = new HashMap<>();

    /**
     * Writes into the shared placeholder, so the change shows on the next bind of the header row.
     */
    public static void setCreator(UserVo creator) {
        timeline.main.creator = creator;
    }

    public static void setSpaceDetail(SpaceDetailVo spaceDetail) {
        HomeTimelineBinder.spaceDetail = spaceDetail;
    }

    /**
     * Returns null both when no space detail is set and when the detail has no user.
     */
    public static UserVo getSpaceUser() {
        if (spaceDetail != null) {
            return spaceDetail.user;
        }
        return null;
    }

    public static SpaceDetailVo getSpaceDetail() {
        return spaceDetail;
    }

    /**
     * Resets all shared state, so a later bind does not show another space, another creator or
     * stale expand states.
     */
    public static void clear() {
        spaceDetail = null;
        timeline.main.creator = null;
        expandStates.clear();
    }

    /**
     * Looks up the top activity at call time instead of holding a reference, so handlers bound
     * earlier still reach the current host. It returns null for any other activity, and every
     * caller skips its action then.
     */
    public static HomeFragment getActivityListener() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity instanceof HomeActivity) {
            return ((HomeActivity) activity).getHomeFragment();
        }
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getHomeController();
        }
        return null;
    }

    /**
     * viewType should come from getItemViewType; any value other than 1, 2 or 3 leaves the holder
     * untouched.
     */
    public static void bindItem(int viewType, final CommonViewHolder holder, final TimelineVo item, int position) {
        switch (viewType) {
            case 1:
                bindSpaceHeader(holder, item);
                break;
            case 2:
                bindPictureItem(holder, item);
                break;
            case 3:
                bindVideoItem(holder, item);
                break;
        }
    }

    /**
     * 头部条目
     */
    private static void bindHeader(CommonViewHolder holder, final TimelineVo item) {
        final long createdTime = item.main.createdTime;

        // Reads today's year and day of year before the same Calendar is moved to the creation
        // time, so both use the default time zone.
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.YEAR);
        int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(createdTime);
        int createdTimeYear = calendar.get(Calendar.YEAR);
        int createdTimeDay = calendar.get(Calendar.DAY_OF_YEAR);
        int createdTimeMonth = calendar.get(Calendar.MONTH) + 1;
        int createdTimeDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // By now the calendar holds createdTime, so this formats the creation clock time, e.g.
        // 14:30.
        String time = dateFormat.format(calendar.getTime());

        // The yesterday test compares day of year within the same year. Created on day 100 and
        // viewed on day 101 matches. A post from Dec 31 viewed on Jan 1 has different years and
        // falls to the date branch.
        if (today == createdTimeYear && todayDay == createdTimeDay) {
            //今天
            holder.setVisible(true, R.id.tv_day_big, R.id.tv_day_normal);
            holder.setVisible(false, R.id.tv_day_big_1);
            holder.setText2(R.id.tv_day_big, AppUtils.getContext().getString(R.string.home_timeline_time_today));
            holder.setText2(R.id.tv_day_normal, time);
        } else if (today == createdTimeYear && todayDay == createdTimeDay + 1) {
            //昨天
            holder.setVisible(true, R.id.tv_day_big, R.id.tv_day_normal);
            holder.setVisible(false, R.id.tv_day_big_1);
            holder.setText2(R.id.tv_day_big, AppUtils.getContext().getString(R.string.home_timeline_time_yesterday));
            holder.setText2(R.id.tv_day_normal, time);
        } else {
            // Older entries show the zero-padded day of month in the big slot (7 becomes "07").
            // The second slot shows the month, plus the year only when it differs from the current
            // year.
            holder.setVisible(true, R.id.tv_day_big, R.id.tv_day_big_1, R.id.tv_day_normal);
            holder.setText2(R.id.tv_day_big, createdTimeDayOfMonth < 10 ? "0" + createdTimeDayOfMonth : String.valueOf(createdTimeDayOfMonth));
            holder.setText2(R.id.tv_day_big_1, today == createdTimeYear ? AppUtils.getContext().getString(R.string.home_timeline_time_month, String.valueOf(createdTimeMonth)) : AppUtils.getContext().getString(R.string.home_timeline_time_month_year, String.valueOf(createdTimeMonth), String.valueOf(createdTimeYear)));
            holder.setText2(R.id.tv_day_normal, time);
        }

        // A single label always goes in topLabel1. topLabel0 appears only when both flags hold,
        // showing privacy on the alternate blue background while topLabel1 shows stick. Every
        // branch sets both visibilities because the holder may be recycled from another row.
        boolean isStick = item.isStick();
        boolean isPrivacy = item.isPrivacy();

        GradientTextView topLabel0 = (GradientTextView) holder.findView(R.id.tv_top_label_0);
        GradientTextView topLabel1 = (GradientTextView) holder.findView(R.id.tv_top_label_1);
        if (isStick && isPrivacy) {
            topLabel0.setVisibility(View.VISIBLE);
            topLabel1.setVisibility(View.VISIBLE);
            topLabel0.setBackgroundResource(R.drawable.home_item_top_label_blue_bg2);
            topLabel0.setGradientColorRes(R.color.home_item_top_label_blue_start, R.color.home_item_top_label_blue_end);
            topLabel0.setText(R.string.home_item_label_privacy);
            topLabel1.setBackgroundResource(R.drawable.home_item_top_label_red_bg);
            topLabel1.setGradientColorRes(R.color.home_item_top_label_red_start, R.color.home_item_top_label_red_end);
            topLabel1.setText(R.string.home_item_label_stick);
        } else if (isStick) {
            topLabel0.setVisibility(View.GONE);
            topLabel1.setVisibility(View.VISIBLE);
            topLabel1.setBackgroundResource(R.drawable.home_item_top_label_red_bg);
            topLabel1.setGradientColorRes(R.color.home_item_top_label_red_start, R.color.home_item_top_label_red_end);
            topLabel1.setText(R.string.home_item_label_stick);
        } else if (isPrivacy) {
            topLabel0.setVisibility(View.GONE);
            topLabel1.setVisibility(View.VISIBLE);
            topLabel1.setBackgroundResource(R.drawable.home_item_top_label_blue_bg);
            topLabel1.setGradientColorRes(R.color.home_item_top_label_blue_start, R.color.home_item_top_label_blue_end);
            topLabel1.setText(R.string.home_item_label_privacy);
        } else {
            topLabel0.setVisibility(View.GONE);
            topLabel1.setVisibility(View.GONE);
        }
    }

    /**
     * 内容条目
     */
    private static void bindContent(CommonViewHolder holder, final TimelineVo item) {
        // Empty or null content hides the whole content block and skips the expand toggle setup.
        String s = item.main.content;
        if (TextUtils.isEmpty(s)) {
            holder.setVisible(false, R.id.ll_content);
            return;
        } else {
            holder.setVisible(true, R.id.ll_content);
        }

        // Emoji images inside the text are sized to 11dp when it is turned into a spannable.
        int dp_11 = DensityUtils.dpToPx(AppUtils.getContext(), 11);
        RichText richText = EmojiManager.getInstance().toSpannable(holder.itemView.getContext(), s, dp_11, null);


        final TextView contentView = (TextView) holder.findView(R.id.tv_content);
        final long id = item.main.id;

        // Before the first layout the item measures 0 wide, so the screen width stands in.
        int itemWidth = holder.itemView.getMeasuredWidth();
        if (itemWidth <= 0) {
            itemWidth = AppUtils.getScreenSize().x;
        }
        //按一行可容纳的字符数估算 5 行内容的字符上限
        if (contentCharLimit <= 0) {
            // Runs only while contentCharLimit is 0. It adds the width of the two-character sample
            // once per two characters until the padded row width is reached, then multiplies by 5
            // lines. Example: a 1000px row with a 60px sample needs 17 steps (1020 >= 1000), so
            // count is 34 and the limit is 170.
            int expectWidth = itemWidth - holder.itemView.getPaddingLeft() - holder.itemView.getPaddingRight();
            int measureTextWidth = 0;
            int count = 0;
            int textW = (int) contentView.getPaint().measureText("的W");
            while (measureTextWidth < expectWidth) {
                count += 2;
                measureTextWidth += textW;
            }
            contentCharLimit = count * 5;
        }

        final TextView moreView = (TextView) holder.findView(R.id.tv_content_more);
        // The listener reads the current state from the view's tag instead of capturing it,
        // because the holder may be rebound to another item. A null or non-Boolean tag counts as
        // collapsed, so the first click expands.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                boolean expand = false;
                if (object instanceof Boolean) {
                    expand = (boolean) ((Boolean) object);
                }
                if (expand) {
                    contentView.setMaxLines(5);
                    moreView.setText(R.string.home_item_content_more_expand);
                    expand = false;
                } else {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    moreView.setText(R.string.home_item_content_more_collapsed);
                    expand = true;
                }
                // Storing the new state by id lets a rebound row restore it through the
                // expandStates lookup below.
                expandStates.put(id, expand);
                view.setTag(expand);
            }
        });
        // A stored state means the user toggled this item before, so the toggle stays visible
        // whatever the length. The tag is set even when null, which replaces any state left by a
        // recycled row.
        Boolean expandState = expandStates.get(id);
        moreView.setTag(expandState);
        if (expandState != null) {
            holder.setVisible(true, R.id.tv_content_more);
            moreView.setText(expandState ? R.string.home_item_content_more_collapsed : R.string.home_item_content_more_expand);
            contentView.setMaxLines(expandState ? Integer.MAX_VALUE : 5);
        } else {
            // Without a stored state, the toggle appears only when the text has more than 5
            // newline-separated lines or at least contentCharLimit characters. With a limit of
            // 170, a 6-line post or a single 170-character line both qualify.
            if (!TextUtils.isEmpty(s)) {
                String[] split = s.split("\n");

                contentView.setMaxLines(5);
                if (split.length > 5 || s.length() >= contentCharLimit) {
                    moreView.setText(R.string.home_item_content_more_expand);
                    holder.setVisible(true, R.id.tv_content_more);
                } else {
                    holder.setVisible(false, R.id.tv_content_more);
                }
            } else {
                holder.setVisible(false, R.id.tv_content_more);
            }
        }

        // The text is set on every bind so a recycled view shows this item's content.
        holder.setText2(R.id.tv_content, richText);
    }

    /**
     * Cached 5-line character estimate: 0 until the first content bind computes it from that row's
     * width, and never recomputed afterwards.
     */
    private static int contentCharLimit = 0;

    /**
     * 动态条目-互动区域
     */
    private static void bindActions(CommonViewHolder holder, final TimelineVo item) {
        // item.hasUp is checked at click time, so clicks after a successful like do nothing. A
        // non-data response goes to the empty onResultWithCode, which leaves hasUp false and
        // allows another try.
        final ThumbUpView thumbUp = (ThumbUpView) holder.findView(R.id.view_like);
        thumbUp.setUp(item.hasUp).setCount(item.main.upCount);
        thumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.hasUp) {
                    return;
                }
                MiroroApi.likeTimeline(item.main.id, new DefaultKSHttpCallback() {
                    @Override
                    public void onResultWithCode(String responseBodyString, int httpCode, String message) {
                    }

                    @Override
                    public void onResultWithData(String responseBodyString, String message, String data) {
                        // Updating the model keeps the next bind of this row in step with the
                        // animation that just played.
                        item.hasUp = true;
                        item.main.upCount = item.main.upCount + 1;
                        thumbUp.playAnimation();
                    }
                });
            }
        });

        long replyCount = item.main.replyCount;
        TextView commentView = (TextView) holder.findView(R.id.tv_comment);
        // A count of zero or less shows the generic comment label instead of a number.
        if (replyCount > 0) {
            commentView.setText(AppUtils.formatCount(replyCount));
        } else {
            commentView.setText(R.string.dynamics_bottom_comment);
        }
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Comment taps are forwarded with the whole item. They do nothing when the top
                // activity is neither home host.
                HomeFragment fragment = getActivityListener();
                if (fragment != null) {
                    fragment.showComment(item);
                }
            }
        });
    }

    /**
     * 内容区域-视频
     */
    private static void bindVideo(CommonViewHolder holder, final TimelineVo item) {
        // Video rows hide the picture wall. Without a video attachment both media areas are
        // hidden.
        AttachmentsVo vo = item.getVideoAttach();
        if (vo != null) {
            holder.setVisible(false, R.id.view_picture);
            holder.setVisible(true, R.id.fl_video);

            GlideImageView iv_video = (GlideImageView) holder.findView(R.id.iv_video);
            iv_video.loadImage(vo.thumbnail);
            // The tapped thumbnail view is handed to showDetail together with the item.
            iv_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeFragment fragment = getActivityListener();
                    if (fragment != null) {
                        fragment.showDetail(view, item);
                    }
                }
            });
        } else {
            holder.setVisible(false, R.id.fl_video, R.id.view_picture);
        }
    }

    /**
     * 内容区域-图片
     */
    private static void bindPictures(CommonViewHolder holder, final TimelineVo item) {
        // A new provider is set on every bind so cell binding and clicks refer to this item, then
        // the attachments are given to the wall.
        if (!AppUtils.isEmpty(item.getAttachments())) {
            holder.setVisible(true, R.id.view_picture);
            holder.setVisible(false, R.id.fl_video);

            final PictureWall pictureWall = (PictureWall) holder.findView(R.id.view_picture);
            pictureWall.setPictureWallProvider(new PictureWallProvider(pictureWall, item));
            pictureWall.setData(item.getAttachments());
        } else {
            holder.setVisible(false, R.id.fl_video, R.id.view_picture);
        }
    }

    /**
     * Same header, content and action steps as picture rows; only the media step differs.
     */
    private static void bindVideoItem(CommonViewHolder holder, final TimelineVo item) {
        bindHeader(holder, item);
        bindContent(holder, item);
        bindActions(holder, item);
        bindVideo(holder, item);
    }

    /**
     * Header, content and actions first, then the picture wall, which also hides the video frame.
     */
    private static void bindPictureItem(CommonViewHolder holder, final TimelineVo item) {
        bindHeader(holder, item);
        bindContent(holder, item);
        bindActions(holder, item);
        bindPictures(holder, item);
    }

    /**
     * 动态列表头部条目
     */
    private static void bindSpaceHeader(CommonViewHolder holder, final TimelineVo item) {
        // user stays null when neither a space detail nor a creator is set. In that case no view
        // is touched and the name and level block is skipped.
        UserVo user = null;
        if (spaceDetail != null) {//他人空间
            user = spaceDetail.user;
            final RoomVo room = spaceDetail.room;

            //开播 TextView
            TextView livingView = (TextView) holder.findView(R.id.tv_living);
            // Online status wins over the last-live text. The enabled flag tells the two apart,
            // and without a room the label is hidden.
            if (spaceDetail.isOnline) {
                livingView.setEnabled(true);
                livingView.setVisibility(View.VISIBLE);
                livingView.setText(R.string.home_header_living);
            } else if (spaceDetail.room != null) {
                livingView.setEnabled(false);
                livingView.setVisibility(View.VISIBLE);
                livingView.setText(spaceDetail.room.lastLiveTimeDesc);
            } else {
                livingView.setVisibility(View.GONE);
            }
            //粉丝数
            if (!AppUtils.isEmpty(spaceDetail.hiddenList) && spaceDetail.hiddenList.contains("fansCount")) {
                // A field name listed in hiddenList replaces that value with the private label.
                // The same check repeats for idolsCount, giftPointCount and bangCount.
                holder.setTextRes(R.id.tv_fans, R.string.common_usercard_private);
            } else {
                holder.setText2(R.id.tv_fans, AppUtils.formatCount(spaceDetail.fansCount));
            }
            //关注数
            if (!AppUtils.isEmpty(spaceDetail.hiddenList) && spaceDetail.hiddenList.contains("idolsCount")) {
                holder.setTextRes(R.id.tv_subscribe, R.string.common_usercard_private);
            } else {
                holder.setText2(R.id.tv_subscribe, AppUtils.formatCount(spaceDetail.idolsCount));
            }
            //个人公告
            TextView noticeView = (TextView) holder.findView(R.id.tv_notice);
            // The text is cleared as well as hidden, so a recycled view keeps no old announcement.
            if (room == null || TextUtils.isEmpty(room.announcement)) {
                noticeView.setVisibility(View.GONE);
                noticeView.setText("");
            } else {
                noticeView.setVisibility(View.VISIBLE);
                noticeView.setText(room.announcement);
            }
            //房间id
            TextView roomIdView = (TextView) holder.findView(R.id.tv_roomId);
            // A room id of 0 or below counts as no room.
            if (room == null || room.id <= 0) {
                holder.setVisible(false, R.id.ll_roomId);
            } else {
                holder.setVisible(true, R.id.ll_roomId);
                roomIdView.setText(String.valueOf(room.id));
            }
            //签名
            TextView signatureView = (TextView) holder.findView(R.id.tv_signature);
            if (user == null || TextUtils.isEmpty(user.signature)) {
                holder.setVisible(false, R.id.ll_signature);
            } else {
                holder.setVisible(true, R.id.ll_signature);
                signatureView.setText(user.signature);
            }

            //勋章
            if (!AppUtils.isEmpty(spaceDetail.medalList)) {
                holder.setVisible(true, R.id.ll_medals);
                FlexboxLayout flexboxLayout = (FlexboxLayout) holder.findView(R.id.fbl_medals);
                // Removes medals from a previous bind before inflating one view per medal. Each
                // medal opens its introduction URL when tapped.
                flexboxLayout.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(flexboxLayout.getContext());
                FrescoThumbnailView imageView;
                for (final DanmuMedalListVo medalVO : spaceDetail.medalList) {
                    imageView = (FrescoThumbnailView) inflater.inflate(R.layout.view_medal, flexboxLayout, false);
                    imageView.setOnClickListener(view -> openMedalIntro(medalVO, view));
                    imageView.setAnim(true);
                    imageView.loadImage(medalVO.url,
                            R.drawable.default_medal_icon,
                            ImageSize.Preset.DEFAULT, ImageSize.Preset.DEFAULT, 1);
                    flexboxLayout.addView(imageView);
                }
            } else {
                holder.setVisible(false, R.id.ll_medals);
            }

            //喜欢
            if (!AppUtils.isEmpty(spaceDetail.likedGameList)) {
                holder.setVisible(true, R.id.ll_like);
                FlexboxLayout flexboxLayout = (FlexboxLayout) holder.findView(R.id.fbl_like);
                FrameLayout frameLayout = (FrameLayout) holder.findView(R.id.fl_like_container);

                flexboxLayout.removeAllViews();

                LayoutInflater inflater = LayoutInflater.from(flexboxLayout.getContext());
                FlexboxLayout.LayoutParams layoutParams;
                TextView textView;
                int margin;
                // Tags are measured without constraints and added while the running total, minus
                // the last right margin, fits the container width. The total keeps growing after a
                // miss, so every later tag is skipped too, even a short one. Example: container
                // 300, tags 120 and 150 with margin 10 give 130, then 290 (280 fits); a third tag
                // of 20 gives 310 and is dropped. Before layout the width is 0, so no tag is
                // added.
                int frameLayoutWidth = frameLayout.getWidth();
                int width = 0;
                for (LableVo game : spaceDetail.likedGameList) {
                    textView = (TextView) inflater.inflate(R.layout.home_item_header_info_like, flexboxLayout, false);
                    textView.setOnClickListener(view -> onLikedGameClick(view));
                    textView.setText(game.name);
                    textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    layoutParams = (FlexboxLayout.LayoutParams) textView.getLayoutParams();
                    if (layoutParams != null) {
                        margin = layoutParams.rightMargin;
                    } else {
                        margin = 0;
                    }
                    width += (textView.getMeasuredWidth() + margin);
                    if (width - margin <= frameLayoutWidth) {//放得下
                        flexboxLayout.addView(textView);
                    } else {
                        continue;
                    }
                }
            } else {
                holder.setVisible(false, R.id.ll_like);
            }
            //财富榜
            long giftPointCount = spaceDetail.giftPointCount;
            long bangCount = spaceDetail.bangCount;
            boolean hideGift = false;
            boolean hideBang = false;
            if (!AppUtils.isEmpty(spaceDetail.hiddenList) && spaceDetail.hiddenList.contains("giftPointCount")) {
                hideGift = true;
            }
            if (!AppUtils.isEmpty(spaceDetail.hiddenList) && spaceDetail.hiddenList.contains("bangCount")) {
                hideBang = true;
            }
            if (hideGift || hideBang || giftPointCount > 0 || bangCount > 0) {
                holder.setVisible(true, R.id.ll_money);
                holder.setText2(R.id.tv_bang, AppUtils.getContext().getString(R.string.home_money_bang, hideBang ? AppUtils.getContext().getString(R.string.common_usercard_private) : AppUtils.formatCount(bangCount)));
                holder.setText2(R.id.tv_coin, AppUtils.getContext().getString(R.string.home_money_coin, hideGift ? AppUtils.getContext().getString(R.string.common_usercard_private) : AppUtils.formatCount(giftPointCount)));
            } else {
                holder.setVisible(false, R.id.ll_money);
            }
        } else if (timeline.main.creator != null) {
            // Creator-only fallback: the name and level come from the creator, while every stats
            // section is made visible but blanked. A recycled header therefore shows no data from
            // an earlier space.
            user = timeline.main.creator;
            //开播 TextView
            TextView livingView = (TextView) holder.findView(R.id.tv_living);
            livingView.setVisibility(View.GONE);
            //粉丝数
            holder.setText2(R.id.tv_fans, "");
            //关注数
            holder.setText2(R.id.tv_subscribe, "");
            //个人公告
            TextView noticeView = (TextView) holder.findView(R.id.tv_notice);
            noticeView.setVisibility(View.VISIBLE);
            noticeView.setText("");
            //房间id
            TextView roomIdView = (TextView) holder.findView(R.id.tv_roomId);
            holder.setVisible(true, R.id.ll_roomId);
            roomIdView.setText("");
            //签名
            TextView signatureView = (TextView) holder.findView(R.id.tv_signature);
            holder.setVisible(true, R.id.ll_signature);
            signatureView.setText("");
            //勋章
            holder.setVisible(true, R.id.ll_medals);
            FlexboxLayout flexboxLayout = (FlexboxLayout) holder.findView(R.id.fbl_medals);
            flexboxLayout.removeAllViews();
            //喜欢
            holder.setVisible(true, R.id.ll_like);
            flexboxLayout = (FlexboxLayout) holder.findView(R.id.fbl_like);
            flexboxLayout.removeAllViews();
            //财富榜
            holder.setVisible(true, R.id.ll_money);
            holder.setText2(R.id.tv_bang, "");
            holder.setText2(R.id.tv_coin, "");
        }
        // Level icons are appended in this order: noble medal, glorious uid medal, level medal.
        // appendLevelIcon skips empty URLs, so missing medals leave no gap.
        if (user != null) {
            holder.setText2(R.id.tv_name, user.nickname);
            SimpleDraweeSpanTextView tv_level = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_level);
            RichText richText = new RichText();
            if (user.meta != null) {
                appendLevelIcon(richText, user.meta.nobleMedal);
            }
            if (!StringUtils.isEmpty(user.gloriouslyUidMedal)) {
                appendLevelIcon(richText, user.gloriouslyUidMedal);
            }
            appendLevelIcon(richText, user.levelMedal);
            // Fresco loads span images asynchronously, so the view is remeasured whenever a span's
            // image changes.
            richText.setDraweeSpanChangedListener(span -> {
                relayoutLevel(tv_level, span);
            });
            tv_level.setDraweeSpanStringBuilder(richText);
            holder.setText2(R.id.tv_uid, AppUtils.getContext().getString(R.string.home_header_id, String.valueOf(user.uid)));
            holder.setSelected2(R.id.iv_gender, user.isFeMale());
        }
    }

    private static void openMedalIntro(DanmuMedalListVo medalVO, View view) {
        // Opens the medal's introduction URL in a web page on top of the current top activity.
        Router2.openWeb(ActivityTracker.getInstance().getTopActivity(), medalVO.introductionUrl, null);
    }

    private static void relayoutLevel(SimpleDraweeSpanTextView tv_level, com.facebook.drawee.span.DraweeSpanStringBuilder content) {
        if (tv_level != null) {
            // Measuring with 0, 0 (unspecified specs) and then requesting layout lets the text
            // view resize to the icons once they arrive.
            tv_level.measure(0, 0);
            tv_level.requestLayout();
        }
    }

    private static void appendLevelIcon(RichText richText, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // length is the index where the placeholder lands. On empty text it is 0, so the span
        // covers position 0.
        int length = richText.length();

        richText.append("1");

        // Each icon gets its own DraweeHolder, and auto-play lets animated medals move.
        com.facebook.drawee.view.DraweeHolder dhw = com.facebook.drawee.view.DraweeHolder.create(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(AppUtils.getContext().getResources()).setPlaceholderImage(DraweeDefaults.hierarchyOption()).build(), AppUtils.getContext());
        dhw.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setUri(url).setAutoPlayAnimations(true).build());

        // The icon is drawn square, using the level icon height for both sides.
        int dimensionPixelSize = AppUtils.getContext().getResources().getDimensionPixelSize(R.dimen.user_level_icon_height);
        //用图片替换占位字符 "1"
        richText.setImageSpan(dhw, length, length, dimensionPixelSize, dimensionPixelSize, true, 2);

        // The trailing space separates this icon from the next.
        richText.append(" ");
    }

    /**
     * Adapts one timeline's attachments to the PictureWall. It creates each cell view, binds an
     * attachment into it, and opens the detail at the tapped cell.
     */
    private static class PictureWallProvider implements PictureWall.Provider<AttachmentsVo>, View.OnClickListener {

        private PictureWall wall;
        private TimelineVo timeline;

        public PictureWallProvider(PictureWall wall, TimelineVo timeline) {
            this.wall = wall;
            this.timeline = timeline;
        }

        @Override
        public View createView(PictureWall wall) {
            LayoutInflater from = LayoutInflater.from(wall.getContext());
            return from.inflate(R.layout.home_item_content_picture, wall, false);
        }

        @Override
        public void bindView(PictureWall wall, PictureWall.LayoutMode layoutMode, View currentView, AttachmentsVo data) {
            GlideImageView imageView = (GlideImageView) currentView.findViewById(R.id.iv_picture);
            GlideImageView imageViewSingle = (GlideImageView) currentView.findViewById(R.id.iv_picture_single);

            // Single mode makes the cell 225dp wide and sets its height from the aspect ratio,
            // capped at 400dp. Example: 1000x2000 gives scale 0.5, so 450dp is capped to 400dp.
            // Without positive dimensions the layout params are left as they were.
            if (layoutMode == PictureWall.LayoutMode.SINGLE) {
                imageViewSingle.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                imageView = imageViewSingle;
                if (data.meta != null && data.meta.width > 0 && data.meta.height > 0) {
                    int itemWidth = DensityUtils.dpToPx(225);
                    int maxHeight = DensityUtils.dpToPx(400);
                    float scale = (float) data.meta.width / data.meta.height;
                    int showHeight = (int) (itemWidth / scale);
                    if (showHeight > maxHeight) {
                        showHeight = maxHeight;
                    }
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = itemWidth;
                    layoutParams.height = showHeight;
                    imageView.setLayoutParams(layoutParams);
                }
            } else {
                imageViewSingle.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            // GIFs load the full URL and show the GIF badge; other images load the thumbnail.
            boolean gif = AppUtils.isGifUrl(data.url);
            if (gif) {
                imageView.loadImage(data.url);
            } else {
                imageView.loadImage(data.thumbnail);
            }
            ImageView iv_gif_logo = (ImageView) currentView.findViewById(R.id.iv_gif_logo);
            iv_gif_logo.setVisibility(gif ? View.VISIBLE : View.GONE);

            // The provider itself is the click listener for every cell it binds.
            currentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            HomeFragment fragment = getActivityListener();
            if (fragment != null) {
                // The position passed on is the tapped cell's child index within the wall.
                int index = wall.indexOfChild(view);
                fragment.showDetailAt(view, timeline, index);
            }
        }

    }

    public static int getItemViewType(@NonNull TimelineVo item) {
        // Identity comparison: only the placeholder instance maps to 1, not an item with equal
        // fields.
        if (item == timeline) {
            return 1;
        }
        if (item.main != null) {
            // main.type 0 means video (3). Type 1, any other type and a missing main all fall back
            // to pictures (2).
            if (item.main.type == 0) {
                return 3;
            } else if (item.main.type == 1) {
                return 2;
            }
        }
        return 2;
    }

    private static void onLikedGameClick(View view) {

    }

}
