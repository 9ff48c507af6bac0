package video.movie.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import dalvenor.maker.DalveNor;
import lives.movie.albums.photosalbums.AlbumGridFragment;
import lives.movie.albums.photosalbums.AllLiveSelectImageActivity;
import lives.movie.albums.photosalbums.LiveAlbumListActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user would, from its launcher, over a media store stand-in with test images. */
public final class AppFlow {
    private AppFlow() {
    }

    /** Runs the main looper (AsyncTask results, image loads) until cond holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh process: empty selection state and image loader; the storage permission granted or not. */
    public static LiveLuncherApps launch(boolean storageGranted) {
        SelectionStore.allPhotos.clear();
        SelectionStore.albums.clear();
        SelectionStore.selectionOrders.clear();
        SelectionStore.selectedBucketIds.clear();
        SelectionStore.selectedPhotos.clear();
        SelectionStore.previousPhotos.clear();
        SelectionStore.selectedImages.clear();
        SelectionStore.editedImages.clear();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        if (storageGranted) {
            shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        return (LiveLuncherApps) Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
    }

    /** Starts the app, lets the splash run its 5 s and returns the home screen it opens. */
    public static LiveStoryTabSelect startHome() {
        LiveLuncherApps splash = launch(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return next(splash, LiveStoryTabSelect.class);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates the activity that was last started, as Android would, after checking that it is cls. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands a finished child's result to the parent that started it for a result. */
    public static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** The media store stand-in: one row per image a test adds (id, path, bucket id, bucket name, orientation). */
    public static class MediaProvider extends ContentProvider {
        public static final List<Object[]> rows = new ArrayList<Object[]>();
        /** Every cursor handed out, so tests can check that the app closes them. */
        public static final List<Cursor> cursors = new ArrayList<Cursor>();
        static final List<String> COLUMNS = List.of("_id", "_data", "bucket_id", "bucket_display_name", "orientation");
        static Application app;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
            List<Object[]> hits = new ArrayList<Object[]>();
            for (Object[] row : rows) {
                boolean excluded = selection != null && selection.contains("!=") && row[3].equals(args[0]);
                if ((id == null || id.equals(row[0] + "")) && !excluded) {
                    hits.add(row);
                }
            }
            Comparator<Object[]> sort = (a, b) -> 0;
            for (String term : order == null ? new String[0] : order.split(",")) {
                String[] t = term.trim().split(" ");
                int at = COLUMNS.indexOf(t[0]);
                Comparator<Object[]> by = (a, b) -> ((Comparable) a[at]).compareTo(b[at]);
                sort = sort.thenComparing(t.length > 1 && t[1].equals("DESC") ? by.reversed() : by);
            }
            hits.sort(sort);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : hits) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    int at = COLUMNS.indexOf(column);
                    builder.add(at >= 0 ? row[at] : 0);
                }
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            for (Object[] row : rows) {
                if (uri.getLastPathSegment().equals(row[0] + "")) {
                    try {
                        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.MODE_READ_ONLY);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** Writes a 60x40 JPEG of one colour into bucket and lists it in the media store; returns its id. */
    public static int addImage(String bucket, int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return addImage(bucket, bitmap, Bitmap.CompressFormat.JPEG);
    }

    /** Writes the photo in that format (under a .jpg name) into bucket and lists it in the media store; returns its id. */
    public static int addImage(String bucket, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (MediaProvider.app != RuntimeEnvironment.getApplication()) {
            MediaProvider.app = RuntimeEnvironment.getApplication();
            MediaProvider.rows.clear();
            MediaProvider.cursors.clear();
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
        int id = 100 + MediaProvider.rows.size();
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket + "/img" + id + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        MediaProvider.rows.add(new Object[]{id, file.getPath(), "" + bucket.hashCode(), bucket, 0});
        return id;
    }

    /** Opens the picker from the home menu and waits until both tabs have loaded. */
    public static LiveAlbumListActivity openPicker(LiveStoryTabSelect home) {
        shadowOf(home).clickMenuItem(R.id.action_share);
        LiveAlbumListActivity picker = next(home, LiveAlbumListActivity.class);
        waitFor(() -> SelectionStore.albums.size() > 0 && SelectionStore.allPhotos.size() > 0);
        return picker;
    }

    /** The first view of that type below root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of a picker tab (AlbumGridFragment: PHOTOS, AlbumPhotosFragment: ALBUMS), once its adapter is set. */
    public static RecyclerView tab(LiveAlbumListActivity picker, Class<? extends Fragment> page) {
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.rvAlubmPhotos);
                waitFor(() -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** Taps the PHOTOS tab's cell at position (newest image first). */
    public static void pick(LiveAlbumListActivity picker, int position) {
        cell(tab(picker, AlbumGridFragment.class), position).findViewById(R.id.ivSelection).performClick();
    }

    /** The laid-out cell at position of a RecyclerView or GridView, scrolled into view. */
    public static View cell(View list, int position) {
        if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
            return recycler.findViewHolderForAdapterPosition(position).itemView;
        }
        GridView grid = (GridView) list;
        grid.setSelection(position);
        waitFor(() -> grid.getChildAt(position - grid.getFirstVisiblePosition()) != null);
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** Presses Next on a picker screen and returns the chosen-photos screen it opens. */
    public static AllLiveSelectImageActivity pressNext(Activity picker) {
        picker.findViewById(R.id.ivBtnNext).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(picker, AllLiveSelectImageActivity.class);
    }

    /** Taps the edit button of the chosen photo at position and returns the editor with its image loaded. */
    public static DalveNor openEditor(AllLiveSelectImageActivity chosen, int position) {
        cell(find(chosen.getWindow().getDecorView(), GridView.class), position).findViewById(R.id.img_edit).performClick();
        DalveNor editor = next(chosen, DalveNor.class);
        ViewGroup tools = editor.findViewById(R.id.llhorizonList);
        waitFor(() -> tools.getChildCount() > 0);
        return editor;
    }
}
