/*
 * Registers the device with the server through a POST request and reads back the device id the
 * server assigns. buildParams collects brand, model, a tablet-or-mobile type, the OS name and
 * version, and a uuid. That uuid is the logged-in user's when one is set, otherwise a device-level
 * one. parseResponse takes the id from the nested "device" object. getDeviceType decides from the
 * screen layout first and only probes telephony properties for smaller screens.
 */
package com.netease.mpay.oversea.gameconfig;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.mpay.oversea.common.util.DeviceUtils;
import com.netease.mpay.oversea.core.SdkManager;
import com.netease.mpay.oversea.net.api.ApiRequest;
import com.netease.mpay.oversea.net.api.DeviceInitResponse;
import com.netease.mpay.oversea.net.param.RequestParam;
import com.netease.mpay.oversea.net.param.StringParam;

public class DeviceInitApi extends ApiRequest<DeviceInitResponse> {
    public DeviceInitApi() {
        super(ApiRequest.POST, "/api/devices/init");
    }

    /**
     * A large or extra-large screen layout is a tablet outright. A smaller screen counts as mobile
     * only if hasBaseband finds a radio, so a phone-sized device without telephony is reported as
     * "tablet".
     */
    private String getDeviceType(Context context) {
        boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            return "tablet";
        }

        return hasBaseband() ? "mobile" : "tablet";
    }

    /**
     * Returns true when either telephony property is non-blank. Any reflection failure is
     * swallowed and leaves false, which makes getDeviceType answer "tablet".
     */
    private boolean hasBaseband() {
        boolean hasBaseband = false;
        try {
            // Reads the telephony properties through the hidden SystemProperties API
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The Class object is passed as the receiver, which a static method ignores. The empty
            // second argument is the default returned when the property is unset, so trim() does
            // not see null here.
            String baseband = (String) (get.invoke(c, "gsm.version.baseband", ""));
            String ril = (String) (get.invoke(c, "gsm.version.ril-impl", ""));
            if (!baseband.trim().equals("") || !ril.trim().equals("")) {
                hasBaseband = true;
            }
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
        return hasBaseband;
    }

    @Override
    protected DeviceInitResponse parseResponse(Context context, JSONObject rawResponse) throws JSONException {
        JSONObject device = getJSONObject(rawResponse, "device");
        return new DeviceInitResponse(getString(device, "id"));
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        String deviceBrand = Build.BRAND;
        // BRAND and MODEL are guarded to empty strings; system_version below is passed as
        // Build.VERSION.RELEASE without a guard.
        params.add(new StringParam("device_brand", deviceBrand == null ? "" : deviceBrand));
        String deviceModel = Build.MODEL;
        params.add(new StringParam("device_name", deviceModel == null ? "" : deviceModel));
        params.add(new StringParam("device_type", getDeviceType(context)));
        // device_name and device_model both carry Build.MODEL.
        params.add(new StringParam("device_model",deviceModel ==null?"":deviceModel));
        params.add(new StringParam("system_name", "Android"));
        String userUuid= SdkManager.getInstance().getUserUuid();
        // A null or empty user uuid (for example, before login) falls back to the device uuid from
        // DeviceUtils.
        params.add(new StringParam("uuid", TextUtils.isEmpty(userUuid)?DeviceUtils.getDeviceUuid(context):userUuid));
        params.add(new StringParam("system_version", Build.VERSION.RELEASE));
        return params;
    }
}
