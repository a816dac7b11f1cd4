/*
 * Draws the scanner viewfinder, recomputing it from the current view size on each onDraw, with one
 * reused Paint as its only state.
 */
package app.client.main.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// Viewfinder drawn over the camera preview: shades the outside and frames a centred square.
public class CameraPreviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square's side is three fifths of the shorter edge: a 1080x1920 view gives side 648,
        // left 216 and top 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Four bands above, left of, right of and below the square shade everything but the window
        // without overlapping; 0x60000000 is a semi-transparent black.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        // Stroke width is 2 dp converted to pixels by the screen density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF00C853);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
