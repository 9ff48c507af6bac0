/*
 * Shows the photos of one album, picked by the "bucketid" extra, in a three-column grid, and runs
 * the same collect, sort and open sequence as the album list screen when next is tapped. onCreate
 * sets up the image loader and reads the album index before building the PhotoListAdapter that
 * uses both. LoadPhotosTask walks every album in SelectionStore, not only the one shown. It
 * inserts each chosen photo into SelectionDatabase and selectedPhotos. A non-empty result then
 * clears the album data and starts SortPhotosTask, which sorts the list and opens
 * AllLiveSelectImageActivity. The canLoad flag keeps a second load from starting until an empty
 * result resets it.
 */
package lives.movie.albums.photosalbums;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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

public class LivesAlbumAndroidMakerActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    PhotoListAdapter adapter;
    LinearLayout parentView;
    int gridColumns = 2;
    Context context;
    TextView toolbarTitle;
    ImageButton backButton, nextButton;
    ImageLoader imageLoader;
    /**
     * Set from the "bucketid" extra in onCreate, falling back to 0 when the extra is absent.
     */
    int albumIndex = 0;
    LinearLayout backLayout;
    /**
     * Used by the toolbar back button; it returns RESULT_OK after clearing the image caches.
     */
    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            closeWithResult();
        }
    };

    /**
     * Lets the next button start one LoadPhotosTask at a time; taps are ignored while this is
     * false, and an empty selection sets it back to true.
     */
    Boolean canLoad = true;

    /**
     * canLoad is cleared right after the task starts. Both steps run on the UI thread, so no
     * second tap can slip in between them.
     */
    OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (canLoad) {
                progressDialog = new ProgressDialog(context, R.style.AppDialogTheme);
                progressDialog
                        .setMessage("Preparing...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new LoadPhotosTask().execute(new Void[0]);
                canLoad = false;
            }
        }
    };
    /**
     * Shared with both inner tasks; null until next is first tapped.
     */
    ProgressDialog progressDialog = null;

    /**
     * Needs imageLoader and albumIndex set beforehand, since both go into the adapter; onCreate
     * calls this after setting them.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new PhotoListAdapter(this, imageLoader, albumIndex);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initToolbar() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(backClickListener);
        nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
        nextButton.setOnClickListener(nextClickListener);
    }

    /**
     * Clears the memory and disk image caches, then returns RESULT_OK to the caller without a data
     * intent.
     */
    private void closeWithResult() {

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Same loader setup as the album list screen: memory and disk caching, RGB_565 decoding, a 400
     * ms fade-in and a weak-reference memory cache.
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

    @Override
    public void onBackPressed() {
        // System back takes the same path as the toolbar back button, so the caller gets
        // RESULT_OK.
        closeWithResult();
    }


    /**
     * The album index must be read before initRecyclerView, because the adapter is built with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_display_album);
        context = this;

        initImageLoader();

        albumIndex = getIntent().getIntExtra("bucketid", 0);
        parentView = (LinearLayout) findViewById(R.id.llParentView);
        initToolbar();
        initRecyclerView();
        backLayout = (LinearLayout) findViewById(R.id.ripple_back);
        // Unlike the back button, this layout finishes without setResult and without clearing
        // caches, so the caller gets RESULT_CANCELED.
        backLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

    }

    /**
     * Drops the loader after clearing its caches; onResume rebuilds it if this activity resumes
     * again.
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
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception here, such as an index error after finishLoading has cleared the albums,
        // skips the loader rebuild. The album list is opened instead, and CLEAR_TOP finishes any
        // activities above it in the task.
        try {
            // Fails when the album data is gone; the album list is reopened then
            String bucketName = SelectionStore.albums.get(albumIndex).bucketName;

            if (imageLoader == null) {
                initImageLoader();
            }
        } catch (Exception e) {

            Intent intent = new Intent(context, LiveAlbumListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Same collection rule as on the album list screen. An image is taken when selectedIndex is 0
     * or more or selectionOrders holds its id. A match in previousPhotos keeps its frameIndex and
     * editId, and sorts by frameIndex; otherwise frameIndex is -1. Example: previous photo 42 at
     * frame 2 plus image 42 with selectedIndex 5 gives sortOrder 2.
     */
    private class LoadPhotosTask extends AsyncTask {
        SelectionDatabase selectionDatabase = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPhotos((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishLoading((String) o);
        }

        protected void onPreExecute() {
            try {
                selectionDatabase = new SelectionDatabase(getApplicationContext());
                selectionDatabase.createDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Always returns null. An ArrayIndexOutOfBoundsException ends the walk early and keeps the
         * items added so far.
         */
        protected String loadPhotos(Void... params) {

            try {
                int bucketCount = SelectionStore.albums.size();

                for (int i = 0; i < bucketCount; i++) {

                    int bucketImageSize = SelectionStore.albums.get(i).photos.size();

                    for (int j = 0; j < bucketImageSize; j++) {

                        // A value of 0 or more marks a photo chosen in this pass; a negative value
                        // falls to the selectionOrders lookup.
                        int selectedIndex = SelectionStore.albums.get(i).photos.get(j).selectionOrder;

                        int imageId = SelectionStore.albums.get(i).photos.get(j).imageId;

                        if (selectedIndex >= 0) {
                            boolean fromSelected = false;

                            int previousIndex = 0;

                            // On a hit previousIndex equals the matching index; on a miss it equals
                            // the list size and is not read.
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
                            // Advances the shared DeviceManager counter so each new item gets the
                            // next id.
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
                                sortOrder = selectedIndex;
                            }
                            photoItem.sortOrder = sortOrder;

                            // Each item goes into both the database and the list that
                            // SortPhotosTask sorts.
                            selectionDatabase.insertPhoto(photoItem);

                            SelectionStore.selectedPhotos.add(photoItem);

                        } else {
                            // Images not selected in this pass but with an order recorded in
                            // selectionOrders.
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
                                    // Unboxes the recorded order; an entry mapping 7 to 4 gives
                                    // sortOrder 4.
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
            return null;
        }

        /**
         * Runs on the UI thread. On success canLoad stays false, because this screen is being
         * left; only the empty case re-enables next.
         */
        protected void finishLoading(String output) {


            if (SelectionStore.selectedPhotos.size() > 0) {
                if (SelectionStore.albums.size() > 0) {
                    SelectionStore.albums.clear();
                }
                if (SelectionStore.albumImages.size() > 0) {
                    SelectionStore.albumImages.clear();
                }
                // The dialog stays up until openSelectScreen dismisses it.
                new SortPhotosTask().execute(new Void[0]);

            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "Select At Least One Photo", Toast.LENGTH_SHORT).show();
                canLoad = true;
            }
        }
    }

    /**
     * Sorts selectedPhotos in the background, then opens the selection screen from onPostExecute.
     */
    class SortPhotosTask extends AsyncTask {

        /**
         * The super call is a no-op. NEW_TASK with CLEAR_TOP finishes any activities above an
         * existing AllLiveSelectImageActivity.
         */
        protected void openSelectScreen(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent selectIntent = new Intent(LivesAlbumAndroidMakerActivity.this, AllLiveSelectImageActivity.class);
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
         * Stable ascending sort by sortOrder, so equal keys keep their walk order. For example,
         * keys 3, 0, 2 become 0, 2, 3.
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
