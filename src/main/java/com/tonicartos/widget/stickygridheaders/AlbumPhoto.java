package com.tonicartos.widget.stickygridheaders;

/**
 * 相册中的一张照片：文件路径、所在周的标签、所属分组(表头)id
 */
public class AlbumPhoto {
    private final String path;
    private final String time;
    private int gid;

    public AlbumPhoto(String path, String time) {
        this.path = path;
        this.time = time;
    }

    /** 文件路径 */
    public String getPath() {
        return path;
    }

    /** 分组id */
    public int getGroupId() {
        return gid;
    }

    /** 所在周的标签 */
    public String getWeek() {
        return time;
    }

    public void setGroupId(int gid) {
        this.gid = gid;
    }
}
