/*
 * A vertical LinearLayout that inserts a pull-to-refresh header as its first child and hides it
 * with a negative top margin equal to its height. It expects a ListView as its second child and
 * watches that list's touches. When the list is at its top, a downward drag lowers the header by
 * half the drag distance, and releasing past full view starts a refresh on a new thread. The
 * header's text, arrow, spinner and last-updated line follow the status. The caller must end the
 * refresh with finishRefreshing.
 */
package com.renratro.easy_car.common.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renratro.easy_car.common.R;

/**
 * 下拉刷新的容器：第一个子view是下拉头（pull_to_refresh布局），第二个子view是ListView。
 * ListView滚动到顶部时向下拉动显示下拉头，拉过下拉头的高度后松手开始刷新，
 * 刷新完成后需要调用{@link #finishRefreshing()}。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences mPreferences;
	private View mHeader;
	private ProgressBar mProgressBar;
	private ImageView mArrow;
	private TextView mDescription;
	private TextView mUpdateAt;
	private MarginLayoutParams mHeaderLayoutParams;
	private ListView mListView;
	/**
	 * Suffix of the preference key. It stays -1 until setOnRefreshListener supplies an id.
	 */
	private int mId = -1;
	private int mHideHeaderHeight;
	private int mCurrentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Starts equal to the current status, so updateHeaderView does nothing until the status first
	 * changes.
	 */
	private int mLastStatus = mCurrentStatus;
	private float mYDown;
	private int mTouchSlop;
	/**
	 * Set once the header height is known, so the hidden margin is computed only once.
	 */
	private boolean mLoadOnce;
	private boolean mAbleToPull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh,
				this, false);
		mProgressBar = (ProgressBar) mHeader.findViewById(R.id.progress_bar);
		mArrow = (ImageView) mHeader.findViewById(R.id.arrow);
		mDescription = (TextView) mHeader.findViewById(R.id.description);
		mUpdateAt = (TextView) mHeader.findViewById(R.id.updated_at);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(mHeader, 0);
		mHeaderLayoutParams = (MarginLayoutParams) mHeader.getLayoutParams();
	}

	/**
	 * @param id
	 *            区分不同界面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured height is 0 before the first real pass. Once it is known, the header is moved
		// up by its full height and the layout is measured again with the new margin.
		if (!mLoadOnce && mHeader.getMeasuredHeight() > 0) {
			// 下拉头隐藏在上方
			mHideHeaderHeight = -mHeader.getMeasuredHeight();
			mHeaderLayoutParams.topMargin = mHideHeaderHeight;
			mLoadOnce = true;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mListView == null && getChildCount() > 1) {
			// Child 1 is taken as the list because child 0 is the header added in init.
			mListView = (ListView) getChildAt(1);
			mListView.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Read before setIsAbleToPull, which may reset the header, so the end of a pull still
		// updates the header and consumes the event.
		boolean wasPulling = isPulling();
		setIsAbleToPull(event);
		if (!mAbleToPull) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mYDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - mYDown);
			// Until a pull is under way, upward moves and moves shorter than the touch slop are
			// left to the list.
			if (!wasPulling && distance < mTouchSlop) {
				return false;
			}
			if (mCurrentStatus != STATUS_REFRESHING) {
				// Example: with a 120px header, a 300px drag gives a margin of 150 - 120 = 30,
				// which is above 0, so the status becomes release-to-refresh. A 200px drag gives
				// -20 and stays at pull-to-refresh.
				mHeaderLayoutParams.topMargin = Math.max(distance / 2, 0)
						+ mHideHeaderHeight;
				mCurrentStatus = mHeaderLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
						: STATUS_PULL_TO_REFRESH;
				mHeader.setLayoutParams(mHeaderLayoutParams);
			}
			break;
		default:
			// Any other action, such as up or cancel, ends the pull. A header pulled past full
			// view starts refreshing; otherwise it hides.
			if (mCurrentStatus == STATUS_RELEASE_TO_REFRESH) {
				startRefreshing();
			} else if (mCurrentStatus == STATUS_PULL_TO_REFRESH) {
				hideHeader();
			}
			break;
		}
		if (isPulling() || wasPulling) {
			updateHeaderView();
			// While pulling, the list is kept unpressed and unfocusable so the drag does not
			// highlight or select a row.
			mListView.setPressed(false);
			mListView.setFocusable(false);
			mListView.setFocusableInTouchMode(false);
			return true;
		}
		return false;
	}

	private boolean isPulling() {
		return mCurrentStatus == STATUS_PULL_TO_REFRESH
				|| mCurrentStatus == STATUS_RELEASE_TO_REFRESH;
	}

	/**
	 * ListView滚动到顶部时才可以下拉
	 */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = mListView.getChildAt(0);
		// The list counts as at its top when it has no rows, or when row 0 is visible and not
		// scrolled under the top padding.
		if (firstChild == null || mListView.getFirstVisiblePosition() == 0
				&& firstChild.getTop() >= mListView.getPaddingTop()) {
			if (!mAbleToPull) {
				// Resets the start point when pulling becomes possible mid-gesture, so the
				// distance counts from where the list reached its top.
				mYDown = event.getRawY();
			}
			mAbleToPull = true;
		} else {
			// Leaving the top snaps the header back to hidden.
			if (mHeaderLayoutParams.topMargin != mHideHeaderHeight) {
				mHeaderLayoutParams.topMargin = mHideHeaderHeight;
				mHeader.setLayoutParams(mHeaderLayoutParams);
			}
			mAbleToPull = false;
		}
	}

	private void startRefreshing() {
		mCurrentStatus = STATUS_REFRESHING;
		mHeaderLayoutParams.topMargin = 0;
		mHeader.setLayoutParams(mHeaderLayoutParams);
		new Thread() {

			@Override
			public void run() {
				// onRefresh runs on this new thread, not on the UI thread.
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		}.start();
	}

	private void hideHeader() {
		mCurrentStatus = STATUS_REFRESH_FINISHED;
		mHeaderLayoutParams.topMargin = mHideHeaderHeight;
		mHeader.setLayoutParams(mHeaderLayoutParams);
	}

	/**
	 * 刷新完成时调用：隐藏下拉头并记录刷新时间
	 */
	public void finishRefreshing() {
		// The key is updated_at followed by the id, for example updated_at3, so each screen keeps
		// its own time.
		mPreferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis())
				.commit();
		hideHeader();
		updateHeaderView();
	}

	private void updateHeaderView() {
		if (mLastStatus == mCurrentStatus) {
			return;
		}
		mLastStatus = mCurrentStatus;
		if (mCurrentStatus == STATUS_PULL_TO_REFRESH
				|| mCurrentStatus == STATUS_RELEASE_TO_REFRESH) {
			mDescription.setText(mCurrentStatus == STATUS_PULL_TO_REFRESH ? R.string.pull_to_refresh
					: R.string.release_to_refresh);
			mArrow.setRotation(mCurrentStatus == STATUS_PULL_TO_REFRESH ? 0 : 180);
			mArrow.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		} else if (mCurrentStatus == STATUS_REFRESHING) {
			mDescription.setText(R.string.refreshing);
			mArrow.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
		refreshUpdatedAtValue();
	}

	private void refreshUpdatedAtValue() {
		long lastUpdateTime = mPreferences.getLong(UPDATED_AT + mId, -1);
		// Example: 2.5 hours ago is 9,000,000 ms. That is under a day, so integer division by
		// 3,600,000 gives the value 2小时前.
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		String text;
		if (lastUpdateTime == -1) {
			text = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			text = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			text = getResources().getString(R.string.updated_just_now);
		} else {
			String value;
			if (timePassed < ONE_HOUR) {
				value = timePassed / ONE_MINUTE + "分钟前";
			} else if (timePassed < ONE_DAY) {
				value = timePassed / ONE_HOUR + "小时前";
			} else {
				value = timePassed / ONE_DAY + "天前";
			}
			text = String.format(getResources().getString(R.string.updated_at), value);
		}
		mUpdateAt.setText(text);
	}
}
