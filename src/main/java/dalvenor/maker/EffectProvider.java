package dalvenor.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/** Fifteen colour effects (ids 0 to 14) of one bitmap, each a new bitmap. */
public class EffectProvider {
	private Bitmap source;

	public EffectProvider(Context context, Bitmap source) {
		this.source = source;
	}

	public Bitmap getEffect(int id) {
		ColorMatrix cm = new ColorMatrix();
		switch (id) {
		case 1: // grayscale
			cm.setSaturation(0);
			break;
		case 2: // sepia
			cm.setSaturation(0);
			cm.postConcat(scale(1.07f, 0.74f, 0.43f));
			break;
		case 3: // invert
			cm = FilterProcessor.linear(-1, 255);
			break;
		case 4: // warm
			cm = scale(1.2f, 1.05f, 0.8f);
			break;
		case 5: // cool
			cm = scale(0.8f, 1f, 1.2f);
			break;
		case 6: // contrast
			cm = FilterProcessor.linear(1.5f, -64);
			break;
		case 7: // bright
			cm = FilterProcessor.linear(1, 50);
			break;
		case 8: // dark
			cm = FilterProcessor.linear(0.6f, 0);
			break;
		case 9: // vivid
			cm.setSaturation(2);
			break;
		case 10: // faded
			cm.setSaturation(0.4f);
			cm.postConcat(FilterProcessor.linear(0.8f, 40));
			break;
		case 11: // black and white
			cm.setSaturation(0);
			cm.postConcat(FilterProcessor.linear(2, -128));
			break;
		case 12: // red and blue swapped
			cm.set(new float[] { 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 });
			break;
		case 13: // green tint
			cm = scale(0.8f, 1.25f, 0.8f);
			break;
		case 14: // purple tint
			cm = scale(1.15f, 0.8f, 1.2f);
			break;
		}
		return FilterProcessor.apply(source, cm);
	}

	private static ColorMatrix scale(float r, float g, float b) {
		ColorMatrix cm = new ColorMatrix();
		cm.setScale(r, g, b, 1);
		return cm;
	}
}
