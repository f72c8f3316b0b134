/*
 * Stores app settings in the private "data_save" preferences file: first-launch flag, last city
 * and province, user name, photo URL and up to five recent searches. The static methods read the
 * file directly; the rest go through a lazily created instance.
 */
package com.renratro.easy_car.car_owner.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class PreferenceSave {

	private static PreferenceSave sInstance;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private static final String PREFENCE_FILE_NAME = "data_save";
	private static final String MARK_AS_USED = "used";
	private static final String LAST_CITY_AND_PROVINCE = "city_province";
	private static final String SAVED_USER_NAME_TAG = "user_name";
	private static final String SAVED_USER_PASSWORD_TAG = "user_password";
	private static final String RECENT_SEARCH_TEXT_TAG = "recent_search";
	/**
	 * Separates city from province, and search text from its save time in milliseconds.
	 */
	private static final String RECENT_TIME_SPRIT = ":";
	private static final String SAVED_PHOTO_URL = "photo_url";
	/**
	 * When the set already holds this many entries, addRecentSearchText drops the oldest before
	 * adding.
	 */
	private static final int MAX_SAVE_RECENT_SEARCH = 5;

	public static void markAsUsed(Context context) {
		// commit writes synchronously, so isFirstLaunch sees the flag as soon as this returns.
		context.getSharedPreferences(PREFENCE_FILE_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(MARK_AS_USED, true).commit();

	}

	/**
	 * If has not been used, will be first launch return true
	 */
	public static boolean isFirstLaunch(Context context) {
		// With nothing saved, the flag defaults to false, so the result is true.
		return !context.getSharedPreferences(PREFENCE_FILE_NAME,
				Context.MODE_PRIVATE).getBoolean(MARK_AS_USED, false);

	}

	private PreferenceSave(Context context) {
		this.mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(PREFENCE_FILE_NAME,
				Context.MODE_PRIVATE);
	}

	public void saveCityAndProvince(String city, String province) {
		// For example, "Hangzhou" and "Zhejiang" are stored as "Hangzhou:Zhejiang".
		String lastCityAndProvince = city + RECENT_TIME_SPRIT + province;
		mSharedPreferences.edit()
				.putString(LAST_CITY_AND_PROVINCE, lastCityAndProvince)
				.commit();
	}
	
	public void savePhotoUrl(String photoUrl) {
		mSharedPreferences.edit()
				.putString(SAVED_PHOTO_URL, photoUrl)
				.commit();
	}
	
	public String getPhotoUrl() {
		return mSharedPreferences.getString(SAVED_PHOTO_URL, null);
	}
	
	/**
	 * @return String[2] : {city, province}
	 */
	public String[] getCityAndProvince() {
		String lastCityAndProvince = mSharedPreferences.getString(
				LAST_CITY_AND_PROVINCE, null);
		String[] cityAndProvince = null;
		// Returns null when nothing is saved. Splitting at the first colon turns
		// "Hangzhou:Zhejiang" into {"Hangzhou","Zhejiang"}.
		if (!TextUtils.isEmpty(lastCityAndProvince)) {
			String city = lastCityAndProvince.substring(0, lastCityAndProvince.indexOf(RECENT_TIME_SPRIT));
			String provice = lastCityAndProvince.substring(lastCityAndProvince.indexOf(RECENT_TIME_SPRIT)+1);
			cityAndProvince = new String[] { city, provice};
		}
		return cityAndProvince;
	}
	
	//*************USER NAME AND PASSWORD********//

	/**
	 * Only the user name is stored.
	 */
	public void saveUserNameAndPassword(String[] NameAndPassword) {
		// Any array that is not exactly two elements is logged and ignored.
		if (NameAndPassword == null || NameAndPassword.length != 2) {
			MyLog.e(this, "name and password must input");
			return;
		}

		String userName = NameAndPassword[0];
		mSharedPreferences.edit().putString(SAVED_USER_NAME_TAG, userName)
				.commit();
	}

	/**
	 * This api must called by LoginActivity!
	 */
	public String[] getUserNameAndPassword(Object user) {
		String[] NameAndPassword = null;
		// The caller is checked by its simple class name, so any class named LoginActivity passes.
		// Other callers get null.
		if (!"LoginActivity".equals(user.getClass().getSimpleName())) {
			MyLog.e(this, "Can only call from LoginActivity");
			return NameAndPassword;
		}
		// The second element is read from a key that saveUserNameAndPassword never writes.
		NameAndPassword = new String[] {
				mSharedPreferences.getString(SAVED_USER_NAME_TAG, null),
				mSharedPreferences.getString(SAVED_USER_PASSWORD_TAG, null) };
		return NameAndPassword;
	}

	public static PreferenceSave getInstance(Context context) {
		// Only the first caller's context is kept; contexts passed later are ignored.
		if (sInstance == null) {
			sInstance = new PreferenceSave(context);
		}
		return sInstance;
	}

	/**
	 * 
	 * @return null or recent search text list.
	 */
	public String[] getRecentSearchText() {
		Set<String> savedStringSets = mSharedPreferences.getStringSet(
				RECENT_SEARCH_TEXT_TAG, null);
		String[] results = null;
		// A missing or empty set gives null, not an empty array. Result order follows the set's
		// iteration order, not save time.
		if (savedStringSets != null && savedStringSets.size() > 0) {
			results = new String[savedStringSets.size()];
			int index = 0;
			for (String savedSearchText:savedStringSets) {
				// Cutting at the last colon keeps colons inside the search text, e.g. "a:b:1000"
				// gives "a:b".
				String searchText = savedSearchText.substring(0, savedSearchText.lastIndexOf(RECENT_TIME_SPRIT));
				results[index] = searchText;
				index ++;
			}
		}
		return results;
	}
	
	public synchronized void addRecentSearchText(String newSearchText) {
		
		Set<String> savedStringSets = mSharedPreferences.getStringSet(
				RECENT_SEARCH_TEXT_TAG, null);
		if (savedStringSets == null) {
			savedStringSets = new HashSet<String>();
		} else {
			// The set returned by SharedPreferences must not be modified in place
			savedStringSets = new HashSet<String>(savedStringSets);
		}
		
		// Eviction happens on the copy before the duplicate check. If the text turns out to be a
		// duplicate, the method returns without committing, so the stored set is unchanged.
		if (savedStringSets.size() >= MAX_SAVE_RECENT_SEARCH) {
			removeOldest(savedStringSets);
		}
		// Text already present is not saved again and its timestamp is not refreshed.
		for (String compare : savedStringSets) {
			if (compare.substring(0, compare.lastIndexOf(RECENT_TIME_SPRIT)).equals(newSearchText)) {
				return;
			}
		}

		// Each entry gets the current time in milliseconds as a suffix, e.g. "oil:1000", which
		// removeOldest compares.
		savedStringSets.add(newSearchText + RECENT_TIME_SPRIT + System.currentTimeMillis());
		mSharedPreferences.edit()
				.putStringSet(RECENT_SEARCH_TEXT_TAG, savedStringSets)
				.commit();
		
				
	}

	private void removeOldest(Set<String> savedStringSets) {
		// Scans every entry and keeps the one with the smallest timestamp. For example, with
		// "a:300", "b:100" and "c:200", "b:100" is removed.
		String oldest = null;
		for (String str: savedStringSets) {
			if (oldest == null) {
				oldest = str;
				continue;
			}
			long oldTime = Long.parseLong(oldest.substring(oldest.lastIndexOf(RECENT_TIME_SPRIT)+1));
			long currentTime = Long.parseLong(str.substring(str.lastIndexOf(RECENT_TIME_SPRIT)+1));
			if (oldTime > currentTime) {
				oldest = str;
			}
		}
		// The set passed in is modified; the caller must write it back to preferences.
		savedStringSets.remove(oldest);
	}
}
