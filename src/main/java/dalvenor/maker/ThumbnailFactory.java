/*
 * Builds the small views in the editor's option bars. A tool entry is an icon over a name; crop,
 * stroke and colour entries are drawn from EditorData's lists. Each entry gets the context as its
 * click listener, so the context must implement View.OnClickListener. Each entry is also added to
 * the list passed in. Option entries carry their index as a String tag.
 */
package dalvenor.maker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalvenor.util.EditorData;
import video.movie.maker.R;

import java.util.ArrayList;

/** Builds the entries of the editor's option bars; their clicks go to the editor (the context). */
public class ThumbnailFactory {
	/**
	 * Parallel to EditorData.toolIcons: both have nine entries, so i runs 0..8.
	 */
	private static final String[] TOOL_NAMES = { "Effects", "Crop", "Orientation", "Brightness",
			"Contrast", "Saturation", "Draw", "Text", "Focus" };
	private Context context;

	public ThumbnailFactory(Context context) {
		this.context = context;
	}

	/** The tool's icon, clickable and added to ivEffects, over its name. */
	public LinearLayout createToolThumb(int i, ArrayList<ImageView> ivEffects) {
		// Tool entries take their width from the effect_bg_size dimension, while option entries
		// are a fixed 56 dp.
		LinearLayout item = newItem(context.getResources().getDimensionPixelSize(R.dimen.effect_bg_size));
		item.setOrientation(LinearLayout.VERTICAL);
		ImageView iv = new ImageView(context);
		int size = EditorData.dpToPx(48);
		iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		iv.setImageResource(EditorData.toolIcons[i]);
		iv.setContentDescription(TOOL_NAMES[i]);
		iv.setOnClickListener((OnClickListener) context);
		ivEffects.add(iv);
		item.addView(iv);
		item.addView(label(TOOL_NAMES[i]));
		return item;
	}

	/** The ratio as a word, "Free" for the unfixed one. */
	public LinearLayout createCropThumb(int i, ArrayList<LinearLayout> cropViews) {
		int[] r = EditorData.cropRatios[i];
		LinearLayout item = option(i, cropViews);
		// For example, { 4, 3 } gives "4:3" and { 0, 0 } gives "Free".
		item.addView(label(r[0] == 0 ? "Free" : r[0] + ":" + r[1]));
		return item;
	}

	/** A bar as thick as the stroke. */
	public LinearLayout createStrokeThumb(int i, ArrayList<LinearLayout> strokeViews) {
		LinearLayout item = option(i, strokeViews);
		// The bar is 32 dp wide and as tall as the stroke, so index 3 gives a 16 dp bar.
		item.addView(block(EditorData.dpToPx(32), EditorData.dpToPx(EditorData.strokeWidths[i]), Color.DKGRAY));
		return item;
	}

	/** A swatch of the colour. */
	public LinearLayout createColorThumb(int i, ArrayList<LinearLayout> colorViews) {
		LinearLayout item = option(i, colorViews);
		int size = EditorData.dpToPx(32);
		item.addView(block(size, size, EditorData.paintColors[i]));
		return item;
	}

	private LinearLayout newItem(int width) {
		LinearLayout item = new LinearLayout(context);
		item.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		item.setGravity(Gravity.CENTER);
		int pad = EditorData.dpToPx(4);
		item.setPadding(pad, pad, pad, pad);
		return item;
	}

	/** A clickable entry tagged with its index, added to its list. */
	private LinearLayout option(int i, ArrayList<LinearLayout> views) {
		LinearLayout item = newItem(EditorData.dpToPx(56));
		item.setMinimumHeight(EditorData.dpToPx(44));
		// The tag is the index as a String, for example "2", not an Integer.
		item.setTag(i + "");
		item.setOnClickListener((OnClickListener) context);
		views.add(item);
		return item;
	}

	private TextView label(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(12);
		return tv;
	}

	/**
	 * Sized only by its layout params, since a plain View has no content to measure.
	 */
	private View block(int width, int height, int color) {
		View v = new View(context);
		v.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		v.setBackgroundColor(color);
		return v;
	}
}
