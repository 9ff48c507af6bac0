package media.photo.model;

/**
 * A chosen photo. frameIndex is its place on the chosen-photos screen (-1 when new), sortOrder
 * the key it is sorted by, and editId its index in SelectionStore.editedImages (-1 until edited).
 */
public class PhotoItem2 {
    public int indexId;
    public int imageId;
    public String bucketName;
    public String imagePath;
    public int frameIndex = -1;
    public int sortOrder;
    public int editId = -1;
}
