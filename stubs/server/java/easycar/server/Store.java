// Stand-in for the app's servers: their reference data (stubs/server/data.json) and the state they keep in memory.
package easycar.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Records are the JSON objects of data.json, kept with the field names the app reads; keys starting with "_"
 * (owner ids, passwords, shop of an advisor) stay on the server side and are dropped by {@link #view}.
 */
@SuppressWarnings("unchecked")
final class Store {
	private static final String DATA = "stubs/server/data.json";

	final List<Map<String, Object>> brands, shops, advisors, users, cars, orders, coupons, mealCoupons;
	final List<Object> coveredCities;
	final Map<String, Object> adBrands, priceRules, version;
	final Map<String, String> codes = new HashMap<>();       // mobile -> last identifying code
	final Map<String, byte[]> portraits = new HashMap<>();   // head portrait name -> image bytes
	final byte[] apk;
	final String apkMd5;
	boolean apkCorrupt;
	private int seq = 9000;
	private final Map<String, List<Map<String, Object>>> lists = new HashMap<>(); // data.json name -> its list

	/** Reads stubs/server/data.json under the project dir. */
	Store() throws IOException {
		Path path = Paths.get(System.getProperty("user.dir")).resolve(DATA);
		Map<String, Object> d = (Map<String, Object>) Json.parse(Files.readString(path, StandardCharsets.UTF_8));
		brands = list(d, "carBrands");
		shops = list(d, "shops");
		advisors = list(d, "advisors");
		users = list(d, "users");
		cars = list(d, "cars");
		orders = list(d, "orders");
		coupons = list(d, "coupons");
		mealCoupons = list(d, "mealCoupons");
		coveredCities = (List<Object>) d.get("coveredCities");
		adBrands = (Map<String, Object>) d.get("adBrands");
		priceRules = (Map<String, Object>) d.get("priceRules");
		version = (Map<String, Object>) d.get("version");
		for (Map<String, Object> u : users) {
			String photo = str(u, "userHeadPortraitPath");
			if (!photo.isEmpty()) portraits.put(photo, png(0x3F7FBF));
		}
		apk = new byte[((Number) version.get("_apkSize")).intValue()];
		new Random(42).nextBytes(apk);
		apk[0] = 'P';
		apk[1] = 'K';
		apkMd5 = md5(apk);
	}

	private List<Map<String, Object>> list(Map<String, Object> d, String key) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) (List<?>) d.get(key);
		lists.put(key, list);
		return list;
	}

	/** The list data.json keeps under this name. */
	List<Map<String, Object>> list(String name) {
		List<Map<String, Object>> list = lists.get(name);
		if (list == null) throw new IllegalArgumentException(name);
		return list;
	}

	int next() {
		return ++seq;
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		if (value == null) return null;
		for (Map<String, Object> m : list) {
			if (value.equals(str(m, key))) return m;
		}
		return null;
	}

	/** The record as sent: a copy without the server-side "_" keys. */
	static Map<String, Object> view(Map<String, Object> m) {
		Map<String, Object> v = new LinkedHashMap<>();
		m.forEach((k, val) -> {
			if (!k.startsWith("_")) v.put(k, val);
		});
		return v;
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static int state(Map<String, Object> order) {
		return ((Number) order.get("orderStatus")).intValue();
	}

	static boolean active(Map<String, Object> order) {
		int s = state(order);
		return s == 0 || (s >= 2 && s <= 7);
	}

	Map<String, Object> activeOrder(String carId) {
		for (Map<String, Object> o : orders) {
			if (str(o, "carId").equals(carId) && active(o)) return o;
		}
		return null;
	}

	/** The brand a list4SShop value names: a brand name, or the brand owning that series; null if neither. */
	String brandOf(String value) {
		if (value == null || value.isEmpty()) return null;
		for (Map<String, Object> b : brands) {
			if (value.equals(str(b, "carBrandName"))) return value;
			for (Map<String, Object> t : (List<Map<String, Object>>) b.get("carBrandTypeList")) {
				if (value.equals(str(t, "carModelSeries"))) return str(b, "carBrandName");
			}
		}
		return null;
	}

	boolean usable(Map<String, Object> coupon) {
		return ((Number) coupon.get("couponIsExpiried")).intValue() != 1
				&& str(coupon, "couponExpiryDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A small one-colour PNG. */
	static byte[] png(int rgb) {
		try {
			BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics2D g = img.createGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, 48, 48);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Upper-case hex MD5, the form the app compares against. */
	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
