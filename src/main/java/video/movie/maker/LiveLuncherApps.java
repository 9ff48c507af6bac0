/*
 * Splash screen that starts loading an interstitial ad, then after a fixed delay opens
 * LiveStoryTabSelect and finishes itself. A persisted adcount_l flag alternates between 1 and 2 on
 * each completed launch, and the ad is shown only on launches where it is 1 and the ad has loaded
 * by then. The screen stays on while this activity is visible.
 */
package video.movie.maker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LiveLuncherApps extends Activity {
    /**
     * Splash delay of 5000 ms before moving on.
     */
    private static int delayMillis = 5000;
    private InterstitialAd interstitialAd;
    int adCount;
    SharedPreferences prefs;
    Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        finish();
        // Back ends the whole process, not just this screen.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        this.prefs = getSharedPreferences("myadpref_l", MODE_PRIVATE);
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The ad request is tagged for child-directed treatment.
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        this.interstitialAd.loadAd(adRequest);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Defaults to 1, so the first launch is an ad launch.
        this.adCount = this.prefs.getInt("adcount_l", 1);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveLuncherApps.this.startActivity(new Intent(LiveLuncherApps.this, LiveStoryTabSelect.class));
                // Flag trace: 1 shows the ad if loaded and stores 2; on the next launch 2 stores 1
                // with no ad. The flag flips even when the ad was not loaded yet.
                if (LiveLuncherApps.this.adCount == 1) {
                    if (LiveLuncherApps.this.interstitialAd.isLoaded()) {
                        LiveLuncherApps.this.interstitialAd.show();
                    }
                    SharedPreferences.Editor editor = LiveLuncherApps.this.prefs.edit();
                    editor.putInt("adcount_l", 2);
                    editor.commit();
                    System.out.println("Value of 4 " + LiveLuncherApps.this.adCount);
                    Log.wtf("Value of 4 ", "" + LiveLuncherApps.this.adCount);
                } else if (LiveLuncherApps.this.adCount == 2) {
                    SharedPreferences.Editor editor2 = LiveLuncherApps.this.prefs.edit();
                    editor2.putInt("adcount_l", 1);
                    editor2.commit();
                    System.out.println("Value of Other " + LiveLuncherApps.this.adCount);
                    Log.wtf("Value of Other ", "" + LiveLuncherApps.this.adCount);
                }
                // Finishing the splash keeps it out of the back stack, so Back from the main
                // screen does not return here.
                LiveLuncherApps.this.finish();
            }
        }, delayMillis);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        // Drops the pending delayed runnable, so if the splash is destroyed before the delay ends
        // the main screen is not started.
        handler.removeCallbacksAndMessages(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
