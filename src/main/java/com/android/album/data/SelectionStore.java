package com.android.album.data;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;

import media.album.model.AlbumGroup;
import media.album.model.PhotoEntry;
import media.photo.model.PhotoItem2;

/**
 * The picker's shared state. The PHOTOS tab fills allPhotos, the ALBUMS tab fills albums, and a
 * pick in either records its order in selectionOrders (by image id) and its bucket id once in
 * selectedBucketIds. Next collects the picks into selectedPhotos, which the chosen-photos screen
 * shows as selectedImages.
 */
public class SelectionStore {
    public static ArrayList<PhotoEntry> allPhotos = new ArrayList<PhotoEntry>();
    public static ArrayList<AlbumGroup> albums = new ArrayList<AlbumGroup>();
    public static HashMap<Integer, Integer> selectionOrders = new HashMap<Integer, Integer>();
    public static ArrayList<String> selectedBucketIds = new ArrayList<String>();
    public static ArrayList<PhotoItem2> selectedPhotos = new ArrayList<PhotoItem2>();
    public static ArrayList<PhotoItem2> previousPhotos = new ArrayList<PhotoItem2>();
    public static ArrayList<PhotoItem2> selectedImages = new ArrayList<PhotoItem2>();
    /** One list of paths per edit; its first entry is the edited image file. */
    public static ArrayList<ArrayList<String>> editedImages = new ArrayList<ArrayList<String>>();
    public static ArrayList<PhotoEntry> albumImages = new ArrayList<PhotoEntry>();

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
