package dalvenor.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageOrientation {
	/** The rotation the media store records for the image, or null when it has no row for it. */
	public static Matrix getRotationMatrix(Context context, Uri uri) {
		Cursor c = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.ORIENTATION }, null, null, null);
		if (c == null)
			return null;
		Matrix m = null;
		int col = c.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
		if (c.moveToFirst() && col >= 0) {
			m = new Matrix();
			m.postRotate(c.getInt(col));
		}
		c.close();
		return m;
	}
}
