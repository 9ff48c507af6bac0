/*
 * Main screen with a toolbar, a navigation drawer and a HomeFragment body. On creation it tidies
 * the app's folder on external storage: it removes leftover images, the tmp and temp folders,
 * creates the music folder and copies a bundled theme track there once on a background task. The
 * same setup runs again when storage permission is granted. Each resume clears every shared
 * SelectionStore collection and resets the DeviceManager counters and flags, so a new project
 * starts empty. Back presses rotate through an exit counter that shows a rate-us dialog on every
 * third exit.
 */
package video.movie.maker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.album.data.SelectionStore;
import dalvenor.util.EditorData;
import com.fragments.HomeFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lives.movie.albums.photosalbums.LiveAlbumListActivity;

@TargetApi(11)
public class LiveStoryTabSelect extends AppCompatActivity {
    /**
     * Static references to the drawer and to this activity, reachable from other classes without
     * passing the activity around.
     */
    public static DrawerLayout drawerLayout;
    public static LiveStoryTabSelect instance;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Destination of the bundled music copy; it must be set before MusicCopyTask runs.
     */
    String musicPath;
    SharedPreferences prefs;
    private Toolbar toolbar;
    int pendingIndex = -1;
    /**
     * Base app folder path; null until onResume or cleanupImageFolders fills it in.
     */
    String folderPath = null;

    // Opens the store page for rating and closes the rate dialog
    class RateUsClickListener implements View.OnClickListener {
        private final Dialog dialog;

        RateUsClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            try {
                // Opens the store page for this package; a missing store app is ignored and the
                // dialog is dismissed in either case.
                LiveStoryTabSelect.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LiveStoryTabSelect.this.getPackageName())));
            } catch (ActivityNotFoundException e) {
            }
            dialog.dismiss();
        }
    }

    class DrawerToggle extends ActionBarDrawerToggle {
        DrawerToggle(Activity activity, DrawerLayout layout, int openDescription, int closeDescription) {
            super(activity, layout, openDescription, closeDescription);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
    }

    /**
     * Copies the bundled theme track to musicPath off the main thread; the result is always null
     * and handleResult does nothing.
     */
    class MusicCopyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            return copyMusicFile(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String copyMusicFile(String... params) {
            // Copies only when the target file is missing, so the copy happens once and later runs
            // skip it.
            if (!new File(LiveStoryTabSelect.this.musicPath).exists()) {
                InputStream in = LiveStoryTabSelect.this.getResources().openRawResource(R.raw.theme_music_1);
                try {
                    FileOutputStream out = new FileOutputStream(LiveStoryTabSelect.this.musicPath);
                    byte[] buf = new byte[1024];
                    try {
                        while (true) {
                            // read returns -1 at end of stream; stopping at len <= 0 also ends the
                            // loop on a zero-length read.
                            int len = in.read(buf);
                            if (len <= 0) {
                                break;
                            }
                            out.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A part-written file would count as copied on later runs.
                        new File(LiveStoryTabSelect.this.musicPath).delete();
                    } finally {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    // The output file could not be opened, for example because the music folder is
                    // missing, so only the input stream is closed and nothing is written.
                    e.printStackTrace();
                    try {
                        in.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return null;
        }

        protected void handleResult(String result) {
        }
    }

    private boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }

    /**
     * Request code matched in onRequestPermissionsResult to pick out this permission request.
     */
    private int permissionRequestCode = 23;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // An empty result array means the request was interrupted; it is treated the same as a
            // denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(LiveStoryTabSelect.this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // Repeats the onCreate storage setup, which can fail before write permission
                // exists; any exception here is ignored.
                cleanupImageFolders();
                deleteImages();
                clearTmpFolder();
                clearTempFolder();
                createMusicFolder();
                prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                musicPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/" + "theme_music_1" + ".mp3";
                new MusicCopyTask().execute(new String[]{""});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates at most one missing folder level per call: the base folder first, then tmp, then
     * temp, returning after each creation. Only when all three exist does it delete the top-level
     * .jpg files in each one; subfolders are not entered.
     */
    private void cleanupImageFolders() {
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        }
        File folder = new File(folderPath);
        if (folder.exists()) {
            File fTmp = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/tmp");
            if (fTmp.exists()) {
                File fTemp = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/temp");
                if (fTemp.exists()) {
                    File[] files;
                    if (folder.exists()) {
                        files = folder.listFiles();
                        if (files != null) {
                            for (File delFile : files) {
                                if (delFile.getName().endsWith(".jpg")) {
                                    delFile.delete();
                                }
                            }
                        }
                    }
                    if (fTmp.exists()) {
                        files = fTmp.listFiles();
                        if (files != null) {
                            for (File delFile2 : files) {
                                if (delFile2.getName().endsWith(".jpg")) {
                                    delFile2.delete();
                                }
                            }
                        }
                    }
                    if (fTemp.exists()) {
                        files = fTemp.listFiles();
                        if (files != null) {
                            int length = files.length;
                            for (int i = 0; i < length; i++) {
                                File delFile3 = files[i];
                                if (delFile3.getName().endsWith(".jpg")) {
                                    delFile3.delete();
                                }
                            }
                        }
                    }
                    return;
                }
                // In onCreate and after a permission grant, clearTmpFolder and clearTempFolder run
                // right after this, so a tmp or temp folder created here is removed again in the
                // same pass.
                fTemp.mkdirs();
                return;
            }
            fTmp.mkdirs();
            return;
        }
        folder.mkdirs();
    }

    private void deleteImages() {
        // Removes top-level .jpg and .png files from the base app folder only; subfolders are not
        // touched.
        String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        File lstFiles = null;
        File folder = new File(path);
        if (folder.exists()) {
            lstFiles = folder;
        }
        if (lstFiles != null) {
            File[] files = lstFiles.listFiles();
            if (files != null) {
                for (File delFile : files) {
                    if (delFile.getName().endsWith(".jpg") || delFile.getName().endsWith(".png")) {
                        delFile.delete();
                    }
                }
            }
        }
    }

    private void clearTmpFolder() {
        // Removes the whole tmp tree, the folder itself included.
        deleteRecursive(new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/tmp"));
    }

    private void clearTempFolder() {
        // Deletes only the direct children of temp and then the folder; a subfolder that still has
        // files cannot be deleted, and the temp folder then stays as well.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/temp");
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File delFile : files) {
                    delFile.delete();
                }
            }
            folder.delete();
        }
    }

    static public boolean deleteRecursive(File fileOrDirectory) {
        // list is null for a plain file or an unreadable folder, which then goes straight to
        // delete. The walk stops at the first child that fails, and the result is true only if the
        // root itself was deleted; a missing path returns false.
        String[] names = fileOrDirectory.list();
        if (fileOrDirectory.isDirectory() && names != null) {
            for (String file : names) {
                if (!deleteRecursive(new File(fileOrDirectory, file))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public void createMusicFolder() {
        File musicFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music");
        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    private void handleExit() {
        // Exit counter trace: 0 shows the dialog and stores 1; 1 stores 2 and finishes; 2 stores 0
        // and finishes. So the dialog appears on every third exit. Any other stored value is
        // incremented and finishes without a dialog.
        int count = this.prefs.getInt("isexit", 0);
        Log.e("", "Count Rate " + count);
        if (count == 0) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putInt("isexit", count + 1);
            editor.commit();
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.dialog_rate_us);
            // Not cancelable, so only its two buttons close the dialog.
            dialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = dialog.getWindow();
            lp.copyFrom(window.getAttributes());
            // Screens at least 720 px wide get a fixed 320 dp dialog; narrower ones use full
            // width.
            if (SelectionStore.getScreenWidth() >= 720) {
                lp.width = EditorData.dpToPx(320);
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            TextView tvSave = (TextView) dialog.findViewById(R.id.tvSave);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Cancel closes both the dialog and this screen. The rate button only
                    // dismisses the dialog, leaving this screen open.
                    LiveStoryTabSelect.this.finish();
                }
            });
            tvSave.setOnClickListener(new RateUsClickListener(dialog));
            dialog.show();
        } else if (count == 2) {
            SharedPreferences.Editor ed = this.prefs.edit();
            ed.putInt("isexit", 0);
            ed.commit();
            finish();
        } else {
            SharedPreferences.Editor ed2 = this.prefs.edit();
            ed2.putInt("isexit", count + 1);
            ed2.commit();
            finish();
        }
    }

    public void showHomeFragment() {
        HomeFragment bodyFragment = new HomeFragment();
        // Replaces the current body, unlike onCreate, which adds the first HomeFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, bodyFragment).commit();
    }

    @Override
    @TargetApi(11)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act_birthdaytab);
        instance = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        try {
            // prefs is set first because handleExit reads it. Any later exception skips the
            // remaining steps silently, including the music copy.
            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            cleanupImageFolders();
            deleteImages();
            clearTmpFolder();
            clearTempFolder();
            createMusicFolder();
            musicPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name) + "/music/" + "theme_music_1" + ".mp3";
            new MusicCopyTask().execute(new String[]{""});
        } catch (Exception e2) {
        }

        // Both accessibility descriptions reuse the app name string.
        this.drawerToggle = new DrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(this.drawerToggle);
        this.drawerToggle.setDrawerIndicatorEnabled(true);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e3) {
        }
        // Syncs the toggle icon with the drawer's current open or closed state once the listener
        // is set.
        this.drawerToggle.syncState();
        HomeFragment bodyFragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.container_body, bodyFragment).commit();
        // The storage setup above has already run whether or not permission is held; the request
        // only triggers a second pass.
        if (hasStoragePermission()) {
            return ;
        }
        requestStoragePermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first.
        if (this.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        Intent intent;
        switch (item.getItemId()) {
            // action_share opens the album list and action_delete opens settings; any other item
            // goes to the default handling.
            case R.id.action_share:
                intent = new Intent(this, LiveAlbumListActivity.class);
                break;
            case R.id.action_delete:
                intent = new Intent(this, LivesSettings.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);
        // Clears every shared selection collection so the album screens start from an empty
        // selection each time this screen returns.
        if (SelectionStore.albums.size() > 0) {
            SelectionStore.albums.clear();
        }
        if (SelectionStore.allPhotos.size() > 0) {
            SelectionStore.allPhotos.clear();
        }
        if (SelectionStore.selectedBucketIds.size() > 0) {
            SelectionStore.selectedBucketIds.clear();
        }
        if (SelectionStore.selectionOrders.size() > 0) {
            SelectionStore.selectionOrders.clear();
        }
        if (SelectionStore.selectedPhotos.size() > 0) {
            SelectionStore.selectedPhotos.clear();
        }
        if (SelectionStore.selectedImages.size() > 0) {
            SelectionStore.selectedImages.clear();
        }
        if (SelectionStore.editedImages.size() > 0) {
            SelectionStore.editedImages.clear();
        }
        if (SelectionStore.previousPhotos.size() > 0) {
            SelectionStore.previousPhotos.clear();
        }
        // The counter goes back to 0, so photo selection orders restart at 0 in the next project.
        DeviceManager.setCounter(0);
        DeviceManager.setCropIndex(0);
        DeviceManager.setIndexId(0);
        DeviceManager.setMusic(false);
    }
}
