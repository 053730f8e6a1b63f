package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

/**
 * Polls every 2 seconds for a foreground process whose package name contains "packageinstaller".
 * Publishes 100 when it appears and 200 when it leaves.
 */
public class InstallerWatcher extends AsyncTask<Void, Integer, Void> {

    Context context;
    private boolean installing = false;

    public InstallerWatcher(Context context) {
        this.context = context;

    }

    @Override
    protected Void doInBackground(Void... voids) {
        while (true) {
            // Cancellation is checked only here, between polls.
            if (isCancelled()) {
                break;
            }
            if (isInstallerForeground()) {
                installing = true;
                publishProgress(100);
                // While the installer stays in front, checks again every 400 ms; cancellation is
                // not checked inside this loop.
                while (installing) {
                    if (isInstallerForeground()) {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        installing = false;
                        publishProgress(200);
                        break;
                    }
                }
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
        return null;
    }

    public boolean isInstallerForeground() {
        List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
        for (AndroidAppProcess process : processes) {
            if (process.getPackageName().contains("packageinstaller")) {
                if (process.foreground) {
                    return true;
                }
            }
        }
        return false;
    }
}
