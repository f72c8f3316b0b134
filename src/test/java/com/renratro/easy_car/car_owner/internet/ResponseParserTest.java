/*
 * Runs JSON replies through ResponseParser, choosing behaviour by request path, and checks the
 * type, message text and result it leaves in a RequestResponse. Requests with a status code use
 * the status/statusMessage/data envelope; carOwner/v2 paths use success/show instead. The helpers
 * build replies from lenient JSON text, with unquoted keys and single quotes, or from JSONObjects.
 * Every parse call replaces the shared response and handled fields, so each assertion reads the
 * most recent call.
 */
package com.renratro.easy_car.car_owner.internet;

import static com.renratro.easy_car.common.internet.RequestResponse.ResultType.TYPE_ERROR;
import static com.renratro.easy_car.common.internet.RequestResponse.ResultType.TYPE_SUCCESS;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renratro.easy_car.car_owner.AppTestCase;
import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.CarType;
import com.renratro.easy_car.car_owner.model.Coupon;
import com.renratro.easy_car.car_owner.model.MealCoupon;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.model.ServiceAdvisor;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.common.internet.RequestResponse;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** ResponseParser (status envelope) and ResponseParser2 (success/show envelope), as the app runs them. */
@SuppressWarnings("unchecked")
public class ResponseParserTest extends AppTestCase {
    /**
     * Order template holding every field except orderNumber; order() removes fields from a copy
     * and adds the number. It includes an empty orderCollectionForOthersAmount and a textual
     * trading amount, which the detail test expects to read as 0 and 59.0.
     */
    private static final String ORDER = "{orderStatus:7,orderTradingAmount:'59.00',orderCollectionForOthersAmount:'',"
            + "driverName:'刘师傅',serviceConfirmOrderTime:'t1',orderDriverConfirmOrderTime:'',orderDriveStartTime:'',"
            + "orderDriveEndTime:'',serviceReceiveCarTime:'',orderUserSubscribeReceiveTime:'9:00',orderCarReceiveAddress:"
            + "'东长安街1号',orderUserSubscribeSendTime:'17:00',orderCarSendAddress:'西四北大街15号',orderDistance:2300}";

    /**
     * Outcome of the latest parse(); it is overwritten on each call, so assertions must come after
     * the call they check.
     */
    private RequestResponse response;
    private boolean handled;

    /**
     * Takes either JSON text or a JSONObject; any other type fails the cast. JSONExceptions from
     * the text or from the parser propagate, which is what the assertThrows checks depend on.
     */
    private Object parse(String path, Object reply) throws JSONException {
        response = new RequestResponse();
        JSONObject json = reply instanceof String ? new JSONObject((String) reply) : (JSONObject) reply;
        handled = new ResponseParser().parseResponse(API + path, json, response);
        return response.getResult();
    }

    /**
     * The message is "消息" plus the code, so the tests can see that statusMessage is copied into
     * the response text unchanged.
     */
    private static JSONObject reply(int status, Object data) throws JSONException {
        return new JSONObject().put("status", status).put("statusMessage", "消息" + status).put("data", data);
    }

    /** A success reply whose data array holds the items (JSON texts or objects). */
    private static JSONObject ok(Object... items) throws JSONException {
        // Text items are parsed into objects and anything else goes in as is, so an item can be a
        // template with keys removed or values overwritten.
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item instanceof String ? new JSONObject((String) item) : item);
        }
        // 105 is in the success group of the status test.
        return reply(105, array);
    }

    private static JSONObject without(String json, String... keys) throws JSONException {
        JSONObject object = new JSONObject(json);
        for (String key : keys) {
            // Removing a key that is absent is a no-op, so the same key list suits any template.
            object.remove(key);
        }
        return object;
    }

    private static JSONObject order(String number, String... dropped) throws JSONException {
        // The number is set after the drops, so it is always present. Its R or S prefix chooses
        // which direction's time and address the order reads.
        return without(ORDER, dropped).put("orderNumber", number);
    }

    @Test
    public void statusCodesFallIntoTheSuccessAndErrorGroupsAnd204FailsOnlyTheV1Register() throws JSONException {
        // Every code here gives TYPE_SUCCESS on car/delete.do and every code in error gives
        // TYPE_ERROR; 999 shows that a code outside the listed ones is also an error.
        int[] success = {105, 107, 204, 601, 604, 606, 607, 609, 612, 616, 618, 620, 622, 623, 626, 641, 642, 644, 651};
        int[] error = {101, 108, 102, 103, 104, 106, 201, 203, 205, 602, 603, 605, 608, 610, 611, 615, 617, 619, 621,
                624, 625, 627, 643, 652, 658, 659, 660, 999};
        for (int[] group : new int[][] {success, error}) {
            for (int status : group) {
                parse("car/delete.do", reply(status, new JSONArray()));
                assertEquals(status + "", group == success ? TYPE_SUCCESS : TYPE_ERROR, response.getType());
                assertEquals("消息" + status, response.getResponseText());
            }
        }
        // On the city list an error code leaves no result and parseResponse returns false, even
        // though data holds a city.
        assertNull(parse("city/listBusinessCoveredCity.do", reply(102, new JSONArray("[{cityName:'北京'}]"))));
        assertFalse(handled);
        // A status reply without statusMessage throws; on the city list a missing data key throws
        // too.
        assertThrows(JSONException.class, () -> parse("car/delete.do", "{status:105,data:[]}"));
        assertThrows(JSONException.class, () -> parse("city/listBusinessCoveredCity.do", "{status:105,statusMessage:''}"));

        // Code 204 fails only login/register.do; car/add.do treats it as success. With 105,
        // register returns the data string itself as the result.
        parse("login/register.do", reply(204, new JSONArray()));
        assertEquals(TYPE_ERROR, response.getType());
        parse("car/add.do", reply(204, new JSONArray()));
        assertEquals(TYPE_SUCCESS, response.getType());
        assertEquals("u1002", parse("login/register.do", reply(105, "u1002")));
    }

    @Test
    public void v2RepliesAreReadBySuccessAndShowWithoutAStatus() throws JSONException {
        // No status key is present; success and show decide. The result is the userId of the first
        // data item.
        assertEquals("u1002", parse("carOwner/v2/register.do", "{success:true,show:true,statusMessage:'注册成功',data:[{userId:'u1002'}]}"));
        assertTrue(handled);
        assertEquals(TYPE_SUCCESS, response.getType());
        assertEquals("注册成功", response.getResponseText());
        // With success false the result stays null even though data holds a userId.
        assertNull(parse("carOwner/v2/register.do", "{success:false,show:true,statusMessage:'验证码错误',data:[{userId:'u1'}]}"));
        assertEquals(TYPE_ERROR, response.getType());
        assertEquals("验证码错误", response.getResponseText());
        // When show is false the server message is replaced by "系统异常" on both paths, and the reply
        // still counts as handled.
        for (String path : new String[] {"carOwner/v2/modifyPwd.do", "carOwner/v2/addInfo.do"}) {
            parse(path, "{success:false,show:false,statusMessage:'原密码错误'}");
            assertTrue(handled);
            assertEquals(TYPE_ERROR, response.getType());
            assertEquals("系统异常", response.getResponseText());
        }
    }

    @Test
    public void accountAndCarData() throws JSONException {
        // Only the first data item becomes the UserInfo (u2 is ignored); the head portrait path is
        // returned as the photo URL. An empty data array gives null.
        UserInfo user = (UserInfo) parse("login.do", ok("{userId:'u1',userHeadPortraitPath:'u1_0'}", "{userId:'u2'}"));
        assertEquals(asList("u1", "u1_0"), asList(user.getAuthKey(), user.getPhotoUrl()));
        assertNull(parse("login.do", ok()));

        String car = "{carId:'c2001',carBrand:'奥迪',carBrandIconPath:'1.png',carSubBrand:'A4L',carBrandType:'35TFSI',"
                + "carPlateNumber:'京A12345',carTravelledDistance:12000,carIsServicing:1}";
        // Of three cars, the one without carTravelledDistance is dropped. The one without a plate
        // number is kept with a null plate, and carIsServicing 0 marks it as not in service.
        List<CarInfo> cars = (List<CarInfo>) parse("car/list.do", ok(car, without(car, "carTravelledDistance"),
                without(car, "carPlateNumber").put("carIsServicing", 0)));
        assertEquals(2, cars.size());
        // A CarType takes its series from carSubBrand, its name from carBrandType, and the icon of
        // its brand.
        CarType type = cars.get(0).getType();
        assertEquals(asList("A4L", "35TFSI", "1.png"), asList(type.getCarModelSeries(), type.getTypeName(),
                type.getCarBrand().getCarBrandIconPicName()));
        assertTrue(cars.get(0).isCarInService());
        assertFalse(cars.get(1).isCarInService());
        assertNull(cars.get(1).getPlateNumber());

        Map<CarBrand, List<CarType>> brands = (Map<CarBrand, List<CarType>>) parse("carBrand/carBrandInfo.do", ok(
                "{carBrandName:'奥迪',carBrandFirstLetter:'A',carBrandIconPicName:'1.png',carBrandTypeList:[{carModelSeries:"
                        + "'A4L',carModelName:'35TFSI'},{carModelSeries:'A4L',carModelName:'45TFSI'},{carModelSeries:'Q5'}]}",
                "{carBrandName:'宝马',carBrandIconPicName:'2.png',carBrandTypeList:[]}"));
        // The brand with an empty type list is left out of the map. Audi's series list removes the
        // repeated A4L, yet its three types are all kept, including the Q5 entry without a model
        // name.
        assertEquals(1, brands.size());
        CarBrand audi = brands.keySet().iterator().next();
        assertEquals(asList("A", "奥迪", "1.png"), asList(audi.getStarChar(), audi.getName(), audi.getCarBrandIconPicName()));
        assertEquals(asList("A4L", "Q5"), audi.getModelSeries());
        assertEquals(3, brands.get(audi).size());
    }

    @Test
    public void mapData() throws JSONException {
        // An empty ad list gives null, while an empty price estimate gives -1f instead.
        assertNull(parse("ad/adBrand.do", ok()));
        assertEquals(-1f, parse("price/estimate.do", ok()));

        // serviceIsPartner is text: '1' is a partner and '0' is not. The second shop, which has
        // only that flag, is still kept.
        List<Shop4s> shops = (List<Shop4s>) parse("4S/list4SShop.do", ok("{servicePosition:'39.9,116.4',"
                + "serviceBrandIconName:'1.png',serviceIsPartner:'1'}", "{serviceIsPartner:'0'}"));
        Shop4s shop = shops.get(0);
        assertEquals(asList("39.9,116.4", "1.png"), asList(shop.getMapPosition(), shop.getIcon()));
        assertTrue(shop.isPatener());
        assertFalse(shops.get(1).isPatener());
        assertEquals("http://h/a.do", ((List<ServiceAdvisor>) parse("advisor/listShopAdvisor.do",
                ok("{advisorHeadPortrait:'http://h/a.do'}"))).get(0).getHeadImageUrl());
    }

    @Test
    public void orderListsAndDetailReadTheTimeAndAddressOfTheOrderDirection() throws JSONException {
        for (String path : new String[] {"order/listActiveReceiveOrder.do", "order/listActiveSendOrder.do",
                "order/listHistoryReceiveOrder.do", "order/listHistorySendOrder.do", "order/detail.do"}) {
            // On all five list and detail paths, RO1 reports the receive time and address as its
            // send time and address, while SO2 reports the real send ones.
            List<Order> orders = (List<Order>) parse(path, ok(order("RO1"), order("SO2")));
            assertEquals(path, 2, orders.size());
            assertEquals(asList("9:00", "东长安街1号", "17:00", "西四北大街15号"), asList(
                    orders.get(0).getOrderUserSubscribeSendTime(), orders.get(0).getOrderUserSubscribeSendAddress(),
                    orders.get(1).getOrderUserSubscribeSendTime(), orders.get(1).getOrderUserSubscribeSendAddress()));
        }
        Order order = ((List<Order>) parse("order/detail.do", ok(order("RO1")))).get(0);
        assertEquals(7, order.getState());
        assertEquals("t1", order.getServiceConfirmTime());
        // The text '59.00' reads as 59.0, and an empty collection amount reads as 0.
        assertEquals(59.0, order.getTradingAmount(), 0);
        assertEquals(0, order.getOrderCollectionForOthersAmount(), 0);
        assertEquals(2300f, order.getDriveDistance(), 0);
    }

    @Test
    public void anOrderMissingAStrictFieldIsDroppedButOneMissingALenientFieldIsKept() throws JSONException {
        // Six orders and two kept. RO1 is dropped for lacking the confirm time and RO3 for lacking
        // the distance. RO2 and SO4 are dropped for lacking the address of their own direction.
        // RO5 lacks only the driver and the other direction's address; it is kept with a null
        // driver. SO6 lacks the status, so its state is -1.
        List<Order> orders = (List<Order>) parse("order/detail.do", ok(order("RO1", "serviceConfirmOrderTime"),
                order("RO2", "orderCarReceiveAddress"), order("RO3", "orderDistance"), order("SO4", "orderCarSendAddress"),
                order("RO5", "driverName", "orderCarSendAddress"), order("SO6", "orderStatus", "orderCarReceiveAddress")));
        assertEquals(2, orders.size());
        assertNull(orders.get(0).getDriverName());
        assertEquals(-1, orders.get(1).getState());
    }

    @Test
    public void couponsAndMealCoupons() throws JSONException {
        // The third item, which holds only couponIsFree given as a boolean, is dropped. The first
        // lacks a nominal value and the second lacks a car id, yet both are kept. The 0/1 flags
        // map to isFree and isExpired.
        List<Coupon> coupons = (List<Coupon>) parse("coupons/listCoupons.do", ok("{couponCarId:'c2001',couponIsExpiried:0,"
                + "couponIsFree:1}", "{couponNominalValue:20,couponIsExpiried:1,couponIsFree:0}", "{couponIsFree:true}"));
        assertEquals(2, coupons.size());
        assertEquals("c2001", coupons.get(0).getCarId());
        assertTrue(coupons.get(0).isFree());
        assertFalse(coupons.get(0).isExpired());
        assertEquals(20, coupons.get(1).getNominalValue());
        assertFalse(coupons.get(1).isFree());
        assertTrue(coupons.get(1).isExpired());

        String meal = "{couponNumber:'MC1',couponName:'套餐',couponInstructions:'请预约',couponGenerateTime:'06-01',"
                + "couponExpireTime:'12-31',couponValue:299,couponIsDiscard:1,couponStatus:1}";
        // The meal coupon without couponGenerateTime is dropped, while the one without couponName
        // is kept with a null name.
        List<MealCoupon> meals = (List<MealCoupon>) parse("setMealCoupon/show.do", ok(meal,
                without(meal, "couponGenerateTime"), without(meal, "couponName")));
        assertEquals(2, meals.size());
        MealCoupon active = meals.get(0);
        assertEquals(asList("MC1", "请预约", "06-01", "12-31"), asList(active.getNumber(), active.getInstructions(),
                active.getCreateDate(), active.getExpiryDate()));
        assertEquals(299, active.getNominalValue());
        // couponStatus 1 is COUPON_ACTIVE, and couponIsDiscard 1 makes isExpired true.
        assertEquals(MealCoupon.COUPON_ACTIVE, active.getStatus());
        assertTrue(active.isExpired());
        assertNull(meals.get(1).getName());
    }

    @Test
    public void headPortraitUploadSucceedsOnlyWithANameInItsData() throws JSONException {
        // The first data entry, a plain string, is the result; an empty data array turns an
        // otherwise successful reply into an error.
        assertEquals("u1001_1", parse("carOwner/v2/headPortraitUpload.do", "{success:true,data:['u1001_1']}"));
        assertTrue(handled);
        assertEquals(TYPE_SUCCESS, response.getType());
        parse("carOwner/v2/headPortraitUpload.do", "{success:true,data:[]}");
        assertEquals(TYPE_ERROR, response.getType());
        // success false gives an error with a null result, even though status is 105 and data is
        // present.
        assertNull(parse("carOwner/v2/headPortraitUpload.do", "{success:false,status:105,statusMessage:'',data:['x']}"));
        assertEquals(TYPE_ERROR, response.getType());
    }
}
