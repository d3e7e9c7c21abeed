package com.galtelin.sokoban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Supports circular image display. Includes support for tinting, bordering, fill/background colors,
 * inner padding, etc
 */
public final class CircleImageView extends ImageView {
    /**
     * Paint object used to draw the bitmap
     */
    private Paint imagePaint = null;

    /**
     * Paint object used to draw the border
     */
    private Paint borderPaint;

    /**
     * Paint object used to fill the view
     */
    private Paint fillPaint;

    /**
     * Paint object used to draw the background
     */
    private Paint backgroundPaint;

    /**
     * BitmapShader instance used to draw the shape
     */
    private BitmapShader shader;

    /**
     * Width of the border
     */
    private int borderWidth;

    /**
     * Size of the image in pixels
     */
    private int imageSize;

    /**
     * The source bitmap that is used in rendering the view
     */
    private Bitmap sourceBitmap;

    /**
     * Whether or not a border is on
     */
    private boolean hasBorder;

    /**
     * Whether or not drop shadow is on
     */
    private boolean shadowEnabled;

    /**
     * Whether or not the background color is used
     */
    private boolean hasBackground;

    /**
     * Color filter object used to render tint
     */
    private ColorFilter colorFilter;

    /**
     * Size of the inner padding in pixels
     */
    private int innerPadding;

    /**
     * Whether or not the view is pressed
     */
    private boolean pressed;

    /**
     * Initializes the paints and indicators to their default states
     */
    private void initPaints() {
        // Every paint is antialiased so the circle edges are smooth.
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        hasBorder = false;
        shadowEnabled = false;
        hasBackground = false;

        if (hasBackground) {
            setBackgroundColor(Color.BLACK);
        }
    }


    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);
        initPaints();
    }

    /**
     * Returns the Bitmap representation of the specified Drawable object
     * 
     * @param drawable
     *            Drawable object to convert
     * @return The converted Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap. Any other drawable is rendered at its intrinsic
        // size; one without an intrinsic size (-1, as with a ColorDrawable) is rendered at 1 pixel.
        // Its callback is held back while its bounds change, since the change would otherwise
        // call invalidate, and so this method, again.
        Bitmap bitmap;

        if (drawable == null) {
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap
                    .createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                            Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Drawable.Callback callback = drawable.getCallback();
            drawable.setCallback(null);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            drawable.setCallback(callback);
        }

        return bitmap;
    }

    /**
     * Returns the measured dimension, falling back to the image size when unconstrained
     * 
     * @param spec
     *            MeasureSpec value
     * @return Processed measured dimension
     */
    private int measureDimension(int spec) {
        // UNSPECIFIED falls back to imageSize, which stays 0 until the first onDraw.
        int measuredSpec = MeasureSpec.getMode(spec);
        int measuredSize = MeasureSpec.getSize(spec);

        if (measuredSpec != MeasureSpec.EXACTLY && measuredSpec != MeasureSpec.AT_MOST)
            return imageSize;

        return measuredSize;
    }

    /**
     * Returns the measured dimension plus two pixels
     * 
     * @param measureSpec
     *            MeasureSpec value
     * @return Processed dimension
     */
    private int measureWithPadding(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if ((specMode == MeasureSpec.EXACTLY) || (specMode == MeasureSpec.AT_MOST)) {
            return specSize + 2;
        } else {
            return imageSize + 2;
        }
    }

    /**
     * Rebuilds the shader from the source bitmap scaled to the image size
     */
    public final void updateShader() {
        // Scales to an imageSize by imageSize square, so a non-square image is stretched. Needs
        // imageSize above 0, or createScaledBitmap throws; without a source bitmap nothing is drawn.
        if (sourceBitmap == null)
            return;
        shader = new BitmapShader(Bitmap.createScaledBitmap(sourceBitmap, imageSize, imageSize,
                false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    /**
     * Sets the border Paint's color
     * 
     * @param borderColor
     *            Color value
     */
    public final void setBorderColor(int borderColor) {
        // The null check covers calls made before initPaints has run.
        if (borderPaint != null)
            borderPaint.setColor(borderColor);

        invalidate();
    }

    /**
     * Sets the color filter for the specified color
     * 
     * @param colorToSet
     *            Color value
     */
    public final void setTintColor(int colorToSet) {
        colorFilter = new PorterDuffColorFilter(colorToSet, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    /**
     * Sets the inner padding
     * 
     * @param newPadding
     *            Padding size in pixels
     */
    public final void setInnerPadding(int newPadding) {
        innerPadding = newPadding;

        requestLayout();
        invalidate();
    }

    /**
     * Tracks the pressed state for clickable views before dispatching the touch event
     */
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            pressed = false;
            return super.dispatchTouchEvent(event);
        }
        // ACTION_MOVE leaves pressed unchanged. pressed is what isSelected reports.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            pressed = true;
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE: {
            pressed = false;
            break;
        }
        }

        invalidate();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Adds a drop shadow to the border paint. On API levels above 10 the view is switched to a
     * software layer so the shadow is rendered
     */
    public final void addShadow() {
        // setLayerType exists from API 11. A software layer is used because the shadow layer is
        // otherwise not drawn for circles under hardware acceleration.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
        }

        // The radius of 4 matches the 4-pixel inset that onDraw subtracts from every circle.
        borderPaint.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
    }

    /**
     * Enables the border with a fixed width of 5 pixels
     * 
     * @param w
     *            Ignored
     */
    public final void enableBorder(int w) {
        // The border is reserved on each side, so the image circle's diameter shrinks by 10
        // pixels.
        borderWidth = 5;
        hasBorder = true;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the Paint fill color
     * 
     * @param fillColor
     *            Color value
     */
    public final void setFillColor(int fillColor) {
        if (fillPaint != null)
            fillPaint.setColor(fillColor);

        invalidate();
    }

    /**
     * Recreates the source bitmap from the drawable and updates the shader
     */
    @Override
    public final void invalidate() {
        // Can run inside the superclass constructor, before initPaints. With imageSize 0 and no
        // shader, only sourceBitmap is refreshed then.
        super.invalidate();

        // Runs on every invalidate, including each touch event. For a drawable that is not a
        // BitmapDrawable, this allocates a new bitmap every time.
        sourceBitmap = drawableToBitmap(getDrawable());

        if ((shader != null) || (imageSize > 0)) {
            updateShader();
        }
    }

    /**
     * Recreates the source bitmap from the drawable and updates the shader
     */
    @Override
    public final void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);

        sourceBitmap = drawableToBitmap(getDrawable());

        if ((shader != null) || (imageSize > 0)) {
            updateShader();
        }
    }

    /**
     * Recreates the source bitmap from the drawable and updates the shader
     */
    @Override
    public final void invalidate(Rect dirty) {
        super.invalidate(dirty);

        sourceBitmap = drawableToBitmap(getDrawable());

        if ((shader != null) || (imageSize > 0)) {
            updateShader();
        }
    }

    /**
     * Returns whether or not the view is currently pressed
     */
    @Override
    public final boolean isSelected() {
        // Reports the touch-pressed state. Any value set through setSelected is not returned.
        return pressed;
    }

    /**
     * Draws the optional border and background circles and the image circle
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until there is a drawable with a nonzero size.
        if (sourceBitmap == null)
            return;

        if ((sourceBitmap.getHeight() == 0) || (sourceBitmap.getWidth() == 0))
            return;

        int originalImageSize = imageSize;

        // imageSize becomes the smaller side, so the circle fits. Example: a 120x100 view gives
        // 100. The shader is rebuilt only when this value changes.
        imageSize = getWidth();
        int r;

        if (getHeight() < imageSize)
            imageSize = getHeight();

        if (originalImageSize != imageSize)
            updateShader();

        imagePaint.setShader(shader);

        // Example with imageSize 100 and border 5: r is 45, both circles are centred at 50, the
        // border circle radius is 46 and the image radius is 41. Without a border, r is 50 and the
        // radius is 46.
        r = (imageSize) / 2;
        int inset = 0;

        if (hasBorder) {
            inset = borderWidth;
            r = (imageSize - 2 * borderWidth) / 2;

            imagePaint.setColorFilter(colorFilter);

            canvas.drawCircle(r + borderWidth, r + borderWidth,
                    ((imageSize - (borderWidth * 2)) / 2) + borderWidth - 4.0f, borderPaint);
        } else {
            imagePaint.setColorFilter(colorFilter);
        }

        if (hasBackground) {
            canvas.drawCircle(r + inset, r + inset,
                    ((imageSize - (inset * 2)) / 2) - 4.0f, backgroundPaint);
        }

        canvas.drawCircle(r + inset, r + inset,
                ((imageSize - (inset * 2)) / 2) - 4.0f, imagePaint);
    }

    /**
     * Sets the view dimensions, adding two pixels to the height
     */
    @Override
    protected final void onMeasure(int measureSpecWidth, int measureSpecHeight) {
        int specMode = MeasureSpec.getMode(measureSpecWidth);
        int specSize = MeasureSpec.getSize(measureSpecWidth);

        int w;
        int h;

        if ((specMode == MeasureSpec.EXACTLY) || (specMode == MeasureSpec.AT_MOST)) {
            w = specSize;
        } else {
            w = imageSize;
        }

        specMode = MeasureSpec.getMode(measureSpecHeight);
        specSize = MeasureSpec.getSize(measureSpecHeight);

        if ((specMode == MeasureSpec.EXACTLY) || (specMode == MeasureSpec.AT_MOST)) {
            h = specSize;
        } else {
            h = imageSize;
        }
        // Height always gets 2 extra pixels, even under EXACTLY. Example: an exact 100x100 spec
        // measures 100x102, and onDraw still uses 100.
        h += 2;

            setMeasuredDimension(w, h);
    }

    /**
     * Sets the background Paint's color and enables the background
     * 
     * @param bkColor
     *            Color value
     */
    @Override
    public final void setBackgroundColor(int bkColor) {
        if (backgroundPaint != null)
            backgroundPaint.setColor(bkColor);

        // The color is only drawn as a circle behind the image and does not replace the View's own
        // background. Once set, the background circle stays on.
        hasBackground = true;

        invalidate();
    }
}
