/*
 * Groups the device's images, except the app's own folder, into albums by bucket and lists one row
 * per album. LoadAlbumsTask clears SelectionStore.albums and creates a new items list on the UI
 * thread. loadPhotos then runs in the background, walking the sorted cursor to add one cover
 * PhotoItem to items and one AlbumGroup of PhotoEntry objects to SelectionStore.albums for each
 * bucket. onPostExecute then attaches an AlbumListAdapter. Coming back with request code 11,
 * resuming, or becoming visible while resumed rebinds the rows and refreshes the selection counter
 * in LiveAlbumListActivity.
 */
package lives.movie.albums.photosalbums;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import media.album.model.AlbumGroup;
import media.album.model.PhotoEntry;
import media.album.model.PhotoItem;
import video.movie.maker.R;

public class AlbumPhotosFragment extends Fragment {

    Context context;

    RecyclerView albumRecycler;

    /**
     * Null until onPreExecute creates it, and loadPhotos adds to it, so loadPhotos must only run
     * after that step.
     */
    ArrayList<PhotoItem> items = null;
    AlbumListAdapter adapter;

    String folderName;

    public  AlbumPhotosFragment(){}

    /**
     * The system re-creates fragments through the empty constructor, which sets neither context
     * nor imageLoader; onCreate fills them then.
     */
    @SuppressLint("ValidFragment")
    public AlbumPhotosFragment(Context c, ImageLoader loader){
        imageLoader = loader;
        this.context = c;
    }

    /**
     * currentAlbum, currentBucketId and currentPhotos hold the bucket being gathered while
     * loadPhotos walks the cursor.
     */
    AlbumGroup currentAlbum = null;
    String currentBucketId = "";
    ArrayList<PhotoEntry> currentPhotos = null;
    ImageLoader imageLoader;

    /**
     * Runs on the background thread. Sorting by bucket name, then bucket id, keeps a bucket's rows
     * together even where two folders share a name, and _ID DESC puts its highest-id image first,
     * which becomes that album's cover in items.
     */
    private void loadPhotos(){

        final String[] projection = {Media._ID,Media.DATA,Media.BUCKET_ID,Media.BUCKET_DISPLAY_NAME};

        // Bucket ids already opened; a bucket whose rows all come together is opened exactly once.
        ArrayList<String> existedIds = new ArrayList<String>();

        final Cursor cursor;
        try{
            folderName = getResources().getString(R.string.app_folder_name);
        }catch(Exception e1){
            // Fallback used when the resource lookup throws.
            folderName = "Birthday Movie Maker(Free)";
        }
        cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,projection,Media.BUCKET_DISPLAY_NAME +" != ?",new String[]{folderName},Media.BUCKET_DISPLAY_NAME +" ASC,"+Media.BUCKET_ID+" ASC,"+Media._ID+" DESC");
        if(cursor.getCount() < 0){
            cursor.close();
            return;
        }
        if(cursor.moveToFirst()){

            int column_album_name =  cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
            int column_album_id = cursor.getColumnIndex(Media.BUCKET_ID);
            int columnIndex = cursor.getColumnIndex(Media._ID);
            // Taken from the first row even if its file turns out to be missing; the first kept
            // row replaces it below.
            currentBucketId = cursor.getString(column_album_id);

            currentAlbum = new AlbumGroup();
            currentPhotos = new ArrayList<PhotoEntry>();
            currentAlbum.bucketId = currentBucketId;

            do{
                PhotoItem item = new PhotoItem();
                item.bucketName = cursor.getString(column_album_name);
                item.bucketId = cursor.getString(column_album_id);

                int id = cursor.getInt(columnIndex);
                Uri imageURi = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,Integer.toString(id));

                String realPath = cursor.getString(cursor.getColumnIndex(Media.DATA));

                final File file = new File(realPath);
                if(!file.exists()){
                    continue;
                }
                PhotoEntry pe = new PhotoEntry();

                // The first kept row of a new bucket opens it: that row becomes the cover item,
                // and the photos gathered for the previous bucket are closed into an AlbumGroup.
                // The first kept row of all starts the first album, so a leading bucket whose
                // files are all gone adds no album.
                if(!existedIds.contains(item.bucketId)){
                    existedIds.add(item.bucketId);
                    item.imageUri = imageURi;
                    item.imageId = id;
                    items.add(item);
                    // For the first bucket kept, currentBucketId is set to match, so the check
                    // below does not close the still-empty starting album.
                    if(existedIds.size() == 1){
                        currentBucketId = item.bucketId;
                    }

                    // Trace with kept rows A1, A2, B1: A1 opens A without closing anything, A2
                    // joins A, and B1 closes A with two photos and starts a new album. After the
                    // loop B closes with one photo, giving albums [A(2), B(1)] and items [A1, B1].
                    if(!currentBucketId.equals(item.bucketId)){

                        currentAlbum.bucketId = currentBucketId;
                        currentAlbum.photos = new ArrayList<PhotoEntry>();
                        // The album gets its own copy of the gathered photos before currentPhotos
                        // is replaced for the next bucket.
                        currentAlbum.photos.addAll(currentPhotos);

                        currentAlbum.photoCount = currentPhotos.size();

                        SelectionStore.albums.add(currentAlbum);

                        currentBucketId = item.bucketId;
                        currentAlbum = new AlbumGroup();
                        currentPhotos = new ArrayList<PhotoEntry>();

                    }

                }

                pe.imageUri = imageURi;
                pe.imageId = id;
                pe.selectionOrder = -1;
                // Set on every kept row after any reset above, so a newly opened album gets its
                // name from its first row.
                currentAlbum.bucketName = item.bucketName;

                currentPhotos.add(pe);

            }while(cursor.moveToNext());

            // The last bucket has no following bucket to close it, so it is closed here; an empty
            // cursor skips this block and adds no album.
            currentAlbum.bucketId = currentBucketId;
            currentAlbum.photos = new ArrayList<PhotoEntry>();
            currentAlbum.photos.addAll(currentPhotos);

            currentAlbum.photoCount = currentPhotos.size();

            SelectionStore.albums.add(currentAlbum);
        }
        cursor.close();

    }

    private void initViews(View v){

        albumRecycler = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context){
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager to lay out 300 extra pixels beyond the visible area, so
                // rows are bound and their images start loading before they scroll into view.
                return 300;
            }
        };
        albumRecycler.setLayoutManager(mLayoutManager);

        new LoadAlbumsTask().execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Rebinding refreshes each row's badge, since AlbumListAdapter reads selectedBucketIds on
        // every bind.
        if(requestCode == 11) {
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(context == null){
            context = getActivity();
        }
        if(imageLoader == null){
            imageLoader = ImageLoader.getInstance();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.view_album_photos, container, false);
        initViews(v);


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
        LiveAlbumListActivity.setCounter(SelectionStore.selectedBucketIds.size());

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A fragment can stay resumed while it is off screen and then get no onResume when shown,
        // so this reruns the refresh when it becomes visible.
        if(isVisibleToUser && isResumed()){
            onResume();
        }
    }


    class LoadAlbumsTask extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {

            // Clearing on the UI thread before the background load prevents duplicate albums,
            // because loadPhotos only appends.
            if(SelectionStore.albums.size() > 0){
                SelectionStore.albums.clear();
            }
            items = new ArrayList<PhotoItem>();

        }

        @Override
        protected String doInBackground(Void... params) {

            loadPhotos();


            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Empty when the cursor had no rows or every file was missing; then only a toast is
            // shown.
            if(items.size() > 0){
                adapter = new AlbumListAdapter(context,imageLoader,items);
                albumRecycler.setAdapter(adapter);
            }else{
                Toast.makeText(context,"No Media Record Found",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
