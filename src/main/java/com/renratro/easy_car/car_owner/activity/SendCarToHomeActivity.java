/*
 * Sets up the shared send-car screen from BaseSendCarActivity for delivering a car home. It
 * supplies the home order type, the home submit URL and the title. It also adds the receive-car
 * time and the destination field to the order JSON through JsonBuilder.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.common.internet.URLRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCarToHomeActivity extends BaseSendCarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.send_car_to_home);
    }

    @Override
    public Type getType() {
        return Type.TYPE_SEND_CAR_2_HOME;
    }

    @Override
    public String getSumbitUrl() {
        return URLRequest.SEND_ORDER_TO_HOME_URL;
    }

    /**
     * Both fields are read as typed; a JSONException passes up to the caller.
     */
    @Override
    protected void addOrderParameter(JSONObject requestJson) throws JSONException {
        JsonBuilder.addSendToHomeOrderParameter(requestJson, getTextViewText(R.id.edit_receive_car_time),
                getTextViewText(R.id.edit_send_car_to));
    }

}
