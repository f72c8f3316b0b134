/*
 * Robolectric tests drive the main map screen end to end. Each test sets the device position
 * through the "easycar.location" system property and, where needed, logs in before opening
 * MainActivity. It then waits on markers, the info window or toasts, because shops, places and
 * positions arrive asynchronously. Taps on buttons, markers, the info window or search rows are
 * followed into the next activity with next(...), and order screens are checked through their
 * intent extras. The private helpers read the map status, marker icons, search rows and the info
 * window's text, and refusal() checks that a button only shows a toast.
 */
package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.renratro.easy_car.car_owner.activity.ChooseCityActivity;
import com.renratro.easy_car.car_owner.activity.LoginActivity;
import com.renratro.easy_car.car_owner.activity.MainActivity;
import com.renratro.easy_car.car_owner.activity.SearchShopActivity;
import com.renratro.easy_car.car_owner.activity.SendCarTo4sActivity;
import com.renratro.easy_car.car_owner.activity.WelcomActivity;
import com.renratro.easy_car.car_owner.model.City;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;

import easycar.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainMapJobsTest extends AppTestCase {
    /**
     * Positions are written "latitude,longitude", so the same string can set easycar.location and
     * be split by assertAt.
     */
    private static final String WANGFUJING = "39.916130,116.417640";
    private static final String WEST_LAKE = "30.249100,120.155100";
    /**
     * RECEIVE is the left action button, which in these tests leads to SendCarTo4sActivity; SEND
     * is the right one.
     */
    private static final int RECEIVE = R.id.button_main_left_action;
    private static final int SEND = R.id.button_main_right_action;

    @Test
    public void openingNotLoggedInShowsThePlaceAtTheDeviceAndTheAdBrandShopsAndZooms() {
        // The property is read when the screen starts, so it must be set before openMain.
        System.setProperty("easycar.location", WANGFUJING);
        MainActivity main = openMain();
        // Markers come after an asynchronous load, so the test waits for them before checking the
        // position and the info window.
        waitFor("the ad brand's shops", () -> !markers(main).isEmpty());
        assertAt(main, WANGFUJING);
        assertEquals("王府井步行街\n北京市东城区王府井大街", infoWindow(main));
        assertEquals("北京", text(main, R.id.country_text));
        assertEquals("[北京奥迪东四4S店]", markers(main).toString());
        assertEquals(R.drawable.brand_1, markerIcon(main, 0));

        // the zoomout button shows 放大 and zooms in, zoomin shows 缩小 and zooms out
        click(main, R.id.zoomout);
        // From the starting zoom of 12, one zoomout tap gives 13 and one zoomin tap brings it back
        // to 12.
        assertEquals(13f, status(main).zoom, 0);
        click(main, R.id.zoomin);
        assertEquals(12f, status(main).zoom, 0);
        // Twenty taps pass the end of the range, so zoom stops at the map's maximum and a toast
        // reports the limit; the loop on the next lines checks the same at the minimum.
        for (int i = 0; i < 20; i++) click(main, R.id.zoomout);
        assertEquals(main.getMapView().getMap().getMaxZoomLevel(), status(main).zoom, 0);
        assertEquals("已经放至最大！", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 20; i++) click(main, R.id.zoomin);
        assertEquals(main.getMapView().getMap().getMinZoomLevel(), status(main).zoom, 0);
        assertEquals("已经缩至最小！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaceOutsideAnyCityIsShownWithoutACity() {
        // BOHAI is a point at sea: the info window still names the place, but no city is chosen.
        System.setProperty("easycar.location", BOHAI);
        MainActivity main = openMain();
        waitFor("the place at the device", () -> infoWindow(main) != null);
        assertEquals("渤海\n渤海海域", infoWindow(main));
        assertNull(main.getChoosedCity());
    }

    @Test
    public void openingLoggedInShowsTheDefaultCarsShopsAndTheOrderButtons() {
        loginOwner();
        MainActivity main = openMain();
        // Logged in, the shops are narrowed to the default car's two shops; only the first has a
        // brand icon, the other gets map_icon_no_brand.
        waitFor("the default car's shops", () -> markers(main).size() == 2);
        assertEquals("[北京大众西四4S店, 北京大众东直门4S店]", markers(main).toString());
        assertEquals(R.drawable.brand_4, markerIcon(main, 0));
        assertEquals(R.drawable.map_icon_no_brand, markerIcon(main, 1));
        assertEquals(R.drawable.btn_main_receive_bg, backgroundOf(main, RECEIVE));
        assertEquals(R.drawable.btn_main_sendcar_bg, backgroundOf(main, SEND));
    }

    @Test
    public void infoWindowLeadsToAnOrderScreenAndAMarkerChoosesItsShop() {
        loginOwner();
        MainActivity main = openMain();
        waitFor("the default car's shops", () -> markers(main).size() == 2);
        // Tapping the info window offers two order types in a dialog; item 0 opens the to-4S order
        // with the device's place as its "4s_shop" and 北京 as its city.
        click(infoWindowView(main));
        ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[送车去4S店, 从4S店接车回家]", Arrays.toString(offer.getItems()));
        offer.clickOnItem(0);
        assertOrder(next(main, SendCarTo4sActivity.class), "天安门", "北京");

        // A marker tap centres the map on its shop at zoom 14 and shows the shop's name and
        // address.
        click(markerViews(main).get(0));
        assertAt(main, "39.931000,116.382000");
        assertEquals(14f, status(main).zoom, 0);
        assertEquals("北京大众西四4S店\n北京市西城区西四北大街15号", infoWindow(main));
    }

    @Test
    public void receiveAndSendAreRefusedWithTheirReason() {
        loginOwner();
        // Without the covered cities, the receive button refuses with the network error toast
        // instead of opening an order.
        server.refuse("/easy_car/city/listBusinessCoveredCity.do"); // the covered cities never come
        MainActivity main = launchMain();
        waitFor("the default car's shops", () -> markers(main).size() == 2);
        assertEquals(string(R.string.network_connection_error), refusal(main, RECEIVE));

        // Passing null stops the refusal, so later requests are answered again.
        server.refuse(null);
        System.setProperty("easycar.location", WEST_LAKE);
        MainActivity hangzhou = openMain();
        waitFor("the place at the device", () -> "杭州".equals(text(hangzhou, R.id.country_text)));
        // 杭州 is not a covered city, so send is refused; after 上海 is chosen, receive is refused
        // only because no shop is chosen.
        assertEquals(string(R.string.city_do_not_have_service), refusal(hangzhou, SEND));
        chooseCity(hangzhou, "上海");
        assertEquals(string(R.string.choose_a_4s_shop), refusal(hangzhou, RECEIVE));

        System.setProperty("easycar.location", TIANANMEN);
        MainActivity beijing = openMain();
        waitFor("the place at the device", () -> infoWindow(beijing) != null);
        beijing.findViewById(R.id.btn_position).performClick(); // no city is chosen until the fix comes
        // While no city is chosen yet, send is refused with order_must_in_same_city.
        assertEquals(string(R.string.order_must_in_same_city), refusal(beijing, SEND));
        waitFor("the city of the fix", () -> beijing.getChoosedCity() != null); // the map did not move: the same centre
        waitFor("the default car's shops", () -> markers(beijing).size() == 2);
        click(markerViews(beijing).get(0));
        click(beijing, RECEIVE);
        // The tapped marker's shop and the city reached by locating are what the receive order
        // carries.
        assertOrder(next(beijing, SendCarTo4sActivity.class), "北京大众西四4S店", "北京");
    }

    @Test
    public void chosenCityMovesTheMapAndLocateMovesItBack() {
        // With no position set, locating fails and the get_location_fail toast is shown.
        System.clearProperty("easycar.location");
        PreferenceSave.markAsUsed(app);
        Host.start(Host.launcherIntent());
        WelcomActivity welcome = next(null, WelcomActivity.class);
        // Running the host clock 3000 ms lets the welcome screen hand over to MainActivity, which
        // next() then expects.
        Host.runFor(3000);
        MainActivity main = next(welcome, MainActivity.class);
        assertEquals(string(R.string.get_location_fail), ShadowToast.getTextOfLatestToast());
        chooseCity(main, "上海");
        assertEquals("上海", text(main, R.id.country_text));
        // Choosing 上海 centres the map near 31.24, 121.43, within 0.05 degrees.
        assertEquals(31.24, status(main).target.latitude, 0.05);
        assertEquals(121.43, status(main).target.longitude, 0.05);

        System.setProperty("easycar.location", TIANANMEN);
        // Locating again moves the map to the device's place and switches the shown city back to
        // 北京.
        click(main, R.id.btn_position);
        waitFor("the place at the device", () -> infoWindow(main).startsWith("天安门\n"));
        assertAt(main, TIANANMEN);
        assertEquals("北京", text(main, R.id.country_text));

        chooseCity(main, "上海");
        Host.runFor(3000);
        click(main, R.id.btn_position); // the service the first tap bound is gone: a new one fixes at once
        // Within 2000 ms the new position arrives and moves the map back from 上海.
        Host.runFor(2000);
        assertAt(main, TIANANMEN);
    }

    @Test
    public void searchedShopOrPlaceBecomesTheChosenOne() {
        loginOwner();
        MainActivity main = openMain();
        waitFor("the default car's shops", () -> markers(main).size() == 2);
        click(main, R.id.btn_right_action);
        SearchShopActivity search = next(main, SearchShopActivity.class);
        // The search screen first lists the car's shops; row 1 is chosen and its result is handed
        // back to the main screen.
        waitFor("the car's shops", () -> rows(search).size() == 2);
        assertEquals("[北京大众西四4S店, 北京大众东直门4S店]", rows(search).toString());
        tap(search.findViewById(R.id.shop_search_result), 1);
        Host.returnResult(search);
        assertTrue(markers(main).contains("北京大众东直门4S店"));
        assertAt(main, "39.940000,116.432000");
        assertEquals("北京大众东直门4S店\n北京市东城区东直门南大街6号", infoWindow(main));

        click(main, R.id.btn_right_action);
        SearchShopActivity again = next(main, SearchShopActivity.class);
        type(again, R.id.edit_input_shop_name, "天坛");
        click(again, R.id.btn_search);
        // Typing 天坛 lists a shop row and a place row; rows() reads the place as a plain String.
        waitFor("shop and place", () -> rows(again).toString().equals("[北京丰田天坛4S店, 天坛公园]"));
        tap(again.findViewById(R.id.shop_search_result), 1);
        // Choosing a place finishes the search only after it resolves, so the test waits for
        // finishing before returning the result.
        waitFor("the place chosen", again::isFinishing);
        Host.returnResult(again);
        assertAt(main, "39.888200,116.417400");
        assertEquals("天坛公园\n北京市东城区天坛东里甲1号", infoWindow(main));
        click(main, RECEIVE);
        // A chosen place, not only a shop, is what the receive order carries as its "4s_shop".
        assertOrder(next(main, SendCarTo4sActivity.class), "天坛公园", "北京");
    }

    @Test
    public void sideMenuShowsTheLoggedInUser() {
        // Logs in through the login screen itself and waits for app.haveLoginUser, so the menu has
        // a user to show.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edit_text_phone_number, OWNER_MOBILE);
        type(login, R.id.edit_text_password, OWNER_PASSWORD);
        click(login, R.id.btn_login);
        waitFor("log-in", app::haveLoginUser);
        MainActivity main = openMain();
        openMenu(main);
        DrawerLayout drawer = main.findViewById(R.id.drawer_container);
        waitFor("the drawer open", () -> drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals("张伟", text(main, R.id.text_user_name));
        assertEquals(OWNER_MOBILE, text(main, R.id.text_user_phone_number));
        ImageView head = main.findViewById(R.id.user_head_portrait);
        // The head image loads asynchronously, so it is waited for rather than checked at once.
        waitFor("the head image", () -> head.getDrawable() != null);
        // each row's screen opens in the test of its job, started through this menu: orders (OrderJobsTest,
        // PaymentJobsTest), cars (CarJobsTest), coupons (PaymentJobsTest), price, service dial and about
        // (AppJobsTest), change password and log out (AccountJobsTest)
    }

    @Test
    public void backTwiceWithinTheWaitClosesTheApp() {
        MainActivity main = openMain();
        // The first back press only shows the click_to_exist toast.
        main.onBackPressed();
        assertEquals(string(R.string.click_to_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 3000 ms the wait has passed, so the next press counts as a first press again; only
        // the press right after it closes the screen.
        Host.runFor(3000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Resets toasts so an earlier toast cannot be returned, and a null next started activity
     * proves the button opened no screen.
     */
    private String refusal(MainActivity main, int button) {
        ShadowToast.reset();
        click(main, button);
        assertNull(shadowOf(app).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Opens the city list from the city label and taps the row at the city's index in
     * AppApplication.getInServiceCity(), so the list rows must follow that order.
     */
    private void chooseCity(MainActivity main, String city) {
        click(main, R.id.country_text);
        ChooseCityActivity choose = next(main, ChooseCityActivity.class);
        tap(choose.findViewById(R.id.choose_city_listview), AppApplication.getInServiceCity().indexOf(city));
        // Waits for the chooser to finish, then hands its result back to the main screen.
        waitFor("the city chosen", choose::isFinishing);
        Host.returnResult(choose);
    }

    /**
     * Reads the order screen's "4s_shop" and "order_city" extras and compares their names.
     */
    private static void assertOrder(Activity order, String shop, String city) {
        assertEquals(shop, ((Shop4s) order.getIntent().getParcelableExtra("4s_shop")).getName());
        assertEquals(city, ((City) order.getIntent().getParcelableExtra("order_city")).getName());
    }

    /**
     * Splits "latitude,longitude" and compares each part with the map centre within 1e-5, for
     * example 39.931000 and 116.382000 for the first marker.
     */
    private static void assertAt(MainActivity main, String position) {
        String[] latLng = position.split(",");
        assertEquals(Double.parseDouble(latLng[0]), status(main).target.latitude, 1e-5);
        assertEquals(Double.parseDouble(latLng[1]), status(main).target.longitude, 1e-5);
    }

    private static MapStatus status(MainActivity main) {
        return main.getMapView().getMap().getMapStatus();
    }

    /**
     * A search row holds either a Shop4s, read by its name, or a place as a plain String.
     */
    private static List<String> rows(Activity search) {
        ListView list = search.findViewById(R.id.shop_search_result);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            names.add(item instanceof Shop4s ? ((Shop4s) item).getName() : (String) item);
        }
        return names;
    }

    /**
     * A marker view is an ImageView holding a BitmapDrawable; the bitmap's shadow reports the
     * drawable resource it was created from.
     */
    private static int markerIcon(MainActivity main, int i) {
        return shadowOf(((BitmapDrawable) ((ImageView) markerViews(main).get(i)).getDrawable()).getBitmap())
                .getCreatedFromResId();
    }

    /** The info window: the map stand-in's child that is a text view. */
    private static View infoWindowView(MainActivity main) {
        MapView map = main.getMapView();
        // Returns the first TextView child, or null while none is shown.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof TextView) return map.getChildAt(i);
        }
        return null;
    }

    /**
     * A null result means no info window yet, which several tests wait on.
     */
    private static String infoWindow(MainActivity main) {
        View view = infoWindowView(main);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
