/*
 * Draws the view's image as a disc. onDraw gets a bitmap from the current drawable through
 * getBitmap, then scales and centres it to cover the view the way centre-crop does. It then paints
 * a circle with a bitmap shader. When there is no usable bitmap, or the view has not been laid out
 * yet, it draws as a plain ImageView.
 */
package com.synoto.icouch.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cropped to a circle filling the view.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Reused on every draw; only its shader changes.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		int width = getWidth();
		int height = getHeight();
		if (bitmap == null || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		// Scale the bitmap so that it covers the view, centred.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Example: a 200 x 100 bitmap in a 100 x 100 view gets scale max(0.5, 1) = 1 and a shift
		// of -50 in x, so its middle part shows.
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The radius is half the shorter side, so a non-square view keeps blank corners.
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		// Drawables with no intrinsic size, such as plain colours, give null.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
