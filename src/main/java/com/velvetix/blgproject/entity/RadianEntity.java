package com.velvetix.blgproject.entity;

import org.litepal.crud.DataSupport;

/**
 * One curve of the radian table, filled once from assets/radian.json. Algorithm.radianOut maps an
 * angle through the circle (circleX, circleY, mRadius) over mWidth, by mPartition "0", "1" or "-1".
 */
public class RadianEntity extends DataSupport {

    private int radian;         //曲线编号
    private int circleX;        //圆心x
    private int circleY;        //圆心y
    private int mRadius;        //半径
    private int mWidth;         //宽度
    private String mPartition;  //分区

    public int getCircleX() {
        return circleX;
    }

    public int getCircleY() {
        return circleY;
    }

    public int getmRadius() {
        return mRadius;
    }

    public int getmWidth() {
        return mWidth;
    }

    public String getmPartition() {
        return mPartition;
    }
}
