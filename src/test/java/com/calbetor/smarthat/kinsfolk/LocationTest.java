/*
 * Covers MainActivity's location tab and the LocationSearchAc destination search. The tab test
 * signs in with a stub hat, waits for the hat's reported place and the map centre, picks
 * destinations through autocomplete and through the search screen, and checks the JSON command the
 * hat receives for bus (type 1) and walk (type 0). The search tests open LocationSearchAc with a
 * "city" extra and use the private helpers: search types a word and waits for an exact row count,
 * scrollToEnd triggers the next page, and go clicks a row's go button. The hat is closed after
 * each test, and the static Constant.type_bind is restored in a finally block.
 */
package com.calbetor.smarthat.kinsfolk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.LocationSearchResultBean;
import com.calbetor.smarthat.kinsfolk.model.constant.Constant;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceActivity;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceScanActivity;
import com.calbetor.smarthat.kinsfolk.ui.device.DeviceFragment2;
import com.calbetor.smarthat.kinsfolk.ui.device.LocationAdapter;
import com.calbetor.smarthat.kinsfolk.ui.device.LocationFragment;
import com.calbetor.smarthat.kinsfolk.ui.device.LocationSearchAc;
import com.calbetor.smarthat.kinsfolk.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import hat.Hat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 location tab, J11 destination search, and the search screen's rules. */
public class LocationTest extends AppTest {

    private Hat hat;

    @After
    public void hatOff() throws Exception {
        // Only the tab test opens a hat; the other tests leave the field null.
        if (hat != null) {
            hat.close();
        }
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Every push must be confirmed in a dialog whose message names the destination, e.g.
     * "确定推送目的地外滩到帽子端吗?".
     */
    private static void navigateTo(View tab, String name) {
        tab.findViewById(R.id.tv_start_navigate).performClick();
        clickButton(waitForDialog("确定推送目的地" + name + "到帽子端吗?"), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void locationTabFollowsTheHatAndSendsTheDestination() throws Exception {
        hat = signInWithHat("13500000021");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getBottomNavigationBar().selectTab(1);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        LocationFragment location = main.findFragment(LocationFragment.class);
        View tab = location.getView();
        waitFor("the hat's place", () -> text(tab, R.id.tv_hat_addr).equals("位置：人民广场"));
        MapStatus centre = location.getBaiduMap().getMapStatus();
        // Latitude, longitude and zoom are joined into one string, e.g. "31.2304,121.4737 18.0",
        // so one assert checks both the centre and the zoom.
        assertEquals("31.2304,121.4737 18.0", centre.target.latitude + "," + centre.target.longitude + " " + centre.zoom);

        // With no destination set, starting navigation only toasts and sends nothing to the hat.
        tab.findViewById(R.id.tv_start_navigate).performClick();
        waitForToast("请设置目的地");
        AutoCompleteTextView field = tab.findViewById(R.id.et_search);
        field.setText("外滩");
        waitFor("suggestions", field::isPopupShowing);
        // Selecting row 0 and then performing completion acts like tapping the first suggestion,
        // which fills tv_search.
        field.setListSelection(0);
        field.performCompletion();
        assertEquals("外滩", text(tab, R.id.tv_search));
        navigateTo(tab, "外滩");
        // A destination alone is not enough: with no travel mode chosen, the confirmed push is
        // refused with a toast.
        waitForToast("请选择导航方式");
        tab.findViewById(R.id.rb_type_bus).performClick();
        navigateTo(tab, "外滩");
        // The expected command is matched exactly: the destination fields come from the suggestion
        // and "type":1 is the bus option.
        waitFor("bus to the Bund", () -> hat.commands().contains("{\"command\":\"BaiduNavActor\",\"vars\":{\"destination\":"
                + "{\"name\":\"外滩\",\"city\":\"上海\",\"province\":\"上海\",\"address\":\"中山东一路\",\"district\":\"黄浦区\","
                + "\"longitude\":121.497681,\"latitude\":31.245117},\"type\":1}}"));

        tab.findViewById(R.id.tv_search).performClick();
        Intent open = waitForStart(main, LocationSearchAc.class);
        // The tab passes its city to the search screen as the "city" extra, here 上海.
        assertEquals("上海", open.getStringExtra("city"));
        Activity search = Robolectric.buildActivity(LocationSearchAc.class, open).setup().get();
        search(search, "豫园", 1);
        go(search, 0);
        // Robolectric does not deliver activity results by itself, so the search screen's result
        // intent is handed back to main by hand.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("豫园", text(tab, R.id.tv_search));
        tab.findViewById(R.id.rb_type_walk).performClick();
        navigateTo(tab, "豫园");
        // Only the name and the trailing walk type 0 are checked, because the other fields come
        // from the search data.
        waitFor("walk to 豫园", () -> hat.commands().stream().anyMatch(c -> c.contains("\"name\":\"豫园\"") && c.endsWith("\"type\":0}}")));

        // Clearing empties the destination, so a new navigation attempt gets the same toast again.
        tab.findViewById(R.id.tv_clear).performClick();
        assertEquals("", text(tab, R.id.tv_search));
        tab.findViewById(R.id.tv_start_navigate).performClick();
        waitForToast("请设置目的地");
    }

    /**
     * Switching to tab 0 and back to tab 1 reopens the location tab, which with no bound hat shows
     * the bind prompt each time.
     */
    private static android.app.Dialog bindPrompt(MainActivity main) {
        main.getBottomNavigationBar().selectTab(0);
        main.getBottomNavigationBar().selectTab(1);
        return waitForDialog("您尚未绑定任何设备，请先绑定设备");
    }

    @Test
    public void withNoHatTheTabAsksToBind() {
        signIn("13500000022");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickButton(bindPrompt(main), DialogInterface.BUTTON_POSITIVE);
        waitForStart(main, BindDeviceScanActivity.class);
        // type_bind is static and shared with later tests, so it is set back to QR code in finally
        // even if the wait fails. Positive opens BindDeviceScanActivity under the QR setting and
        // BindDeviceActivity under Bluetooth.
        Constant.type_bind = Constant.TYPE_BIND.TYPE_BIND_BLUETOOTH;
        try {
            clickButton(bindPrompt(main), DialogInterface.BUTTON_POSITIVE);
            waitForStart(main, BindDeviceActivity.class);
        } finally {
            Constant.type_bind = Constant.TYPE_BIND.TYPE_BIND_QRCODE;
        }
        // The negative button sends the user back to tab 0, where DeviceFragment2 is visible.
        clickButton(bindPrompt(main), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, main.getBottomNavigationBar().getCurrentSelectedPosition());
        assertTrue(main.findFragment(DeviceFragment2.class).isSupportVisible());
    }

    private static Activity open(String city) {
        return Robolectric.buildActivity(LocationSearchAc.class, new Intent().putExtra("city", city)).setup().get();
    }

    private static List<String> rows(Activity screen, int count) {
        LocationAdapter adapter = (LocationAdapter) ((RecyclerView) screen.findViewById(R.id.rv_content)).getAdapter();
        // The condition is equality, so the wait only ends when exactly count rows are present.
        waitFor(count + " rows", () -> adapter.getData().size() == count);
        return adapter.getData().stream().map(LocationSearchResultBean::getName).collect(Collectors.toList());
    }

    private static List<String> search(Activity screen, String word, int count) {
        ((EditText) screen.findViewById(R.id.search_view)).setText(word);
        screen.findViewById(R.id.tv_search).performClick();
        return rows(screen, count);
    }

    private static void go(Activity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.rv_content);
        // A row's view holder exists only once the row is laid out, so the click waits for it.
        waitFor("row " + row, () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_go).performClick();
    }

    private static void scrollToEnd(Activity screen) {
        // A scroll issued before layout would have no effect, so it first waits for layout; 100000
        // pixels overshoots any page to reach the bottom.
        waitFor("laid out", () -> !screen.findViewById(R.id.rv_content).isLayoutRequested());
        screen.findViewById(R.id.rv_content).scrollBy(0, 100000);
    }

    @Test
    public void destinationSearchPagesThroughTheCityAndReturnsThePick() {
        // The hat's last city is stored first, so a screen opened with the same city shows it
        // without asking.
        DeviceInfoUtil.setHatLastCity("上海");
        Activity search = open("上海");
        assertEquals("目的地城市:上海", text(search.getWindow().getDecorView(), R.id.tv_cur_city));
        // Pages hold 20 rows: 20, then 40, then 47, and the third page of only 7 is short, which
        // marks the end.
        search(search, "路", 20);
        scrollToEnd(search);
        rows(search, 40);
        scrollToEnd(search);
        rows(search, 47); // a short page: this search reached its end
        // a new search after that pages again
        assertEquals("东方明珠广播电视塔", search(search, "号", 20).get(0));
        scrollToEnd(search);
        assertEquals("静安公园", rows(search, 40).get(20));
        scrollToEnd(search);
        rows(search, 44);
        // After the short 4-row page, another scroll must load nothing: after a one-second idle
        // the count is still 44 and no toast has appeared.
        scrollToEnd(search); // a short page was the last: no further load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(44, rows(search, 44).size());
        assertEquals(0, ShadowToast.shownToastCount());
        // Row 43 is the last of the 44; its go button sets RESULT_OK, puts the place in the "data"
        // extra and finishes the screen.
        go(search, 43);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        LocationSearchResultBean place = shadowOf(search).getResultIntent().getParcelableExtra("data");
        assertEquals("朱家角古镇 青浦区 课植园路1号", place.getName() + " " + place.getDistrict() + " " + place.getAddress());
        assertTrue(search.isFinishing());
    }

    private static void pickCity(String city) {
        // Clicks the first entry in the latest AlertDialog's list whose text contains the city; if
        // no entry matches, nothing is clicked.
        ListView cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < cities.getCount(); i++) {
            if (cities.getAdapter().getItem(i).toString().contains(city)) {
                cities.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void sixHourCheckAndCityPicker() {
        DeviceInfoUtil.setHatLastCity("上海");
        // After five hours the stored city is used without asking; after two more hours (seven in
        // all) the screen asks the user to confirm the hat's last city.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        assertEquals("目的地城市:上海", text(open("上海").getWindow().getDecorView(), R.id.tv_cur_city));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        View kept = open("上海").getWindow().getDecorView();
        clickButton(waitForDialog("帽子上次定位城市是在上海"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("目的地城市:上海", text(kept, R.id.tv_cur_city));

        Activity other = open("上海");
        // Declining the hat's city leads to the city picker dialog, whose positive button opens
        // the list that pickCity clicks.
        clickButton(waitForDialog("帽子上次定位城市是在上海"), DialogInterface.BUTTON_NEGATIVE);
        clickButton(waitForDialog("请选择目的地所在城市"), DialogInterface.BUTTON_POSITIVE);
        pickCity("杭州");
        assertEquals("目的地城市:杭州", text(other.getWindow().getDecorView(), R.id.tv_cur_city));
        // The search is limited to the picked city, so only one Hangzhou row matches.
        assertEquals(Collections.singletonList("灵隐寺"), search(other, "寺", 1));
        // Clicking the city label opens the picker again.
        other.findViewById(R.id.tv_cur_city).performClick();
        clickButton(waitForDialog("请选择目的地所在城市"), DialogInterface.BUTTON_POSITIVE);
        pickCity("北京");
        assertEquals("目的地城市:北京", text(other.getWindow().getDecorView(), R.id.tv_cur_city));
    }

    @Test
    public void withNoCitySuggestionsComeFromEveryCity() {
        // With no city extra, the label shows a prompt and the search covers every city, so 越秀公园
        // appears among the 16 results.
        Activity search = open(null);
        assertEquals("请选择目的地", text(search.getWindow().getDecorView(), R.id.tv_cur_city));
        assertTrue(search(search, "公园", 16).contains("越秀公园"));
        // A word with no matches gives zero rows and a "未找到结果" toast.
        search(search, "火星", 0);
        waitForToast("未找到结果");
    }
}
