/*
 * Lists nine fonts for the text tool, each row showing its name set in that typeface. NAMES and
 * FONTS are parallel arrays, so index i of one matches index i of the other. getFont lets other
 * code, such as TextStickerView, turn a chosen row position back into its Typeface.
 */
package dalvenor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dalvenor.util.EditorData;

/** The text tool's fonts, each row its name written in that font. */
public class FontAdapter extends BaseAdapter {
	private static final String[] NAMES = { "Default", "Bold", "Italic", "Bold Italic", "Serif",
			"Serif Bold", "Serif Italic", "Monospace", "Monospace Bold" };
	private static final Typeface[] FONTS = { Typeface.DEFAULT, Typeface.DEFAULT_BOLD,
			Typeface.create(Typeface.DEFAULT, Typeface.ITALIC),
			Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC), Typeface.SERIF,
			Typeface.create(Typeface.SERIF, Typeface.BOLD),
			Typeface.create(Typeface.SERIF, Typeface.ITALIC), Typeface.MONOSPACE,
			Typeface.create(Typeface.MONOSPACE, Typeface.BOLD) };
	private Context context;

	public FontAdapter(Context context) {
		this.context = context;
	}

	/**
	 * position must be 0..8, the range getCount gives; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Typeface getFont(int position) {
		return FONTS[position];
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is: padding, size and colour are set only when the view
		// is created, and only text and typeface change per position.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int pad = EditorData.dpToPx(12);
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(20);
			tv.setTextColor(0xFF222222);
		}
		tv.setText(NAMES[position]);
		tv.setTypeface(FONTS[position]);
		return tv;
	}
}
