package com.renratro.easy_car.common.qrcode.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.renratro.easy_car.common.qrcode.view.ViewfinderView;

/**
 * Callbacks a decode handler needs from the scanning screen.
 */
public interface DecodeControlInterface {
    /**
     * These are Message.what codes. Each must stay unique so a switch over them never confuses two
     * messages.
     */
    public final int MSG_AUTO_FOCUS = 5;
    public final int MSG_DECODE = 1;
    public final int MSG_DECODE_FAIL = 4;
    public final int MSG_DECODE_SUCCESS = 3;
    public final int MSG_QUIT = 2;
    public final int MSG_RESTART_PREVIEW = 6;
    public final int MSG_RETURN_SCAN = 7;
    public final int MSG_LAUNCH_PRODUCT_QUERY = 8;
    
    Handler getHandler();

    void drawViewfinder();

    Activity getActivity();

    ViewfinderView getViewfinderView();
    
    /**
     * A valid barcode has been found.
     * 
     * @param rawResult
     *            The contents of the barcode.
     * @param barcode
     *            A bitmap of the camera data which was decoded.
     */
    void handleDecode(Result rawResult, Bitmap barcode);
}
