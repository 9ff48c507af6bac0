package media.album.model;

import java.util.ArrayList;

/** One media bucket with its photos. */
public class AlbumGroup {
    public String bucketId;
    public String bucketName;
    public ArrayList<PhotoEntry> photos = new ArrayList<PhotoEntry>();
    public int photoCount;
}
