/*
 * Static helpers shared across the app. They cover the process check, logging, a Base64 text file
 * in filesDir holding the crash trace, general filesDir reads and writes, hashing, connectivity
 * and small JSON builders. Most file and parsing helpers catch their exceptions, log them through
 * logException and return null, -1 or nothing, so callers must handle those results.
 */
package app.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.activities.ElapsedTimer;

// Keys and the crash file name come from StringConstants, the constants of this package.
public class AppUtils {

    // Name of the file in filesDir that keeps the last crash trace.
    private static final String crashFileName = StringConstants.constant01;
    // JSON keys of the texts handed to the page handler.
    private static final String urlKey = StringConstants.constant02;
    private static final String priceKey = StringConstants.constant03;

    /**
     * Finds this pid among the running processes and compares its name with the package name; a
     * secondary process named with a suffix does not match. Returns false when the list is null or
     * the pid is not in it.
     */
    public static boolean isMainProcess(Application app) {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return app.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    // Only logs: AnalyticsTracker would need SecurePrefs, whose failure lands here.
    public static void logException(Throwable e) {
        Logger.debug(getStackTraceText(e));
    }

    /**
     * Writes the full trace, causes included, into a string buffer. The flush makes sure nothing
     * is left in PrintWriter's buffer.
     */
    public static String getStackTraceText(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    // Stores the text Base64-encoded in filesDir (CrashHandler).
    public static void saveEncodedValue(String value) {
        // NO_WRAP keeps the encoding on one line, and readStoredValue decodes with the same flag.
        String encoded = Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Overwrites the previous content, so only the latest stored trace survives.
        writeFile(crashFileName, encoded);
    }

    // Reads back and decodes what saveEncodedValue stored; null when there is none.
    public static String readStoredValue() {
        String encoded = readFileContent(crashFileName);
        if (encoded == null) {
            return null;
        }
        try {
            // Corrupt Base64 throws, and the catch turns that into null.
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static void deleteStoredFile() {
        try {
            // The boolean result of delete is ignored, so a missing file is not treated as an
            // error.
            new File(AppContextHolder.getInstance().getContext().getFilesDir(), crashFileName).delete();
        } catch (Exception e) {
            logException(e);
        }
    }

    // Text of a file in filesDir, null when absent or unreadable.
    public static String readFileContent(String name) {
        try {
            File file = new File(AppContextHolder.getInstance().getContext().getFilesDir(), name);
            if (!file.isFile()) {
                return null;
            }
            // The cast to int assumes the file fits in an int length. An empty file gives an empty
            // string, not null.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // readFully either fills the whole array or throws, so a file that shrinks during
                // the read ends in null through the catch.
                in.readFully(data);
                return new String(data, StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static void writeFile(String name, String content) {
        try {
            File file = new File(AppContextHolder.getInstance().getContext().getFilesDir(), name);
            // Opening the stream truncates any existing file before the write.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    // Hex of the SHA-256 digest of the text; null when it cannot be computed.
    public static String hexDigest(String value) {
        try {
            // SHA-256 always yields 32 bytes, which gives 64 lowercase hex characters.
            MessageDigest digest = MessageDigest.getInstance(KeyProperties.DIGEST_SHA256);
            byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Each byte gives two digits, high nibble first. Masking with 0xF drops the sign
                // bits of negative bytes; for example, byte -1 (0xFF) gives f then f.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16));
                builder.append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static long getCurrentTime() {
        return ElapsedTimer.getInstance().currentTime();
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null here means there is no active network, which is reported as not connected.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Inverse of new JSONObject(map).toString(); null on bad JSON.
    public static Map<String, String> parseJsonMap(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString coerces numbers and booleans to text, and nested objects or arrays
                // come back as their JSON text.
                map.put(key, obj.getString(key));
            }
            return map;
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    // Version code of the app, -1 when unknown.
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            logException(e);
            return -1;
        }
    }

    /**
     * Writes through JsonWriter under the url and price keys; toJsonString builds the same object
     * without the price.
     */
    public static String buildJson(String targetUrl, double price) {
        JSONObject obj = new JSONObject();
        JsonWriter.putString(obj, urlKey, targetUrl);
        JsonWriter.putDouble(obj, priceKey, price);
        return obj.toString();
    }

    public static String toJsonString(String targetUrl) {
        JSONObject obj = new JSONObject();
        JsonWriter.putString(obj, urlKey, targetUrl);
        return obj.toString();
    }

    public static String parseHost(String url) {
        // Returns null when the text has no host part, for example a relative path.
        return Uri.parse(url).getHost();
    }
}
