/*
 * Turns touch events, passed in by the caller for each action, into a translation or scaling of
 * the shared matrix, then maps that matrix to BlurView's focus rectangle. Each gesture starts from
 * the snapshot in saved, so a move replaces the previous result rather than adding to it.
 * imageView and blurView must be set before any move.
 */
package dalvenor.maker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Moves (one finger) and pinches (two fingers) the focus shape's matrix and passes it on to the blur view. */
public class TouchMatrixHelper {
	public static ImageView imageView;
	public static BlurView blurView;
	public static Matrix matrix = new Matrix();
	private static final Matrix saved = new Matrix();
	private static final PointF start = new PointF(), mid = new PointF();
	private static float startDist;
	/** 0 idle, 1 drag, 2 pinch. */
	private static int gesture;

	public static void onDown(View v, MotionEvent event) {
		saved.set(matrix);
		start.set(event.getX(), event.getY());
		gesture = 1;
	}

	public static void onUp(View v, MotionEvent event) {
		gesture = 0;
	}

	public static void onPointerDown(View v, MotionEvent event) {
		startDist = spacing(event);
		// Fingers closer than 10 px start no pinch, and the gesture stays as it was.
		if (startDist > 10) {
			saved.set(matrix);
			mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			gesture = 2;
		}
	}

	public static void onPointerUp(View v, MotionEvent event) {
		gesture = 0;
	}

	public static void onMove(View v, MotionEvent event) {
		if (gesture == 0)
			return;
		matrix.set(saved);
		if (gesture == 1) {
			matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
		} else {
			// For example, fingers 100 px apart at the start and 150 px now give a scale of 1.5
			// around their midpoint.
			float scale = spacing(event) / startDist;
			matrix.postScale(scale, scale, mid.x, mid.y);
		}
		applyMatrix();
	}

	public static void applyMatrix() {
		float[] f = new float[9];
		matrix.getValues(f);
		// The matrix translation is the top-left corner, and the image view's size times the scale
		// gives the extent; for example, scale 0.5 on a 400 px wide view gives 200 px.
		blurView.setFocusRect((int) f[Matrix.MTRANS_X], (int) f[Matrix.MTRANS_Y],
				(int) (f[Matrix.MSCALE_X] * imageView.getWidth()), (int) (f[Matrix.MSCALE_Y] * imageView.getHeight()));
		blurView.invalidate();
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
