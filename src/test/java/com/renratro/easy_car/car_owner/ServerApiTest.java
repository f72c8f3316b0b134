/*
 * Exercises the server API end to end, bypassing the screens: bodies come from the app's own JSON
 * builders and replies are the parsed results that InternetRequest delivers. `call` starts a
 * request and polls until its callback has stored the reply. `post` asserts success and casts the
 * result to whatever type the caller assigns it to, while `error` asserts failure and returns the
 * server's message. Tests then chain calls, feeding ids from one reply into the next request and
 * checking that the server's later lists reflect each change.
 */
package com.renratro.easy_car.car_owner;

import static com.renratro.easy_car.common.internet.RequestResponse.ResultType.TYPE_ERROR;
import static com.renratro.easy_car.common.internet.RequestResponse.ResultType.TYPE_SUCCESS;
import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.CarType;
import com.renratro.easy_car.car_owner.model.City;
import com.renratro.easy_car.car_owner.model.Coupon;
import com.renratro.easy_car.car_owner.model.MealCoupon;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.model.RegisterInfo;
import com.renratro.easy_car.car_owner.model.ServiceAdvisor;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.model.VersionInfo;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** Requests built as the app builds them, sent through InternetRequest as AppApplication sets it up. */
@SuppressWarnings("unchecked")
public class ServerApiTest extends AppTestCase {

    private RequestResponse call(int method, String url, JSONObject body) {
        // A one-element array lets the callback lambda store the reply, as it cannot assign a
        // local variable.
        RequestResponse[] reply = new RequestResponse[1];
        InternetRequest.getInstance().startRequest(method, url, body, (u, response) -> reply[0] = response);
        // Polls until the callback has run; the url names the wait in a timeout failure.
        waitFor(url, () -> reply[0] != null);
        return reply[0];
    }

    private <T> T post(String path, JSONObject body) {
        // Method 1 is used for every API post here; the GET-style URL calls pass 0 and no body.
        RequestResponse response = call(1, API + path, body);
        // The response text is the failure message, so a rejected request shows the server's
        // reason.
        assertEquals(response.getResponseText(), TYPE_SUCCESS, response.getType());
        // The cast is unchecked, so a result of another type fails only where the caller uses it.
        return (T) response.getResult();
    }

    private String error(String path, JSONObject body) {
        RequestResponse response = call(1, API + path, body);
        assertEquals(TYPE_ERROR, response.getType());
        return response.getResponseText();
    }

    /**
     * Projects one field of each item into a list, so a whole reply can be compared to `asList` in
     * one assertion.
     */
    private static <T> List<String> all(List<T> items, Function<T, String> field) {
        return items.stream().map(field).collect(toList());
    }

    private static JSONObject login(String mobile, String password) throws JSONException {
        return new JSONObject().put("userMobile", mobile).put("userPwd", password);
    }

    @Test
    public void accountRegisterChangePasswordAndLogIn() throws JSONException {
        // A wrong password is rejected with a message before the right one logs in.
        assertEquals("密码错误", error("login.do", login(OWNER_MOBILE, "654321")));
        UserInfo owner = post("login.do", login(OWNER_MOBILE, OWNER_PASSWORD));
        assertEquals(asList(OWNER_ID, "张伟", "小张", "男"), asList(owner.getAuthKey(), owner.getUserName(), owner.getNickName(),
                owner.getSex()));

        String mobile = "13900139000";
        assertEquals(TYPE_SUCCESS, call(0, URLRequest.createGetIdentifyAuthUrl(mobile), null).getType());
        String code = server.lastCode(mobile);
        // The wrong code is the real one plus one, wrapped to six digits: "123456" gives "123457"
        // and "999999" gives "000000", so it never equals the sent code.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        assertEquals("验证码错误", error("carOwner/v2/register.do",
                JsonBuilder.createRegisterUserV2(new RegisterInfo(mobile, "abcdef", "abcdef", wrong))));
        // A successful registration returns the new user id, which the password change below
        // needs.
        String userId = post("carOwner/v2/register.do",
                JsonBuilder.createRegisterUserV2(new RegisterInfo(mobile, "abcdef", "abcdef", code)));
        post("carOwner/v2/modifyPwd.do", JsonBuilder.createUpdatePasswordData("abcdef", "fedcba", "fedcba", userId));
        UserInfo user = post("login.do", login(mobile, "fedcba"));
        // The new account logs in with the changed password, and its auth key is the id returned
        // at registration.
        assertEquals(asList(mobile, userId), asList(user.getPhoneNumber(), user.getAuthKey()));
    }

    @Test
    public void carsListAddAndDelete() throws JSONException {
        List<CarInfo> cars = post("car/list.do", UserInfo.createAuth(OWNER_ID));
        assertEquals(asList("京A12345", "京B67890"), all(cars, CarInfo::getPlateNumber));
        assertTrue(cars.get(0).isCarInService());
        // The default car is picked by the model's own rule, which selects c2002 here.
        assertEquals("c2002", CarInfo.getDefaultCarInfo(cars).getId());

        Map<CarBrand, List<CarType>> brands = (Map<CarBrand, List<CarType>>) call(0, API + "carBrand/carBrandInfo.do", null)
                .getResult();
        // `get()` throws if no brand has this name, failing the test.
        CarBrand audi = brands.keySet().stream().filter(brand -> brand.getName().equals("奥迪")).findFirst().get();
        assertEquals(asList("A4L", "A6L", "Q5"), audi.getModelSeries());
        // Entry 3 of the brand's types is taken as the car type; the assertion below checks that
        // its series is Q5.
        CarType q5 = brands.get(audi).get(3);
        // The plate is sent in lower case; the listed plate below comes back upper case.
        post("car/add.do", CarInfo.createAddCarData(new CarInfo(null, q5, "京c5k8m2", 800, false), OWNER_ID));
        // The added car is listed third, after the owner's two fixture cars.
        CarInfo added = ((List<CarInfo>) post("car/list.do", UserInfo.createAuth(OWNER_ID))).get(2);
        assertEquals(asList("京C5K8M2", "Q5", q5.getTypeName(), "1.png"), asList(added.getPlateNumber(),
                added.getType().getCarModelSeries(), added.getType().getTypeName(),
                added.getType().getCarBrand().getCarBrandIconPicName()));

        post("car/delete.do", CarInfo.createDeleteJson(added.getId()));
        // Deleting the added car brings the list back to the two fixture cars.
        assertEquals(2, ((List<CarInfo>) post("car/list.do", UserInfo.createAuth(OWNER_ID))).size());
    }

    @Test
    public void mapDataCitiesShopsAdvisorsAndPrice() throws JSONException {
        // This call takes no body and returns the covered city names.
        assertEquals(asList("北京", "上海", "广州"), post("city/listBusinessCoveredCity.do", null));
        String brand = post("ad/adBrand.do", City.getDefaultBrandData("北京"));
        assertEquals("奥迪", brand);
        List<Shop4s> shops = post("4S/list4SShop.do", City.get4sShopList("北京", brand));
        assertEquals(asList("s3001"), all(shops, Shop4s::getServiceId));
        assertTrue(shops.get(0).isPatener());
        // A series name passed as the brand returns the shops matching that series.
        shops = post("4S/list4SShop.do", City.get4sShopList("北京", "帕萨特"));
        assertEquals(asList("s3004", "s3006"), all(shops, Shop4s::getServiceId));
        // A second query builder gives the same list call; this one is checked by shop name.
        shops = post("4S/list4SShop.do", JsonBuilder.createShop4sQuery("北京", "宝马"));
        assertEquals(asList("北京宝马崇文门4S店"), all(shops, Shop4s::getName));

        List<ServiceAdvisor> advisors = post("advisor/listShopAdvisor.do", Shop4s.createServiceIdData("s3001"));
        assertEquals(asList("王强", "李娜"), all(advisors, ServiceAdvisor::getName));
        // The estimate for a distance of 10000 in Beijing is exactly 59.
        assertEquals(59f, (float) post("price/estimate.do", JsonBuilder.createGuessPriceData(10000, "北京")), 0);
    }

    @Test
    public void ordersPlaceListCancelAndNoCancelPastStateZero() throws JSONException {
        // A real location fix from the Baidu client is awaited, since the order builder takes a
        // position.
        BDLocation[] fix = new BDLocation[1];
        LocationClient client = new LocationClient(app);
        client.registerLocationListener(location -> fix[0] = location);
        client.start();
        waitFor("position fix", () -> fix[0] != null);
        CarInfo car = ((List<CarInfo>) post("car/list.do", UserInfo.createAuth(OWNER_ID))).get(1);
        Shop4s shop = ((List<Shop4s>) post("4S/list4SShop.do", City.get4sShopList("北京", "帕萨特"))).get(0);
        ServiceAdvisor advisor = ((List<ServiceAdvisor>) post("advisor/listShopAdvisor.do",
                Shop4s.createServiceIdData(shop.getServiceId()))).get(0);
        // The order uses the second car, the first matching shop and its first advisor, with a
        // trading amount given as text.
        JSONObject order = JsonBuilder.createCommonOrder(OWNER_MOBILE, car, shop, fix[0], "请准时", 2300, advisor,
                TIANANMEN, shop.getMapPosition(), "43.60");
        JsonBuilder.addReceiveTo4SOrderParameter(order, "2015-06-12 09:00", "东长安街1号");
        post("order/orderReceiveDrive.do", order);

        JSONObject owner = new JSONObject().put("userId", OWNER_ID);
        // The new order heads the active receive list, waiting for confirmation.
        Order placed = ((List<Order>) post("order/listActiveReceiveOrder.do", owner)).get(0);
        assertEquals(asList(car.getId(), shop.getServiceId(), advisor.getName(), "东长安街1号", "请准时"), asList(placed.getCarid(),
                placed.getServiceId(), placed.getAdvisorName(), placed.getOrderUserSubscribeSendAddress(), placed.getNote()));
        assertEquals(Order.OrderType.TYPE_SEND_TO_4S, placed.getSendType());
        assertEquals(Order.ORDER_TO_BE_CONFIRMED, placed.getState());
        // The amount "43.60" sent as text comes back as the number 43.6.
        assertEquals(43.6, placed.getTradingAmount(), 0);
        // The active send list holds only the fixture's two send orders.
        assertEquals(asList("SO20150609100000003", "SO20150607100000005"),
                all(post("order/listActiveSendOrder.do", owner), Order::getNumber));

        post("order/cancel.do", JsonBuilder.createCancelOrder(placed.getId(), placed.getNumber()));
        Order cancelled = ((List<Order>) post("order/detail.do", JsonBuilder.createQueryOrderDetailData(placed.getNumber())))
                .get(0);
        assertEquals(Order.ORDER_CAR_OWNER_CANCELED, cancelled.getState());
        // Once cancelled, the order moves to the head of the receive history.
        assertEquals(asList(placed.getNumber(), "RO20150601093000006"),
                all(post("order/listHistoryReceiveOrder.do", owner), Order::getNumber));
        // A fixture order the server has already accepted is refused with this message.
        assertEquals("订单已被受理，不能取消", error("order/cancel.do",
                JsonBuilder.createCancelOrder("o6002", "RO20150610083000002")));
    }

    @Test
    public void couponsZeroPayAndMealCouponActivation() throws JSONException {
        List<Coupon> coupons = post("coupons/listCoupons.do", JsonBuilder.createQueryCoupon("c2001"));
        assertEquals(asList("cp5001", "cp5002"), all(coupons, Coupon::getId));
        // The first coupon is a free coupon, so zero pay can settle its order.
        assertTrue(coupons.get(0).isFree());
        post("order/zeroPay.do", JsonBuilder.createZeroPayData("RO20150608090000004", "cp5001"));
        Order paid = ((List<Order>) post("order/detail.do", JsonBuilder.createQueryOrderDetailData("RO20150608090000004")))
                .get(0);
        assertEquals(Order.ORDER_ALREADY_PAID, paid.getState());
        // Zero pay used up cp5001, leaving only cp5002 for the car.
        assertEquals(asList("cp5002"), all(post("coupons/listCoupons.do", JsonBuilder.createQueryCoupon("c2001")), Coupon::getId));

        // Activating a meal coupon adds it to the owner's list, after the one they already held.
        post("setMealCoupon/active.do", JsonBuilder.createGetCouponData("MC20150001", OWNER_ID));
        List<MealCoupon> meals = post("setMealCoupon/show.do", UserInfo.createAuth(OWNER_ID));
        assertEquals(asList("MC20150000", "MC20150001"), all(meals, MealCoupon::getNumber));
        assertEquals(MealCoupon.COUPON_ACTIVE, meals.get(1).getStatus());
    }

    @Test
    public void versionCheckAndDetail() {
        // The server starts at version 3; `setVersion` raises it and marks the upgrade as forced.
        assertEquals("3", call(0, URLRequest.getCarOwnerCheckVersionUrl(), null).getResult());
        server.setVersion(4, true);
        assertEquals("4", call(0, URLRequest.getCarOwnerCheckVersionUrl(), null).getResult());
        VersionInfo info = (VersionInfo) call(0, URLRequest.getCarOwnerVersionDetailUrl(), null).getResult();
        assertEquals(4, info.getVersionCode());
        assertTrue(info.isForceUpgrade());
        // The detail reports the MD5 of the APK the server serves.
        assertEquals(server.apkMd5(), info.getMd5());
    }
}
