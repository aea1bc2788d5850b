/*
 * A TextView that paints a short red line along its top edge beneath its own text, and, when used
 * as a click listener, closes the Activity it was built with.
 */
package cn.com.evsaria.yun.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class BackView extends TextView implements View.OnClickListener {

    private Context context;

    public BackView(Context context) {
        super(context);
        this.context = context;
    }

    public BackView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public BackView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.RED);

        // The line runs from x 5 to x 6 at y 0; drawing before super.onDraw puts it under the
        // text.
        canvas.drawLine(5, 0, 6, 0, p);

        super.onDraw(canvas);
    }

    /**
     * The stored context must be an Activity, or this cast throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((Activity) context).finish();
    }
}
