// Stand-in for the share sheet's themes (the app's customised OnekeyShare of ShareSDK).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CSDIALOGTHEME
}
