/*
 * Callback that receives the URL and the filled RequestResponse, for local-check failures, parsed
 * replies and network errors alike.
 */
package com.renratro.easy_car.common.internet;

public interface RequestListener {
	void onResponse(String url,RequestResponse requestResponse);
}
