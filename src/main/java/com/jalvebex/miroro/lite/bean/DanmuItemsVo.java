/*
 * Holds one danmu message and derives its display text on demand. Each rich-text getter parses a
 * source string with RichTextParser, trying metaInfo first and coolPrivileges second (or
 * richNickname before user.nickname, or content alone), and keeps the list in a private field;
 * each plain-text getter joins the items' text and keeps the string. These private fields act as
 * lazy caches, so the getters may be called in any order with the same result. Public source
 * fields changed after a non-empty value is cached are not reflected.
 */
package com.jalvebex.miroro.lite.bean;

import android.text.TextUtils;

import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.toolkit.richtext.RichTextItem;
import tv.miroro.zues.toolkit.richtext.RichTextParser;

public class DanmuItemsVo
{
	/**
	 * Log tag used when a getter finds no source text and has to fall back to an empty list.
	 */
	private static final String TAG = "DanmuItemsVo";
	//弹幕id
	public long id;
	//房间号
	public long roomId;
	//类型1:弹幕消息
	public int type;
	public UserVo user;
	//发送时间
	public long createdTime;
	public DanmuMetaInfoVo metaInfo;
	//内容
	public String content;
	//富文本昵称
	public String richNickname;
	//断点才会返回此字段，0:正常显示 1:“该弹幕已被过滤，仅你可见”
	public int recOnly;
	public List<DanmuMedalListVo> medalList;
	//是否为主播管理,
	public int isManager;
	public DanmuColorPrivilegesVo colorPrivileges;
	public DanmuCoolPrivilegesVo coolPrivileges;
	public boolean showAvatar;
	public List<Integer> emojiPrivileges;

	//弹幕耀光
	private ArrayList<RichTextItem> coolMessageNickNameRichText;
	/**
	 * This and the private fields below are lazy caches: a rich list is parsed again while it is
	 * still empty, and a plain string is rebuilt while it is still empty.
	 */
	private String mCoolMessageNickNamePlainText;
	private ArrayList<RichTextItem> coolNickNameRichText;
	private String mCoolNickNamePlainText;
	//普通弹幕nickname富文本
	private ArrayList<RichTextItem> userNickNameRichText;
	private String mPlainNickName;
	private ArrayList<RichTextItem> coolMessageContentRichText;
	private String mCoolMessageContentPlainText;
	private ArrayList<RichTextItem> coolContentRichText;
	private String mCoolContentPlainText;
	//普通弹幕
	private ArrayList<RichTextItem> contentRichText;
	private String mPlainContent;

	/**
	 * 获取弹幕耀光logo昵称富文本
	 */
	public ArrayList<RichTextItem> getCoolMessageNickNameRichText()
	{
		// metaInfo.coolMessage.nickname is tried first; the check on the cache means parsing runs
		// only while the list is still empty.
		if(AppUtils.isEmpty(coolMessageNickNameRichText) && metaInfo != null
				&& metaInfo.coolMessage != null  && metaInfo.coolMessage.nickname != null)
		{
			coolMessageNickNameRichText = RichTextParser.parse(metaInfo.coolMessage.nickname);
		}
		// Fallback when metaInfo gave nothing (no coolMessage, a null nickname or a parse with no
		// items). For example, with metaInfo null and coolPrivileges.coolMessage.nickname set, the
		// list is the parse of that nickname.
		if(AppUtils.isEmpty(coolMessageNickNameRichText) && coolPrivileges != null
				&& coolPrivileges.coolMessage != null && coolPrivileges.coolMessage.nickname != null)
		{
			coolMessageNickNameRichText = RichTextParser.parse(coolPrivileges.coolMessage.nickname);
		}
		// Neither source parsed: store an empty list so callers never get null, and log the whole
		// item through toString, which reads fields directly and so does not re-enter this getter.
		if(coolMessageNickNameRichText == null)
		{
			coolMessageNickNameRichText = new ArrayList<>();
			AppLogger.logValue(TAG,"coolMessageNickNameRichText: " + this);
		}
		return coolMessageNickNameRichText;
	}

	/**
	 * 获取弹幕耀光logo昵称纯文本
	 */
	public String getCoolMessageNickNamePlainText() {
		// Returns text cached by an earlier call; an empty result is never cached, so it is
		// recomputed each time.
		if(!TextUtils.isEmpty(mCoolMessageNickNamePlainText)) return mCoolMessageNickNamePlainText;
		ArrayList<RichTextItem> text = getCoolMessageNickNameRichText();
		// Concatenates each item's text in order: items with text "Ab" and "c" give "Abc".
		if(!AppUtils.isEmpty(text)){
			StringBuilder builder = new StringBuilder();
			for (RichTextItem richtextVo : text ){
				builder.append(richtextVo.text);
			}
			mCoolMessageNickNamePlainText = builder.toString();
		}
		// Falls back to an empty string, so the result is never null.
		if(!TextUtils.isEmpty(mCoolMessageNickNamePlainText))return mCoolMessageNickNamePlainText;
		else return "";
	}
	/**
	 * 获取弹幕耀光nickname富文本
	 */
	public ArrayList<RichTextItem> getCoolNickNameRichText()
	{
		// Uses the same order as the cool message nickname, with metaInfo.coolNickname tried
		// first.
		if(AppUtils.isEmpty(coolNickNameRichText)
				&& metaInfo != null
				&& metaInfo.coolNickname != null && metaInfo.coolNickname.nickname != null)
		{
			coolNickNameRichText = RichTextParser.parse(metaInfo.coolNickname.nickname);
		}
		// Falls back to coolPrivileges.coolNickname.nickname when metaInfo gave no items.
		if(AppUtils.isEmpty(coolNickNameRichText) && coolPrivileges != null
				&& coolPrivileges.coolNickname != null  && coolPrivileges.coolNickname.nickname != null)
		{
			coolNickNameRichText = RichTextParser.parse(coolPrivileges.coolNickname.nickname);
		}
		// Stores an empty list instead of null and logs the item.
		if(coolNickNameRichText == null)
		{
			coolNickNameRichText = new ArrayList<>();
			AppLogger.logValue(TAG,"coolNickNameRichText: " + this);
		}
		return coolNickNameRichText;
	}

	/**
	 * 获取弹幕耀光nickname原始文本
	 */
	public String getCoolNickNamePlainText() {
		// Uses the same join-and-cache steps as the cool message nickname, built on
		// getCoolNickNameRichText.
		if(!TextUtils.isEmpty(mCoolNickNamePlainText)) return mCoolNickNamePlainText;
		ArrayList<RichTextItem> text = getCoolNickNameRichText();
		if(!AppUtils.isEmpty(text)){
			StringBuilder builder = new StringBuilder();
			for (RichTextItem richtextVo : text ){
				builder.append(richtextVo.text);
			}
			mCoolNickNamePlainText = builder.toString();
		}
		if(!TextUtils.isEmpty(mCoolNickNamePlainText))return mCoolNickNamePlainText;
		else return "";
	}

	/**
	 * 获取普通弹幕nickname富文本
	 */
	public ArrayList<RichTextItem> getUserNickNameRichText() {
		// richNickname has priority and is parsed only when it is non-empty.
		if(AppUtils.isEmpty(userNickNameRichText) && !TextUtils.isEmpty(richNickname))
			userNickNameRichText = RichTextParser.parse(richNickname);
		// Falls back to the user's own nickname when richNickname is empty or parsed to nothing.
		if(AppUtils.isEmpty(userNickNameRichText) && user != null && user.nickname != null)
			userNickNameRichText = RichTextParser.parse(user.nickname);
		// Stores an empty list instead of null and logs the item.
		if(userNickNameRichText == null){
			userNickNameRichText = new ArrayList<>();
			AppLogger.logValue(TAG,"userNickNameRichText: " + this);
		}
		return userNickNameRichText;
	}

	/**
	 * 获取普通弹幕nickname纯文本,非富文本直接取原昵称,否则由富文本转换
	 */
	public String getPlainNickName () {
		// Once a non-empty name is cached, later changes to user or richNickname are not seen.
		if(!TextUtils.isEmpty(mPlainNickName))return mPlainNickName;
		// Unlike getUserNickNameRichText, this prefers user.nickname over richNickname whenever
		// isRichText is false for it. For example, with richNickname set and user.nickname plain,
		// this returns user.nickname while the rich list comes from richNickname.
		if(user != null && !RichTextParser.isRichText(user.nickname))mPlainNickName = user.nickname;
		if(!TextUtils.isEmpty(mPlainNickName))return mPlainNickName;
		// With a rich or empty user nickname, the parsed items are joined; they may come from
		// richNickname.
		ArrayList<RichTextItem> text = getUserNickNameRichText();
		if(!AppUtils.isEmpty(text)){
			StringBuilder builder = new StringBuilder();
			for (RichTextItem richtextVo : text ){
				builder.append(richtextVo.text);
			}
			mPlainNickName = builder.toString();
		}
		if(!TextUtils.isEmpty(mPlainNickName))return mPlainNickName;
		else return "";
	}

	/**
	 * 获取弹幕耀光logo内容富文本
	 */
	public ArrayList<RichTextItem> getCoolMessageContentRichText() {
		// The cool message content is tried from metaInfo first.
		if(AppUtils.isEmpty(coolMessageContentRichText) && metaInfo != null
				&& metaInfo.coolMessage != null && metaInfo.coolMessage.content != null )
			coolMessageContentRichText = RichTextParser.parse(metaInfo.coolMessage.content);
		// Falls back to coolPrivileges.coolMessage.content.
		if(AppUtils.isEmpty(coolMessageContentRichText) && coolPrivileges != null && coolPrivileges.coolMessage != null && coolPrivileges.coolMessage.content != null)
			coolMessageContentRichText = RichTextParser.parse(coolPrivileges.coolMessage.content);
		// Stores an empty list instead of null and logs the item.
		if(coolMessageContentRichText == null){
			coolMessageContentRichText = new ArrayList<>();
			AppLogger.logValue(TAG,"coolMessageContentRichText: " + this);
		}
		return coolMessageContentRichText;
	}

	/**
	 * 获取弹幕耀光logo内容原文本
	 */
	public String getCoolMessageContentPlainText() {
		// Joins getCoolMessageContentRichText items and caches only non-empty text.
		if(!TextUtils.isEmpty(mCoolMessageContentPlainText)) return mCoolMessageContentPlainText;
		ArrayList<RichTextItem> text = getCoolMessageContentRichText();
		if(!AppUtils.isEmpty(text)){
			StringBuilder builder = new StringBuilder();
			for (RichTextItem richtextVo : text ){
				builder.append(richtextVo.text);
			}
			mCoolMessageContentPlainText = builder.toString();
		}
		if(!TextUtils.isEmpty(mCoolMessageContentPlainText))return mCoolMessageContentPlainText;
		else return "";
	}

	/**
	 * 获取弹幕耀光内容富文本
	 */
	public ArrayList<RichTextItem> getCoolContentRichText() {
		// metaInfo.coolContent.content is tried first.
		if(AppUtils.isEmpty(coolContentRichText) && metaInfo != null
				&& metaInfo.coolContent != null && metaInfo.coolContent.content != null)
			coolContentRichText = RichTextParser.parse(metaInfo.coolContent.content);
		// Falls back to coolPrivileges.coolContent.content.
		if(AppUtils.isEmpty(coolContentRichText) && coolPrivileges != null && coolPrivileges.coolContent != null && coolPrivileges.coolContent.content != null)
			coolContentRichText = RichTextParser.parse(coolPrivileges.coolContent.content);
		// Stores an empty list instead of null and logs the item.
		if(coolContentRichText == null){
			coolContentRichText = new ArrayList<>();
			AppLogger.logValue(TAG,"coolContentRichText : " + this);
		}
		return coolContentRichText;
	}
	/**
	 * 获取弹幕耀光内容原文本
	 */
	public String getCoolContentPlainText() {
		// Joins getCoolContentRichText items and caches only non-empty text.
		if(!TextUtils.isEmpty(mCoolContentPlainText)) return mCoolContentPlainText;
		ArrayList<RichTextItem> text = getCoolContentRichText();
		if(!AppUtils.isEmpty(text)){
			StringBuilder builder = new StringBuilder();
			for (RichTextItem richtextVo : text ){
				builder.append(richtextVo.text);
			}
			mCoolContentPlainText = builder.toString();
		}
		if(!TextUtils.isEmpty(mCoolContentPlainText))return mCoolContentPlainText;
		else return "";
	}

	/**
	 * 获取普通弹幕内容富文本
	 */
	public ArrayList<RichTextItem> getContentRichText() {
		// Plain content has a single source; null content skips parsing and leaves the empty-list
		// fallback.
		if(AppUtils.isEmpty(contentRichText) && content != null)
			contentRichText = RichTextParser.parse(content);
		if(contentRichText == null){
			contentRichText = new ArrayList<>();
			AppLogger.logValue(TAG,"contentRichText : " + this);
		}
		return contentRichText;
	}

	/**
	 * 获取普通弹幕内容纯文本,非富文本直接取原内容,否则由富文本转换
	 */
	public String getPlainContent() {
		// Once cached, later changes to content are not seen.
		if(!TextUtils.isEmpty(mPlainContent))return mPlainContent;
		// Content that isRichText rejects is taken as-is, with no parsing.
		if(!RichTextParser.isRichText(content))mPlainContent = content;
		if(!TextUtils.isEmpty(mPlainContent))return mPlainContent;
		// Rich content, or content that gave no text, goes through the parsed items and their
		// joined text.
		ArrayList<RichTextItem> text = getContentRichText();
		if(!AppUtils.isEmpty(text)){
			StringBuilder builder = new StringBuilder();
			for (RichTextItem richtextVo : text ){
				builder.append(richtextVo.text);
			}
			mPlainContent = builder.toString();
		}
		if(!TextUtils.isEmpty(mPlainContent))return mPlainContent;
		else return "";
	}

	/**
	 * Sender uid, or -1 when the item has no user.
	 */
	public long getUID() {
		if(user != null)
			return user.uid;
		return -1;
	}

	/**
	 * Returns metaInfo.coolMessage.bgImage when it is non-empty, else
	 * coolPrivileges.coolMessage.bgImage, else an empty string. Unlike the text getters it caches
	 * nothing, so each call reads the fields again.
	 */
	public String getBGImage() {
		String bgImage = null;
		if(metaInfo != null && metaInfo.coolMessage != null)
		{
			bgImage = metaInfo.coolMessage.bgImage;
		}
		if(!TextUtils.isEmpty(bgImage))
		{
			return bgImage;
		}
		if(coolPrivileges != null && coolPrivileges.coolMessage != null)
		{
			bgImage = coolPrivileges.coolMessage.bgImage;
		}
		if(!TextUtils.isEmpty(bgImage))
		{
			return bgImage;
		}
		return "";
	}
    /**
     * Prints the cache fields directly rather than through the getters, since the getters log this
     * string; caches not filled yet print as null.
     */
    @Override
    public String toString() {
        return "DanmuItemsVo{" +
                "id=" + id +
                ", roomId=" + roomId +
                ", type=" + type +
                ", user=" + user +
                ", createdTime=" + createdTime +
                ", metaInfo=" + metaInfo +
                ", content='" + content + '\'' +
                ", recOnly=" + recOnly +
                ", medalList=" + medalList +
                ", isManager=" + isManager +
				", colorPrivileges=" + colorPrivileges +
                ", coolPrivileges=" + coolPrivileges +
                ", showAvatar=" + showAvatar +
                ", emojiPrivileges=" + emojiPrivileges +
                ", coolMessageNickNameRichText=" + coolMessageNickNameRichText +
                ", mCoolMessageNickNamePlainText='" + mCoolMessageNickNamePlainText + '\'' +
                ", coolNickNameRichText=" + coolNickNameRichText +
                ", mCoolNickNamePlainText='" + mCoolNickNamePlainText + '\'' +
                ", userNickNameRichText=" + userNickNameRichText +
                ", mPlainNickName='" + mPlainNickName + '\'' +
                ", coolMessageContentRichText=" + coolMessageContentRichText +
                ", mCoolMessageContentPlainText='" + mCoolMessageContentPlainText + '\'' +
                ", coolContentRichText=" + coolContentRichText +
                ", mCoolContentPlainText='" + mCoolContentPlainText + '\'' +
                ", contentRichText=" + contentRichText +
                ", mPlainContent='" + mPlainContent + '\'' +
                '}';
    }
}
