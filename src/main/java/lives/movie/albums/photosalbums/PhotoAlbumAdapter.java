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

import com.android.a.a.g;

import video.movie.maker.DeviceManager;
import video.movie.maker.R;

public class PhotoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    public static int selectedCount = 0;
    private Context context;
    private boolean animating = false;
    com.b.a.b.d_2 imageLoader;
    private int maxPosition = 0;
    int minIndex = 0;
    int pendingCount = 0;

    public PhotoAlbumAdapter(Context context, com.b.a.b.d_2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemCount() {
        return g.b.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View photoView = LayoutInflater.from(this.context).inflate(R.layout.row_photo_list, parent, false);
            PhotoViewHolder viewHolder = new PhotoViewHolder(photoView);
            viewHolder.cellContainer = (FrameLayout) photoView.findViewById(R.id.flGridCell);
            viewHolder.photoView = (ImageView) photoView.findViewById(R.id.ivPhoto);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, g.a() / 3);
            viewHolder.photoView.setLayoutParams(params);
            viewHolder.selectionView = (ImageView) photoView.findViewById(R.id.ivSelection);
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
        com.b.a.b.c_2 options = new com.b.a.b.c_2.a_2().a(android.R.color.transparent).a(true).b(true).c(true).a(Bitmap.Config.RGB_565).a();
        this.imageLoader.a(g.b.get(position).a.toString(), vh.photoView, options);
        vh.selectionView.setTag(vh);
        if (this.maxPosition < position) {
            this.maxPosition = position;
        }
        if (g.b.get(position).c < 0) {
            int itemId = g.b.get(position).b;
            if (g.c.containsKey(itemId)) {
                g.b.get(position).c = g.c.get(itemId).intValue();
                vh.selectionIconView.setImageResource(R.mipmap.ic_select_photo);
                vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
                return;
            }
            vh.selectionIconView.setImageBitmap(null);
            vh.selectionView.setBackgroundColor(0);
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
        if (v.getId() == R.id.ivSelection) {
            PhotoViewHolder vh = (PhotoViewHolder) v.getTag();
            int rot;
            if (g.b.get(vh.d()).c >= 0) {
                g.c.remove(g.b.get(vh.d()).b);
                g.b.get(vh.d()).c = -1;
                selectedCount--;
                g.d.remove(g.b.get(vh.d()).d);
                LiveAlbumListActivity.setCounter(g.d.size());
                vh.selectionIconView.setImageBitmap(null);
                vh.selectionView.setBackgroundColor(0);
                return;
            }
            rot = DeviceManager.getCounter();
            g.b.get(vh.d()).c = rot;
            g.c.put(g.b.get(vh.d()).b, g.b.get(vh.d()).c);
            g.d.add(g.b.get(vh.d()).d);
            LiveAlbumListActivity.setCounter(g.d.size());
            DeviceManager.setCounter(rot + 1);
            selectedCount++;
            vh.selectionIconView.setImageResource(R.mipmap.ic_select_photo);
            vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }
}
