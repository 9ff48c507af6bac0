/*
 * Tests the chosen-photos screen between the picker and the editor, through AppFlow's helpers.
 * Picks made in the picker fill SelectionStore.selectedImages. The grid shows them in that order,
 * with each cell's image checked against the image loader's memory cache for the expected uri.
 * Editing a cell opens the editor; a saved edit replaces the cell's uri with the output file,
 * while a cancelled or failed save leaves the photo unedited. Going back to the picker keeps
 * earlier picks and their order.
 */
package lives.movie.albums.photosalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dalvenor.maker.DalveNor;
import media.photo.model.PhotoItem2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import video.movie.maker.AppFlow;
import video.movie.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChosenPhotosTest {
    /**
     * A content uri here ends in the image id; for example, id 102 gives MEDIA + 102.
     */
    static final String MEDIA = "content://media/external/images/media/";

    static List<Integer> shownIds(AllLiveSelectImageActivity chosen) {
        // The adapter count must match the store; the returned ids follow the store's order, which
        // the grid is expected to share.
        assertEquals(SelectionStore.selectedImages.size(), grid(chosen).getAdapter().getCount());
        List<Integer> ids = new ArrayList<Integer>();
        for (PhotoItem2 photo : SelectionStore.selectedImages) {
            ids.add(photo.imageId);
        }
        return ids;
    }

    static GridView grid(AllLiveSelectImageActivity chosen) {
        return AppFlow.find(chosen.getWindow().getDecorView(), GridView.class);
    }

    /** Waits until the cell at position shows the bitmap the image loader decoded from uri. */
    static void assertShows(AllLiveSelectImageActivity chosen, int position, String uri) {
        ImageView view = AppFlow.cell(grid(chosen), position).findViewById(R.id.item_img);
        // The cell counts as loaded only when its bitmap is one that the loader cached for that
        // uri, so a leftover bitmap from an earlier uri fails.
        AppFlow.waitFor(() -> view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils
                .findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    static DalveNor saveEdit(AllLiveSelectImageActivity chosen, int position) {
        DalveNor editor = AppFlow.openEditor(chosen, position);
        editor.findViewById(R.id.ivBtnNext).performClick();
        AppFlow.returnResult(chosen, editor);
        return editor;
    }

    @Test
    public void pickedPhotosShowInOrderAndSurviveRemoveEditAndAddingMore() {
        // Ids 100 and 101 go to Cam and 102 and 103 to Shots, each in a different colour.
        for (int i = 0; i < 4; i++) {
            AppFlow.addImage(i < 2 ? "Cam" : "Shots", Color.rgb(60 * i, 200 - 40 * i, 90));
        }
        LiveAlbumListActivity picker = AppFlow.openPicker(AppFlow.startHome());
        // The picker lists newest first, so positions 1, 3 and 0 are ids 102, 100 and 103, in that
        // picking order.
        AppFlow.pick(picker, 1);
        AppFlow.pick(picker, 3);
        AppFlow.pick(picker, 0);
        AllLiveSelectImageActivity chosen = AppFlow.pressNext(picker);
        assertEquals(List.of(102, 100, 103), shownIds(chosen));
        assertShows(chosen, 0, MEDIA + 102);
        assertShows(chosen, 2, MEDIA + 103);

        // Removing the middle cell drops id 100, and the later photo moves up to position 1.
        AppFlow.cell(grid(chosen), 1).findViewById(R.id.img_remove).performClick();
        assertEquals(List.of(102, 103), shownIds(chosen));
        assertShows(chosen, 1, MEDIA + 103);

        DalveNor editor = saveEdit(chosen, 1);
        assertEquals(MEDIA + 103, editor.getIntent().getStringExtra("imguri"));
        String output = editor.getIntent().getStringExtra("output");
        File tmp = new File(Environment.getExternalStorageDirectory(), chosen.getString(R.string.app_folder_name) + "/tmp");
        // Edits are written as JPEG files in the tmp folder under the app folder on external
        // storage.
        assertEquals(tmp, new File(output).getParentFile());
        assertTrue(output.endsWith(".jpg") && new File(output).length() > 0);
        assertShows(chosen, 1, "file://" + output);
        assertShows(chosen, 0, MEDIA + 102);

        chosen.findViewById(R.id.ivBtnBack).performClick();
        assertTrue(chosen.isFinishing());
        Intent back = shadowOf(chosen).peekNextStartedActivity();
        // Back from the chosen screen restarts the picker with NEW_TASK and CLEAR_TOP and finishes
        // itself.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        picker = AppFlow.next(chosen, LiveAlbumListActivity.class);
        // The picker reloads the device store; the wait ends only once both buckets and all four
        // photos are back.
        AppFlow.waitFor(() -> SelectionStore.albums.size() == 2 && SelectionStore.allPhotos.size() == 4);
        AppFlow.tab(picker, AlbumGridFragment.class);
        TextView counter = picker.findViewById(R.id.toolbar_counter);
        assertEquals("(2)", counter.getText().toString());
        AppFlow.pick(picker, 2);
        // 102 unpicked and picked again keeps its place on the grid
        AppFlow.pick(picker, 1);
        // Unpicking and repicking 102 leaves the count at three and keeps 102 first, ahead of the
        // new pick 101.
        AppFlow.pick(picker, 1);
        assertEquals("(3)", counter.getText().toString());
        chosen = AppFlow.pressNext(picker);
        assertEquals(List.of(102, 103, 101), shownIds(chosen));
        // The edited photo keeps its edit after the round trip through the picker.
        assertShows(chosen, 1, "file://" + output);
    }

    @Test
    public void cancelledEditKeepsPhotoAndReEditStartsFromTheEdit() {
        AppFlow.addImage("Cam", Color.RED);
        LiveAlbumListActivity picker = AppFlow.openPicker(AppFlow.startHome());
        AppFlow.pick(picker, 0);
        AllLiveSelectImageActivity chosen = AppFlow.pressNext(picker);

        DalveNor editor = AppFlow.openEditor(chosen, 0);
        // A back press cancels the editor, and the returned result must not change the pick.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        AppFlow.returnResult(chosen, editor);
        // an output file that can't be written is no edit either
        editor = AppFlow.openEditor(chosen, 0);
        // A directory at the output path makes the JPEG write fail.
        new File(editor.getIntent().getStringExtra("output")).mkdirs();
        editor.findViewById(R.id.ivBtnNext).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("Due to Image Save Issue.", ShadowToast.getTextOfLatestToast());
        AppFlow.returnResult(chosen, editor);
        // Neither the cancel nor the failed save counts: editId stays -1 and no edited image is
        // stored.
        assertEquals(-1, SelectionStore.selectedImages.get(0).editId);
        assertEquals(0, SelectionStore.editedImages.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String first = saveEdit(chosen, 0).getIntent().getStringExtra("output");
        assertShows(chosen, 0, "file://" + first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DalveNor reEdit = saveEdit(chosen, 0);
        // The second edit starts from the first edit's file, not from the media store uri.
        assertEquals("file://" + first, reEdit.getIntent().getStringExtra("imguri"));
        assertShows(chosen, 0, "file://" + reEdit.getIntent().getStringExtra("output"));
    }
}
