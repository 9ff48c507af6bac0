package dalvenor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import video.movie.maker.R;

/** The editor's shared working bitmaps and the option lists its bars are built from. */
public class EditorData {
	public static Bitmap currentBitmap, focusBitmap;
	public static int[] toolModes = { 0, 1, 2, 3, 4, 5, 8, 10, 13 };
	public static int[] toolIcons = { R.drawable.tool_effects, R.drawable.tool_crop,
			R.drawable.tool_orientation, R.drawable.tool_brightness, R.drawable.tool_contrast,
			R.drawable.tool_saturation, R.drawable.tool_draw, R.drawable.tool_text, R.drawable.tool_focus };
	/** Width and height of each crop ratio; 0 means free. */
	public static int[][] cropRatios = { { 0, 0 }, { 1, 1 }, { 4, 3 }, { 3, 4 }, { 16, 9 }, { 9, 16 } };
	public static int[] strokeWidths = { 3, 6, 10, 16 };
	public static int[] paintColors = { Color.RED, Color.WHITE, Color.BLACK, Color.YELLOW,
			Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN };

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
