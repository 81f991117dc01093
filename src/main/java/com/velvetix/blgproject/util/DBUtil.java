/*
 * Reads and writes per-road ConfigureEntity rows and per-radian RadianEntity rows in the local
 * database through LitePal. Each single-value getter runs its own getConfigure query and falls
 * back to a default when no row matches: 90 for either rudder, 1 for disjunctor and 0 for median.
 */
package com.velvetix.blgproject.util;

import android.util.Log;

import com.velvetix.blgproject.entity.ConfigureEntity;
import com.velvetix.blgproject.entity.RadianEntity;

import java.util.List;

import org.litepal.crud.DataSupport;

public class DBUtil {
    private static final String TAG = "DBUtil";
    /**
     * Updates every row whose road matches and returns the number of rows changed. flag is not
     * read.
     */
    public static int setConfigure(boolean flag,String road,ConfigureEntity configureEntity) {
        // A return of 0 means no row had that road.
        int count = configureEntity.updateAll("road = ?", road);
        Log.d(TAG, "----setConfigure----");
        return count;
    }
    public static ConfigureEntity getConfigure(String road) {
        Log.d(TAG, "----getConfigure--road--"+road);
        List<ConfigureEntity> configureEntities = DataSupport.where("road = ?", road)
                .find(ConfigureEntity.class);
        ConfigureEntity result = null;
        // Duplicate roads are not rejected here; the first row the query returns is used, and an
        // empty result gives null.
        if (configureEntities.size()>0){
            result = configureEntities.get(0);
        }  //从本地sqlite读取到设置参数
        return result;
    }
    public static RadianEntity getRadian(int radian) {
        Log.d(TAG, "----getRadian--radian--"+radian);
        // The int is turned into a string because the where arguments are strings.
        List<RadianEntity> radianEntities = DataSupport.where("radian = ?", radian+"")
                .find(RadianEntity.class);
        RadianEntity result = null;
        if (radianEntities.size()>0){
            result = radianEntities.get(0);
        }  //从本地sqlite读取到设置参数
        return result;
    }
    public static int getMedian(String road){
        Log.d(TAG, "----getMedian--road--"+road);
        // Each getter repeats the whole query, so a caller needing several values reads the same
        // row several times.
        ConfigureEntity configureEntity = getConfigure(road);
        int median = 0;
        if (configureEntity != null){
            median = configureEntity.getMedian();
        }
        return median;
    }
    public static int getPositiveRudder(String road){
        Log.d(TAG, "----getPositiveRudder----");
        ConfigureEntity configureEntity = getConfigure(road);
        int positiverudder = 90;
        if (configureEntity != null){
            positiverudder = configureEntity.getPositiverudder();
        }
        return positiverudder;
    }
    public static int getNegativeRudder(String road){
        Log.d(TAG, "----getNegativeRudder--order--"+road);
        ConfigureEntity configureEntity = getConfigure(road);
        int negativerudder = 90;
        if (configureEntity != null){
            negativerudder = configureEntity.getNegativerudder();
        }
        return negativerudder;
    }
    public static int getDisjunctor(String road) {
        Log.d(TAG, "----getDisjunctor--road--"+road);
        ConfigureEntity configureEntity = getConfigure(road);
        int disjunctor = 1;
        if (configureEntity != null){
            disjunctor = configureEntity.getDisjunctor();
        }
        return disjunctor;
    }
}
