/*
 * Draws a list of text items, each with its own text, typeface, colour and centre point. One item
 * is current, and setTypeText, setTextTypeface and setTextColor act on it. A touch-down makes the
 * item under the finger current, and a move drags it by the finger's travel. The last chosen font
 * and colour are kept in fields, so a new item starts with them.
 */
package dalvenor.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import dalvenor.adapter.FontAdapter;
import dalvenor.util.EditorData;

import java.util.ArrayList;

/** Text items over the photo; the current one takes the edits, shows a dashed frame and follows the finger. */
public class TextStickerView extends View {
	/**
	 * x is the horizontal centre and y the baseline, because the paint aligns text to CENTER.
	 */
	private static class Item {
		String text = "";
		Typeface typeface;
		int color;
		float x, y;
	}

	/** The current item's text. */
	public String text = "";
	private final ArrayList<Item> items = new ArrayList<Item>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint frame = new Paint();
	private Item current;
	private Typeface typeface = Typeface.DEFAULT;
	private int color = Color.WHITE;
	private boolean editing = true;
	private float lastX, lastY;

	public TextStickerView(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		paint.setTextSize(EditorData.dpToPx(32));
		paint.setTextAlign(Paint.Align.CENTER);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(2);
		frame.setColor(Color.GRAY);
		frame.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
	}

	/** Adds an empty item in the middle, with the last chosen font and colour, and makes it current. */
	public void addText() {
		current = new Item();
		current.typeface = typeface;
		current.color = color;
		// This is the view's centre. Before layout, width and height are 0, so the item starts at
		// the top-left corner.
		current.x = getWidth() / 2;
		current.y = getHeight() / 2;
		items.add(current);
		text = "";
		invalidate();
	}

	public void setTypeText(String s) {
		if (current == null)
			return;
		current.text = text = s;
		invalidate();
	}

	public void deleteText() {
		items.remove(current);
		// After a delete, the last added item becomes current, or none when the list is empty.
		current = items.isEmpty() ? null : items.get(items.size() - 1);
		text = current == null ? "" : current.text;
		invalidate();
	}

	public void setTextTypeface(int position) {
		typeface = FontAdapter.getFont(position);
		if (current != null)
			current.typeface = typeface;
		invalidate();
	}

	public void setTextColor(int c) {
		color = c;
		if (current != null)
			current.color = c;
		invalidate();
	}

	/** Drops the edit frame, so a capture shows only the text. */
	public void finishEditing() {
		editing = false;
		invalidate();
	}

	private RectF bounds(Item t) {
		paint.setTypeface(t.typeface);
		float half = paint.measureText(t.text) / 2 + 8;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The frame is padded by 8 px on each side. Its top and bottom come from the font's
		// ascent, which is negative, and its descent around the baseline y.
		return new RectF(t.x - half, t.y + fm.ascent - 8, t.x + half, t.y + fm.descent + 8);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// There is no break, so where items overlap the later one wins, which is also the one
			// drawn on top. A touch on empty space keeps the current item.
			for (Item t : items)
				if (bounds(t).contains(x, y))
					current = t;
			if (current != null)
				text = current.text;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && current != null) {
			current.x += x - lastX;
			current.y += y - lastY;
		}
		// These are stored on every event, so each move adds only the distance since the previous
		// event.
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Item t : items) {
			paint.setTypeface(t.typeface);
			paint.setColor(t.color);
			canvas.drawText(t.text, t.x, t.y, paint);
		}
		if (editing && current != null)
			canvas.drawRect(bounds(current), frame);
	}
}
