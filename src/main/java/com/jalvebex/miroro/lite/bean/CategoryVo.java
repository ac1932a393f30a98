package com.jalvebex.miroro.lite.bean;

/**
 * 	描述: 直播分類的标签
 */
public class CategoryVo {
	/**
	 * 标签指数
	 */
	public String indexName;
	/**
	 * 圖標
	 */
	public String icon;
	/**
	 * iconAffix("1_1") 默认为“1_1”
	 * “2-1_1”(当type为3时，统计直播数量和视频数量)
	 * 当iconAffix值为1_1时，icon字段为大封面，否则为大图标。（板块icon）
	 */
	public String affixIcon;
	/**
	 * type(1:banner,2:game,3.category,4.homepage)
	 */
	public int itemType;
	/**
	 * 將遊戲名稱和id放入cover，以便進行參數統計(在type為2的時候使用)
	 */
	public String json;
	/**
	 * 不同彈窗地址(在type為2的時候使用)
	 */
	public String cover;
	/**
	 * 遊戲ID，保存為0代表來自我的關注(在type為2的時候使用)
	 */
	public int gameId;
	// 下面为板块类型的游戏字段分类标签
	/**
	 * 分类ID
	 */
	public int id;
	/**
	 * 分类名称
	 */
	public String name;
	/**
	 * 视频数量
	 */
	public int videoCount;
	/**
	 * 直播数量
	 */
	public int liveCount;
}
