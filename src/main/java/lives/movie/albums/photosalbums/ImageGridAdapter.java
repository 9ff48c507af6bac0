/*
 * Shows the chosen images in a grid, each cell with edit and remove buttons that call back into
 * AllLiveSelectImageActivity with the cell's position. A cell shows the first path of the image's
 * edited version when one exists, otherwise the original path from SelectionStore.selectedImages.
 * Cells are recycled: the holder is stored in the view's tag, and bind refreshes the image, scale
 * type and listeners on each call.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.exchange.replacement.griditem.BaseGridAdapter;
import video.movie.maker.R;

public class ImageGridAdapter extends BaseGridAdapter {
    Context context;
    /**
     * Applied again in every bind, so a change through setScaleType shows as cells are next bound.
     */
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * EXACTLY_STRETCHED decodes the image to the view's size, and considerExifParams honours the
     * orientation stored in the file's EXIF data.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .build();


    public ImageGridAdapter(Context context, List<?> objects, int resource) {
        super(context, objects, resource);
        this.context = context;
    }

    public void setScaleType(ImageView.ScaleType scaleType){
        this.scaleType = scaleType;
    }
    public ImageView.ScaleType getScaleType(){
        return this.scaleType;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        GridItemHolder ih = null;
        // A holder is created once per inflated view and stored in its tag, so recycled views skip
        // the findViewById lookups.
        if (view == null) {

            view = LayoutInflater.from(getGridContext()).inflate(R.layout.item_grid,
                    null);
            ih = new GridItemHolder(view);
            view.setTag(ih);

        } else {
            ih = (GridItemHolder) view.getTag();

        }
        ih.bind(position);

        return view;
    }

    private class GridItemHolder {
        private ImageView photoView,editView,removeView;

        private GridItemHolder(View view) {


            this.photoView= (ImageView) view.findViewById(R.id.item_img);
            this.editView= (ImageView) view.findViewById(R.id.img_edit);
            this.removeView= (ImageView) view.findViewById(R.id.img_remove);
        }

        void bind(final int position) {


            // An editId above -1 is an index into SelectionStore.editedImages; -1 means the image
            // has no edited version.
            int editIndex = SelectionStore.selectedImages.get(position).editId;
            String localImg = "";

            // For example, editId 2 shows the first path of editedImages entry 2, so that entry
            // must not be empty or next() throws.
            if(editIndex > -1){

                // get first
                localImg = SelectionStore.editedImages.get(editIndex).iterator().next();

            }else{

                localImg = SelectionStore.selectedImages.get(position).imagePath;

            }

            photoView.setScaleType(scaleType);
            imageLoader.displayImage(localImg, photoView, displayOptions);
            // Listeners are replaced on every bind, so a recycled cell reports its current
            // position rather than the one it first showed.
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AllLiveSelectImageActivity)context).editImage(position);
                }
            });
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((AllLiveSelectImageActivity)context).removeImage(position);
                }
            });

        }

    }
}
