/*
 * Works out the driving distance between two points through the Baidu route planning search, which
 * answers asynchronously. startCount sends a driving request, and the search calls back into
 * onGetDrivingRouteResult, which passes the first route's distance to the listener. Any failure is
 * delivered as -1. The listener must be set before the result arrives, or the value is dropped.
 * Transit and walking callbacks do nothing, since only driving searches are issued.
 */
package com.renratro.easy_car.common.tools;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption.DrivingPolicy;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class MapDistanceCounter implements OnGetRoutePlanResultListener {

	public interface OnDistanceCountedListener {
		public void onDistanceCounted(int distance);
	}

	private RoutePlanSearch mRoutePlanSearch;
	private OnDistanceCountedListener mListener;
	/**
	 * A null policy falls back to ECAR_DIS_FIRST when the option is built.
	 */
	private DrivingPolicy mPolicy;

	public MapDistanceCounter() {
		this(null);
	}

	public MapDistanceCounter(DrivingPolicy policy) {
		mRoutePlanSearch = RoutePlanSearch.newInstance();
		mRoutePlanSearch.setOnGetRoutePlanResultListener(this);
		mPolicy = policy;
	}

	public void setListener(OnDistanceCountedListener listener) {
		mListener = listener;
	}

	public void startCount(LatLng fromPoint, LatLng toPoint) {
		DrivingRoutePlanOption option = createDrivingPlanOption(fromPoint, toPoint);
		// A false return means the request was not sent, so -1 is delivered synchronously, inside
		// this call.
		boolean success = mRoutePlanSearch.drivingSearch(option);
		if (!success)
			deliverResult(-1);
	}

	private DrivingRoutePlanOption createDrivingPlanOption(LatLng fromPoint, LatLng toPoint) {
		DrivingRoutePlanOption option = new DrivingRoutePlanOption();
		PlanNode fromNode = PlanNode.withLocation(fromPoint);
		PlanNode toNode = PlanNode.withLocation(toPoint);
		option.from(fromNode).to(toNode).policy(mPolicy != null ? mPolicy : DrivingPolicy.ECAR_DIS_FIRST);
		return option;
	}

	private void deliverResult(int distance) {
		if (mListener != null)
			mListener.onDistanceCounted(distance);
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Covers a missing result, an error code, or an empty route list; each gives -1.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getRouteLines().size() < 1) {
			deliverResult(-1);
			return;
		}
		int distance = -1;
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			// Only the first of the returned routes is used.
			DrivingRouteLine route = result.getRouteLines().get(0);
			distance = route.getDistance();
		}
		deliverResult(distance);
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}
}
