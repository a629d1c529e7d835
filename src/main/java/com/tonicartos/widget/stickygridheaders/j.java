package com.tonicartos.widget.stickygridheaders;

import java.io.File;
import java.util.Comparator;

/**
 * 照片排序：新的在前，同一周的照片因此排在一起
 */
public class j implements Comparator<a> {

    @Override
    public int compare(a lhs, a rhs) {
        return Long.compare(new File(rhs.a()).lastModified(), new File(lhs.a()).lastModified());
    }
}
