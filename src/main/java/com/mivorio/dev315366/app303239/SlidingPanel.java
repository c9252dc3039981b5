/*
 * A LinearLayout that, while it is inflated, reads an animation duration from its SlidingPanel
 * styleable attributes and loads the fade animation. The panel starts closed, and each instance
 * creates its own animation listener, bound to the panel.
 */
package com.mivorio.dev315366.app303239;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    private int       duration = 300;
    private boolean   isOpen   = false;
    private Animation animation = null;
        
    //
    // Constructor
    // Called by the inflator
    //
    public SlidingPanel( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        
        // Default style attribute and default style resource are both 0, so only the XML
        // attributes and the theme supply values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
             
        // Index 0 of the SlidingPanel styleable; 300 ms is used when the attribute is absent.
        duration = a.getInt( 0, 300 );
        
        // The TypedArray must be recycled once the values are read and must not be used
        // afterwards.
        a.recycle();

        // Load the animation resource
        animation = AnimationUtils.loadAnimation( context, R.anim.fade );
        
        String message = "SlidingPanel construct isOpen: " + isOpen;
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before duration
     * and animation are set.
     */
    Animation.AnimationListener animationListener = new PanelAnimationListener( this );
}
