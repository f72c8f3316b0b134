/*
 * Sets up the shared send-car screen from BaseSendCarActivity for taking a car to a 4S shop. It
 * supplies the 4S order type, the 4S submit URL and the title. It also adds the receive-car time
 * and the "from" field to the order JSON through JsonBuilder.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;
import android.widget.AdapterView;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.common.internet.URLRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCarTo4sActivity extends BaseSendCarActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Type getType() {
        return Type.TYPE_SEND_CAR_2_4S;
    }

    @Override
    public String getSumbitUrl() {
        return URLRequest.SEND_ORDER_TO_4S_URL;
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.send_car_to_shop);
    }

    /**
     * Both fields are read as typed; a JSONException from JsonBuilder passes up to the caller.
     */
    @Override
    protected void addOrderParameter(JSONObject requestJson) throws JSONException {
        JsonBuilder.addReceiveTo4SOrderParameter(requestJson, getTextViewText(R.id.edit_receive_car_time),
                getTextViewText(R.id.edit_from));
    }

}
