package gt.appija.bwcamera.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Servicemethods class
 */
public class H {
    /**
     * Label for me when log any messages
     */
    private final static String TAG = "CameraEffect";
    /**
     * Log level value. The log methods below do not check it.
     */
    private static final int LOG_LEVEL = 5;

    /**
     * Add error message in to logcat. TAG = "CameraEffect"
     *
     * @param msg - string for log.
     */
    public static void logE(String msg) {
        // An empty label makes addLabelToLog add nothing, so the line is just the message.
        logE("", msg);
    }

    /**
     * Add error message in to logcat. TAG = "CameraEffect"
     *
     * @param label - class name or method name or specific label.
     * @param msg   - string for log.
     */
    public static void logE(String label, String msg) {
        // Every level goes to the same TAG, so filter logcat by "CameraEffect" to see all of this
        // class's output.
        Log.e(TAG, addLabelToLog(label) + msg);
    }

    /**
     * Add warring message in to logcat. TAG = "CameraEffect"
     *
     * @param msg - string for log.
     */
    public static void logW(String msg) {
        logW("", msg);
    }

    /**
     * Add warring message in to logcat. TAG = "CameraEffect"
     *
     * @param label - class name or method name or specific label.
     * @param msg   - string for log.
     */
    public static void logW(String label, String msg) {
        Log.w(TAG, addLabelToLog(label) + msg);
    }

    /**
     * Add information message in to logcat. TAG = "CameraEffect"
     *
     * @param msg - string for log.
     */
    public static void logI(String msg) {
        logI("", msg);
    }

    /**
     * Add information message in to logcat. TAG = "CameraEffect"
     *
     * @param label - class name or method name or specific label.
     * @param msg   - string for log.
     */
    public static void logI(String label, String msg) {
        Log.i(TAG, addLabelToLog(label) + msg);
    }

    /**
     * Add debugging message in to logcat. TAG = "CameraEffect"
     *
     * @param msg - string for log.
     */
    public static void logD(String msg) {
        logD("", msg);
    }

    /**
     * Add debugging message in to logcat. TAG = "CameraEffect"
     *
     * @param label - class name or method name or specific label.
     * @param msg   - string for log.
     */
    public static void logD(String label, String msg) {
        Log.d(TAG, addLabelToLog(label) + msg);
    }

    /**
     * Add verbose message in to logcat. TAG = "CameraEffect"
     *
     * @param msg - string for log.
     */
    public static void logV(String msg) {
        logV("", msg);
    }

    /**
     * Add verbose message in to logcat. TAG = "CameraEffect"
     *
     * @param label - class name or method name or specific label.
     * @param msg   - string for log.
     */
    public static void logV(String label, String msg) {
        Log.v(TAG, addLabelToLog(label) + msg);
    }

    /**
     * Create additional label to message
     *
     * @param label - string with label.
     * @return string with label. If label is empty than return empty string
     */
    private static String addLabelToLog(String label) {
        // The label must not be null, or length() throws; pass "" for no label. For example,
        // "Main" gives "Main : msg".
        return (label.length() > 0 ? label + " : " : "");
    }

    /**
     * Read and return Application name
     *
     * @param context - current activity for reading
     * @return string with package name
     */
    public static String getPacketName(Context context) {
        // Starts as "" so any failure below returns an empty string, never null.
        String packetName = "";
        try {
            // The exception is swallowed, so callers can't tell a failure from an empty name.
            packetName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception ex) {
        }
        return packetName;
    }

    /**
     * Read and return phone IMEI for a GSM phones, MEID for a CDMA phones
     *
     * @param context - current Activity for reading
     * @return string with current phone IMEI
     */
    public static String getPhoneIMEI(Context context) {
        // getDeviceId needs the READ_PHONE_STATE permission and may return null on devices without
        // telephony.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Check connection to Internet.
     *
     * @param context - current Activity for check
     * @return true if network available and false if not.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // This is also true while a connection is still being set up, not only once it is fully
        // up.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Convert string to MD5 hash string
     *
     * @param string - input string for convert in to hash
     * @return MD5 hash string of input string
     */
    public static String md5(String string) {
        // Stays null if MD5 is not available, and callers must handle that.
        String hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash of non-ASCII text depends
            // on that charset.
            byte[] digest = md.digest(string.getBytes());
            // Signum 1 makes the value non-negative, so toString(16) never gives a leading minus
            // sign.
            BigInteger bigInt = new BigInteger(1, digest);
            // toString drops leading zeros: a digest that starts with a 0x0F byte gives 31 hex
            // chars before padding.
            hash = bigInt.toString(16);
            // Now we need to zero pad it if you actually want the full 32 chars.
            while (hash.length() < 32)
                hash = "0" + hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * This method returns an identifier that uniquely identifies a device.
     * The returning identifier is generated using the information about device.
     * For TelephonyManager.getDeviceId() permission 'READ_PHONE_STATE' needed
     * Device ID identifier for my application
     * 35 - to keep the length of the generated 15-digit number
     * %10 - to take only one digit from each length
     * MD5 hash is used to return a 32-character string.
     *
     * @param context - current activity
     * @return string Device ID hash
     */
    public static String getUniqDeviceID(Context context) {
        // Needs READ_PHONE_STATE. A null device ID becomes the text "null" in the concatenation
        // below.
        final TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String telephonyDeviceID = manager.getDeviceId();

        // "35" plus 13 single digits (each length mod 10) always gives 15 characters. A BOARD of
        // length 12 adds the digit 2.
        final String buildDeviceID = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        final String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Any part that is null is written as "null", so the hash is still computed and the result
        // stays stable for the same values.
        final String str = telephonyDeviceID + buildDeviceID + androidID;
        // If md5 returns null, this throws NullPointerException. Otherwise the result is 32
        // uppercase hex chars.
        return H.md5(str).toUpperCase();
    }

    /**
     * Return image from file optimized to size
     *
     * @param selectedPicture - File name for found
     * @param maxSide         - size for optimisation reading
     * @return optimized Bitmap
     */
    public static Bitmap getThumbmail(File selectedPicture, int maxSide) {
        int scale = 1;

        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // With this first pass, only the width and height are read and no pixels are decoded,
            // so a large file costs no memory here.
            option.inJustDecodeBounds = true;

            FileInputStream bounds = new FileInputStream(selectedPicture);
            BitmapFactory.decodeStream(bounds, null, option);
            bounds.close();

            // The scale changes only when a side is larger than maxSide, so small images are
            // decoded at full size.
            if (option.outHeight > maxSide || option.outWidth > maxSide) {
                // Rounds log base 2 of the ratio to the nearest power of two. For example, 3200 px
                // with maxSide 800 gives a ratio of 0.25, so the scale is 4. A rounded scale may
                // leave a side slightly above maxSide.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(maxSide
                        / (double) Math
                        .max(option.outHeight, option.outWidth))
                        / Math.log(0.5)));
            }

            // Decode with inSampleSize
            option = new BitmapFactory.Options();
            // The decoder treats inSampleSize as a power of two. For example, 4 keeps one pixel in
            // 4 on each axis.
            option.inSampleSize = scale;
            option.inDither = true;
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream pixels = new FileInputStream(selectedPicture);
            Bitmap thumbnail = BitmapFactory.decodeStream(pixels, null, option);
            pixels.close();
            return thumbnail;

        } catch (IOException e) {
            // A missing or unreadable file is caught; the method then returns null.
            Log.e(TAG, e.getMessage());
        }
        // Reached only after an IOException, so callers must check for null.
        return null;
    }

    /**
     * Crop an image to selected with and height
     *
     * @param bmp           - Bitmap for cropping allows to make squared image
     * @param newWidth      to crop image
     * @param newHeight     to crop image
     */
    public static Bitmap cropBySize(Bitmap bmp, int newWidth, int newHeight) {
        // This scales the whole bitmap to newWidth by newHeight rather than cutting out a region,
        // and the aspect ratio can change.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // A float cast avoids integer division. For example, 800 to 400 gives 0.5 rather than 0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The last argument true turns on bilinear filtering while scaling.
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }

    /**
     * Return Long from Bundle. HashMap by key.
     *
     * @param args         - bundle from intent.
     * @param key          - key for HashMap from bundle.
     * @param defaultValue - If key not found, return this value.
     * @return Long value of bundle
     */
    public static long getLongBundle(Bundle args, String key, long defaultValue) {
        // containsKey is checked first so the caller's default is used. getLong alone would return
        // 0 when the key is missing.
        if (args == null || !args.containsKey(key))
            return defaultValue;
        else
            return args.getLong(key);
    }

    /**
     * Return Long from Bundle. HashMap by key.
     *
     * @param args - bundle from intent.
     * @param key  - key for HashMap from bundle.
     * @return Int value of bundle
     */
    public static long getLongBundle(Bundle args, String key) {
        // Missing keys or a null bundle give 0.
        return getLongBundle(args, key, 0L);
    }

    /**
     * Return INteger from Bundle. HashMap by key.
     *
     * @param args         - bundle from intent.
     * @param key          - key for HashMap from bundle.
     * @param defaultValue - If key not found, return this value
     * @return int value of bundle
     */
    public static int getIntBundle(Bundle args, String key, int defaultValue) {
        // Same rule as getLongBundle: a null bundle or missing key returns defaultValue.
        if (args == null || !args.containsKey(key))
            return defaultValue;
        else
            return args.getInt(key);
    }

    /**
     * Return Integer from Bundle. HashMap by key.
     *
     * @param args - bundle from intent.
     * @param key  - key for HashMap from bundle.
     * @return Int value of bundle
     */
    public static int getIntBundle(Bundle args, String key) {
        return getIntBundle(args, key, 0);
    }

    /**
     * Return Boolean from Bundle. HashMap by key.
     *
     * @param args         - bundle from intent.
     * @param key          - key for HashMap from bundle.
     * @param defaultValue - If key not found, return this value.
     * @return boolean value of bundle
     */
    public static boolean getBooleanBundle(Bundle args, String key, boolean defaultValue) {
        // Same rule as getLongBundle: a null bundle or missing key returns defaultValue.
        if (args == null || !args.containsKey(key))
            return defaultValue;
        else
            return args.getBoolean(key);
    }

    /**
     * Return Boolean from Bundle. HashMap by key.
     *
     * @param args - bundle from intent.
     * @param key  - key for HashMap from bundle.
     * @return boolean value of bundle
     */
    public static boolean getBooleanBundle(Bundle args, String key) {
        return getBooleanBundle(args, key, false);
    }

    /**
     * Return String from Bundle. HashMap by key.
     *
     * @param args         - bundle from intent.
     * @param key          - key for HashMap from bundle.
     * @param defaultValue - If key not found, return this value.
     * @return String value of bundle
     */
    public static String getStringBundle(Bundle args, String key, String defaultValue) {
        // If the key is present but its value is null, this returns null, not defaultValue.
        if (args == null || !args.containsKey(key))
            return defaultValue;
        else
            return args.getString(key);
    }

    /**
     * Return String from Bundle. HashMap by key.
     *
     * @param args - bundle from intent.
     * @param key  - key for HashMap from bundle.
     * @return String value of bundle
     */
    public static String getStringBundle(Bundle args, String key) {
        // Returns "" when the key is missing, but null if the key is stored with a null value.
        return getStringBundle(args, key, "");
    }

    /**
     * Delay value before send to contact
     */
    public static final int LEAVE_CONTACT_DELAY = 15 * 60 ;

    /**
     * Dialog Ids
     */
    public class DIALOG {
        /**
         * These are non-static inner-class constants, so they can be read only as compile-time
         * constants.
         */
        public static final int PROCESSING = 1;
        public static final int MESSAGE = 2;
        public static final int CONFIRM = 3;
        public static final int MENU = 4;
        public static final int FILE_NAME = 5;
        public static final int SAVE = 6;
        public static final int SAVE_AS = 7;
        public static final int APP_RATE = 8;

    }

    /**
     * Different Dialog message types.
     */
    public class DIALOG_TYPE {
        /**
         * Severity values for dialog messages.
         */
        public static final int INFO = 0;
        public static final int WARNING = 1;
        public static final int ERROR = 2;
    }

    /**
     * The camera possible errors
     */
    public static class CAMERA {
        /**
         * No CAMERA problems
         */
        public static final int NO_ERROR = 0;
        /**
         * No front CAMERA
         */
        public static final int NO_FRONT_CAMERA = 1;
        /**
         * No camera
         */
        public static final int NO_CAMERA = 2;

    }

    /**
     * Current View mode
     */
    public static class VIEW_MODE {
        /**
         * Current view mode black white
         */
        public static final int BLACK_WITE = 0;
        /**
         * Current view mode sepia
         */
        public static final int SEPIA = 1;
        /**
         * Current view mode reddish
         */
        public static final int REDDISH = 2;
        /**
         * Current view mode greenish
         */
        public static final int GREENISH = 3;
        /**
         * Current view mode blueish
         */
        public static final int BLUEISH = 4;
    }

    /**
     * Filters indexes
     */
    public static class FILTER {
        /**
         * Sepia filter
         */
        public static class SEPIA {
            /**
             * Point where we set sepia colors for preview
             */
            public final static int MARKER = Color.rgb(255, 127, 0);
            /**
             * Sepia red opacity
             */
            public final static double RED = 0.44;
            /**
             * Sepia green opacity
             */
            public final static double GREEN = 0.258;
            /**
             * Sepia blue opacity
             */
            public final static double BLUE = 0.078;
            /**
             * Sepia final opacity
             */
            public final static double OPACITY = 63.75;
        }

        /**
         * Reddish filter
         */
        public static class REDDISH {
            /**
             * Point where we set reddish colors for preview
             */
            public final static int MARKER = Color.rgb(255, 0, 0);
            /**
             * Reddish red opacity
             */
            public final static double RED = 0.98;
            /**
             * Reddish green opacity
             */
            public final static double GREEN = 0.431;
            /**
             * Reddish blue opacity
             */
            public final static double BLUE = 0.431;
            /**
             * Reddish final opacity
             */
            public final static double OPACITY = 63.75;
        }

        /**
         * Greenish filter
         */
        public static class GREENISH {
            /**
             * Point where we set greenish colors for preview
             */
            public final static int MARKER = Color.rgb(0, 255, 0);
            /**
             * Greenish red opacity
             */
            public final static double RED = 0.447;
            /**
             * Greenish green opacity
             */
            public final static double GREEN = 0.588;
            /**
             * Greenish blue opacity
             */
            public final static double BLUE = 0.321;
            /**
             * Greenish final opacity
             */
            public final static double OPACITY = 76.5;
        }

        /**
         * Blueish filter
         */
        public static class BLUEISH {
            /**
             * Point where we set blueish colors for preview
             */
            public final static int MARKER = Color.rgb(0, 0, 255);
            /**
             * Blueish red opacity
             */
            public final static double RED = 0.274;
            /**
             * Blueish green opacity
             */
            public final static double GREEN = 0.313;
            /**
             * Blueish blue opacity
             */
            public final static double BLUE = 0.705;
            /**
             * Blueish final opacity
             */
            public final static double OPACITY = 76.5;
        }
    }

    /**
     * Availables photo resolutions. Selected mini-resolution.
     */
    public static class PHOTO_SIZE {
        /**
         * Selected mini-resolution height of photo
         */
        public static final int HEIGHT = 480;
        /**
         * Selected mini-resolution width of photo
         */
        public static final int WIDTH = 800;
    }

    /**
     * Bundle keys. To get values from bundle.
     */
    public static class BUNDLE {
        /**
         * Bundle key read through the getXxxBundle helpers.
         */
        public static final String TIME = "time_value";
    }
}
