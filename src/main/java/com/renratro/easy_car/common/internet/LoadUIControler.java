/*
 * Loading-indicator contract; InternetRequest calls showUi before sending and dismissUi after the
 * listener gets the result.
 */
package com.renratro.easy_car.common.internet;

public interface LoadUIControler {
	void showUi();
	void dismissUi();
}
