package lives.movie.albums.photosalbums;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageButton;

import com.android.album.data.SelectionStore;

import java.io.File;
import java.util.ArrayList;

import dalvenor.maker.DalveNor;
import media.album.model.PhotoEntry;
import media.photo.model.PhotoItem2;
import video.movie.maker.R;

/**
 * The chosen photos in picking order, shown through ImageGridAdapter from
 * SelectionStore.selectedImages. A cell can be removed or edited in DalveNor; back returns to a
 * fresh picker with the shown photos kept in previousPhotos.
 */
public class AllLiveSelectImageActivity extends AppCompatActivity {
    static final int EDIT_REQUEST = 21;
    GridView gridView;
    ImageGridAdapter adapter;
    ImageButton backButton;
    int editPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);

        SelectionStore.selectedImages.clear();
        SelectionStore.selectedImages.addAll(SelectionStore.selectedPhotos);

        backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        gridView = (GridView) findViewById(R.id.gvSelectImage);
        adapter = new ImageGridAdapter(this, SelectionStore.selectedImages, R.layout.item_grid);
        gridView.setAdapter(adapter);
    }

    /**
     * Unpicks the photo: it loses its order and one count of its bucket (found through allPhotos,
     * whose entry is reset too), so the next LoadPhotosTask does not collect it again.
     */
    public void removeImage(int position) {
        PhotoItem2 photo = SelectionStore.selectedImages.remove(position);
        SelectionStore.selectedPhotos.remove(photo);
        SelectionStore.selectionOrders.remove(photo.imageId);
        for (PhotoEntry entry : SelectionStore.allPhotos) {
            if (entry.imageId == photo.imageId) {
                entry.selectionOrder = -1;
                SelectionStore.selectedBucketIds.remove(entry.bucketId);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Opens the editor on the photo, or on its latest edit, with a new output file in tmp/. */
    public void editImage(int position) {
        PhotoItem2 photo = SelectionStore.selectedImages.get(position);
        String imageUri = photo.editId > -1 ? SelectionStore.editedImages.get(photo.editId).get(0) : photo.imagePath;
        File tmpDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_folder_name) + "/tmp");
        tmpDir.mkdirs();
        editPosition = position;
        Intent intent = new Intent(this, DalveNor.class);
        intent.putExtra("imguri", imageUri);
        intent.putExtra("output", new File(tmpDir, System.currentTimeMillis() + ".jpg").getPath());
        startActivityForResult(intent, EDIT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST && resultCode == RESULT_OK) {
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(data.getStringExtra("muri"));
            SelectionStore.editedImages.add(paths);
            SelectionStore.selectedImages.get(editPosition).editId = SelectionStore.editedImages.size() - 1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the shown photos with their grid places, so the picker's LoadPhotosTask sorts them
     * first. CLEAR_TOP without SINGLE_TOP finishes the old picker (its lists were cleared by Next)
     * and creates a new one.
     */
    @Override
    public void onBackPressed() {
        SelectionStore.previousPhotos.clear();
        for (int i = 0; i < SelectionStore.selectedImages.size(); i++) {
            SelectionStore.selectedImages.get(i).frameIndex = i;
            SelectionStore.previousPhotos.add(SelectionStore.selectedImages.get(i));
        }
        Intent intent = new Intent(this, LiveAlbumListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
