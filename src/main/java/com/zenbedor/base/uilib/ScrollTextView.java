/*
 * Draws a single line of text itself and scrolls it sideways when it is too wide for the view. A
 * text change calls startScroll. That cancels the previous controller's ticks and builds a
 * ScrollerController, which holds one Scroller strategy chosen by style. The controller is a
 * Handler that ticks every 200 ms and asks the strategy to move its offset and request a redraw.
 * When a strategy reports it is done, the controller swaps in the static NoScroller. Each
 * strategy's draw moves the canvas to its offset and baseline, then paints optional glow layers
 * and the text.
 */
package com.zenbedor.base.uilib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ScrollTextView extends TextView {


    private static final int DIRECTIONLEFT_STYLE = 1;
    /**
     * Equals 2, so the three style values 0, 1 and 2 stay distinct for the controller's switch.
     */
    private static final int DOUBLEDIRECTION_SYTLE = DIRECTIONLEFT_STYLE<<1;
    private static final int NOSCROLLER_SYTLE = 0;
    /**
     * White acts as the "no glow" value: every draw path skips the shader and border layers when
     * the colour equals WHITE, so white itself can never be shown as a glow.
     */
    private int mOuterGlowColor = Color.WHITE;

    /**
     * Style used whenever text needs scrolling; this class offers no setter for it.
     */
    private int defultstyle = DOUBLEDIRECTION_SYTLE;
    private ScrollerController mScrollerController;
    private String mLastText;
    /**
     * Cached by startScroll and read by every scroller to place the baseline.
     */
    private int fontHeight;

    /**
     * draw paints the current frame at the strategy's offset; scroll advances one tick and returns
     * whether further ticks are wanted.
     */
    interface Scroller {
        void draw(Canvas canvas);

        boolean scroll();
    }

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs it;
     * startScroll must run on a thread that has one.
     */
    class ScrollerController extends Handler {
        private Scroller mScroller;
        private ScrollTextView mKuwoTextView;
        private static final int OP_SCROLLER = 1;

        public ScrollerController(ScrollTextView textView, int scrollstyle) {
            mKuwoTextView = textView;
            switch (scrollstyle) {
                case DOUBLEDIRECTION_SYTLE:
                    mScroller = new DoubleDirectionScroller(textView);
                    // Only the bouncing style schedules a first tick here; the other styles start
                    // with no pending tick.
                    sendEmptyMessageDelayed(OP_SCROLLER, 200);
                    break;
                case DIRECTIONLEFT_STYLE:
                    mScroller = new DirectionLeftScroller(textView);
                    break;
                case NOSCROLLER_SYTLE:
                    mScroller = new NoScroller(textView);
                    break;
            }

        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OP_SCROLLER:
                    // Clears any duplicate pending tick, so at most one stays queued.
                    removeMessages(OP_SCROLLER);
                    boolean scrolling = mScroller.scroll();
                    if (scrolling) {
                        sendEmptyMessageDelayed(OP_SCROLLER, 200);
                    } else if (!(mScroller instanceof NoScroller)) {
                        mScroller = new NoScroller(mKuwoTextView);
                        sendEmptyMessageDelayed(OP_SCROLLER, 200);
                    }
                    break;
                default:
                    break;
            }
        }

        public void onDraw(Canvas canvas) {
            mScroller.draw(canvas);
        }

        /**
         * Only cancels pending ticks; the current strategy and its offset stay as they are.
         */
        public void stopScroll() {
            removeMessages(OP_SCROLLER);
        }
    }

    /**
     * Static rendering that aligns the text by gravity and shortens it with "..." when it is wider
     * than the view.
     */
    class NoScroller implements Scroller {

        private ScrollTextView mTextView;

        public NoScroller(ScrollTextView textView) {
            mTextView = textView;
        }

        @Override
        public void draw(Canvas canvas) {


            String textValue = mTextView.getText().toString();
            int width = mTextView.getWidth();
            int height = mTextView.getHeight();
            Paint paint = mTextView.getPaint();
            float ex = paint.measureText(mTextView.getText().toString());

            int startx = 0;
            // Matches exact gravity values only. Width 300 and text 200 wide give 100 for RIGHT
            // and 50 for CENTER. A combined value such as LEFT with CENTER_VERTICAL matches no
            // case and leaves 0.
            switch (mTextView.getGravity()) {
                case Gravity.RIGHT:
                    startx = (int) (width - ex);
                    break;
                case Gravity.CENTER:
                    startx = (int) (width - ex) / 2;
                    break;
                case Gravity.LEFT:
                    startx = 0;
                    break;
            }
            if (ex - width > 0) {
                // breakText counts the characters that fit in the width, and one fewer is kept
                // before "...". If 10 fit, 9 remain plus the ellipsis.
                int start = paint.breakText(textValue, true, width, null);
                if (start > 1 && textValue != null) {
                    textValue = textValue.substring(0, start - 1) + "...";
                }
            }
            canvas.save();
            // A negative start is clamped to 0. The baseline is half the height plus half of
            // fontHeight, so height 40 and fontHeight 14 give 27.
            canvas.translate((startx >= 0 ? startx : 0), (height >> 1) + (fontHeight >> 1));
            if (mTextView.getOuterGlowColor() != Color.WHITE) {
                int outerGlowColor = mTextView.getOuterGlowColor();
                drawShader(canvas, textValue, outerGlowColor);
                drawBorder(canvas, textValue, outerGlowColor);
            }
            int textColor = mTextView.getTextColor();
            drawText(canvas, textValue, textColor);
            canvas.restore();
        }

        @Override
        public boolean scroll() {
            return false;
        }
    }

    /**
     * Continuous marquee: the text moves left 5 px per tick while a second copy trails it, so the
     * line appears to loop.
     */
    class DirectionLeftScroller implements Scroller {

        private int speed = 5;
        private int mGhostTextLeft = -1;
        private String mText;
        private int mLeft;
        private ScrollTextView mTextView;

        public DirectionLeftScroller(ScrollTextView textView) {
            mText = textView.getText().toString();
            float f = getPaint().measureText(mText);
            int width = textView.getWidth();
            // The trailing copy starts one text width plus half the view width to the right,
            // leaving a gap of half the view width between copies.
            mGhostTextLeft = (int) f + (width >> 1);
            mTextView = textView;
        }

        @Override
        public boolean scroll() {
            String text = mTextView.getText().toString();
            mLeft -= speed;
            int width = mTextView.getWidth();
            float ex = mTextView.getPaint().measureText(text);
            float xy = mLeft + ex + (width >> 1);
            // Once the text and the half-width gap have fully passed the left edge, the offset
            // jumps back to 0.
            if (xy < 0) {
                mLeft = 0;
            }
            mTextView.postInvalidate();
            // Never reports completion, so this style keeps ticking until stopScroll.
            return true;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(mLeft, (mTextView.getHeight() >> 1) + (fontHeight >> 1)
                    + mTextView.getYPostition());
            if (mTextView.getOuterGlowColor() != Color.WHITE) {
                int outerGlowColor = mTextView.getOuterGlowColor();
                // Each helper draws the main copy and returns its paint. That paint is reused to
                // draw the trailing copy with the same styling and layer order.
                Paint shaderpaint = drawShader(canvas, mText, outerGlowColor);
                if (mGhostTextLeft > 0) {
                    canvas.drawText(mText, mGhostTextLeft, 0, shaderpaint);
                }
                Paint borderPaint = drawBorder(canvas, mText, outerGlowColor);
                int ghostTextLeft = mGhostTextLeft;
                if (ghostTextLeft > 0) {
                    canvas.drawText(mText, ghostTextLeft, 0, borderPaint);
                }
            }
            int textColor = mTextView.getTextColor();
            Paint textPaint = drawText(canvas, mText, textColor);
            int ghostTextLeft = mGhostTextLeft;
            if (ghostTextLeft > 0) {
                canvas.drawText(mText, ghostTextLeft, 0, textPaint);
            }
            canvas.restore();
        }

    }

    /**
     * Bounces the text: it moves left 10 px per tick until its right end passes the view's middle.
     * After maxScrolltime reversals it stops and resets.
     */
    class DoubleDirectionScroller implements Scroller {

        private int speed = 10;
        private ScrollTextView mTextView;
        private int mLeft = 0;
        private String mText;
        private int maxScrolltime = 1;
        private int curScrolltime = 0;

        public DoubleDirectionScroller(ScrollTextView textView) {
            mTextView = textView;
            mText = textView.getText().toString();
            curScrolltime = 0;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(mLeft, (mTextView.getHeight() >> 1) + (fontHeight >> 1));
            if (mTextView.getOuterGlowColor() != Color.WHITE) {
                drawShader(canvas, mText, mTextView.getOuterGlowColor());
                drawBorder(canvas, mText, mTextView.getOuterGlowColor());
            }

            drawText(canvas, mText, mTextView.getTextColor());
            canvas.restore();

        }

        @Override
        public boolean scroll() {
            // With maxScrolltime 1, the first reversal ends scrolling on the next tick. The offset
            // returns to 0, and the false result lets the controller switch to NoScroller.
            if (curScrolltime >= maxScrolltime) {
                mLeft = 0;
                mTextView.postInvalidate();
                return false;
            }


            String text = mTextView.getText().toString();
            mLeft -= speed;

            float ex = mTextView.getPaint().measureText(text);
            int width = mTextView.getWidth();
            // Reverses when the text, moving left, has its right end left of the middle, or,
            // moving right, has its left edge past the middle. For width 300 and text 500 wide, it
            // reverses at mLeft -360, the first multiple of 10 below -350. That takes 36 ticks,
            // about 7.2 s.
            if ((speed > 0 && (mLeft + ex < (width >> 1)))
                    || (speed < 0 && mLeft - (width >> 1) > 0)) {
                speed = -speed;
                curScrolltime++;
            }
            mTextView.postInvalidate();
            return true;
        }

    }

    public ScrollTextView(Context context) {
        super(context);

    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOuterGlowColor(int mOuterColor) {
        mOuterGlowColor = mOuterColor;
    }

    public int getOuterGlowColor() {
        return mOuterGlowColor;
    }

    public int getTextColor() {
        return getCurrentTextColor();
    }


    /**
     * Extra vertical offset applied only by the left-scrolling style; fixed at 0 here.
     */
    public int getYPostition() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Intentionally draws nothing.
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
                                 final int lengthAfter) {

        // Returning early keeps a running scroll's offset instead of rebuilding the controller.
        if (mLastText != null) {
            if (mLastText.equals(text)) {
                return;// 如果显示的文字没有改变，则返加。
            }
        }
        startScroll(text.toString());
    }

    /**
     * Restarts with the text last given to startScroll. It re-measures the font height and
     * re-checks at the current width whether scrolling is needed.
     */
    public void startScroll() {
        startScroll(mLastText);
    }

    private void startScroll(String text) {
        mLastText = text.toString();
        fontHeight = getFontHeight();
        // The old controller's pending ticks are cancelled first; otherwise it would keep ticking
        // its own strategy alongside the new one.
        if (mScrollerController != null) {
            mScrollerController.stopScroll();
        }
        // Empty text, or text that fits, gets a NoScroller and no ticks.
        if (!TextUtils.isEmpty(text) && isNeedScroller()) {
            mScrollerController = new ScrollerController(ScrollTextView.this, defultstyle);

        } else {
            mScrollerController = new ScrollerController(ScrollTextView.this, NOSCROLLER_SYTLE);

        }
    }

    private boolean isNeedScroller() {
        String text = getText().toString();
        int width = getWidth();
        Paint paint = getPaint();
        float f = paint.measureText(text);
        // Both conditions must hold: text 400 px wide in a 300 px view scrolls only when ellipsize
        // is MARQUEE. This measures getText() rather than the argument of startScroll.
        return f > width && getEllipsize() == TextUtils.TruncateAt.MARQUEE;
    }

    /**
     * Each helper builds a fresh Paint with only its colour, size and stroke settings and draws at
     * the origin, so callers move the canvas first.
     */
    private Paint drawText(Canvas canvas, String text, int color) {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTextSize(getTextSize());
        canvas.drawText(text, 0, 0, textPaint);
        return textPaint;

    }

    /**
     * Outer halo: a stroke 5 px wider than the view paint's, softened by a normal 3 px blur at
     * alpha 245. It is drawn before the border and fill so those sit on top.
     */
    private Paint drawShader(Canvas canvas, String text, int color) {
        Paint borderShaderpaint = new Paint();
        BlurMaskFilter blurmaskfilter = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);
        borderShaderpaint.setStyle(Style.STROKE);
        borderShaderpaint.setStrokeJoin(Join.ROUND);
        borderShaderpaint.setStrokeCap(Cap.ROUND);
        borderShaderpaint.setMaskFilter(blurmaskfilter);
        borderShaderpaint.setAntiAlias(true);
        borderShaderpaint.setStrokeWidth(getPaint().getStrokeWidth() + 5);
        borderShaderpaint.setColor(color);
        borderShaderpaint.setTextSize(getTextSize());
        borderShaderpaint.setAlpha(245);
        canvas.drawText(text, 0, 0, borderShaderpaint);
        return borderShaderpaint;
    }

    /**
     * Tighter outline: a stroke 2 px wider with a solid 5 px blur, drawn between the halo and the
     * fill.
     */
    private Paint drawBorder(Canvas canvas, String text, int color) {
        Paint textpaint = new Paint();
        BlurMaskFilter bf = new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID);
        textpaint.setStyle(Style.STROKE);
        textpaint.setStrokeJoin(Join.ROUND);
        textpaint.setStrokeCap(Cap.ROUND);
        textpaint.setMaskFilter(bf);
        textpaint.setAntiAlias(true);
        textpaint.setStrokeWidth(getPaint().getStrokeWidth() + 2);
        textpaint.setColor(color);
        textpaint.setTextSize(getTextSize());
        textpaint.setAlpha(245);
        canvas.drawText(text, 0, 0, textpaint);
        return textpaint;
    }

    private int getFontHeight() {
        Paint paint = new Paint();
        paint.setTextSize(getTextSize());
        // Uses the advance width of "H" at the current text size as the font height for placing
        // the baseline.
        float fontHeight = paint.measureText("H");
        return (int) fontHeight;
    }

}
