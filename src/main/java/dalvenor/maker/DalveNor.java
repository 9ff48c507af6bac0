/*
 * Runs a one-image photo editor. It loads the image named by the "imguri" extra into `bitmap`,
 * scaled to fit the screen above the bars, and lists tool thumbnails; tapping one sets `mode` and
 * shows that tool's panel. Tools put their working result in the shared EditorData.currentBitmap,
 * either directly, through seek-bar driven background tasks, or by snapshotting the editor frame
 * with captureBitmap. Next inside a tool sets applyPending and calls resetMode, which makes that
 * result the new `bitmap`; Back calls resetMode without the flag, which restores `bitmap`. With no
 * tool open (mode 99), Next writes `bitmap` as a JPEG to the "output" path and Back cancels the
 * activity.
 */
package dalvenor.maker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.edmodo.cropper.CropImageView;
import dalvenor.adapter.FontAdapter;
import dalvenor.util.EditorData;
import dalvenor.util.ImageOrientation;
import video.movie.maker.R;
import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class DalveNor extends Activity implements OnClickListener, OnTouchListener, OnSeekBarChangeListener {

	/**
	 * Static so captureBitmap can be called without an instance; it holds the frame found by the
	 * last bindViews call, so captureBitmap only works once bindViews has run.
	 */
	static FrameLayout canvasFrame;

	/**
	 * Snapshots everything drawn inside canvasFrame, including views added to it such as the blur
	 * overlay, by building its drawing cache and making a Bitmap from it. postInvalidate only
	 * queues a redraw, so the cache shows the frame as it is at the time of the call. The cache is
	 * destroyed afterwards so the next call builds it again from current content instead of
	 * reusing an old one.
	 */
	public static Bitmap captureBitmap() {
		canvasFrame.postInvalidate();
		canvasFrame.setDrawingCacheEnabled(true);
		canvasFrame.buildDrawingCache();
		Bitmap eBitmap = Bitmap.createBitmap(canvasFrame.getDrawingCache());
		canvasFrame.destroyDrawingCache();
		return eBitmap;
	}

	Animation slideAnimation;
	/**
	 * Rotation state for the orientation tool: once the tool opens, startAngle is the angle
	 * extraView was last animated to and endAngle is always startAngle plus 90, so each rotate
	 * button animates between them and shifts both by a quarter turn. flipScale and tempFlipValue
	 * are scratch slots for swapping the flip scale pairs.
	 */
	float startAngle, endAngle, flipScale, tempFlipValue;
	LinearLayout focusLayout;
	ImageView blurRect, blurCircle;
	FrameLayout focusFrame;
	BlurView blurView;
	ImageView imageView;
	CropImageView imgVCrop;
	LinearLayout contrastSet, orientationSet, cropSet, cropRatioSet, drawSet,
			drawViewLayout, strokeSet, colorSet;
	SeekBar sbContrastset;
	ImageLoader imageLoader;
	Toolbar toolbar;
	TextStickerView txtView;
	private Vibrator vibrator;
	ImageView imageBorder;

	LinearLayout llText;
	EditText editText;
	ImageButton imgTxtAdd, imgTxtEdit, imgTxtDelete, imgTxtFonts, imgTxtColor,
			txtApply, txtCancel;
	FrameLayout frmlTxtOption;
	LinearLayout rlsetTxtOption, llfont;
	ListView lViewFonts;

	Bitmap bitmap;
	FilterProcessor filterProcessor;
	EffectProvider effectProvider;
	DrawView strokeDrawView;
	FlipProcessor flipProcessor;

	/**
	 * Active tool: 99 means none; other values come from EditorData.toolModes and pick the branch
	 * in onClick, applyProgress and resetMode, which sets it back to 99.
	 */
	int mode = 99;
	TextView tvHeader;
	ImageButton previousButton, nextButton;

	ImageView photoView;
	ImageView extraView;
	FrameLayout extraLayout;
	FrameLayout flipViewFrame;
	ImageView rotateLeft, rotateRight, flipVertical, flipHorizontal;

	Uri saveUri;
	LinearLayout effects;
	LinearLayout effectList;
	ArrayList<ImageView> ivEffects;
	LinearLayout thumbs;
	ArrayList<ImageView> ivThumbs;
	LinearLayout imageSet;

	String uri = "";
	String outputPath = "";
	ProgressDialog pDialog = null;
	/**
	 * Set by Next just before resetMode so that resetMode keeps the tool's result instead of
	 * discarding it; resetMode clears it again.
	 */
	boolean applyPending = false;
	boolean pendingFlag = false;
	Matrix matrix = new Matrix();
	/**
	 * Flip state for flipViewFrame: sX is the horizontal scale it was last animated to and sY its
	 * negation; scaleX and scaleY hold the same pair for the vertical axis. Each flip animates one
	 * axis from its current value to the negation and then swaps that pair, e.g. horizontal from
	 * sX=1, sY=-1 animates x from 1 to -1 and leaves sX=-1, sY=1.
	 */
	float scaleX = 1, scaleY = -1, sX = 1, sY = -1;

	/**
	 * flipped means flipViewFrame, not extraLayout, is the visible preview. flipPending is set
	 * when the orientation tool opens and cleared by the first rotation or flip; while flipped is
	 * false or flipPending is true, the next flip restarts from an unflipped preview of
	 * currentBitmap.
	 */
	boolean flipped = false;
	boolean selectedEffect = false;
	boolean orientationActive = false;
	boolean flipPending = false;
	/**
	 * Vibration timings in milliseconds, alternating off and on: no delay, 4 ms on, no pause, 4 ms
	 * on; played with repeat index -1, so once per call.
	 */
	private long[] pattern = { 0, 4, 0, 4 };

	/**
	 * In mode 99, Next saves and returns the file URI as "muri", or RESULT_CANCELED with a toast
	 * when the file could not be written. Inside a tool, Next marks the result for commit and goes
	 * back to the tool list.
	 */
	OnClickListener nextListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only saveOutput assigns saveUri, and finish follows the first save, so a null here
			// means this save failed.
			if (mode == 99) {
				saveOutput();
				Intent resultIntent = new Intent();
				if (saveUri != null) {
					resultIntent.putExtra("muri", saveUri.toString());
					setResult(RESULT_OK, resultIntent);
				} else {
					Toast.makeText(DalveNor.this, "Due to Image Save Issue.",
							Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				// resetMode reads applyPending to choose between keeping and discarding the tool's
				// work, so it has to be set before the call.
				applyPending = true;
				resetMode();
			}
		}
	};

	ArrayList<LinearLayout> cropViews;
	ArrayList<LinearLayout> strokeViews;
	ArrayList<LinearLayout> colorViews;

	/* OnSeekBarChangeListener overriden methods */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Fires on every progress step, whether from the user or from the setProgress and setMax
		// calls made when a tool opens, and plays the short pattern once each time.
		vibrator.vibrate(pattern, -1);
	}

	/* OnTouchListener overriden method for FocusMode */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only active once a blur shape has been chosen, since only the two blur buttons assign
		// blurView. Every event goes to the static TouchMatrixHelper, which keeps its matrix
		// between calls, and the updated matrix is then pushed to imageView. Returning true
		// consumes the event so the frame keeps receiving the rest of the gesture; without a blur
		// view it returns false and the touch is left unhandled.
		if (blurView != null) {
			imageView.setVisibility(View.VISIBLE);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: // first finger down only
				TouchMatrixHelper.onDown(v, event);
				break;
			case MotionEvent.ACTION_UP: // first finger lifted
				TouchMatrixHelper.onUp(v, event);
				break;
			case MotionEvent.ACTION_POINTER_UP: // second finger lifted
				TouchMatrixHelper.onPointerUp(v, event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // first and second finger
													// down
				TouchMatrixHelper.onPointerDown(v, event);
				break;
			case MotionEvent.ACTION_MOVE:
				TouchMatrixHelper.onMove(v, event);
				break;
			}
			imageView.setImageMatrix(TouchMatrixHelper.matrix);
			return true;
		}
		return false;
	}

	int screenWidth, screenHeight;

	/* Binding all the control UI */
	private void bindViews() {
		// Must run after setContentView, since every lookup reads the editor layout; it also
		// assigns the static canvasFrame that captureBitmap uses.
		previousButton = (ImageButton) findViewById(R.id.ivBtnBack);
		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		nextButton = (ImageButton) findViewById(R.id.ivBtnNext);
		nextButton.setOnClickListener(nextListener);

		photoView = (ImageView) findViewById(R.id.ivImgPhoto);
		canvasFrame = (FrameLayout) findViewById(R.id.flIImgEditor);

		extraView = (ImageView) findViewById(R.id.ivExtraSupport);
		extraLayout = (FrameLayout) findViewById(R.id.flExtraSupport);
		imageBorder = (ImageView) findViewById(R.id.ivExtraSupport1);
		flipViewFrame = (FrameLayout) findViewById(R.id.flExtraSupport1);
		effects = (LinearLayout) findViewById(R.id.hsThumbImage);
		effectList = (LinearLayout) findViewById(R.id.llhorizonList);
		imageSet = (LinearLayout) findViewById(R.id.hsThumbResult);
		thumbs = (LinearLayout) findViewById(R.id.llhorizonresut);
		orientationSet = (LinearLayout) findViewById(R.id.llRotate);
		this.rotateLeft = (ImageView) findViewById(R.id.btnRotateLeft);
		this.rotateRight = (ImageView) findViewById(R.id.btnRotateRight);
		this.flipHorizontal = (ImageView) findViewById(R.id.btnFlipHorizantal);
		this.flipVertical = (ImageView) findViewById(R.id.btnFlipVertical);

		// The four orientation buttons share the activity's onClick, which tells them apart by
		// view id.
		this.rotateLeft.setOnClickListener(DalveNor.this);
		this.rotateRight.setOnClickListener(DalveNor.this);
		this.flipHorizontal.setOnClickListener(DalveNor.this);
		this.flipVertical.setOnClickListener(DalveNor.this);

		contrastSet = (LinearLayout) findViewById(R.id.llContrast);
		sbContrastset = (SeekBar) findViewById(R.id.sbContrast);
		// One seek bar serves brightness, contrast, saturation and modes 6 and 7; the tool opening
		// it sets its range and start value, and each release is handled in onStopTrackingTouch.
		sbContrastset.setOnSeekBarChangeListener(DalveNor.this);
		cropSet = (LinearLayout) findViewById(R.id.llCrop);
		cropRatioSet = (LinearLayout) findViewById(R.id.llCropAspectRatio);
		imgVCrop = (CropImageView) findViewById(R.id.CropImageView);
		drawSet = (LinearLayout) findViewById(R.id.llDraw);
		drawViewLayout = (LinearLayout) findViewById(R.id.llDrawView);

		strokeSet = (LinearLayout) findViewById(R.id.llDrawStroke);
		colorSet = (LinearLayout) findViewById(R.id.llDrawColor);
		llText = (LinearLayout) findViewById(R.id.llText);
		editText = (EditText) findViewById(R.id.edText);
		imgTxtAdd = (ImageButton) findViewById(R.id.ivBtnAddText);
		imgTxtAdd.setOnClickListener(addTextListener);

		imgTxtEdit = (ImageButton) findViewById(R.id.ivBtnEditText);
		imgTxtEdit.setOnClickListener(editTextListener);

		imgTxtDelete = (ImageButton) findViewById(R.id.ivBtnDeleteText);
		imgTxtDelete.setOnClickListener(deleteTextListener);

		imgTxtFonts = (ImageButton) findViewById(R.id.ivBtnFontText);
		imgTxtFonts.setOnClickListener(fontsListener);

		imgTxtColor = (ImageButton) findViewById(R.id.ivBtnColorText);
		imgTxtColor.setOnClickListener(colorPickListener);

		rlsetTxtOption = (LinearLayout) findViewById(R.id.rlForText);
		llfont = (LinearLayout) findViewById(R.id.llForFont);
		frmlTxtOption = (FrameLayout) findViewById(R.id.flTextWork);
		lViewFonts = (ListView) findViewById(R.id.lvTextFont);
		txtApply = (ImageButton) findViewById(R.id.ivBtnTxtApply);
		txtApply.setOnClickListener(textApplyListener);

		txtCancel = (ImageButton) findViewById(R.id.ivBtnTxtCancel);
		txtCancel.setOnClickListener(textCancelListener);

		focusLayout = (LinearLayout) findViewById(R.id.llFocus);
		blurRect = (ImageView) findViewById(R.id.btnBlurRect);
		blurCircle = (ImageView) findViewById(R.id.btnBlurCircle);
		imageView = (ImageView) findViewById(R.id.imageView);
		focusFrame = (FrameLayout) findViewById(R.id.flmatContenor);
		// Touches on the focus frame go to onTouch, which ignores them until a blur shape exists.
		focusFrame.setOnTouchListener(DalveNor.this);

		blurRect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DisplayMetrics displaymetrics = new DisplayMetrics();
				DalveNor.this.getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				int HEIGHT = displaymetrics.heightPixels;
				int WIDTH = displaymetrics.widthPixels;

				// Removing the earlier BlurView keeps a single overlay in canvasFrame when the
				// user switches or repeats shapes.
				if (blurView != null) {
					canvasFrame.removeView(blurView);
				}

				// The boolean picks the shape: true here, false in the circle button's handler.
				// The blurred bitmap the view returns becomes the working image and is shown in
				// photoView.
				blurView = new BlurView(getApplicationContext(), WIDTH, HEIGHT,
						true);
				EditorData.currentBitmap = blurView.getBlurredBitmap(4);

				photoView.setImageBitmap(EditorData.currentBitmap);

				// Mapping a 50x50 box onto 100x100 with CENTER gives a pure 2x scale and no
				// offset, so the marker starts at twice imageView's size before the translation
				// below.
				RectF rectSrc = new RectF(0, 0, 50, 50);
				RectF rectDst = new RectF(0, 0, 100, 100);

				canvasFrame.addView(blurView);

				TouchMatrixHelper.imageView = imageView;
				TouchMatrixHelper.blurView = blurView;
				TouchMatrixHelper.matrix.setRectToRect(rectSrc, rectDst,
						Matrix.ScaleToFit.CENTER);

				// Moves the marker down only, to half the screen height minus twice the
				// effect_bg_size dimension minus 100 px; x stays 0, so the rectangle starts at the
				// left edge.
				TouchMatrixHelper.matrix
						.postTranslate(0, HEIGHT / 2
								- 2
								* getResources().getDimension(
										R.dimen.effect_bg_size) - 100);
				imageView.setImageMatrix(TouchMatrixHelper.matrix);

				// Reads the matrix back so the blur view's focus rectangle matches where the
				// marker is drawn: position from the translation, size from imageView's size times
				// the 2x scale, so a 60x60 imageView gives a 120x120 rectangle.
				float[] f = new float[9];
				TouchMatrixHelper.matrix.getValues(f);

				// Extract the translation and scale values for the focus area
				final float scaleX = f[Matrix.MSCALE_X];
				final float scaleY = f[Matrix.MSCALE_Y];
				int x = (int) f[Matrix.MTRANS_X];
				int y = (int) f[Matrix.MTRANS_Y];

				int ww = (int) (scaleX * imageView.getWidth());
				int hh = (int) (scaleY * imageView.getHeight());

				blurView.setFocusRect(x, y, ww, hh);
				
				TouchMatrixHelper.applyMatrix();
			}
		});
		blurCircle.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {

				DisplayMetrics displaymetrics = new DisplayMetrics();
				DalveNor.this.getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);
				int HEIGHT = displaymetrics.heightPixels;
				int WIDTH = displaymetrics.widthPixels;

				if (blurView != null)
					canvasFrame.removeView(blurView);

				// Same setup as the rectangle handler, with the shape flag false and a different
				// starting position.
				blurView = new BlurView(getApplicationContext(), WIDTH, HEIGHT,
						false);
				EditorData.currentBitmap = blurView.getBlurredBitmap(4);

				photoView.setImageBitmap(EditorData.currentBitmap);
				
				canvasFrame.addView(blurView);
				TouchMatrixHelper.imageView = imageView;
				TouchMatrixHelper.blurView = blurView;

				RectF rectSrc = new RectF(0, 0, 50, 50);
				RectF rectDst = new RectF(0, 0, 100, 100);

				TouchMatrixHelper.matrix.setRectToRect(rectSrc, rectDst,
						Matrix.ScaleToFit.CENTER);
				// The circle marker is also shifted right, by half the screen width minus 200 px
				// (twice the 100 px destination width); on a 1080 px wide screen x = 540 - 200 =
				// 340.
				TouchMatrixHelper.matrix
						.postTranslate(WIDTH / 2 - rectDst.width() * 2, HEIGHT
								/ 2
								- 2
								* getResources().getDimension(
										R.dimen.effect_bg_size) - 100);

				imageView.setImageMatrix(TouchMatrixHelper.matrix);

				float[] f = new float[9];
				TouchMatrixHelper.matrix.getValues(f);

				final float scaleX = f[Matrix.MSCALE_X];
				final float scaleY = f[Matrix.MSCALE_Y];
				int x = (int) f[Matrix.MTRANS_X];
				int y = (int) f[Matrix.MTRANS_Y];

				int ww = (int) (scaleX * imageView.getWidth());
				int hh = (int) (scaleY * imageView.getHeight());

				blurView.setFocusRect(x, y, ww, hh);

				TouchMatrixHelper.applyMatrix();

			}
		});

		lViewFonts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list position is passed straight to the sticker as its typeface index, so
				// the adapter's order decides which font each row applies; afterwards all text
				// panels close.
				txtView.setTextTypeface(position);

				frmlTxtOption.setVisibility(View.GONE);

				llfont.setVisibility(View.GONE);
				rlsetTxtOption.setVisibility(View.GONE);
			}
		});
	}

	/* AsyncTask definition for long operations */
	private class ProgressTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Created in onPreExecute and dismissed in onProgressApplied, both on the UI thread, so
		 * the screen is blocked while one adjustment runs.
		 */
		ProgressDialog progressDialog = null;
		/**
		 * Seek value captured at release, so later moves of the thumb do not change this run's
		 * input.
		 */
		int progress;

		public ProgressTask(int p) {
			progress = p;
		}

		protected Bitmap processInBackground(Void... params) {
			// Runs on the worker thread; applyProgress only stores into EditorData.currentBitmap,
			// which onProgressApplied then shows, so the null return is never used.
			applyProgress(progress);
			return null;
		}

		protected void onProgressApplied(Bitmap result) {
			// For mode 6, a value strictly between 45 and 55 shows the untouched `bitmap`, in step
			// with applyProgress, which leaves currentBitmap alone from 45 to 55; e.g. 50 shows
			// the original image and 60 the filtered one.
			if (mode == 6
					&& (progress > 45 && progress < 55)) {
				photoView.setImageBitmap(bitmap);
			} else {
				photoView.setImageBitmap(EditorData.currentBitmap);
			}
			progressDialog.dismiss();
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return processInBackground(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			onProgressApplied(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(DalveNor.this);
			progressDialog.setMessage("Processing...");
			progressDialog.show();
		}
	}

	/* Private methods */
	private void loadImage() {
		// The decode target is the full screen width and the screen height less
		// EditorData.dpToPx(148) for the bars; e.g. a 1080x1920 screen where that offset is 444 px
		// gives a 1080x1476 box, and FIT_INSIDE keeps the image's aspect ratio within it.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		DalveNor.this.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		this.screenWidth = displaymetrics.widthPixels;
		this.screenHeight = displaymetrics.heightPixels
				- EditorData.dpToPx(148);

		ImageSize targetSize = new ImageSize(screenWidth, screenHeight);
		// NonViewAware has the loader decode to that size without binding the result to a view, so
		// the bitmap only arrives through the listener below.
		NonViewAware imageAware = new NonViewAware(targetSize, ViewScaleType.FIT_INSIDE);

		// Not cancelable, so nothing can be tapped before `bitmap` exists; each listener outcome
		// dismisses it.
		pDialog = new ProgressDialog(DalveNor.this);
		pDialog.setMessage("Preparing...");
		pDialog.setCancelable(false);
		pDialog.show();

		imageLoader.displayImage(uri, imageAware, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imgurl, View target, Bitmap loaded) {

				Matrix m = null;
				if (imgurl.indexOf("content://") != -1) {
					m = ImageOrientation.getRotationMatrix(DalveNor.this,
							Uri.parse(imgurl));
				}

				// The copy takes the width and height of the turned image, so a quarter turn swaps
				// them.
				Bitmap turned = m != null ? Bitmap.createBitmap(loaded, 0, 0,
						loaded.getWidth(), loaded.getHeight(), m, false) : loaded;
				// The pixels are redrawn into a new ARGB_4444 bitmap of the same size, so `bitmap`
				// has that config whatever the loader decoded, which is RGB_565 by its default
				// options.
				Bitmap result = Bitmap.createBitmap(turned.getWidth(),
						turned.getHeight(), Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(result);
				if (m != null) {
					canvas.drawBitmap(turned, 0, 0, null);
				} else {
					canvas.drawBitmap(loaded, 0, 0, null);
				}
				
				// `bitmap` is the committed image every tool starts from and resetMode restores or
				// replaces; uri is overwritten with the address the loader reports.
				bitmap = result;
				
				uri = imgurl;

				photoView.setImageBitmap(bitmap);
				// Tool thumbnails are added only after the image exists, so no tool can be opened
				// without a bitmap to work on.
				addEffectThumbs();

				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed or cancelled load ends the editor with RESULT_CANCELED, since no tool
				// can work without `bitmap`.
				Toast.makeText(DalveNor.this, "Due to Bitmap Create Issue.",
						Toast.LENGTH_SHORT).show();
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				Toast.makeText(DalveNor.this, "Due to Bitmap Create Issue.",
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * One thumbnail per entry of EditorData.toolIcons; onClick maps the i-th view in ivEffects to
	 * EditorData.toolModes[i], so the views must land in that list in the same order as the icons.
	 */
	private void addEffectThumbs() {
		ThumbnailFactory thumbFactory = new ThumbnailFactory(this);
		int count = EditorData.toolIcons.length;
		for (int i = 0; i < count; i++) {
			LinearLayout thumb = thumbFactory.createToolThumb(i, ivEffects);
			effectList.addView(thumb);
		}
	}

	/**
	 * Ratio, stroke and color rows are built the same way; onClick finds a tapped option by its
	 * tag index in cropViews, strokeViews or colorViews, so each caller clears both the list and
	 * the row before rebuilding to keep indices and tags in step.
	 */
	private void addCropRatios() {
		ThumbnailFactory thumbFactory = new ThumbnailFactory(this);
		int count = EditorData.cropRatios.length;
		for (int i = 0; i < count; i++) {
			LinearLayout thumb = thumbFactory.createCropThumb(i, cropViews);
			cropRatioSet.addView(thumb);
		}
	}

	/* Stroke options */
	private void addStrokeOptions() {
		// Same pattern as addCropRatios, filling strokeViews from EditorData.strokeWidths.
		ThumbnailFactory thumbFactory = new ThumbnailFactory(this);
		int count = EditorData.strokeWidths.length;
		for (int i = 0; i < count; i++) {
			LinearLayout thumb = thumbFactory.createStrokeThumb(i, strokeViews);
			strokeSet.addView(thumb);
		}
	}

	/* Color options */
	private void addColorOptions() {
		// Same pattern as addCropRatios, filling colorViews from EditorData.paintColors.
		ThumbnailFactory thumbFactory = new ThumbnailFactory(this);
		int count = EditorData.paintColors.length;
		for (int i = 0; i < count; i++) {
			LinearLayout thumb = thumbFactory.createColorThumb(i, colorViews);
			colorSet.addView(thumb);
		}
	}

	/* Other Methods */
	private void saveOutput() {
		// Writes `bitmap`, the committed image, not currentBitmap; the file at outputPath is
		// created or overwritten. Any exception, including a missing output path or a null bitmap,
		// ends here with the stream closed quietly and saveUri unset.
		FileOutputStream out = null;
		try {
			File newImageFile = new File(outputPath);
			out = new FileOutputStream(newImageFile);
			// JPEG quality, from 0 to 100
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out))
				throw new IOException("JPEG not written");
			out.flush();
			out.close();
			// saveUri is assigned only once the file is written, so a failed save leaves it null.
			saveUri = Uri.parse("file://" + newImageFile.getPath());

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null)
					out.close();
			} catch (IOException e2) {
			}
		}
	}

	OnClickListener colorPickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			frmlTxtOption.setVisibility(View.GONE);
			// The picker opens at blue; only OK changes the sticker's text color, and cancel
			// leaves it as it was.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(DalveNor.this,
					Color.BLUE, new OnAmbilWarnaListener() {
						@Override
						public void onOk(AmbilWarnaDialog dialog, int color) {
							txtView.setTextColor(color);
						}

						@Override
						public void onCancel(AmbilWarnaDialog dialog) {
						}
					});
			dialog.show();
		}
	};

	/* Text OnClickListeners */
	OnClickListener addTextListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			frmlTxtOption.setVisibility(View.VISIBLE);

			txtApply.setVisibility(View.VISIBLE);
			txtCancel.setVisibility(View.VISIBLE);

			rlsetTxtOption.setVisibility(View.VISIBLE);
			llfont.setVisibility(View.GONE);
			// Marks the next Apply as creating a new sticker; the flag stays true until Edit
			// clears it.
			addTxt = true;
		}

		
	};
	Boolean addTxt = false;

	OnClickListener editTextListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			addTxt = false;

			frmlTxtOption.setVisibility(View.VISIBLE);
			txtApply.setVisibility(View.VISIBLE);
			txtCancel.setVisibility(View.VISIBLE);

			llfont.setVisibility(View.GONE);
			rlsetTxtOption.setVisibility(View.VISIBLE);
			
			// Prefills the box with the sticker's current text and puts the cursor after it, so
			// typing appends.
			editText.setText(txtView.text);
			editText.setSelection(editText.getText().length());
		}
	};

	OnClickListener textApplyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			frmlTxtOption.setVisibility(View.GONE);
			txtApply.setVisibility(View.GONE);
			txtCancel.setVisibility(View.GONE);

			llfont.setVisibility(View.GONE);
			rlsetTxtOption.setVisibility(View.GONE);

			if (txtView != null) {
				 
				// New text first gets a sticker through addText and then its text; editing only
				// replaces the text of the current sticker.
				if(addTxt){
					txtView.addText();
					txtView.setTypeText(editText.getText() + "");
				}else{
					txtView.setTypeText(editText.getText() + "");
				}

			}
				
			// The box is cleared and the keyboard hidden whether or not a sticker exists.
			editText.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	};

	OnClickListener deleteTextListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			txtView.deleteText();
		}
	};

	OnClickListener fontsListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			frmlTxtOption.setVisibility(View.VISIBLE);

			txtApply.setVisibility(View.GONE);
			txtCancel.setVisibility(View.GONE);

			llfont.setVisibility(View.VISIBLE);
			rlsetTxtOption.setVisibility(View.GONE);

			// A new FontAdapter is set each time the font list opens.
			FontAdapter fontadapter = new FontAdapter(DalveNor.this);
			lViewFonts.setAdapter(fontadapter);
		}
	};

	OnClickListener textCancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			txtApply.setVisibility(View.GONE);
			txtCancel.setVisibility(View.GONE);
			frmlTxtOption.setVisibility(View.GONE);

			txtApply.setVisibility(View.GONE);
			txtCancel.setVisibility(View.GONE);

			llfont.setVisibility(View.GONE);
			rlsetTxtOption.setVisibility(View.GONE);
		}
	};

	OnClickListener thumbClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the effect index as a string, set when ThumbnailTask built the view.
			int id = Integer.parseInt(v.getTag() + "");

			photoView.setImageBitmap(null);
			photoView.setScaleType(ScaleType.CENTER_CROP);
			Bitmap filterEffect = effectProvider.getEffect(id);
			photoView.setImageBitmap(filterEffect);
			// The effect result becomes the working image, which resetMode keeps on Next and
			// replaces with `bitmap` on Back.
			EditorData.currentBitmap = filterEffect;
		}
	};

	/**
	 * AsyncTask classes for performing the effect operations
	 */
	private class ThumbnailTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		protected Boolean buildThumbnails(Void... voids) {
			// Builds 15 effect thumbnails, calling effectProvider on the worker thread; each
			// ImageView is created and added through runOnUiThread because views may only be
			// touched on the UI thread. thumbIndex copies i into a final local so the Runnable can
			// capture it.
			int effectsCount = 15;
			for (int i = 0; i < effectsCount; i++) {
				final Bitmap thumb = effectProvider.getEffect(i);
				final int thumbIndex = i;

				runOnUiThread(new Runnable() {
					public void run() {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								EditorData.dpToPx(72),
								EditorData.dpToPx(72));
						lp.setMargins(EditorData.dpToPx(8), 0,
								0, 0);

						lp.gravity = Gravity.CENTER;
						ImageView ivThumb = new ImageView(
								getApplicationContext());
						ivThumb.setLayoutParams(lp);
						ivThumb.setScaleType(ScaleType.FIT_XY);
						ivThumb.setImageBitmap(thumb);
						ivThumbs.add(ivThumb);
						ivThumb.setTag(thumbIndex + "");
						ivThumb.setOnClickListener(thumbClickListener);
						thumbs.addView(ivThumb);
					}
				});
			}
			return true;
		}

		protected void onThumbnailsBuilt(Boolean res) {
			// Chains SnapshotTask, which replaces effectProvider with one built from a capture of
			// the editor frame; taps handled before it finishes still use the 100x100 provider.
			new SnapshotTask().execute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return buildThumbnails(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onThumbnailsBuilt(result);
		}
	}

	class SnapshotTask extends AsyncTask<Void, Void, Bitmap> {
		Bitmap snapshot;

		// The canvas is captured on the UI thread, which draws it; the task only hands it on.
		@Override
		protected void onPreExecute() {
			snapshot = captureBitmap();
		}

		protected Bitmap captureInBackground(Void... voids){
			return snapshot;
		}

		protected void onSnapshotReady(Bitmap result) {
			// onPostExecute runs on the UI thread, so the provider swap cannot overlap a thumbnail
			// tap handler.
			effectProvider = new EffectProvider(getApplicationContext(), result);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return captureInBackground(params);
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			onSnapshotReady(result);
		}
	}

	/* UI Control methods */
	@Override
	public void onClick(View v) {
		// Tool thumbnails are matched by identity against ivEffects; every tool branch returns, so
		// the option and orientation checks below only see views that are not tool thumbnails.
		for (int i = 0; i < ivEffects.size(); i++) {
			if (v == ivEffects.get(i)) {
				mode = EditorData.toolModes[i];
				switch (EditorData.toolModes[i]) {
				case 2: // orientation
					tvHeader.setText("Orientation");
					effects.setVisibility(View.GONE);
					orientationSet.setVisibility(View.VISIBLE);
					orientationActive = true;
					flipProcessor = new FlipProcessor(DalveNor.this);
					photoView.setVisibility(View.GONE);
					extraLayout.setVisibility(View.VISIBLE);
					flipPending = true;
					// The preview starts from the committed `bitmap`; the rotate and flip calls
					// below replace currentBitmap step by step, and resetMode commits or drops it.
					EditorData.currentBitmap = bitmap;

					// Animation
					slideAnimation = AnimationUtils.loadAnimation(this,
							R.anim.r_left);
					// Resets the angle and scale pairs so a second orientation session starts from
					// an upright, unflipped preview.
					startAngle = 0;
					endAngle = 90;

					scaleX = 1;
					scaleY = -1;
					sX = 1;
					sY = -1;

					extraView.setImageBitmap(bitmap);

					return;
				case 3: // brightness
					tvHeader.setText("Brightness");
					// Brightness and contrast start at 50 of the bar's current max; resetMode puts
					// the max back to 100 after saturation.
					sbContrastset.setProgress(50);
					effects.setVisibility(View.GONE);
					contrastSet.setVisibility(View.VISIBLE);
					EditorData.currentBitmap = bitmap;
					filterProcessor = new FilterProcessor(DalveNor.this);
					return;
				case 4: // contrast
					tvHeader.setText("Contrast");
					sbContrastset.setProgress(50);
					effects.setVisibility(View.GONE);
					contrastSet.setVisibility(View.VISIBLE);
					EditorData.currentBitmap = bitmap;
					filterProcessor = new FilterProcessor(DalveNor.this);
					return;
				case 5: // saturation
					tvHeader.setText("Saturation");
					effects.setVisibility(View.GONE);
					contrastSet.setVisibility(View.VISIBLE);
					EditorData.currentBitmap = bitmap;
					// Saturation uses 0 to 512 starting at 256, which applyProgress divides by 256
					// into a factor from 0 to 2, 1.0 at the start.
					sbContrastset.setMax(512);
					sbContrastset.setProgress(256);
					filterProcessor = new FilterProcessor(DalveNor.this);
					return;
				case 0: // effects
					tvHeader.setText("Effect");
					effects.setVisibility(View.GONE);
					imageSet.setVisibility(View.VISIBLE);
					// Thumbnails come from a 100x100 center-cropped copy of `bitmap`;
					// currentBitmap is set to a capture of the frame at once, so Next without
					// picking an effect keeps the frame as shown.
					effectProvider = new EffectProvider(getApplicationContext(),
							ThumbnailUtils.extractThumbnail(bitmap, 100, 100));

					new ThumbnailTask().execute();
					EditorData.currentBitmap = captureBitmap();

					return;
				case 1: // crop
					tvHeader.setText("Crop");
					effects.setVisibility(View.GONE);
					cropSet.setVisibility(View.VISIBLE);

					DisplayMetrics displaymetrics = new DisplayMetrics();
					DalveNor.this.getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);
					int HEIGHT = displaymetrics.heightPixels;
					int WIDTH = displaymetrics.widthPixels;
					// currentBitmap gets a screen-sized copy of `bitmap`, which stays the result
					// if getCroppedImage throws on Next. `bitmap` is then replaced by a capture of
					// the frame, which becomes the crop source.
					EditorData.currentBitmap = Bitmap.createScaledBitmap(bitmap, WIDTH,
							HEIGHT, true);

					bitmap = captureBitmap();
					imgVCrop.setImageBitmap(bitmap);
					imgVCrop.setVisibility(View.VISIBLE);

					// Clearing first keeps a reopened crop from appending a second set of ratios
					// and keeps cropViews indices matching the tags.
					if (cropViews.size() > 0) {
						cropViews.clear();
						cropRatioSet.removeAllViews();
					}
					addCropRatios();
					return;
				case 8: // draw
					tvHeader.setText("Draw");
					effects.setVisibility(View.GONE);
					drawSet.setVisibility(View.VISIBLE);
					drawViewLayout.setVisibility(View.VISIBLE);

					if (strokeViews.size() > 0) {
						strokeViews.clear();
						strokeSet.removeAllViews();
					}

					if (colorViews.size() > 0) {
						colorViews.clear();
						colorSet.removeAllViews();
					}

					addStrokeOptions();
					addColorOptions();

					EditorData.currentBitmap = bitmap;
					// An earlier DrawView is removed before a new one is added, so drawViewLayout
					// holds a single drawing surface; its drawing cache is enabled here.
					if (strokeDrawView != null) {
						drawViewLayout.removeAllViews();
						strokeDrawView.destroyDrawingCache();
					}

					strokeDrawView = new DrawView(this, 0);
					strokeDrawView.setDrawingCacheEnabled(true);
					drawViewLayout.addView(strokeDrawView);
					return;
				case 13: // focus
					tvHeader.setText("Focus");
					effects.setVisibility(View.GONE);
					focusLayout.setVisibility(View.VISIBLE);
					focusFrame.setVisibility(View.VISIBLE);
					// focusBitmap holds the frame as it looks on entry; the helper matrix is reset
					// so the marker's earlier placement does not carry over.
					EditorData.focusBitmap = captureBitmap();
					TouchMatrixHelper.matrix.reset();
					return;
				case 10: // text
					tvHeader.setText("Edit Text");
					effects.setVisibility(View.GONE);
					llText.setVisibility(View.VISIBLE);
					drawViewLayout.setVisibility(View.VISIBLE);
					EditorData.currentBitmap = bitmap;

					// As in draw mode, any earlier sticker view is removed so drawViewLayout holds
					// only the new one.
					if (txtView != null) {
						drawViewLayout.removeAllViews();
						txtView.destroyDrawingCache();

					}

					txtView = new TextStickerView(this);
					txtView.setDrawingCacheEnabled(true);
					drawViewLayout.addView(txtView);

					return;
				default:
					return;
				}
			}

		}

		// Not a tool thumbnail: the tag, if any, is read as an option index, and a missing or
		// non-numeric tag gives 0. The identity checks below keep a wrong index from selecting an
		// option, since the view must be the list entry at that index.
		int optionIndex = 0;
		try {
			if (v.getTag() != null)
				optionIndex = Integer.parseInt(v.getTag() + "");
		} catch (Exception e) {
			optionIndex = 0;
		}

		// Each list is only non-empty while its tool is open, because resetMode clears it. The
		// tapped option gets a translucent black background (#44000000) and every other one a
		// fully transparent one, so one option per row is marked.
		if (optionIndex < cropViews.size()) {

			if (v == cropViews.get(optionIndex)) {
				for (int i = 0; i < cropViews.size(); i++) {
					if (optionIndex == i) {
						FlipProcessor.setCropRatio(i, imgVCrop);
						cropViews.get(i).setBackgroundColor(
								Color.parseColor("#44000000"));
					} else {
						cropViews.get(i).setBackgroundColor(
								Color.parseColor("#00000000"));
					}
				}
			}
		}

		if (optionIndex < strokeViews.size()) {

			if (v == strokeViews.get(optionIndex)) {
				for (int i = 0; i < strokeViews.size(); i++) {
					if (optionIndex == i) {
						// strokeDrawView exists here because strokeViews is only filled after draw
						// mode has created it.
						strokeDrawView.setStroke(i);
						strokeViews.get(i).setBackgroundColor(
								Color.parseColor("#44000000"));
					} else {
						strokeViews.get(i).setBackgroundColor(
								Color.parseColor("#00000000"));
					}
				}
			}
		}

		if (optionIndex < colorViews.size()) {

			if (v == colorViews.get(optionIndex)) {
				for (int i = 0; i < colorViews.size(); i++) {
					if (optionIndex == i) {
						strokeDrawView.setPaintColor(i);
						colorViews.get(i).setBackgroundColor(
								Color.parseColor("#44000000"));
					} else {
						colorViews.get(i).setBackgroundColor(
								Color.parseColor("#00000000"));
					}
				}
			}
		}

		if (v.getId() == R.id.btnRotateLeft) {// left

			flipPending = false;

			// A rotation after a flip first brings back the rotation preview: extraLayout is shown
			// again with currentBitmap, which already holds the flip, and the angles restart at
			// 0/90 for the new upright preview.
			if (flipped) {
				extraLayout.setVisibility(View.VISIBLE);
				flipViewFrame.setVisibility(View.GONE);
				extraView.setImageBitmap(EditorData.currentBitmap);
				imageBorder.setImageBitmap(null);

				flipped = false;
				startAngle = 0;
				endAngle = 90;
			}

			// Left moves both angles back 90 and animates from the old angle to the new one: from
			// 0/90 this animates 0 to -90 and leaves -90/0. fillAfter keeps the view at the end
			// angle until the next animation.
			startAngle -= 90;
			endAngle -= 90;

			RotateAnimation rotateAnimation = new RotateAnimation(endAngle,
					startAngle, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setFillEnabled(true);
			extraView.startAnimation(rotateAnimation);
			// Only the image returned by FlipProcessor.rotate is kept as the working result; the
			// animation changes nothing but the preview.
			EditorData.currentBitmap = FlipProcessor.rotate(2);

			return;
		}
		if (v.getId() == R.id.btnRotateRight) {// right

			flipPending = false;

			if (flipped) {
				extraLayout.setVisibility(View.VISIBLE);
				flipViewFrame.setVisibility(View.GONE);
				extraView.setImageBitmap(EditorData.currentBitmap);
				imageBorder.setImageBitmap(null);

				flipped = false;
				startAngle = 0;
				endAngle = 90;
			}

			// Right animates from the current angle first and only then advances: from 0/90 it
			// animates 0 to 90 and leaves 90/180.
			RotateAnimation rotateAnimation = new RotateAnimation(startAngle,
					endAngle, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			startAngle += 90;
			endAngle = startAngle + 90;
			rotateAnimation.setFillEnabled(true);
			extraView.startAnimation(rotateAnimation);

			EditorData.currentBitmap = FlipProcessor.rotate(1);

			return;
		}
		if (v.getId() == R.id.btnFlipHorizantal) {// mirror

			// The first flip after opening the tool or after a rotation moves the preview to
			// flipViewFrame holding currentBitmap and restarts all scales at unflipped values.
			if (!flipped || flipPending) {
				flipViewFrame.setVisibility(View.VISIBLE);
				extraLayout.setVisibility(View.GONE);
				imageBorder.setImageBitmap(EditorData.currentBitmap);
				extraView.setImageBitmap(null);

				flipPending = false;
				flipped = true;
				sX = 1;
				sY = -1;
				scaleX = 1;
				scaleY = -1;
			}

			// Animates x from sX to sY while y stays at scaleX (-scaleY equals scaleX), then swaps
			// sX and sY; two taps animate x from 1 to -1, then from -1 to 1.
			ScaleAnimation rotateAnimation = new ScaleAnimation(sX, sY, scaleX,
					-scaleY, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setFillEnabled(true);
			flipViewFrame.startAnimation(rotateAnimation);
			flipViewFrame.setSaveEnabled(true);
			tempFlipValue = sY;
			sY = sX;
			sX = tempFlipValue;

			// flipProcessor is the instance made when the tool opened; its result replaces
			// currentBitmap, flip(2) here and flip(1) for the vertical button.
			EditorData.currentBitmap = flipProcessor.flip(2);

			return;
		}
		if (v.getId() == R.id.btnFlipVertical) {// flip

			if (!flipped || flipPending) {
				flipViewFrame.setVisibility(View.VISIBLE);
				extraLayout.setVisibility(View.GONE);
				imageBorder.setImageBitmap(EditorData.currentBitmap);
				extraView.setImageBitmap(null);

				flipPending = false;
				flipped = true;
				sX = 1;
				sY = -1;
				scaleX = 1;
				scaleY = -1;
			}

			// Mirror of the horizontal case on the y axis: x stays at sX (-sY equals sX) and y
			// goes from scaleX to scaleY before that pair swaps; from the start this animates y
			// from 1 to -1.
			ScaleAnimation rotateAnimation = new ScaleAnimation(sX, -sY,
					scaleX, scaleY, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(500);
			rotateAnimation.setFillAfter(true);
			rotateAnimation.setFillEnabled(true);
			flipViewFrame.startAnimation(rotateAnimation);
			flipViewFrame.setSaveEnabled(true);
			flipScale = scaleY;
			scaleY = scaleX;
			scaleX = flipScale;

			EditorData.currentBitmap = flipProcessor.flip(1);

			return;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lay_image_editor);
		// imageLoader is a new field here, so the shared ImageLoader is configured every time the
		// activity is created.
		if (imageLoader == null) {
			initImageLoader();
		}

		/* Initialize and List members */
		ivEffects = new ArrayList<ImageView>();
		cropViews = new ArrayList<LinearLayout>();
		strokeViews = new ArrayList<LinearLayout>();
		colorViews = new ArrayList<LinearLayout>();
		ivThumbs = new ArrayList<ImageView>();

		/* Get the passed intent values */
		Intent intent = getIntent();
		// imguri is the image to load and output the JPEG path saveOutput writes; both are read
		// before loadImage, which uses uri.
		uri = intent.getStringExtra("imguri");
		outputPath = intent.getStringExtra("output");

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		// On Lollipop and later the status bar is drawn opaque in the app's primary color instead
		// of translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.primary_color));
		}

		bindViews();
		tvHeader.setText("Edit Photo");

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Runs last because it needs the bound views, the lists and the image loader.
		loadImage();
	}

	/* Application life cycle overriden methods */
	@Override
	public void onBackPressed() {
		// Back never closes the activity directly: inside a tool it discards that tool's work,
		// since applyPending is false, and with no tool open resetMode cancels and finishes.
		resetMode();
	}

	@Override
	protected void onDestroy() {
		// Keep-screen-on is set in onCreate and onResume, and cleared in both onStop and onDestroy.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		// Frees the pixel memory of the committed, focus and working bitmaps, then clears both
		// loader caches, including the disk cache.
		if (bitmap != null)
			bitmap.recycle();
		if (EditorData.focusBitmap != null)
			EditorData.focusBitmap.recycle();
		if (EditorData.currentBitmap != null)
			EditorData.currentBitmap.recycle();

		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Work starts only when the thumb is released, using the value at release; each release
		// starts its own task and dialog.
		new ProgressTask(seekBar.getProgress()).execute();
	}

	@SuppressWarnings("deprecation")
	private void initImageLoader() {
		// Loader defaults: decode to RGB_565, cache in memory and on disk, fade in over 400 ms;
		// the weak memory cache lets the garbage collector reclaim cached bitmaps.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(defaultOptions).build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}// initImageLoader

	public void resetMode() {
		// First closes the current tool's panel, then either commits its result (applyPending) or
		// restores the saved `bitmap`; both paths end in mode 99.
		tvHeader.setText("Edit Photo");
		switch (mode) {
		case 99: // no tool active
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Modes 6 and 7 share the seek-bar panel with brightness and contrast.
		case 3:
		case 4:
		case 6:
		case 7:
			effects.setVisibility(View.VISIBLE);
			contrastSet.setVisibility(View.GONE);
			break;
		case 5: // saturation
			effects.setVisibility(View.VISIBLE);
			contrastSet.setVisibility(View.GONE);
			// Puts the shared bar's max back to 100 after saturation widened it to 512.
			sbContrastset.setMax(100);
			break;
		case 0: // effects
			effects.setVisibility(View.VISIBLE);
			imageSet.setVisibility(View.GONE);
			// Thumbnail views are dropped so reopening effects builds them again from a new
			// provider.
			ivThumbs.clear();
			thumbs.removeAllViews();
			focusLayout.setVisibility(View.GONE);
			break;
		case 2: // orientation
			effects.setVisibility(View.VISIBLE);
			orientationSet.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);

			break;
		case 1: // crop
			effects.setVisibility(View.VISIBLE);
			cropSet.setVisibility(View.GONE);
			imgVCrop.setVisibility(View.GONE);
			cropViews.clear();
			cropRatioSet.removeAllViews();
			break;
		case 8: // draw
			effects.setVisibility(View.VISIBLE);
			drawSet.setVisibility(View.GONE);
			strokeSet.removeAllViews();
			colorSet.removeAllViews();
			strokeViews.clear();
			colorViews.clear();
			break;
		case 13: // focus
			effects.setVisibility(View.VISIBLE);
			focusLayout.setVisibility(View.GONE);
			focusFrame.setVisibility(View.GONE);
			break;
		case 10: // text
			effects.setVisibility(View.VISIBLE);
			llText.setVisibility(View.GONE);
			txtApply.setVisibility(View.GONE);
			txtCancel.setVisibility(View.GONE);
			frmlTxtOption.setVisibility(View.GONE);
			rlsetTxtOption.setVisibility(View.GONE);
			llfont.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			break;
		default:
			break;
		}
		if (this.applyPending) {
			
			// The orientation previews are emptied and hidden, and identity animations (0 to 0
			// degrees, scale 1) with fillAfter replace the transforms the tool left on extraView
			// and flipViewFrame, so the next session starts unrotated and unflipped.
			if (orientationActive) {
					photoView.setImageBitmap(null);
					extraView.setImageBitmap(null);
					imageBorder.setImageBitmap(null);
					extraLayout.setVisibility(View.GONE);
					flipViewFrame.setVisibility(View.GONE);
					orientationActive = false;

					RotateAnimation rotateAnimation = new RotateAnimation(0, 0,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					rotateAnimation.setDuration(300);
					rotateAnimation.setFillAfter(true);
					rotateAnimation.setFillEnabled(true);
					extraView.startAnimation(rotateAnimation);

					ScaleAnimation scaleAnimation = new ScaleAnimation(
							1, 1, 1, 1, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scaleAnimation.setDuration(500);
					scaleAnimation.setFillAfter(true);
					scaleAnimation.setFillEnabled(true);
					flipViewFrame.startAnimation(scaleAnimation);
				
			}

			// Overlay tools produce their result here: crop reads the crop view, draw (and mode 9)
			// and text capture the frame with their overlay, and focus hides its marker rectangle
			// before capturing. Other modes keep currentBitmap as their handlers left it.
			if (this.mode == 1) {
				try {
					EditorData.currentBitmap = imgVCrop.getCroppedImage();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (this.mode == 8
					|| this.mode == 9) {
				EditorData.currentBitmap = captureBitmap();

				drawViewLayout.setVisibility(View.GONE);
				if (strokeDrawView != null) {
					strokeDrawView.destroyDrawingCache();
					drawViewLayout.removeAllViews();
				}

			} else if (this.mode == 13) {
				if (blurView != null) {
					blurView.sethideRect(true);
					
				}
				
				EditorData.currentBitmap = captureBitmap();
				canvasFrame.removeView(blurView);
			} else if (this.mode == 10) {

				if (txtView != null) {

					// The sticker's editing is finished before the capture, and its view is
					// removed only afterwards, so the capture still contains it.
					txtView.finishEditing();
				}

				EditorData.currentBitmap = captureBitmap();

				if (txtView != null) {
					txtView.destroyDrawingCache();
					drawViewLayout.removeAllViews();
				}

				drawViewLayout.setVisibility(View.GONE);

			}

			// A null result leaves the committed `bitmap` in place; otherwise the result becomes
			// the new committed image.
			if (EditorData.currentBitmap == null) {
				photoView.setImageBitmap(bitmap);
			} else {

				photoView.setImageBitmap(EditorData.currentBitmap);
				bitmap = EditorData.currentBitmap;
			}
			applyPending = false;
			
		} else {
			if (orientationActive) {
				extraView.setImageBitmap(null);
				imageBorder.setImageBitmap(null);
				extraLayout.setVisibility(View.GONE);
				flipViewFrame.setVisibility(View.GONE);
				orientationActive = false;

				RotateAnimation rotateAnimation = new RotateAnimation(0, 0,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(300);
				rotateAnimation.setFillAfter(true);
				rotateAnimation.setFillEnabled(true);
				extraView.startAnimation(rotateAnimation);

				ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(500);
				scaleAnimation.setFillAfter(true);
				scaleAnimation.setFillEnabled(true);
				flipViewFrame.startAnimation(scaleAnimation);
			
				extraLayout.setVisibility(View.GONE);
			}

			// Discard path: the saved `bitmap` is shown again and becomes the working image, and
			// the focus snapshot is dropped; overlays from draw, focus or text are taken down
			// without capturing.
			photoView.setImageBitmap(bitmap);
			EditorData.currentBitmap = bitmap;
			EditorData.focusBitmap = null;
			if (this.mode == 8
					|| this.mode == 9) {
				drawViewLayout.setVisibility(View.GONE);
				if (strokeDrawView != null) {
					strokeDrawView.destroyDrawingCache();
					drawViewLayout.removeAllViews();
				}
			} else if (this.mode == 13) {
				canvasFrame.removeView(blurView);
			} else if (this.mode == 10) {

				drawViewLayout.setVisibility(View.GONE);

				if (txtView != null) {
					txtView.destroyDrawingCache();
					drawViewLayout.removeAllViews();
				}

			}
		}
		// Back to no tool, so the next Next saves and the next Back cancels.
		this.mode = 99;
	}

	public void applyProgress(int progress) {
		// Runs on ProgressTask's worker thread and turns the seek value into one call on
		// filterProcessor, which the tool created when it opened. Unknown modes, and mode 6 from
		// 45 to 55 inclusive, return without touching currentBitmap.
		Bitmap result;
		switch (this.mode) {
		case 3: // brightness
			result = filterProcessor.applyBrightness(progress);
			break;
		case 4: // contrast
			result = filterProcessor.applyContrast(progress);
			break;
		case 5: // saturation
			// Float division: 256 gives 1.0, 512 gives 2.0 and 0 gives 0.
			result = filterProcessor.applySaturation(progress / 256.0f);
			break;
		case 6:
			if (progress < 45) {
				// Integer division: progress 40 passes 20 and 5; above 55, progress 80 passes 20
				// as the last argument.
				result = filterProcessor.applyFilter(3, progress / 2, progress / 8, 1.0);
			} else if (progress > 55) {
				result = filterProcessor.applyFilter(3, 1.0, 1.0, progress / 4);
			} else {
				return;
			}
			break;
		case 7:
			result = filterProcessor.applyAdjustment(progress);
			break;
		default:
			return;
		}
		EditorData.currentBitmap = result;
	}

}
