package eu.jalvirix.cordless.ui.swipe.widgets;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A Fragment to be used for displaying a MapView. On API levels below 16 it
 * sets the background of all SurfaceViews inside its view to be transparent.
 *
 */
public class MapFragmentHack extends SupportMapFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Only runs on API levels below 16. From 16 on, the view is returned untouched.
        if (Build.VERSION.SDK_INT < 16)
        {
            clearSurfaceBackgrounds((ViewGroup) v);
        }
        return v;
    }

    /**
     * Recurses into nested groups, so SurfaceViews at any depth get a transparent background.
     * Other views are left alone.
     */
    private void clearSurfaceBackgrounds(ViewGroup parent)
    {
        // Go over all the children and clear the background of any SurfaceViews.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View v = parent.getChildAt(i);
            if (v instanceof ViewGroup)
            {
                clearSurfaceBackgrounds((ViewGroup) v);
            }
            else if (v instanceof SurfaceView)
            {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
