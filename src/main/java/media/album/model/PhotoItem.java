package media.album.model;

import android.net.Uri;

/** An album row of the ALBUMS tab: the bucket and its cover image. */
public class PhotoItem {
    public String bucketName;
    public String bucketId;
    public Uri imageUri;
    public int imageId;
}
