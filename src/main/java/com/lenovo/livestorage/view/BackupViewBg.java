/*
 * Draws a horizontal bar in one of two modes. In the storage breakdown, four coloured segments for
 * image, audio, video and other sizes are stacked from the right edge in proportion to a total; in
 * backup mode, a progress fill grows from the left. Callers pass sizes with setMemorySize, then
 * call show for the final widths or showAnimation to grow them step by step on a background
 * thread; loading switches to progress mode and redraws. Widths use the size recorded in
 * onMeasure, so nothing is computed or drawn before measurement. The width fields are shared
 * between the animation thread and the UI thread, hence the synchronized methods.
 */
package com.lenovo.livestorage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.livestorage.LiveStorageApplication;
import com.lenovo.livestorage.Log.LogUtil;

public class BackupViewBg extends View {

    /**
     * Selects which drawing onDraw produces: setMemorySize picks the breakdown and loading picks
     * progress.
     */
    private static final int SHOW_MODE_DEFAULT = 0;
    private static final int SHOW_MODE_BACKUP = 1;
    private int SHOW_MODE = SHOW_MODE_DEFAULT;

    /**
     * Segment widths in pixels for the breakdown, rewritten by both getFileWidth overloads.
     */
    private int imageWidth = 0;
    private int audioWidth = 0;
    private int videoWidth = 0;
    private int otherWidth = 0;

    /**
     * Expected to hold seven values. Index 0 is the total, indices 2, 3 and 4 are image, audio and
     * video, and 5 plus 6 form the other segment. Any other length leaves the widths unchanged.
     */
    private long[] sizes = null;

    // backup progress
    private long total = 1;
    private long current = 0;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private Paint paint = new Paint();

    public BackupViewBg(Context context) {
        super(context);
    }

    public BackupViewBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackupViewBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the array and the mode; nothing is recomputed or redrawn until show or
     * showAnimation runs.
     */
    public void setMemorySize(long[] sizes) {
        this.SHOW_MODE = SHOW_MODE_DEFAULT;
        this.sizes = sizes;
    }

    public void show() {
        getFileWidth();
        invalidate();
    }

    public void showAnimation() {
        if (viewWidth == 0 || viewHeight == 0 || sizes == null || sizes.length != 7
                || sizes[0] == 0) {
            return;
        }
        // Combined pixel width of all four segments, which is the distance the animation must
        // cover.
        int tmpWidth = (int) ((sizes[2] + sizes[3] + sizes[4] + sizes[5] + sizes[6]) * viewWidth / sizes[0]);

        final int onceWidth;
        // Pixels added per 30 ms frame. Over 900 px the step is 30; from 601 to 900 it is a
        // thirtieth (750 gives 25, about 30 frames); from 201 to 600 it is 20; at 200 or less it
        // is a tenth, about ten frames.
        if (tmpWidth > 900) {
            onceWidth = 30;
        } else if (tmpWidth <= 900 && tmpWidth > 600) {
            onceWidth = tmpWidth / 30;
        } else if (tmpWidth <= 600 && tmpWidth > 200) {
            onceWidth = 20;
        } else {
            onceWidth = tmpWidth / 10;
        }
        // Below 10 px the step rounds to 0 and the animation would never advance, so it returns
        // without recomputing or redrawing.
        if (onceWidth == 0) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean over = false;
                int count = 0;
                // Each frame computes the grown widths and posts a redraw to the main looper. When
                // the last segment is full it posts show to set the exact widths and ends the
                // thread.
                while (true) {
                    over = getFileWidth(count, onceWidth);
                    new Handler(LiveStorageApplication.getInstance().getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            invalidate();
                        }
                    });

                    if (over) {
                        new Handler(LiveStorageApplication.getInstance().getMainLooper())
                                .post(new Runnable() {

                                    @Override
                                    public void run() {
                                        show();
                                    }
                                });
                        break;
                    }
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count++;
                }
            }
        }, "backupAnim").start();
    }

    /**
     * Stays in progress mode until setMemorySize is called again; the fill width is derived at
     * draw time.
     */
    public void loading(long total, long current) {
        this.SHOW_MODE = SHOW_MODE_BACKUP;
        this.total = total;
        this.current = current;
        invalidate();
    }

    /**
     * Integer division truncates: sizes[0] 1000, sizes[2] 250 and a 400 px view give imageWidth
     * 100. The product is taken in long before dividing, so large byte counts do not overflow int.
     */
    private synchronized void getFileWidth() {
        if (viewWidth == 0 || viewHeight == 0 || sizes == null || sizes.length != 7
                || sizes[0] == 0) {
            return;
        }
        imageWidth = (int) (sizes[2] * viewWidth / sizes[0]);
        audioWidth = (int) (sizes[3] * viewWidth / sizes[0]);
        videoWidth = (int) (sizes[4] * viewWidth / sizes[0]);
        otherWidth = (int) ((sizes[5] + sizes[6]) * viewWidth / sizes[0]);
    }

    /**
     * Pours count times onceWidth pixels into the segments in the order image, audio, video,
     * other, capping each at its real width and spilling the rest into the next. It returns true
     * only once the pour exceeds all four, or at once when sizes or the view size are unusable,
     * which stops the thread. With real widths 50, 30, 0, 20 and step 25, count 4 (100 px) gives
     * 50, 30, 0, 20 and false, while count 5 overflows other and returns true.
     */
    private synchronized boolean getFileWidth(int count, int onceWidth) {
        if (viewWidth == 0 || viewHeight == 0 || sizes == null || sizes.length != 7
                || sizes[0] == 0) {

            return true;
        }
        if (count < 0) {
            return false;
        }

        LogUtil.d("BackupViewBg", "getFileWidth(" + count + ", " + onceWidth + ")...");
        // Reset so that segments past the one being filled draw as 0 in this frame.
        imageWidth = 0;
        audioWidth = 0;
        videoWidth = 0;
        otherWidth = 0;

        int imageWidthReal = (int) (sizes[2] * viewWidth / sizes[0]);
        int audioWidthReal = (int) (sizes[3] * viewWidth / sizes[0]);
        int videoWidthReal = (int) (sizes[4] * viewWidth / sizes[0]);
        int otherWidthReal = (int) ((sizes[5] + sizes[6]) * viewWidth / sizes[0]);

        imageWidth = count * onceWidth;
        if (imageWidth > imageWidthReal) {
            imageWidth = imageWidthReal;
            audioWidth = count * onceWidth - imageWidth;
            if (audioWidth > audioWidthReal) {
                audioWidth = audioWidthReal;
                videoWidth = count * onceWidth - imageWidth - audioWidth;
                if (videoWidth > videoWidthReal) {
                    videoWidth = videoWidthReal;
                    otherWidth = count * onceWidth - imageWidth - audioWidth - videoWidth;
                    if (otherWidth > otherWidthReal) {
                        otherWidth = otherWidthReal;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Records the spec sizes before super so the width calculations can use them. In
        // UNSPECIFIED mode the size may be 0, which disables computing and drawing.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        // White background under both modes.
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        if (SHOW_MODE == SHOW_MODE_BACKUP) {
            int width = 0;
            // A total of 0 draws no fill rather than dividing by zero. Total 200 and current 50 on
            // a 400 px view fill 100 px.
            if (total != 0) {
                width = (int) (current * viewWidth / total);
            }
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#bcf57e"));
            canvas.drawRect(0, 0, width, viewHeight, paint);

        } else if (SHOW_MODE == SHOW_MODE_DEFAULT) {
            LogUtil.d("BackupViewBg", "onDraw()... default : image = " + imageWidth + " audio = "
                    + audioWidth + " video = " + videoWidth + " other = " + otherWidth);
            // image
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#5ac3d9"));
            // Segments are laid right to left from the view's right edge: image rightmost, then
            // audio, video and other.
            canvas.drawRect(viewWidth - imageWidth, 0, viewWidth, viewHeight, paint);
            // audio
            paint.setColor(Color.parseColor("#35e8e8"));
            canvas.drawRect(viewWidth - imageWidth - audioWidth, 0, viewWidth - imageWidth,
                    viewHeight, paint);
            // video
            paint.setColor(Color.parseColor("#0b9ebd"));
            canvas.drawRect(viewWidth - imageWidth - audioWidth - videoWidth, 0, viewWidth
                    - imageWidth - audioWidth, viewHeight, paint);
            // other
            paint.setColor(Color.parseColor("#d5edf2"));
            canvas.drawRect(viewWidth - imageWidth - audioWidth - videoWidth - otherWidth, 0,
                    viewWidth - imageWidth - audioWidth - videoWidth, viewHeight, paint);
        }

        super.onDraw(canvas);
    }

}
