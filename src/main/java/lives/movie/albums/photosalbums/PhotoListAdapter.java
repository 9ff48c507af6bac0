/*
 * Shows the photos of one album, SelectionStore.albums at albumIndex, in square cells and lets a
 * tap on a cell's overlay toggle its selection. Selecting gives the photo the next order from
 * DeviceManager's counter, records it in SelectionStore.selectionOrders by image id and adds the
 * album's bucket id to selectedBucketIds. Deselecting undoes these. Binding gets a photo's
 * selected look back from selectionOrders when its entry was rebuilt with order -1.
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

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final Interpolator interpolator = new DecelerateInterpolator();
    private boolean selectionEnabled = false;

    private int maxPosition = 0;

    /**
     * Static, so every instance shares one running total, changed by one on each toggle.
     */
    public static int selectedCount;

    int pendingIndex = 0;

    /**
     * Index into SelectionStore.albums, fixed when the adapter is built; getItemCount reads that
     * album's photo list on every call.
     */
    int albumIndex = 0;

    ImageLoader imageLoader;

    private Context context;

    public PhotoListAdapter(Context c, ImageLoader l,int position){

        this.context = c;
        this.imageLoader = l;
        albumIndex = position;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == 1){

            View view = LayoutInflater.from(context).inflate(R.layout.row_photo_list,viewGroup,false);
            PhotoViewHolder photoHolder = new PhotoViewHolder(view);
            photoHolder.cellFrame = (FrameLayout) view.findViewById(R.id.flGridCell);
            photoHolder.photo = (ImageView) view.findViewById(R.id.ivPhoto);
            // square cells in a three-column grid
            FrameLayout.LayoutParams photoLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,SelectionStore.getScreenWidth()/3);
            photoHolder.photo.setLayoutParams(photoLp);
            photoHolder.selectionOverlay = (ImageView) view.findViewById(R.id.ivSelection);
            // The overlay takes the clicks and gets the same square size as the photo, so it
            // covers the whole cell.
            photoHolder.selectionOverlay.setOnClickListener(this);
            photoHolder.selectionOverlay.setLayoutParams(photoLp);
            photoHolder.selectionIcon = (ImageView) view.findViewById(R.id.ivSelectionIcon);
            viewHolder = photoHolder;

        }

        return viewHolder;
    }

    private void bindPhoto(int position,PhotoViewHolder holder){

        // Load Photo

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader.displayImage(SelectionStore.albums.get(albumIndex).photos.get(position).imageUri.toString(), holder.photo, options);

        // The holder is put in the tag so onClick can ask for its adapter position at click time,
        // which stays right after rows move.
        holder.selectionOverlay.setTag(holder);

        if(maxPosition < position){
            maxPosition = position;
        }

        // Entries start at -1 whenever AlbumPhotosFragment reloads, so the map is checked. If
        // image 42 was selected with order 5, its new entry reads -1, the map gives 5, and that
        // value is written back and shown as selected.
        if(SelectionStore.albums.get(albumIndex).photos.get(position).selectionOrder < 0) {

            int imageId = SelectionStore.albums.get(albumIndex).photos.get(position).imageId;
            if(!SelectionStore.selectionOrders.containsKey(imageId)) {

                holder.selectionIcon.setImageBitmap(null);
                holder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);

            }else{
                int order = SelectionStore.selectionOrders.get(imageId);
                SelectionStore.albums.get(albumIndex).photos.get(position).selectionOrder = order;

                holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
                holder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));
            }

        }else{
            holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
            holder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));
        }


    }

    private void bindPlaceholder(PhotoViewHolder holder){

    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
        if (getItemViewType(position) == 1) {

            bindPhoto(position,holder);

        } else if(getItemViewType(position) == 2){

            bindPlaceholder(holder);

        }


    }

    @Override
    public int getItemCount() {
        return SelectionStore.albums.get(albumIndex).photos.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cellFrame;
        ImageView photo;
        ImageView selectionOverlay;
        ImageView selectionIcon;
        public PhotoViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.ivSelection){

            PhotoViewHolder holder = (PhotoViewHolder) v.getTag();
            // A non-negative order means the photo is selected, so the tap deselects it; otherwise
            // it selects it.
            if(SelectionStore.albums.get(albumIndex).photos.get(holder.getAdapterPosition()).selectionOrder >= 0){

                // Removing the image id from the map stops the next bind from restoring the
                // selection.
                SelectionStore.selectionOrders.remove(SelectionStore.albums.get(albumIndex).photos.get(holder.getAdapterPosition()).imageId);
                SelectionStore.albums.get(albumIndex).photos.get(holder.getAdapterPosition()).selectionOrder = -1;
                selectedCount--;

                holder.selectionIcon.setImageBitmap(null);
                holder.selectionOverlay.setBackgroundColor(Color.TRANSPARENT);

                // Removes one occurrence of the bucket id, matching the one added per selection,
                // so the album badge count drops by one.
                SelectionStore.selectedBucketIds.remove(SelectionStore.albums.get(albumIndex).bucketId);

            }else {

                // Orders follow the shared counter: if it reads 4, this photo gets 4 and the
                // counter moves to 5 for the next selection.
                int order = DeviceManager.getCounter();
                SelectionStore.albums.get(albumIndex).photos.get(holder.getAdapterPosition()).selectionOrder = order;
                // The map keeps the order by image id, so the selection survives entries being
                // rebuilt on reload.
                SelectionStore.selectionOrders.put(SelectionStore.albums.get(albumIndex).photos.get(holder.getAdapterPosition()).imageId,SelectionStore.albums.get(albumIndex).photos.get(holder.getAdapterPosition()).selectionOrder);
                SelectionStore.selectedBucketIds.add(SelectionStore.albums.get(albumIndex).bucketId);

                DeviceManager.setCounter(order + 1);
                selectedCount++;

                holder.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
                holder.selectionOverlay.setBackgroundColor(Color.parseColor("#66000000"));

            }

        }

    }


}
