package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.edmodo.cropper.CropImageView;

import dalvenor.util.EditorData;

/** Orientation steps on the working copy, and the crop view's ratio. */
public class FlipProcessor {

	public FlipProcessor(Context context) {
	}

	/** 1 flips upside down, 2 mirrors left to right. */
	public Bitmap flip(int type) {
		Matrix m = new Matrix();
		if (type == 1)
			m.preScale(1, -1);
		else
			m.preScale(-1, 1);
		return transform(m);
	}

	/** 1 turns right, 2 left, by 90 degrees. */
	public static Bitmap rotate(int direction) {
		Matrix m = new Matrix();
		m.postRotate(direction == 1 ? 90 : -90);
		return transform(m);
	}

	private static Bitmap transform(Matrix m) {
		Bitmap b = EditorData.currentBitmap;
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	public static void setCropRatio(int i, CropImageView view) {
		int[] r = EditorData.cropRatios[i];
		view.setFixedAspectRatio(r[0] != 0);
		if (r[0] != 0)
			view.setAspectRatio(r[0], r[1]);
	}
}
