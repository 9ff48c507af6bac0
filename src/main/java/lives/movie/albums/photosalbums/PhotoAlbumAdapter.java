/*
 * Binds the photos in the shared SelectionStore list into grid cells and toggles each photo's
 * selection when its overlay is tapped. A selection is kept in three places: the photo item's
 * selectionOrder (negative means unselected), the selectionOrders map keyed by image id, and the
 * selectedBucketIds collection, whose size is pushed to LiveAlbumListActivity's counter. Selection
 * orders come from the persisted counter in DeviceManager, which is read and then advanced on each
 * new selection. Binding restores a photo's order from the map when the item itself has none, so a
 * selection survives a reload of the photo list.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import video.movie.maker.DeviceManager;
import video.movie.maker.R;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * Static, so the count is shared by every adapter instance and is not reset here when a new
     * adapter is built.
     */
    public static int selectedCount = 0;
    private Context context;
    private boolean animating = false;
    ImageLoader imageLoader;
    /**
     * Highest position bound so far; it only grows.
     */
    private int maxPosition = 0;
    int minIndex = 0;
    int pendingCount = 0;

    public PhotoAlbumAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        // The item count follows the shared list directly, so any change to
        // SelectionStore.allPhotos needs a notify call on this adapter before the grid is redrawn.
        return SelectionStore.allPhotos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so the photo branches in onCreateViewHolder and
        // onBindViewHolder are the ones that run.
        return 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View photoView = LayoutInflater.from(this.context).inflate(R.layout.row_photo_list, parent, false);
            PhotoViewHolder viewHolder = new PhotoViewHolder(photoView);
            viewHolder.cellContainer = (FrameLayout) photoView.findViewById(R.id.flGridCell);
            viewHolder.photoView = (ImageView) photoView.findViewById(R.id.ivPhoto);
            // One params object sizes both the photo and the selection overlay, with a height of a
            // third of the screen width; a 1080 px wide screen gives cells 360 px tall.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SelectionStore.getScreenWidth() / 3);
            viewHolder.photoView.setLayoutParams(params);
            viewHolder.selectionView = (ImageView) photoView.findViewById(R.id.ivSelection);
            // A single listener, this adapter, serves all overlays; onClick finds the row through
            // the holder that bindPhoto stores as the view's tag.
            viewHolder.selectionView.setOnClickListener(this);
            viewHolder.selectionView.setLayoutParams(params);
            viewHolder.selectionIconView = (ImageView) photoView.findViewById(R.id.ivSelectionIcon);
            return viewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) viewHolder;
        if (getItemViewType(position) == 1) {
            bindPhoto(position, photoHolder);
        } else if (getItemViewType(position) == 2) {
            bindHeader(photoHolder);
        }
    }

    private void bindPhoto(int position, PhotoViewHolder vh) {
        // Shows a transparent placeholder while loading, caches in memory and on disk, and applies
        // EXIF rotation. RGB_565 uses 2 bytes per pixel instead of 4, which halves bitmap memory.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.imageLoader.displayImage(SelectionStore.allPhotos.get(position).imageUri.toString(), vh.photoView, options);
        // The overlay's tag points back to its holder, so onClick can read the holder's current
        // adapter position.
        vh.selectionView.setTag(vh);
        if (this.maxPosition < position) {
            this.maxPosition = position;
        }
        // A negative order means the item itself is unselected, but the map may still hold an
        // order for this image id, for example after the list was rebuilt. In that case the order
        // is copied back into the item and the cell is drawn as selected.
        if (SelectionStore.allPhotos.get(position).selectionOrder < 0) {
            int itemId = SelectionStore.allPhotos.get(position).imageId;
            if (SelectionStore.selectionOrders.containsKey(itemId)) {
                SelectionStore.allPhotos.get(position).selectionOrder = SelectionStore.selectionOrders.get(itemId);
                vh.selectionIconView.setImageResource(R.mipmap.ic_select_photo);
                // Translucent black overlay, alpha 0x66 (about 40 percent), marks a selected cell.
                vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
                return;
            }
            // A recycled holder may still show a previous cell's selection, so the icon and tint
            // are cleared explicitly.
            vh.selectionIconView.setImageBitmap(null);
            vh.selectionView.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        vh.selectionIconView.setImageResource(R.mipmap.ic_select_photo);
        vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
    }

    private void bindHeader(PhotoViewHolder headerHolder) {
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cellContainer;
        ImageView photoView, selectionView, selectionIconView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the overlay toggles selection. An order of 0 or more means the photo is
        // selected, so the tap deselects it; otherwise the tap selects it.
        if (v.getId() == R.id.ivSelection) {
            PhotoViewHolder vh = (PhotoViewHolder) v.getTag();
            int order;
            if (SelectionStore.allPhotos.get(vh.getAdapterPosition()).selectionOrder >= 0) {
                // Deselecting clears the map entry and the item's order and decrements
                // selectedCount. The counter then shows the size of selectedBucketIds after this
                // photo's bucket id is removed.
                SelectionStore.selectionOrders.remove(SelectionStore.allPhotos.get(vh.getAdapterPosition()).imageId);
                SelectionStore.allPhotos.get(vh.getAdapterPosition()).selectionOrder = -1;
                selectedCount--;
                SelectionStore.selectedBucketIds.remove(SelectionStore.allPhotos.get(vh.getAdapterPosition()).bucketId);
                LiveAlbumListActivity.setCounter(SelectionStore.selectedBucketIds.size());
                vh.selectionIconView.setImageBitmap(null);
                vh.selectionView.setBackgroundColor(Color.TRANSPARENT);
                return;
            }
            // The next order is the persisted counter; with a counter of 3 this photo gets order 3
            // and the counter becomes 4. Deselecting never lowers the counter, so orders can have
            // gaps.
            order = DeviceManager.getCounter();
            SelectionStore.allPhotos.get(vh.getAdapterPosition()).selectionOrder = order;
            // The map entry mirrors the item's order, so bindPhoto can restore it later by image
            // id.
            SelectionStore.selectionOrders.put(SelectionStore.allPhotos.get(vh.getAdapterPosition()).imageId, SelectionStore.allPhotos.get(vh.getAdapterPosition()).selectionOrder);
            SelectionStore.selectedBucketIds.add(SelectionStore.allPhotos.get(vh.getAdapterPosition()).bucketId);
            LiveAlbumListActivity.setCounter(SelectionStore.selectedBucketIds.size());
            DeviceManager.setCounter(order + 1);
            selectedCount++;
            vh.selectionIconView.setImageResource(R.mipmap.ic_select_photo);
            vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }
}
