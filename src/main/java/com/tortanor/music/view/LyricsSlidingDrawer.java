/*
 * SlidingDrawer that draws its content with a vertical offset while it is closed or moving, so the
 * content slides at a different rate from the handle. It reads the framework's private bottom
 * offset by reflection, or uses 46dp if that fails. When the drawer is open and at rest, the
 * default drawing is used.
 */
package com.tortanor.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

import com.galbeto.music.util.DisplayManager;

import java.lang.reflect.Field;

/**
 *
 * 歌词抽叠显示，具体显示效果
 */
public class LyricsSlidingDrawer extends SlidingDrawer {

    private final int OFFSET = 30;
    private int bottomOffset;

    public LyricsSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricsSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 使用反射得到 drawer 中的变量 mBottomOffset
        Field fields;
        try {
            fields = SlidingDrawer.class.getDeclaredField("mBottomOffset");
            fields.setAccessible(true);
            // The absolute value is taken so the formulas in dispatchDraw get a non-negative
            // offset.
            bottomOffset = Math.abs((Integer) fields.get(this));
        } catch (Exception e) {
            e.printStackTrace();
            bottomOffset = DisplayManager.dipToPixel(46);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        final View handle = getHandle();
        final View content = getContent();
        final int contentHeight = content.getMeasuredHeight();

        // 计算出动画所需的偏移值
        int top = getBottom() - handle.getBottom();
        int total = contentHeight - bottomOffset;
        int num = top - bottomOffset;
        // k falls linearly from OFFSET (30) at num 0 to 0 at num == total. Example: contentHeight
        // 500, bottomOffset 50 and top 275 give total 450, num 225 and k = 30 - (30/450)*225 = 15.
        // movement is then (500-275)/2 + 15 = 127.
        int k = (int) (OFFSET - (OFFSET / (float) total) * num);
        int movement = (contentHeight - top) / 2 + k;

        final long drawingTime = getDrawingTime();

        drawChild(canvas, handle, drawingTime);

        if (!isOpened() || isMoving()) {

            // 控制剪切区域，要重新设置，否则绘制到窗口之外
            canvas.clipRect(0, handle.getBottom(), getRight(), getBottom());

            canvas.save();
            // The content is shifted down by movement and then drawn at its normal layout
            // position.
            canvas.translate(0, movement);
            drawChild(canvas, content, drawingTime);
            canvas.restore();

        } else {
            super.dispatchDraw(canvas);
        }
    }
}
