/*
 * Tests the editor's orientation, adjustment, effect and crop tools, and how the editor finishes.
 * Each test adds device images first and then opens the only pick in the editor. Checks read the
 * bitmap in ivImgPhoto. Edits accumulate: each Next commits onto the photo, while Back inside a
 * tool restores the last commit. Back outside a tool cancels the editor. addQuad builds a
 * four-colour photo so that turns and flips can be traced by the colour at the top-left quarter
 * point.
 */
package dalvenor.maker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import lives.movie.albums.photosalbums.LiveAlbumListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import video.movie.maker.AppFlow;
import video.movie.maker.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
	/**
	 * Corner colours of the addQuad photo: top-left, top-right, bottom-left, bottom-right.
	 */
	static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.WHITE;

	/** Picks the only test photo and opens it in the editor from the chosen-photos screen. */
	static DalveNor open() {
		LiveAlbumListActivity picker = AppFlow.openPicker(AppFlow.startHome());
		AppFlow.pick(picker, 0);
		return AppFlow.openEditor(AppFlow.pressNext(picker), 0);
	}

	static Bitmap shown(DalveNor e) {
		return ((BitmapDrawable) ((ImageView) e.findViewById(R.id.ivImgPhoto)).getDrawable()).getBitmap();
	}

	static int centre(DalveNor e) {
		Bitmap b = shown(e);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * The point at a quarter of the width and height lies inside the top-left quadrant whatever
	 * the bitmap's size.
	 */
	static int topLeft(DalveNor e) {
		Bitmap b = shown(e);
		return b.getPixel(b.getWidth() / 4, b.getHeight() / 4);
	}

	/**
	 * Allows up to 59 per channel so that JPEG loss and scaling still pass; the failure message
	 * shows the actual colour in hex.
	 */
	static void assertNear(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 60
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 60
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
	}

	/**
	 * Same strip lookup as EditorDrawTextFocusTest.tool, but without waiting afterwards.
	 */
	static void tool(DalveNor e, int i) {
		((ViewGroup) ((ViewGroup) e.findViewById(R.id.llhorizonList)).getChildAt(i)).getChildAt(0).performClick();
	}

	static void click(DalveNor e, int id) {
		e.findViewById(id).performClick();
	}

	/** Opens a seek bar tool, drags its thumb to progress and waits for the filtered photo. */
	static int slide(DalveNor e, int tool, int progress) {
		tool(e, tool);
		Bitmap before = shown(e);
		// All three slider tools use the same sbContrast bar.
		SeekBar sb = e.findViewById(R.id.sbContrast);
		sb.setProgress(progress);
		// setProgress does not send onStopTrackingTouch, so the editor's callback is called
		// directly, as a finished drag would.
		e.onStopTrackingTouch(sb);
		// Waits for a new bitmap object, not new pixels, since the filter replaces the shown
		// bitmap.
		AppFlow.waitFor(() -> shown(e) != before);
		return centre(e);
	}

	/** A 60x40 photo in four colours, listed in the media store with that orientation. */
	static void addQuad(int orientation) {
		Bitmap quad = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(quad);
		int[] colors = { TL, TR, BL, BR };
		Paint p = new Paint();
		for (int i = 0; i < 4; i++) {
			p.setColor(colors[i]);
			// i % 2 picks the left or right half and i / 2 the top or bottom half; for example, i
			// = 2 fills (0, 20)-(30, 40) with BL.
			c.drawRect(i % 2 * 30, i / 2 * 20, i % 2 * 30 + 30, i / 2 * 20 + 20, p);
		}
		AppFlow.addImage("Quad", quad, Bitmap.CompressFormat.JPEG);
		// Writes the orientation into column 4 of the provider's first row, which the editor must
		// honour when loading.
		AppFlow.MediaProvider.rows.get(0)[4] = orientation;
	}

	@Test
	public void photoTurnedInTheMediaStoreLoadsTurnedWithItsShape() {
		addQuad(90);
		DalveNor e = open();
		// A 90-degree turn makes 60x40 show as 40x60, and the bottom-left colour moves to the
		// top-left.
		assertEquals(40, shown(e).getWidth());
		assertEquals(60, shown(e).getHeight());
		assertNear(BL, topLeft(e));
	}

	@Test
	public void orientationTurnsMirrorsAndFlips() throws Exception {
		addQuad(0);
		DalveNor e = open();
		assertEquals(60, shown(e).getWidth());
		assertNear(TL, topLeft(e));

		tool(e, 2);
		click(e, R.id.btnRotateRight);
		click(e, R.id.ivBtnNext);
		assertEquals(40, shown(e).getWidth());
		// Turning right once moves BL to the top-left and swaps the width to 40.
		assertNear(BL, topLeft(e));

		tool(e, 2);
		click(e, R.id.btnRotateLeft);
		click(e, R.id.btnRotateLeft);
		click(e, R.id.ivBtnNext);
		assertEquals(40, shown(e).getWidth());
		// Two left turns from there amount to a half turn of the current photo, which brings TR to
		// the top-left.
		assertNear(TR, topLeft(e));

		tool(e, 2);
		click(e, R.id.btnRotateRight);
		click(e, R.id.btnFlipHorizantal);
		click(e, R.id.ivBtnNext);
		assertEquals(60, shown(e).getWidth());
		// The right turn undoes the earlier left half turn's extra quarter and brings back 60x40;
		// the horizontal flip then moves TR to the top-left.
		assertNear(TR, topLeft(e));

		tool(e, 2);
		click(e, R.id.btnFlipVertical);
		click(e, R.id.ivBtnBack);
		// Back inside the tool discards the pending flip and returns to the main "Edit Photo"
		// header.
		assertNear(TR, topLeft(e));
		assertEquals("Edit Photo", ((TextView) e.findViewById(R.id.tvHeader)).getText());

		tool(e, 2);
		click(e, R.id.btnFlipVertical);
		click(e, R.id.ivBtnNext);
		// A vertical flip of the current photo, which has TR at the top-left, brings BR there.
		assertNear(BR, topLeft(e));
	}

	@Test
	public void adjustmentsCommitOnNextAndNextSavesTheEditedJpeg() throws Exception {
		AppFlow.addImage("Cam", Color.rgb(200, 110, 40));
		DalveNor e = open();
		int p0 = centre(e);
		assertNear(Color.rgb(200, 110, 40), p0);

		// Tool 3 is brightness; at 90, green and blue each rise by more than 60 from (200, 110,
		// 40).
		int bright = slide(e, 3, 90);
		assertTrue(Color.red(bright) > Color.red(p0) && Color.green(bright) > Color.green(p0) + 60
				&& Color.blue(bright) > Color.blue(p0) + 60);
		click(e, R.id.ivBtnBack);
		// Back restores the exact committed pixel, not an approximation of it.
		assertEquals(p0, centre(e));

		int dark = slide(e, 3, 10);
		assertTrue(Color.red(dark) < Color.red(p0) - 60 && Color.green(dark) < Color.green(p0) - 60);
		click(e, R.id.ivBtnBack);

		int contrast = slide(e, 4, 100);
		// Tool 4 is contrast; at 100, the channels spread, so red rises and blue falls by more
		// than 30.
		assertTrue(Color.red(contrast) > Color.red(p0) + 30 && Color.blue(contrast) < Color.blue(p0) - 30);
		click(e, R.id.ivBtnNext);
		assertEquals(contrast, centre(e));

		// Tool 5 at 0 removes all colour, leaving equal channels.
		int grey = slide(e, 5, 0);
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		click(e, R.id.ivBtnBack);
		assertEquals(contrast, centre(e));

		int flat = slide(e, 5, 128);
		// At 128, the red-to-blue spread is more than 50 smaller than in the committed contrast
		// photo.
		assertTrue(Color.red(flat) - Color.blue(flat) < Color.red(contrast) - Color.blue(contrast) - 50);
		click(e, R.id.ivBtnNext);
		assertEquals(flat, centre(e));

		click(e, R.id.ivBtnNext);
		String output = e.getIntent().getStringExtra("output");
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals("file://" + output, shadowOf(e).getResultIntent().getStringExtra("muri"));
		Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(output));
		assertEquals(shown(e).getWidth(), saved.getWidth());
		assertNear(flat, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}

	@Test
	public void effectsAndCropApplyAndBackOutsideAToolCancels() {
		AppFlow.addImage("Cam", Color.rgb(200, 110, 40));
		DalveNor e = open();
		// Effect 3 is opened and then backed out, so the whole-frame capture must still show the
		// untouched photo at 3:2 with its own colour in the corner.
		effect(e, 3);
		click(e, R.id.ivBtnBack);
		Bitmap whole = EditorDrawTextFocusTest.cap();
		assertShape(1.5, whole);
		assertNear(Color.rgb(200, 110, 40), whole.getPixel(0, 0));
		int grey = effect(e, 1);
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		click(e, R.id.ivBtnNext);
		assertEquals(grey, centre(e));
		Bitmap photo = shown(e);
		assertShape(1.5, photo);
		// After an effect is committed, the shown photo must be as wide as the editor frame.
		assertEquals(e.findViewById(R.id.flIImgEditor).getWidth(), photo.getWidth());

		int inverted = effect(e, 3);
		// Effect 3 inverts: each grey channel g becomes about 255 - g.
		assertNear(Color.rgb(255 - Color.red(grey), 255 - Color.red(grey), 255 - Color.red(grey)), inverted);
		click(e, R.id.ivBtnBack);
		assertEquals(grey, centre(e));

		tool(e, 1);
		ViewGroup ratios = e.findViewById(R.id.llCropAspectRatio);
		assertEquals("Free", ((TextView) ((ViewGroup) ratios.getChildAt(0)).getChildAt(0)).getText());
		assertEquals("1:1", ((TextView) ((ViewGroup) ratios.getChildAt(1)).getChildAt(0)).getText());
		ratios.getChildAt(1).performClick();
		// The condition already holds, so this only runs waitFor's own stepping before Next.
		AppFlow.waitFor(() -> true);
		click(e, R.id.ivBtnNext);
		Bitmap cropped = shown(e);
		assertShape(1, cropped);
		// A 1:1 crop of a 3:2 photo must give a square no taller than the photo.
		assertTrue(cropped.getHeight() <= photo.getHeight());
		assertNear(grey, centre(e));

		click(e, R.id.ivBtnBack);
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		// Cancelling writes no output file.
		assertFalse(new File(e.getIntent().getStringExtra("output")).exists());
	}

	/** b has that width over height and no corner of the frame's black background. */
	static void assertShape(double aspect, Bitmap b) {
		// Width over height must be within 0.02 of aspect; for the 60x40 photo, 1.5.
		assertEquals(aspect, (double) b.getWidth() / b.getHeight(), 0.02);
		for (int i = 0; i < 4; i++)
			assertNotEquals(Color.BLACK, b.getPixel(i % 2 * (b.getWidth() - 1), i / 2 * (b.getHeight() - 1)));
	}

	/** Opens the effects tool, waits for its previews and taps the one with that id. */
	static int effect(DalveNor e, int id) {
		tool(e, 0);
		// The current provider is remembered so that the wait below ends only after a new one has
		// been set and all 15 thumbnails exist.
		EffectProvider preview = e.effectProvider;
		ViewGroup thumbs = e.findViewById(R.id.llhorizonresut);
		AppFlow.waitFor(() -> thumbs.getChildCount() == 15 && e.effectProvider != preview);
		// id is the thumbnail's position in the strip.
		thumbs.getChildAt(id).performClick();
		return centre(e);
	}
}
