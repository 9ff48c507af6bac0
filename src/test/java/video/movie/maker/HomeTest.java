/*
 * Robolectric tests of the home screen reached from the splash: setting up the app folder and the
 * bundled music on start, asking for the storage permission, clearing the selection and
 * DeviceManager state when home resumes, the toolbar menu's screens, and the rate dialog on back.
 * Each test starts through AppFlow, which clears the selection store first. The music copy serves
 * as the sign that home's start-up file work has run.
 */
package video.movie.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.android.album.data.SelectionStore;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import lives.movie.albums.photosalbums.LiveAlbumListActivity;
import media.album.model.AlbumGroup;
import media.album.model.PhotoEntry;
import media.photo.model.PhotoItem2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * App folder on the emulated external storage, named by the app_folder_name string; all file
     * and music checks work inside it.
     */
    File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_folder_name));

    /**
     * Makes any parent folders first, so names like tmp/a.jpg work; an existing file is left as it
     * is.
     */
    File file(String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * Polls until music/theme_music_1.mp3 holds exactly the raw resource's bytes, so a missing or
     * partial copy keeps waiting; read errors count as not yet, and AppFlow.waitFor fails after 15
     * s.
     */
    void waitForMusic() throws Exception {
        byte[] raw = app.getResources().openRawResource(R.raw.theme_music_1).readAllBytes();
        File music = new File(dir, "music/theme_music_1.mp3");
        AppFlow.waitFor(() -> {
            try {
                return Arrays.equals(raw, Files.readAllBytes(music.toPath()));
            } catch (Exception e) {
                return false;
            }
        });
    }

    static Menu menu(LiveStoryTabSelect home) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void homePreparesAppFolderAndClearsSelectionOnResume() throws Exception {
        // Images and the tmp and temp folders are expected gone after start, while keep.txt must
        // survive the cleanup.
        File jpg = file("old.jpg"), png = file("old.png"), txt = file("keep.txt"), tmp = file("tmp/a.jpg"), temp = file("temp/b.txt");
        // A temp folder at the storage root, outside the app folder, must stay untouched.
        File shared = new File(Environment.getExternalStorageDirectory(), "temp/other.txt");
        shared.getParentFile().mkdirs();
        shared.createNewFile();
        SelectionStore.selectedPhotos.add(new PhotoItem2());
        LiveLuncherApps splash = AppFlow.launch(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Built through a kept controller rather than AppFlow.next so the test can drive home's
        // lifecycle by hand below.
        ActivityController<LiveStoryTabSelect> c = Robolectric.buildActivity(LiveStoryTabSelect.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        LiveStoryTabSelect home = c.get();
        waitForMusic();
        assertFalse(jpg.exists() || png.exists() || tmp.exists() || temp.exists());
        assertTrue(txt.exists() && shared.exists());
        // Puts data in each listed store and DeviceManager value so the resume has something to
        // clear.
        SelectionStore.albums.add(new AlbumGroup());
        SelectionStore.allPhotos.add(new PhotoEntry());
        SelectionStore.selectedBucketIds.add("1");
        SelectionStore.selectionOrders.put(1, 1);
        SelectionStore.selectedPhotos.add(new PhotoItem2());
        SelectionStore.selectedImages.add(new PhotoItem2());
        SelectionStore.editedImages.add(new java.util.ArrayList<String>());
        DeviceManager.setCounter(3);
        DeviceManager.setCropIndex(2);
        DeviceManager.setIndexId(4);
        DeviceManager.setMusic(true);
        menu(home).performIdentifierAction(R.id.action_share, 0);
        AppFlow.next(home, LiveAlbumListActivity.class).finish();
        // Leaving and returning to home; after resume all seven listed stores must be empty, the
        // counter, crop index and index id zero, and music off.
        c.pause().stop().restart().start().resume();
        assertTrue(SelectionStore.albums.isEmpty() && SelectionStore.allPhotos.isEmpty()
                && SelectionStore.selectedBucketIds.isEmpty() && SelectionStore.selectionOrders.isEmpty()
                && SelectionStore.selectedPhotos.isEmpty() && SelectionStore.selectedImages.isEmpty()
                && SelectionStore.editedImages.isEmpty());
        assertEquals(0, DeviceManager.getCounter() + DeviceManager.getCropIndex() + DeviceManager.getIndexId());
        assertFalse(DeviceManager.getMusic());
    }

    @Test
    public void missingPermissionIsAskedGrantPreparesDenialToasts() throws Exception {
        LiveLuncherApps splash = AppFlow.launch(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LiveStoryTabSelect home = AppFlow.next(splash, LiveStoryTabSelect.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, asked.requestedPermissions);
        // The music appears before any answer, so the test deletes it and plants new.jpg to see
        // the grant redo that work.
        waitForMusic();
        File jpg = file("new.jpg");
        new File(dir, "music/theme_music_1.mp3").delete();
        // 0 is PackageManager.PERMISSION_GRANTED: the music must be copied again and the image
        // deleted.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        waitForMusic();
        assertFalse(jpg.exists());
        // Same path as jpg, recreated so the denial can be shown to leave it.
        file("new.jpg");
        // -1 is PERMISSION_DENIED: a toast only, no cleanup.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
        assertTrue(jpg.exists());
    }

    @Test
    public void menuOpensPickerAndSettingsAndSettingsKeepChosenColour() {
        LiveStoryTabSelect home = AppFlow.startHome();
        assertTrue(menu(home).performIdentifierAction(R.id.action_share, 0));
        AppFlow.next(home, LiveAlbumListActivity.class);
        menu(home).performIdentifierAction(R.id.action_delete, 0);
        LivesSettings settings = AppFlow.next(home, LivesSettings.class);
        assertEquals("Settings", settings.getSupportActionBar().getTitle());
        settings.findViewById(R.id.llBackgroundColor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Touching this square at its top edge, halfway across, is expected to give saturation 0.5
        // and full brightness with hue 0, the colour built below.
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth() / 2f, 0, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int chosen = Color.HSVToColor(new float[]{0, 0.5f, 1});
        assertEquals(chosen, DeviceManager.getBackgroundColor());
        assertEquals(chosen, swatch(settings));
        // Up finishes settings; reopening it from home must show the stored colour again.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        menu(home).performIdentifierAction(R.id.action_delete, 0);
        assertEquals(chosen, swatch(AppFlow.next(home, LivesSettings.class)));
    }

    /**
     * The cast assumes the swatch's background is a ColorDrawable.
     */
    static int swatch(LivesSettings settings) {
        return ((ColorDrawable) settings.findViewById(R.id.vBackgroundColor).getBackground()).getColor();
    }

    @Test
    public void firstBackShowsRateDialogLaterBacksFinish() {
        LiveStoryTabSelect home = AppFlow.startHome();
        home.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing() && !home.isFinishing());
        rate.findViewById(R.id.tvCancel).performClick();
        assertTrue(!rate.isShowing() && home.isFinishing());
        // The next two fresh starts finish on back with no new dialog, the latest still being the
        // first; the fourth start shows it again.
        for (int i = 0; i < 2; i++) {
            home = AppFlow.startHome();
            home.onBackPressed();
            assertTrue(home.isFinishing());
            assertSame(rate, ShadowDialog.getLatestDialog());
        }
        home = AppFlow.startHome();
        home.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.tvSave).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=video.movie.maker", store.getDataString());
        assertTrue(!rate.isShowing() && !home.isFinishing());
    }
}
