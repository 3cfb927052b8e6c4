/*
 * Draws a one-week walking chart in a WalkingChartView. onActivityCreated passes half the display
 * height to setBheight, builds x labels as month-day strings for the dates Util.dateToWeek returns
 * for today, fills a fixed list of y-axis labels and hands all three lists to the chart; setList
 * later swaps in new values and x labels and redraws. The x labels, y values and y labels live in
 * fields shared with the chart through setData.
 */
package com.gartetor.sport.fragmen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gartetor.R;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.util.Util;
import com.gartetor.view.WalkingChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportChartFragment extends Fragment {
    private String defaultHello = "default value";
    private WalkingChartView walk_lineview;
    private TextView tvuint;
    private String hello;
    View view;
    private static final String	Tag = "sportfragment";
    ArrayList<Double> yList = new ArrayList<>();

    private  ArrayList<FitManagerService.OneDaySportInfo> daySportInfos = new ArrayList<>();
    private ArrayList<String> yRawDatas = new ArrayList<String>();
    private ArrayList<String> xRawDatas = new ArrayList<String>();
    private static final int MSG_HIS_REFRESHED = 0;

    /**
     * Stores the given text under the argument key toweek, where the framework keeps it across
     * fragment recreation.
     */
    public static SportChartFragment newInstance(String string) {
        SportChartFragment fragment = new SportChartFragment();
        Bundle args = new Bundle();
        args.putString("toweek", string);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the caller's lists by reference, so the later clears in setXlab would empty them;
     * walk_lineview must already be set, which happens in onActivityCreated.
     */
    public void setList(ArrayList<Double> list,ArrayList<String> listx) {
        yList = list;
        xRawDatas = listx;
        walk_lineview.setData(yList, xRawDatas, yRawDatas, 8, 2);
        walk_lineview.invalidate();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sport_week_fragment, container, false);
        tvuint = view.findViewById(R.id.walking_month);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        walk_lineview = view.findViewById(R.id.walk_lineview);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        int tmpheight = wm.getDefaultDisplay().getHeight();
        // Half the display height, for example 1920 gives 960.
        walk_lineview.setBheight(tmpheight/2);
        // Runs before setData so the chart receives this week's labels and an emptied value list.
        setXlab();
        // Refilled on every call, so a view made again on the same instance keeps one set of labels.
        yRawDatas.clear();
        yRawDatas.add("");
        yRawDatas.add("1000");
        yRawDatas.add("5000");
        yRawDatas.add("10000");
        yRawDatas.add("50000");
        yRawDatas.add("100000");

        walk_lineview.setData(yList, xRawDatas,yRawDatas, 800, 200);
    }

    /**
     * Each date is formatted as year-month-day plus weekday name, and characters 5 to 9 keep only
     * the MM-dd part, which relies on a four-digit year.
     */
    private void setXlab() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EEE");
        Date day = new Date();
        List<Date> dates = Util.dateToWeek(day);
        System.out.println("今天的日期: " + sdf.format(day));
        xRawDatas.clear();
        daySportInfos.clear();
        yList.clear();
        for (Date obj : dates) {
            String newstr = sdf.format(obj).substring(5, 10);
            xRawDatas.add(newstr);
        }
    }

    private Message msg = new Message();
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIS_REFRESHED:
                    break;
            }
        }
    };
}
