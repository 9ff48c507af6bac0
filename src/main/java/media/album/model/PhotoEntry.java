package media.album.model;

import android.net.Uri;

/** One device image in the picker; selectionOrder is -1 until it is picked. */
public class PhotoEntry {
    public Uri imageUri;
    public int imageId;
    public String bucketId;
    public int selectionOrder = -1;
}
