package com.jalriren.app.ui.entity;

import java.io.Serializable;

/**
 * 位置信息
 */
public class PositionEntity implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2122115391793017116L;
    private long id;            //位置Id 自增
    private double x;
    private double y;
    private long createTime;    //位置生成-创建时间
    private String address;        //位置地址详细文字地址

    /**
     * The id column autoincrements; setId carries the row id back into the entity. IF NOT EXISTS
     * leaves existing tables unchanged.
     */
    public static String getPositionTableSql() {
        return "CREATE table IF NOT EXISTS tab_position_info ("
                + "  id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " x DOUBLE, "
                + " y DOUBLE, "
                + " createTime INTEGER DEFAULT 0, "
                + " address TEXT)";
    }

    public String getAddress() {
        return address;
    }

    /**
     * @param x the x to set
     */
    public void setX(double x) {
        this.x = x;
    }


    /**
     * @param createTime the createTime to set
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * @param y the y to set
     */
    public void setY(double y) {
        this.y = y;
    }


    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the x
     */
    public double getX() {
        return x;
    }

    /**
     * @return the y
     */
    public double getY() {
        return y;
    }
}
