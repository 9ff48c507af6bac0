/*
 * Checks the splash over three fresh launches: it opens home only after five seconds, finishes,
 * and alternates its ad count between 1 and 2 through a stored preference. The first pass also
 * checks the home layout and saves screenshots.
 */
package video.movie.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fragments.HomeFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Test
    public void splashOpensHomeAfterFiveSecondsAndAlternatesAdCount() throws Exception {
        // Expected adCount per launch; the stored pref is 3 minus it, e.g. count 1 stores 2,
        // matching the next launch's count.
        int[] counts = {1, 2, 1};
        for (int i = 0; i < 3; i++) {
            LiveLuncherApps splash = AppFlow.launch(true);
            assertEquals(counts[i], splash.adCount);
            if (i == 0) save(splash, "1-splash");
            // Nothing may start at 4 s; the extra second reaches the 5 s delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertNull(shadowOf(splash).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(splash.isFinishing());
            assertEquals(3 - counts[i], splash.getSharedPreferences("myadpref_l", 0).getInt("adcount_l", 0));
            LiveStoryTabSelect home = AppFlow.next(splash, LiveStoryTabSelect.class);
            if (i > 0) continue;
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.findViewById(R.id.toolbar).isShown());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), home.getSupportActionBar().getTitle());
            HomeFragment body = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container_body);
            assertTrue(body.getView().isShown());
            save(home, "2-home");
        }
    }

    /**
     * Draws the laid-out decor view into a bitmap (native graphics mode) and writes a PNG under
     * target/screens; a zero-size view makes createBitmap throw.
     */
    static void save(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
