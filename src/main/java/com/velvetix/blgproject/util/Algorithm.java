/*
 * Maps steering angles on a 0 to 180 scale, 90 being neutral, using per-road settings from DBUtil,
 * each read as a separate query. radianOut bends an angle through a stored circle profile,
 * transformFB turns signed progress into an angle, and getMedian shifts 90 by a stored median.
 */
package com.velvetix.blgproject.util;

import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.entity.RadianEntity;

public class Algorithm {
    private static final String TAG = "Algorithm";
    public static int radianOut(int radian, String order) {
        int positiverudder = DBUtil.getPositiveRudder(order);
        int negativerudder = DBUtil.getNegativeRudder(order);
        ConfigureEntity configureEntity = DBUtil.getConfigure(order);
        // No configuration row means profile 101; no profile row leaves partition "0", so the
        // angle comes back unchanged.
        int radian1 = (configureEntity != null) ? configureEntity.getRadian() : 101;
        RadianEntity radianEntity = DBUtil.getRadian(radian1);
        String partition = "0";
        int circleX = 0, circleY = 0,mRadius = 0,mOutmm = 0, x0 = 0, y0 = 0;
        if (radianEntity != null) {
            circleX = radianEntity.getCircleX();
            circleY = radianEntity.getCircleY();
            mRadius = radianEntity.getmRadius();
            mOutmm = radianEntity.getmWidth();
            partition = radianEntity.getmPartition();
        }
        // The offset from 90 becomes a distance scaled by that side's rudder. Example: radian 60,
        // mOutmm 100 and negativerudder 90 give x0 = 30 * 100 / 90 = 33 and x1 = 133.
        if (radian < 90) {
            x0 = (90 - radian) * mOutmm / negativerudder;
        } else if (radian > 90) {
            x0 = (radian - 90) * mOutmm / positiverudder;
        }else {
            return radian;
        }
        int x1 = mOutmm + x0;
        if (partition.equals("0")) {
            return radian;
        } else if (partition.equals("1")) {
            int s = circleX - x1;
            // y0 is the smaller y where the vertical line at x1 meets the circle of radius mRadius
            // centred at circleX, circleY.
            y0 = (int) (circleY - Math.sqrt(mRadius * mRadius - s * s));
        } else if (partition.equals("-1")) {
            int s = circleX - x1;
            // The same point mirrored across circleY.
            y0 = circleY + (circleY - ((int) (circleY - Math.sqrt(mRadius * mRadius - s * s))));
        }
        int y;  //相对于y轴的对称轴的长度
        // A partition other than 0, 1 or -1 leaves y0 at 0, so y is mOutmm and the result is 90
        // minus or plus the whole rudder.
        if (y0 > mOutmm) {
            y = y0 - mOutmm;
        } else {
            y = mOutmm - y0;
        }
        if (radian < 90) {
            radian = 90 - (negativerudder * y / mOutmm);
        } else {
            radian = 90 + (positiverudder * y / mOutmm);
        }
        return radian;
    }
    //根据进度计算0~180范围内的角度，conjunct不为1时反向
    public static int transformFB(int disjunctor, String configure_prefix,
                                  float progress, int a, int aMax, int imax, int conjunct) {  //progress-角量度百格；a-中立点角量度与中立值角量度差值；aMax-中立点以上的分段数；imax-中立点以下的分段数
        int y = 0;
        // Example: disjunctor 180, aMax 9 and progress 45 give lPlus 90, segment m 10, i 4 and y
        // 94 + a; zero progress gives 90 + a.
        if (progress > 0.0F) {  //中立点以上处理
            float angleDelta = Math.abs(progress);
            int lPlus = disjunctor / 2;
            int m = (lPlus / aMax);
            int i = (int) (angleDelta / m);
            y = lPlus + i + a;
        } else if (progress < 0.0F) {  //中立点以下处理
            float angleDelta = Math.abs(progress);
            int lReduce = disjunctor / 2;
            int m = (lReduce / imax);
            int i = (int) (angleDelta / m);
            y = lReduce - i + a;
        } else {
            y = disjunctor / 2 + a;
        }
        if (y > 180) {  //限制上下范围
            y = 180;
        }
        if (y < 0) {
            y = 0;
        }
        if (conjunct !=1) {
            y = 180- y;  //y轴反向
        }
        return y;
    }
    //按angle/180的比例缩放rudder，disjunctor不为1时取剩余部分
    public static int transformdb(int rudder, int angle, int disjunctor) {
        // Multiplying before dividing keeps precision. Example: rudder 90 and angle 60 give 30, or
        // 60 when disjunctor is not 1.
        int result = (angle * rudder) / 180;
        if(disjunctor!=1){
            result = rudder - result;
        }
        return result;
    }
    public static int getMedian(String order) {
        int median = 0;
        int disjunctor = DBUtil.getDisjunctor(order);
        // Example: a stored median of 10 gives 100 when disjunctor is 1, otherwise 80.
        if(disjunctor == 1){
            median = DBUtil.getMedian(order) + 90;
        }else {
            median = 90 - DBUtil.getMedian(order);
        }
        return median;
    }
}
