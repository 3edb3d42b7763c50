/*
 * Robolectric tests of waybill reporting: bridge calls carry a JSON list of waybills to the
 * LocationOpenApi stub, whose answers are posted to the main looper, so every call is followed by
 * idle(). What the page is told is read from the javascript: addresses recorded by the PageCalls
 * shadow. The pool is read from ActionListener's static dataList by reflection, and stored sends
 * come from DatabaseHelper. A map address and AMAP_CURRENT_INFO are saved before launch, and PLACE
 * comes back in each setActionResult call made with a place.
 */
package com.tc.gnsw.webview;

import static org.junit.Assert.*;

import android.os.Handler;
import android.webkit.WebView;

import com.tc.gnsw.AppTest;
import com.tc.gnsw.db.DatabaseHelper;
import com.tc.gnsw.entity.DataPollModel;
import com.tc.gnsw.listeners.ActionListener;
import com.tc.gnsw.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Waybill reporting through the bridge, the location SDK stand-in and ActionListener's pool.
 */
@Config(shadows = WaybillTest.PageCalls.class)
public class WaybillTest extends AppTest {

    /** Keeps every address the web view loads, so that each page call can be read. */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps ShadowWebView's own record of the last loaded address as well.
            super.loadUrl(url);
        }
    }

    /**
     * Address, latitude and longitude joined by @, as saved under AMAP_CURRENT_INFO.
     */
    private static final String PLACE = "广东省深圳市南山区@22.54@113.95";

    @Before
    public void locationIsKnown() {
        SharedPreferencesUtil token = prefs("SP_TOKEN");
        token.saveString("MAP_ADDRESS", "广东省深圳市南山区科技园");
        token.saveString("AMAP_CURRENT_INFO", PLACE);
        launch(true);
    }

    private static String waybills(String... numbers) {
        StringBuilder infos = new StringBuilder();
        for (String number : numbers) {
            // Every waybill uses serial 0000, so the stub keys them as number/0000, for example
            // A1/0000.
            infos.append(infos.length() > 0 ? "," : "").append("{\"shippingNoteNumber\":\"").append(number)
                    .append("\",\"serialNumber\":\"0000\",\"startCountrySubdivisionCode\":\"440305\",\"endCountrySubdivisionCode\":\"310115\","
                            + "\"startLongitude\":113.95,\"startLatitude\":22.54,\"endLongitude\":121.5,\"endLatitude\":31.2,"
                            + "\"startLocationText\":\"深圳\",\"endLocationText\":\"上海\",\"vehicleNumber\":\"粤B12345\",\"driverName\":\"张三\",\"interval\":\"60000\"}");
        }
        return "{\"driverName\":\"张三\",\"vehicleNumber\":\"粤B12345\",\"remark\":\"\",\"shippingNoteInfos\":[" + infos + "]}";
    }

    private List<String> pageCalls() {
        // Shadow.extract gives the PageCalls instance because the class-level @Config installs it
        // for WebView.
        return ((PageCalls) Shadow.extract(webView.getView())).urls;
    }

    private String pool() {
        StringBuilder numbers = new StringBuilder();
        // dataList is static, so it outlives any one listener and is shared by all of them.
        for (DataPollModel model : ReflectionHelpers.<List<DataPollModel>>getStaticField(ActionListener.class, "dataList")) {
            numbers.append(model.getShippingNoteNumber()).append(' ');
        }
        return numbers.toString().trim();
    }

    /** One tick of the re-send ticker, as a listener built like the app's own gets it each minute. */
    private void tick() {
        // A new listener's handler receives UPDATE; idle() then runs the re-send on the main
        // looper.
        Handler ticker = ReflectionHelpers.getField(new ActionListener(webView), "handler");
        ticker.sendEmptyMessage(ActionListener.UPDATE);
        idle();
    }

    private String last() {
        return pageCalls().get(pageCalls().size() - 1);
    }

    @Test
    public void startAnswersThePageAndPoolsEachWaybillOnce() {
        bridge.startInterfaceToDJ(waybills("A1", "A2"));
        idle();
        int n = pageCalls().size();
        // The answer to the page comes second to last: success, the place and the waybills as a
        // JSON array; then setCurrentInformation reports the start, naming the last waybill.
        assertTrue(pageCalls().get(n - 2).startsWith("javascript:setActionResult(true,'" + PLACE + "','[{"));
        assertTrue(last().startsWith("javascript:setCurrentInformation('start','{"));
        assertTrue(last().contains("张三") && last().contains("A2"));
        assertEquals("A1 A2", pool());

        bridge.startInterfaceToDJ(waybills("B1"));
        idle();
        assertEquals("A1 A2 B1", pool());

        // A1 is already running, so the stub refuses; the page gets its code 900004 directly
        // followed by the message, and the pool is unchanged.
        bridge.startInterfaceToDJ(waybills("A1"));
        idle();
        assertEquals("javascript:setActionResult(false,'" + PLACE + "','900004start: waybill A1/0000 is running')", last());
        assertEquals("A1 A2 B1", pool());

        // no remark is no hindrance; a waybill lacking a field is refused to the page
        bridge.startInterfaceToDJ(waybills("C1").replace("\"remark\":\"\"", "\"remark\":null"));
        idle();
        assertEquals("A1 A2 B1 C1", pool());
        // A missing interval fails while the waybills are read, and the page gets the parse
        // message with an empty place.
        bridge.startInterfaceToDJ(waybills("D1").replace(",\"interval\":\"60000\"", ""));
        idle();
        assertEquals("javascript:setActionResult(false,'','No value for interval')", last());

        // a listener without a web view still shows the SDK's 110001 failure
        new ActionListener().onFailure("110001", "定位失败");
        assertEquals("code=110001,message=定位失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tickResendsThePoolStoresItAndTellsThePage() {
        bridge.startInterfaceToDJ(waybills("A1", "A2"));
        idle();
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // a ticker built without a web view stores what it sends
        ReflectionHelpers.<Handler>getField(new ActionListener(), "handler").sendEmptyMessage(ActionListener.UPDATE);
        idle();
        // One stored row per pooled waybill.
        assertEquals(2, db.queryAll().size());
        tick();
        assertTrue(last().startsWith("javascript:setCurrentInformation('send','{"));
        assertTrue(last().contains("A2"));
        // A second send of A1/0000 still leaves one row for it, so the store updates rather than
        // adds.
        assertEquals(1, db.query("A1", "0000").size());
        assertEquals(2, db.queryAll().size());
    }

    @Test
    public void pauseStopAndRestartMoveExactlyTheListedWaybills() {
        bridge.startInterfaceToDJ(waybills("A1", "A2", "B1"));
        idle();
        tick();
        // Only the listed waybills leave the pool; A2 keeps running.
        bridge.pauseInterfaceToDJ(waybills("A1", "B1"));
        idle();
        assertEquals("A2", pool());
        assertTrue(last().startsWith("javascript:setCurrentInformation('pause',"));

        // The stub allows restart only from paused, which B1 is after the pause above.
        bridge.restartInterfaceToDJ(waybills("B1"));
        idle();
        assertEquals("A2 B1", pool());

        bridge.stopInterfaceToDJ(waybills("A2", "B1"));
        idle();
        assertEquals("", pool());

        // C9 was never started, so stop is refused with the stub's "not started" message.
        bridge.stopInterfaceToDJ(waybills("C9"));
        idle();
        assertEquals("javascript:setActionResult(false,'" + PLACE + "','900004stop: waybill C9/0000 is not started')", last());
    }

    @Test
    public void aRestartedAppGetsItsRunningWaybillsBack() {
        bridge.startInterfaceToDJ(waybills("A1"));
        idle();
        tick();
        // freshProcess empties the static pool, while the stub's preferences keep A1 as running.
        freshProcess();
        assertEquals("", pool());
        launch(true);
        // A1 is back in the pool after launch, and a second launch does not add it twice.
        assertEquals("A1", pool());
        launch(true);
        assertEquals("A1", pool());
    }
}
