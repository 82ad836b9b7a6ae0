package cn.welrimex.amap_location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AMapLocationUtils {
    public static final String URL_H5LOCATION = "file:///android_asset/location.html";
    public static final String KEY_URL = "URL";
    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;
    
    private static SimpleDateFormat sdf = null;
    /**
     * The result is built by string concatenation. On success ret is "succ" and coordinates are
     * quoted strings. On error ret is "error" and px/py are the bare number 0. A null location
     * yields only {"locationTime": "..."}. Every branch ends with a comma, so locationTime can
     * always close the object.
     */
    public synchronized static String getLocationStr(AMapLocation location){
        StringBuffer sb = new StringBuffer();
        
        sb.append("{");
        //errCode等于0代表定位成功，其他的为定位失败
        if(null != location)
        {
        	if (location.getErrorCode() == 0) {
                sb.append("\"ret\":\"succ\",");
                sb.append("\"px\":\"" + location.getLongitude() + "\",");
                sb.append("\"py\":\"" + location.getLatitude() + "\",");
                sb.append("\"accuracy\":\"" + location.getAccuracy() + "\",");
                sb.append("\"country\":\"" + location.getCountry() + "\",");			// 获取国家
                sb.append("\"province\":\"" + location.getProvince() + "\",");	// 获取省份
                sb.append("\"cityname\":\"" + location.getCity() + "\",");			// 获取城市名
                sb.append("\"city\":\"" + location.getCityCode() + "\",");		// 获取城市编码
                sb.append("\"districtname\":\"" + location.getDistrict() + "\",");	// 获取区(县)名
                sb.append("\"district\":\"" + location.getAdCode() + "\",");		// 获取行政区编码
                sb.append("\"address\":\"" + location.getAddress() + "\",");
                sb.append("\"poiName\":\"" + location.getPoiName() + "\",");
        	}
        	else
        	{
        		sb.append("\"ret\":\"error\",");
                sb.append("\"px\":" + 0 + ",");
                sb.append("\"py\":" + 0 + ",");
                sb.append("\"errorCode\":\"" + location.getErrorCode() + "\",");
                sb.append("\"errorInfo\":\"" + location.getErrorInfo() + "\",");
                sb.append("\"errorDesc\":\"" + location.getLocationDetail() + "\",");
        	}
        }
        
        // This is the time the string is built, not the time of the fix.
        sb.append("\"locationTime\": \"" + formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")+"\"");
        sb.append("}");
        
        return sb.toString();
    }
    
    /**
     * 时间戳转一定格式的日期字符串
     * @param time 时间戳，单位：ms
     * @param strPattern 转出的字符串格式
     * @return 格式化后的时间
     */
    public synchronized static String formatUTC(long time, String strPattern) {
        if (TextUtils.isEmpty(strPattern))
        {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        // If construction fails, sdf stays null, "NULL" is returned, and the next call tries
        // again.
        if (sdf == null)
        {
            try
            {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            }
            catch (Throwable e)
            {
            }
        }
        else
        {
            // An invalid pattern here throws to the caller, because only the first construction is
            // inside the try.
            sdf.applyPattern(strPattern);
        }
        
        if(sdf == null)
        {
            return "NULL";
        }
        
        return sdf.format(time);
    }
}
