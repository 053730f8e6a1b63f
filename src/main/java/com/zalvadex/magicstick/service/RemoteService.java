package com.zalvadex.magicstick.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalvadex.magicstick.aidl.IRemoteService;
import com.zalvadex.magicstick.utils.LogUtils;

/**
 * Keep-alive twin of FloatWindowService. Each service binds the other; when one binding drops,
 * the survivor starts the other service again and rebinds it with the same connection.
 */
public class RemoteService extends Service {
    private RemoteBinder binder;
    private LocalConnection localConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new RemoteBinder();
        if (localConnection == null) {
            localConnection = new LocalConnection();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        bindService(new Intent(this, FloatWindowService.class), localConnection,
                Context.BIND_IMPORTANT);
        return START_STICKY;
    }

    /**
     * FloatWindowService binds here without starting the service first, so the bind back to it is
     * made here as well.
     */
    @Override
    public IBinder onBind(Intent intent) {
        bindService(new Intent(this, FloatWindowService.class), localConnection,
                Context.BIND_IMPORTANT);
        return binder;
    }

    /**
     * Watches FloatWindowService. When the binding drops, it starts the service and binds it
     * again with the same connection.
     */
    class LocalConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtils.debug("RemoteService", "本地服务被干掉了");
            startService(new Intent(RemoteService.this, FloatWindowService.class));
            bindService(new Intent(RemoteService.this, FloatWindowService.class),
                    localConnection, Context.BIND_IMPORTANT);
        }
    }

    /**
     * Binder returned from onBind.
     */
    class RemoteBinder extends IRemoteService.Stub {
        @Override
        public String getServiceInfo() {
            return RemoteService.class.getName();
        }
    }
}
