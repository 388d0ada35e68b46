/*
 * Process-wide mutable settings held in static fields. BDLocationModule writes them from
 * JavaScript options, and they stay in effect across later calls. Four colour strings for path
 * stages sit alongside them.
 */
package com.ralvodex.uniplugin_bdmap;

public class Constance {

    /**
     * Milliseconds. The module multiplies caller seconds by 1000.
     */
    public static int locationInterval = 10 * 1000;  //定位时间间隔默认10秒
    public static int locationTimeout = 5 * 1000;  //超时时间
    public static int reGeocodeTimeout = 5 * 1000; //地理位置超时时间
    public static  boolean isNeedAddress = false; //是否需要返回逆地址
    public static  boolean openGps = false; //是否开启GPS
    public static  boolean openGnss = false;
    public static String  coorType="bd09ll"; //百度地图坐标系

    /**
     * Hex RGB colour strings for the stages.
     */
    public static String firstStage = "#00ff00";
    public static String secondStage = "#0000FF";
    public static String thirdStage = "#800080";
    public static String otherStage = "#FF0000";

}
