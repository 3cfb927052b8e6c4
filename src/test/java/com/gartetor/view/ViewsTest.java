package com.gartetor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartetor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The popups and custom views of com.gartetor.view, driven as their screens drive them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewsTest {
    private Activity activity;
    private FrameLayout root;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void eventDialogShowsMessageAndReportsButtons() {
        final EventDialog dialog = new EventDialog(activity, "Clear?");
        dialog.showPopupWindow(root);
        dialog.setclickLisenter(new EventDialog.ClickListenerInterface() {
            @Override
            public void okdata() {
                calls.add("ok");
                dialog.dismiss();
            }

            @Override
            public void notdata() {
                calls.add("cancel");
            }
        });
        assertTrue(dialog.isShowing());
        View content = dialog.getContentView();
        assertEquals("Clear?", ((TextView) content.findViewById(R.id.event_message)).getText().toString());
        content.findViewById(R.id.cancel_bt).performClick();
        assertTrue(dialog.isShowing());
        content.findViewById(R.id.ok_bt).performClick();
        assertEquals("[cancel, ok]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmDialogReportsTheNumber() {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.showPopupWindow(root);
        EditText ed = dialog.getEdView();
        ed.setText("112");
        dialog.setclickLisenter(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void okdata(String SOS) {
                calls.add(SOS);
            }

            @Override
            public void notdata() {
                calls.add("cancel");
            }
        });
        dialog.getContentView().findViewById(R.id.ok_bt).performClick();
        assertEquals("[112]", calls.toString());
    }

    @Test
    public void numberPickerDialogReportsTheIndex() {
        NumberPickerDialog dialog = new NumberPickerDialog(activity, new String[] { "20", "21", "22" }, 1);
        dialog.showPopupWindow(root);
        dialog.setclickLisenter(new NumberPickerDialog.ClickListenerInterface() {
            @Override
            public void okdata(int position) {
                calls.add("ok" + position);
            }

            @Override
            public void notdata() {
                calls.add("cancel");
            }
        });
        dialog.getContentView().findViewById(R.id.ok_bt).performClick();
        assertEquals("[ok1]", calls.toString());
    }

    @Test
    public void rangeSeekBarReportsDragAndRelease() {
        RangeSeekBar bar = new RangeSeekBar(activity);
        root.addView(bar);
        layout(bar, 1000, 100);
        bar.setValue(150);
        assertEquals(100f, bar.getValue(), 0f);
        bar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                calls.add("change" + Math.round(leftValue) + isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                calls.add("start");
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                calls.add("stop" + Math.round(view.getValue()));
            }
        });
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 50));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 500, 50));
        assertEquals("[start, change0true, change50true, stop50]", calls.toString());
        draw(bar);
    }

    @Test
    public void pullToRefreshCallsListenerPastTheHeader() {
        PullToRefreshView view = new PullToRefreshView(activity);
        view.addView(new View(activity));
        view.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void beginToRefresh(PullToRefreshView v) {
                calls.add("refresh");
                v.headerRefreshCompleted();
            }
        });
        root.addView(view);
        layout(view, 1000, 2000);
        // A short pull does not refresh.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 40));
        assertTrue(calls.isEmpty());
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 100));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 900));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 900));
        assertEquals("[refresh]", calls.toString());
        view.headerRefreshCompleted();
    }

    @Test
    public void histogramAnimatesToItsBars() {
        HistogramView view = new HistogramView(activity);
        root.addView(view);
        layout(view, 1080, 600);
        view.setxMonths(new String[] { "1", "3", "5" });
        view.setySteps(new String[] { "5", "0" });
        int[] ani = new int[31];
        view.setAniProgress(ani);
        view.setMaxYValue(5);
        int[] progress = new int[31];
        progress[0] = 3;
        progress[30] = 9;
        view.setProgress(progress);
        view.start(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, ani[0]);
        draw(view);
    }

    @Test
    public void dashedCircularProgressAnimatesToValue() {
        DashedCircularProgress view = new DashedCircularProgress(activity);
        root.addView(view);
        layout(view, 400, 400);
        view.reset();
        view.setMax(8000L);
        view.setValue(2000L);
        view.setOnValueChangeListener(new DashedCircularProgress.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                calls.add(String.valueOf(value));
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000f, view.getValue(), 0f);
        assertEquals("2000.0", calls.get(calls.size() - 1));
        draw(view);
    }
}
