/*
 * Robolectric tests cover the order jobs: both order screens reached from the main map, my orders
 * with cancel, pull to refresh and history, order detail, order tracking, and push notifications.
 * Order screens are reached through orderScreen(), which taps a shop's marker and then an action
 * button. Submitted orders are read back with server.record from the "orders" records and compared
 * field by field. server.updateOrder changes an order before a pull gesture or a push broadcast
 * makes the screen reload it. Paying stops at the intent that starts PayActivity, read by
 * payScreenAskedFor().
 */
package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renratro.easy_car.car_owner.activity.AddressSearchActivity;
import com.renratro.easy_car.car_owner.activity.DrivePriceActivity;
import com.renratro.easy_car.car_owner.activity.MainActivity;
import com.renratro.easy_car.car_owner.activity.OrderDetailActivity;
import com.renratro.easy_car.car_owner.activity.PayActivity;
import com.renratro.easy_car.car_owner.activity.SendCarTo4sActivity;
import com.renratro.easy_car.car_owner.activity.SendCarToHomeActivity;
import com.renratro.easy_car.car_owner.activity.ServiceProtocolActivity;
import com.renratro.easy_car.car_owner.activity.UserOrderListActivity;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.ui.OrderTrackerActivity;

import easycar.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** A tall screen, so that every row of the order list and every tracking step is laid out. */
@Config(qualifiers = "h900dp")
public class OrderJobsTest extends AppTestCase {
    /**
     * Five active orders in list order, plus R6, which only the history list shows; RO numbers
     * come from to-4S orders and SO numbers from home orders.
     */
    private static final String R1 = "RO20150611093000001", R2 = "RO20150610083000002", S3 = "SO20150609100000003",
            R4 = "RO20150608090000004", S5 = "SO20150607100000005", R6 = "RO20150601093000006";

    @Test
    public void orderToThe4sShopAtAPartnerShopWithAChosenAdvisorAddressAndDay() {
        // The left action on a partner shop opens the to-4S order, which lists the shop's two
        // advisors.
        SendCarTo4sActivity order = orderScreen("北京大众西四4S店", R.id.button_main_left_action, SendCarTo4sActivity.class);
        ViewGroup advisors = order.findViewById(R.id.list_service_consultant);
        waitFor("advisors", () -> advisors.getChildCount() == 2);
        waitFor("car", () -> text(order, R.id.edit_car_info).endsWith("京B67890"));
        // The pick-up address starts as the device's address and the destination as the shop's
        // address.
        assertEquals("北京市东城区东长安街", text(order, R.id.edit_from));
        assertEquals("北京市西城区西四北大街15号", text(order, R.id.edit_send_car_to));
        // The price first shows money_format of 59 and changes once the distance estimate arrives.
        String firstPrice = string(R.string.money_format, 59f);
        waitFor("estimate", () -> !text(order, R.id.text_price).equals(firstPrice));

        click(order, R.id.edit_from);
        AddressSearchActivity search = next(order, AddressSearchActivity.class);
        // The address search suggests one place for 王府井, and tapping it returns it to the order
        // screen.
        type(search, R.id.edit_search_text, "王府井");
        ListView places = search.findViewById(R.id.list_search_result);
        waitFor("suggestion", () -> places.getChildCount() == 1);
        tap(places, 0);
        // The old price is kept before the result is handed back, so the wait below sees the
        // estimate for the new address.
        String price = text(order, R.id.text_price);
        Host.returnResult(search);
        assertEquals("王府井步行街", text(order, R.id.edit_from));
        waitFor("new estimate", () -> !text(order, R.id.text_price).equals(price));
        // the screen asks for the advisors again on each resume, with submit off until they come (and pick the first)
        waitFor("advisors again", () -> order.findViewById(R.id.btn_subscribe).isEnabled());
        assertEquals("周杰", text(advisors.getChildAt(1), R.id.text_consulateant_name));
        // A touch 5 px inside the second advisor's left edge selects it, shown by the
        // to_home_head_sel background.
        touch(advisors, advisors.getChildAt(1).getLeft() + 5, 5, 5);
        assertEquals(R.drawable.to_home_head_sel, shadowOf(advisors.getChildAt(1)
                .findViewById(R.id.image_choosed_override).getBackground()).getCreatedFromResId());

        click(order, R.id.edit_receive_car_time);
        AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker day = wheel.findViewById(R.id.whellView1);
        // setValueInternal with true notifies the picker's change listener, which setValue does
        // not, so a day change reaches the screen.
        ReflectionHelpers.callInstanceMethod(day, "setValueInternal", from(int.class, 3), from(boolean.class, true));
        NumberPicker slot = wheel.findViewById(R.id.whellView);
        slot.setValue(1);
        assertNotNull("the time wheel keeps its text field", slot.findViewById(
                Resources.getSystem().getIdentifier("numberpicker_input", "id", "android")));
        // The expected text is built from the displayed labels: the chosen day's label at index 3
        // minus the minimum, with 月 turned into "-" and 日 into a space, then the first five
        // characters of the chosen slot's label.
        String picked = day.getDisplayedValues()[3 - day.getMinValue()].replace("月", "-").replace("日", " ")
                + slot.getDisplayedValues()[1].substring(0, 5);
        click(wheel.getButton(DialogInterface.BUTTON_POSITIVE));
        String time = text(order, R.id.edit_receive_car_time);
        assertTrue(time + " is not " + picked, time.endsWith(picked));

        // Submitting before the protocol box is ticked gives the must_agree_protocol toast and
        // sends nothing.
        click(order, R.id.btn_subscribe);
        waitForToast(string(R.string.must_agree_protocol));
        click(order, R.id.checkbox_allow_protocol);
        click(order, R.id.btn_subscribe);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // For a time that is not today, submit asks for confirmation with order_is_tomorro filled
        // with the chosen time.
        assertEquals(string(R.string.order_is_tomorro, time), shadowOf(confirm).getMessage().toString());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("order sent", order::isFinishing);
        // The sent order is found by its pick-up address; its number starts with RO and it carries
        // the car, service, chosen advisor, address and time.
        Map<String, Object> sent = server.record("orders", "orderCarReceiveAddress", "王府井步行街");
        assertTrue(sent.get("orderNumber").toString().startsWith("RO"));
        assertEquals(Arrays.asList("c2002", "s3004", "a4005", "周杰", "王府井步行街", time), values(sent, "carId",
                "serviceId", "advisorId", "advisorName", "orderCarReceiveAddress", "orderUserSubscribeReceiveTime"));
        // orderDistance is in metres, so dividing by 1000 gives kilometres.
        double km = ((Number) sent.get("orderDistance")).doubleValue() / 1000;
        assertEquals("39.91613,116.41764", sent.get("orderStartPosition")); // the chosen 王府井, not the device
        // The price is 39 plus 2 per kilometre, so 3500 m would show money_format of 46, and the
        // same value is sent as orderEstimateCost.
        assertEquals(string(R.string.money_format, 39 + 2 * km), text(order, R.id.text_price));
        assertEquals(text(order, R.id.text_price), string(R.string.money_format, Double.parseDouble(
                sent.get("orderEstimateCost").toString())));
    }

    @Test
    public void addressSearchTakesAPlaceOutsideAnyCity() {
        // The search needs a device position first, so the test waits until the app has its last
        // location.
        System.setProperty("easycar.location", BOHAI);
        openMain();
        waitFor("the fix", () -> app.getLastBDLocation() != null);
        AddressSearchActivity search = launch(AddressSearchActivity.class);
        type(search, R.id.edit_search_text, "渤海");
        ListView places = search.findViewById(R.id.list_search_result);
        waitFor("suggestion", () -> places.getChildCount() == 1);
        tap(places, 0);
        // A place outside any city is still returned, as a "position" extra in
        // "latitude,longitude" form.
        assertEquals("38.7,120.0", shadowOf(search).getResultIntent().getStringExtra("position"));
    }

    @Test
    public void orderHomeFromANonPartnerShopWithATypedContact() {
        // The right action on a non-partner shop opens the home order, which hides the advisor
        // choice and swaps the addresses.
        SendCarToHomeActivity order = orderScreen("北京大众东直门4S店", R.id.button_main_right_action, SendCarToHomeActivity.class);
        assertFalse(order.findViewById(R.id.container_advisor).isShown());
        assertEquals("北京市东城区东直门南大街6号", text(order, R.id.edit_from));
        assertEquals("北京市东城区东长安街", text(order, R.id.edit_send_car_to));
        waitFor("car", () -> text(order, R.id.edit_car_info).endsWith("京B67890"));
        // The price link opens DrivePriceActivity with the order's city, and the driving link
        // opens ServiceProtocolActivity.
        click(order, R.id.text_price_protocol);
        assertEquals("北京", next(order, DrivePriceActivity.class).getIntent().getStringExtra("city"));
        click(order, R.id.text_driving_protocol);
        next(order, ServiceProtocolActivity.class);

        type(order, R.id.edit_service_phone_number, "13911112222");
        click(order, R.id.checkbox_allow_protocol);
        // With a phone number but no contact name, submit is refused with a toast.
        submit(order);
        waitForToast(string(R.string.you_need_input_a_service_contact_name));
        type(order, R.id.edit_service_name, "张经理");
        submit(order);
        waitFor("order sent", order::isFinishing);
        // Found by the typed phone number, the home order has an SO number, an empty advisorId and
        // the typed contact as its advisor.
        Map<String, Object> sent = server.record("orders", "advisorMobile", "13911112222");
        assertTrue(sent.get("orderNumber").toString().startsWith("SO"));
        assertEquals(Arrays.asList("c2002", "s3006", "", "张经理", "13911112222", "北京市东城区东长安街"), values(sent,
                "carId", "serviceId", "advisorId", "advisorName", "advisorMobile", "orderCarSendAddress"));
    }

    @Test
    public void myOrdersCancelPullToRefreshAndHistory() {
        UserOrderListActivity list = myOrders();
        ListView rows = list.findViewById(R.id.list_orders);
        assertEquals(Arrays.asList(R1, R2, S3, R4, S5), numbers(rows));
        assertFalse(list.findViewById(R.id.text_no_order_commments).isShown());

        // Cancelling the first row shows a toast and reloads the list without R1.
        click(rows.getChildAt(0).findViewById(R.id.btn_order_action));
        waitForToast("订单已取消");
        waitFor("reload", () -> numbers(rows).equals(Arrays.asList(R2, S3, R4, S5)));
        waitFor("rows", () -> rows.getChildCount() == 4);

        // Status 4 makes R2, now the first row, show order_state_driver_confirmed after a pull.
        server.updateOrder(R2, "orderStatus", 4);
        pull(rows);
        waitFor("refreshed", () -> rows.getChildCount() > 0 && string(R.string.order_state_driver_confirmed).equals(
                text(rows.getChildAt(0), R.id.text_order_state)));

        // The action bar's right button opens another order list with the history, R1 after its
        // cancel and R6.
        click(list.getWindow().getDecorView().findViewById(R.id.actionbar_right_button));
        ListView old = next(list, UserOrderListActivity.class).findViewById(R.id.list_orders);
        waitFor("history", () -> numbers(old).equals(Arrays.asList(R1, R6)));
    }

    @Test
    public void orderDetailShowsTheOrderCancelsAndPays() {
        UserOrderListActivity list = myOrders();
        ListView rows = list.findViewById(R.id.list_orders);
        OrderDetailActivity detail = detail(list, rows, 0);
        // The detail screen shows each field of R1, read in the order of the ids given to texts().
        assertEquals(Arrays.asList(R1, "2015-06-11 09:30:00", string(R.string.send_car_to_shop),
                string(R.string.order_state_wait_for_ensure), "奥迪京A12345", "2015-06-12 09:00",
                "北京市东城区东长安街1号", "北京市东城区东四十条甲22号", "2" + string(R.string.kilometer), "￥59.00元", "请准时到达"),
                texts(detail, R.id.text_order_number, R.id.text_create_order_time, R.id.text_order_type,
                        R.id.text_order_state, R.id.text_order_car_info, R.id.edit_receive_car_time, R.id.edit_from,
                        R.id.edit_send_car_to, R.id.text_driving_course, R.id.text_driving_price, R.id.text_order_note));
        click(detail, R.id.btn_cancel_order);
        waitFor("closed", detail::isFinishing);
        // Cancelling from the detail closes it, and the server's R1 record ends with orderStatus
        // 1.
        assertEquals(1, server.record("orders", "orderNumber", R1).get("orderStatus"));

        OrderDetailActivity unpaid = detail(list, rows, 4);
        // For an unpaid order the cancel button becomes a pay button that starts PayActivity for
        // S5 and closes the detail.
        assertEquals(string(R.string.pay_title), text(unpaid, R.id.btn_cancel_order));
        click(unpaid, R.id.btn_cancel_order);
        assertEquals(S5, payScreenAskedFor());
        assertTrue(unpaid.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn
    @Config(qualifiers = "w360dp-h900dp")
    public void orderTrackingMarksTheStepsCallsRefreshesAndPays() {
        UserOrderListActivity list = myOrders();
        OrderDetailActivity detail = detail(list, list.findViewById(R.id.list_orders), 1);
        click(detail, R.id.btn_order_tracker);
        OrderTrackerActivity tracker = next(detail, OrderTrackerActivity.class);
        assertEquals(string(R.string.order_id_format, R2), text(tracker, R.id.text_order_id));
        ListView steps = tracker.findViewById(R.id.list_order_state);
        waitFor("steps", () -> steps.getChildCount() > 3);
        // Only the first two steps are reached, so the third step's time is hidden and read as
        // null.
        assertEquals(Arrays.asList("2015-06-10 08:30:00", "2015-06-10 08:45:00", null), stepTimes(steps, 3));
        assertEquals(string(R.string.service_advisor_format, "李娜"), text(steps.getChildAt(1), R.id.text_order_state_detail));
        assertWholeBesideTheCallButton(steps.getChildAt(1));
        // the first step's row, scrolled out and reused for the advisor's step, shows its line and button again
        View reused = steps.getAdapter().getView(1, steps.getAdapter().getView(0, null, steps), steps);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.text_order_state_detail).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.btn_center_action).getVisibility());
        click(steps.getChildAt(1).findViewById(R.id.btn_center_action));
        // The call button opens no app screen; its dial intent is kept in Host.systemIntent with
        // the advisor's number.
        assertEquals(null, Host.next(tracker));
        assertEquals("tel:13900000002", Host.systemIntent.getDataString());

        // Adding a driver and status 4 marks the third step after a pull, and its button dials the
        // driver.
        server.updateOrder(R2, "orderStatus", 4, "orderDriverConfirmOrderTime", "2015-06-10 09:00:00",
                "driverName", "刘师傅", "driverMobile", "13700000001");
        pull(steps);
        waitFor("refreshed", () -> "2015-06-10 09:00:00".equals(stepTimes(steps, 3).get(2)));
        assertEquals(string(R.string.driver_name_format, "刘师傅"), text(steps.getChildAt(2), R.id.text_order_state_detail));
        assertWholeBesideTheCallButton(steps.getChildAt(2));
        click(steps.getChildAt(2).findViewById(R.id.btn_center_action));
        Host.next(tracker);
        assertEquals("tel:13700000001", Host.systemIntent.getDataString());

        // Status 7 reaches the sixth step, whose button starts PayActivity for R2 and closes the
        // tracker.
        server.updateOrder(R2, "orderStatus", 7);
        pull(steps);
        waitFor("payable", () -> stepTimes(steps, 6).get(5) != null);
        click(steps.getChildAt(5).findViewById(R.id.btn_center_action));
        assertEquals(R2, payScreenAskedFor());
        assertTrue(tracker.isFinishing());
    }

    @Test
    public void pushNotificationsOpenAndReloadMyOrders() {
        loginOwner();
        // An opened notification, sent with the app's package as its category, starts the order
        // list.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName()));
        Host.idle();
        UserOrderListActivity list = next(null, UserOrderListActivity.class);
        ListView rows = list.findViewById(R.id.list_orders);
        waitFor("orders", () -> rows.getChildCount() == 5);

        server.updateOrder(R1, "orderStatus", 2);
        // A received notification reloads the open list, so R1 shows order_state_4s_confirmed
        // after its status change.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(app.getPackageName()));
        waitFor("reload", () -> rows.getChildCount() > 0 && string(R.string.order_state_4s_confirmed).equals(
                text(rows.getChildAt(0), R.id.text_order_state)));
    }

    /** Main screen, logged in: taps the shop's marker and then the receive (left) or send (right) button. */
    private <T extends Activity> T orderScreen(String shop, int button, Class<T> type) {
        loginOwner();
        MainActivity main = openMain();
        waitFor("marker " + shop, () -> markers(main).contains(shop));
        click(markerViews(main).get(markers(main).indexOf(shop)));
        click(main, button);
        return next(main, type);
    }

    /** Taps submit and confirms when the time is not today. */
    private void submit(Activity order) {
        // Resetting first lets shownDialog() see only a dialog raised by this tap; it is null when
        // the time is today.
        ShadowAlertDialog.reset();
        click(order, R.id.btn_subscribe);
        AlertDialog confirm = shownDialog();
        if (confirm != null) {
            click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        }
    }

    /** My orders from the side menu, with the five active orders listed. */
    private UserOrderListActivity myOrders() {
        // Opens my orders from the side menu, reached by the user_order label, and waits until all
        // five rows are laid out.
        UserOrderListActivity list = openFromMenu(R.string.user_order, UserOrderListActivity.class);
        ListView rows = list.findViewById(R.id.list_orders);
        waitFor("orders", () -> rows.getChildCount() == 5);
        return list;
    }

    /** The order of the pay screen the app asked for (the pay screen's own jobs are tested elsewhere). */
    private String payScreenAskedFor() {
        // Consumes the next started activity, checks that it is PayActivity and returns the number
        // of its "order" extra.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        return ((Order) pay.getParcelableExtra("order")).getNumber();
    }

    /**
     * Tapping a row opens that order's OrderDetailActivity.
     */
    private OrderDetailActivity detail(UserOrderListActivity list, ListView rows, int row) {
        tap(rows, row);
        return next(list, OrderDetailActivity.class);
    }

    /** The times of the first steps, null where a step is not reached. */
    private static List<String> stepTimes(ListView steps, int count) {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TextView time = steps.getChildAt(i).findViewById(R.id.text_order_time);
            times.add(time.getVisibility() == View.VISIBLE ? time.getText().toString() : null);
        }
        return times;
    }

    /**
     * Collects each key's value in the given order, with null for a key the record lacks.
     */
    private static List<Object> values(Map<String, Object> record, String... keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(record.get(key));
        }
        return values;
    }

    /**
     * Reads each view's text in the order the ids are given.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(activity, id));
        }
        return texts;
    }

    /**
     * A drag down the list from near its top, which the list takes as pull to refresh.
     */
    private static void pull(ListView list) {
        touch(list, 10, 10, 700, 700);
    }

    /** A step's name, detail line and time each stay on one line beside the call button, which shows its number. */
    private static void assertWholeBesideTheCallButton(View step) {
        for (int id : new int[] {R.id.text_order_state_name, R.id.text_order_state_detail, R.id.text_order_time,
                R.id.btn_center_action}) {
            assertEquals(1, ((TextView) step.findViewById(id)).getLineCount());
        }
    }
}
