/*
 * Collects app-wide helpers behind a lazily created singleton. It maps Retrofit failures onto
 * ApiException kinds, draws arc and bar progress widgets into new bitmaps, converts dp to pixels,
 * checks connectivity and trims empty borders off bitmaps. Both widget methods draw in the same
 * order: a track in colorNavigationDivider first, then the filled part in the given color over it,
 * then an optional label.
 */
package com.obrazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.obrazo.R;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

public class Utils {

    public enum ProgressType {SMALL, SMALL_LONG, MIDDLE, BIG}

    /**
     * Volatile so that a thread passing the unlocked check in getInstance sees a fully constructed
     * instance.
     */
    public static volatile Utils instance;

    public String iso;

    public Utils() {
        // Rejects any construction after the singleton exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static Utils getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (Utils.class) {
                if (instance == null) instance = new Utils();
            }
        }
        return instance;
    }

    public static ApiException throwableToException(Throwable throwable) {
        // An HttpException carries the response, so its request URL and status go into an HTTP
        // kind; IOExceptions become NETWORK and anything else UNEXPECTED.
        if (throwable instanceof HttpException) {
            Response response = ((HttpException) throwable).response();
            return ApiException.httpError(response.raw().request().url().toString(), response);
        }
        if (throwable instanceof IOException) {
            return ApiException.networkError((IOException) throwable);
        }
        return ApiException.unexpectedError(throwable);
    }

    public Bitmap getArcProgressWidget(int bitmapSize, Context context, double progress, @ColorInt final int color) {

        final int bitmapWidth = bitmapSize;
        final int bitmapHeight = bitmapSize;

        // Sizes are tuned for a 500-pixel bitmap and scaled from there; at 250 px the scale of 0.5
        // gives a stroke of 37, a margin of 3 and a font size of 55.
        float scale = bitmapSize / 500f;

        final int strokeWidth = (int) (75 * scale);
        final int margin = (int) (7 * scale);
        final int fontSize = (int) (110 * scale);
        // Canvas angles run clockwise from 3 o'clock, so the arc starts at lower left, passes over
        // the top and ends at 50 degrees, leaving an 85-degree gap at the bottom.
        final float startAngle = 135;
        final float sweepAngle = 275;

        final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(fontSize);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.sfregular));

        final RectF arcRect = new RectF();
        // Insetting by margin plus half the stroke keeps the thick stroke inside the bitmap; at
        // 500 px the rect spans 44 to 456 on both axes.
        arcRect.set(margin + (strokeWidth / 2), margin + (strokeWidth / 2), bitmapWidth - margin - (strokeWidth / 2), bitmapHeight - margin - (strokeWidth / 2));
        final Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorNavigationDivider));
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);

        arcPaint.setColor(color);

        // Progress is read on a 0 to 10 scale: 5.0 sweeps 137.5 degrees, half the track, and
        // values over 10 run past the track's end.
        double arcAngle = sweepAngle * progress / 10.0;
        canvas.drawArc(arcRect, startAngle, (float) arcAngle, false, arcPaint);

        // ascent is negative, so subtracting it moves the baseline below the centre and roughly
        // centres the digits vertically; subtracting margin lifts them slightly.
        float yPos = (output.getHeight() - textPaint.ascent()) / 2f - margin;
        // The label has two decimals and uses the default locale, so its decimal separator follows
        // Locale.setDefault.
        canvas.drawText(String.format("%.2f", progress), output.getWidth() / 2, yPos, textPaint);

        return output;

    }

    public Bitmap getLineProgressWidget(Context context, double progress, @ColorInt final int color, double maxValue, ProgressType progressType) {

        int bitmapWidth;
        final int bitmapHeight;

        // Widths are fractions of the screen width and heights are fixed dp values; any type other
        // than SMALL_LONG, SMALL or MIDDLE, including BIG, takes the largest size.
        if (progressType == ProgressType.SMALL_LONG) {
            bitmapWidth = context.getResources().getDisplayMetrics().widthPixels;
            bitmapHeight = dpToPx(context, 12);
        } else if (progressType == ProgressType.SMALL) {
            bitmapWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.35);
            bitmapHeight = dpToPx(context, 5);
        } else if (progressType == ProgressType.MIDDLE) {
            bitmapWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.45);
            bitmapHeight = dpToPx(context, 18);
        } else {
            bitmapWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.68);
            bitmapHeight = dpToPx(context, 35);
        }

        // The stroke equals the bitmap height, so the round-capped line fills the bitmap
        // vertically; start and stop are inset by half the stroke so the caps stay inside.
        final int strokeWidth = bitmapHeight;

        final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        int startX = strokeWidth / 2;
        int startY = strokeWidth / 2;

        int stopX = bitmapWidth - (strokeWidth / 2);

        final Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorNavigationDivider));
        canvas.drawLine(startX, startY, stopX, startY, arcPaint);
        arcPaint.setColor(color);

        // The fill end is stopX scaled by progress over maxValue; for stopX 300 and progress 3 of
        // 4 it ends at x 225.
        int progressWidth = (int) (stopX * progress / maxValue);
        // Past the start point a normal line is drawn. A positive width at or before the start
        // point draws a near-zero-length line, which the round cap turns into a dot one stroke
        // wide. Zero or negative progress draws no fill.
        if (progressWidth > strokeWidth / 2) {
            canvas.drawLine(startX, startY, progressWidth, startY, arcPaint);
        } else if (progressWidth > 0 && progressWidth <= strokeWidth / 2) {
            // draw a small part of line
            canvas.drawLine(startX, startY, startY + 0.001f, startY, arcPaint);
        }

        // Only BIG gets a percentage label, drawn in white at half the bar height near the bar's
        // left end.
        if (progressType == ProgressType.BIG) {

            final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(startY);
            textPaint.setColor(Color.parseColor("#FFFFFF"));
            textPaint.setTypeface(ResourcesCompat.getFont(context, R.font.sfregular));
            textPaint.setTextAlign(Paint.Align.LEFT);

            // Rounds to a whole percent, so 3 of 4 gives 75; a result of 0 suppresses the label.
            int progressInPercents = (int) Math.round(100 * progress / maxValue);

            if (progressInPercents != 0) {
                canvas.drawText(progressInPercents + "%", startY / 2, startY + (startY / 3), textPaint);
            }

        }

        return output;

    }

    public static int dpToPx(Context context, float dips) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 5 dp at
        // density 1.5 is 7.5, giving 8.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the method returns false instead of dereferencing null.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Crops to the box around non-zero pixels, so fully transparent black counts as empty. Each
     * pass searches only inside bounds already found; largeX and largeY end just past the last
     * non-zero column and row. A bitmap with no non-zero pixel keeps its full size.
     */
    public Bitmap trim(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        int smallX=0;
        int largeX=imgWidth;
        int smallY=0;
        int largeY=imgHeight;

        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        // Scans columns left to right; the first column holding any non-zero pixel sets smallX.
        outerloop:
        //Get smallX
        for(int x=0; x < bmp.getWidth(); x++){
            for(int y=0; y < bmp.getHeight(); y++){
                // pixels is row-major, so x + y * width addresses column x of row y.
                int pixel = pixels[x + (y * bmp.getWidth())];
                if(pixel != 0){
                    smallX=x;
                    break outerloop;
                }
            }
        }

        // Scans rows from the top over columns from smallX onward; the first row with a non-zero
        // pixel sets smallY.
        outerloop:

        //Get smallY
        for(int y=0; y < bmp.getHeight() ; y++){
            for(int x=smallX; x < bmp.getWidth(); x++){
                int pixel = pixels[x + (y * bmp.getWidth())];
                if(pixel != 0){
                    smallY=y;
                    break outerloop;
                }
            }
        }

        // Scans columns from the right down to smallX over rows from smallY onward; the first hit
        // sets largeX one past it.
        outerloop:
        //Get largeX
        for(int x=bmp.getWidth()-1; x >= smallX; x--){
            for(int y=bmp.getHeight()-1; y >= smallY; y--){
                int pixel = pixels[x + (y * bmp.getWidth())];
                if(pixel != 0){
                    largeX=x+1;
                    break outerloop;
                }
            }
        }

        // Scans rows from the bottom down to smallY over columns from smallX onward; the first hit
        // sets largeY one past it.
        outerloop:
        //Get largeY
        for(int y=bmp.getHeight()-1; y >= smallY; y--){
            for(int x=bmp.getWidth()-1; x >= smallX; x--){
                int pixel = pixels[x + (y * bmp.getWidth())];
                if(pixel != 0){
                    largeY=y+1;
                    break outerloop;
                }
            }
        }

        // For a 10 by 10 bitmap whose only non-zero pixel is at (3, 4), the bounds are 3, 4, 4 and
        // 5, giving a 1 by 1 crop.
        bmp = Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX, largeY - smallY);

        return bmp;

        }


}
