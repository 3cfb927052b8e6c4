// Stand-in for the parts of the phone's system that Robolectric leaves to its caller (see README).
package com.gartetor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the parts of the phone's system that Robolectric leaves to its caller: it starts the
 * app from its launcher intent, starts the activities and services the app asks for as Android
 * would, answers permission requests (and the overlay-permission screen) as a user who taps Allow
 * (or Deny), lets time pass, and
 * reads and taps the screen as a user does.
 */
public class PhoneHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> started = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();
    /** Intents the app sent outside itself (calls, shares, settings screens), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /** How the user answers permission requests. */
    public boolean allowPermissions = true;

    public PhoneHost() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // The phone's default alarm sound, so that ringtones of it play as on a phone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The phone's usual ring and alarm volumes (Robolectric starts every stream at 0).
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 6, 0);
        // The phone's standard Pictures folder on its shared storage.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                android.os.Environment.DIRECTORY_PICTURES).mkdirs();
        // Android creates the bound service on the first bind; every screen binds the same one.
        FitManagerService service = service(FitManagerService.class);
        shadowApp.setComponentNameAndServiceForBindService(
                new ComponentName(app, FitManagerService.class), service.onBind(new Intent()));
    }

    /** Starts the app as the launcher does and lets the given time pass. */
    public PhoneHost launch(long millis) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        return pass(millis);
    }

    /** A user who agreed to the privacy policy before starts the app and reaches the main screen. */
    public PhoneHost main() {
        new Config(app).agreePrivacypolicy();
        return launch(1500);
    }

    /**
     * Switches Bluetooth on and binds the watch as a user does: bound_watch on the main screen,
     * the permissions allowed, the watch tapped in the scan list; then lets the connection settle.
     */
    public PhoneHost bind(StandInWatch watch) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        watch.advertise();
        tap("bound_watch").pass(2000);
        return tap("device_list:0").pass(3000);
    }

    /** Opens a screen by its intent, as another app or the system would. */
    public PhoneHost start(Intent intent) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
            started.add(top());
            surfaces(top().getWindow().getDecorView(), true);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
        }
        return (T) controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets time pass on the main thread and carries out what the app asked of the system meanwhile. */
    public PhoneHost pass(long millis) {
        long step = Math.min(millis, 100);
        long done = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            done += step;
            while (settle()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        } while (done < millis);
        return this;
    }

    private boolean settle() {
        awaitAppThreads();
        Activity top = top();
        if (top != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && answered.get(top) != request) {
                answered.put(top, request);
                int[] results = new int[request.requestedPermissions.length];
                if (allowPermissions) {
                    shadowApp.grantPermissions(request.requestedPermissions);
                } else {
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // As the system's answer does, this ends the pending request, so the next one is asked too.
                ReflectionHelpers.setField(Activity.class, top, "mHasCurrentPermissionsRequest", false);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return true;
            }
        }
        Intent next = shadowApp.getNextStartedActivity();
        if (next != null) {
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                start(next);
            } else {
                outside.add(next);
                if (allowPermissions && top != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                    // The system's overlay screen: a user who allows turns the permission on and comes back.
                    ActivityController<? extends Activity> caller = stack.get(stack.size() - 1).pause().stop();
                    ShadowSettings.setCanDrawOverlays(true);
                    caller.restart();
                    deliverResult(next, Activity.RESULT_CANCELED, null, top);
                    caller.resume().visible();
                }
            }
            return true;
        }
        Intent service = shadowApp.getNextStartedService();
        if (service != null && service.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                service(type).onStartCommand(service, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                // Android destroys a finishing screen wherever it stands in the stack.
                stack.remove(i).destroy();
                return true;
            }
        }
        if (top != null && top.isFinishing()) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1).pause();
            surfaces(top.getWindow().getDecorView(), false);
            gone.stop().destroy();
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
                caller.restart();
                deliverResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent(), caller.get());
                caller.resume().visible();
            }
            return true;
        }
        return false;
    }

    /** Creates (or destroys) the surfaces of a screen's SurfaceViews, as the window system does when it shows (or hides) it. */
    private static void surfaces(View view, boolean shown) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                if (shown) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Hands a finished screen's result to the screen that started it for a result, as Android does. */
    private void deliverResult(Intent request, int resultCode, Intent result, Activity caller) {
        Object instrumentation = shadowOf(((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        Object target = ReflectionHelpers.<Map<Intent.FilterComparison, Object>>getField(instrumentation, "intentRequestCodeMap")
                .get(new Intent.FilterComparison(request));
        if (target != null && ReflectionHelpers.<Integer>getField(target, "requestCode") >= 0) {
            shadowOf(caller).receiveResult(request, resultCode, result);
        }
    }

    /**
     * Lets the threads the app started (ScanActivity's scan start, FitManagerService's contact
     * mirror) finish, up to a second each, as they do long before the next frame on a phone.
     */
    private static void awaitAppThreads() {
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            String type = threads[i].getClass().getName();
            if (type.startsWith("com.gartetor.") || type.startsWith("com.ixdenix.") || type.startsWith("com.lannevel.")) {
                try {
                    threads[i].join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** The windows on the screen, bottom first: the top activity, then its dialogs and popups. */
    public List<View> windows() {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = new ArrayList<>();
        for (View view : ReflectionHelpers.<List<View>>getField(global, "mViews")) {
            Context context = view.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            boolean below = false;
            for (Activity activity : started) {
                below |= activity != top() && (context == activity || view == activity.getWindow().getDecorView());
            }
            if (view.isShown() && !below) {
                roots.add(top() != null && view == top().getWindow().getDecorView() ? 0 : roots.size(), view);
            }
        }
        return roots;
    }

    /** The texts on the screen, one line a window, top window last. */
    public String texts() {
        StringBuilder out = new StringBuilder();
        for (View root : windows()) {
            out.append("[").append(top() != null && root == top().getWindow().getDecorView()
                    ? top().getClass().getSimpleName() : "window").append("]");
            collect(root, out);
            out.append('\n');
        }
        return out.toString();
    }

    private void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The shown view with this id name, looked for from the top window down. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no view " + idName + " on screen:\n" + texts());
    }

    /**
     * Touches as a user: a finger goes down on the shown view with that id at the given fraction
     * of its width (mid height) and lifts there, through its window; then lets a second pass.
     */
    public PhoneHost touch(String idName, float fraction) {
        View view = find(idName);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * fraction;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        return pass(1000);
    }

    /**
     * Drags as a user: a finger goes down in the middle of the shown view with that id, moves by
     * dx, dy in ten steps over 200 ms and lifts, through its window (a pull or a fling); then lets
     * a second pass.
     */
    public PhoneHost drag(String idName, float dx, float dy) {
        View view = find(idName);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int done = Math.min(step, 10);
            MotionEvent event = MotionEvent.obtain(down, down + done * 20, action, x + dx * done / 10, y + dy * done / 10, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        return pass(1000);
    }

    /**
     * Taps as a user: "name" clicks the view with that id, "name:N" the item N of that list or
     * grid, "back" presses Back. Then lets a second pass.
     */
    public PhoneHost tap(String what) {
        if (what.equals("back")) {
            top().onBackPressed();
        } else if (what.contains(":")) {
            AdapterView<?> list = (AdapterView<?>) find(what.substring(0, what.indexOf(':')));
            int position = Integer.parseInt(what.substring(what.indexOf(':') + 1));
            View item = list.getChildAt(position - list.getFirstVisiblePosition());
            // A disabled row takes no click, as on a phone.
            if (!(list.getAdapter() instanceof ListAdapter) || ((ListAdapter) list.getAdapter()).isEnabled(position)) {
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
            }
        } else {
            find(what).performClick();
        }
        return pass(1000);
    }
}
