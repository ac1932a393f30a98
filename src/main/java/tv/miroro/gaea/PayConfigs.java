package tv.miroro.gaea;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import tv.miroro.gaea.model.AppPayParam;
import tv.miroro.zues.utils.AppUtils;

public class PayConfigs {

    /**
     * The app as the pay server knows it; null before the app has set its context up.
     */
    public static AppPayParam getAppParam() {
        Context context = AppUtils.getAppContext();
        if (context == null) {
            return null;
        }
        AppPayParam param = new AppPayParam();
        param.appId = context.getPackageName();
        param.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        param.channel = com.jalvebex.miroro.lite.utils.AppUtils.getChannel();
        param.platform = "android";
        try {
            param.version = context.getPackageManager().getPackageInfo(param.appId, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            param.version = "";
        }
        return param;
    }

    /**
     * The package the pay apps answer to, sent with every channel order.
     */
    public static String getPayConfig(Activity activity) {
        return activity.getPackageName();
    }
}
