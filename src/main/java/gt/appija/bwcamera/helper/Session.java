package gt.appija.bwcamera.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple class for access to {@link SharedPreferences}
 */
public class Session {
    /**
     * Session storage. Can't be changed.
     */
    private final static String SESSION_KEY = "gt.appija.bwcamera";
    /**
     * Saved filter index
     */
    public static final String CURRENT_FILTER = "current_filter";
    /**
     * saved image index on list
     */
    public static final String CURRENT_INDEX = "current_index";
    /**
     * Saved image contrast
     */
    public static final String CURRENT_CONTRAST = "current_contrast";
    /**
     * Saved user select for use flash
     */
    public static final String IS_FLASH_ON = "is_flash_on";
    /**
     * Saved information if user rate this application or not
     */
    public static final String IS_APP_RATED = "is_app_rated";

    /**
     * Save integer in {@link SharedPreferences}.
     *
     * @param activity - current activity
     * @param key      - key which identify the value in {@link SharedPreferences}
     * @param value    - value for saving in {@link SharedPreferences}
     */
    public static void setIntValue(Context activity, String key, int value) {
        // All values go to the one private preferences file named by SESSION_KEY, so renaming it
        // loses saved data.
        android.content.SharedPreferences.Editor editor = activity.getSharedPreferences(SESSION_KEY,
                Context.MODE_PRIVATE).edit();
        // The type suffix keeps the int, long, string and boolean entries apart even when they use
        // the same key.
        editor.putInt(key + "_int_value", value);
        // commit writes to disk synchronously on the calling thread and blocks until the write
        // finishes.
        editor.commit();
    }

    /**
     * Get saved Int value by specific key.
     *
     * @param activity - current activity
     * @param key      - key for value in session
     * @return - return integer saved by key
     */
    public static int getIntValue(Context activity, String key) {
        // Returns 0 when nothing is saved under the key.
        return getIntValue(activity, key, 0);
    }

    /**
     * Get saved Int value by specific key with default result if not found.
     *
     * @param activity     - current activity
     * @param key          - key for value in session
     * @param defaultValue - return value if not saved
     * @return - return integer saved by key or default value if not found
     */
    public static int getIntValue(Context activity, String key, int defaultValue) {
        // The "_int_value" suffix must match setIntValue, or the saved value is never found.
        return activity.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).getInt(
                key + "_int_value", defaultValue);
    }

    /**
     * Set Long value for separate key
     *
     * @param activity - current activity
     * @param key      key for value in session
     * @param value    - value for saved in session
     */
    public static void setLongValue(Context activity, String key, long value) {
        android.content.SharedPreferences.Editor editor = activity.getSharedPreferences(SESSION_KEY,
                Context.MODE_PRIVATE).edit();
        editor.putLong(key + "_long_value", value);
        // commit is synchronous, the same as in setIntValue.
        editor.commit();
    }

    /**
     * Get saved long value by specific key.
     *
     * @param activity - current activity
     * @param key      - key for value in session
     * @return - return long integer saved by key
     */
    public static long getLongValue(Context activity, String key) {
        // Returns 0 when nothing is saved under the key.
        return getLongValue(activity, key, 0);
    }

    /**
     * Get saved long value by specific key
     *
     * @param activity     - current activity
     * @param key          - key for value in session
     * @param defaultValue - return value if not saved
     * @return - return long integer saved by key or default value if not found
     */
    public static long getLongValue(Context activity, String key, long defaultValue) {
        // The "_long_value" suffix must match setLongValue.
        return activity.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).getLong(
                key + "_long_value", defaultValue);
    }

    /**
     * Set String value for separate key
     *
     * @param activity - current activity
     * @param key      - key for value in session
     * @param value    - value for saved in session
     */
    public static void setStringValue(Context activity, String key, String value) {
        android.content.SharedPreferences.Editor editor = activity.getSharedPreferences(SESSION_KEY,
                Context.MODE_PRIVATE).edit();
        // Storing null removes the entry, so a later get returns the default.
        editor.putString(key + "_string_value", value);
        editor.commit();
    }

    /**
     * Return String value for separate key
     *
     * @param activity - current activity
     * @param key      - key for value in session
     * @return - return String saved by key
     */
    public static String getStringValue(Context activity, String key) {
        // Returns "" when nothing is saved under the key.
        return getStringValue(activity, key, "");
    }

    /**
     * Return String value for separate key with default result if not found
     *
     * @param activity     - current activity
     * @param key          - key for value in session
     * @param defaultValue - return value if not saved
     * @return - return String saved by key or default value if not found
     */
    public static String getStringValue(Context activity, String key, String defaultValue) {
        // The "_string_value" suffix must match setStringValue.
        return activity.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).getString(
                key + "_string_value", defaultValue);
    }

    /**
     * Set Boolean value for separate key
     *
     * @param activity - current activity
     * @param key      - key for value in session
     * @param value    - value for saved in session
     */
    public static void setBooleanValue(Context activity, String key, Boolean value) {
        android.content.SharedPreferences.Editor editor = activity.getSharedPreferences(SESSION_KEY,
                Context.MODE_PRIVATE).edit();
        // A null Boolean throws NullPointerException when it is unboxed here.
        editor.putBoolean(key + "_boolean_value", value);
        editor.commit();
    }

    /**
     * Return Boolean value from {@link SharedPreferences} for separate key. If no saved then return false.
     *
     * @param activity - current activity
     * @param key      - key for value in session
     * @return - return Boolean saved by key
     */
    public static boolean getBooleanValue(Context activity, String key) {
        // Returns false when nothing is saved under the key.
        return getBooleanValue(activity, key, false);
    }

    /**
     * Return Boolean value from {@link SharedPreferences} for separate key with default result if not found
     *
     * @param activity     - current activity
     * @param key          - key for value in session
     * @param defaultValue - return value if not saved
     * @return - return Boolean saved by key or default value if not found
     */
    public static boolean getBooleanValue(Context activity, String key, boolean defaultValue) {
        // The "_boolean_value" suffix must match setBooleanValue.
        return activity.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).getBoolean(
                key + "_boolean_value", defaultValue);
    }

    /**
     * Clear all data in session
     * @param activity - current activity
     */
    public static void clear(Context activity) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(SESSION_KEY, Context.MODE_PRIVATE).edit();
        // Removes every key in this file, including IS_APP_RATED and the saved filter and
        // contrast.
        editor.clear();
        editor.commit();
    }

}
