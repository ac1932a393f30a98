/*
 * Reports whether permissions are granted. Below API 23, hasPermissions checks each mapped
 * permission through the app-ops service, called by reflection, and treats unmapped ones as
 * granted. From API 23 on, and always in checkPermissions, the answer comes from StandardChecker.
 */
package com.jalvebex.miroro.lite.widget.toast.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import com.yanzhenjie.permission.checker.StandardChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PermissionChecker {
    /**
     * Maps the camera and audio-recording permission names to the integer op codes passed to
     * checkOp; no other permission is looked up this way.
     */
    private static final Map<String, Integer> permissionOpCodes;
    static {
        permissionOpCodes = new HashMap<>();
        permissionOpCodes.put(Manifest.permission.CAMERA, 26);
        permissionOpCodes.put(Manifest.permission.RECORD_AUDIO, 27);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final boolean hasPermission2(final Context context, String permission) {
        // An empty or unmapped permission counts as granted without any check.
        if (TextUtils.isEmpty(permission) || !permissionOpCodes.containsKey(permission)) {
            return true;
        }
        return checkOpAllowed(context, permissionOpCodes.get(permission));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final boolean hasPermissions(final Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        // Before API 23 each permission goes through the app-ops path, and the loop returns false
        // at the first one that is denied.
        if (Build.VERSION.SDK_INT < 23) {
            for (String permission : permissions) {
                if (!hasPermission2(context, permission)) {
                    return false;
                }
            }
            return true;
        }

        return new StandardChecker().hasPermission(context, permissions);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final boolean checkPermissions(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        return new StandardChecker().hasPermission(context, permissions);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static final boolean checkOpAllowed(Context context, int opCode) {
        boolean result = false;
        // The result stays false below KitKat, with a null context, or when any of the caught
        // reflection exceptions is thrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && context != null) {
            Object appOpsObj = context.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsCls = appOpsObj.getClass();
            try {
                // The method is looked up on the runtime class of the service object, and only a
                // result of 0 counts as allowed.
                Method checkOpNoThrowMethod = appOpsCls.getMethod("checkOp", int.class, int.class, String.class);
                // Outside a binder transaction, getCallingUid returns this process's own uid, so
                // the check is made for this app's package.
                Object opResult = checkOpNoThrowMethod.invoke(appOpsObj, opCode, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                result = ((Integer) opResult).intValue() == 0;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
