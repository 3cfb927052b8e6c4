/*
 * Starts the main screen and waits for FitManagerService's repeating WatchTask to schedule a
 * JobScheduler job for WatchService and to start that service. It then calls WatchService's job
 * and command entry points directly and checks that each one starts FitManagerService. The started
 * helper scans the shadow application's started-service intents by component class name.
 */
package com.gartetor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gartetor.standin.PhoneHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FitManagerService's WatchTask keeps WatchService scheduled and running, which starts FitManagerService. */
@RunWith(RobolectricTestRunner.class)
public class WatchServiceTest {

    @Test
    public void watchTaskSchedulesAndStartsWatchServiceWhichStartsFitManagerService() throws InterruptedException {
        PhoneHost phone = new PhoneHost().main();
        JobScheduler jobs = (JobScheduler) phone.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // WatchTask runs on FitManagerService's timer every 3 s of real time.
        for (int i = 0; i < 200 && !(scheduled(jobs) && started(phone, WatchService.class)); i++) {
            // At most 200 rounds of 100 ms, about 20 s of real time, with the main looper idled
            // each round so posted work runs.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(WatchService.class.getName(), job.getService().getClassName());
        assertTrue(started(phone, WatchService.class));

        WatchService watchService = phone.service(WatchService.class);
        // Clearing before each call lets started see only the start that this call makes.
        shadowOf(phone.app).clearStartedServices();
        // Returning false tells JobScheduler that no work is left running, yet the call still
        // starts FitManagerService.
        assertFalse(watchService.onStartJob(null));
        assertTrue(started(phone, FitManagerService.class));
        shadowOf(phone.app).clearStartedServices();
        watchService.onStartCommand(new Intent(phone.app, WatchService.class), 0, 1);
        assertTrue(started(phone, FitManagerService.class));
    }

    private static boolean scheduled(JobScheduler jobs) {
        return !jobs.getAllPendingJobs().isEmpty();
    }

    private static boolean started(PhoneHost phone, Class<?> service) {
        for (Intent intent : shadowOf(phone.app).getAllStartedServices()) {
            // Intents without a component are skipped, since only explicit intents name a class.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }
}
