/*
 * Builds one list row per route step: it inflates a fresh row layout, sets the step's text,
 * prepares the photo's overlay pin through updateArrows, then loads the photo with Picasso. The
 * photo comes from a bundled raw resource if its name, derived from the image URL, resolves;
 * otherwise it is downloaded from the URL. Picasso error callbacks record the step in
 * failedImageLoads_, so later rows for that step show the no-image drawable and an empty overlay
 * path instead of loading again.
 */
package io.pribevex.stthomas.ui.route;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.pribevex.floorplan.Coord;
import io.pribevex.floorplan.RouteStep;
import io.pribevex.stthomas.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
*  Array adapter for displaying route steps through images etc
*/
public class RouteArrayAdapter extends ArrayAdapter<RouteStep> {
    private Activity context_;
    /**
     * Steps whose image load reported an error; only the presence of a key is checked, and the
     * stored value is always true.
     */
    private Map<RouteStep, Boolean> failedImageLoads_ = new HashMap<RouteStep, Boolean>();

    /**
     * Constructor
     * @param context Current activity
     * @param objects List of route steps
     */
    public RouteArrayAdapter(Activity context, List<RouteStep> objects) {
        super(context, R.layout.list_item_route_step, objects);
        context_ = context;
    }

    private int toPx(float f) {
        // Converts density-independent pixels to pixels, truncating; at density 2.0, 10 becomes
        // 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f,
                getContext().getResources().getDisplayMetrics());
    }
    
    private boolean imageLoadFailed(RouteStep step) {
        return failedImageLoads_.get(step) != null;
    }
    
    private void updateArrows(RouteStep step, View v) {
        RouteImageView navPhoto = (RouteImageView)v.findViewById(R.id.directionImage);
        
        ImageView mapPin = (ImageView)v.findViewById(R.id.mapPin);
        mapPin.setVisibility(View.GONE);

        // if image available display path
        if (step.getImageUrl() != null && !imageLoadFailed(step) && step.getPinCoord() != null && step.getPinCoord().getX() > 0) {
            // create path for marker
            navPhoto.setImageScale(step.getScale());
            // Straight is the default, so any direction other than 1 or 2 keeps it.
            navPhoto.setEndPointPin(R.drawable.vumc_straight);
            // direction 1 turns left, 2 turns right
            if (step.getDirection() == 1) {
                navPhoto.setEndPointPin(R.drawable.vumc_left);
            } else if (step.getDirection() == 2){
                navPhoto.setEndPointPin(R.drawable.vumc_right);
            }
            int x = step.getPinCoord().getX();
            int y = step.getPinCoord().getY();
            // A one-point path: RouteImageView draws the end pin at this point, shifted by its
            // fixed pin offsets and shrunk when the scale is between 0 and 1.
            navPhoto.setPath(Arrays.asList(new Coord(x,y)));
        }
        if (imageLoadFailed(step) || step.getImageUrl() == null) {
            // A non-null empty path still makes the view copy the bitmap, but no pin is drawn.
            navPhoto.setPath(Collections.EMPTY_LIST);            
        }                
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RouteStep step = getItem(position);
        
        // A new row is inflated on every call, so each RouteImageView starts with no path and the
        // default floating-arrow pin.
        View view = context_.getLayoutInflater().inflate(
                R.layout.list_item_route_step, null);
        
        TextView text = (TextView) view.findViewById(R.id.directionStep);        
        text.setText(step.getText());
        
        final ImageView pic = (ImageView)view.findViewById(R.id.directionImage);
        RelativeLayout images = (RelativeLayout)view.findViewById(R.id.directionImages);
        ImageView pin = (ImageView)view.findViewById(R.id.mapPin);
        images.setVisibility(View.VISIBLE);
        pic.setVisibility(View.VISIBLE);
        pin.setVisibility(View.GONE);
        
        // Runs before the image is set, so the path is already stored when Picasso hands over the
        // placeholder or the photo, and the pin is drawn onto that bitmap.
        updateArrows(step, view);
        if (imageLoadFailed(step)) {
            pic.setImageDrawable(context_.getResources().getDrawable(R.drawable.turnbyturn_no_image_available));
        } else if (step.getImageUrl() != null){
            String mDrawableNameForOldModel = step.getImageUrl();
            
            // The file name loses its extension, whatever it is. Example: ".../Floor-2-0-525.jpg"
            // becomes "Floor_2_0_525", then "floor_2_0_250".
            mDrawableNameForOldModel = mDrawableNameForOldModel.substring(mDrawableNameForOldModel.lastIndexOf("/") + 1);
            mDrawableNameForOldModel = (mDrawableNameForOldModel.contains(".") ? mDrawableNameForOldModel.substring(0, mDrawableNameForOldModel.lastIndexOf(".")) : mDrawableNameForOldModel).replace("-", "_");                
            mDrawableNameForOldModel=mDrawableNameForOldModel.replace("0_525", "0_250");
            mDrawableNameForOldModel = mDrawableNameForOldModel.toLowerCase();
            // getIdentifier returns 0 when no raw resource has this name, which selects the
            // download branch below.
            int resId = context_.getResources().getIdentifier(mDrawableNameForOldModel, "raw", context_.getPackageName());
            
            // A bundled image is resized to 525 by 394; a downloaded one is not resized.
            if (resId != 0) {
                // image cached
                Picasso.with(context_).load(resId).placeholder(R.drawable.turnbyturn_downloading_image).resize(525, 394).error(R.drawable.turnbyturn_no_image_available).into(pic,  new Callback() {
                    @Override
                    public void onSuccess() {
                        pic.setBackgroundDrawable(null);
                        }
    
                    @Override
                    public void onError() {
                        // The current row already shows the error drawable; this entry affects
                        // only later getView calls for the step.
                        failedImageLoads_.put(step, true);
                    }
                });                
            } else {                                                 
                Picasso.with(context_).load(step.getImageUrl()).placeholder(R.drawable.turnbyturn_downloading_image).error(R.drawable.turnbyturn_no_image_available).into(pic,  new Callback() {
                    @Override
                    public void onSuccess() {
                        pic.setBackgroundDrawable(null);
                        }
    
                    @Override
                    public void onError() {
                        failedImageLoads_.put(step, true);
                    }
                });
            }
        } else {
            // With no URL and no recorded failure, the whole image area is hidden.
            images.setVisibility(View.GONE);
        }
        
        return view;
    }



}
