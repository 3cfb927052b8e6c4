/*
 * Shows a step-tracking screen with three parts: a three-cell summary grid (distance, time, kcal),
 * a two-page ViewPager (a goal/steps fragment and a chart fragment), and a one-row strip of seven
 * dates that can be tapped or swiped. Live frames from the bound FitManagerService arrive in
 * onceDataReceived, which saves them to Config and posts a message so refreshTodayView redraws
 * from Config on mHandler's thread. Past days come from the service's database, through
 * getHistoryData for one day or week_lay for a whole week. currIndex, selectPostion, dayNumbers
 * and dateAdapter are shared state that the tap, swipe, page and button paths read before deciding
 * between a day query and a week query. The constructor computes today's week row before onCreate
 * builds the views, and getCurrent rolls that row across month ends.
 */
package com.gartetor.sport;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.gartetor.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.permissiongen.PermissionFail;
import com.gartetor.permissiongen.PermissionGen;
import com.gartetor.permissiongen.PermissionSuccess;
import com.gartetor.sport.fragmen.SportAicFragment;
import com.gartetor.sport.fragmen.SportChartFragment;
import com.gartetor.ui.ParamsSettingActivity;
import com.gartetor.util.Conver;
import com.gartetor.util.SpecialCalendar;
import com.gartetor.util.Tools;
import com.gartetor.util.Util;
import com.gartetor.view.DateAdapter;
import com.gartetor.view.MyFragmentPagerAdapter;
import com.gartetor.view.PullToRefreshView;
import com.gartetor.view.WeekDialog;
import com.lannevel.pripheral.AnywayEventWatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener, the service callback target, the pull-to-refresh listener, a
 * Handler.Callback and the gesture listener for the date strip, so every one of these events lands
 * on this single activity instance and its shared fields.
 */
public class SportActivity extends FragmentActivity implements View.OnClickListener,
        FitManagerService.ServiceCallBack, PullToRefreshView.OnHeaderRefreshListener, Handler.Callback,
        GestureDetector.OnGestureListener {
    private static String TAG = "ZzL";
    private static final String Tag ="sportactivity" ;
    /**
     * These three codes are matched against msg.arg1, not msg.what, by handleMessage(Message)
     * further down.
     */
    private final static int MSG_TOAST = 1;
    private final static int MSG_ACTION_CCALLBACK = 2;
    private final static int MSG_CANCEL_NOTIFY = 3;
    private static int jumpWeek = 0;
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    static int[] weeks = new int[]{0, 1, 2, 3, 4, 5, 6};
    /**
     * A Calendar that time_lay and queryDayData share. They overwrite only year, month and day,
     * and then compare just the yyyy-MM-dd text, so the time-of-day fields left over from creation
     * have no effect.
     */
    private Calendar mCal = Calendar.getInstance();
    /**
     * Binds to the manager service in onCreate. fit_service is set only by
     * FitService.serviceConnected and is cleared on disconnect, so it stays null until the
     * connection exists. week_lay and getHistoryData call it directly, so they need the connection
     * to be made first.
     */
    public FitService service_wapper;
    public FitManagerService fit_service = null;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private ImageView view1;
    private ImageView view2;
    private SportChartFragment chartFragment;
    private SportAicFragment aicFragment;
    private MyFragmentPagerAdapter mfadapter;
    private Calendar curCalDate;
    /**
     * Two message codes that mHandler dispatches by msg.what; they are separate from the arg1
     * codes above.
     */
    private final static int MSG_SPORT_TODAY_DATA_REFRESHED = 0;
    private final static int MSG_STOP_REFRESHED = 4;
    private ArrayList<FitManagerService.OneDaySportInfo> daySportInfos = new ArrayList<FitManagerService.OneDaySportInfo>();
    private List<Map<String, FitManagerService.OneDaySportInfo>> weekSportInfos = new ArrayList<Map<String, FitManagerService.OneDaySportInfo>>();
    /**
     * The chart lists that week_lay fills. xRawDatas gets one MM-dd label per day. ydatalist gets
     * one value per record returned, in thousands of steps, or 0.0 for a day with no record.
     */
    private ArrayList<Double> ydatalist = new ArrayList<Double>();
    private ArrayList<String> xRawDatas = new ArrayList<String>();
    /**
     * SimpleAdapter keys: each map's "title" goes to R.id.title_name and its "data" goes to
     * R.id.center_data in sport_grid_item.
     */
    private String[] from = {"title", "data"};
    private int[] to = {R.id.title_name, R.id.center_data};
    private List<SportBean> sportlist = new ArrayList<SportBean>();
    private String today;
    /**
     * getData fills this once, with three strings. Its size then sets how many rows
     * refreshTodayView, refreshDayView and weekRef build, so the lists they read must have at
     * least that many entries.
     */
    private List<String> content = new ArrayList<String>();
    /**
     * The backing list of every SimpleAdapter set on sportgrid. Each refresh clears it and
     * rebuilds it before a new adapter is attached.
     */
    private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
    private PullToRefreshView mPullToRefreshView;
    /**
     * The week summary in grid order: distance, time, kcal. init fills it with zeros and week_lay
     * rebuilds it.
     */
    private List<String> weekcontent = new ArrayList<String>();
    private String week;
    private int weekhour;
    private int weekmin;
    private float weekdis;
    private float weekcal;

    /**
     * The last values parsed in onceDataReceived; Config holds the copy that the views actually
     * read.
     */
    private long steps;
    private long goal;
    private int walkHours;
    private int walkMins;
    private double disKm;
    private double disMiles;
    private double kcal;

    private boolean isStart;


    private ViewFlipper flipper1 = null;
    private GridView gridView = null;
    private DateAdapter dateAdapter;
    private GestureDetector gestureDetector = null;
    private GridView sportgrid;
    private TextView tvDate;
    /**
     * Calendar state filled in by the constructor from the system date and SpecialCalendar;
     * year_c, month_c and day_c are today and week_c is today's row within the month.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private int week_c = 0;
    private int week_num = 0;
    private String currentDate = "";
    private int daysOfMonth = 0;
    private int dayOfWeek = 0;
    private int weeksOfMonth = 0;
    private SpecialCalendar sc = null;
    private boolean isLeapyear = false;

    /**
     * The selected column (0 to 6) of the date strip. It is kept across swipes, so a new week
     * opens on the same weekday column.
     */
    private int selectPostion = 0;

    /**
     * Day-of-month strings for the seven columns, taken from the current DateAdapter. They are
     * indexed by column and parsed with Integer.valueOf, so they must stay in step with
     * dateAdapter after each rebuild.
     */
    private String[] dayNumbers = new String[7];
    /**
     * The Handler is bound to the looper of the thread that builds the activity, so refreshTodayView
     * and stoprefresh run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_STOP_REFRESHED comes in 5000 ms after a refresh request has been sent, from
            // onResume or beginToRefresh, and closes the pull header whether or not data arrived.
            switch (msg.what) {
                case MSG_SPORT_TODAY_DATA_REFRESHED:
                    refreshTodayView();
                    break;
                case MSG_STOP_REFRESHED:
                    stoprefresh();
                    break;
            }
        }
    };
    private Config mConfig;
    /**
     * Counts the rows a month spans in a seven-column grid: the days plus the leading cells before
     * the 1st, rounded up to a whole number of weeks. For example, 31 days with 3 leading cells
     * gives 34, and 34 / 7 = 4 with remainder 6, so 5 rows. It also stores the result in the
     * weeksOfMonth field.
     */
    public int getWeeksOfMonth(int year, int month) {
        int preMonthRelax = getWhichDayOfWeek(year, month);
        int daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        // A weekday value of 7 is treated as no leading cells, meaning the month starts in the
        // first column.
        if (preMonthRelax == 7) {
            preMonthRelax = 0;
        }
        daysOfMonth = daysOfMonth + preMonthRelax;
        if (daysOfMonth % 7 == 0) {
            weeksOfMonth = daysOfMonth / 7;
        } else {
            weeksOfMonth = daysOfMonth / 7 + 1;
        }
        return weeksOfMonth;
    }

    public int getWhichDayOfWeek(int year, int month) {
        return sc.getWeekdayOfMonth(year, month);
    }

    /**
     * Gives SpecialCalendar's weekday for the month's last day. getCurrent compares it with 6 to
     * tell whether the last row is shared with the next month.
     */
    public int getLastDayOfWeek(int year, int month) {
        return sc.getWeekDayOfLastMonth(year, month, sc.getDaysOfMonth(sc.isLeapYear(year), month));
    }

    /**
     * Must run before the no-argument getWeeksOfMonth, because that method and the constructor
     * read the isLeapyear, daysOfMonth and dayOfWeek fields set here.
     */
    public void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year);
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month);
        dayOfWeek = sc.getWeekdayOfMonth(year, month);
    }

    /**
     * Does the same rounding as getWeeksOfMonth(year, month), but uses the fields from
     * getCalendar; for example, 28 days with 0 leading cells gives exactly 4 rows.
     */
    public int getWeeksOfMonth() {
        int preMonthRelax = dayOfWeek;
        if (dayOfWeek == 7) {
            preMonthRelax = 0;
        }
        int totalDays = daysOfMonth + preMonthRelax;
        if (totalDays % 7 == 0) {
            weeksOfMonth = totalDays / 7;
        } else {
            weeksOfMonth = totalDays / 7 + 1;
        }
        return weeksOfMonth;
    }

    private ImageView image;
    /**
     * bmpW is the width of the page-indicator bitmap; MyOnPageChangeListener multiplies it by 4 to
     * get one page's cursor step.
     */
    private int bmpW;
    private int offset;
    private Button time_pick;
    /**
     * The current ViewPager page, 0 or 1. Page 0 makes taps, swipes and the time button work on
     * one day; page 1 makes them work on a week.
     */
    private int currIndex = 0;

    /**
     * Reads, modifies and writes back the window attributes, so only the translucent-status bit
     * changes and all other flags are kept.
     */
    private void setTranslucentStatus(boolean isTranslucent) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (isTranslucent) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_activity);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.ui2_clock_normal);


        mConfig = new Config(this);

        // Binding only starts here; fit_service stays null until serviceConnected runs, so
        // onResume and beginToRefresh check it for null.
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);
        mPullToRefreshView = findViewById(R.id.pullToRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        sportgrid = findViewById(R.id.sport_walk_grid);
        mPager = findViewById(R.id.viewpager);
        time_pick = findViewById(R.id.time_lay);
        time_pick.setOnClickListener(this);
        Button parammsetting_bt = findViewById(R.id.partmsetting_lay);
        parammsetting_bt.setOnClickListener(this);
        curCalDate = Calendar.getInstance();

        Button share_bt = findViewById(R.id.share_bt);
        Button back_btn = findViewById(R.id.back);
        back_btn.setOnClickListener(this);
        share_bt.setOnClickListener(this);
        WindowManager wm = this.getWindowManager();
        phonewidth = wm.getDefaultDisplay().getWidth();
        phoneheight = wm.getDefaultDisplay().getHeight();
        InitTextView();
        InitImage();
        InitViewPager();
        init();

        tvDate = findViewById(R.id.tv_date);
        // This local shadows the currentDate field and formats today from the constructor's
        // year_c, month_c and day_c.
        String currentDate = getString(R.string.date_format, year_c, month_c, day_c);
        tvDate.setText(currentDate);

        gestureDetector = new GestureDetector(this);
        flipper1 = findViewById(R.id.flipper1);

        // Builds the first strip from the constructor's week. The last argument is true only when
        // that week is the month's first row.
        dateAdapter = new DateAdapter(this, getResources(), currentYear, currentMonth, currentWeek,
                currentNum, selectPostion, currentWeek == 1 ? true : false);
        addGridView();

        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        // The adapter's today position becomes the selected column, so the first swipe keeps
        // today's weekday.
        selectPostion = dateAdapter.getTodayPosition();
        gridView.setSelection(selectPostion);
        // The flipper holds a single grid at index 0; each fling adds the new grid at index 1,
        // shows it and removes index 0.
        flipper1.addView(gridView, 0);

        // One builder is reused for every press of the test button, and each press sets the title
        // and message again from two Config strings before showing the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Button button = findViewById(R.id.test);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setTitle("最近发送：" + mConfig.getSendTestString());
                builder.setMessage("最近返回：" + mConfig.getTestString());
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        });
    }



    /**
     * Builds the first day grid from the last values stored in Config. content is appended to, and
     * after this one call from init it holds three entries. Its size is the row count used by
     * refreshTodayView, refreshDayView and weekRef.
     */
    private List<Map<String, Object>> getData() {

        double distKm = mConfig.getCurrentDisKm();
        DecimalFormat df = new DecimalFormat("######0.00");
        DecimalFormat df1 = new DecimalFormat("######0.0");

        double kcal = mConfig.getCurrentKcal();

        int hours = mConfig.getRuntimeHour();
        int min = mConfig.getRuntimeMin();


        goal = mConfig.getGoal();
        steps = mConfig.getCurrentSteps();
        String measure = mConfig.getMeasureValue();

        // The stored distance is divided by 10 for display; for example, a stored 57 becomes
        // "5.7km".
        String sdkm = String.format("%.1f", distKm / 10.0);
        String sdmile = String.format("%.1f", (distKm / 10.0) * 0.6214);
        content.add(sdkm + "km");
        content.add(hours + "h" + min + "min");
        content.add(String.format("%.1f", kcal) + "kcal");
        // Each row title comes from index i of R.array.sport_title, so that array needs at least
        // three entries.
        for (int i = 0; i < content.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", getResources().getStringArray(R.array.sport_title)[i]);
            map.put("data", content.get(i));
            data_list.add(map);
        }
        return data_list;
    }


    /**
     * Resets the week totals, fills weekcontent with zero placeholders (the kcal cell without its
     * unit), and then builds the first day grid. getData appends to content and data_list, so this
     * must run only once.
     */
    void init() {
        weekhour = 0;
        weekmin = 0;
        weekcal = 0.0f;
        weekdis = 0.0f;
        String dis = String.format("%.1f", weekdis) + "km";
        String cal = String.valueOf(weekcal);
        String times = weekhour + "h" + weekmin + "min";
        String measure = mConfig.getMeasureValue();
        weekcontent.add(dis);
        weekcontent.add(times);
        weekcontent.add(cal);
        today = getResources().getString(R.string.today);
        week = getResources().getString(R.string.week);
        getData();
        SimpleAdapter adapter = new SimpleAdapter(this, data_list, R.layout.sport_grid_item, from, to);
        sportgrid.setAdapter(adapter);
    }

    /**
     * Each tab image moves the pager to its page through txListener, and that move fires
     * onPageSelected and reloads the data.
     */
    public void InitTextView() {
        image = findViewById(R.id.cursor);
        view1 = findViewById(R.id.img_page1);
        view2 = findViewById(R.id.img_page2);
        view1.setOnClickListener(new txListener(0));
        view2.setOnClickListener(new txListener(1));

    }

    /**
     * Measures the indicator bitmap to set bmpW, and stores a quarter of the leftover screen width
     * in offset. The matrix then shifts the cursor image 80 px to the right.
     */
    public void InitImage() {
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.ui2_ind_on).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (screenW - bmpW) / 4;
        Matrix matrix = new Matrix();
        matrix.postTranslate(80f, 0);
        image.setImageMatrix(matrix);
    }

    /**
     * Page 0 holds aicFragment, which fragmenfirst feeds with goal and steps, and page 1 holds
     * chartFragment, which fragmentlast feeds with chart lists. Their order must match the page
     * indexes used by currIndex.
     */
    public void InitViewPager() {
        fragmentList = new ArrayList<Fragment>();
        aicFragment = new SportAicFragment();
        chartFragment = new SportChartFragment();
        fragmentList.add(aicFragment);
        fragmentList.add(chartFragment);
        mfadapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        mPager.setAdapter(mfadapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                this.finish();
                break;
            case R.id.partmsetting_lay:
                Intent intent = new Intent(SportActivity.this, ParamsSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.share_bt:
                showShare();
                break;
            case R.id.time_lay:
                if (currIndex == 0) {
                    time_lay();
                    break;

                }
                showpop();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog's int[] is joined as data[0]-data[1]-(data[2]*7) and parsed by
     * Conver.ConverToDate. For example, data[2] = 3 makes the third part 21. If parsing fails, the
     * stack trace is printed and the view is left as it was.
     */
    private void showpop() {
        final WeekDialog weekwin = new WeekDialog(this);
        weekwin.showPopupWindow(mPager);
        weekwin.setclickLisenter(new WeekDialog.ClickListenerInterface() {
            @Override
            public void okdata(int[] data) {
                int wdate = data[2] * 7;
                String chosestime = data[0] + "-" + data[1] + "-" + wdate;


                weekwin.dismiss();
                try {
                    Date ptime = Conver.ConverToDate(chosestime);
                    week_lay(ptime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notdata() {
                weekwin.dismiss();
            }
        });
    }

    /**
     * Loads each date returned by Util.dateToWeek for the given date from the service database and
     * sums hours, minutes, kcal and distance. It feeds the chart as it goes, then formats the
     * totals into weekcontent and shows them with weekRef.
     */
    private void week_lay(Date date) {
        ydatalist.clear();
        xRawDatas.clear();
        daySportInfos.clear();
        weekcontent.clear();
        weekhour = 0;
        weekmin = 0;
        weekcal = 0.0f;
        weekdis = 0.0f;
        // The fixed "yyyy-MM-dd EEE" layout is what the substrings below depend on: 0 to 4 is the
        // year, 5 to 7 the month, 8 to 10 the day, and 5 to 10 the MM-dd label.
        String format = "yyyy-MM-dd EEE";
        SimpleDateFormat sdf = new SimpleDateFormat(format);

        List<Date> dates = Util.dateToWeek(date);
        for (Date temp : dates) {


            String time = sdf.format(temp);
            String nlabel = time.substring(5, 10);
            String nyear = time.substring(0, 4);
            String nmonth = time.substring(5, 7);
            String nday = time.substring(8, 10);
            System.out.println("ymd" + nyear + "m" + nmonth + "/" + nday);
            // Replaces daySportInfos with the records for this single year, month and day.
            // Integer.valueOf turns "03" into 3.
            daySportInfos = fit_service.getMonthSportDataFromDataBase(Integer.valueOf(nyear), Integer.valueOf(nmonth), Integer.valueOf(nday));
            System.out.println("size" + daySportInfos.size());

            if (daySportInfos.size() > 0) {
                for (FitManagerService.OneDaySportInfo mOneDaySportInfo : daySportInfos) {
                    Double nd = Double.valueOf(mOneDaySportInfo.steps);
                    // Steps are charted in thousands; for example, 8500 steps becomes 8.5.
                    double step = nd / 1000;
                    ydatalist.add(step);
                    int nhour = Integer.valueOf(mOneDaySportInfo.sport_h);
                    int nmin = Integer.valueOf(mOneDaySportInfo.sport_m);
                    float ncal = Float.valueOf(mOneDaySportInfo.kcal);
                    // Distance uses the same divide-by-10 scaling as the day grid.
                    float ndis = Float.valueOf(mOneDaySportInfo.dis_km) / 10;
                    weekhour = weekhour + nhour;
                    weekcal = weekcal + ncal;
                    weekmin = weekmin + nmin;
                    weekdis = weekdis + ndis;
                }
            } else {
                double step = 0.0;
                ydatalist.add(step);
            }

            xRawDatas.add(nlabel);
            // Called inside the loop, so the chart receives the growing lists after each day and
            // ends with the full week.
            fragmentlast(ydatalist, xRawDatas);

            System.out.println("week" + sdf.format(temp) + daySportInfos.size());
        }
        DecimalFormat df1 = new DecimalFormat("######0.0");
        String i = mConfig.getMeasureValue();
        String dis = String.format("%.1f", weekdis) + "km";
        String cal = String.format("%.1f", weekcal);
        // The minutes are folded into hours. For example, 3 h plus 95 min gives 3 * 60 + 95 = 275
        // minutes, which is shown as "4h35min".
        String times = (weekhour * 60 + weekmin) / 60 + "h" + (weekhour * 60 + weekmin) % 60 + "min";
        weekcontent.add(dis);
        weekcontent.add(times);
        weekcontent.add(cal + "kcal");
        weekRef();
    }


    private int phonewidth;
    private int phoneheight;


    @Override
    public void onceDataReceived(byte[] data) {
        steps = Tools.get3CharToLong(new byte[]{data[1], data[2], data[3]});
        int distKm = Tools.get2CharToIntFromBytes(new byte[]{data[4], data[5]}, 0);
        disMiles = Tools.get2CharToIntFromBytes(data, 6);
        kcal = Tools.getKcal3CharToDoubleWith1PointFromBytes(data, 8, 10);
        walkHours = data[11] & 0xFF;
        walkMins = data[12] & 0xFF;
        goal = data[13] & 0xFF;

        mConfig.setCurrentSteps(steps);
        mConfig.setCurrentDistKm(distKm);
        mConfig.setCurrentDistMile(disMiles);
        mConfig.setCurrentKcal(kcal);
        mConfig.setRuntimeHour(walkHours);
        mConfig.setRuntimeMin(walkMins);
        mConfig.setGoal(goal);
        fit_service.requestToRefreshHistorySportData();
        if (data[0] == AnywayEventWatch.EVT_TODAY_DATA_RECEIVED) {
            // The redraw is posted to mHandler instead of being done here, so the view work runs
            // on the handler's looper thread.
            mHandler.obtainMessage(MSG_SPORT_TODAY_DATA_REFRESHED).sendToTarget();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            PermissionGen.with(this)
                    .addRequestCode(SportActivity.PERMISSIONS_READ_STORAGE)
                    .permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request();
        }
    }

    public static final int PERMISSIONS_READ_STORAGE = 20;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * If the storage permission is denied, the screen is closed.
     */
    @PermissionFail(requestCode = SportActivity.PERMISSIONS_READ_STORAGE)
    private void mainPermisionFail() {
        finish();
    }


    @PermissionSuccess(requestCode = SportActivity.PERMISSIONS_READ_STORAGE)
    public void mainPermisionSuccess() {
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (fit_service != null) {
            if (!fit_service.refreshToGetTodaySportData()) {
                stoprefresh();
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_STOP_REFRESHED, 5000);
            }
        }
    }

    /**
     * Connects the binding to the activity. On connect, it keeps the manager and registers the
     * activity for callbacks such as onceDataReceived; on disconnect, it drops the reference.
     */
    public class FitService extends FitServiceBindWrapper {
        @Override
        public void serviceConnected(FitManagerService fit_service) {
            System.out.println("^^^^^^ SportsDetailAcitivity connected service ^^^^^^");
            SportActivity.this.fit_service = fit_service;
            System.out.println("^^^^^^^ fit_service in SportsDetailActivity is ^^^^^:" + SportActivity.this.fit_service);

            SportActivity.this.fit_service.registerServiceCallBack(SportActivity.this);
        }

        @Override
        public void serviceDisconnected() {
            SportActivity.this.fit_service = null;
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {

    }

    @Override
    public void onDeviceStatusChanged(boolean onLine) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }
        service_wapper.unbindManagerService();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Redraws the day view from Config, which onceDataReceived writes. It appends a SportBean to
     * sportlist on every call, rebuilds the grid, gives goal and steps to aicFragment, and then
     * resets the date strip to today's week and weekday.
     */
    private void refreshTodayView() {
        long steps = mConfig.getCurrentSteps();
        DecimalFormat df = new DecimalFormat("######0.00");
        DecimalFormat df1 = new DecimalFormat("######0.0");

        double km = mConfig.getCurrentDisKm();
        double miles = mConfig.getCurrentDisMile();
        double kcal = mConfig.getCurrentKcal();
        int hours = mConfig.getRuntimeHour();
        int min = mConfig.getRuntimeMin();
        long goal = mConfig.getGoal();
        String line1 = String.valueOf(steps);
        String line2 = String.valueOf(goal);
        String line5 = String.format("%.1f", kcal);
        // Kilometres are scaled down by 10 as elsewhere; for example, a stored 57 becomes "5.7".
        String line3 = String.format("%.1f", km / 10);
        String line4 = String.format("%.1f", km * 0.6214);
        String line6 = String.valueOf(hours);
        String line7 = String.valueOf(min);
        SportBean sportBean = new SportBean();
        sportBean.setStep(line1);
        sportBean.setDistkm(line3);
        sportBean.setDistmile(line4);
        sportBean.setKcal(line5);
        sportBean.setWalkhour(line6);
        sportBean.setWalkmin(line7);
        sportBean.setGoal(line2);
        sportlist.add(sportBean);
        String time = line6 + "h" + line7 + "min";
        List<String> list = new ArrayList<String>();
        String me = mConfig.getMeasureValue();
        list.add(line3 + "km");
        list.add(time);
        list.add(line5 + "kcal");
        // Cleared before being rebuilt because the previous adapter still holds this same list.
        data_list.clear();

        fragmenfirst(goal, steps);
        for (int i = 0; i < content.size(); i++) {
            Map<String, Object> map = new HashMap<String, java.lang.Object>();
            map.put("title", getResources().getStringArray(R.array.sport_title)[i]);
            map.put("data", list.get(i));
            data_list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, data_list, R.layout.sport_grid_item, from, to);
        sportgrid.setAdapter(adapter);
        sportgrid.invalidate();
        // Resets the shown year, month and week row to today. getCurrent may then roll forward
        // when today's row is the month's last row and is shared with the next month.
        Calendar calendar = Calendar.getInstance();
        int currentWeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);
        int weekOfToDay = calendar.get(Calendar.DAY_OF_WEEK);
        System.out.println("今天是本月的第" + currentWeekOfMonth + "周");
        System.out.println("今天是星期" + weeks[weekOfToDay - 1]);
        this.currentWeek = currentWeekOfMonth;
        this.currentMonth = calendar.get(Calendar.MONTH) + 1;
        this.currentYear = calendar.get(Calendar.YEAR);

        String currentDate = getString(R.string.date_format, currentYear, currentMonth, calendar.get(Calendar.DAY_OF_MONTH));
        tvDate.setText(currentDate);

        System.out.println("currentMonth://" + currentMonth);
        getCurrent();

        dateAdapter = new DateAdapter(this, getResources(), currentYear, currentMonth, currentWeek, currentNum,
                selectPostion, currentWeek == 1 ? true : false);
        // Selects today's column, assuming columns run Sunday to Saturday like DAY_OF_WEEK; later
        // swipes keep it.
        selectPostion = weekOfToDay - 1;
        dateAdapter.setSeclection(selectPostion);
        dateAdapter.notifyDataSetChanged();
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        gridView.invalidate();
    }

    /**
     * Loads a past day from the service database. With no record, it shows zeros with steps 0 and
     * goal 5. With records, it calls refreshDayView once for each one, so the last record returned
     * is the one left on screen.
     */
    public void getHistoryData(int year, int month, int day) {
        daySportInfos.clear();
        System.out.println("yeat");
        daySportInfos = fit_service.getMonthSportDataFromDataBase(year, month, day);
        Log.i("aic", String.valueOf(daySportInfos.size()));
        if (daySportInfos.size() == 0) {
            List<String> data = new ArrayList<String>();
            data.add("0.0km");
            data.add("0h0m");
            data.add("0.0kcal");
            long steps = 0;
            long goal = 5;
            refreshDayView(data, goal, steps);
            return;
        }
        for (FitManagerService.OneDaySportInfo mOneDaySportInfo : daySportInfos) {
            String dtime = mOneDaySportInfo.sport_h + "h" + mOneDaySportInfo.sport_m + "min";
            List<String> list = new ArrayList<String>();
            double dis = Double.valueOf(mOneDaySportInfo.dis_km);
            float kcla = Float.valueOf(mOneDaySportInfo.kcal);
            DecimalFormat df = new DecimalFormat("######0.00");
            String me = mConfig.getMeasureValue();
            // For example, a dis_km of 57 becomes "5.7 km".
            list.add(String.format("%.1f km", (dis / 10)));
            list.add(dtime);
            list.add(String.format("%.1f kcal", (kcla)));
            refreshDayView(list, Long.valueOf(mOneDaySportInfo.goal), Long.valueOf(mOneDaySportInfo.steps));
        }
    }

    /**
     * Rebuilds the grid from a three-item list and sends goal and steps to the steps fragment. The
     * list must have at least content.size() entries, or get(i) throws.
     */
    private void refreshDayView(List<String> list, long goal, long steps) {
        data_list.clear();
        for (int i = 0; i < content.size(); i++) {
            Map<String, Object> map = new HashMap<String, java.lang.Object>();
            map.put("title", getResources().getStringArray(R.array.sport_title)[i]);
            map.put("data", list.get(i));
            data_list.add(map);
        }
        fragmenfirst(goal, steps);
        SimpleAdapter adapter = new SimpleAdapter(this, data_list, R.layout.sport_grid_item, from, to);
        sportgrid.setAdapter(adapter);
    }


    /**
     * Pull-down handler. It shows a toast when no request could be sent (or the service is not
     * connected yet), and otherwise closes the header after 5 s.
     */
    @Override
    public void beginToRefresh(PullToRefreshView view) {
        if (fit_service == null || !fit_service.refreshToGetTodaySportData()) {
            stoprefresh();
            Toast.makeText(this, getResources().getString(R.string.please_connect_the_watch), Toast.LENGTH_LONG).show();
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_STOP_REFRESHED, 5000);
        }
    }

    /**
     * Closes the pull header. It is called directly when no request went out, and through
     * MSG_STOP_REFRESHED otherwise.
     */
    private void stoprefresh() {
        mPullToRefreshView.headerRefreshCompleted();
    }


    /**
     * Holds a fixed page index; a click moves the pager there, which fires onPageSelected.
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);


        }
    };

    /**
     * Reloads data for the selected column: i == 1 (page 0) loads that day, and any other value
     * loads the week containing it. Year and month come from the adapter at that column because
     * one strip row can span two months.
     */
    private void refreshView(int i) {


        int current_year = dateAdapter.getCurrentYear(selectPostion);
        int current_month = dateAdapter.getCurrentMonth(selectPostion);
        int current_day = Integer.valueOf(dayNumbers[selectPostion]);
        if (i == 1) {
            gridView.setSelected(true);
            queryDayData(current_year, current_month, current_day);
        } else {
            gridView.setSelected(false);
            // Builds an unpadded "year-month-day" string for Conver.ConverToDate; for example,
            // month 3 and day 7 give "...-3-7".
            String chosestime = current_year + "-" + current_month + "-" + current_day;
            try {
                Date ptime = Conver.ConverToDate(chosestime);
                week_lay(ptime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the same shape as the day grid, but takes titles from R.array.sport_week_title and
     * values from weekcontent, which week_lay fills with three entries.
     */
    private void weekRef() {
        data_list.clear();
        for (int i = 0; i < content.size(); i++) {
            Map<String, Object> map = new HashMap<String, java.lang.Object>();
            map.put("title", getResources().getStringArray(R.array.sport_week_title)[i]);
            map.put("data", weekcontent.get(i));
            data_list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, data_list, R.layout.sport_grid_item, from, to);
        sportgrid.setAdapter(adapter);
    }

    private void fragmentlast(ArrayList<Double> ydatas, ArrayList<String> xdatas) {
        // Passes the chart lists to the chart page, and notifies the pager adapter so the pages
        // can be refreshed.
        chartFragment.setList(ydatas, xdatas);
        mfadapter.notifyDataSetChanged();
    }

    /**
     * A goal of zero or below is replaced by 5 before it reaches the fragment; for example, goal 0
     * is sent as 5.
     */
    private void fragmenfirst(long goal, long steps) {

        if (goal <= 0) {
            goal = 5;
        }
        aicFragment.refresh(goal, steps);


    }

    /**
     * Moves the page cursor and reloads data when the page changes. The step field is computed
     * when the listener is created, so bmpW must already be set; for example, a bmpW of 20 gives a
     * step of 80 px.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private int one = bmpW * 4;

        @Override
        public void onPageSelected(int arg0) {
            // The start point uses the old currIndex, so switching from page 0 to page 1 slides
            // from 0 to one step. setFillAfter keeps the cursor where it ends.
            Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(200);
            image.startAnimation(animation);

            // currIndex is updated first, so page 0 maps to refreshView(1), the day query, and
            // page 1 maps to refreshView(2), the week query.
            refreshView(currIndex + 1);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

    };

    /**
     * Writes the content view's drawing cache as a quality-100 JPEG. Any exception is swallowed
     * and the partial file deleted, so the file may not exist afterwards, and showShare checks for
     * that.
     */
    private File shoot(String outFilePath) {
        WindowManager wm = this.getWindowManager();
        Bitmap bmp = Bitmap.createBitmap(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);

        View view = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        // The drawing cache has to be enabled for getDrawingCache to return a bitmap of the
        // content view. Any exception from the compress or write steps ends in the catch below.
        view.setDrawingCacheEnabled(true);
        Bitmap curScreen = view.getDrawingCache();
        File outFile = new File(outFilePath);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            curScreen.compress(Bitmap.CompressFormat.JPEG, 100, output);
            byte[] result = output.toByteArray();
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            try {
                fileOutputStream.write(result);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            outFile.delete();
        }
        return outFile;
    }

    private void showShare() {
        // The file is named by the current time in the yyyyMMddHHmmss pattern, which gives 14
        // digits plus ".jpg", and placed in the Pictures folder on external storage.
        String dirCapture = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/";
        String fileFormat = "yyyyMMddHHmmss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fileFormat);
        String strDate = simpleDateFormat.format(new Date());
        String fileName = strDate + ".jpg";
        String capturedFilePath = dirCapture + fileName;
        File shareImageFile = shoot(capturedFilePath);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        if (shareImageFile != null && shareImageFile.exists() && shareImageFile.isFile()) {
            // From API 24 the file is shared through FileProvider. The authority string must
            // match the provider declared for the app. If the file is missing, the chooser still
            // opens but has no image attached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this, "com.gartetor.fileprovider", shareImageFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                Uri uri = Uri.fromFile(shareImageFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        // FLAG_ACTIVITY_NEW_TASK is set on the send intent before it is wrapped in the chooser.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }


    @Override
    public boolean handleMessage(Message msg) {
        System.err.print("msg" + msg.obj);
        switch (msg.arg1) {
            case MSG_TOAST:
                Toast.makeText(this, "分享成功" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case MSG_ACTION_CCALLBACK:
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                break;
            case MSG_CANCEL_NOTIFY:
                Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
                break;
        }
        return false;
    }

    /**
     * These fields describe the week shown in the strip: currentWeek is its 1-based row within
     * currentMonth of currentYear, and currentNum is how many rows that month has.
     */
    private int currentWeek;
    private int currentNum;
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * Runs before onCreate, so it uses only the system date and SpecialCalendar, with no resources
     * or views. It splits the unpadded "yyyy-M-d" text into year, month and day, fills the month
     * fields through getCalendar, and works out which row today falls in.
     */
    public SportActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        currentYear = year_c;
        currentMonth = month_c;
        currentDay = day_c;
        sc = new SpecialCalendar();
        getCalendar(year_c, month_c);
        week_num = getWeeksOfMonth();
        currentNum = week_num;
        // With no leading cells, the rows are plain blocks of seven days; for example, day 15
        // gives 14 / 7 + 1 = 3.
        if (dayOfWeek == 7)
        {
            week_c = (day_c - 1) / 7 + 1;
        } else {
            // Otherwise the first row holds 7 - dayOfWeek days. For example, with dayOfWeek 3 the
            // first row holds days 1 to 4. Day 10 leaves 6, which is not a multiple of 7, so 6 / 7
            // + 2 = 2. Day 11 leaves 7, so 7 / 7 + 1 = 2.
            if (day_c <= 7 - dayOfWeek)
            {
                week_c = 1;
            } else {
                if ((day_c - (7 - dayOfWeek)) % 7 == 0) {
                    week_c = (day_c - (7 - dayOfWeek)) / 7 + 1;
                } else {
                    week_c = (day_c - (7 - dayOfWeek)) / 7 + 2;
                }
            }
        }
        currentWeek = week_c;

        // If today's row is the month's last and is shared with the next month, this moves the
        // strip to row 1 of the next month.
        getCurrent();
    }

    // Moves the displayed week into the neighbouring month when it runs past either end of the current one.
    public void getCurrent() {
        // Past the last row, the strip moves to row 1 of the next month, and December wraps to
        // January of the following year.
        if (currentWeek > currentNum) {
            if (currentMonth + 1 <= 12) {
                currentMonth++;
            } else {
                currentMonth = 1;
                currentYear++;
            }
            currentWeek = 1;
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
        } else if (currentWeek == currentNum) {
            int lastDay = getLastDayOfWeek(currentYear, currentMonth);
            if (lastDay != 6) {
                if (currentMonth + 1 <= 12) {
                    currentMonth++;
                } else {
                    currentMonth = 1;
                    currentYear++;
                }
                currentWeek = 1;
                currentNum = getWeeksOfMonth(currentYear, currentMonth);
            }
        } else if (currentWeek < 1) {
            // The month left shares its first row with the last row of the month before, unless
            // it starts on a Sunday; a shared row was just shown as week 1.
            int shared = getWhichDayOfWeek(currentYear, currentMonth) % 7 == 0 ? 0 : 1;
            if (currentMonth - 1 >= 1) {
                currentMonth--;
            } else {
                currentMonth = 12;
                currentYear--;
            }
            currentNum = getWeeksOfMonth(currentYear, currentMonth);

            // Stepping back from a shared row 1 skips the previous month's last row, which was the
            // row just shown. For example, a previous month of 5 rows opens at row 4.
            currentWeek = currentNum - shared;
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    /**
     * A swipe needs more than 120 px of horizontal travel and a speed above 200 px/s. A leftward
     * swipe shows the next week and a rightward one the previous week. Either way, it builds a new
     * grid and adapter that keep selectPostion, updates the date label, reloads the day or the
     * week depending on the page, and animates the flipper. It returns true only when it handles a
     * swipe.
     */
    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        System.out.println("velocityX=" + arg2 + "--*y=" + arg3);

        System.out.println("week+" + currentWeek);
        if (arg0.getX() - arg1.getX() > 120 && Math.abs(arg2) > 200) {
            addGridView();
            // The row number is changed first, and getCurrent then normalizes it into a valid
            // month and row.
            currentWeek++;
            getCurrent();
            dateAdapter = new DateAdapter(this, this.getResources(), currentYear, currentMonth,
                    currentWeek, currentNum, selectPostion, currentWeek == 1 ? true : false);
            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            // Year and month are read from the adapter at the selected column, because the new row
            // can begin in one month and end in the next.
            String currentDate = getString(R.string.date_format, dateAdapter.getCurrentYear(selectPostion), dateAdapter.getCurrentMonth(selectPostion), Integer.valueOf(dayNumbers[selectPostion]));
            tvDate.setText(currentDate);
            int current_year = dateAdapter.getCurrentYear(selectPostion);
            int current_month = dateAdapter.getCurrentMonth(selectPostion);
            int current_day = Integer.valueOf(dayNumbers[selectPostion]);
            if (currIndex == 0) {
                queryDayData(current_year, current_month, current_day);
            } else {
                String chosestime = current_year + "-" + current_month + "-" + current_day;
                try {
                    Date ptime = Conver.ConverToDate(chosestime);
                    week_lay(ptime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The new grid goes after the old one. showNext animates to it, and removeViewAt(0)
            // drops the old grid, so the flipper holds one grid again.
            flipper1.addView(gridView, 1);
            dateAdapter.setSeclection(selectPostion);

            this.flipper1.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            this.flipper1.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            flipper1.showNext();
            flipper1.removeViewAt(0);
            return true;
        } else if (arg1.getX() - arg0.getX() > 120 && Math.abs(arg2) > 200) {
            addGridView();
            currentWeek--;
            // Going back works the same way, with getCurrent handling row 0 by moving to the
            // previous month.
            getCurrent();
            dateAdapter = new DateAdapter(this, this.getResources(), currentYear,
                    currentMonth, currentWeek, currentNum, selectPostion, currentWeek == 1 ? true : false);
            dayNumbers = dateAdapter.getDayNumbers();
            gridView.setAdapter(dateAdapter);
            String currentDate = getString(R.string.date_format, dateAdapter.getCurrentYear(selectPostion), dateAdapter.getCurrentMonth(selectPostion), Integer.valueOf(dayNumbers[selectPostion]));
            tvDate.setText(currentDate);

            int current_year = dateAdapter.getCurrentYear(selectPostion);
            int current_month = dateAdapter.getCurrentMonth(selectPostion);
            int current_day = Integer.valueOf(dayNumbers[selectPostion]);
            if (currIndex == 0) {
                queryDayData(current_year, current_month, current_day);
            } else {
                String chosestime = current_year + "-" + current_month + "-" + current_day;
                try {
                    Date ptime = Conver.ConverToDate(chosestime);
                    week_lay(ptime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            flipper1.addView(gridView, 1);
            dateAdapter.setSeclection(selectPostion);
            this.flipper1.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            this.flipper1.setOutAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            flipper1.showPrevious();
            flipper1.removeViewAt(0);
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        System.out.println("event y" + event.getY());
        float y = event.getY();
        int v = phoneheight * 10 / 13;
        return false;
    }

    /**
     * Creates a fresh seven-column grid and puts it in gridView. The caller still has to set its
     * adapter and add it to the flipper.
     */
    private void addGridView() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(this);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches go through the gesture detector, and only onFling returns true there.
                // Swipes are consumed, while taps pass through to the item click listener.
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.i(TAG, "day:" + dayNumbers[position]);
                // selectPostion is set first because the getCurrentYear and getCurrentMonth calls
                // below read it.
                selectPostion = position;
                dateAdapter.setSeclection(position);
                dateAdapter.notifyDataSetChanged();
                int day = Integer.valueOf(dayNumbers[position]);
                String date = getString(R.string.date_format, dateAdapter.getCurrentYear(selectPostion), dateAdapter.getCurrentMonth(selectPostion), day);
                tvDate.setText(date);

                int current_year = dateAdapter.getCurrentYear(selectPostion);
                int current_month = dateAdapter.getCurrentMonth(selectPostion);
                int current_day = Integer.valueOf(dayNumbers[position]);
                if (currIndex == 0) {
                    queryDayData(current_year, current_month, current_day);

                } else {
                    String chosestime = current_year + "-" + current_month + "-" + current_day;
                    try {
                        Date ptime = Conver.ConverToDate(chosestime);
                        week_lay(ptime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        gridView.setLayoutParams(param);
    }

    /**
     * Opens a date picker that starts on today. Choosing today shows live data from Config. Any
     * other date labels the button with that date and loads the day from the database.
     */
    private void time_lay() {
        Calendar ca = Calendar.getInstance();
        DatePickerDialog alertDialog = new DatePickerDialog(SportActivity.this, AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mCal.set(Calendar.YEAR, year);
                        // The picker's month is 0-based and is passed to Calendar as it is; months
                        // adds one for the label and the database query.
                        mCal.set(Calendar.MONTH, month);
                        mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String nds = sdf.format(new Date());
                        String s = sdf.format(mCal.getTime());
                        int months = month + 1;
                        System.out.println("time" + nds + "--" + s);
                        if (nds.equals(s)) {
                            time_pick.setText(getString(R.string.sport_today));
                            refreshTodayView();
                        } else {
                            // This overwrites the today field with the chosen date's text; the
                            // local today declared below shadows it only inside this block.
                            today = getString(R.string.date_format, year, months, dayOfMonth);
                            time_pick.setText(today);

                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                            String today = sdf1.format(new Date());
                            System.out.println("yeat");
                            getHistoryData(year, months, dayOfMonth);

                        }
                    }

                }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH),
                ca.get(Calendar.DAY_OF_MONTH));
        alertDialog.show();

    }


    /**
     * Takes a 1-based month, so it subtracts one for Calendar. It then compares the yyyy-MM-dd
     * text with today's to pick either the live view or the database.
     */
    private void queryDayData(int current_year, int current_month, int current_day) {
        mCal.set(Calendar.YEAR, current_year);
        mCal.set(Calendar.MONTH, current_month - 1);
        mCal.set(Calendar.DAY_OF_MONTH, current_day);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nds = sdf.format(new Date());
        String m = sdf.format(mCal.getTime());
        Log.i(TAG, "today-" + nds + "m" + m);
        if (nds.equals(m)) {

            refreshTodayView();
        } else {

            getHistoryData(current_year, current_month, current_day);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // jumpWeek is static, so this reset applies to every instance of the activity.
        jumpWeek = 0;
    }

}
