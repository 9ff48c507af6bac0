package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import dalvenor.util.EditorData;

/** Focus overlay: draws EditorData.focusBitmap sharp inside a rectangle or circle, with an outline. */
public class BlurView extends View {
	private final boolean rectangle;
	private final RectF focus;
	private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean hideRect;

	/** width, height: the area that is sharp until setFocusRect is called. */
	public BlurView(Context context, int width, int height, boolean rectangle) {
		super(context);
		this.rectangle = rectangle;
		focus = new RectF(0, 0, width, height);
		outline.setStyle(Paint.Style.STROKE);
		outline.setStrokeWidth(3);
		outline.setColor(Color.WHITE);
	}

	/** A blurred copy of focusBitmap: quarter size, two box blur passes each way, scaled back up. */
	public Bitmap getBlurredBitmap(int radius) {
		Bitmap src = EditorData.focusBitmap;
		int w = Math.max(1, src.getWidth() / 4), h = Math.max(1, src.getHeight() / 4);
		int[] p = new int[w * h];
		Bitmap.createScaledBitmap(src, w, h, true).getPixels(p, 0, w, 0, 0, w, h);
		for (int i = 0; i < 4; i++)
			p = i % 2 == 0 ? boxBlur(p, w, h, radius) : boxBlur(p, h, w, radius);
		Bitmap small = Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
		return Bitmap.createScaledBitmap(small, src.getWidth(), src.getHeight(), true);
	}

	/** Averages each row over 2r+1 pixels and writes the result transposed. */
	private static int[] boxBlur(int[] in, int w, int h, int r) {
		int[] out = new int[in.length];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++, n++) {
					int c = in[y * w + k];
					a += c >>> 24;
					red += c >> 16 & 255;
					g += c >> 8 & 255;
					b += c & 255;
				}
				out[x * h + y] = a / n << 24 | red / n << 16 | g / n << 8 | b / n;
			}
		return out;
	}

	public void setFocusRect(int x, int y, int w, int h) {
		focus.set(x, y, x + w, y + h);
	}

	public void sethideRect(boolean hide) {
		hideRect = hide;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if (rectangle) {
			canvas.clipRect(focus);
		} else {
			Path circle = new Path();
			circle.addOval(focus, Path.Direction.CW);
			canvas.clipPath(circle);
		}
		canvas.drawBitmap(EditorData.focusBitmap, 0, 0, null);
		canvas.restore();
		if (hideRect)
			return;
		if (rectangle)
			canvas.drawRect(focus, outline);
		else
			canvas.drawOval(focus, outline);
	}
}
