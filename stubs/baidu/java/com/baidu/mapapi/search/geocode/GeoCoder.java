// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Geocodes from a small table of places shipped with the stand-in (no network). The answer is
 * delivered later on the main looper, as a network answer would be.
 *
 * A request matches a landmark when the address contains its name (and the city, if given, is
 * the landmark's city); it matches a city centre when the city is known and the address is empty
 * or the city's name itself, or the city is empty and the address is a city's name. Anything
 * else is answered with RESULT_NOT_FOUND.
 */
public class GeoCoder {

    /** {city, landmark or null for the city centre, latitude, longitude} */
    private static final Object[][] PLACES = {
            {"北京", null, 39.9151, 116.4040},
            {"上海", null, 31.2304, 121.4737},
            {"广州", null, 23.1291, 113.2644},
            {"深圳", null, 22.5431, 114.0579},
            {"杭州", null, 30.2741, 120.1551},
            {"南京", null, 32.0603, 118.7969},
            {"成都", null, 30.5728, 104.0668},
            {"武汉", null, 30.5928, 114.3055},
            {"西安", null, 34.3416, 108.9398},
            {"重庆", null, 29.5630, 106.5516},
            {"天津", null, 39.0842, 117.2010},
            {"苏州", null, 31.2990, 120.5853},
            {"北京", "天安门", 39.9087, 116.3975},
            {"北京", "故宫", 39.9163, 116.3972},
            {"上海", "外滩", 31.2400, 121.4900},
            {"上海", "东方明珠", 31.2397, 121.4998},
            {"杭州", "西湖", 30.2425, 120.1500},
            {"广州", "广州塔", 23.1066, 113.3245},
            {"西安", "大雁塔", 34.2192, 108.9642},
            {"成都", "春熙路", 30.6570, 104.0800},
            {"武汉", "黄鹤楼", 30.5446, 114.3020},
            {"南京", "夫子庙", 32.0205, 118.7880},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult(lookup(option.city, option.address));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener and any answer not yet delivered. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static LatLng lookup(String cityText, String addressText) {
        String city = cityName(cityText);
        String address = addressText == null ? "" : addressText.trim();
        for (Object[] p : PLACES) {
            if (p[1] != null && address.contains((String) p[1]) && (city.isEmpty() || city.equals(p[0]))) {
                return new LatLng((Double) p[2], (Double) p[3]);
            }
        }
        String addressCity = cityName(address);
        for (Object[] p : PLACES) {
            if (p[1] == null && (city.isEmpty() ? addressCity.equals(p[0])
                    : city.equals(p[0]) && (address.isEmpty() || addressCity.equals(p[0])))) {
                return new LatLng((Double) p[2], (Double) p[3]);
            }
        }
        return null;
    }

    /** Trims the text and drops a trailing "市" (city), so "北京市" and "北京" match. */
    private static String cityName(String text) {
        String s = text == null ? "" : text.trim();
        return s.endsWith("市") ? s.substring(0, s.length() - 1) : s;
    }
}
