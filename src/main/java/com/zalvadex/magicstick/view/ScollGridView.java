/*
 * Grid that measures each drag from its touch-down point and reports a vertical drag beyond 350
 * pixels to an InvalidTouchListener, while still passing every event to normal GridView handling.
 */
package com.zalvadex.magicstick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ScollGridView extends GridView {

    public ScollGridView(Context context) {
        super(context);

    }

    public ScollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float downX,downY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                // Records the starting point that later move events are measured against.
                downX=event.getX();
                downY=event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int y=(int)event.getY();
                int x=(int)event.getX();
                float dy=y-downY;
                float dx=x-downX;
                // The limit is in raw pixels: with a down at y 100, a move at y 460 gives dy 360
                // and is reported.
                if(Math.abs(dy)>350f){
                    // Calls the listener without a null check, so
                    // setOnTouchInvalidPositionListener must be called before such a drag can
                    // happen.
                    listener.onInvalidTouch();
                }else{
                    return super.onTouchEvent(event);
                }
                // After the report, the event still reaches the super call below.
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnTouchInvalidPositionListener(InvalidTouchListener listener){
        this.listener=listener;
    }

    private InvalidTouchListener listener;

    public interface InvalidTouchListener{
        public abstract void onInvalidTouch();

    }
}
