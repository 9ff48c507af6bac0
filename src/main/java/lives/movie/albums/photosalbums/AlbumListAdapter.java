/*
 * Shows one row per album, with a cover image, the album name, its photo count and a badge with
 * the number of its photos now selected. Row i takes its cover and name from items and its photo
 * count from SelectionStore.albums, so both lists must name the same bucket at each index, as
 * AlbumPhotosFragment builds them. Clicking a row reads the position stored in the cell's tag and
 * asks LiveAlbumListActivity to open that album.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import com.android.album.data.SelectionStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import media.album.model.PhotoItem;
import video.movie.maker.R;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;

    /**
     * A fresh list filled from the constructor argument, so later changes to the caller's list do
     * not show here.
     */
    ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();

    ImageLoader imageLoader;


    public AlbumListAdapter(Context c, ImageLoader loader, ArrayList<PhotoItem> data){

        this.context = c;
        imageLoader = loader;
        items.addAll(data);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        // getItemViewType returns 1 for every position, so this is the branch that builds each
        // holder.
        if(viewType == 1){

            View view = LayoutInflater.from(context).inflate(R.layout.matrial_row_list,parent,false);
            AlbumViewHolder ah = new AlbumViewHolder(view);

            ah.gridParent = (LinearLayout) view.findViewById(R.id.llGridParentCell);
            ah.cell = (LinearLayout) view.findViewById(R.id.llGridCell);
            // The adapter itself is the single click listener; which row was tapped is carried in
            // the cell's tag set in bindAlbum.
            ah.cell.setOnClickListener(this);

            ah.photoView = (ImageView) view.findViewById(R.id.ivAlbumPhoto);
            ah.nameText = (TextView) view.findViewById(R.id.tvAlbumName);
            ah.countText = (TextView) view.findViewById(R.id.tvNoOfImg);
            ah.countBadge = (FrameLayout)view.findViewById(R.id.flCount);
            ah.countLabel = (TextView)view.findViewById(R.id.tvCount);

            vh = ah;

        }

        return vh;
    }

    private void bindAlbum(int position,AlbumViewHolder ah){

        // Shows a transparent placeholder while loading, caches in memory and on disk, and decodes
        // as RGB_565 to halve bitmap memory against ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(0)).showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader.displayImage(items.get(position).imageUri.toString(), ah.photoView, options);

        ah.nameText.setText(items.get(position).bucketName+"");
        // The count comes from SelectionStore.albums at the same position, which relies on that
        // list matching items index for index.
        ah.countText.setText(SelectionStore.albums.get(position).photoCount+"");
        // Stored as a string and parsed back into an int in onClick.
        ah.cell.setTag(position+"");

        // PhotoListAdapter adds the bucket id once per selected photo and removes it once per
        // deselection, so three selected photos in this bucket show a badge of "3".
        int count = Collections.frequency(SelectionStore.selectedBucketIds, items.get(position).bucketId);
        // With no selections the badge text is cleared and its background made transparent, so a
        // recycled row keeps no old badge.
        if(count == 0){
            ah.countLabel.setText("");
            ah.countBadge.setBackgroundColor(Color.TRANSPARENT);
        }else{
            ah.countLabel.setText(count+"");
            ah.countBadge.setBackgroundResource(R.mipmap.album_select_countbg);
        }

    }

    private void bindPlaceholder(AlbumViewHolder ah){

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AlbumViewHolder ah = (AlbumViewHolder) holder;
        if (getItemViewType(position) == 1) {

            bindAlbum(position,ah);

        } else if(getItemViewType(position) == 2){

            bindPlaceholder(ah);

        }

    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.llGridCell){

            // The tag holds the position from the last bind, so a rebind after the data changes
            // also updates what a click opens.
            int position = Integer.parseInt(v.getTag()+"");
            ((LiveAlbumListActivity)context).openAlbum(position);

        }

    }

    /**
     * Its fields are filled by onCreateViewHolder rather than by this constructor.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {


        LinearLayout gridParent;
        LinearLayout cell;
        ImageView photoView;

        TextView nameText;
        TextView countText;
        TextView countLabel;
        FrameLayout countBadge;

        public AlbumViewHolder(View itemView) {
            super(itemView);

        }

    }
}
