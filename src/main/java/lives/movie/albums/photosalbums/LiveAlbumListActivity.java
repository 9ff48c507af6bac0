/*
 * Shows a two-tab pager of photos and albums, and on the next button turns the selection state
 * held in SelectionStore into a sorted list of PhotoItem2 records, then opens the image selection
 * screen. A tap on next shows a progress dialog the user cannot cancel. It then runs
 * LoadPhotosTask, which walks every photo of every album in the background, inserts each chosen
 * one into SelectionDatabase and appends it to SelectionStore.selectedPhotos. If that list is
 * non-empty, the album data is cleared and SortPhotosTask orders the list by sortOrder before
 * opening AllLiveSelectImageActivity. An empty list instead dismisses the dialog and shows a
 * toast. The two tab listeners, the page callback and resetTabColors keep one rule between them:
 * only the tab of the current page is colored and underlined.
 */
package lives.movie.albums.photosalbums;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.album.data.SelectionDatabase;
import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import media.photo.model.PhotoItem2;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

import video.movie.maker.DeviceManager;
import video.movie.maker.R;

public class LiveAlbumListActivity extends AppCompatActivity {
    /**
     * Static so setCounter can be called without an activity reference; it holds the view bound by
     * the latest initViews, and stays null until that has run.
     */
    static TextView counterView;
    ImageButton nextButton;
    LinearLayout backLayout;
    TextView firstTab;
    TextView secondTab;
    View firstUnderline, secondUnderline;
    ViewPager viewPager;
    /**
     * Passed to the pager adapter as its page count; pages 0 and 1 match the first and second tab.
     */
    int pageCount = 2;
    AlbumPagerAdapter pagerAdapter;
    Context context;
    ImageLoader imageLoader;
    LinearLayout parentView;
    FrameLayout tabLayout;
    Toolbar toolbar;
    TextView toolbarTitle;

    /**
     * Greys both tabs first, then highlights the first one, so that only one tab ever shows as
     * active.
     */
    OnClickListener firstTabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            resetTabColors();

            firstTab.setTextColor(getResources().getColor(R.color.primary_color));
            firstUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(0);

        }
    };
    /**
     * Mirror of the first tab listener for page 1.
     */
    OnClickListener secondTabClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            resetTabColors();

            secondTab.setTextColor(getResources().getColor(R.color.primary_color));
            secondUnderline.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
        }
    };

    /**
     * Formats the count in brackets, so 3 shows as "(3)".
     */
    public static void setCounter(int count) {
        counterView.setText("(" + count + ")");
    }

    /**
     * Needs setContentView to have run, since every view is looked up in the inflated layout;
     * initViewPager depends on the tab views bound here.
     */
    private void initViews() {
        tabLayout = (FrameLayout) findViewById(R.id.flTab);
        firstTab = (TextView) findViewById(R.id.tvTabFirst);
        firstTab.setOnClickListener(firstTabClickListener);
        secondTab = (TextView) findViewById(R.id.tvTabSecond);
        secondTab.setOnClickListener(secondTabClickListener);
        firstUnderline = findViewById(R.id.vFirstUnderline);
        secondUnderline = findViewById(R.id.vSecondUnderline);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        counterView = (TextView) findViewById(R.id.toolbar_counter);
        backLayout = (LinearLayout) findViewById(R.id.ripple_back);
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog stays up until finishLoading dismisses it on an empty result, or
                // openSelectScreen dismisses it before leaving this screen.
                progressDialog = new ProgressDialog(context,
                        R.style.AppDialogTheme);
                progressDialog
                        .setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The dialog is shown before the task starts, so it is already up when
                // onPreExecute and the background work run.
                new LoadPhotosTask().execute(new Void[0]);

            }
        });
        firstTab.setText("PHOTOS");
        secondTab.setText("ALBUMS");
    }

    /**
     * Shared by the next button and both inner tasks; null until the first tap on next.
     */
    ProgressDialog progressDialog = null;

    /**
     * Must run after initViews, since it colors firstTab and firstUnderline.
     */
    private void initViewPager() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new AlbumPagerAdapter(getSupportFragmentManager(), pageCount, context,
                imageLoader);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The page listener is attached only further down, so the first tab is highlighted here by
        // hand for the starting page 0.
        resetTabColors();
        firstTab.setTextColor(getResources().getColor(R.color.primary_color));
        firstUnderline.setVisibility(View.VISIBLE);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                resetTabColors();

                // Highlights the tab that matches the selected page after resetTabColors has
                // greyed both.
                switch (position) {
                    case 0:
                        firstTab.setTextColor(getResources().getColor(R.color.primary_color));
                        firstUnderline.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        secondTab.setTextColor(getResources().getColor(R.color.primary_color));
                        secondUnderline.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Positions other than the two tabs return here, leaving both tabs grey
                        // and skipping pagerAdapter.notifyDataSetChanged().
                        return;
                }
                // Asks the adapter to refresh its pages after each tab change.
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Greys both tabs and hides both underlines; every caller then highlights exactly one tab.
     */
    private void resetTabColors() {
        firstTab.setTextColor(Color.GRAY);
        firstUnderline.setVisibility(View.INVISIBLE);
        secondTab.setTextColor(Color.GRAY);
        secondUnderline.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds display options that cache in memory and on disk and decode as RGB_565, which uses 2
     * bytes per pixel instead of the 4 used by ARGB_8888. Images fade in over 400 ms. The memory
     * cache holds bitmaps through weak references. The configured loader is the shared ImageLoader
     * singleton, which is stored in imageLoader.
     */
    private void initImageLoader() {

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();

        this.imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * LivesAlbumAndroidMakerActivity reads the index back from the "bucketid" extra, with 0 as its
     * default. The request code is 11.
     */
    public void openAlbum(int albumIndex) {
        Intent albumIntent = new Intent(context, LivesAlbumAndroidMakerActivity.class);
        albumIntent.putExtra("bucketid", albumIndex);
        startActivityForResult(albumIntent, 11);
    }

    @Override
    public void onBackPressed() {
        // Finishes first; the super call then runs the usual back handling on an already finishing
        // activity.
        finish();
        super.onBackPressed();
    }

    /**
     * Order matters here. The layout must be set before any view lookup, and context must be set
     * before initViewPager hands it to the adapter. initViews must also come before initViewPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_list);
        // Keeps the screen on while this activity is shown; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        initImageLoader();

        // Starts each visit with an empty selectedPhotos, so a pass of LoadPhotosTask builds the
        // list from scratch.
        if (SelectionStore.selectedPhotos.size() > 0) {
            SelectionStore.selectedPhotos.clear();
        }

        parentView = (LinearLayout) findViewById(R.id.rlParentView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initViews();
        initViewPager();


    }


    /**
     * Empties both image caches and drops the loader reference; onResume rebuilds the loader when
     * it finds it null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            imageLoader = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the loader only after onDestroy has dropped it, not on every resume.
        if (imageLoader == null) {
            initImageLoader();
        }
    }

    /**
     * Collects every chosen image from all albums. An image counts when its selectedIndex is 0 or
     * more, or when selectionOrders holds its id. If previousPhotos holds the same imageId, its
     * frameIndex (also the sort key) and editId are kept. Otherwise frameIndex is -1 and the key is
     * selectedIndex or the map value. Example: previous photo 42 at frame 2 plus image 42 with
     * selectedIndex 5 gives frameIndex 2 and sortOrder 2; new image 7 with selectedIndex 0 gives
     * frameIndex -1 and sortOrder 0.
     */
    private class LoadPhotosTask extends AsyncTask {
        /**
         * Opened in onPreExecute and used by loadPhotos for each insert.
         */
        SelectionDatabase selectionDatabase = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPhotos((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishLoading((String) o);
        }

        /**
         * Runs on the UI thread before doInBackground, so the database is created before
         * loadPhotos starts inserting. An IOException is only printed, and the task then goes on.
         */
        protected void onPreExecute() {
            try {
                selectionDatabase = new SelectionDatabase(getApplicationContext());
                selectionDatabase.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on a background thread and always returns null. If an
         * ArrayIndexOutOfBoundsException is thrown, the walk ends early, and the items already
         * added stay in selectedPhotos and the database.
         */
        protected String loadPhotos(Void... params) {

            try {
                // The album count is read once. The inner photo count is also read once for each
                // album.
                int bucketCount = SelectionStore.albums.size();

                for (int i = 0; i < bucketCount; i++) {

                    int bucketImageSize = SelectionStore.albums.get(i).photos.size();

                    for (int j = 0; j < bucketImageSize; j++) {

                        int selectedIndex = SelectionStore.albums.get(i).photos.get(j).selectionOrder;

                        int imageId = SelectionStore.albums.get(i).photos.get(j).imageId;

                        // A selectionOrder of 0 or more marks a photo chosen in this pass; a
                        // negative value falls to the selectionOrders lookup below.
                        if (selectedIndex >= 0) {
                            boolean fromSelected = false;

                            int previousIndex = 0;

                            // previousIndex counts the misses before a match, so on a hit it equals
                            // the matching index k. On a miss it equals the list size and is only
                            // read when fromSelected is true.
                            int previousCount = SelectionStore.previousPhotos.size();
                            for (int k = 0; k < previousCount; k++) {

                                if (SelectionStore.previousPhotos.get(k).imageId == imageId) {
                                    fromSelected = true;
                                    break;
                                }

                                previousIndex++;
                            }

                            PhotoItem2 photoItem = new PhotoItem2();
                            // Takes the next id from DeviceManager's counter and advances it, so
                            // consecutive items get consecutive ids, for example 10 then 11.
                            photoItem.indexId = DeviceManager.getIndexId();
                            DeviceManager.setIndexId(photoItem.indexId + 1);
                            photoItem.imageId = imageId;
                            photoItem.bucketName = SelectionStore.albums.get(i).bucketName;
                            // The path stored is the photo's URI rendered as a string.
                            photoItem.imagePath = SelectionStore.albums.get(i).photos.get(j).imageUri.toString();

                            int sortOrder = 0;

                            if (fromSelected) {
                                photoItem.frameIndex = SelectionStore.previousPhotos.get(previousIndex).frameIndex;
                                photoItem.editId = SelectionStore.previousPhotos.get(previousIndex).editId;
                                sortOrder = SelectionStore.previousPhotos.get(previousIndex).frameIndex;
                            } else {
                                photoItem.frameIndex = -1;
                                sortOrder = selectedIndex;
                            }
                            photoItem.sortOrder = sortOrder;

                            // Each item is written both to the database and to the in-memory list
                            // that SortPhotosTask later sorts.
                            selectionDatabase.insertPhoto(photoItem);

                            SelectionStore.selectedPhotos.add(photoItem);

                        } else {
                            // Reached for images not selected in this pass that still have an
                            // order recorded in selectionOrders.
                            if (SelectionStore.selectionOrders.containsKey(imageId)) {
                                boolean fromSelected = false;

                                int previousIndex = 0;

                                int previousCount = SelectionStore.previousPhotos.size();
                                for (int k = 0; k < previousCount; k++) {

                                    if (SelectionStore.previousPhotos.get(k).imageId == imageId) {
                                        fromSelected = true;
                                        break;
                                    }

                                    previousIndex++;
                                }

                                PhotoItem2 photoItem = new PhotoItem2();
                                photoItem.indexId = DeviceManager.getIndexId();
                                DeviceManager.setIndexId(photoItem.indexId + 1);

                                photoItem.imageId = imageId;
                                photoItem.bucketName = SelectionStore.albums.get(i).bucketName;
                                photoItem.imagePath = SelectionStore.albums.get(i).photos.get(j).imageUri.toString();

                                int sortOrder = 0;

                                if (fromSelected) {
                                    photoItem.frameIndex = SelectionStore.previousPhotos.get(previousIndex).frameIndex;
                                    photoItem.editId = SelectionStore.previousPhotos.get(previousIndex).editId;
                                    sortOrder = SelectionStore.previousPhotos.get(previousIndex).frameIndex;
                                } else {

                                    photoItem.frameIndex = -1;
                                    // Unboxes the stored order; for example, an entry mapping 7 to
                                    // 4 gives sortOrder 4.
                                    sortOrder = SelectionStore.selectionOrders.get(imageId);
                                }
                                photoItem.sortOrder = sortOrder;

                                selectionDatabase.insertPhoto(photoItem);

                                SelectionStore.selectedPhotos.add(photoItem);

                            }
                        }
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            // finishLoading decides only from selectedPhotos, so this value is never used.
            return null;
        }

        /**
         * Runs on the UI thread once loadPhotos returns.
         */
        protected void finishLoading(String output) {


            if (SelectionStore.selectedPhotos.size() > 0) {
                // Album data is dropped only once at least one item has been collected, so an
                // empty result leaves the albums in place for another try.
                if (SelectionStore.albums.size() > 0) {
                    SelectionStore.albums.clear();
                }
                if (SelectionStore.albumImages.size() > 0) {
                    SelectionStore.albumImages.clear();
                }
                // The progress dialog is left showing; SortPhotosTask dismisses it when it opens
                // the next screen.
                new SortPhotosTask().execute(new Void[0]);

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Select At Least One Photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sorts selectedPhotos off the UI thread, then leaves for the selection screen from
     * onPostExecute.
     */
    class SortPhotosTask extends AsyncTask {

        /**
         * The super call does nothing in AsyncTask. With NEW_TASK plus CLEAR_TOP, any activities
         * above an existing AllLiveSelectImageActivity in the task are finished.
         */
        protected void openSelectScreen(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent selectIntent = new Intent(LiveAlbumListActivity.this, AllLiveSelectImageActivity.class);
            selectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(selectIntent);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return sortPhotos((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            openSelectScreen((String) o);
        }


        /**
         * Orders ascending by sortOrder. Integer.compareTo avoids the overflow that subtracting
         * two ints could cause. Collections.sort is stable, so equal keys keep the order of the
         * album walk. Example: keys 3, 0, 2 end up as 0, 2, 3.
         */
        protected String sortPhotos(Void... params) {

            Comparator<PhotoItem2> frameComparator = new Comparator<PhotoItem2>() {
                @Override
                public int compare(PhotoItem2 photo1, PhotoItem2 photo2) {
                    return Integer.valueOf(photo1.sortOrder).compareTo(photo2.sortOrder);
                }
            };

            Collections.sort(SelectionStore.selectedPhotos, frameComparator);

            return null;
        }
    }

}
