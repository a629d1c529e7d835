package com.tonicartos.widget.stickygridheaders;

/**
 * 相册中的一张照片：文件路径、所在周的标签、所属分组(表头)id
 */
public class a {
    private final String path;
    private final String time;
    private int gid;

    public a(String path, String time) {
        this.path = path;
        this.time = time;
    }

    /** 文件路径 */
    public String a() {
        return path;
    }

    /** 分组id */
    public int b() {
        return gid;
    }

    /** 所在周的标签 */
    public String c() {
        return time;
    }

    public void a(int gid) {
        this.gid = gid;
    }
}
