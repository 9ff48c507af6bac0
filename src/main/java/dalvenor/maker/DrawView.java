/*
 * Records finger strokes as separate paths and redraws all of them on every invalidate. Each
 * touch-down starts a new Path and stores a copy of the current paint beside it. As a result,
 * paths and paints stay the same length, and setStroke or setPaintColor only change strokes begun
 * afterwards.
 */
package dalvenor.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import dalvenor.util.EditorData;

import java.util.ArrayList;

/** Transparent layer a finger draws on; each path keeps the stroke and colour it was drawn with. */
public class DrawView extends View {
	private final ArrayList<Path> paths = new ArrayList<Path>();
	private final ArrayList<Paint> paints = new ArrayList<Paint>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path;

	/** option: the stroke and colour index the view starts with. */
	public DrawView(Context context, int option) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The same option indexes both lists, so it must be 0..3, the range of the shorter
		// strokeWidths.
		setStroke(option);
		setPaintColor(option);
	}

	public void setStroke(int i) {
		paint.setStrokeWidth(EditorData.dpToPx(EditorData.strokeWidths[i]));
	}

	public void setPaintColor(int i) {
		paint.setColor(EditorData.paintColors[i]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			path = new Path();
			path.moveTo(event.getX(), event.getY());
			paths.add(path);
			// This is a copy, so later changes to the shared paint do not restyle this stroke.
			paints.add(new Paint(paint));
		}
		// Every event, the down included, extends the latest path to the touch point.
		path.lineTo(event.getX(), event.getY());
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < paths.size(); i++)
			canvas.drawPath(paths.get(i), paints.get(i));
	}
}
