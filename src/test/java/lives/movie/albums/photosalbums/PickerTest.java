/*
 * Tests the photo picker opened from the home screen. A fake media store is filled through
 * AppFlow.addImage. The photos tab (AlbumGridFragment) must list device images newest first,
 * leaving out the app's own folder and missing files. The albums tab (AlbumPhotosFragment) groups
 * them by bucket with counts and a newest cover. Picks made in either tab or in a single album
 * screen must agree. Next must collect them in picking order into SelectionStore.selectedPhotos
 * and the photos table, which chosenIds reads back.
 */
package lives.movie.albums.photosalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.album.data.SelectionDatabase;
import com.android.album.data.SelectionStore;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.photo.model.PhotoItem2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import video.movie.maker.AppFlow;
import video.movie.maker.LiveStoryTabSelect;
import video.movie.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {
    /**
     * Image ids returned by addImage, used to check the order of chosen photos.
     */
    int red, green, blue;
    LiveStoryTabSelect home;

    /** Camera: red (oldest) and blue (newest); Trips: green; one image in the app's own folder. */
    LiveAlbumListActivity open() {
        red = AppFlow.addImage("Camera", Color.RED);
        green = AppFlow.addImage("Trips", Color.GREEN);
        blue = AppFlow.addImage("Camera", Color.BLUE);
        AppFlow.addImage(RuntimeEnvironment.getApplication().getString(R.string.app_folder_name), Color.WHITE);
        // home is kept so that a test can resume it and open a fresh picker from it.
        return AppFlow.openPicker(home = AppFlow.startHome());
    }

    /**
     * Sends a real down and up at the view's centre in window coordinates through the root view,
     * so hit-testing picks the target. The one-second idle lets the click's posted work finish.
     */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int color(View cell, int id) {
        ImageView image = cell.findViewById(id);
        // A ColorDrawable is the placeholder shown before the photo loads.
        AppFlow.waitFor(() -> !(image.getDrawable() instanceof ColorDrawable));
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        // The 0xC0C0C0 mask keeps the top two bits of each channel and drops alpha, so scaling
        // noise is ignored; for example, Color.BLUE becomes 0x0000C0.
        return shown.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xC0C0C0;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String counter(Activity picker) {
        TextView counter = picker.findViewById(R.id.toolbar_counter);
        // A counter of zero width is reported as not shown, so a hidden counter cannot pass as
        // "(0)".
        return counter.getWidth() > 0 ? counter.getText().toString() : "not shown";
    }

    static boolean picked(RecyclerView list, int position) {
        Drawable icon = ((ImageView) AppFlow.cell(list, position).findViewById(R.id.ivSelectionIcon)).getDrawable();
        // A pick icon is a BitmapDrawable whose bitmap is null when the cell is not picked.
        return ((BitmapDrawable) icon).getBitmap() != null;
    }

    /** Also: Archive sorts first and its one file is gone; a second folder named Trips has an id between Trips' ids. */
    @Test
    public void tabsListDeviceImagesNewestFirstWithoutAppFolder() {
        AppFlow.addImage("Archive", Color.GRAY);
        // Column 1 of row 0 is Archive's file path; deleting it must keep Archive off both tabs.
        new File((String) AppFlow.MediaProvider.rows.get(0)[1]).delete();
        AppFlow.addImage("Trips", Color.YELLOW);
        AppFlow.addImage("Trips2", Color.CYAN);
        // Row 2 is the Trips2 image; giving it the bucket name Trips yields two albums named Trips
        // with different bucket ids.
        AppFlow.MediaProvider.rows.get(2)[3] = "Trips";
        LiveAlbumListActivity picker = open();
        RecyclerView photos = AppFlow.tab(picker, AlbumGridFragment.class);
        assertEquals(5, photos.getAdapter().getItemCount());
        // Yellow and cyan were added first, then red, green and blue; the white image in the app
        // folder is left out.
        int[] newestFirst = {Color.BLUE, Color.GREEN, Color.RED, Color.CYAN, Color.YELLOW};
        for (int i = 0; i < 5; i++) {
            assertEquals(newestFirst[i] & 0xC0C0C0, color(AppFlow.cell(photos, i), R.id.ivPhoto));
        }
        RecyclerView albums = AppFlow.tab(picker, AlbumPhotosFragment.class);
        assertEquals(3, albums.getAdapter().getItemCount());
        // Every cursor the picker opened on the fake provider must be closed after loading.
        assertTrue(AppFlow.MediaProvider.cursors.stream().allMatch(Cursor::isClosed));
        View camera = AppFlow.cell(albums, 0), trips2 = AppFlow.cell(albums, 1), trips = AppFlow.cell(albums, 2);
        // Albums show name and count: Camera holds red and blue, while the two Trips albums stay
        // separate with 1 and 2 photos.
        assertEquals("Camera 2", text(camera, R.id.tvAlbumName) + " " + text(camera, R.id.tvNoOfImg));
        assertEquals("Trips 1", text(trips2, R.id.tvAlbumName) + " " + text(trips2, R.id.tvNoOfImg));
        assertEquals("Trips 2", text(trips, R.id.tvAlbumName) + " " + text(trips, R.id.tvNoOfImg));
        assertEquals(Color.BLUE & 0xC0C0C0, color(camera, R.id.ivAlbumPhoto));
        assertEquals(Color.GREEN & 0xC0C0C0, color(trips, R.id.ivAlbumPhoto));

        // turning the device re-creates the picker and its pages from saved state
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(picker, state);
        // The rebuilt picker gets the same intent and the saved bundle, and both tabs must refill.
        picker = Robolectric.buildActivity(LiveAlbumListActivity.class, picker.getIntent()).setup(state).get();
        assertEquals(5, AppFlow.tab(picker, AlbumGridFragment.class).getAdapter().getItemCount());
        assertEquals(Color.BLUE & 0xC0C0C0, color(AppFlow.cell(AppFlow.tab(picker, AlbumPhotosFragment.class), 0), R.id.ivAlbumPhoto));
    }

    @Test
    public void picksAgreeInPhotosAlbumsAndOneAlbum() {
        LiveAlbumListActivity picker = open();
        RecyclerView photos = AppFlow.tab(picker, AlbumGridFragment.class);
        assertEquals("(0)", counter(picker));
        tap(AppFlow.cell(photos, 0));
        tap(AppFlow.cell(photos, 1));
        assertEquals("(2)", counter(picker));
        // Tapping a picked cell unpicks it; here blue is dropped and then picked again.
        tap(AppFlow.cell(photos, 0));
        assertEquals("(1)", counter(picker));
        assertEquals(Arrays.asList(false, true, false), Arrays.asList(picked(photos, 0), picked(photos, 1), picked(photos, 2)));
        tap(AppFlow.cell(photos, 0));
        assertEquals("(2)", counter(picker));

        tap(picker.findViewById(R.id.tvTabSecond));
        RecyclerView albums = AppFlow.tab(picker, AlbumPhotosFragment.class);
        // Each album's count shows how many of its photos are picked: blue in Camera and green in
        // Trips.
        assertEquals("1", text(AppFlow.cell(albums, 0), R.id.tvCount));
        assertEquals("1", text(AppFlow.cell(albums, 1), R.id.tvCount));
        tap(AppFlow.cell(albums, 0).findViewById(R.id.llGridCell));
        LivesAlbumAndroidMakerActivity album = AppFlow.next(picker, LivesAlbumAndroidMakerActivity.class);
        RecyclerView grid = album.findViewById(R.id.rvAlubmPhotos);
        // Inside the Camera album, newest first, blue shows as picked and red as not.
        assertEquals(Arrays.asList(true, false), Arrays.asList(picked(grid, 0), picked(grid, 1)));
        tap(AppFlow.cell(grid, 1));
        assertEquals(true, picked(grid, 1));
        tap(album.findViewById(R.id.ripple_back));
        // Back from the album screen returns RESULT_OK, which the picker needs to take in the
        // album's picks.
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(true, album.isFinishing());

        AppFlow.returnResult(picker, album);
        tap(picker.findViewById(R.id.tvTabFirst));
        photos = AppFlow.tab(picker, AlbumGridFragment.class);
        assertEquals("(3)", counter(picker));
        // Red, picked inside the album, shows as picked at position 2 of the photos tab.
        assertEquals(true, picked(photos, 2));
        tap(picker.findViewById(R.id.tvTabSecond));
        assertEquals("2", text(AppFlow.cell(AppFlow.tab(picker, AlbumPhotosFragment.class), 0), R.id.tvCount));
    }

    @Test
    public void nextCollectsPicksInPickingOrder() {
        LiveAlbumListActivity picker = open();
        tap(picker.findViewById(R.id.ivBtnNext));
        AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Next with nothing picked shows a toast and starts nothing; the album screen does the
        // same, which makes a second toast.
        assertEquals("Select At Least One Photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        tap(picker.findViewById(R.id.tvTabSecond));
        tap(AppFlow.cell(AppFlow.tab(picker, AlbumPhotosFragment.class), 0).findViewById(R.id.llGridCell));
        LivesAlbumAndroidMakerActivity album = AppFlow.next(picker, LivesAlbumAndroidMakerActivity.class);
        tap(album.findViewById(R.id.ivBtnNext));
        AppFlow.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertNull(shadowOf(album).getNextStartedActivity());
        RecyclerView grid = album.findViewById(R.id.rvAlubmPhotos);
        // Red is picked before blue, so the chosen order is red then blue, not the grid order.
        tap(AppFlow.cell(grid, 1));
        tap(AppFlow.cell(grid, 0));
        AllLiveSelectImageActivity chosen = AppFlow.pressNext(album);
        assertEquals(Arrays.asList(red, blue), chosenIds(0));

        chosen.onBackPressed();
        picker = AppFlow.next(chosen, LiveAlbumListActivity.class);
        AppFlow.waitFor(() -> SelectionStore.albums.size() == 2 && SelectionStore.allPhotos.size() == 3);
        // Position 1 of the photos tab is green; it is added after the two kept picks.
        AppFlow.pick(picker, 1);
        chosen = AppFlow.pressNext(picker);
        assertEquals(Arrays.asList(red, blue, green), chosenIds(2));
        assertEquals("Trips", SelectionStore.selectedPhotos.get(2).bucketName);

        // back to home and a new picker: only the new picking order counts
        chosen.onBackPressed();
        picker = AppFlow.next(chosen, LiveAlbumListActivity.class);
        AppFlow.waitFor(() -> SelectionStore.albums.size() == 2 && SelectionStore.allPhotos.size() == 3);
        picker.onBackPressed();
        // The home screen is resumed before a new picker opens from it, so that the new picker
        // starts with no picks and only its own picking order counts.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        picker = AppFlow.openPicker(home);
        AppFlow.pick(picker, 1);
        AppFlow.pick(picker, 2);
        AppFlow.pressNext(picker);
        assertEquals(Arrays.asList(green, red), chosenIds(0));
    }

    /** The collected photos' ids, checked against the database rows; the first kept keep their places. */
    static List<Integer> chosenIds(int kept) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor rows = new SelectionDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT imageId, imagePath, sortOrder, frameIndex FROM photos ORDER BY sortOrder", null);
        assertEquals(SelectionStore.selectedPhotos.size(), rows.getCount());
        for (PhotoItem2 photo : SelectionStore.selectedPhotos) {
            rows.moveToNext();
            // Concatenating id, path and sortOrder into one string compares all three in a single
            // assert.
            assertEquals(photo.imageId + photo.imagePath + photo.sortOrder, rows.getInt(0) + rows.getString(1) + rows.getInt(2));
            assertEquals(ids.size() < kept ? ids.size() : -1, rows.getInt(3));
            ids.add(photo.imageId);
        }
        rows.close();
        return ids;
    }
}
