package io.pribevex.stthomas.ui.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import io.pribevex.floorplan.Coord;
import io.pribevex.stthomas.R;

import java.util.List;

/**
*  Extension of image view for drawing and displaying routes as an overlay to the image
*/
public class RouteImageView extends ImageView {
    /**
     * Subtracted from the pin coordinate to place the end pin bitmap's top-left corner. Both are
     * reduced when the image scale is between 0 and 1.
     */
    public static final int PIN_X_OFFSET = 106;
    public static final int PIN_Y_OFFSET = 75;
    
    private List<Coord> drawPath_ = null;
    /**
     * Set after any bitmap is shown. The next setPath then re-applies the current drawable, which
     * may already carry an earlier overlay.
     */
    private boolean mapWaitingForPath_ = false;
    
    private BitmapDrawable startPointPin_, endPointPin_;
    private double imageScale_ = 1.0;
    private Coord lastCoord_;
    
    public RouteImageView(Context context) {
        super(context);
        setupView(context);
    }

    public RouteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    public RouteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }
    
    /**
     * Get the end point pin
     * @return The end point pin
     */
    public BitmapDrawable getEndPointPin() {
        return endPointPin_;
    }

    /**
     * Set the end point pin
     * @param endPointPin Resource ID
     */
    public void setEndPointPin(int endPointPin) {
        this.endPointPin_ = (BitmapDrawable)getContext().getResources().getDrawable(endPointPin);
    }

    /**
     * Get the start point pin
     * @return The start point pin
     */
    public BitmapDrawable getStartPointPin() {
        return startPointPin_;
    }

    /**
     * Set the start point pin
     * @param startPointPin Resource ID
     */
    public void setStartPointPin(int startPointPin) {
        this.startPointPin_ = (BitmapDrawable)getContext().getResources().getDrawable(startPointPin);
    }

    private void setupView(Context context) {
        // No start pin by default, so only the end pin is drawn unless setStartPointPin is called.
        endPointPin_ = (BitmapDrawable)context.getResources().getDrawable(R.drawable.turnbyturn_floating_arrow);
    }
    
    /**
     * Draws on a copy and leaves the given bitmap unchanged. Both pins go at the first coordinate;
     * later coordinates are ignored.
     */
    private BitmapDrawable drawRoute(BitmapDrawable d) {
        Bitmap b = d.getBitmap();
        Bitmap bd = Bitmap.createBitmap(b.getWidth(),
                                                            b.getHeight(),
                                                            b.getConfig());
        Canvas canvas = new Canvas(bd);        
        canvas.drawBitmap(d.getBitmap(), 0,  0, new Paint());
        
        if (drawPath_ != null && drawPath_.size() > 0) {
            lastCoord_ = drawPath_.get(0);
                        
            int sxoff = 0;
            int syoff = 0;
            Coord start = lastCoord_;
            
            if (endPointPin_ != null && drawPath_.size() > 0) {
                int exoff = PIN_X_OFFSET;
                int eyoff = PIN_Y_OFFSET;
            
                Bitmap endPointBitmap = endPointPin_.getBitmap();
                if (getImageScale() < 1 && getImageScale() > 0) {
                    
                    // Example: scale 0.5 with a 40x30 pin gives deltas 20 and 15, offsets 96 and
                    // 68 (15/2 truncates to 7), and a 20x15 pin. A scale of 1 or more, or 0 or
                    // less, leaves the pin unscaled.
                    int deltaX = (int)(endPointBitmap.getWidth()*(1.0-getImageScale()));
                    int deltaY = (int)(endPointBitmap.getHeight()*(1.0-getImageScale()));
                    exoff -= deltaX/2;
                    eyoff -= deltaY/2;
                    
                    endPointBitmap = Bitmap.createScaledBitmap(endPointBitmap, (int)(endPointBitmap.getWidth()*getImageScale()), (int)(endPointBitmap.getHeight()*getImageScale()), false);

                }
                canvas.drawBitmap(endPointBitmap,
                        (lastCoord_.getX()) - exoff,
                        (lastCoord_.getY()) - eyoff,
                        new Paint());
            }
            
            if (startPointPin_ != null && drawPath_.size() > 0) {
                // Puts the start pin's bottom centre on the coordinate; a 30-pixel-wide pin is
                // shifted left by 15.
                sxoff = (int)Math.rint(startPointPin_.getBitmap().getWidth()/2.0);
                syoff = startPointPin_.getBitmap().getHeight();

                Log.i("TEST", "Draw start point pin "+sxoff+" "+syoff);
                canvas.drawBitmap(startPointPin_.getBitmap(),
                                                start.getX() - sxoff,
                                                start.getY() - syoff,
                                                new Paint());
            
 
            }
        }
        
        return new BitmapDrawable(getResources(), bd);
    }
     
    /**
     * Set the route path
     * @param coords List of coordinates which compromis the route
     */
    public void setPath(List<Coord> coords) {
        // Keeps the caller's list reference as is.
        drawPath_ = coords;
        if (mapWaitingForPath_) {
            mapWaitingForPath_ = false;
            setImageDrawable(getDrawable());
        } else {
            invalidate();
        }
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Null or non-bitmap drawables get no overlay and leave the waiting flag unchanged.
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            super.setImageDrawable(drawable);
        } else {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            // if mapview has received map image then draw lines etc over the map image
            if (drawPath_ != null) {
                bd = drawRoute(bd);
            }
            super.setImageDrawable(bd);
            // need to await path before drawing image
            mapWaitingForPath_ = true;
        }        
    }

    /**
     * Get the scale to apply to the image
     * @return Scale factor
     */
    public double getImageScale() {
        return imageScale_;
    }

    /**
     * Set the scale factor for the image
     * @param imageScale_ Scale factor
     */
    public void setImageScale(double imageScale_) {
        // Only the end pin's size and offsets depend on this value.
        this.imageScale_ = imageScale_;
    }
}
