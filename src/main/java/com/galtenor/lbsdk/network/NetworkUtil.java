/*
 * Runs HTTP and HTTPS GET requests into an HttpResponse holding a status code and body, and
 * reports the device's active network state. requestUrl routes by scheme: plain URLs go through
 * requestUrlTagged, which retries over HTTPS when cleartext traffic is refused, and https URLs go
 * through requestHttps. requestHttps either pins a certificate loaded from a bundled asset (when
 * AppSettings reports SSL mode 1) or uses the platform default, adding TlsSocketFactory below
 * Lollipop. Both request paths can retry once after swapping the domain root, which replaceUrlRoot
 * fetches by reflection from BaseUtil. The connectivity methods read NetworkCapabilities on API 23
 * and later and NetworkInfo before that.
 */
package com.galtenor.lbsdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.galtenor.lbsdk.component.BaseComponent;
import com.galtenor.lbsdk.ssl.TlsSocketFactory;
import com.galtenor.lbsdk.settings.AppSettings;
import com.galtenor.lbsdk.log.Logger;
import com.galtenor.lbsdk.reflect.ReflectiveInvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/*
 * @Description 网络工具类
 */
public class NetworkUtil extends BaseComponent {

    public HttpURLConnection openConnection(URL url, Context context) throws IOException {
        // This block only runs for https hosts that do not contain the secure host suffix, and
        // only below Lollipop. It replaces the process-wide default factory, so every later
        // HttpsURLConnection in the process is affected. The instanceof check keeps it from
        // installing a new factory on every call.
        if (url.getProtocol().startsWith("https") && !url.getHost().contains(".securehost.example")) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) && (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof TlsSocketFactory))) {
                Logger.error("NetworkUtil", HttpsURLConnection.getDefaultSSLSocketFactory().getClass().toString());
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
            }
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        if (url.getProtocol().startsWith("https")) {
            // applySsl also sets a per-connection TlsSocketFactory below Lollipop and pins the
            // hostname verifier to this URL's host.
            return applySsl(httpURLConnection, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        }
        return httpURLConnection;
    }

    private String toHttpsUrl(Context context, String url) {
        String httpsUrl;
        String plainHost;
        int region = ((AppSettings) getComponent("GlobalSettings")).getRegion();
        if (region == 2) {
            httpsUrl = url.replace("http://", "https://");
            plainHost = "sdktw.regionhost.example";
        } else {
            httpsUrl = url.replace("http://", "https://");
            plainHost = ".mainhost.example";
        }
        return httpsUrl.replace(plainHost, region == 2 ? "sdktwssl.regionhost.example" : ".securehost.example");
    }

    private String replaceUrlRoot(String oldDomainName, String country, String url) {
        Context context = getContext();
        // BaseUtil is looked up by class name, and checkDomain is called on its instance before
        // getUrlRoot is asked for the root of the country.
        ReflectiveInvoker reflectiveInvoker = new ReflectiveInvoker("com.galtenor.lbsdk.base.BaseUtil",context);
        Object objBaseUtil = reflectiveInvoker.invokeStatic("getInstance",new Class[]{Context.class}, context);
        reflectiveInvoker.invoke(objBaseUtil,"checkDomain");
        // A null country falls back to "r" before the lookup.
        country = country == null ? "r" : country;
        String urlRoot = (String) reflectiveInvoker.invoke(objBaseUtil,"getUrlRoot",new Class[]{String.class}, new Object[]{country});
        // Every occurrence of oldDomainName in the URL is replaced, not just the host part.
        return url.replace(oldDomainName, urlRoot);
    }

    public HttpResponse requestHttp(String url, Context context) {
        // oldDomainName is null here, so a failure other than a cleartext refusal is not retried
        // and returns code -1.
        return requestUrl(null, null, url, context);
    }

    public HttpResponse requestHttpTagged(String url, Context context, String tag) {
        return requestUrlTagged(null, null, url, context, tag);
    }

    public HttpResponse requestUrl(String oldDomainName, String country, String url, Context context) {
        String tag = !url.contains("aishengji") ? url.substring(url.indexOf(".") + 1, url.indexOf(".") + 5) : "aishengji";
        return url.startsWith("https://") ? requestHttps(oldDomainName, country, url, context, tag) : requestUrlTagged(oldDomainName, country, url, context, tag);
    }

    public HttpResponse requestUrlTagged(String oldDomainName, String country, String url, Context context, String tag) {
        HttpResponse response = new HttpResponse();
        // The code stays -1 when the request fails before any status arrives. A non-200 status is
        // returned with the body left unset.
        response.code = -1;
        HttpURLConnection connection = null;
        try {
            URL urlObject = new URL(url);
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            response.code = connection.getResponseCode();
            Logger.debug("NetworkUtil", "responseCode=%d, url=%s", response.code, urlObject);
            if (response.code == HttpURLConnection.HTTP_OK) {
                byte[] buffer = new byte[1024];
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while (true) {
                    int readLen = inputStream.read(buffer);
                    if (readLen == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, readLen);
                }
                // The body is decoded with the platform default charset.
                response.body = new String(outputStream.toByteArray());
                Logger.debug("NetworkUtil", "response=%s", response.body);
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception e) {
            Logger.debug("NetworkUtil", "url=%s, e=%s", url, e.toString());
            // The cleartext case is detected by matching text in the exception, not by exception
            // type. It retries the same URL rewritten to HTTPS.
            if (e.toString().toLowerCase().contains("cleartext")) {
                String httpsUrl = toHttpsUrl(context, url);
                Logger.debug("NetworkUtil", "reqHttp: change url to https");
                response = requestHttpsTagged(httpsUrl, context, tag);
            } else {
                Logger.error("NetworkUtil", e);
                if (oldDomainName != null) {
                    // The retry passes a null oldDomainName, so at most one domain-replacement
                    // retry happens per call.
                    response = requestHttpTagged(replaceUrlRoot(oldDomainName, country, url), context, tag);
                }
            }
        } finally {
            if (connection != null) {
                // The connection is released on every path, including after a retry has already
                // returned.
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * useTlsSocketFactory installs a fresh TlsSocketFactory on this connection. A non-HTTPS
     * connection is returned unchanged.
     */
    private HttpURLConnection applySsl(HttpURLConnection httpURLConnection, boolean useTlsSocketFactory) {
        if (httpURLConnection instanceof HttpsURLConnection) {
            if (useTlsSocketFactory) {
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(new TlsSocketFactory());
            }
            ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(createHostnameVerifier(httpURLConnection.getURL().getHost()));
        }
        return httpURLConnection;
    }

    /**
     * Mobile data is not in this set, so hasSupportedNetwork is false on cellular.
     */
    private static boolean isSupportedType(int type) {
        return type == ConnectivityManager.TYPE_WIFI ||
                type == ConnectivityManager.TYPE_ETHERNET ||
                type == ConnectivityManager.TYPE_BLUETOOTH;
    }

    /**
     * The allowed set is mobile plus the supported set. Connectivity checks on older APIs use it.
     */
    private static boolean isAllowedType(int type) {
        return type == ConnectivityManager.TYPE_MOBILE ||
                isSupportedType(type);
    }

    /**
     * The buffer is filled until read returns -1. The caller must close the stream.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer);
            if (-1 == read) {
                return outputStream.toByteArray();
            }
            outputStream.write(buffer, 0, read);
        }
    }

    private static byte[] xorDecode(byte[] data) {
        // XOR key of the bundled certificate files
        byte[] key = new byte[]{0, 0, 0};
        int length = data.length;
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with key[i % key.length], so the three key bytes repeat every
            // three positions. The output is the same length as the input, and an empty input
            // gives an empty array.
            decoded[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return decoded;
    }

    private static InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * The verifier accepts only a host string exactly equal, case-sensitively, to the captured
     * one, and only when the default verifier finds the session's certificate issued for it.
     */
    private static HostnameVerifier createHostnameVerifier(final String hostname) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String requestedHost, SSLSession session) {
                return hostname.equals(requestedHost) && HttpsURLConnection.getDefaultHostnameVerifier().verify(requestedHost, session);
            }
        };
    }

    private static final class NetworkCapabilitiesUtil {

        /**
         * getActiveNetwork needs API 23, and both callers check the SDK level before calling in.
         * Any exception is logged and yields null.
         */
        private static NetworkCapabilities getActiveCapabilities(ConnectivityManager cm) {
            NetworkCapabilities caps = null;
            try {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    caps = cm.getNetworkCapabilities(network);
                }
            } catch (Exception e) {
                Logger.error("NetworkUtil", e);
            }
            return caps;
        }

        private static boolean hasActiveNetwork(ConnectivityManager cm) {
            return getActiveTransport(cm) != ConnectivityManager.TYPE_NONE;
        }

        /**
         * Networks without the INTERNET capability count as none. The checks run in a fixed order,
         * so a network reporting both Wi-Fi and cellular is reported as Wi-Fi.
         */
        private static int getActiveTransport(ConnectivityManager cm) {
            NetworkCapabilities caps = getActiveCapabilities(cm);
            if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return ConnectivityManager.TYPE_WIFI;
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return ConnectivityManager.TYPE_MOBILE;
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return ConnectivityManager.TYPE_ETHERNET;
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return ConnectivityManager.TYPE_BLUETOOTH;
                }
            }
            return ConnectivityManager.TYPE_NONE;
        }

    }

    public HttpResponse requestHttpsTagged(String url, Context context, String tag) {
        // origin is null here, so a failed request is not retried with a different domain root.
        return requestHttps(null, null,url, context, tag);
    }

    /**
     * https请求
     */
    public HttpResponse requestHttps(String origin, String country, String url, Context context, String tag) {
        HttpResponse response = new HttpResponse();
        response.code = -1;
        HttpsURLConnection connection = null;
        try {
            SSLContext sslContext = null;
            // Only mode 1 pins a certificate and sets the host-bound verifier. Any other mode
            // keeps the connection's default trust and hostname checks.
            int sslMode = getSslMode();
            URL urlObject;
            if (sslMode == 1) {
                sslContext = createSslContext(context, tag);
                if (sslContext == null) {
                    // A missing or unparsable certificate becomes an exception here. It lands in
                    // the catch below, so the code stays -1 unless an origin retry succeeds.
                    throw new RuntimeException("Self Certificate Error");
                }
                urlObject = new URL(url);
                // An http URL would fail this cast, and the catch handles it the same way as other
                // failures.
                connection = (HttpsURLConnection) urlObject.openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                connection.setHostnameVerifier(createHostnameVerifier(urlObject.getHost()));
            } else {
                urlObject = new URL(url);
                connection = (HttpsURLConnection) urlObject.openConnection();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    connection.setSSLSocketFactory(new TlsSocketFactory());
                }
            }
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            response.code = connection.getResponseCode();
            Logger.debug("NetworkUtil", "responseCode=%d, url=%s", response.code, urlObject);
            if (response.code == HttpURLConnection.HTTP_OK) {
                byte[] buffer = new byte[1024];
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while (true) {
                    int readLen = inputStream.read(buffer);
                    if (-1 == readLen) {
                        break;
                    }
                    outputStream.write(buffer, 0, readLen);
                }
                response.body = new String(outputStream.toByteArray());
                Logger.debug("NetworkUtil", "response=%s", response.body);
                inputStream.close();
                outputStream.close();
            }
        } catch (Exception e) {
            Logger.debug("NetworkUtil", "url=%s", url);
            Logger.error("NetworkUtil", e);
            if (origin != null) {
                // The retry goes through requestHttpsTagged with a null origin, which limits it to
                // one attempt.
                response = requestHttpsTagged(replaceUrlRoot(origin, country, url), context, tag);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private int getSslMode() {
        return ((AppSettings) getComponent("GlobalSettings")).getSslMode();
    }

    private static SSLContext createSslContext(Context context, String fileName) {
        SSLContext sslContext = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // With tag "main", the asset opened is "lebian/crt/main.bin". The bytes are
            // XOR-decoded and then parsed as a single X.509 certificate.
            InputStream assetStream = context.getAssets().open("lebian/crt"  + File.separator + fileName + ".bin");
            InputStream inputStream = toInputStream(xorDecode(readStream(assetStream)));
            assetStream.close();
            Certificate certificate = certificateFactory.generateCertificate(inputStream);
            inputStream.close();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore. It then holds only the bundled
            // certificate under alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", certificate);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            // The keystore holds no private key, so the key managers offer no client certificate.
            keyManagerFactory.init(keyStore, null);
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // Trust is built from this keystore alone, so the server chain must lead to the
            // bundled certificate.
            trustManagerFactory.init(keyStore);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The named provider is required. If it is absent, the exception is caught and null is
            // returned, just like any other failure in this method.
            sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
            sslContext.init(keyManagers, trustManagers, null);
        } catch (Exception e) {
            Logger.error("NetworkUtil", e);
        }
        return sslContext;
    }

    /**
     * Returns null when the context or the ConnectivityManager is unavailable, or when the lookup
     * throws.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return null;
        }
        try {
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.error("NetworkUtil", e);
        }
        return networkInfo;
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        // A null context short-circuits to null. Every connectivity method then reports no
        // network.
        if (context == null) {
            return null;
        }
        try {
            return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            Logger.error("NetworkUtil", e);
            return null;
        }
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        boolean isConnected = false;
        if (cm == null) {
            return false;
        }
        // The two branches test different things. From API 23, a Wi-Fi, cellular, Ethernet or
        // Bluetooth network with the INTERNET capability counts. Earlier, the network must report
        // isConnected and have an allowed type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isConnected = NetworkCapabilitiesUtil.hasActiveNetwork(cm);
        } else {
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            if (networkInfo != null && networkInfo.isConnected()) {
                isConnected = isAllowedType(networkInfo.getType());
            }
        }
        return isConnected;
    }

    public boolean hasSupportedNetwork(Context context) {
        // This is true only for Wi-Fi, Ethernet or Bluetooth, so cellular returns false.
        return isSupportedType(getNetworkType(context));
    }

    public int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = getConnectivityManager(context);
            if (cm == null) {
                return ConnectivityManager.TYPE_NONE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return NetworkCapabilitiesUtil.getActiveTransport(cm);
            }
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            // Below API 23, the type is returned without checking whether the network is
            // connected. Types outside the allowed set map to TYPE_NONE.
            if (networkInfo != null && isAllowedType(networkInfo.getType())) {
                return networkInfo.getType();
            }
        } catch (Exception e) {
            // Failures are logged as warnings, and the method then returns TYPE_NONE.
            Logger.warn("NetworkUtil", e);
        }
        return ConnectivityManager.TYPE_NONE;
    }



    @Override
    public void init() {
        // Initialisation adds nothing beyond BaseComponent's own.
        super.init();
    }
}
