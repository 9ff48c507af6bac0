/*
 * Application subclass that opens a private shared-preferences file in onCreate and exposes static
 * getters and setters for individual settings and counters. The preferences and the single editor
 * are static and assigned only in onCreate, so the accessors work only after that has run. Each
 * setter writes one key and commits at once.
 */
package video.movie.maker;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;

public class DeviceManager extends Application {
    private static DeviceManager instance;
    /**
     * A single editor is reused by every setter; each setter commits only its own key, but any
     * edit left uncommitted on this shared editor is written too.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;

    public static int getBackgroundColor() {
        // Background color key, spelled as it stands; defaults to black when unset.
        return prefs.getInt("backgrondcolor", Color.BLACK);
    }

    public static void setBackgroundColor(int i) {
        prefsEditor.putInt("backgrondcolor",  i);
        // commit writes synchronously before returning, so a later getter sees the new value.
        prefsEditor.commit();
    }

    public static void setMusic(Boolean b) {
        prefsEditor.putBoolean("ismusic",b);
        prefsEditor.commit();
    }

    public static Boolean getMusic() {
        return prefs.getBoolean("ismusic", false);
    }

    public static void setCounter(int i) {
        prefsEditor.putInt("counter", i);
        prefsEditor.commit();
    }

    public static int getCounter() {
        // Next selection order handed out by PhotoAlbumAdapter; defaults to 0 and is reset to 0 on
        // each LiveStoryTabSelect resume.
        return prefs.getInt("counter", 0);
    }



    public static void setCropIndex(int i) {
        prefsEditor.putInt("cropindex", i);
        prefsEditor.commit();
    }

    public static int getCropIndex() {
        return prefs.getInt("cropindex", 0);
    }

    public static void setIndexId(int i) {
        prefsEditor.putInt("indexid", i);
        prefsEditor.commit();
    }

    public static int getIndexId() {
        return prefs.getInt("indexid", 0);
    }




    public static void setRateCounter(int i) {
        prefsEditor.putInt("ratecounter", i);
        prefsEditor.commit();
    }

    public static int getRateCounter() {
        return prefs.getInt("ratecounter", 0);
    }

    public static void setRateYesCounter(int i) {
        prefsEditor.putInt("rateyescounter", i);
        prefsEditor.commit();
    }

    public static int getRateYesCounter() {
        return prefs.getInt("rateyescounter", 0);
    }

    public static void setVCounter(int i) {
        prefsEditor.putInt("vcounter", i);
        prefsEditor.commit();
    }

    public static int getVCounter() {
        return prefs.getInt("vcounter", 0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("photoslideshow", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Nothing has been edited yet, so this commit writes no changes; the editor is kept for
        // the setters.
        prefsEditor.commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
