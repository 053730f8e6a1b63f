/*
 * Job that restarts FloatWindowService each time it runs. On SMARTISAN devices it relies on the
 * service's static running flag; elsewhere it honours the jobservice_auto_open preference and asks
 * the system whether the service is running. On HUAWEI it schedules a further job under an
 * incremented id. On system versions starting with "7" it reschedules itself with a fixed 3-second
 * delay and deadline. Each job is finished later through a handler message rather than inside
 * onStartJob.
 */
package com.zalvadex.magicstick.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.utils.LogUtils;
import com.zalvadex.magicstick.utils.MagicStickUtils;
import com.zalvadex.magicstick.utils.PrefsHelper;

@SuppressLint("NewApi")
public class JobSchedulerService extends JobService {
	private JobScheduler jobScheduler;
	private JobInfo.Builder jobInfoBuilder;
	private int jobId;

	/**
	 * Finishes the job whose parameters travel in msg.obj, without requesting a reschedule.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			jobFinished((JobParameters) msg.obj, false);
			return true;
		}
	});

	public JobSchedulerService(){
		// Read from preferences, default 1, when the system creates the service; it also serves as
		// the handler message code.
		jobId = (Integer) PrefsHelper.getValue(MoApplication.getInstance(), "jobservice_random",1);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		LogUtils.debug("JobSchedulerService", "start");

		boolean auto_open = (boolean) PrefsHelper.getValue(this, "jobservice_auto_open",true);
		if ("SMARTISAN".equals(MoApplication.getInstance().getDeviceManufacturer().toUpperCase())) {
			LogUtils.debug("mno","测试服务重启:" + FloatWindowService.isRunning );
			if(!FloatWindowService.isRunning)
				startService(new Intent(this, FloatWindowService.class));
		} else if(auto_open && !MagicStickUtils.isServiceRunning(getApplicationContext(), "com.zalvadex.magicstick.service.FloatWindowService")) {
			startService(new Intent(this, FloatWindowService.class));
			if("HUAWEI".equals(MoApplication.getInstance().getDeviceManufacturer().toUpperCase())) {
				// The increment stays in this instance's field and is not written back to
				// preferences.
				jobId += 1;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					MagicStickUtils.scheduleJob(
							(JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE), jobId);
				}
			}
		}

		if (MoApplication.getInstance().getSystemVersion().startsWith("7")) {
			LogUtils.debug("JobSchedulerService", "重新调度");

			if (jobScheduler == null)
				jobScheduler = (JobScheduler) MoApplication.getInstance().getSystemService(JOB_SCHEDULER_SERVICE);

			if (jobInfoBuilder == null) {
				jobInfoBuilder = new JobInfo.Builder(jobId,
						new ComponentName(MoApplication.getInstance().getPackageName(), JobSchedulerService.class.getName()));
			}

			jobInfoBuilder.setPersisted(true);
			jobInfoBuilder.setMinimumLatency(3000);
			jobInfoBuilder.setOverrideDeadline(3000);
			// Cancelling first drops any pending job with this id before the new one is queued.
			jobScheduler.cancel(jobId);
			jobScheduler.schedule(jobInfoBuilder.build());
		}

		messageHandler.sendMessage(Message.obtain(messageHandler, jobId, params));

		// True means the job keeps running until jobFinished, which the queued message calls after
		// this method returns.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Removes the pending finish message; false asks the system not to reschedule.
		messageHandler.removeMessages(jobId);
		return false;
	}

}
