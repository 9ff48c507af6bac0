/*
 * Lists every image in the device's external image store, except those in the app's own folder,
 * newest first, in a three-column grid. onCreate fills in the context and image loader when the
 * empty constructor was used. onCreateView then builds the grid and starts LoadGridAlbumsTask.
 * That task clears SelectionStore.allPhotos, refills it through loadPhotos on a background thread,
 * and sets a PhotoAlbumAdapter on the UI thread only if at least one photo was found. onResume
 * rebinds any existing adapter and pushes the selection count to LiveAlbumListActivity.
 */
package lives.movie.albums.photosalbums;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;

import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import media.album.model.PhotoEntry;
import video.movie.maker.R;

public class AlbumGridFragment extends Fragment {

    /**
     * Set by the two-argument constructor or, failing that, by onCreate from the host activity.
     */
    Context context;

    RecyclerView recyclerView;

    ImageLoader imageLoader;


    public  AlbumGridFragment(){}

    /**
     * The system re-creates fragments through the empty constructor, which sets neither context
     * nor imageLoader; onCreate fills them then.
     */
    @SuppressLint("ValidFragment")
    public AlbumGridFragment(Context c, ImageLoader l){

        context = c;

        imageLoader = l;
    }
    /**
     * Stays null until a load finds at least one photo, which is why onResume checks it before
     * notifying.
     */
    PhotoAlbumAdapter adapter;

    String folderName;


    /**
     * Runs on the background thread and only appends to SelectionStore.allPhotos, so the list must
     * be cleared first, as onPreExecute does.
     */
    private void loadPhotos(){

        final String[] projection = {Media._ID,Media.DATA,Media.BUCKET_ID,Media.BUCKET_DISPLAY_NAME,Media.WIDTH,Media.HEIGHT};

        final Cursor cursor;
        try{
            // getResources throws when the fragment is not attached, so the catch falls back to a
            // fixed folder name.
            folderName = getResources().getString(R.string.app_folder_name);
        }catch(Exception e1){
            folderName = "Live Movie Maker";
        }
        // Leaves out images whose bucket display name equals the app folder name, and sorts by _ID
        // DESC so the newest come first.
        cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,projection,Media.BUCKET_DISPLAY_NAME +" != ?",new String[]{folderName},Media._ID+" DESC");
        if(cursor.getCount() < 0){
            cursor.close();
            return;
        }
        if(cursor.moveToFirst()){

            int column_album_id = cursor.getColumnIndex(Media.BUCKET_ID);
            int columnIndex = cursor.getColumnIndex(Media._ID);

            do{

                int id = cursor.getInt(columnIndex);
                // The content URI is the image table URI with the row id appended, so id 42 ends
                // in ".../images/media/42".
                Uri imageURi = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,Integer.toString(id));

                String realPath = cursor.getString(cursor.getColumnIndex(Media.DATA));

                final File file = new File(realPath);
                // Rows whose file is gone from disk are skipped, and continue in a do-while still
                // runs moveToNext, so the loop goes on with the next row.
                if(!file.exists()){
                    continue;
                }

                PhotoEntry pe = new PhotoEntry();
                pe.bucketId = cursor.getString(column_album_id);
                pe.imageId = id;
                pe.imageUri = imageURi;
                // A selectionOrder of -1 marks the photo as not selected.
                pe.selectionOrder = -1;

                SelectionStore.allPhotos.add(pe);

            }while(cursor.moveToNext());
        }
        cursor.close();

    }

    private void initViews(View v){

        recyclerView = (RecyclerView) v.findViewById(R.id.rvAlubmPhotos);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(mLayoutManager);
        // Must run after the layout manager is set, since the task's onPostExecute attaches the
        // adapter to this RecyclerView.
        new LoadGridAlbumsTask().execute();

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
        // PhotoListAdapter adds a bucket id to selectedBucketIds for each selected photo, so this
        // size equals the number of photos selected.
        LiveAlbumListActivity.setCounter(SelectionStore.selectedBucketIds.size());

    }


    class LoadGridAlbumsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            // Clearing here on the UI thread prevents duplicates when the view is created again,
            // because loadPhotos only appends.
            if(SelectionStore.allPhotos.size() > 0){
                SelectionStore.allPhotos.clear();
            }

        }

        @Override
        protected String doInBackground(Void... params) {

            loadPhotos();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // When no image survives the query and the file check, only a toast is shown and no
            // adapter is set.
            if(SelectionStore.allPhotos.size() > 0){

                adapter = new PhotoAlbumAdapter(context,imageLoader);
                recyclerView.setAdapter(adapter);
            }else{
                Toast.makeText(context,"No Media Record Found",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
