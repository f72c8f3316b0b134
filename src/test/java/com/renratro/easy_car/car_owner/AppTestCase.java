package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.renratro.easy_car.car_owner.activity.MainActivity;
import com.renratro.easy_car.car_owner.activity.WelcomActivity;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.DataCahce;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;
import com.renratro.easy_car.common.internet.DiskBaseImageCache;
import com.renratro.easy_car.common.qrcode.view.ActionListAdapter;

import easycar.host.Host;
import easycar.server.Server;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app against the server stand-in: the proxy setting points every request at it, the device stands at
 * Tiananmen. The app's process-wide singletons are dropped after each test, as a new process would start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String OWNER_MOBILE = "13800138000";
    protected static final String OWNER_PASSWORD = "123456";
    protected static final String OWNER_ID = "u1001";
    /**
     * Latitude and longitude, in the form the easycar.location property takes.
     */
    protected static final String TIANANMEN = "39.915119,116.403963";
    /** At sea, on the Bohai: a place with no city. */
    protected static final String BOHAI = "38.700000,120.000000";
    /** The base address the app sends its API requests to. */
    protected static final String API = "http://203.0.113.10:8080/easy_car/";

    protected Server server;
    /**
     * The Robolectric application, built fresh for each test.
     */
    protected final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        // Port 0 lets the server take any free port, which is read back through port().
        server = Server.start(0);
        // The proxy properties send every plain HTTP request to the local server, whatever host it
        // names, so the app's own hosts reach it unchanged.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Set before any activity starts, so the app's first location read already finds it.
        System.setProperty("easycar.location", TIANANMEN);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("easycar.location");
        // These singletons keep preferences and caches in static sInstance fields; nulling them
        // makes the next use build them anew instead of carrying state into the next test.
        for (Class<?> type : new Class<?>[] {PreferenceSave.class, DataCahce.class, DiskBaseImageCache.class}) {
            ReflectionHelpers.setStaticField(type, "sInstance", null);
        }
        // The chosen car and the covered cities are static too; clearing the cities makes openMain
        // wait for them to load again.
        AppApplication.cleanChoosedCar();
        AppApplication.setInServiceCity(null);
    }

    /** The seeded owner, logged in as the login screen leaves it. */
    protected UserInfo loginOwner() {
        // Sets the user directly, without going through the login screen or the server.
        UserInfo user = new UserInfo(OWNER_MOBILE, OWNER_ID);
        app.setLoginUser(user);
        return user;
    }

    /** Starts the app from its launcher, the first launch used, as far as the main screen with its data loaded. */
    protected MainActivity openMain() {
        MainActivity main = launchMain();
        // Covered cities being set marks the main screen's data as loaded.
        waitFor("covered cities", AppApplication::isInServiceCitySet);
        return main;
    }

    /** Starts the app from its launcher, the first launch used, as far as the main screen, its data not awaited. */
    protected MainActivity launchMain() {
        // Marking the app as used sends the launcher to welcome instead of the first-launch pages.
        PreferenceSave.markAsUsed(app);
        Host.start(Host.launcherIntent());
        // Launcher, then WelcomActivity, then MainActivity; each must be the next activity
        // started, or the test fails.
        return next(next(null, WelcomActivity.class), MainActivity.class);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return Host.start(new Intent(app, type));
    }

    protected <T extends Activity> T launch(Intent intent) {
        return Host.start(intent);
    }

    /** Starts the activity `from` asked for and checks its class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Activity next = Host.next(from);
        assertTrue("no activity started, expected " + type.getSimpleName(), next != null);
        assertEquals(type, next.getClass());
        return (T) next;
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected void click(View view) {
        // performClick also works on a hidden view, so visibility is checked first, since a user
        // can only tap a view that is shown.
        assertTrue("view is not shown", view.isShown());
        view.performClick();
        // Runs the work the click posted, so its effects are in place on return.
        Host.idle();
    }

    protected void waitFor(String what, java.util.function.BooleanSupplier condition) {
        Host.waitFor(what, condition);
    }

    protected void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest dialog unless it is a progress dialog. */
    protected static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Progress dialogs are left out so that a loading spinner is never taken for the dialog a
        // test waits for.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /** The drawable resource a view's background was made from. */
    protected int backgroundOf(Activity activity, int id) {
        // Compares the drawable resource id the background was built from, not the drawable
        // object.
        return org.robolectric.Shadows.shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    protected String string(int id, Object... args) {
        return app.getString(id, args);
    }

    /** Opens the side menu with the top-left button and taps the item with this title. */
    protected void menu(MainActivity main, int title) {
        openMenu(main);
        ListView list = main.findViewById(R.id.list_action);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row with a matching title is clicked, each through a freshly made row view.
            if (((ActionListAdapter.ActionItem) list.getItemAtPosition(i)).titleId == title) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Host.idle();
    }

    /** The seeded owner logged in, the main screen, its side menu's row with this title: the screen that opens. */
    protected <T extends Activity> T openFromMenu(int title, Class<T> type) {
        loginOwner();
        MainActivity main = openMain();
        menu(main, title);
        return next(main, type);
    }

    /** Taps the top-left button; the drawer slides open as frames are drawn. */
    protected void openMenu(MainActivity main) {
        click(main, R.id.btn_left_action);
        // isShown turns true only as frames slide the drawer open, so it is waited for.
        waitFor("side menu", () -> main.findViewById(R.id.left_action_container).isShown());
    }

    /** Types into a text field, as the user would. */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The view of a list position, once laid out. */
    protected static View row(ListView list, int position) {
        Host.idle();
        // getChildAt counts from the first visible row, so the position is shifted by it; a row
        // that is not laid out gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The order numbers a list holds, in list order. */
    protected static List<String> numbers(ListView rows) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Reads the adapter rather than the views, so rows off screen are counted too.
            numbers.add(((Order) rows.getAdapter().getItem(i)).getNumber());
        }
        return numbers;
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        Host.idle();
    }

    /** A finger put down at y, moved through the other ys and lifted at the last. */
    protected static void touch(View view, float x, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            // One y gives only a DOWN, two give a DOWN then an UP, and more put MOVEs in between.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, ys[i], 0));
        }
        Host.idle();
    }

    /** The map's marker views: the map stand-in's children tagged with their Marker. */
    protected static List<View> markerViews(MainActivity main) {
        List<View> views = new ArrayList<>();
        MapView map = main.getMapView();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children tagged with a Marker count; the map's other children are skipped.
            if (map.getChildAt(i).getTag() instanceof Marker) {
                views.add(map.getChildAt(i));
            }
        }
        return views;
    }

    /** The names of the shops the map marks, in marker order. */
    protected static List<String> markers(MainActivity main) {
        List<String> shops = new ArrayList<>();
        for (View view : markerViews(main)) {
            // Each marker's extra info carries its shop under MainActivity.EXTRA_SHOP4S.
            shops.add(((Marker) view.getTag()).getExtraInfo().<Shop4s>getParcelable(MainActivity.EXTRA_SHOP4S).getName());
        }
        return shops;
    }
}
