/*
 * A View.DragShadowBuilder subclass that overrides the shadow size and drawing callbacks and holds
 * a Drawable field; none of its bodies contain statements.
 */
package com.tortevan.logomaker;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CustomShadow extends View.DragShadowBuilder
{
    private Drawable shadow;

    public CustomShadow(View v)
    {
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch)
    {
    }

    @Override
    public void onDrawShadow(Canvas canvas)
    {
    }
}
