// Stand-in for the app's servers (API hosts, app portal, web pages, apk download), served by path whatever the host.
package easycar.server;

import static easycar.server.Store.find;
import static easycar.server.Store.str;
import static easycar.server.Store.view;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app reaches every host through an HTTP proxy set to this server, so requests arrive as absolute URIs and
 * are dispatched by path alone. Replies use the envelope {status, statusMessage, success, show, data}; the
 * version URLs reply without it. Start with {@link #start(int)}; state lives per instance.
 */
public class Server implements HttpHandler {
	/** System property "4" or "4,force": the version the portal announces (default: data.json's, 3). */
	public static final String VERSION_PROPERTY = "easycar.server.version";
	private static final String[] ORDER_KEYS = {"orderContactNumber", "orderComment", "orderCity", "orderProvince",
			"serviceName", "serviceId", "serviceAddress", "carPlateNumber", "carId", "orderStartPosition",
			"orderEndPosition", "advisorId", "advisorName", "advisorMobile", "orderEstimateCost"};
	/** Filled as the order moves on; "" until then. */
	private static final String[] ORDER_LATER = {"serviceConfirmOrderTime", "orderDriverConfirmOrderTime",
			"orderDriveStartTime", "orderDriveEndTime", "serviceReceiveCarTime", "orderPayTime", "orderPayAmount",
			"driverName", "driverMobile"};

	private final Store store;
	private final HttpServer http;
	private final ExecutorService executor;
	private final Random random = new Random();
	private volatile String refused;
	private final List<String> paths = new ArrayList<>();

	private record Reply(int code, String type, byte[] body) {
	}

	private Server(int port) throws IOException {
		store = new Store();
		String v = System.getProperty(VERSION_PROPERTY);
		if (v != null) setVersion(Integer.parseInt(v.split(",")[0].trim()), v.contains("force"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "easycar-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the data of stubs/server/data.json. */
	public static Server start(int port) {
		try {
			return new Server(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("[server] listening on 127.0.0.1:" + s.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** The last identifying code made for a mobile (the SMS a user would get), or null. */
	public String lastCode(String mobile) {
		synchronized (store) {
			return store.codes.get(mobile);
		}
	}

	/** Makes the portal announce this version; the name becomes "2.(code-3)" above 3. */
	public void setVersion(int code, boolean force) {
		synchronized (store) {
			if (code > 3) store.version.put("versionName", "2." + (code - 3));
			store.version.put("versionCode", code);
			store.version.put("forceUpgrade", force);
		}
	}

	/** true: the served apk bytes no longer match the announced md5 (size unchanged). */
	public void corruptApk(boolean corrupt) {
		synchronized (store) {
			store.apkCorrupt = corrupt;
		}
	}

	public String apkMd5() {
		return store.apkMd5;
	}

	/** Requests for this path (null: none) fail with 503, as when the server cannot answer them. */
	public void refuse(String path) {
		refused = path;
	}

	/** Moves an order on as the shop's and driver's side would: sets each named field (e.g. "orderStatus", 4). */
	public void updateOrder(String orderNumber, Object... fieldsAndValues) {
		synchronized (store) {
			Map<String, Object> o = find(store.orders, "orderNumber", orderNumber);
			for (int i = 0; i < fieldsAndValues.length; i += 2) o.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
	}

	/** The paths of the requests received so far, in order. */
	public List<String> paths() {
		synchronized (store) {
			return new ArrayList<>(paths);
		}
	}

	/** A copy of the record of a data.json list ("orders", "coupons", "mealCoupons"…) whose key has this value, or null. */
	public Map<String, Object> record(String list, String key, String value) {
		synchronized (store) {
			Map<String, Object> r = find(store.list(list), key, value);
			return r == null ? null : new LinkedHashMap<>(r);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getPath();
			System.out.println("[server] " + ex.getRequestMethod() + " " + path);
			Map<String, String> p = new LinkedHashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			readParams(ex, p, files);
			synchronized (store) {
				paths.add(path);
				r = path.equals(refused) ? new Reply(503, "text/plain; charset=utf-8", new byte[0]) : route(path, p, files);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", r.type);
			ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
			ex.getResponseBody().write(r.body);
		} finally {
			ex.close();
		}
	}

	private Reply route(String path, Map<String, String> p, Map<String, byte[]> files) {
		switch (path) {
			case "/easy_car/login/IdentifyingCode.do": return identifyingCode(p);
			case "/easy_car/carOwner/v2/register.do": return register(p);
			case "/easy_car/login.do": return login(p);
			case "/easy_car/login/resetPwd.do": return resetPwd(p);
			case "/easy_car/carOwner/v2/modifyPwd.do": return modifyPwd(p);
			case "/easy_car/carOwner/v2/addInfo.do": return addInfo(p);
			case "/easy_car/carOwner/v2/headPortraitUpload.do": return uploadPortrait(p, files);
			case "/easy_car/car/list.do": return carList(p);
			case "/easy_car/car/add.do": return carAdd(p);
			case "/easy_car/car/delete.do": return carDelete(p);
			case "/easy_car/carBrand/carBrandInfo.do": return ok("查询成功", views(store.brands));
			case "/easy_car/city/listBusinessCoveredCity.do": return cities();
			case "/easy_car/ad/adBrand.do": return adBrand(p);
			case "/easy_car/4S/list4SShop.do": return shops(p);
			case "/easy_car/advisor/listShopAdvisor.do": return advisors(p);
			case "/easy_car/price/estimate.do": return estimate(p);
			case "/easy_car/order/orderReceiveDrive.do": return createOrder(p, "R");
			case "/easy_car/order/orderSendDrive.do": return createOrder(p, "S");
			case "/easy_car/order/listActiveReceiveOrder.do": return listOrders(p, true, true);
			case "/easy_car/order/listActiveSendOrder.do": return listOrders(p, false, true);
			case "/easy_car/order/listHistoryReceiveOrder.do": return listOrders(p, true, false);
			case "/easy_car/order/listHistorySendOrder.do": return listOrders(p, false, false);
			case "/easy_car/order/detail.do": return orderDetail(p);
			case "/easy_car/order/cancel.do": return cancel(p);
			case "/easy_car/order/zeroPay.do": return zeroPay(p);
			case "/easy_car/coupons/listCoupons.do": return coupons(p);
			case "/easy_car/setMealCoupon/show.do": return mealCoupons(p);
			case "/easy_car/setMealCoupon/active.do": return activateMealCoupon(p);
			case "/mobile/version.do": return json(Map.of("versionCode", str(store.version, "versionCode")));
			case "/mobile/versiondetail.do": return versionDetail();
			case "/mobile/app/aboutus.do": return html("关于我们", "<p>易车服务：一键预约代驾送车到4S店，保养后再送回家。</p><p>客服电话：400-000-0000</p>");
			case "/mobile/app/registdeal.do": return html("服务协议", "<p>一、用户应如实填写车辆信息。</p><p>二、代驾过程中的车辆安全由平台负责。</p><p>三、订单完成后请及时支付费用。</p>");
			case "/mobile/app/initprice.do": return pricePage(p);
			default:
		}
		if (path.equals(URI.create(str(store.version, "downloadAddress")).getPath())) {
			byte[] bytes = store.apk.clone();
			if (store.apkCorrupt) bytes[bytes.length / 2] ^= 0x55;
			return new Reply(200, "application/vnd.android.package-archive", bytes);
		}
		String name = path.replaceAll("^.*/", "").replaceAll("\\.do$", "");
		if (path.startsWith("/easy_car/carOwner/v2/headPortraitDownload/")) {
			byte[] img = store.portraits.get(name);
			if (img != null) return new Reply(200, img[0] == (byte) 0xFF ? "image/jpeg" : "image/png", img);
		} else if (path.startsWith("/easy_car/carBrand/icon/")) {
			Map<String, Object> b = find(store.brands, "carBrandIconPicName", name);
			if (b != null) return new Reply(200, "image/png", Store.png(0x102030 * (store.brands.indexOf(b) + 1)));
		} else if (path.startsWith("/easy_car/advisor/head/")) {
			if (find(store.advisors, "advisorId", name) != null) return new Reply(200, "image/png", Store.png(0xBF7F3F));
		} else if (path.startsWith("/easy_car/")) {
			return new Reply(404, "application/json; charset=utf-8", err("接口不存在").body);
		}
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	// ---- account

	private Reply identifyingCode(Map<String, String> p) {
		String mobile = p.getOrDefault("mobileNumber", "");
		if (!mobile.matches("\\d{11}")) return err("手机号码格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		store.codes.put(mobile, code);
		System.out.println("[server] identifying code for " + mobile + ": " + code);
		return ok("验证码已发送", List.of());
	}

	private Reply register(Map<String, String> p) {
		String mobile = p.getOrDefault("userMobile", "");
		String pwd = p.getOrDefault("userPwd", "");
		if (!mobile.matches("\\d{11}")) return err("手机号码格式不正确");
		if (find(store.users, "userMobile", mobile) != null) return err("该手机号已注册");
		if (!codeMatches(mobile, p.get("identifyingCode"))) return err("验证码错误");
		if (pwd.length() < 6 || pwd.length() > 16) return err("密码长度应为6-16位");
		if (!pwd.equals(p.get("repassword"))) return err("两次输入的密码不一致");
		store.codes.remove(mobile);
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("userId", "u" + store.next());
		u.put("userMobile", mobile);
		u.put("_password", pwd);
		u.put("userName", "");
		u.put("userNickname", "");
		u.put("userGender", "保密");
		u.put("userHeadPortraitPath", "");
		store.users.add(u);
		return ok("注册成功", List.of(Map.of("userId", u.get("userId"))));
	}

	private Reply login(Map<String, String> p) {
		Map<String, Object> u = find(store.users, "userMobile", p.get("userMobile"));
		if (u == null) return err("该手机号未注册");
		if (!str(u, "_password").equals(p.get("userPwd"))) return err("密码错误");
		return ok("登录成功", List.of(view(u)));
	}

	private Reply resetPwd(Map<String, String> p) {
		String mobile = p.getOrDefault("userMobile", "");
		String pwd = p.getOrDefault("userPwd", "");
		Map<String, Object> u = find(store.users, "userMobile", mobile);
		if (u == null) return err("该手机号未注册");
		if (!codeMatches(mobile, p.get("identifyingCode"))) return err("验证码错误");
		if (pwd.length() < 6 || pwd.length() > 16) return err("密码长度应为6-16位");
		if (!pwd.equals(p.get("repeatedPwd"))) return err("两次输入的密码不一致");
		store.codes.remove(mobile);
		u.put("_password", pwd);
		return ok("密码重置成功", List.of());
	}

	private Reply modifyPwd(Map<String, String> p) {
		Map<String, Object> u = find(store.users, "userId", p.get("userId"));
		String pwd = p.getOrDefault("repeatedPwd", "");
		if (u == null) return err("用户不存在");
		if (!str(u, "_password").equals(p.get("userPwd"))) return err("原密码错误");
		if (pwd.length() < 6 || pwd.length() > 16) return err("密码长度应为6-16位");
		if (!pwd.equals(p.get("repeatedPwd2"))) return err("两次输入的新密码不一致");
		u.put("_password", pwd);
		return ok("密码修改成功", List.of());
	}

	private Reply addInfo(Map<String, String> p) {
		Map<String, Object> u = find(store.users, "userId", p.get("userId"));
		if (u == null) return err("用户不存在");
		for (String k : new String[] {"userName", "userNickname", "userGender"}) {
			if (p.containsKey(k)) u.put(k, p.get(k));
		}
		return ok("个人信息已保存", List.of(view(u)));
	}

	private Reply uploadPortrait(Map<String, String> p, Map<String, byte[]> files) {
		Map<String, Object> u = find(store.users, "userId", p.get("ownerId"));
		byte[] img = files.get("headPortrait");
		if (u == null) return err("用户不存在");
		if (img == null || img.length == 0) return err("没有收到头像图片");
		String name = u.get("userId") + "_" + store.next();
		store.portraits.put(name, img);
		u.put("userHeadPortraitPath", name);
		return ok("头像上传成功", List.of(name));
	}

	private boolean codeMatches(String mobile, String code) {
		return code != null && code.equals(store.codes.get(mobile));
	}

	// ---- cars, brands, shops, prices

	private Reply carList(Map<String, String> p) {
		if (find(store.users, "userId", p.get("uid")) == null) return err("用户不存在");
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store.cars) {
			if (!str(c, "_ownerId").equals(p.get("uid"))) continue;
			Map<String, Object> v = view(c);
			v.put("carIsServicing", store.activeOrder(str(c, "carId")) != null ? 1 : 0);
			data.add(v);
		}
		return ok("查询成功", data);
	}

	private Reply carAdd(Map<String, String> p) {
		String plate = p.getOrDefault("carPlateNumber", "");
		int distance = (int) num(p.get("carTravelledDistance"), -1);
		if (find(store.users, "userId", p.get("carOwnerId")) == null) return err("用户不存在");
		if (plate.isEmpty()) return err("请填写车牌号");
		if (distance < 0) return err("请填写正确的行驶里程");
		if (find(store.cars, "carPlateNumber", plate) != null) return err("该车牌号已被添加");
		Map<String, Object> brand = find(store.brands, "carBrandName", p.get("carBrand"));
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("carId", "c" + store.next());
		c.put("_ownerId", p.get("carOwnerId"));
		c.put("carBrand", p.getOrDefault("carBrand", ""));
		c.put("carBrandIconPath", brand == null ? "" : str(brand, "carBrandIconPicName"));
		c.put("carSubBrand", p.getOrDefault("carSubBrand", ""));
		c.put("carBrandType", p.getOrDefault("carBrandType", ""));
		c.put("carPlateNumber", plate);
		c.put("carTravelledDistance", distance);
		store.cars.add(c);
		return ok("车辆添加成功", List.of());
	}

	private Reply carDelete(Map<String, String> p) {
		Map<String, Object> c = find(store.cars, "carId", p.get("carid"));
		if (c == null) return err("车辆不存在");
		if (store.activeOrder(str(c, "carId")) != null) return err("该车辆正在服务中，不能删除");
		store.cars.remove(c);
		return ok("车辆已删除", List.of());
	}

	private Reply cities() {
		List<Object> data = new ArrayList<>();
		for (Object c : store.coveredCities) data.add(Map.of("cityName", c));
		return ok("查询成功", data);
	}

	private Reply adBrand(Map<String, String> p) {
		Object brand = store.adBrands.get(p.getOrDefault("serviceCity", ""));
		return ok("查询成功", brand == null ? List.of() : List.of(Map.of("adBrandName", brand)));
	}

	/** Lenient filter: city; carModelSeries, a brand or the brand owning a series (ignored if neither); name substring. */
	private Reply shops(Map<String, String> p) {
		String city = p.getOrDefault("serviceCity", "");
		String brand = store.brandOf(p.get("carModelSeries"));
		String name = p.getOrDefault("serviceStoreName", "");
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> s : store.shops) {
			if (!city.isEmpty() && !city.equals(str(s, "serviceCity"))) continue;
			if (brand != null && !brand.equals(str(s, "serviceBrand"))) continue;
			if (!str(s, "serviceStoreName").contains(name)) continue;
			data.add(view(s));
		}
		return ok("查询成功", data);
	}

	private Reply advisors(Map<String, String> p) {
		String shopId = p.get("serviceServiceId");
		if (find(store.shops, "serviceId", shopId) == null) return err("4S店不存在");
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> a : store.advisors) {
			if (str(a, "_shopId").equals(shopId)) data.add(view(a));
		}
		return ok("查询成功", data);
	}

	@SuppressWarnings("unchecked")
	private Reply estimate(Map<String, String> p) {
		Map<String, Object> rule = (Map<String, Object>) store.priceRules.get(p.getOrDefault("orderCity", ""));
		if (rule == null) return err("该城市暂未开通服务");
		double km = Math.max(0, num(p.get("distance"), 0)) / 1000;
		double price = ((Number) rule.get("base")).doubleValue() + ((Number) rule.get("perKm")).doubleValue() * km;
		return ok("查询成功", List.of(Map.of("price", Math.round(price * 100) / 100.0)));
	}

	// ---- orders, coupons

	private Reply createOrder(Map<String, String> p, String kind) {
		Map<String, Object> car = find(store.cars, "carId", p.get("carId"));
		if (car == null) return err("车辆不存在");
		Map<String, Object> running = store.activeOrder(str(car, "carId"));
		if (running != null && p.toString().equals(running.get("_request"))) return ok("下单成功", List.of()); // a repeated POST
		if (running != null) return err("该车辆已有进行中的订单");
		Map<String, Object> shop = find(store.shops, "serviceId", p.get("serviceId"));
		int n = store.next();
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("orderId", "o" + n);
		o.put("orderNumber", kind + "O" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", n % 1000));
		o.put("orderStatus", 0);
		o.put("_ownerId", car.get("_ownerId"));
		o.put("_request", p.toString());
		for (String k : ORDER_KEYS) o.put(k, p.getOrDefault(k, ""));
		for (String k : ORDER_LATER) o.put(k, "");
		boolean receive = kind.equals("R");
		o.put(receive ? "orderUserSubscribeReceiveTime" : "orderUserSubscribeSendTime",
				p.getOrDefault(receive ? "orderUserSubscribeReceiveTime" : "orderUserSubscribeSendTime", ""));
		o.put(receive ? "orderCarReceiveAddress" : "orderCarSendAddress",
				p.getOrDefault(receive ? "orderCarReceiveAddress" : "orderCarSendAddress", ""));
		o.put("carBrand", car.get("carBrand"));
		o.put("brandIconName", shop != null ? str(shop, "serviceBrandIconName") : str(car, "carBrandIconPath"));
		o.put("orderStartTime", Store.now());
		o.put("orderDistance", num(p.get("orderDistance"), 0));
		o.put("orderTradingAmount", String.format(Locale.ROOT, "%.2f", num(p.get("orderEstimateCost"), 0)));
		o.put("orderCollectionForOthersAmount", "0");
		store.orders.add(o);
		System.out.println("[server] order " + o.get("orderNumber") + " for car " + car.get("carId"));
		return ok("下单成功", List.of());
	}

	private Reply listOrders(Map<String, String> p, boolean receive, boolean active) {
		String uid = p.get("userId");
		if (find(store.users, "userId", uid) == null) return err("用户不存在");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> o : store.orders) {
			int s = Store.state(o);
			boolean history = s == 1 || s == 8 || s == 10;
			if (str(o, "_ownerId").equals(uid) && str(o, "orderNumber").contains("R") == receive
					&& (active ? Store.active(o) : history)) found.add(o);
		}
		found.sort(Comparator.comparing((Map<String, Object> o) -> str(o, "orderStartTime")).reversed());
		return ok("查询成功", views(found));
	}

	private Map<String, Object> order(Map<String, String> p) {
		return find(store.orders, "orderNumber", p.get("orderNumber"));
	}

	private Reply orderDetail(Map<String, String> p) {
		Map<String, Object> o = order(p);
		return o == null ? err("订单不存在") : ok("查询成功", List.of(view(o)));
	}

	private Reply cancel(Map<String, String> p) {
		Map<String, Object> o = order(p);
		if (o == null) return err("订单不存在");
		if (Store.state(o) != 0) return err("订单已被受理，不能取消");
		o.put("orderStatus", 1);
		return ok("订单已取消", List.of());
	}

	private Reply zeroPay(Map<String, String> p) {
		Map<String, Object> o = order(p);
		if (o == null) return err("订单不存在");
		if (Store.state(o) != 7) return err("该订单当前不能支付");
		Map<String, Object> coupon = null;
		String couponId = p.getOrDefault("couponId", "");
		if (!couponId.isEmpty()) {
			coupon = find(store.coupons, "couponId", couponId);
			if (coupon == null || !store.usable(coupon) || !str(coupon, "couponCarId").equals(str(o, "carId"))) {
				return err("优惠券不可用");
			}
		}
		double fee = num(str(o, "orderTradingAmount"), 0);
		if (coupon != null) {
			fee = str(coupon, "couponIsFree").equals("1") ? 0 : Math.max(0, fee - num(str(coupon, "couponNominalValue"), 0));
		}
		if (fee + num(str(o, "orderCollectionForOthersAmount"), 0) > 0) return err("订单金额不为0，请使用支付宝支付");
		o.put("orderStatus", 10);
		o.put("orderPayTime", Store.now());
		o.put("orderPayAmount", "0.00");
		if (coupon != null) store.coupons.remove(coupon);
		return ok("支付成功", List.of());
	}

	private Reply coupons(Map<String, String> p) {
		String carId = p.get("carId");
		if (find(store.cars, "carId", carId) == null) return err("车辆不存在");
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store.coupons) {
			if (str(c, "couponCarId").equals(carId) && store.usable(c)) data.add(view(c));
		}
		return ok("查询成功", data);
	}

	private Reply mealCoupons(Map<String, String> p) {
		String uid = p.get("uid");
		if (find(store.users, "userId", uid) == null) return err("用户不存在");
		List<Object> data = new ArrayList<>();
		for (Map<String, Object> c : store.mealCoupons) {
			if (str(c, "_ownerId").equals(uid)) data.add(view(c));
		}
		return ok("查询成功", data);
	}

	private Reply activateMealCoupon(Map<String, String> p) {
		String uid = p.get("uid");
		Map<String, Object> c = find(store.mealCoupons, "couponNumber", p.getOrDefault("number", "").trim());
		if (find(store.users, "userId", uid) == null) return err("用户不存在");
		if (c == null) return err("券号不存在，请核对后重新输入");
		if (str(c, "couponIsDiscard").equals("1")) return err("该套餐券已作废");
		if (!str(c, "couponStatus").equals("0") || !str(c, "_ownerId").isEmpty()) return err("该套餐券已被激活");
		c.put("couponStatus", 1);
		c.put("_ownerId", uid);
		return ok("套餐券激活成功", List.of());
	}

	// ---- portal

	private Reply versionDetail() {
		Map<String, Object> v = view(store.version);
		v.put("md5", store.apkMd5);
		v.put("size", store.apk.length);
		return json(v);
	}

	@SuppressWarnings("unchecked")
	private Reply pricePage(Map<String, String> p) {
		StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>城市</th><th>起步价(元)</th><th>每公里(元)</th></tr>");
		store.priceRules.forEach((city, r) -> {
			Map<String, Object> rule = (Map<String, Object>) r;
			if (!p.containsKey("city") || p.get("city").startsWith(city)) {
				sb.append("<tr><td>").append(city).append("</td><td>").append(rule.get("base"))
						.append("</td><td>").append(rule.get("perKm")).append("</td></tr>");
			}
		});
		return html("代驾价格", sb.append("</table>").toString());
	}

	// ---- replies and requests

	private static Reply ok(String message, List<?> data) {
		return envelope(105, message, data);
	}

	private static Reply err(String message) {
		return envelope(102, message, List.of());
	}

	private static Reply envelope(int status, String message, List<?> data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("statusMessage", message);
		m.put("success", status == 105);
		m.put("show", true);
		m.put("data", data);
		return json(m);
	}

	private static Reply json(Object body) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static List<Object> views(List<Map<String, Object>> records) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> r : records) l.add(view(r));
		return l;
	}

	private static double num(String s, double fallback) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** Query params, then the body: form-urlencoded, or multipart/form-data (file parts to files). */
	private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.toLowerCase().startsWith("multipart/")) {
			multipart(body, type.replaceAll("(?i)^.*boundary=\"?([^\";]+)\"?.*$", "$1"), p, files);
		} else {
			form(new String(body, StandardCharsets.UTF_8).trim(), p);
		}
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Parts are read on the ISO-8859-1 view of the body, so indices equal byte offsets. */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = all.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			if (all.startsWith("--", start)) break;
			int next = all.indexOf("\r\n" + delimiter, start);
			if (next < 0) break;
			String part = all.substring(all.indexOf("\r\n", start) + 2, next);
			int split = part.indexOf("\r\n\r\n");
			at = next + 2;
			if (split < 0) continue;
			String headers = part.substring(0, split);
			byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
			String name = headers.replaceAll("(?is)^.*?\\bname=\"([^\"]*)\".*$", "$1");
			if (headers.contains("filename=")) {
				files.put(name, content);
			} else {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
		}
	}
}
