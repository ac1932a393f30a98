package tv.miroro.basis.router;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.basis.router.facade.business.Main;
import tv.miroro.zues.utils.AppHolder;
import tv.miroro.zues.utils.AppUtils;

/**
 * Hands out the components that modules reach each other through, by their facade interface.
 * init registers the app's components.
 */
public class Router {
    private static final String TAG = "Router";
    private static final Router instance = new Router();
    private static Config config;

    private final Map<Class<?>, Object> components = new HashMap<>();

    public static void init(Config routerConfig) {
        config = routerConfig;
        // The router answers application() from the same holder as the rest of the app.
        AppHolder.init(routerConfig.application);
        synchronized (instance.components) {
            instance.components.put(Main.class, new MainComponent());
        }
    }

    public static Router getInstance() {
        return instance;
    }

    /**
     * The application context, as AppHolder keeps it.
     */
    public static Context application() {
        return AppUtils.getAppContext();
    }

    /**
     * Null when no component is registered for the type, for example before init.
     */
    public <T> T getComponent(Class<T> type) {
        Object component;
        synchronized (components) {
            component = components.get(type);
        }
        if (component == null && config != null && config.debug) {
            Log.w(TAG, "no component for " + type.getName(), config.showStackTrace ? new Throwable() : null);
        }
        return type.cast(component);
    }

    public static class Config {
        final Application application;
        boolean debug;
        boolean showStackTrace;

        public Config(Application application) {
            this.application = application;
        }

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Config setShowStackTrace(boolean showStackTrace) {
            this.showStackTrace = showStackTrace;
            return this;
        }
    }
}
