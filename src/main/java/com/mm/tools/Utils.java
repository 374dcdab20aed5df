/*
 * Static helpers for the app: formatting and parsing dates with seven fixed patterns, turning
 * millisecond spans into remaining-time text, date arithmetic and comparison, a stored screen
 * size, a background re-login, and straight-line distance from the device location held in
 * MeiMeiApplication. The numbered helpers pair up by pattern, so parseDateN and formatStringN both
 * use sdfN. Each of the parseDateN methods returns null on a parse failure, while stringToDate
 * throws. The formatters are static single instances shared by every caller.
 */
package com.mm.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.mm.meimei.MeiMeiApplication;
import com.mm.net.HttpMeiMeiClient;
import com.mm.view.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Suppresses the lint check for SimpleDateFormat created without an explicit Locale, so output
 * follows the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {
	
	// 屏幕高和宽
	private static int screenHeight = 0;
	/**
	 * Stays 0 until the setters are called; nothing in this class measures the screen.
	 */
	private static int screenWidth = 0;
	
	/**
	 * sdf1 through sdf7 back the numbered parse and format helpers; the digit in each method name
	 * selects the pattern.
	 */
	private static final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
    private static final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat sdf4 = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat sdf6 = new SimpleDateFormat("E, yyyy.MM.dd");
    private static final SimpleDateFormat sdf7 = new SimpleDateFormat("HH:mm");
	
	
	/**
	 * 将long 类型时间转化成"yyyy-MM-dd HH:mm" 格式的字符
	 * @param mills
	 * @return
	 */
	public static String formatDateStr(final long mills){
		// Same pattern as formatString2; the input is milliseconds since the epoch.
		return sdf2.format(new Date(mills));
		
	}
	
	/**
	 * 解析时间字符串成date
	 * @param dateStr
	 * @return
	 */
	public static Date parseDate1(String dateStr){
		// A non-matching string prints a stack trace and returns null, so callers must check for
		// null; parsing only needs a matching prefix of the text.
		Date result = null;
		try {
			result = sdf1.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same behaviour as parseDate1, using sdf2.
	 */
	public static Date parseDate2(String dateStr){
        Date result = null;
        try {
            result = sdf2.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * A time-only pattern, so the resulting Date falls on the epoch day in the default time zone.
     */
    public static Date parseDate3(String dateStr){
        Date result = null;
        try {
            result = sdf3.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static Date parseDate4(String dateStr){
        Date result = null;
        try {
            result = sdf4.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static Date parseDate5(String dateStr){
        Date result = null;
        try {
            result = sdf5.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The E field matches day names in the default locale.
     */
    public static Date parseDate6(String dateStr){
        Date result = null;
        try {
            result = sdf6.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Time-only like parseDate3, with no seconds.
     */
    public static Date parseDate7(String dateStr){
        Date result = null;
        try {
            result = sdf7.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
	 * 将Date类型时间转化成"yyyy年MM月dd日HH时mm分" 格式的字符
	 * @param date
	 * @return
	 */
	public static String formatString1(Date date){
		return sdf1.format(date);
	}
	
	/**
     * 将Date类型时间转化成"yyyy-MM-dd HH:mm" 格式的字符
     * @param date
     * @return
     */
    public static String formatString2(Date date){
        return sdf2.format(date);
    }
    
    /**
     * HH:mm:ss
     * @param date
     * @return
     */
    public static String formatString3(Date date){
        return sdf3.format(date);
    }
    
    /**
     * yyyy-MM-dd
     * @param date
     * @return
     */
    public static String formatString4(Date date){
        return sdf4.format(date);
    }
    
    /**
     * yyyy-MM-dd HH:mm:ss
     * @param date
     * @return
     */
    public static String formatString5(Date date){
        return sdf5.format(date);
    }
    
    /**
     * E, yyyy.MM.dd 
     * @param date
     * @return
     */
    public static String formatString6(Date date){
        return sdf6.format(date);
    }
    
    /**
     * HH:mm
     * @param date
     * @return
     */
    public static String formatString7(Date date){
        return sdf7.format(date);
    }
	
	/**  
	 * 将字符串转为时间格式  
	 * @param strTime  
	 * @param formatType "yyyy-MM-dd HH:mm"等
	 * @return 
	 * @throws ParseException  
	 */  
	public static Date stringToDate(String strTime, String formatType) throws ParseException {   
	    // A fresh formatter is built for each call and ParseException propagates, unlike the
	    // parseDateN helpers.
	    SimpleDateFormat formatter = new SimpleDateFormat(formatType);  
	    return formatter.parse(strTime);  
	}  
	
	/** 
	 * 将时间转换为时间戳 
	 * @param date 
	 * @return 
	 */  
	public static long dateToLong(Date date)  {
	    // Throws NullPointerException on a null date.
	    return date.getTime();
	}


	/**
	 * 获取当前日期yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getCurrentDate(){
		Date date = new Date();
		// Same pattern as sdf5, but uses a new instance per call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
	/**
	 * 获取当前时间戳
	 * @return
	 */
	public static long getCurrentTimes(){
        Date date = new Date();
        return date.getTime();
    }
	
	/*
	 * 毫秒转化成时间
	 */
	public static String formatDuring(final long mss) {
        // Splits the span with division and remainder, then prints from the largest non-zero unit
        // down. For example, 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, which gives the
        // full form. Spans under one second, zero or negative, fall through to the ended text.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return (days > 0)?(days + "天 "+hours + "小时 "+ minutes + "分"+ seconds+" 秒 "):
                ((hours > 0)?(hours + "小时 "+ minutes + "分"+ seconds+"秒 "):
                    ((minutes > 0)?(minutes + "分"+ seconds+"秒 "):
                        ((seconds > 0 )?(seconds+"秒 "):"已结束")));
    }
	
	/*
	 * 获取Date剩余时间
	 */
	public static String formatRemainingTime(Date begin,Date end) {
        // The result is positive only when end is after begin; otherwise formatDuring returns its
        // ended text.
        long mss = end.getTime() - begin.getTime();
        return formatDuring(mss);
    }
	
	/*
     * 毫秒转化成时间
     */
    public static String formatDuring2(final long mss) {
        // Shows only the largest unit, so 3 days and 5 hours gives just the day count. Spans of
        // 100 days or more give a fixed label, and spans under one second give the expired text.
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        return (days >= 100 )?"有效":
                ((days > 0 && days<100 )?(days + "天 "):
                    ((hours > 0)?(hours + "小时 "):
                        ((minutes > 0)?(minutes + "分"):
                            ((seconds > 0 )?(seconds+"秒 "):"已过期"))));
    }
    
    /*
     * 获取Date剩余时间
     */
    public static String formatRemainingTime2(Date begin,Date end) {
        // Same as formatRemainingTime, but uses the coarser formatDuring2 output.
        long mss = end.getTime() - begin.getTime();
        return formatDuring2(mss);
    }
	
	 /**
     * 时间加减
     * @param time 被操作的时间
     * @param format 时间格式
     * @param dateType 1-年，2-月，3，天，4，时，5，分
     * @param num 加减
     */
    public static String timeAddAndSubtract(String time, String format, int dateType, int num){
        // If parsing fails, the calendar keeps the current time, so the result is now shifted by
        // num. A negative num subtracts, and a dateType outside 1–5 leaves the time unchanged. For
        // example, "10:00" with format "HH:mm", dateType 5 and num 90 gives "11:30".
        Calendar rightNow = Calendar.getInstance();
        SimpleDateFormat asf = new SimpleDateFormat(format);
        try {
            rightNow.setTime(asf.parse(time));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        switch(dateType){
        case 1:
            rightNow.add(Calendar.YEAR, num);
            break;
        case 2:
            rightNow.add(Calendar.MONTH, num);
            break;
        case 3:
            rightNow.add(Calendar.DAY_OF_YEAR, num);
            break;
        case 4:
            rightNow.add(Calendar.HOUR_OF_DAY, num);
            break;
        case 5:
            rightNow.add(Calendar.MINUTE, num);
        }
        Date newTime = rightNow.getTime();
        return asf.format(newTime);
    }
    
    /** 
     * 计算两个日期相隔的天数
     * @param date1 开始时间
     * @param date2 结束时间
     * @return  相隔天数 大于0的话date2在date1之后
     */
    public static int daysBetween(Date date1, Date date2) {
        // Divides the millisecond difference by 86400000 and truncates toward zero, so 47 hours
        // gives 1 and minus 47 hours gives -1.
        Calendar cal = Calendar.getInstance();  
        cal.setTime(date1);  
        long time1 = cal.getTimeInMillis();               
        cal.setTime(date2);      
        long time2 = cal.getTimeInMillis();           
        long between_days = (time2 - time1) / (1000 * 60 * 60 * 24);
        return Integer.parseInt(String.valueOf(between_days));    
    }
	
	
	/**
	 * 比较日期大小
	 * @param date1
	 * @param date2
	 * @return  date1的时间比date2要大 为true,否则为false
	 */
	public static boolean compareDate(Date date1,Date date2){
		 // Strictly later only; equal times return false.
		 long time1 = date1.getTime();
	     long time2 = date2.getTime();
	     if (time1>time2){
	      	 return true;
	     }
	     return false;
	}
	
	public static int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Process-wide values shared by every caller through these statics.
	 */
	public static void setScreenHeight(int screenHeight) {
		Utils.screenHeight = screenHeight;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		Utils.screenWidth = screenWidth;
	}
	
	/**
	 * 重新登录
	 * @param context
	 */
	public static void outLogin(Context context){
		// Logs in again on a background thread with the stored phone number and password. A result
		// of 0 counts as success and resets sessionCode to 0. The dialog is dismissed on success,
		// on failure and on any exception.
		final MyProgressDialog dialog = MyProgressDialog.createDialog(context);
		dialog.show();
		new Thread(){
            @Override
            public void run() {
                try {
                    final int msgCode = HttpMeiMeiClient.getInstance().login(MeiMeiApplication.getInstance().user.getPhoneNo(),
                                            MeiMeiApplication.getInstance().user.getUserPwd());
                    dialog.dismiss();
                    if(msgCode==0){
                        MeiMeiApplication.sessionCode = 0;
                        Log.d("Utils", "重新登录成功。。。");
                    }else{
                        Log.d("Utils", "重新登录失败。。。");
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                    e.printStackTrace();
                    Log.d("Utils", "重新登录失败。。。");
                }
                
            }
		}.start();
	}
	
	/**
	 * 计算距离
	 * @param longitude 经度
	 * @param latitude 纬度
	 */
	 public static String computeDistance(String longitude, String latitude){
        // Returns "0" with no unit when either string is null or empty. LatLng takes latitude
        // first, so the arguments are swapped relative to this method's parameter order. The
        // distance is in metres; for example, 1534.2 gives "1.5km" and 850 gives "850.0m". A
        // non-numeric string throws NumberFormatException.
        String distance = "0";
        LatLng latlngBegin = new LatLng(MeiMeiApplication.latitude, MeiMeiApplication.longitude);
        if(!"".equals(longitude) && longitude!=null && !"".equals(latitude) && latitude!=null){
            LatLng latlngEnd = new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
            float f = AMapUtils.calculateLineDistance(latlngBegin, latlngEnd);
            if(f>1000){
                distance = String.format("%.1f", f/1000) + "km";
            }else{
                distance = String.format("%.1f", f)+"m";
            }
        }
        return distance;
    }
	
}
