/*
 * Drives the car owner's order payment and coupon screens under Robolectric against the test
 * server inherited from AppTestCase, then checks both the screen texts and the server's records.
 * The helpers build each path. `openPay` goes from the order list to the pay screen and waits
 * until a coupon has been picked automatically. `chooser` opens the coupon list from the pay
 * screen's coupon row. `myCoupons` and `getCoupon` reach the coupon list and the activation screen
 * from the menu. Pay-screen prices are read through `payItem`, and dialogs are matched by message
 * because a stale dialog can still be the latest one.
 */
package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renratro.easy_car.car_owner.activity.GetCouponActivity;
import com.renratro.easy_car.car_owner.activity.MealCouponDetailActivity;
import com.renratro.easy_car.car_owner.activity.PayActivity;
import com.renratro.easy_car.car_owner.activity.UserCouponActivity;
import com.renratro.easy_car.car_owner.activity.UserOrderListActivity;

import easycar.host.Host;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

public class PaymentJobsTest extends AppTestCase {
    /**
     * Order numbers in the server fixture; the first is paid with a free coupon, the second
     * through Alipay.
     */
    private static final String ORDER_4S = "RO20150608090000004";
    private static final String ORDER_HOME = "SO20150607100000005";
    /**
     * Request path of the order detail call, used to tell whether the pay screen reloaded the
     * order after resuming.
     */
    private static final String DETAIL = "/easy_car/order/detail.do";

    @Test
    public void freeCouponMakesTheTotalZeroAndPaysThroughZeroPay() {
        PayActivity pay = openPay(ORDER_4S);
        // Row 0 of the pay items is the fee; the free coupon picked automatically brings the
        // amount due to zero, so the pay-way list is hidden.
        assertEquals("￥59.00元", payItem(pay, 0));
        assertEquals(2, ((ListView) pay.findViewById(R.id.list_pay_items)).getCount());
        assertEquals("￥0.00元", text(pay, R.id.text_need_pay));
        assertEquals(View.GONE, pay.findViewById(R.id.list_pay_way).getVisibility());
        click(pay, R.id.btn_confirm_payment);
        waitForToast("支付成功");
        assertTrue(pay.isFinishing());
        // Zero pay moves the order to status 10 and removes the used coupon from the server's
        // coupon records.
        assertEquals(10, ((Number) server.record("orders", "orderNumber", ORDER_4S).get("orderStatus")).intValue());
        assertNull(server.record("coupons", "couponId", "cp5001"));
    }

    @Test
    public void otherTotalGoesThroughAlipayWhichLeavesTheOrderUnpaid() {
        // The amount is raised so that the 20 coupon leaves a non-zero total: 79.10 - 20 = 59.10.
        server.updateOrder(ORDER_HOME, "orderTradingAmount", "79.10");
        PayActivity pay = openPay(ORDER_HOME);
        // Row 2 is the amount collected for others, which is zero for this order.
        assertEquals("￥0.00元", payItem(pay, 2));
        UserCouponActivity coupons = chooser(pay);
        tapRow(coupons, "代金券");
        Host.returnResult(coupons);
        assertEquals("20元代金券", payItem(pay, 1));
        assertEquals("￥59.10元", text(pay, R.id.text_need_pay));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.list_pay_way).getVisibility());
        click(pay, R.id.btn_confirm_payment);
        waitForToast("支付失败");
        // The order string handed to PayTask carries the order number and coupon id in its body
        // and the reduced total as total_fee; the payment fails in the test, so the order stays at
        // status 7.
        assertTrue(PayTask.getLastOrderInfoForTest().contains("body=\"" + ORDER_HOME + ",cp5002\"&total_fee=\"59.10\""));
        assertEquals(7, ((Number) server.record("orders", "orderNumber", ORDER_HOME).get("orderStatus")).intValue());
        // No detail request yet, so the request awaited below can only come from the pay screen
        // resuming.
        assertFalse(server.paths().contains(DETAIL));
        // the payment screen covered the pay screen; back from it, the pay screen resumes
        Host.leaveAndReturn(pay);
        waitFor("order detail asked again", () -> server.paths().contains(DETAIL));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void couponChooserReturnsATappedCouponOrNoCoupon() {
        PayActivity pay = openPay(ORDER_4S);
        UserCouponActivity coupons = chooser(pay);
        // Two coupons are offered for this order's car.
        assertEquals(2, ((ListView) coupons.findViewById(R.id.list_coupon)).getCount());
        TextView none = coupons.findViewById(R.id.actionbar_right_button);
        assertEquals("不使用优惠券", none.getText().toString());
        // The action bar button returns "no coupon", which restores the full 59.00 due.
        click(none);
        Host.returnResult(coupons);
        assertEquals("不使用优惠券", payItem(pay, 1));
        assertEquals("￥59.00元", text(pay, R.id.text_need_pay));
        // Reopening the chooser and tapping the free coupon shows that a choice can be replaced,
        // bringing the total back to zero.
        coupons = chooser(pay);
        tapRow(coupons, "免单券");
        Host.returnResult(coupons);
        assertEquals("免单券", payItem(pay, 1));
        assertEquals("￥0.00元", text(pay, R.id.text_need_pay));
    }

    @Test
    public void myCouponsListsTheCarsCouponsWithTheirPlatesAndTheMealCoupons() {
        UserCouponActivity coupons = myCoupons();
        // Opened from the menu, the list is for viewing only, so the "no coupon" button is hidden.
        assertEquals(View.GONE, coupons.findViewById(R.id.actionbar_right_button).getVisibility());
        assertEquals("仅限车牌号为京A12345的车辆使用", text(findRow(coupons, "免单券"), R.id.text_coupon_message));
        // The quota coupon row is found by its price text, since `findRow` matches either the name
        // or the price.
        View quota = findRow(coupons, "￥10");
        assertEquals("仅限车牌号为京B67890的车辆使用", text(quota, R.id.text_coupon_message));
        View meal = findRow(coupons, "基础保养套餐");
        assertEquals("￥299", text(meal, R.id.text_coupon_price));
        assertEquals("有效期：2015-06-01 10:00:00 至 2099-12-31", text(meal, R.id.text_coupon_use_time));
    }

    @Test
    public void mealCouponDetailShowsItsTextsAndTheQrCodeOfItsNumber() throws Exception {
        UserCouponActivity coupons = myCoupons();
        tapRow(coupons, "基础保养套餐");
        MealCouponDetailActivity detail = next(coupons, MealCouponDetailActivity.class);
        assertEquals("￥299", text(detail, R.id.text_coupon_price));
        assertEquals("更换机油\n更换机油滤清器\n全车安全检查", text(detail, R.id.text_coupon_content));
        assertEquals("请在有效期内到合作4S店使用，使用前请先预约", text(detail, R.id.text_coupon_desc));
        ImageView qr = detail.findViewById(R.id.image_qr_view);
        // The QR image is set after the screen opens, so the test waits for it before reading the
        // bitmap.
        waitFor("qr image", () -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed ZXing's reader; decoding them back to the coupon number
        // proves the image encodes that number.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("MC20150000", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void typedNumberActivatesTheMealCouponAndAWrongOneShowsTheError() {
        GetCouponActivity get = getCoupon();
        TextView field = get.findViewById(R.id.edit_coupon_id);
        View submit = get.findViewById(R.id.btn_submit);
        // Submit stays disabled while the number field is empty, and turns on again as soon as
        // there is any text, even a short number.
        assertFalse(submit.isEnabled());
        field.setText("MC2015");
        assertTrue(submit.isEnabled());
        click(submit);
        // The short number is unknown to the server, so an error dialog is shown; dismissing it
        // leaves the screen open for another try.
        dismiss(waitForDialog("券号不存在，请核对后重新输入"));
        field.setText("");
        assertFalse(submit.isEnabled());
        field.setText("MC20150001");
        click(submit);
        AlertDialog done = waitForDialog("套餐券激活成功");
        // The activity finishes only when the success dialog's button is pressed.
        assertFalse(get.isFinishing()); // the message stays until it is dismissed
        dismiss(done);
        assertTrue(get.isFinishing());
        // Activation ties the coupon to the logged-in owner in the server's records.
        assertEquals(OWNER_ID, server.record("mealCoupons", "couponNumber", "MC20150001").get("_ownerId"));
    }

    @Test
    public void scannerDecodesAPreviewFrameAndScansAgainAfterTheResultDialog() throws Exception {
        GetCouponActivity get = getCoupon();
        SurfaceView preview = get.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied to an array before being called, so a callback that adds or
        // removes callbacks cannot disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // The camera is read by reflection from the private `mCamera` of the activity's
        // `mMipcaActivityCapture` field once the surface callbacks have run.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(get, "mMipcaActivityCapture"), "mCamera");
        frame(camera, "MC20150000");
        // The first frame carries a coupon that is already active; the scanned number is still
        // written into the field.
        dismiss(waitForDialog("该套餐券已被激活"));
        assertEquals("MC20150000", text(get, R.id.edit_coupon_id));
        // After that dialog is dismissed the scanner takes a second frame, which activates a new
        // coupon.
        frame(camera, "MC20150001");
        waitForDialog("套餐券激活成功");
        assertEquals(OWNER_ID, server.record("mealCoupons", "couponNumber", "MC20150001").get("_ownerId"));
    }

    /** Hands the camera's one-shot preview callback a frame showing a QR code; like a camera, it then drops it. */
    private void frame(Camera camera, String content) throws Exception {
        // The QR code is drawn as a square of the preview's shorter side, e.g. 640x480 gives a
        // 480x480 code at the top left.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full luma plane of width*height bytes followed by interleaved chroma at
        // half that size, e.g. 640*480*3/2 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so after the luma loop the frame is pure grey scale.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Luma is 0 for dark QR modules inside the square and 255 everywhere else, giving
                // black code on a white frame.
                nv21[y * size.width + x] = x < side && y < side && qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        camera.setOneShotPreviewCallback(null);
    }

    private PayActivity openPay(String number) {
        UserOrderListActivity orders = openFromMenu(R.string.user_order, UserOrderListActivity.class);
        ListView list = orders.findViewById(R.id.list_orders);
        waitFor("orders", () -> list.getCount() > 0);
        // The order's row is scrolled into view by its position among the listed order numbers,
        // then its action button opens the pay screen.
        click(shown(list, numbers(list).indexOf(number)).findViewById(R.id.btn_order_action));
        PayActivity pay = next(orders, PayActivity.class);
        // The pay screen picks the best coupon after it loads; until then row 1 shows the "not
        // selected" placeholder.
        waitFor("best coupon", () -> !payItem(pay, 1).equals("未选择优惠券"));
        return pay;
    }

    private UserCouponActivity chooser(PayActivity pay) {
        // Row 1 of the pay items is the coupon row; tapping it opens the coupon chooser.
        click(((ListView) pay.findViewById(R.id.list_pay_items)).getChildAt(1));
        UserCouponActivity coupons = next(pay, UserCouponActivity.class);
        waitFor("coupons", () -> ((ListView) coupons.findViewById(R.id.list_coupon)).getCount() > 0);
        return coupons;
    }

    private UserCouponActivity myCoupons() {
        UserCouponActivity coupons = openFromMenu(R.string.user_coupon, UserCouponActivity.class);
        ListView list = coupons.findViewById(R.id.list_coupon);
        // Waits for all four rows, since the tests look up specific car and meal coupons by their
        // texts.
        waitFor("coupons", () -> list.getCount() == 4);
        return coupons;
    }

    private GetCouponActivity getCoupon() {
        UserCouponActivity coupons = myCoupons();
        click(coupons, R.id.btn_get_coupon);
        return next(coupons, GetCouponActivity.class);
    }

    /** The row of the coupon list one of whose texts is `text`, scrolled into view. */
    private View findRow(UserCouponActivity coupons, String text) {
        ListView list = coupons.findViewById(R.id.list_coupon);
        for (int i = 0; i < list.getCount(); i++) {
            View row = shown(list, i);
            // A row matches on either its name or its price text, which lets price-only coupons be
            // found as well.
            if (text.equals(text(row, R.id.text_coupon_name)) || text.equals(text(row, R.id.text_coupon_price))) {
                return row;
            }
        }
        // No matching row fails the test with the text that was looked for.
        throw new AssertionError("no coupon row " + text);
    }

    private void tapRow(UserCouponActivity coupons, String text) {
        ListView list = coupons.findViewById(R.id.list_coupon);
        // The row view is turned back into its list position, so the tap goes through the list's
        // item handling.
        tap(list, list.getPositionForView(findRow(coupons, text)));
    }

    private static View shown(ListView list, int position) {
        // ListView only creates views for visible positions, so the list is scrolled to the
        // position before its row is read.
        list.setSelection(position);
        return row(list, position);
    }

    private AlertDialog waitForDialog(String message) {
        // The latest dialog may be an earlier one still held by the shadow, so its message has to
        // match too.
        waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void dismiss(AlertDialog dialog) {
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The text of a row of the pay screen's item list (fee, coupon, collected for others). */
    private String payItem(PayActivity pay, int position) {
        // `getChildAt` takes the visible child index, which equals the position only while the
        // list is unscrolled.
        return text(((ListView) pay.findViewById(R.id.list_pay_items)).getChildAt(position), R.id.text_content);
    }
}
