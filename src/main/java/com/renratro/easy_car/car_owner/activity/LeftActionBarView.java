/*
 * Builds and drives the side drawer menu for MainActivity. initViews fills in the user name, phone
 * number and head image from a UserInfo, then attaches an ActionListAdapter built from the title
 * and icon tables. The list has eleven rows: the eight TITLE_RES/ICON_RES entries, with separator
 * rows inserted at first_line, second_line and third_line. getTitleRes and getIconRes therefore
 * shift a row position back to a table index. onItemClick uses that same mapping to switch on the
 * title string ID, start the matching screen and ask MainActivity to close the drawer; tapping the
 * head image opens the user info screen.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.City;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.qrcode.view.ActionListAdapter;

/**
 * 侧滑菜单管理类
 */
public class LeftActionBarView implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Row positions of the three separator rows. The index arithmetic in getTitleRes and
	 * getIconRes assumes they stay in this ascending order, at 3, 7 and 9.
	 */
	private static final int first_line = 3;
	private static final int second_line = 7;
	private static final int third_line = 9;

	/**
	 * Entries are in display order and must line up one to one with ICON_RES. onItemClick
	 * identifies a row by its entry here, so each title must be distinct.
	 */
	private static final int[] TITLE_RES = { R.string.user_order, R.string.user_car_list, R.string.user_coupon,
			R.string.price, R.string.contact_with_service, R.string.about_us, R.string.alter_password,
			R.string.login_out };

	private static final int[] ICON_RES = { R.drawable.user_order, R.drawable.user_car, R.drawable.user_coupons,
			R.drawable.user_price, R.drawable.user_contact, R.drawable.user_about, R.drawable.user_password,
			R.drawable.user_aout };

	/**
	 * Eight menu entries plus three separator rows gives eleven rows, positions 0 to 10.
	 */
	private static final int ITEMS_SIZE = TITLE_RES.length + 3;

	private MainActivity mMainActivity;
	private View mRootView;
	private ListView mActionList;
	private ActionListAdapter mActionListAdapter;
	private UserInfo mLastUserInfo = null;

	public LeftActionBarView(MainActivity context, View rootView) {
		mMainActivity = context;
		mRootView = rootView;
	}

	public void initViews(UserInfo info) {
		if (info == null) {
			return;
		}

		// Skips rebuilding the header and list when the same user as mLastUserInfo is passed
		// again.
		if (info.equals(mLastUserInfo)) {
			return;
		}

		setTextViewText(R.id.text_user_name, info.getUserName());
		setTextViewText(R.id.text_user_phone_number, info.getPhoneNumber());

		mActionList = (ListView) mRootView.findViewById(R.id.list_action);

		setHeadImageUrl(info.getPhotoUrl());

		// The head image is the click target handled by onClick, which opens UserInfoActivity.
		mRootView.findViewById(R.id.user_head_portrait).setOnClickListener(this);

		// A fresh adapter is built on each rebuild. The item listener also receives separator
		// taps, which onItemClick ignores.
		mActionListAdapter = new ActionListAdapter(initActionItems(), mMainActivity);
		mActionList.setAdapter(mActionListAdapter);
		mActionList.setOnItemClickListener(this);
	}

	/**
	 * 设置用户头像
	 * 
	 * @param url
	 */
	private void setHeadImageUrl(String url) {
		// An empty or null URL leaves whatever image the view already shows.
		if (!TextUtils.isEmpty(url)) {
			NetworkImageView imageView = (NetworkImageView) mRootView.findViewById(R.id.user_head_portrait);
			imageView.setImageUrl(URLRequest.getCarOwnerHearImageUrl(url), InternetRequest.getInstance().gerImageLoader());
		}
	}

	/**
	 * 给TextView设置内容
	 * 
	 * @param id
	 * @param text
	 */
	private void setTextViewText(int id, String text) {
		((TextView) mRootView.findViewById(id)).setText(text);
	}

	/**
	 * 初始化文字和图标
	 * 
	 * @return
	 */
	private ActionListAdapter.ActionItem[] initActionItems() {
		// Separator rows carry only isLine and keep the default title and icon IDs.
		ActionListAdapter.ActionItem[] items = new ActionListAdapter.ActionItem[ITEMS_SIZE];
		for (int i = 0; i < items.length; ++i) {
			ActionListAdapter.ActionItem item = new ActionListAdapter.ActionItem();
			if (i == first_line || i == second_line || i == third_line) {
				item.isLine = true;
			} else {
				item.isLine = false;
				item.titleId = getTitleRes(i);
				item.resourceId = getIconRes(i);
			}
			items[i] = item;
		}
		return items;
	}

	/**
	 * 获得文本资源ID
	 * 
	 * @param position
	 * @return
	 */
	private int getTitleRes(int position) {
		int titleRes;
		// Subtracts one index for each separator above the row: rows 0-2 map directly, 4-6 map to
		// 3-5, 8 maps to 6 and 10 maps to 7. For example, row 8 gives TITLE_RES[6]
		// (alter_password) and row 10 gives TITLE_RES[7] (login_out). Separator positions are not
		// valid input, so callers skip them first.
		if (position > first_line && position < second_line) {
			titleRes = TITLE_RES[position - 1];
		} else if (position > second_line && position < third_line) {
			titleRes = TITLE_RES[position - 2];
		} else if (position > third_line) {
			titleRes = TITLE_RES[position - 3];
		} else {
			titleRes = TITLE_RES[position];
		}
		return titleRes;
	}

	/**
	 * 获得图标资源ID
	 * 
	 * @param position
	 * @return
	 */
	private int getIconRes(int position) {
		int iconRes;
		// Applies the same position-to-index shift as getTitleRes, so a row's icon always matches
		// its title.
		if (position > first_line && position < second_line) {
			iconRes = ICON_RES[position - 1];
		} else if (position > second_line && position < third_line) {
			iconRes = ICON_RES[position - 2];
		} else if (position > third_line) {
			iconRes = ICON_RES[position - 3];
		} else {
			iconRes = ICON_RES[position];
		}
		return iconRes;
	}

	/**
	 * 显示退出登录对话框
	 */
	private void showLoginOutComfirmDialog() {
		// The positive button clears the logged-in user held by AppApplication and then opens
		// LoginActivity. The negative button has no listener and only dismisses the dialog.
		new AlertDialog.Builder(mMainActivity).setTitle(R.string.login_out).setMessage(R.string.confirm_to_login_out)
				.setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 退出成功，销毁当前用户数据。
						((AppApplication) mMainActivity.getApplication()).setLoginUser(null);
						Intent intent = new Intent(mMainActivity, LoginActivity.class);
						mMainActivity.startActivity(intent);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> adpterView, View view, int position, long id) {
		// Separator rows do nothing and leave the drawer open.
		if (position != first_line && position != second_line && position != third_line) {
			int titleRes = getTitleRes(position);
			// Switches on the title resource rather than the position, so reordering TITLE_RES
			// needs no change here.
			switch (titleRes) {
			case R.string.user_car_list: {
				Intent userCarIntent = new Intent(mMainActivity, UserCarListActivity.class);
				userCarIntent.putExtra(UserCarListActivity.EXTRA_CAR_LIST, true);
				// Started for a result with REQUEST_CODE_CHOOSE_CAR, so the result comes back to
				// MainActivity under that request code.
				mMainActivity.startActivityForResult(userCarIntent, MainActivity.REQUEST_CODE_CHOOSE_CAR);
			}
				break;
			case R.string.price: {
				Intent priceIntent = new Intent(mMainActivity, DrivePriceActivity.class);

				// Passes the city currently chosen in MainActivity, by name and province.
				City city = mMainActivity.getChoosedCity();
				String cityStr = city.getName();
				String province = city.getProvince();
				priceIntent.putExtra(DrivePriceActivity.EXTRA_CITY, cityStr);
				priceIntent.putExtra(DrivePriceActivity.EXTRA_PROVINCE, province);
				mMainActivity.startActivity(priceIntent);
			}
				break;

			case R.string.login_out:
				// 退出登录
				showLoginOutComfirmDialog();
				break;

			case R.string.contact_with_service: {
				// 联系客服
				Intent callServiceIntent = new Intent(Intent.ACTION_DIAL);
				String number = mMainActivity.getResources().getString(R.string.customer_service_phone_nunber);
				callServiceIntent.setData(Uri.parse("tel:" + number));
				mMainActivity.startActivity(callServiceIntent);
			}
				break;
			case R.string.user_order: {
				// 个人订单
				Intent orderIntent = new Intent(mMainActivity, UserOrderListActivity.class);
				mMainActivity.startActivity(orderIntent);
			}
				break;

			case R.string.about_us: {
				// 关于我们
				Intent aboutIntent = new Intent(mMainActivity, AboutPageActivity.class);
				mMainActivity.startActivity(aboutIntent);
			}

				break;

			case R.string.alter_password: {
				// 修改密码
				Intent resetPasswordIntent = new Intent(mMainActivity, ResetPasswordActivity.class);
				mMainActivity.startActivity(resetPasswordIntent);
			}
				break;

			case R.string.user_coupon:
				Intent intent = new Intent(mMainActivity, UserCouponActivity.class);
				mMainActivity.startActivity(intent);
				break;

			default:
				break;
			}
			// Every non-separator row closes the drawer after its action, including the logout row
			// while its dialog is showing.
			mMainActivity.requestCloseLeftView();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.user_head_portrait) {
			Intent intent = new Intent(mMainActivity, UserInfoActivity.class);
			mMainActivity.startActivity(intent);
		}
	}

}
