/*
 * Groups the three cool styles; DanmuItemsVo uses them after metaInfo's matching fields.
 */
package com.jalvebex.miroro.lite.bean;

public class DanmuCoolPrivilegesVo {
    public DanmuCoolMessageVo coolMessage;
    public DanmuCoolNickNameVo coolNickname;
    public DanmuCoolContentVo coolContent;
}
