/*
 * Application subclass that holds the screen-capture permission result, its result code and the
 * MediaProjectionManager, so other components can fetch them later through getInstance.
 */
package com.zalvadex.magicstick.activity;

import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public class ShotApplication extends Application {

    /**单例实例*/
    private static ShotApplication instance;
    /**
     * The result Intent and resultCode are kept together, because both are needed to obtain a
     * MediaProjection from the manager.
     */
    private Intent projectionData;
    private MediaProjectionManager projectionManager;
    private int resultCode;

    /**
     * 获得单例实例
     */
    public static synchronized ShotApplication getInstance() {
        if(instance == null){
            instance = new ShotApplication();
        }
        return instance;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setProjectionData(Intent intent){
        this.projectionData = intent;
    }

    public void setProjectionManager(MediaProjectionManager manager){
        this.projectionManager = manager;
    }

    public Intent getProjectionData(){
        return projectionData;
    }

    public MediaProjectionManager getProjectionManager(){
        return projectionManager;
    }
}
