/*
 * Computes the scan square from the view's current size on every draw, so it follows layout
 * changes and always stays centred. The mask, the green corner marks and the hint share one Paint
 * whose colour and text settings are changed before each group. Lengths are given in dp-like units
 * and multiplied by the screen density. drawViewfinder only invalidates, so the drawing itself
 * happens in the next onDraw.
 */
package com.renratro.easy_car.common.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renratro.easy_car.common.R;

/**
 * 扫描框：盖在相机预览之上，中间是一个正方形的扫描区域，外面是半透明的遮罩，
 * 扫描区域四角有角标，下方是提示文字。
 */
public final class ViewfinderView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMaskColor;
    private final String mHintText;
    /**
     * Multiplier turning the fixed sizes below into pixels.
     */
    private final float mDensity;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskColor = getResources().getColor(R.color.viewfinder_mask);
        mHintText = getResources().getString(R.string.scan_text);
        mDensity = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: on a 1080x1920 view, side is 720, left 180, top 600, right 900 and bottom 1320.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        // 扫描框外的遮罩
        mPaint.setColor(mMaskColor);
        // Full-width strips above and below, and side strips only between top and bottom, so no
        // area is darkened twice.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, width, bottom, mPaint);
        canvas.drawRect(0, bottom, width, height, mPaint);

        // 四个角
        int length = (int) (20 * mDensity);
        int thick = (int) (4 * mDensity);
        mPaint.setColor(Color.GREEN);
        // Each corner is two overlapping rectangles, one horizontal and one vertical, both
        // starting at the square's corner.
        canvas.drawRect(left, top, left + length, top + thick, mPaint);
        canvas.drawRect(left, top, left + thick, top + length, mPaint);
        canvas.drawRect(right - length, top, right, top + thick, mPaint);
        canvas.drawRect(right - thick, top, right, top + length, mPaint);
        canvas.drawRect(left, bottom - thick, left + length, bottom, mPaint);
        canvas.drawRect(left, bottom - length, left + thick, bottom, mPaint);
        canvas.drawRect(right - length, bottom - thick, right, bottom, mPaint);
        canvas.drawRect(right - thick, bottom - length, right, bottom, mPaint);

        // 提示文字
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(14 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The text baseline sits 30 units below the square, 90 px at density 3.0, centred on the
        // view's middle at 42 px size.
        canvas.drawText(mHintText, width / 2f, bottom + 30 * mDensity, mPaint);
    }

    public void drawViewfinder() {
        invalidate();
    }
}
