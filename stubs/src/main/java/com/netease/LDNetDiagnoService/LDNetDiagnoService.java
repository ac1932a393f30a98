// Small working replacement for LDNetDiagnoService (network diagnosis; the library is not published).
// On its own thread it reports the app and the device's network, looks the domain up with the
// system's DNS, and connects to each address over TCP, timing both. Each step is added to the log
// and handed to the listener on the main thread; the whole log follows when it is done. There is no
// traceroute on this host.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LDNetDiagnoService {
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    private static LDNetDiagnoService instance;

    private final Context context;
    private final String appCode;
    private final String appName;
    private final String osName;
    private final String domain;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuffer logInfo = new StringBuffer();
    private volatile LDNetDiagnoListener listener;
    private volatile boolean running;

    private LDNetDiagnoService(Context context, String appCode, String appName, String osName, String domain,
                               LDNetDiagnoListener listener) {
        this.context = context.getApplicationContext();
        this.appCode = appCode;
        this.appName = appName;
        this.osName = osName;
        this.domain = domain;
        this.listener = listener;
    }

    /**
     * The running instance, or a new one for these arguments. Only the app, the OS name and the
     * domain are used.
     */
    public static synchronized LDNetDiagnoService getInstance(Context context, String appCode, String appName,
            String uid, String osName, String deviceId, String isp, String domain, String gateServer,
            String expectMoreRoute, String singleRouteLength, String maxRoutes, LDNetDiagnoListener listener) {
        if (instance == null) {
            instance = new LDNetDiagnoService(context, appCode, appName, osName, domain, listener);
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * The flag is ignored here, where the real service uses it to choose its native traceroute;
     * this one runs no traceroute either way.
     */
    public void setIfUseJNICTrace(boolean use) {
    }

    public void set_netDiagnolistener(LDNetDiagnoListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public StringBuffer getLogInfo() {
        return logInfo;
    }

    public void stopNetDialogsis() {
        running = false;
    }

    public void execute(String... params) {
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose();
                if (running) {
                    running = false;
                    final String log = logInfo.toString();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.OnNetDiagnoFinished(log);
                            }
                        }
                    });
                }
            }
        }, "LDNetDiagnoService").start();
    }

    private void diagnose() {
        step("App: " + appName + " (" + appCode + "), " + osName);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        step("Network: " + (network == null || !network.isConnected() ? "not connected"
                : network.getTypeName() == null ? "connected" : "connected, " + network.getTypeName()));

        String host = domain;
        int port = 80;
        if (domain != null && domain.contains("://")) {
            Uri uri = Uri.parse(domain);
            host = uri.getHost();
            port = uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
        }
        if (host == null || host.isEmpty()) {
            step("Domain: none given");
            return;
        }
        step("Domain: " + host);
        InetAddress[] addresses;
        long start = System.currentTimeMillis();
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            step("DNS lookup failed after " + (System.currentTimeMillis() - start) + " ms: " + e.getMessage());
            return;
        }
        StringBuilder ips = new StringBuilder();
        for (InetAddress address : addresses) {
            ips.append(ips.length() > 0 ? ", " : "").append(address.getHostAddress());
        }
        step("DNS lookup: " + ips + " (" + (System.currentTimeMillis() - start) + " ms)");
        for (InetAddress address : addresses) {
            if (!running) {
                return;
            }
            start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MILLIS);
                step("TCP connect " + address.getHostAddress() + ":" + port + ": " + (System.currentTimeMillis() - start) + " ms");
            } catch (Exception e) {
                step("TCP connect " + address.getHostAddress() + ":" + port + " failed: " + e.getMessage());
            }
        }
    }

    private void step(final String line) {
        if (!running) {
            return;
        }
        logInfo.append(line).append('\n');
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnNetDiagnoUpdated(line);
                }
            }
        });
    }
}
