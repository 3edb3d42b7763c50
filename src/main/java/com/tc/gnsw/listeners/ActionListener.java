/*
 * Handles the location SDK's results for waybill start, stop, pause and restart actions, reports
 * them to a web page through JavaScript calls on an X5WebView, and keeps a static pool of active
 * waybills. In onSuccess, a true flag reports to the page and grows or shrinks the pool by action
 * type. A false flag rebuilds the pool from database rows, or stores the notes when the table is
 * empty, and then starts a ticker thread. Every minute that thread posts UPDATE to the handler,
 * which resends each pooled note through LocationOpenApi.send. sendInterfaceToDJ writes the
 * returned notes back to the database and the pool. The pool and the Context used for sending are
 * static, so all instances share them, and sending happens only after some instance was built with
 * a Context.
 */
package com.tc.gnsw.listeners;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;
import com.tc.gnsw.AppApplication;
import com.tc.gnsw.db.DatabaseHelper;
import com.tc.gnsw.entity.DataModel;
import com.tc.gnsw.entity.DataPollModel;
import com.tc.gnsw.utils.SharedPreferencesUtil;
import com.tc.gnsw.webview.X5WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class ActionListener implements OnResultListener {
    /**
     * Static pool shared by every instance and walked by the minute tick; stop and pause swap in a
     * new list rather than editing this one.
     */
    private static List<DataPollModel> dataList = new ArrayList<>();
    /**
     * Notes that sendType reports; element 0 supplies the driver name and vehicle number.
     */
    private List<ShippingNoteInfo> shippingNoteInfos = new ArrayList<>();
    private String vechicleNumber;
    private String driverName;
    private String remark;
    /**
     * Message code the ticker thread posts and the handler acts on.
     */
    public static final int UPDATE = 1;
    private LatLonPoint latLonPoint = null;
    private RegeocodeQuery query = null;
    /**
     * Null when built with the Context or no-argument constructor; page callbacks and the flag
     * branch of onSuccess need it.
     */
    X5WebView mWebView;
    /**
     * Static, so the value set by the Context constructor serves every instance; sendInterfaceToDJ
     * sends nothing while it is null.
     */
    private static Context context;
    /**
     * Only the seven-argument constructor sets this; onSuccess compares it with equals in the flag
     * branch.
     */
    private String type;

    /**
     * A false flag sends onSuccess down the database and pool path.
     */
    public ActionListener() {
        flag = false;
    }

    /**
     * Writes the static context, so instances created earlier or later also send with this
     * Context.
     */
    public ActionListener(Context context) {
        Log.i("TAG", "ActionListener: " + context);
        this.context = context;
    }

    public ActionListener(X5WebView mWebView) {
        this.mWebView = mWebView;
        flag = false;
    }

    /**
     * A true flag selects the page-reporting branch of onSuccess.
     */
    public ActionListener(boolean flag, X5WebView mWebView) {
        this.flag = flag;
        this.mWebView = mWebView;
    }

    public ActionListener(boolean flag, String vechicleNumber, String driverName, String remark, X5WebView mWebView, String type, List<ShippingNoteInfo> shippingNoteInfos) {
        this.flag = flag;
        this.mWebView = mWebView;
        this.vechicleNumber = vechicleNumber;
        this.driverName = driverName;
        this.remark = remark;
        this.type = type;
        this.shippingNoteInfos = shippingNoteInfos;
    }

    /**
     * Chooses the branch in onSuccess: true reports to the page and applies the action type, false
     * works from the database.
     */
    private boolean flag;

    /**
     * Created without a Looper argument, so it handles messages on the thread that built this
     * instance; on UPDATE it resends every pooled note one by one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == UPDATE) {
                for (DataPollModel pollModel : dataList) {
                    // The incremented count is only logged; the stored count is set back to 0 on
                    // every tick.
                    int count = pollModel.getCount();
                    count++;
                    Log.i("handleMessage", JSONObject.toJSONString(pollModel));
                    Log.i("TAG", "handleMessage1: " + pollModel.getShippingNoteInfo().getInterval());
                    Log.i("TAG", "handleMessage1: " + count);
                    pollModel.setCount(0);
                    // A null or empty remark is sent as "", and vehicle and driver come from each
                    // entry's own note.
                    sendInterfaceToDJ(new ShippingNoteInfo[]{pollModel.getShippingNoteInfo()}, pollModel.getShippingNoteInfo().getVehicleNumber(), pollModel.getShippingNoteInfo().getDriverName(), (TextUtils.isEmpty(pollModel.getRemark()) ? "" : pollModel.getRemark()), mWebView);
                }
                super.handleMessage(msg);
            }
        }
    };


    @Override
    public void onSuccess(List<ShippingNoteInfo> list) {
        // The received list replaces shippingNoteInfos, so sendType reports these notes.
        this.shippingNoteInfos = list;
        String json = JSONObject.toJSONString(list);
        Log.i("ActionListener", "onSuccess: 烦恼哈哈哈=" + json);
        // The read link is opened before queryAll runs in either branch.
        DatabaseHelper helper = DatabaseHelper.getInstance(AppApplication.instance);
        helper.openReadLink();
        if (flag && ObjectUtils.isNotEmpty(mWebView)) {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(mWebView.getContext(), "SP_TOKEN");
            String appCurrentInfo = preferencesUtil.getString("AMAP_CURRENT_INFO", "");
            String address = preferencesUtil.getString("MAP_ADDRESS", "");
            // The WebView's context is cast to Activity, so the view must be created with an
            // Activity.
            boolean locationEnabled = isLocationEnabled((Activity) mWebView.getContext());
            // An empty MAP_ADDRESS defers the page call to getAddress. Otherwise the page is told
            // at once, with AMAP_CURRENT_INFO only when location is on. For example, location off
            // and a stored address give setActionResult(true,'','<json>').
            if (locationEnabled) {
                if (TextUtils.isEmpty(address)) {
                    getAddress("true", json, "");
                } else {
                    mWebView.loadUrl("javascript:setActionResult(" + true + ",'" + jsString(appCurrentInfo) + "','" + jsString(json) + "')");
                }
            } else {
                if (TextUtils.isEmpty(address)) {
                    getAddress("true", json, "");
                } else {
                    mWebView.loadUrl("javascript:setActionResult(" + true + ",'','" + jsString(json) + "')");
                }
            }
            // sendType runs before the pool changes and reports the list just received.
            if (type.equals("start")) {
                sendType("start");
                // Each started waybill enters the pool once, with its own numbers
                for (ShippingNoteInfo info : list) {
                    if (!isPooled(info)) {
                        dataList.add(new DataPollModel(info.getShippingNoteNumber(), info.getSerialNumber(), info, remark));
                    }
                }
            } else if (type.equals("stop")) {
                sendType("stop");
                // Survivors are copied into a new list so nothing is removed from dataList while
                // it is being iterated.
                List<DataPollModel> dataPollModels = new ArrayList<>();
                // Exactly the listed waybills leave the pool; the rest stay, once each
                for (DataPollModel model : dataList) {
                    if (!isListed(model, list)) {
                        dataPollModels.add(model);
                    }
                }
                dataList = dataPollModels;
            } else if (type.equals("pause")) {
                sendType("pause");
                List<DataPollModel> dataPollModels = new ArrayList<>();
                // Exactly the listed waybills leave the pool; the rest stay, once each
                for (DataPollModel model : dataList) {
                    if (!isListed(model, list)) {
                        dataPollModels.add(model);
                    }
                }
                dataList = dataPollModels;
            } else if (type.equals("restart")) {
                sendType("restart");
                // A restart rebuilds pool entries only from stored rows whose serial and shipping
                // note numbers both match and that are not pooled yet. Each entry keeps the remark
                // stored with its row.
                List<DataModel> pollModels = helper.queryAll();
                // Every stored row is compared with every received note, so the cost is rows times
                // notes.
                for (DataModel model : pollModels) {
                    for (ShippingNoteInfo shippingNoteInfo : list) {
                        if (model.getSerialNumber().equals(shippingNoteInfo.getSerialNumber()) && model.getShippingNoteNumber().equals(shippingNoteInfo.getShippingNoteNumber()) && !isPooled(shippingNoteInfo)) {
                            dataList.add(new DataPollModel(model.getShippingNoteNumber(), model.getSerialNumber(), shippingNoteInfo, model.getRemark()));
                        }
                    }
                }
            }
        } else {

            // Stored rows are matched on shipping note number alone, and the serial number is
            // taken from the fresh info. A waybill already in the pool is not added again.
            List<DataModel> pollModels = helper.queryAll();
            String json1 = JSONObject.toJSONString(pollModels);
            String json2 = JSONObject.toJSONString(list);
            Log.i("ActionListener", "onSuccess: 全部=" + json1);
            Log.i("ActionListener", "onSuccess: 烦恼会=" + json2);
            // With an empty table the received notes are stored as rows and nothing enters the
            // pool on this call. For example, an empty database and two notes give two inserted
            // rows and an unchanged pool.
            if (pollModels != null && pollModels.size() > 0) {
                for (DataModel model : pollModels) {
                    for (ShippingNoteInfo shippingNoteInfo : list) {
                        if (model.getShippingNoteNumber().equals(shippingNoteInfo.getShippingNoteNumber()) && !isPooled(shippingNoteInfo)) {
                            dataList.add(new DataPollModel(model.getShippingNoteNumber(), shippingNoteInfo.getSerialNumber(), shippingNoteInfo, model.getRemark()));
                        }
                    }
                }
            } else {
                List<DataModel> dataModels = new ArrayList<>();
                for (ShippingNoteInfo shippingNoteInfo : list) {
                    String s = JSONObject.toJSONString(shippingNoteInfo);
                    dataModels.add(new DataModel(shippingNoteInfo.getShippingNoteNumber(), shippingNoteInfo.getSerialNumber(), s));
                }
                helper.insert(dataModels);
            }

            // mThread belongs to this instance and loops forever once started, so the isAlive
            // check prevents a second start on it. Each instance that reaches here runs its own
            // ticker over the shared pool.
            if (!mThread.isAlive()) {
                mThread.start();
            }
        }
    }


    /**
     * A note counts as pooled when an entry matches both its serial number and its shipping note
     * number.
     */
    private static boolean isPooled(ShippingNoteInfo info) {
        for (DataPollModel model : dataList) {
            if (isListed(model, Collections.singletonList(info))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an empty list; equals is called on each note's numbers, so those must be
     * non-null.
     */
    private static boolean isListed(DataPollModel model, List<ShippingNoteInfo> list) {
        for (ShippingNoteInfo info : list) {
            if (info.getSerialNumber().equals(model.getSerialNumber()) && info.getShippingNoteNumber().equals(model.getShippingNoteNumber())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFailure(String code, String message) {
        Log.i("ActionListener", "onFailure:code=" + code + "-----message=" + message);


        // A toast appears only for this one code; every failure is still logged and reported to
        // the page.
        if (code.equals("110001")) {
            Toast.makeText(AppApplication.instance, "code=" + code + ",message=" + message, Toast.LENGTH_SHORT).show();
        }


        if (ObjectUtils.isNotEmpty(mWebView)) {
            SharedPreferencesUtil util = new SharedPreferencesUtil(mWebView.getContext(), "SP_TOKEN");
            String address = util.getString("MAP_ADDRESS", "");
            String appCurrentInfo = util.getString("AMAP_CURRENT_INFO", "");
            boolean locationEnabled = isLocationEnabled((Activity) mWebView.getContext());
            if (locationEnabled) {
                ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(address)) {
                            getAddress("false", code, message);
                        } else {
                            mWebView.loadUrl("javascript:setActionResult(" + false + ",'" + jsString(appCurrentInfo) + "','" + jsString(code + message) + "')");
                        }
                    }
                });

            } else {
                ((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(address)) {
                            getAddress("false", code, message);
                        } else {
                            mWebView.loadUrl("javascript:setActionResult(" + false + ",'','" + jsString(code + message) + "')");
                        }
                    }
                });
            }
        }
    }

    /**
     * The type is pasted into the script unquoted as a JavaScript literal, and s and s1 are joined
     * into the third argument.
     */
    private void getAddress(String type, String s, String s1) {
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(mWebView.getContext(), "SP_TOKEN");
        final String latitude = preferencesUtil.getString("Latitude", "");
        final String Longitude = preferencesUtil.getString("Longitude", "");
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(Longitude)) {
            // Double.valueOf throws NumberFormatException if a stored coordinate is not numeric.
            latLonPoint = new LatLonPoint(Double.valueOf(latitude), Double.valueOf(Longitude));
        }
        // Each call builds a new GeocodeSearch with its own listener, so earlier searches keep
        // answering to their own callbacks.
        GeocodeSearch geocodeSearch = new GeocodeSearch(mWebView.getContext());
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                // The reverse geocode that getFromLocationAsyn asks for answers here. Only result
                // code 1000 with an address calls the page. Any other result leaves the page
                // without a callback.
                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                    RegeocodeAddress geocodeAddress = regeocodeResult.getRegeocodeAddress();
                    if (geocodeAddress != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(geocodeAddress.getProvince());
                        stringBuffer.append(geocodeAddress.getCity());
                        stringBuffer.append(geocodeAddress.getDistrict());
                        stringBuffer.append("@");
                        stringBuffer.append(latitude);
                        stringBuffer.append("@");
                        stringBuffer.append(Longitude);
                        mWebView.loadUrl("javascript:setActionResult(" + type + ",'" + jsString(stringBuffer.toString()) + "','" + jsString(s + s1) + "')");
                        System.out.println(stringBuffer.toString());
                        Log.d("地址解析", stringBuffer.toString());
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
            }
        });

        // latLonPoint and query are fields, so with empty coordinates the previous call's query is
        // sent again. If there was no earlier call, nothing is queried and the page gets no
        // callback.
        if (latLonPoint != null) {
            // GeocodeSearch.GPS marks the point as GPS coordinates.
            query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.GPS);
        }
        if (query != null) {
            geocodeSearch.getFromLocationAsyn(query);
        }

    }

    /**
     * Payload for the page's setCurrentInformation call; sendType serializes it with fastjson.
     */
    private class Information {
        private String remark;
        private String driverName;
        private String localAddress;
        private String longitude;
        private String address;
        private String vehicleNumber;
        private String latitude;
        private String type;
        /**
         * Holds the notes as JSON text, so the serialized payload nests JSON inside a string
         * field.
         */
        private String shippingNoteInfos;

        public Information(String remark, String driverName, String localAddress, String longitude, String address, String vehicleNumber, String latitude, String type, String shippingNoteInfos) {
            this.remark = remark;
            this.driverName = driverName;
            this.localAddress = localAddress;
            this.longitude = longitude;
            this.address = address;
            this.vehicleNumber = vehicleNumber;
            this.latitude = latitude;
            this.type = type;
            this.shippingNoteInfos = shippingNoteInfos;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getDriverName() {
            return driverName;
        }

        public void setDriverName(String driverName) {
            this.driverName = driverName;
        }

        public String getLocalAddress() {
            return localAddress;
        }

        public void setLocalAddress(String localAddress) {
            this.localAddress = localAddress;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getVehicleNumber() {
            return vehicleNumber;
        }

        public void setVehicleNumber(String vehicleNumber) {
            this.vehicleNumber = vehicleNumber;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getShippingNoteInfos() {
            return shippingNoteInfos;
        }

        public void setShippingNoteInfos(String shippingNoteInfos) {
            this.shippingNoteInfos = shippingNoteInfos;
        }

        /**
         * Only for logging; the page receives the fastjson output, not this text.
         */
        @Override
        public String toString() {
            return "Information{" +
                    "remark='" + remark + '\'' +
                    ", driverName='" + driverName + '\'' +
                    ", localAddress='" + localAddress + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", address='" + address + '\'' +
                    ", vehicleNumber='" + vehicleNumber + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", type='" + type + '\'' +
                    ", shippingNoteInfos='" + shippingNoteInfos + '\'' +
                    '}';
        }
    }


    // Posts an UPDATE message once a minute to trigger the periodic upload
    private Thread mThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The loop has no exit. An interrupt is printed and the loop sleeps again.
            while (true) {
                try {
                    // 60000 ms, one tick per minute.
                    Thread.sleep(60 * 1000);
                    Message message = new Message();
                    message.what = UPDATE;
                    // The message is delivered on the handler's thread, so the sends run there and
                    // not on this thread.
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    /**
     * Sends the given notes through LocationOpenApi.send using the static context. The callbacks
     * save the result, tell the page with type "send" and refresh the pool.
     */
    public void sendInterfaceToDJ(ShippingNoteInfo[] shippingInfoArr, String vehicleNumber, String driverName, String remark, X5WebView webView) {
        Log.i("TAG", "sendInterfaceToDJ: 中间点上传中");
        if (context != null) {
            LocationOpenApi.send(context, vehicleNumber, driverName, remark, shippingInfoArr, new OnSendResultListener() {
                @Override
                public void onSuccess(List<ShippingNoteInfo> list) {
                    Log.i("TAG", "onSuccess: 中间点上传成功");
                    DatabaseHelper helper = DatabaseHelper.getInstance(context);
                    // The sent waybills replace shippingNoteInfos, so sendType reports them
                    shippingNoteInfos = list;
                    sendType("send");
                    // Saving the returned notes as rows lets a later database-path onSuccess
                    // rebuild the pool from them.
                    List<DataModel> pollModels = new ArrayList<>();
                    for (ShippingNoteInfo info : list) {
                        String s = JSONObject.toJSONString(info);
                        pollModels.add(new DataModel(info.getShippingNoteNumber(), info.getSerialNumber(), s));
                    }
                    helper.insert(pollModels);

                    // Each pool entry that matches on both numbers takes the returned note, so the
                    // next tick sends that version.
                    for (DataPollModel model : dataList) {
                        for (ShippingNoteInfo info : list) {
                            if (model.getSerialNumber().equals(info.getSerialNumber()) && model.getShippingNoteNumber().equals(info.getShippingNoteNumber())) {
                                model.setShippingNoteInfo(info);
                            }
                        }

                    }

                }

                @Override
                public void onFailure(String code, String errorMessage, List<ShippingNoteInfo> list) {
                    Log.i("TAG", "onFailure: 中间点上传失败" + code + "-------" + errorMessage);
                }
            });


        }
    }

    /**
     * Preconditions: this.shippingNoteInfos must hold at least one element, because driver and
     * vehicle come from element 0. Without a WebView the page is not told.
     */
    private void sendType(String type) {
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(AppApplication.instance, "SP_TOKEN");
        final String address = preferencesUtil.getString("MAP_ADDRESS", "");
        final String appCurrentInfo = preferencesUtil.getString("AMAP_CURRENT_INFO", "");
        final String latitude = preferencesUtil.getString("Latitude", "");
        final String Longitude = preferencesUtil.getString("Longitude", "");
        // The notes are serialized here and nested as a string field of the payload.
        String notesJson = JSONObject.toJSONString(this.shippingNoteInfos);
        // Argument order matters: MAP_ADDRESS goes into localAddress and AMAP_CURRENT_INFO into
        // address.
        Information information = new Information(remark, this.shippingNoteInfos.get(0).getDriverName(),
                address, Longitude, appCurrentInfo, this.shippingNoteInfos.get(0).getVehicleNumber(),
                latitude, type, notesJson);
        String s = JSONObject.toJSONString(information);
        if (ObjectUtils.isNotEmpty(mWebView)) {
            mWebView.loadUrl("javascript:setCurrentInformation('" + jsString(type) + "','" + jsString(s) + "')");
        }
    }

    public static String jsString(String value) {
        String text = String.valueOf(value);
        // Room for 16 extra characters covers a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Below KitKat, location counts as on when the allowed-providers setting is non-empty. From
     * KitKat on, it is on when LOCATION_MODE is not off, and a missing setting counts as off.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        } else {
            try {
                return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
