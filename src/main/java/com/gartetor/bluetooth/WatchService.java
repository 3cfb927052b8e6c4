/*
 * A JobService that is also started directly. A start command and a job run each start
 * FitManagerService. scheduleService registers a persisted periodic job for this class under one
 * fixed id. isServiceWork checks by class name whether a service is in the running-services list.
 */
package com.gartetor.bluetooth;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class WatchService extends JobService {
    private static final String TAG = WatchService.class.getSimpleName();
    private static final int JOB_ID = 1000;

    public WatchService() {
    }

    private void connectDevice(){

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e(TAG, "WatchService onStartCommand " + this.toString());
        startService(new Intent(this, FitManagerService.class));
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "WatchService onCreate " + this.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "WatchService onDestroy " + this.toString());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e(TAG, "WatchService onStartJob "+this.toString());
        startService(new Intent(this, FitManagerService.class));
       // false reports that the work finished inside this call, so the job ends at once.
       return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e(TAG, "WatchService onStopJob");
        // false means the job is not rescheduled when the system stops it.
        return false;
    }

    public static void scheduleService(Context context) {
    	      JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    	      JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(JOB_ID,
    	          new ComponentName(context.getPackageName(), WatchService.class.getName()));
    	      jobInfoBuilder.setPersisted(true);
    	      // On API 24 and later the platform raises periods under 15 minutes to that minimum.
    	      jobInfoBuilder.setPeriodic(30000);
    	      // Cancelling first leaves at most one job with JOB_ID.
    	      jobScheduler.cancel(JOB_ID);
    	      jobScheduler.schedule(jobInfoBuilder.build());
    }
    public static boolean isServiceWork(Context mContext,String serviceName) {  
        boolean isWork = false;  
        ActivityManager myAM = (ActivityManager) mContext  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        // Checks at most 100 running services. From API 26 the list holds only the caller's own
        // services.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(100);  
        if (myList.size() <= 0) {  
            return false;  
        }  
        for (int i = 0; i < myList.size(); i++) {  
            String mName = myList.get(i).service.getClassName().toString();  
            if (mName.equals(serviceName)) {  
                isWork = true;  
                break;  
            }  
        }  
        return isWork;  
    }  
}
