package com.jalvebex.miroro.constants;

public class IconConfig {
    public Config bangConfig = new Config();

    /**
     * The horn button: shown when display is 1.
     */
    public static class Config {
        public int display;
        public String icon;
        public String notifyIcon;
        public String name;
    }
}
