package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import dalvenor.util.EditorData;

/** Seek bar filters, each a new bitmap made from the working copy as it was when the tool opened. */
public class FilterProcessor {
	private Bitmap source;

	public FilterProcessor(Context context) {
		source = EditorData.currentBitmap;
	}

	/** Draws the source through a colour matrix. */
	static Bitmap apply(Bitmap src, ColorMatrix cm) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(src, 0, 0, paint);
		return out;
	}

	/** Every colour channel times scale plus offset. */
	static ColorMatrix linear(float scale, float offset) {
		return new ColorMatrix(new float[] { scale, 0, 0, 0, offset, 0, scale, 0, 0, offset, 0, 0,
				scale, 0, offset, 0, 0, 0, 1, 0 });
	}

	/** 0..100: 50 keeps the image, 0 is black and 100 white. */
	public Bitmap applyBrightness(int value) {
		return apply(source, linear(1, (value - 50) * 255 / 50f));
	}

	/** 0..100: 50 keeps the image, 0 is flat grey and 100 doubles the contrast around mid grey. */
	public Bitmap applyContrast(double value) {
		float c = (float) (value / 50);
		return apply(source, linear(c, 128 * (1 - c)));
	}

	/** 0 grey, 1 unchanged, above 1 more vivid. */
	public Bitmap applySaturation(float value) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(value);
		return apply(source, cm);
	}

	/** Toning: the grey image plus depth times each channel's weight. */
	public Bitmap applyFilter(int depth, double red, double green, double blue) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		cm.postConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, (float) (depth * red), 0, 1, 0, 0,
				(float) (depth * green), 0, 0, 1, 0, (float) (depth * blue), 0, 0, 0, 1, 0 }));
		return apply(source, cm);
	}

	/** 0..100 turns the hue by -180..180 degrees; 50 keeps it. */
	public Bitmap applyAdjustment(int value) {
		double a = Math.toRadians((value - 50) * 3.6);
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		float r = 0.213f, g = 0.715f, b = 0.072f;
		return apply(source, new ColorMatrix(new float[] {
				r + c * (1 - r) - s * r, g - c * g - s * g, b - c * b + s * (1 - b), 0, 0,
				r - c * r + s * 0.143f, g + c * (1 - g) + s * 0.140f, b - c * b - s * 0.283f, 0, 0,
				r - c * r - s * (1 - r), g - c * g + s * g, b + c * (1 - b) + s * b, 0, 0,
				0, 0, 0, 1, 0 }));
	}
}
