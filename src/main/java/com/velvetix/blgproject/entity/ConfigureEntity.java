/*
 * A LitePal-backed record (it extends DataSupport) holding one row's settings: median, positive
 * and negative rudder amounts, a disjunctor flag, a radian value and a road key. ConfigLayout
 * reads and writes one such record per key "lx", "ly", "rx" and "ry" through DBUtil.
 */
package com.velvetix.blgproject.entity;

import org.litepal.crud.DataSupport;

public class ConfigureEntity extends DataSupport {

    private int median;         //中值
    private int positiverudder; //正向舵量
    private int negativerudder; //负向舵量
    /**
     * ConfigLayout treats 1 as its switch being on and any other value as off.
     */
    private int disjunctor;     //断续器
    /**
     * New instances start with 101 here, while the other ints start at 0.
     */
    private int radian = 101;
    private String road;

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public int getMedian() {
        return median;
    }

    public void setMedian(int median) {
        this.median = median;
    }

    public int getPositiverudder() {
        return positiverudder;
    }

    public void setPositiverudder(int positiverudder) {
        this.positiverudder = positiverudder;
    }

    public int getNegativerudder() {
        return negativerudder;
    }

    public void setNegativerudder(int negativerudder) {
        this.negativerudder = negativerudder;
    }

    public int getDisjunctor() {
        return disjunctor;
    }

    public void setDisjunctor(int disjunctor) {
        this.disjunctor = disjunctor;
    }

    public int getRadian() {
        return radian;
    }

    public void setRadian(int radian) {
        this.radian = radian;
    }
}
