package com.tonicartos.widget.stickygridheaders;

import java.io.File;
import java.util.Comparator;

/**
 * 照片排序：新的在前，同一周的照片因此排在一起
 */
public class PhotoDateComparator implements Comparator<AlbumPhoto> {

    @Override
    public int compare(AlbumPhoto lhs, AlbumPhoto rhs) {
        return Long.compare(new File(rhs.getPath()).lastModified(), new File(lhs.getPath()).lastModified());
    }
}
