/*
 * Holds five fixed sets of backend base URLs (rc, https, dev, 219 and a Custom set) and one
 * volatile pointer, current, that every static getter reads at call time. select maps an
 * environment name to one set. When no name is given, it uses the name saved under
 * "serverDescription", which defaults to "rc". The Custom set is refilled from the
 * "serverCustomHost" preference each time it is chosen. saveDescription and selectByIndex only
 * persist a name, so a switch takes effect on the next select or selectDefault call.
 */
package com.jalvebex.miroro.lite.api.net;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.jalvebex.miroro.lite.utils.KvPreferences;

/**
 * The constructor is private and the five instances are built once in the static initializer;
 * after that, only customConfig is changed, through setHosts.
 */
public final class ServerConfig {
  private static final ServerConfig rcConfig;
  private static final ServerConfig httpsConfig;
  private static final ServerConfig devConfig;
  private static final ServerConfig config219;
  private static final ServerConfig customConfig;

  /**
   * Volatile, so a switch made by select on one thread is seen by getters on other threads; it is
   * never null, because the static block sets it to rcConfig and select only assigns the five
   * built instances.
   */
  private static volatile ServerConfig current;

  /**
   * Value returned by getEnvIndex: 0 to 3 for the fixed sets, matching selectByIndex; customConfig
   * never sets it, so it reports 0, the same as rc.
   */
  private int index;
  private String apiHost;
  private String beeHost;
  private String webHost;
  private String chatHost;
  private String statHost;
  private String imHost;
  private String imApiHost;
  private String payHost;
  private String ipHost = "http://203.0.113.10";
  private String geminiHost;
  private String micHost;
  private String jaHost;
  private String geoHost;
  private String playgroundHost;
  private String appStatHost;
  private String qapiHost;
  private String luckHost;
  private String gmapiHost;
  private String gmHost;
  private String liteApiHost;

  private int port;
  /**
   * Name that select compares exactly and case-sensitively; dev's name is "http", so select("dev")
   * falls through to rc.
   */
  private String envName;

  static {
    //rc
    {
      rcConfig = new ServerConfig();
      rcConfig.index = 0;
      rcConfig.apiHost = "https://api.live.example/";
      rcConfig.beeHost = "https://bee.corp.example/";
      rcConfig.webHost = "https://live.example/";
      rcConfig.chatHost = "https://chat.live.example/";
      rcConfig.statHost = "https://stat.live.example/";
      rcConfig.imHost = "im.live.example";
      rcConfig.imApiHost = "https://imapi.live.example/";
      rcConfig.payHost = "https://pay.live.example/paygate/";
      rcConfig.ipHost = "http://203.0.113.20/";
      rcConfig.geminiHost = "https://gemini.live.example/";
      rcConfig.micHost = "https://mic.live.example/";
      rcConfig.jaHost = "https://ja.live.example/";
      rcConfig.geoHost = "https://geo.live.example/";
      rcConfig.playgroundHost = "https://playground.live.example/";
      rcConfig.appStatHost = "https://appstat.live.example/";
      rcConfig.qapiHost = "https://qapi.live.example/";
      rcConfig.luckHost = "https://luck.live.example/";
      rcConfig.gmapiHost = "https://gmapi.live.example/";
      rcConfig.gmHost = "https://gm.live.example/";
      rcConfig.liteApiHost = "https://lite-api.live.example/";
      rcConfig.port = 8178;
      rcConfig.envName = "rc";
    }

    //https
    {
      httpsConfig = new ServerConfig();
      httpsConfig.index = 1;
      httpsConfig.apiHost = "https://api.stream.example/";
      httpsConfig.beeHost = "https://bee.stream.example/";
      httpsConfig.webHost = "https://stream.example/";
      httpsConfig.chatHost = "https://chat.stream.example/";
      httpsConfig.statHost = "https://stat.stream.example/";
      httpsConfig.imHost = "im.stream.example";
      httpsConfig.imApiHost = "https://imapi.stream.example/";
      httpsConfig.payHost = "https://pay.stream.example/";
      httpsConfig.ipHost = "http://203.0.113.20/";
      httpsConfig.geminiHost = "https://gemini.stream.example/";
      httpsConfig.micHost = "https://mic.stream.example/";
      httpsConfig.jaHost = "https://ja.stream.example/";
      httpsConfig.geoHost = "https://geo.stream.example/";
      httpsConfig.playgroundHost = "https://open-game.stream.example/";
      httpsConfig.appStatHost = "https://stream.example/";
      httpsConfig.qapiHost = "https://qapi.stream.example/";
      httpsConfig.luckHost = "https://luck.stream.example/";
      httpsConfig.gmapiHost = "https://gamemate.stream.example/";
      httpsConfig.gmHost = "https://gamemate.stream.example/";
      httpsConfig.liteApiHost = "https://lite-api.stream.example/";
      httpsConfig.port = 8178;
      httpsConfig.envName = "https";
    }

    //dev
    {
      devConfig = new ServerConfig();
      devConfig.index = 2;
      devConfig.apiHost = "https://183-lite-api.internal.example/";
      devConfig.beeHost = "https://183-osm-common-api.internal.example/";
      devConfig.webHost = "https://183-api.internal.example/jellyfish-server/";
      devConfig.chatHost = "https://183-chat-api.internal.example/";
      // dev sends stats to its api host, and appStatHost below copies statHost, so all three hold
      // the same URL.
      devConfig.statHost = devConfig.apiHost;
      devConfig.imHost = "183-im-api.internal.example";
      devConfig.imApiHost = "https://183-im-api.internal.example/";
      devConfig.payHost = "https://183-paygate-api.internal.example/";
      devConfig.ipHost = "http://203.0.113.20/";
      devConfig.geminiHost = "https://192.168.16.174:8843/jellyfish-gemini-server/";
      devConfig.micHost = "https://183-mic-api.internal.example/";
      devConfig.jaHost = "https://183-ad-api.internal.example/";
      devConfig.geoHost = "https://geo.stream.example/";
      devConfig.playgroundHost = "https://183-pg-api.internal.example/";
      devConfig.appStatHost = devConfig.statHost;
      devConfig.qapiHost = "https://183-qq-api.internal.example/";
      devConfig.luckHost = "https://183-luck-api.internal.example/";
      devConfig.gmapiHost = "https://183-gamemate.internal.example/";
      devConfig.gmHost = "https://183-gamemate.internal.example/";
      devConfig.liteApiHost = "https://183-lite-api.internal.example/";
      devConfig.port = 8178;
      devConfig.envName = "http";
    }


    //219
    {
      // Built after devConfig because its statHost, appStatHost and liteApiHost read devConfig
      // fields; moving this block above the dev block would read devConfig before it is assigned.
      config219 = new ServerConfig();
      config219.index = 3;
      config219.apiHost = "https://219-api.internal.example/";
      config219.beeHost = "https://183-osm-common-api.internal.example/";
      config219.webHost = "https://183-api.internal.example/jellyfish-server/";
      config219.chatHost = "https://183-chat-api.internal.example/";
      config219.statHost = devConfig.apiHost;
      config219.imHost = "183-im-api.internal.example";
      config219.imApiHost = "https://183-im-api.internal.example/";
      config219.payHost = "https://183-paygate-api.internal.example/";
      config219.ipHost = "http://203.0.113.20/";
      config219.geminiHost = "https://192.168.16.174:8843/jellyfish-gemini-server/";
      config219.micHost = "https://183-mic-api.internal.example/";
      config219.jaHost = "https://183-ad-api.internal.example/";
      config219.geoHost = "https://geo.stream.example/";
      config219.playgroundHost = "https://183-pg-api.internal.example/";
      config219.appStatHost = devConfig.apiHost;
      config219.qapiHost = "https://183-qq-api.internal.example/";
      config219.luckHost = "https://183-luck-api.internal.example/";
      config219.gmapiHost = "https://183-gamemate.internal.example/";
      config219.gmHost = "https://183-gamemate.internal.example/";
      // Reads devConfig, like statHost above.
      config219.liteApiHost = devConfig.liteApiHost;
      config219.port = 8178;
      config219.envName = "219";
    }

    //custom
    {
      // index is left at 0 and liteApiHost at null here; setHosts later fills the nine
      // getter-backed hosts from the "serverCustomHost" preference.
      customConfig = new ServerConfig();
      customConfig.apiHost = "";
      customConfig.beeHost = "";
      customConfig.webHost = "";
      customConfig.chatHost = "";
      customConfig.statHost = "";
      customConfig.imHost = "";
      customConfig.imApiHost = "";
      customConfig.payHost = "";
      customConfig.ipHost = "";
      customConfig.geminiHost = "";
      customConfig.micHost = "";
      customConfig.jaHost = "";
      customConfig.geoHost = "";
      customConfig.playgroundHost = "";
      customConfig.appStatHost = "";
      customConfig.qapiHost = "";
      customConfig.luckHost = "";
      customConfig.gmapiHost = "";
      customConfig.gmHost = "";
      customConfig.port = 8178;
      customConfig.envName = "Custom";
    }

    // Default set before any select call, so the getters return rc hosts right after class
    // loading.
    current = rcConfig;
  }

  private ServerConfig() {
  }

  /**
   * Points every host that has a getter at one base URL, e.g. "http://127.0.0.1:8080/" (saved
   * under "serverCustomHost" for the Custom set).
   */
  private void setHosts(String baseUrl) {
    apiHost = baseUrl;
    beeHost = baseUrl;
    webHost = baseUrl;
    chatHost = baseUrl;
    statHost = baseUrl;
    payHost = baseUrl;
    jaHost = baseUrl;
    luckHost = baseUrl;
    liteApiHost = baseUrl;
  }

  /**
   * Same as select(null): applies the persisted name, or rc when none has been saved.
   */
  public static void selectDefault() {
    select(null);
  }

  /**
   * An explicit name wins over the saved one, and an unknown name picks rc. Example:
   * selectByIndex(2) stores "http", then select(null) reads it, sets current to devConfig, and
   * getEnvIndex() returns 2. If the resolved name is still empty, current keeps its old value.
   */
  public static void select(String name) {
    if (TextUtils.isEmpty(name)) {
      name = loadSavedName();
    }
    if (!TextUtils.isEmpty(name)) {
      if (rcConfig.envName.equals(name)) {
        current = rcConfig;
      } else if (httpsConfig.envName.equals(name)) {
        current = httpsConfig;
      } else if (devConfig.envName.equals(name)) {
        current = devConfig;
      } else if (config219.envName.equals(name)) {
        current = config219;
      } else if (customConfig.envName.equals(name)) {
        // The preference is reread on every Custom selection, so a changed custom URL applies on
        // the next select; if the preference is unset, these hosts become empty strings.
        customConfig.setHosts(KvPreferences.getDefault().getStringOr("serverCustomHost", ""));
        current = customConfig;
      } else {
        // Any other non-empty name, including "dev" or "RC", falls back to rc.
        current = rcConfig;
      }
    }
  }

  /**
   * Stores the name that a later select(null) will use; an empty or null description deletes the
   * key instead, so loadSavedName falls back to "rc". current is not changed here.
   */
  @SuppressLint("ApplySharedPref")
  public static void saveDescription(String description) {
    if (!TextUtils.isEmpty(description)) {
      KvPreferences.getDefault().put("serverDescription", description).commit2();
    } else {
      KvPreferences.getDefault().remove2("serverDescription").commit2();
    }
  }

  public static int getEnvIndex() {
    return current.index;
  }

  /**
   * 获得API主机地址
   */
  public static String getApiHost() {
    return current.apiHost;
  }

  /**
   * 获得bee主机地址
   */
  public static String getBeeHost() {
    return current.beeHost;
  }

  /**
   * 获得web主机地址
   */
  public static String getWebHost() {
    return current.webHost;
  }

  /**
   * 获得聊天主机地址
   */
  public static String getChatHost() {
    return current.chatHost;
  }

  /**
   * 获得统计主机地址
   */
  public static String getStatHost() {
    return current.statHost;
  }

  /**
   * 获得支付主机地址
   */
  public static String getPayHost() {
    return current.payHost;
  }

  public static String getJaHost() {
    return current.jaHost;
  }

  public static String getLuckHost() {
    return current.luckHost;
  }

  public static String getLiteApiHost() {
    return current.liteApiHost;
  }

  /**
   * Returns "rc" when nothing is stored under "serverDescription".
   */
  public static String loadSavedName() {
    return KvPreferences.getDefault().getStringOr("serverDescription", "rc");
  }

  /**
   * Persists a name for indices 0 to 3 only, using dev's name "http" for 2; any other index is
   * ignored. current does not change until select runs.
   */
  public static void selectByIndex(int index) {
    if (index == 0) {
      saveDescription("rc");
    } else if (index == 1) {
      saveDescription("https");
    } else if (index == 2) {
      saveDescription("http");
    } else if (index == 3) {
      saveDescription("219");
    }
  }
}
