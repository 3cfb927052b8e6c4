/*
 * Shows the current step count against the goal on a DashedCircularProgress ring with two text
 * labels. Views are looked up in onViewCreated, then onActivityCreated reads steps and goal from
 * Config, fills the labels and sets the ring's maximum and value through restart; refresh repeats
 * the same work with values passed in by the caller. The goal is held in thousands of steps and
 * multiplied by 1000 wherever it is shown or used as the ring maximum.
 */
package com.gartetor.sport.fragmen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gartetor.R;
import com.gartetor.bluetooth.Config;
import com.gartetor.view.DashedCircularProgress;

/**
 * Shows current steps against the goal on a dashed circular progress view.
 */
public class SportAicFragment extends Fragment {
    private String defaultHello = "default value";
    private float partesfl;
    private Config mConfig;
    private View rootView;
    private DashedCircularProgress dashedCircularProgress;
    /**
     * Null until onViewCreated runs; both onActivityCreated and refresh write to them, so neither
     * may run earlier.
     */
    public TextView step;
    public TextView goal;
    public TextView parte;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sport_aic_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dashedCircularProgress = rootView.findViewById(R.id.simple);
        step = rootView.findViewById(R.id.step);
        goal = rootView.findViewById(R.id.goal);
        parte = rootView.findViewById(R.id.title);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        System.out.println("resu");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mConfig = new Config(getActivity());
        String currentSteps = String.valueOf(mConfig.getCurrentSteps());
        // The goal is kept in thousands: a stored goal of 10 is displayed as 10000 steps.
        String GoalSteps = String.valueOf(mConfig.getGoal()*1000L);
        step.setText(currentSteps);
        goal.setText(SportAicFragment.this.getResources().getString(R.string.goal_steps, GoalSteps));
        // A goal of 0 is replaced by 1 only for the division and the ring maximum, so the ring max
        // becomes 1000 while the label above still shows 0.
        long nonZeroGoal = mConfig.getGoal();
        if (mConfig.getGoal()==0) {
            nonZeroGoal =1;
        }
        // Integer division, truncated before becoming a float: 5000 steps with goal 10 gives 5000
        // / 1000 = 5.
        partesfl = mConfig.getCurrentSteps() / (100*nonZeroGoal);
        restart(nonZeroGoal*1000, mConfig.getCurrentSteps());
        dashedCircularProgress.invalidate();
    }

    /**
     * Needs the views from onViewCreated and a nonzero Goalsteps, since the integer division below
     * has no zero guard and would throw ArithmeticException.
     */
    public void refresh(long Goalsteps,long CurrentSteps) {
        partesfl = CurrentSteps / (100*Goalsteps);
        restart(Goalsteps*1000,CurrentSteps);
        goal.setText(SportAicFragment.this.getResources().getString(R.string.goal_steps, String.valueOf(Goalsteps*1000)));
        step.setText(String.valueOf(CurrentSteps));
        dashedCircularProgress.invalidate();
    }

    /**
     * Reset comes before setMax and setValue so the view starts from a cleared state; max is the
     * maximum and value is the current value.
     */
    private void restart(long max,long value) {
        dashedCircularProgress.reset();
        dashedCircularProgress.setMax(max);
        dashedCircularProgress.setValue(value);
        dashedCircularProgress.setOnValueChangeListener(new DashedCircularProgress.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
            }
        });
    }
}
