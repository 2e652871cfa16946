/*
 * Supplies the app's network and client settings from a static Properties table filled when the
 * class loads. init seeds built-in defaults and records whether the runtime is Dalvik. It then
 * overlays the first gbean.properties it can read: a file in the working directory, else a
 * /WEB-INF classpath resource, else a root classpath resource. Lookups go through getProperty,
 * which prefers a JVM system property, then the table, then a system property named by a
 * ".fallback" entry, and finally expands {name} references with replace. Typed getters turn
 * missing or malformed values into -1 or false instead of throwing.
 */
package com.zenvomex.pregnant.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Properties;

/**
 * A data class representing application's conf properties.
 */
public class Configuration {
    /**
     * Built-in defaults, later overlaid by the first gbean.properties that loads, and shared by
     * every lookup.
     */
    private static Properties defaultProperty;
    /**
     * Computed once in init, before any properties file is read, so a file entry cannot change it.
     */
    private static boolean DALVIK;
    public static final long USE_CONFIG_ASK_CACHE_REFRESH_TIME = 90*1000; //90s
    /**
     * 2 * 60 * 60 * 1000 = 7200000 ms, against 90000 ms for the ask refresh above.
     */
    public static final long USE_CONFIG_GOODS_CACHE_REFRESH_TIME = 2 * 60 * 60 * 1000;  //2 hour
    public static final boolean USE_CONFIG_HTML_FRAGMENT = false;

    static {
        // Runs at class load, so defaults are in place before Constant's static fields call
        // getProperty.
        init();
    }

    static void init() {
        defaultProperty = new Properties();
        defaultProperty.setProperty("gbean.basicauth.code", "");
        defaultProperty.setProperty("gbean.debug", "true");
        defaultProperty.setProperty("gbean.source", "android");
        defaultProperty.setProperty("gbean.clientURL",
                "http://client.example/fanfoudroid.xml");
        defaultProperty.setProperty("gbean.http.userAgent",
                "fanfoudroid 1.0");
        defaultProperty.setProperty("gbean.http.useSSL", "false");
        // These .fallback entries name the standard JVM proxy properties; getProperty reads them
        // only when the gbean.http.proxyHost or proxyPort key itself has no value.
        defaultProperty.setProperty("gbean.http.proxyHost.fallback",
                "http.proxyHost");
        defaultProperty.setProperty("gbean.http.proxyPort.fallback",
                "http.proxyPort");
        // Stored as strings and parsed by getIntProperty when read, so getConnectionTimeout()
        // yields 20000.
        defaultProperty.setProperty("gbean.http.connectionTimeout",
                "20000");
        defaultProperty.setProperty("gbean.http.readTimeout", "120000");
        defaultProperty.setProperty("gbean.http.retryCount", "3");
        defaultProperty.setProperty("gbean.http.retryIntervalSecs", "10");

        defaultProperty.setProperty("gbean.oauth.consumerKey", "");
        defaultProperty.setProperty("gbean.oauth.consumerSecret", "");
        defaultProperty.setProperty("gbean.oauth.baseUrl", "http://fanfou.com/oauth");

        defaultProperty.setProperty("gbean.async.numThreads", "1");
        defaultProperty.setProperty("gbean.clientVersion", "1.0");

        // check if it is on dalvik(android)
        try {
            // Class.forName throws ClassNotFoundException off Android, which selects false.
            Class.forName("dalvik.system.VMRuntime");
            defaultProperty.setProperty("gbean.dalvik", "true");
        } catch (ClassNotFoundException cnfe) {
            defaultProperty.setProperty("gbean.dalvik", "false");
        }

        DALVIK = getBoolean("gbean.dalvik");

        // load the configuration from the properties file.
        if (!loadProperties(defaultProperty, "." + File.separatorChar
                + "gbean.properties")) {
            if (!loadProperties(defaultProperty, Configuration.class
                    .getResourceAsStream("/WEB-INF/" + "gbean.properties"))) {
                loadProperties(defaultProperty, Configuration.class
                        .getResourceAsStream("/" + "gbean.properties"));
            }
        }
    }

    /**
     * Returns true only when the path names an existing regular file that loaded without error;
     * any exception, including one from load, is swallowed and gives false.
     */
    private static boolean loadProperties(Properties props, String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    props.load(fis);
                } finally {
                    try { fis.close(); } catch (Exception closeIgnore) { }
                }
                return true;
            }
        } catch (Exception ignore) { }
        return false;
    }

    /**
     * getResourceAsStream returns null when the resource is absent; props.load(null) then throws
     * NullPointerException, which is caught, so the method returns false. A non-null stream is
     * closed whatever happens.
     */
    private static boolean loadProperties(Properties props, InputStream is) {
        try {
            props.load(is);
            return true;
        } catch (Exception ignore) {
        } finally {
            if (is != null) {
                try { is.close(); } catch (Exception closeIgnore) { }
            }
        }
        return false;
    }

    public static boolean isDalvik() {
        return DALVIK;
    }

    public static String getScheme() {
        return useSSL() ? "https://" : "http://";
    }

    public static String getBaseUrl() {
        // Prepends the scheme because Constant.BaseApiPath is only host plus path.
        return getScheme() + Constant.BaseApiPath;
    }

    public static String getCilentVersion() {
        return getProperty("gbean.clientVersion");
    }

    public static String getCilentVersion(String version) {
        return getProperty("gbean.clientVersion", version);
    }

    public static String getSource() {
        return getProperty("gbean.source");
    }

    public static String getSource(String source) {
        return getProperty("gbean.source", source);
    }

    public static String getProxyHost() {
        return getProperty("gbean.http.proxyHost");
    }

    public static String getProxyHost(String proxyHost) {
        return getProperty("gbean.http.proxyHost", proxyHost);
    }

    public static String getProxyUser() {
        return getProperty("gbean.http.proxyUser");
    }

    public static String getProxyUser(String user) {
        return getProperty("gbean.http.proxyUser", user);
    }

    public static String getClientURL() {
        return getProperty("gbean.clientURL");
    }

    public static String getClientURL(String clientURL) {
        return getProperty("gbean.clientURL", clientURL);
    }

    public static String getProxyPassword() {
        return getProperty("gbean.http.proxyPassword");
    }

    public static String getProxyPassword(String password) {
        return getProperty("gbean.http.proxyPassword", password);
    }

    public static int getProxyPort() {
        return getIntProperty("gbean.http.proxyPort");
    }

    public static int getProxyPort(int port) {
        return getIntProperty("gbean.http.proxyPort", port);
    }

    public static int getConnectionTimeout() {
        return getIntProperty("gbean.http.connectionTimeout");
    }

    public static int getConnectionTimeout(int connectionTimeout) {
        return getIntProperty("gbean.http.connectionTimeout",
                connectionTimeout);
    }

    public static int getReadTimeout() {
        return getIntProperty("gbean.http.readTimeout");
    }

    public static int getReadTimeout(int readTimeout) {
        return getIntProperty("gbean.http.readTimeout", readTimeout);
    }

    public static int getRetryCount() {
        return getIntProperty("gbean.http.retryCount");
    }

    public static int getRetryCount(int retryCount) {
        return getIntProperty("gbean.http.retryCount", retryCount);
    }

    public static int getRetryIntervalSecs() {
        return getIntProperty("gbean.http.retryIntervalSecs");
    }

    public static int getRetryIntervalSecs(int retryIntervalSecs) {
        return getIntProperty("gbean.http.retryIntervalSecs",
                retryIntervalSecs);
    }

    public static String getUser() {
        return getProperty("gbean.user");
    }

    public static String getUser(String user) {
        return getProperty("gbean.user", user);
    }

    public static String getPassword() {
        return getProperty("gbean.password");
    }

    public static String getPassword(String password) {
        return getProperty("gbean.password", password);
    }
    public static String getUserAgent() {
        String userAgent = getProperty("gbean.http.userAgent") ;
        return  userAgent;

    }

    public static String getUserAgent(String userAgent) {
        return getProperty("gbean.http.userAgent", userAgent);
    }

    public static String getOAuthConsumerKey() {
        return getProperty("gbean.oauth.consumerKey");
    }

    public static String getOAuthConsumerKey(String consumerKey) {
        return getProperty("gbean.oauth.consumerKey", consumerKey);
    }

    public static String getOAuthConsumerSecret() {
        return getProperty("gbean.oauth.consumerSecret");
    }

    public static String getOAuthConsumerSecret(String consumerSecret) {
        return getProperty("gbean.oauth.consumerSecret", consumerSecret);
    }

    public static String getOAuthBaseUrl() {
        return getProperty("gbean.oauth.baseUrl");
    }

    /**
     * A missing key gives Boolean.valueOf(null), which is false; only a case-insensitive "true"
     * gives true.
     */
    public static boolean getBoolean(String name) {
        String value = getProperty(name);
        return Boolean.valueOf(value);
    }

    /**
     * A missing key reaches Integer.parseInt(null), which throws NumberFormatException, so both
     * missing and non-numeric values give -1.
     */
    public static int getIntProperty(String name) {
        String value = getProperty(name);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            //ignore
        }
        return -1;
    }

    /**
     * The fallback is turned into a string and handed to getProperty, so it is used only when no
     * JVM system property is set; if the resulting string does not parse, -1 is returned.
     */
    public static int getIntProperty(String name, int fallbackValue) {
        String value = getProperty(name, String.valueOf(fallbackValue));
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            //ignore
        }
        return -1;
    }

    /**
     * Same rules as getIntProperty: a missing or non-numeric value gives -1.
     */
    public static long getLongProperty(String name) {
        long longValue = -1;
        String str = getProperty(name);

        try {
            longValue = Long.parseLong(str);
        } catch (NumberFormatException nfe) { //ignore
        }
        return longValue;
    }

    public static String getProperty(String name) {
        return getProperty(name, null);
    }

    /**
     * Lookup order is System.getProperty(name, fallbackValue), then defaultProperty, then the JVM
     * property named by name + ".fallback". When no system property exists, the first step returns
     * a non-null fallbackValue, which hides the table entry: getUserAgent("x") returns "x" even
     * though a default user agent is stored. If a security manager denies system-property access,
     * fallbackValue is used directly. The result is then expanded by replace.
     */
    public static String getProperty(String name, String fallbackValue) {
        String value;
        try {
            value = System.getProperty(name, fallbackValue);
            if (null == value) {
                value = defaultProperty.getProperty(name);
            }
            if (null == value) {
                String fallback = defaultProperty.getProperty(name + ".fallback");
                if (null != fallback) {
                    value = System.getProperty(fallback);
                }
            }
        } catch (AccessControlException ace) {
            // Unsigned applet cannot access System properties
            value = fallbackValue;
        }
       return replace(value);
    }

    /**
     * Expands the first {name} in value with getProperty(name) and recurses until a pass changes
     * nothing. For example, with a.b set to "x", "p{a.b}q" becomes "pxq", and a second pass
     * returns it unchanged. An empty pair "{}" or a string with no closing brace is left as is.
     */
    private static String replace(String value) {
        if (value == null) {
            return value;
        }

        String newValue = value;
        int openBrace = 0;
        if (-1 != (openBrace = value.indexOf("{", openBrace))) {
            int closeBrace = value.indexOf("}", openBrace);
            // Requires at least one character between the braces; a closeBrace of -1 also fails
            // this test.
            if (closeBrace > (openBrace + 1)) {
                String name = value.substring(openBrace + 1, closeBrace);
                if (name.length() > 0) {
                    newValue = value.substring(0, openBrace) + getProperty(name)
                            + value.substring(closeBrace + 1);
                }
            }
        }
        // Comparing against the input stops the recursion once no substitution happened.
        if (newValue.equals(value)) {
            return value;
        } else {
            return replace(newValue);
        }
    }

    public static int getNumberOfAsyncThreads() {
        return getIntProperty("gbean.async.numThreads");
    }

    public static boolean getDebug() {
        return getBoolean("gbean.debug");
    }

    public static String getBasicAuthCode() {
        return getProperty("gbean.basicauth.code");
    }

    public static boolean useSSL() {
        // always use https, regardless of "gbean.http.useSSL"
        return true;
    }
}
