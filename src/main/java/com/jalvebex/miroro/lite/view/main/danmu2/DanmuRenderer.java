/*
 * Builds the styled text for the rows of a chat message list, using a shared recycler view holder.
 * Each public bind method shows one of four row layouts and hides the other three. It then fills
 * the visible layout with span text made of avatar, medal, gift and combo-digit images plus
 * colored nickname and content. bindDefaultMessage dispatches on the item type to private binders
 * for normal, medal and combo rows. Static state is shared by all calls: colorMapping, set by
 * updateColorMapping, remaps colors while rendering, and combo drawables and the gift icon width
 * are cached lazily.
 */
package com.jalvebex.miroro.lite.view.main.danmu2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.jalvebex.miroro.image.bubble.BubbleImageLoader;
import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.bean.DanmuItemsVo;
import com.jalvebex.miroro.lite.bean.DanmuMedalListVo;
import com.jalvebex.miroro.lite.bean.DanmuMetaInfoVo;
import com.jalvebex.miroro.lite.bean.RoomExpandBarrageColorMappingVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.widget.adapterview.adapter.BaseRecyclerAdapter;
import com.jalvebex.miroro.lite.widget.danmu.DanmuTextUtils;
import com.jalvebex.miroro.lite.widget.toast.permission.DensityUtils;
import com.jalvebex.miroro.utils.QueryParser;
import com.jalvebex.miroro.view.AvatarPlaceholder;
import com.jalvebex.miroro.widget.gif.EmojiGiftView;
import com.jalvebex.miroro.widget.gif.GifSpanFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.miroro.widget.res.GenderRes;
import tv.miroro.zues.OnViewClickListener;
import tv.miroro.zues.rich.text.RichTextHelper;
import tv.miroro.zues.toolkit.richtext.RichTextItem;
import tv.miroro.zues.rich.text.TextParser;
import tv.miroro.zues.utils.CheckUtils;
import tv.miroro.zues.utils.DisplayUtils;
import tv.miroro.zues.widget.span.DrawableImageSpan;
import tv.miroro.zues.widget.span.LinkMovement;
import tv.miroro.zues.widget.span.OnClickSpan;
import tv.miroro.zues.widget.span.RichText;

/**
 * 弹幕绘制类：
 * 包含弹幕样式绘制
 */
public class DanmuRenderer {
	
	/**
	 * Size in pixels of each medal icon span; bindComboMessage also uses it as the gift icon
	 * height.
	 */
	private static final int medalIconSize;
	/**
	 * Gift icon width in pixels, computed on the first combo row that has a gift icon; zero means
	 * not yet computed, and releaseResources does not reset it.
	 */
	private static int giftIconWidth = 0;
	/**
	 * Width and height used for the emoji row's gift view when metaInfo gives no positive display
	 * size.
	 */
	private static final int giftDefaultSize;
	/**
	 * Top and bottom padding applied to a row that has no bubble background image.
	 */
	private static final int bubblePadding;
	/**
	 * Share row text color; updateColorMapping replaces it when the mapping has an entry for its
	 * default value.
	 */
	private static int shareTextColor;
	private static int shadowColor;
	/**
	 * Hex strings used as keys into colorMapping when a nickname or content falls back to plain
	 * text.
	 */
	private static String nickNameColor;
	private static String contentColor;
	/**
	 * Drawables for combo digits keyed by the digit text, plus the combo mark under "-1"; created
	 * on first use in bindComboMessage and set to null by releaseResources, so the next combo row
	 * rebuilds it.
	 */
	private static HashMap<String, Drawable> comboDrawableCache;
	/**
	 * Maps lowercased old color strings to lowercased replacements; passed to the rich text helper
	 * and read directly for plain-text fallbacks. It stays empty until updateColorMapping receives
	 * a non-empty list.
	 */
	private static final HashMap<String, String> colorMapping;
	
	static {
		// Pixel sizes are converted from dp once, when the class loads.
		medalIconSize = DensityUtils.dpToPx(21.0f);
		giftDefaultSize = DensityUtils.dpToPx(50.0f);
		bubblePadding = DensityUtils.dpToPx(5.0f);
		shareTextColor = Color.parseColor("#667685");
		shadowColor = Color.parseColor("#E5000000");
		nickNameColor = "#0091a7";
		contentColor = "#484848";
		colorMapping = new HashMap<>();
	}

	/**
	 * Replaces the whole mapping with the given list; a null or empty list is ignored and the
	 * previous mapping stays. Keys and values are lowercased, so any lookup must lowercase its
	 * key, as the cool color loops do. Afterwards the share color is derived again and the
	 * nickname and content keys are refreshed from resources.
	 */
	public static void updateColorMapping(List<RoomExpandBarrageColorMappingVo> colorVos) {
		if (!AppUtils.isEmpty(colorVos)) {
			colorMapping.clear();
			for (RoomExpandBarrageColorMappingVo vo : colorVos) {
				colorMapping.put(vo.old.toLowerCase(), vo.newX.toLowerCase());
			}
			// Example: an entry from "#667685" to "#ff0000" turns share text red; without an entry
			// the default is restored, so a color from an earlier mapping does not linger.
			if (colorMapping.containsKey("#667685")) {
				shareTextColor = Color.parseColor(colorMapping.get("#667685"));
			} else {
				shareTextColor = Color.parseColor("#667685");
			}
			// The binders look up these hex strings in colorMapping; a replacement applies only
			// when the string exactly matches one of the lowercased keys.
			nickNameColor = DisplayUtils.colorToHex(AppUtils.getContext().getResources().getColor(R.color.banrrage_chat_name_color));
			contentColor = DisplayUtils.colorToHex(AppUtils.getContext().getResources().getColor(R.color.banrrage_chat_text_color));
		}
	}

	/**
	 * Clears and drops the combo drawable cache so the next combo row reloads its drawables, and
	 * releases the bubble background loader; colorMapping and giftIconWidth are kept.
	 */
	public static void releaseResources() {
		if (comboDrawableCache != null) {
			comboDrawableCache.clear();
			comboDrawableCache = null;
		}
		BubbleImageLoader.release();
	}

	/**
	 * Appends one inline image for url to builder, followed by a space, and does nothing for an
	 * empty url. A GIF url gets an animated span scaled by height that redraws through callback.
	 * Any other url gets a Fresco drawee holder that shows the placeholder until the image loads.
	 */
	private static void appendImageSpan(SimpleDraweeSpanTextView view, Drawable.Callback callback,
										RichText builder, String url, int placeHolder, int imageWidth, int imageHeight) {
		if (CheckUtils.isEmpty(url)) {
			return;
		}
		if (QueryParser.isGif(url)) {
			builder.appendSpan("", new GifSpanFactory.GifSpanBuilder()
					.setCallback(callback)
					.setScaleByHeight(true)
					.setWidth(imageWidth)
					.setHeight(imageHeight)
					.setUrl(url).setPlaceholderRes(placeHolder)
					.setTargetView(view)
					.build());
			// The trailing space keeps consecutive images and the following text apart.
			builder.append(" ");
		} else {
			// start records the offset where the placeholder character goes, so the image span is
			// attached there.
			int start = builder.length();
			com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder =
					new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(view.getContext().getResources());
			hierarchyBuilder.setPlaceholderImage(placeHolder);
			com.facebook.drawee.view.DraweeHolder holder = com.facebook.drawee.view.DraweeHolder.create(hierarchyBuilder.build(), view.getContext());
			holder.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setUri(url)
					.build());
			// The image span needs a character in the text to cover, and this one-character tag
			// provides it.
			builder.append(HOLDER_TAG);
			builder.setImageSpan(holder, start, start, imageWidth, imageHeight, true, 2);
			builder.append(" ");
		}
	}

	/**
	 * One-character text that each non-GIF image span in appendImageSpan covers.
	 */
	private static final String HOLDER_TAG = "1";

	/**
	 * Shows only the header text view. Blank content, or content that parses to no rich items,
	 * gets a formatted title with the plain nickname. Otherwise the parsed items are rendered with
	 * colorMapping applied.
	 */
	public static void bindHeaderMessage(BaseRecyclerAdapter.CommonViewHolder holder, DanmuItemsVo item) {
		Context context = holder.itemView.getContext();
		holder.setVisible(true, R.id.tv_header_content);
		holder.setVisible(false, R.id.ll_msg_share, R.id.ll_msg_emoji, R.id.tv_msg_default);
		String rawText = item.content;
		SimpleDraweeSpanTextView tvHeader = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_header_content);
		tvHeader.setShadowLayer(2, 2, 2, shadowColor);
		String nickName = item.getPlainNickName();
		View targetView = holder.findView(R.id.tv_header_content);
		// Parsed before the blank check, because the result both picks the branch and feeds the
		// render.
		ArrayList<RichTextItem> openList = RichTextHelper.parse(rawText);
		if (AppUtils.isBlank(rawText) || AppUtils.isEmpty(openList)) {
			String content = context.getString(R.string.danmu_list_title, nickName);
			holder.setText2(R.id.tv_header_content, content);
		} else {
			RichText builder = new RichText();
			RichTextHelper.render(context, builder, openList, 18, ContextCompat.getColor(context, R.color.kas_red_n),
					targetView, null, null, colorMapping);
			tvHeader.setText(builder);
		}
	}
	
	/**
	 * Emoji row: avatar, medals and nickname form one span text, and the gift animation goes in a
	 * separate view sized from metaInfo. Both sit in a container whose background comes from the
	 * bubble loader. The text, except its last character, clicks to clickListener.
	 */
	public static void bindEmojiMessage(BaseRecyclerAdapter.CommonViewHolder holder, DanmuItemsVo item, OnViewClickListener clickListener) {
		holder.setVisible(true, R.id.ll_msg_emoji);
		holder.setVisible(false, R.id.tv_header_content, R.id.ll_msg_share, R.id.tv_msg_default);

		SimpleDraweeSpanTextView tvEmoji = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_msg_emoji);
		EmojiGiftView emojiView = (EmojiGiftView) holder.findView(R.id.view_msg_emoji);
		RichText builder = new RichText();
		// builder is new, so start is 0 and the avatar span is placed at the beginning.
		int start = builder.length();
		UserVo user = item.user;
		View container = holder.findView(R.id.ll_msg_emoji);
		Context context = holder.itemView.getContext();
		//头像的样式
		if (user != null && !AppUtils.isBlank(user.avatar) && item.metaInfo != null && item.metaInfo.showAvatar) {
			int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon);
			RoundingParams param = RoundingParams.fromCornersRadius((float) imageWidth);
			int placeHolder = GenderRes.getAvatarPlaceholder(user.gender);
			com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder =
					new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources());
			hierarchyBuilder.setPlaceholderImage(placeHolder);
			hierarchyBuilder.setRoundingParams(param);
			com.facebook.drawee.view.DraweeHolder holder1 = com.facebook.drawee.view.DraweeHolder.create(hierarchyBuilder.build(), context);
			holder1.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setUri(user.avatar)
					.build());
			// The first space is the character the avatar span covers; the second separates the
			// avatar from what follows.
			builder.append(" ");
			builder.setImageSpan(holder1, start, start, imageWidth, imageWidth, false, 2);
			builder.append(" ");
		}
		if (!AppUtils.isEmpty(item.medalList)) {
			// holder is also passed to appendImageSpan as the drawable callback for each medal
			// image; medals with a blank url are skipped.
			holder.registerTextView(R.id.tv_msg_emoji);
			for (DanmuMedalListVo medal : item.medalList) {
				String iconUrl = medal.url;
				if (AppUtils.isBlank(iconUrl)) {
					continue;
				}
				appendImageSpan(tvEmoji, holder, builder, iconUrl, R.drawable.default_medal_icon, medalIconSize, medalIconSize);
			}
		}

		// A cool message nickname takes precedence and is rendered with " : " after it. Otherwise
		// the user's nickname rich text is rendered. When that returns false, the plain nickname
		// plus " : " is appended in red; when it succeeds, only " : " is added.
		if (item.metaInfo != null && item.metaInfo.coolMessage != null) {
			RichTextHelper.render(context, builder, item.getCoolMessageNickNameRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_name_color), tvEmoji, " : ", DanmuTextUtils.richTextParser);
		} else if (user != null) {
			if (!RichTextHelper.render(context, builder, item.getUserNickNameRichText(), 18, ContextCompat.getColor(context, R.color.kas_red_n), tvEmoji)) {
				builder.appendSpan(user.nickname + " : ",
						new ForegroundColorSpan(context.getResources().getColor(R.color.kas_red_n)));

			} else {
				builder.appendSpan(" : ",
						new ForegroundColorSpan(context.getResources().getColor(R.color.kas_red_n)));
			}

		}

		tvEmoji.setMovementMethod(LinkMovement.getInstance());
		// The click span ends one character before the end; for "Bob : " (6 chars) it covers
		// offsets 0 to 5, leaving the trailing space out. An empty builder gives an empty span at
		// 0.
		builder.setSpan(new OnClickSpan(clickListener), 0, builder.length() - 1 > 0 ? builder.length() - 1 : 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// The item is stored on the view so click handlers can read it back.
		tvEmoji.setTag(R.id.tag_position, item);
		SimpleDraweeSpanTextView target = tvEmoji;
		// Drawee images load asynchronously and can change the text size, so the view is measured
		// and laid out again whenever a span changes.
		builder.setDraweeSpanChangedListener(holder1 -> {
			if (target != null) {
				target.measure(0, 0);
				target.requestLayout();
			}
		});
		tvEmoji.setDraweeSpanStringBuilder(builder);

		if (item.metaInfo != null) {
			DanmuMetaInfoVo metaInfoVo = item.metaInfo;
			// Example: giftDisplayWidth 80 gives a width of dpToPx(80), while a giftDisplayHeight
			// of 0 or less keeps giftDefaultSize as the height.
			int width = giftDefaultSize;
			if (metaInfoVo.giftDisplayWidth > 0) {
				width = DensityUtils.dpToPx(metaInfoVo.giftDisplayWidth);
			}
			int height = giftDefaultSize;
			if (metaInfoVo.giftDisplayHeight > 0) {
				height = DensityUtils.dpToPx(metaInfoVo.giftDisplayHeight);
			}
			// The cast requires the emoji view to sit inside a FlexboxLayout.
			FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) emojiView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			emojiView.setLayoutParams(lp);
			if (metaInfoVo.gift != null) {
				emojiView.loadGif(metaInfoVo.gift.icon, R.color.im_transparent, width, height);
			}
		}
		// With no bubble image, the background is cleared and the vertical padding is restored,
		// because a recycled container may still carry the previous item's bubble.
		String bgUrl = item.getBGImage();
		if (AppUtils.isBlank(bgUrl)) {
			container.setBackgroundResource(0);
			container.setPadding(0, bubblePadding, 0, bubblePadding);
		} else {
			BubbleImageLoader.getInstance().loadBackground(
					bgUrl, container, R.drawable.bg_bubble_default);
		}
	}



	/**
	 * Share row: shows a fixed share label with an icon, which is clickable and tagged with the
	 * item. Below it, the parsed content is rendered in shareTextColor with colorMapping applied.
	 * If rendering returns false, the raw content is appended in shareTextColor instead.
	 */
	public static void bindShareMessage(BaseRecyclerAdapter.CommonViewHolder holder, DanmuItemsVo item,
										OnViewClickListener clickListener) {
		holder.setVisible(true, R.id.ll_msg_share);
		holder.setVisible(false, R.id.tv_header_content, R.id.ll_msg_emoji, R.id.tv_msg_default);

		Context context = holder.itemView.getContext();
		TextView tvShare = (TextView) holder.findView(R.id.tv_share_room);
		tvShare.setOnClickListener(clickListener);
		tvShare.setText(new RichText().append(context.getString(R.string.videoplayer_danmaku_share))
				.appendImage(context, R.drawable.videoplayer_danmaku_share_icon));
		tvShare.setTag(R.id.tag_position, item);

		SimpleDraweeSpanTextView tvContent = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_msg_share);

		RichText richText = new RichText();
		ArrayList<RichTextItem> openList = RichTextHelper.parse(item.content);
		if (!RichTextHelper.render(context, richText, openList, 18, shareTextColor, tvContent,
				null, DanmuTextUtils.richTextParser, colorMapping)) {
			richText.appendSpan(item.content,
					new ForegroundColorSpan(shareTextColor));
		}
		tvContent.setDraweeSpanStringBuilder(richText);
	}

	/**
	 * Shows only the default text view and picks a binder by item.type: 1 is normal, 2 and 4 are
	 * medal, 3 is combo. Any other type gets the plain content and a bubble background. For type
	 * 1, giftClick is passed in the normal binder's messageClick position, so it receives content
	 * clicks.
	 */
	public static void bindDefaultMessage(BaseRecyclerAdapter.CommonViewHolder holder,
										  DanmuItemsVo item,
										  OnViewClickListener nickNameClick,
										  OnViewClickListener giftClick,
										  OnViewClickListener messageClick) {
		holder.setVisible(true, R.id.tv_msg_default);
		holder.setVisible(false, R.id.tv_header_content, R.id.ll_msg_emoji, R.id.ll_msg_share);

		int type = item.type;
		SimpleDraweeSpanTextView tvDefault = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_msg_default);
		// The shadow is set before dispatch; the cool message branches in the binders remove it
		// again.
		tvDefault.setShadowLayer(2, 2, 2, shadowColor);
		switch (type) {
			case 1:
				bindNormalMessage(holder, item, nickNameClick, giftClick);
				break;
			case 2:
			case 4:
				bindMedalMessage(holder, item, nickNameClick, giftClick, messageClick);
				break;
			case 3:
				bindComboMessage(holder, item, nickNameClick, giftClick, messageClick);
				break;
			default:
				String bgUrl = item.getBGImage();
				if (AppUtils.isBlank(bgUrl)) {
					tvDefault.setBackgroundResource(0);
					tvDefault.setPadding(0, bubblePadding, 0, bubblePadding);
				} else {
					BubbleImageLoader.getInstance().loadBackground(
							bgUrl, tvDefault, R.drawable.bg_bubble_default);
				}
				tvDefault.setText(item.content);
				break;
		}
	}

	/**
	 * 普通弹幕 绘制
	 */
	private static void bindNormalMessage(BaseRecyclerAdapter.CommonViewHolder holder, DanmuItemsVo item, OnViewClickListener nickNameClick, OnViewClickListener messageClick) {
		// Builds avatar, medals, nickname and content into one span text. The nickname comes from,
		// in order: the cool message pair, the cool nickname colors, the nickname rich text, then
		// the plain nickname. Content follows the same order. The nickname part clicks to
		// nickNameClick and the content part to messageClick.
		Context context = holder.itemView.getContext();
		SimpleDraweeSpanTextView tvDefault = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_msg_default);
		RichText builder = new RichText();
		int start = builder.length();
		UserVo user = item.user;
		TextParser textParser = DanmuTextUtils.richTextParser;
		String avatar = user != null ? user.avatar : null;
		//头像的样式
		if (user != null && !AppUtils.isBlank(avatar) && item.metaInfo != null && item.metaInfo.showAvatar) {
			RoundingParams param = RoundingParams.fromCornersRadius((float) context.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon));
			com.facebook.drawee.generic.GenericDraweeHierarchyBuilder hierarchyBuilder =
					new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(context.getResources());
			hierarchyBuilder.setPlaceholderImage(AvatarPlaceholder.getByGender(user.gender));
			hierarchyBuilder.setRoundingParams(param);
			com.facebook.drawee.view.DraweeHolder holder1 = com.facebook.drawee.view.DraweeHolder.create(hierarchyBuilder.build(), context);
			holder1.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setUri(avatar)
					.build());
			builder.append(" ");
			builder.setImageSpan(holder1, start, start, context.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon), context.getResources().getDimensionPixelSize(R.dimen.danmu_head_icon), false, 2);
			builder.append(" ");
		}
		if (!AppUtils.isEmpty(item.medalList)) {
			holder.registerTextView(R.id.tv_msg_default);
			for (DanmuMedalListVo medal : item.medalList) {
				String iconUrl = medal.url;
				if (AppUtils.isBlank(iconUrl)) {
					continue;
				}
				appendImageSpan(tvDefault, holder, builder, iconUrl, R.drawable.default_medal_icon, medalIconSize, medalIconSize);
			}
		}
		// This branch needs both cool message parts, and it removes the text shadow set by
		// bindDefaultMessage.
		if (!AppUtils.isEmpty(item.getCoolMessageNickNameRichText()) && !AppUtils.isEmpty(item.getCoolMessageContentRichText())) {
			tvDefault.setShadowLayer(0, 0, 0, 0);
			RichTextHelper.render(context, builder, item.getCoolMessageNickNameRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_name_color), tvDefault, " : ", textParser, colorMapping);
			// start marks where the content begins, so the message click span later starts after
			// the nickname.
			start = builder.length();
			builder.setSpan(new OnClickSpan(nickNameClick), 0, builder.length() - 1 > 0 ? builder.length() - 1 : 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			RichTextHelper.render(context, builder, item.getCoolMessageContentRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_text_color), tvDefault, null, textParser, colorMapping);
		} else {
			if (!AppUtils.isEmpty(item.getCoolNickNameRichText())) {
				ArrayList<String> colors = new ArrayList<>();
				// Each cool color is remapped by its lowercased value, and the original is kept
				// when unmapped. Example: ["#FFAA00","#112233"] with "#ffaa00" mapped to "#00ff00"
				// becomes ["#00ff00","#112233"]. With an empty mapping, the list is used as given.
				if (!colorMapping.isEmpty() && !CheckUtils.isEmpty(item.metaInfo.coolNickname.colors)) {
					for (int i = 0, size = item.metaInfo.coolNickname.colors.size(); i < size; i++) {
						String newColor = colorMapping.get(item.metaInfo.coolNickname.colors.get(i).toLowerCase());
						if (CheckUtils.isEmpty(newColor)) {
							colors.add(item.metaInfo.coolNickname.colors.get(i));
						} else {
							colors.add(newColor);
						}
					}
				} else {
					colors = item.metaInfo.coolNickname.colors;
				}

				// The span is built from the resolved colors and the plain nickname length; the "
				// : " suffix is part of the same appended text.
				builder.appendSpan(item.getCoolNickNamePlainText() + " : ", new com.facebook.drawee.span.c.a()
						.a(colors)
						.a(item.getCoolNickNamePlainText().length())
						.a());

			} else {
				if (!RichTextHelper.render(context, builder, item.getUserNickNameRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_name_color),
						tvDefault, " : ", textParser, colorMapping)) {
					// In the plain nickname fallback, the nickNameColor key is looked up; with no
					// mapping or no entry, the resource name color is used.
					if (!colorMapping.isEmpty()) {
						String newColor = colorMapping.get(nickNameColor);
						if (CheckUtils.isEmpty(newColor)) {
							builder.appendSpan(item.getPlainNickName() + " : ", new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_name_color)));
						} else {
							builder.appendSpan(item.getPlainNickName() + " : ", new ForegroundColorSpan(Color.parseColor(newColor)));
						}
					} else {
						builder.appendSpan(item.getPlainNickName() + " : ", new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_name_color)));
					}
				}
			}
			// The nickname click span covers offset 0 up to, but not including, the last character
			// appended so far.
			start = builder.length();
			builder.setSpan(new OnClickSpan(nickNameClick), 0, builder.length() - 1 > 0 ? builder.length() - 1 : 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			if (!AppUtils.isBlank(item.getCoolContentPlainText())) {
				// Cool content is passed through the text parser first, then given a span built
				// from its remapped colors and the plain text length, using the same rule as the
				// nickname.
				CharSequence content = textParser.parse(item.getCoolContentPlainText());
				ArrayList<String> colors = new ArrayList<>();
				if (!colorMapping.isEmpty() && !CheckUtils.isEmpty(item.metaInfo.coolContent.colors)) {
					for (int i = 0, size = item.metaInfo.coolContent.colors.size(); i < size; i++) {
						String newColor = colorMapping.get(item.metaInfo.coolContent.colors.get(i).toLowerCase());
						if (CheckUtils.isEmpty(newColor)) {
							colors.add(item.metaInfo.coolContent.colors.get(i));
						} else {
							colors.add(newColor);
						}
					}
				} else {
					colors = item.metaInfo.coolContent.colors;
				}
				builder.appendSpan(content, new com.facebook.drawee.span.c.a()
						.a(colors)
						.a(item.getCoolContentPlainText().length())
						.a());
			} else {
				// Without cool content, the content rich text is rendered; if that returns false,
				// the parsed plain content is colored by the contentColor mapping or the resource
				// color.
				if (!RichTextHelper.render(context, builder, item.getContentRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_text_color),
						tvDefault, null, textParser, colorMapping)) {
					if (!colorMapping.isEmpty()) {
						String newColor = colorMapping.get(contentColor);
						if (CheckUtils.isEmpty(newColor)) {
							builder.appendSpan(textParser.parse(item.getPlainContent()), new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_text_color)));
						} else {
							builder.appendSpan(textParser.parse(item.getPlainContent()), new ForegroundColorSpan(Color.parseColor(newColor)));
						}
					} else {
						builder.appendSpan(textParser.parse(item.getPlainContent()), new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_text_color)));
					}
				}
			}
		}
		SimpleDraweeSpanTextView target = tvDefault;

		builder.setDraweeSpanChangedListener(new com.facebook.drawee.span.DraweeSpanStringBuilder.DraweeSpanChangedListener() {
			@Override
			public void onDraweeSpanChanged(com.facebook.drawee.span.DraweeSpanStringBuilder holder) {
				if (target != null) {
					target.measure(0, 0);
					target.requestLayout();
				}
			}
		});
		// The trailing space is added before the message click span, so an end of length minus 1
		// covers all the content. Example: "Bob : " then "hi" gives start 6 and length 9, so the
		// span covers offsets 6 and 7.
		builder.append(" ");
		builder.setSpan(new OnClickSpan(messageClick), start, builder.length() - 1 > 0 ? builder.length() - 1 : 0,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tvDefault.setDraweeSpanStringBuilder(builder);
		tvDefault.setTag(R.id.tag_position, item);
		tvDefault.setMovementMethod(LinkMovement.getInstance());
		// A recycled view gets its bubble background reset or reloaded for this item.
		String bgUrl = item.getBGImage();
		if (AppUtils.isBlank(bgUrl)) {
			tvDefault.setBackgroundResource(0);
			tvDefault.setPadding(0, bubblePadding, 0, bubblePadding);
		} else {
			BubbleImageLoader.getInstance().loadBackground(
					bgUrl, tvDefault, R.drawable.bg_bubble_default);
		}
	}

	/**
	 * 携带勋章弹幕绘制
	 */
	private static void bindMedalMessage(BaseRecyclerAdapter.CommonViewHolder holder, DanmuItemsVo item, OnViewClickListener nickNameClick, OnViewClickListener giftClick, OnViewClickListener messageClick) {
		// Medal row: medals, then content only, with no nickname; the whole text clicks to
		// messageClick, and nickNameClick and giftClick are not used.
		Context context = holder.itemView.getContext();
		SimpleDraweeSpanTextView tvDefault = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_msg_default);
		TextParser textParser = DanmuTextUtils.richTextParser;
		// Returns without changing the row when the item is null or the text view is missing.
		if (item == null || tvDefault == null) {
			return;
		}
		RichText builder = new RichText();
		if (!AppUtils.isEmpty(item.medalList)) {
			holder.registerTextView(R.id.tv_msg_default);
			for (DanmuMedalListVo medal : item.medalList) {
				String iconUrl = medal.url;
				if (AppUtils.isBlank(iconUrl)) {
					continue;
				}
				appendImageSpan(tvDefault, holder, builder, iconUrl, R.drawable.default_medal_icon, medalIconSize, medalIconSize);
			}
		}
		// Cool message content takes precedence. Otherwise the content rich text is rendered. The
		// plain fallback here is appended without going through the text parser, unlike in
		// bindNormalMessage.
		if (!AppUtils.isEmpty(item.getCoolMessageContentRichText())) {
			tvDefault.setShadowLayer(0, 0, 0, 0);
			RichTextHelper.render(context, builder, item.getCoolMessageContentRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_text_color),
					tvDefault, null, textParser, colorMapping);
		} else if (!RichTextHelper.render(context, builder, item.getContentRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_text_color),
				tvDefault, null, textParser, colorMapping)) {
			if (!colorMapping.isEmpty()) {
				String newColor = colorMapping.get(contentColor);
				if (CheckUtils.isEmpty(newColor)) {
					builder.appendSpan(item.getPlainContent(), new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_text_color)));
				} else {
					builder.appendSpan(item.getPlainContent(), new ForegroundColorSpan(Color.parseColor(newColor)));
				}
			} else {
				builder.appendSpan(item.getPlainContent(), new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_text_color)));
			}
		}
		SimpleDraweeSpanTextView target = tvDefault;

		builder.setDraweeSpanChangedListener(new com.facebook.drawee.span.DraweeSpanStringBuilder.DraweeSpanChangedListener() {
			@Override
			public void onDraweeSpanChanged(com.facebook.drawee.span.DraweeSpanStringBuilder holder) {
				if (target != null) {
					target.measure(0, 0);
					target.requestLayout();
				}
			}
		});
		// Unlike the other binders, this click span covers the full length, including the last
		// character.
		builder.setSpan(new OnClickSpan(messageClick), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		tvDefault.setDraweeSpanStringBuilder(builder);
		tvDefault.setTag(R.id.tag_position, item);
		tvDefault.setMovementMethod(LinkMovement.getInstance());

		String bgUrl = item.getBGImage();
		if (AppUtils.isBlank(bgUrl)) {
			tvDefault.setBackgroundResource(0);
			tvDefault.setPadding(0, bubblePadding, 0, bubblePadding);
		} else {
			BubbleImageLoader.getInstance().loadBackground(
					bgUrl, tvDefault, R.drawable.bg_bubble_default);
		}
	}

	/**
	 * 连击礼物绘制
	 */
	private static void bindComboMessage(BaseRecyclerAdapter.CommonViewHolder holder, DanmuItemsVo item, OnViewClickListener nickNameClick, OnViewClickListener giftClick, OnViewClickListener messageClick) {
		// Combo row: nickname, content, gift icon, then the combo count drawn as digit images with
		// a combo mark. The nickname clicks to nickNameClick, and everything from the content
		// start to before the last character clicks to giftClick; messageClick is not used.
		Context context = holder.itemView.getContext();
		SimpleDraweeSpanTextView tvDefault = (SimpleDraweeSpanTextView) holder.findView(R.id.tv_msg_default);
		TextParser textParser = DanmuTextUtils.richTextParser;
		if (item == null || tvDefault == null) {
			return;
		}
		RichText builder = new RichText();
		int start;
		if (!AppUtils.isEmpty(item.getCoolMessageNickNameRichText()) && !AppUtils.isEmpty(item.getCoolMessageContentRichText())) {
			tvDefault.setShadowLayer(0, 0, 0, 0);
			RichTextHelper.render(context, builder, item.getCoolMessageNickNameRichText(), 18,
					ContextCompat.getColor(context, R.color.banrrage_chat_name_color),
					tvDefault, " : ", textParser, colorMapping);
			// start is set in both branches before the gift click span uses it.
			start = builder.length();
			builder.setSpan(new OnClickSpan(nickNameClick), 0, builder.length() - 1 > 0 ? builder.length() - 1 : 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			RichTextHelper.render(context, builder, item.getCoolMessageContentRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_text_color),
					tvDefault, null, textParser, colorMapping);
		} else {
			// The nickname is rendered in red with no separator, and " : " is then appended either
			// way; when rendering returns false, the plain nickname is appended first.
			if (!RichTextHelper.render(context, builder, item.getUserNickNameRichText(), 18, ContextCompat.getColor(context, R.color.kas_red_n),
					tvDefault, null, null, colorMapping)) {
				builder.appendSpan(item.getPlainNickName() + " : ",
						new ForegroundColorSpan(context.getResources().getColor(R.color.kas_red_n)));
			} else {
				builder.appendSpan(" : ",
						new ForegroundColorSpan(context.getResources().getColor(R.color.kas_red_n)));
			}
			start = builder.length();
			builder.setSpan(new OnClickSpan(nickNameClick), 0, builder.length() - 1 > 0 ? builder.length() - 1 : 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			// Content is rendered without a text parser; the plain fallback is colored by the
			// contentColor mapping or the resource color.
			if (!RichTextHelper.render(context, builder, item.getContentRichText(), 18, ContextCompat.getColor(context, R.color.banrrage_chat_text_color),
					tvDefault, null, null, colorMapping)) {
				if (!colorMapping.isEmpty()) {
					String newColor = colorMapping.get(contentColor);
					if (CheckUtils.isEmpty(newColor)) {
						builder.appendSpan(item.getPlainContent(), new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_text_color)));
					} else {
						builder.appendSpan(item.getPlainContent(), new ForegroundColorSpan(Color.parseColor(newColor)));
					}
				} else {
					builder.appendSpan(item.getPlainContent(), new ForegroundColorSpan(context.getResources().getColor(R.color.banrrage_chat_text_color)));
				}
			}
		}
		// The space separates the content from the gift icon and combo digits.
		builder.append(" ");
		if (item.metaInfo != null
				&& item.metaInfo.gift != null
				&& !CheckUtils.isEmpty(item.metaInfo.gift.icon)) {
			// The height equals medalIconSize, and the width keeps the default gift drawable's
			// aspect ratio. Example: 63 px height and a 40x30 drawable give 63*40/30 = 84 px.
			// Integer division truncates the result, which is reused for later rows.
			int targetHeight = medalIconSize;
			if (giftIconWidth <= 0) {
				Drawable drawable = ContextCompat.getDrawable(context, R.drawable.default_gift_color);
				giftIconWidth = (targetHeight * drawable.getIntrinsicWidth()) / drawable.getIntrinsicHeight();
			}
			int targetWidth = giftIconWidth;
			holder.registerTextView(R.id.tv_msg_default);
			appendImageSpan(tvDefault, holder, builder, item.metaInfo.gift.icon,
					R.drawable.default_gift_color, targetWidth, targetHeight);
		}

		if (item.metaInfo != null && item.metaInfo.ucombo > 1) {
			// Counts of 0 or 1 show nothing. Example: ucombo 25 becomes "25", and the digits "2"
			// and "5" are drawn as separate images.
			String comboCount = String.valueOf(item.metaInfo.ucombo);
			boolean isSet = false;
			// 连击数逐位显示为数字图片
			for (int i = 0, length = comboCount.length(); i < length; i++) {
				String text = comboCount.substring(i, i + 1);
				Drawable type = null;

				if (comboDrawableCache == null) {
					comboDrawableCache = new HashMap<>();
				}
				if (comboDrawableCache.containsKey(text)) {
					type = comboDrawableCache.get(text);
				}
				if (type == null) {
					// Each digit's drawable is looked up by name, as icon_combo_ followed by the
					// digit. Its bounds are set to its intrinsic size so the image span has a
					// size, and it is then cached.
					int resId = context.getResources().getIdentifier("icon_combo_" + text,
							"drawable", context.getPackageName());
					type = context.getResources().getDrawable(resId);
					type.setBounds(0, 0,
							type.getIntrinsicWidth(),
							type.getIntrinsicHeight());
					comboDrawableCache.put(text, type);
				}
				if (type != null) {
					builder.appendSpan("", new DrawableImageSpan(type));
					isSet = true;
				}
			}

			// The combo mark is added only after at least one digit image. Its key "-1" cannot
			// clash with a digit key, because a count above 1 has no minus sign.
			if (isSet) {
				Drawable type = null;
				// 连击标识图片以 "-1" 缓存
				if (comboDrawableCache.containsKey("-1")) {
					type = comboDrawableCache.get("-1");
				}
				if (type == null) {
					type = context.getResources().getDrawable(R.drawable.icon_combo);
					type.setBounds(0, 0,
							type.getIntrinsicWidth(),
							type.getIntrinsicHeight());
					comboDrawableCache.put("-1", type);
				}
				builder.appendSpan("", new DrawableImageSpan(type));
			}
		}
		// The gift click span starts at the content, after the nickname, and stops before the last
		// character.
		builder.setSpan(new OnClickSpan(giftClick), start, builder.length() - 1 > 0 ? builder.length() - 1 : 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tvDefault.setDraweeSpanStringBuilder(builder);
		tvDefault.setTag(R.id.tag_position, item);
		tvDefault.setMovementMethod(LinkMovement.getInstance());
		// Setting a movement method makes a TextView focusable, so focus is switched off
		// afterwards; this call has to stay after setMovementMethod.
		tvDefault.setFocusable(false);
		String bgUrl = item.getBGImage();
		if (AppUtils.isBlank(bgUrl)) {
			tvDefault.setBackgroundResource(0);
			tvDefault.setPadding(0, bubblePadding, 0, bubblePadding);
		} else {
			BubbleImageLoader.getInstance().loadBackground(
					bgUrl, tvDefault, R.drawable.bg_bubble_default);
		}
	}
}
