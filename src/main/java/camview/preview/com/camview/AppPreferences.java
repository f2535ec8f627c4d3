package camview.preview.com.camview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preview size, kept in one SharedPreferences file of the app. The string prefs hold sizes in
 * dp, and the int prefs hold raw pixels.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "camview_prefs";
    // The default preview size of MainActivity.onCreate, in px.
    private static final int DEFAULT_SIZE = 400;
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setStringPrefs(String key, String value) {
        // apply() writes to disk later, but a later read from the same preferences sees the value
        // at once.
        prefs.edit().putString(key, value).apply();
    }

    public void setIntPrefs(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getStringPrefs(String key) {
        // A key that was never set gives an empty string, not null.
        return prefs.getString(key, "");
    }

    public int getIntWidth(String key) {
        // Width and height share this default, so an unset size is a 400 x 400 px square.
        return prefs.getInt(key, DEFAULT_SIZE);
    }

    public int getIntHeight(String key) {
        return prefs.getInt(key, DEFAULT_SIZE);
    }
}
