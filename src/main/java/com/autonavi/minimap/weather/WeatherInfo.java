/*
 * Holds one day's forecast as public string fields, with no logic of its own. WeatherActivity's
 * list reads day, week, qttq, yjwd, btwd and the three allday small icon URLs.
 */
package com.autonavi.minimap.weather;

/**
 * 天气预报信息
 * 
 */
public class WeatherInfo {
    /**
     * The list shows the last two characters of this as the day of month.
     */
    public String day;
    /**
     * When null or empty, the list shows btwd alone instead of a range.
     */
    public String yjwd;
    public String btwd;
    public String bttq;
    public String qttq;
    public String yjtq;
    public String yjfx;
    public String btfx;
    public String qtfx;
    public String yjfl;
    public String btfl;
    public String qtfl;
    public String allday_image_small;
    public String allday_image_small_day;
    public String allday_image_small_night;
    public String allday_image_big;
    public String allday_image_big_day;
    public String allday_image_big_night;
    public String day_image_small;
    public String day_image_big;
    public String night_image_small;
    public String night_image_big;
    public String wrzs;
    public String cyzs;
    public String xczs;
    public String lyzs;
    public String zwx;
    public String gmzs;
    public String ydzs;
    public String ylzs;
    public String ktzs;
    public String week;
}
