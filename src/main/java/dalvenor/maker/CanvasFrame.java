package dalvenor.maker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The editor's canvas (flIImgEditor): it takes the shape of the photo in its first child, fitted
 * into the space it is given with its aspect kept, and the layers in it fill that shape. While the
 * photo view has no image, the last shape stays.
 */
public class CanvasFrame extends FrameLayout {
	/** Width over height of the photo last shown; 0 until there is one. */
	private float aspect;

	public CanvasFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable photo = ((ImageView) getChildAt(0)).getDrawable();
		if (photo != null && photo.getIntrinsicWidth() > 0 && photo.getIntrinsicHeight() > 0)
			aspect = (float) photo.getIntrinsicWidth() / photo.getIntrinsicHeight();
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (aspect > 0 && width > height * aspect)
			width = Math.round(height * aspect);
		else if (aspect > 0)
			height = Math.round(width / aspect);
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
