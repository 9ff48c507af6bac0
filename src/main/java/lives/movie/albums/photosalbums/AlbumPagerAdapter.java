/*
 * Supplies a view pager with a fixed page count. Position 0 gets an album grid fragment and every
 * other position gets a photos fragment, each built with the shared context and image loader.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AlbumPagerAdapter extends FragmentStatePagerAdapter {
    Context context;
    ImageLoader imageLoader;
    int pageCount;

    public AlbumPagerAdapter(FragmentManager fm, int pageCount, Context context, ImageLoader imageLoader) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE makes the pager drop every page on notifyDataSetChanged and ask
        // getItem for new fragments, so changed album data shows up at once.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new AlbumGridFragment(this.context, this.imageLoader);
        }
        return new AlbumPhotosFragment(this.context, this.imageLoader);
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }
}
