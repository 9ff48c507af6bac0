/*
 * Tests the draw, text and focus tools of the editor on a 60x40 photo whose top ten rows are red
 * and the rest green. Before each test, the photo is picked, moved to the chosen-photos screen and
 * opened in the editor. The test then scans column 160 of a frame capture for the last red row and
 * the first green row. Tools are chosen by their position in llhorizonList (6 draw, 7 text, 8
 * focus). Touches are sent to the editor frame in frame coordinates, and pixels are checked on
 * DalveNor.captureBitmap after the main looper idles.
 */
package dalvenor.maker;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.Arrays;
import lives.movie.albums.photosalbums.LiveAlbumListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import video.movie.maker.AppFlow;
import video.movie.maker.R;

/** Draw, text and focus tools of the editor, opened from the chosen-photos screen on a photo red above, green below. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDrawTextFocusTest {
	DalveNor e;
	View frame;
	/** At x 160 of the frame: the last red row and the first green row, a sharp edge. */
	int lo, top;

	@Before
	public void open() {
		int[] rows = new int[60 * 40];
		Arrays.fill(rows, Color.GREEN);
		// With a width of 60, the first 600 entries are rows 0 to 9, so the photo is red above and
		// green below.
		Arrays.fill(rows, 0, 600, Color.RED);
		// PNG is lossless, so exact Color.RED and Color.GREEN comparisons hold on the loaded
		// photo.
		AppFlow.addImage("Cam", Bitmap.createBitmap(rows, 60, 40, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
		LiveAlbumListActivity picker = AppFlow.openPicker(AppFlow.startHome());
		AppFlow.pick(picker, 0);
		e = AppFlow.openEditor(AppFlow.pressNext(picker), 0);
		frame = e.findViewById(R.id.flIImgEditor);
		Bitmap b = cap();
		// Walks down column 160 from row 0 until the first exact green pixel, recording each red
		// row in lo. Rows in between that are neither colour leave lo at the last red row. The
		// column must reach green, or getPixel goes past the bitmap's height.
		while (b.getPixel(160, top) != Color.GREEN)
			if (b.getPixel(160, top++) == Color.RED)
				lo = top - 1;
	}

	View child(int id, int i) {
		return ((ViewGroup) e.findViewById(id)).getChildAt(i);
	}

	/**
	 * The first child of each entry in the tool strip is the clickable button; the capture that
	 * follows lets the tool's posted work run.
	 */
	void tool(int i) {
		((ViewGroup) child(R.id.llhorizonList, i)).getChildAt(0).performClick();
		cap();
	}

	void click(int id) {
		e.findViewById(id).performClick();
	}

	/**
	 * Each x,y pair becomes one pointer with ids 0, 1 and so on. For example, (140, 20, 260, 20)
	 * builds a two-pointer event. The event goes to the frame, so coordinates are relative to the
	 * frame, not the window.
	 */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] pp = new PointerProperties[n];
		PointerCoords[] pc = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * A single-finger gesture with one move step, so any shape or sticker moves by the whole
	 * offset in one event.
	 */
	void drag(float x0, float y0, float x1, float y1) {
		touch(ACTION_DOWN, x0, y0);
		touch(ACTION_MOVE, x1, y1);
		touch(ACTION_UP, x1, y1);
	}

	static Bitmap cap() {
		// Idling 50 ms lets redraws and other posted work finish before the capture is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return DalveNor.captureBitmap();
	}

	/**
	 * Counts exact colour matches from row fromY to the bottom; a fromY of 0 counts the whole
	 * bitmap.
	 */
	static int count(Bitmap b, int color, int fromY) {
		int n = 0;
		for (int y = fromY; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color)
					n++;
		return n;
	}

	@Test
	public void drawCommitsChosenStrokeAndColourBackDiscards() {
		tool(6); // draw
		// Stroke option 3 and colour option 5; the asserts below show the chosen colour is blue.
		child(R.id.llDrawStroke, 3).performClick();
		child(R.id.llDrawColor, 5).performClick();
		drag(40, 100, 280, 100);
		click(R.id.ivBtnNext);
		Bitmap b = cap();
		EditorToolsTest.assertShape(1.5, EditorToolsTest.shown(e));
		// The line drawn at y 100 is blue at 100 and at 106 but green at 112, so the committed
		// stroke reaches 6 to 11 pixels below its centre.
		assertEquals(Color.BLUE, b.getPixel(160, 100));
		assertEquals(Color.BLUE, b.getPixel(160, 106));
		assertEquals(Color.GREEN, b.getPixel(160, 112));
		tool(6); // draw
		drag(40, 200, 280, 200);
		// The stroke at y 200 is red over green photo pixels, so reopening the draw tool does not
		// keep the earlier blue choice.
		assertEquals(Color.RED, cap().getPixel(160, 200));
		click(R.id.ivBtnBack);
		b = cap();
		// Back drops only the uncommitted stroke; the blue line committed by the earlier Next
		// stays.
		assertEquals(Color.GREEN, b.getPixel(160, 200));
		assertEquals(Color.BLUE, b.getPixel(160, 100));
	}

	@Test
	public void textAddEditDeleteFontColourMoveThenNextCommitsWithoutFrame() {
		tool(7); // text
		TextStickerView t = (TextStickerView) child(R.id.llDrawView, 0);
		EditText ed = e.findViewById(R.id.edText);
		click(R.id.ivBtnAddText);
		ed.setText("Hi");
		click(R.id.ivBtnTxtApply);
		click(R.id.ivBtnColorText);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		int n1 = count(cap(), Color.BLUE, 0);
		click(R.id.ivBtnEditText);
		assertEquals("Hi", ed.getText().toString());
		ed.setText("Hi Hi");
		click(R.id.ivBtnTxtApply);
		int n2 = count(cap(), Color.BLUE, 0);
		click(R.id.ivBtnFontText);
		ListView fonts = e.findViewById(R.id.lvTextFont);
		fonts.performItemClick(null, 1, 1);
		Bitmap b = cap();
		int n3 = count(b, Color.BLUE, 0);
		// Each step grows the blue text: "Hi" to "Hi Hi", then font 1 draws the same text with
		// more blue pixels.
		assertTrue(n1 > 0 && n2 > n1 && n3 > n2);
		// Gray pixels appear only while the sticker is being edited; the committed photo must have
		// none.
		assertTrue(count(b, Color.GRAY, 0) > 0);
		click(R.id.ivBtnAddText);
		ed.setText("X");
		click(R.id.ivBtnTxtApply);
		assertEquals("X", t.text);
		click(R.id.ivBtnDeleteText);
		// Deleting the new "X" sticker brings back "Hi Hi" in the view's text, and the blue count
		// returns to n3.
		assertEquals("Hi Hi", t.text);
		assertEquals(n3, count(cap(), Color.BLUE, 0));
		// Dragging from (160, 110) up 50 pixels moves the text so that no blue pixels remain at
		// row 80 or below after committing.
		drag(160, 110, 160, 60);
		click(R.id.ivBtnNext);
		b = cap();
		EditorToolsTest.assertShape(1.5, EditorToolsTest.shown(e));
		assertEquals(n3, count(b, Color.BLUE, 0));
		assertEquals(0, count(b, Color.BLUE, 80));
		assertEquals(0, count(b, Color.GRAY, 0));
	}

	/**
	 * The edge is sharp only when row lo is still exact red and row top exact green; blur mixes
	 * the two colours across the boundary.
	 */
	void focus(int x, boolean sharp) {
		Bitmap b = cap();
		assertEquals(sharp, b.getPixel(x, lo) == Color.RED && b.getPixel(x, top) == Color.GREEN);
	}

	@Test
	public void focusSharpInsideShapeFingersMoveAndPinchNextCommits() throws Exception {
		tool(8); // focus
		click(R.id.btnBlurRect); // 100x100 at (0, -9): over the photo edge at x 0..100
		focus(50, true);
		focus(200, false);
		// Moving the shape 150 pixels right places it over about x 150 to 250, so x 50 blurs, x
		// 200 stays sharp and x 120 lies outside.
		drag(50, 40, 200, 40);
		focus(50, false);
		focus(200, true);
		focus(120, false);
		touch(ACTION_DOWN, 170, 20);
		// 1 << ACTION_POINTER_INDEX_SHIFT stores pointer index 1 in the action, so the second
		// finger goes down while the first stays down.
		touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 170, 20, 230, 20);
		// The fingers spread from 60 to 120 pixels apart, doubling the shape so that it reaches x
		// 120; x 50 stays outside.
		touch(ACTION_MOVE, 140, 20, 260, 20);
		touch(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 140, 20, 260, 20);
		touch(ACTION_UP, 140, 20);
		focus(120, true);
		focus(50, false);
		click(R.id.btnBlurCircle);
		// The circle replaces the rectangle and is dragged so that x 160 is sharp and x 200 is
		// not.
		drag(10, 41, 160, top + 40);
		focus(160, true);
		focus(200, false);
		// While the shape is being edited, an exact white pixel shows above the edge; after Next
		// it must be gone, leaving only the focus result.
		assertEquals(Color.WHITE, cap().getPixel(160, top - 10));
		click(R.id.ivBtnNext);
		focus(160, true);
		focus(200, false);
		assertNotEquals(Color.WHITE, cap().getPixel(160, top - 10));
		EditorToolsTest.assertShape(1.5, EditorToolsTest.shown(e));
		click(R.id.ivBtnNext);
		// The second Next saves to the intent's "output" path, and the decoded file keeps the
		// photo's 3:2 shape.
		EditorToolsTest.assertShape(1.5, BitmapFactory.decodeStream(new FileInputStream(e.getIntent().getStringExtra("output"))));
	}
}
