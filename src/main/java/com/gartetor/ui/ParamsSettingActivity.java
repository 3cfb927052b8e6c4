/*
 * Lets the user edit walking parameters (unit system, gender, age, weight, walk and run stride,
 * step goal), stores them in Config and passes them to FitManagerService. onCreate fills the
 * picker value lists, starts binding the service, finds the views and calls initValue, which loads
 * the stored values into the text views and falls back to defaults. Touching a value opens a
 * NumberPickerDialog over the list for the current unit. Flipping the unit switch converts the
 * shown weight and strides in place. The confirm button reads the views back, checks ranges, saves
 * to Config and, once the service has connected, sends both unit forms of each measurement.
 */
package com.gartetor.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.util.Tools;
import com.gartetor.view.NumberPickerDialog;
import com.gartetor.view.SwitchButton;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for the back and confirm buttons. The touch listener below handles
 * the value fields.
 */
public class ParamsSettingActivity extends Activity implements View.OnClickListener{

    private TextView mtvWeightTitle;
    private TextView mtvWalkStrideTitle;
    private TextView mtvRunStrideTitle;
    private SwitchButton metMeasure;
    private SwitchButton metGender;
    private Button confirmWalkingBtn;

    private TextView ageEdit;
    private TextView weightEdit;
    private TextView targetStepsEdit;
    private TextView walkStrideEdit;
    private TextView runStrideEdit;
    /**
     * Created in onCreate before initValue, which reads every stored parameter through it.
     */
    private Config mConfig;

    //current parameters from edit text;
    private int unit;
    /**
     * 0 means male and 1 means female, matching how initValue sets the gender switch and how
     * saveEditData writes "male" or "female".
     */
    private int sex;
    private int age;   //年龄
    /**
     * Weight and strides are kept in both units. switchMeasure and getUpdatedVariableFromEidt
     * recompute the other unit each time one is read from a view.
     */
    private int walkStrideCM; //步行步幅厘米
    private int walkStrideInch; //步行步幅英寸
    private int runStrideCM;
    private int runStrideInch;
    private int weightKg; //体重公斤
    private int weightLB; //体重磅
    /**
     * Holds the full step count while read from the view, but Config stores it in thousands.
     * initValue multiplies by 1000 for display, and onClick divides by 1000 before sending.
     */
    private long goalSteps; //目标步数

    /**
     * Picker choices as strings. The listener finds an entry's index as value minus the first
     * entry, so each list must start where that offset assumes: age 10, goal 1000, kg 20, lb 44,
     * cm 30, inch 12.
     */
    private List<String> ageList = new ArrayList<String>();
    private List<String> goallist = new ArrayList<String>();
    private List<String> weightarrayi = new ArrayList<String>();
    private List<String> weightarrayk = new ArrayList<String>();

    private List<String> walkarrayi = new ArrayList<String>();
    private List<String> walkarraycm = new ArrayList<String>();

    /**
     * The five value views that share the touch listener, filled in initValue.
     */
    private List<TextView> touList = new ArrayList<TextView>();


    /**
     * Stays null until FitService.serviceConnected runs and goes back to null on disconnect, so
     * every use must check it.
     */
    private FitManagerService fit_service = null;

    /**
     * Bound in onCreate and unbound in onDestroy.
     */
    private FitService service_wapper;
    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param_setting);


        // The translucent status flag needs API 19, so it is applied only from KitKat on. The tint
        // manager below colours the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.ui2_clock_normal);

        // The picker lists must be filled before any touch can open a picker with them.
        initData();
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);

        mtvWeightTitle = findViewById(R.id.setting_weight_title);
        mtvWalkStrideTitle = findViewById(R.id.setting_walk_strengthlength_title);
        mtvRunStrideTitle = findViewById(R.id.setting_run_strengthlength_title);

        ageEdit = findViewById(R.id.setting_age_et);
        weightEdit = findViewById(R.id.setting_weight_et);
        targetStepsEdit = findViewById(R.id.setting_targetstep_et);
        walkStrideEdit = findViewById(R.id.setting_walk_strengthlength_et);
        runStrideEdit = findViewById(R.id.setting_run_strengthlength_et);


        ImageButton cancelBtn=findViewById(R.id.set_back);

        cancelBtn.setOnClickListener(this);
        metMeasure = findViewById(R.id.setting_unit);
        metGender = findViewById(R.id.setting_gender);
        // Sex is updated as soon as the switch flips. getUpdatedVariableFromEidt reads it again
        // from the switch anyway.
        metGender.setOnSwitchChangeListener(new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(int P) {
                sex = P;
            }
        });

        confirmWalkingBtn = findViewById(R.id.confirm_walking_btn);
        confirmWalkingBtn.setOnClickListener(this);

        mConfig = new Config(this);

        // Needs the views and mConfig set up above, because it fills the views from stored values.
        initValue();
        // A flip converts the values already shown into the newly selected unit.
        metMeasure.setOnSwitchChangeListener(new SwitchButton.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(int P) {
                unit = P;
                switchMeasure(unit);
            }
        });
    }


    /**
     * Maps the touched view's current number to an index in its picker list and opens the picker
     * there. The text must parse as an integer, or Integer.valueOf throws.
     */
    View.OnTouchListener listentTou = new  View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()){
            case  R.id.setting_age_et:
                // Age 25 gives index 15, which is "25" because ageList starts at 10.
                int value = Integer.valueOf(ageEdit.getText().toString().trim())-10;
                showPicker(v,ageEdit,ageList,value);

                break;

            case R.id.setting_targetstep_et:
                // 5000 steps gives 5000/1000-1 = index 4, which is "5000" in goallist (1000 at
                // index 0).
                int value1 = Integer.valueOf(targetStepsEdit.getText().toString().trim())/1000-1;
                showPicker(v,targetStepsEdit,goallist,value1);
                break;

			case R.id.setting_weight_et:
				String  value2 = weightEdit.getText().toString().trim();
				if (unit==0) {
					// unit 0 is metric. The kg list starts at 20 and the lb list at 44, so 75 kg
					// gives index 55 and 165 lb gives index 121.
					showPicker(v,weightEdit,weightarrayk,(Integer.valueOf(value2)-20));
				}else {
					showPicker(v,weightEdit,weightarrayi,(Integer.valueOf(value2)-44));
				}
				break;

			case R.id.setting_walk_strengthlength_et:
				String value3 = walkStrideEdit.getText().toString().trim();
				if (unit==0) {
					showPicker(v,walkStrideEdit,walkarraycm,(Integer.valueOf(value3)-30));
				}else {
					showPicker(v,walkStrideEdit,walkarrayi,(Integer.valueOf(value3)-12));
				}
				break;

			case R.id.setting_run_strengthlength_et:
				String value4 = runStrideEdit.getText().toString().trim();
				if (unit==0) {
					// Run stride shares the walk stride lists, so both have the same choices and
					// offsets.
					showPicker(v,runStrideEdit,walkarraycm,(Integer.valueOf(value4)-30));
				}else {
					showPicker(v,runStrideEdit,walkarrayi,(Integer.valueOf(value4)-12));
				}
				break;

            }
            // Returning false leaves the event unconsumed, so the view still does its normal touch
            // handling.
            return false;
        }
    };




    /**
     * Loop upper bounds are exclusive: age 10–99, goal 1000–99000 in steps of 1000, weight 20–200
     * kg and 44–441 lb, stride 30–180 cm and 12–71 inch.
     */
    void initData(){

        for (int i = 10; i < 100; i++) {
            String st = String.valueOf(i);
            ageList.add(st);
        }
        for (int i = 1; i < 100; i++) {
            String st = String.valueOf(i*1000);
            goallist.add(st);
        }
		for (int i = 20; i < 201; i++) {
			String st = String.valueOf(i);
			weightarrayk.add(st);
		}
		for (int i = 30; i < 181; i++) {
			String st = String.valueOf(i);
			walkarraycm.add(st);
		}


		for (int i = 44; i < 442; i++) {
			String st = String.valueOf(i);
			weightarrayi.add(st);
		}

		for (int i = 12; i < 72; i++) {
			String st = String.valueOf(i);
			walkarrayi.add(st);
		}
    }

    /**
     * Attaches the touch listener, then loads stored values. A stored 0 is treated as unset and
     * replaced with a default.
     */
    private void initValue() {
        touList.add(ageEdit);
        touList.add(weightEdit);
        touList.add(targetStepsEdit);
        touList.add(walkStrideEdit);
		touList.add(runStrideEdit);
        for (TextView textView : touList) {
            textView.setOnTouchListener(listentTou);
        }


        String measure_value = mConfig.getMeasureValue();
        System.out.println("^^^^^ measure from config is ^^^^^:" + measure_value);
        // This comparison is case-sensitive, so only exactly "metric" gives 0. Anything else gives
        // 1.
        unit = ("metric".equals(mConfig.getMeasureValue()) ? 0 : 1);
        // Converts whatever the views hold at this point. The stride and weight views are then
        // overwritten from Config below when the stored measure is "metric" or "imperial".
        switchMeasure(unit);

        age = ((mConfig.getParamAge()==0)? 25 : mConfig.getParamAge());
        // The goal is stored in thousands. Values below 1 become 5, which is shown as "5000".
        goalSteps = ((mConfig.getParamGoalSteps()<1)?5: mConfig.getParamGoalSteps());

        ageEdit.setText(Integer.toString(age));
        targetStepsEdit.setText(Long.toString(goalSteps * 1000));

        walkStrideCM = ((mConfig.getParamWalkStrideCm()==0)?70:mConfig.getParamWalkStrideCm());
        walkStrideInch = ((mConfig.getParamWalkStrideInch()==0)? 28:mConfig.getParamWalkStrideInch());
        System.out.println("^^^^^^ initValue ,get walkStrideCM is :"+walkStrideCM+" ^^^walkStrideInch:"+walkStrideInch);
        runStrideCM = ((mConfig.getParamRunStrideCm()==0)?70:mConfig.getParamRunStrideCm());
        runStrideInch = ((mConfig.getParamRunStrideInch()==0)? 28:mConfig.getParamRunStrideInch());

        weightKg = ((mConfig.getParamWeightKg()==0)?75:mConfig.getParamWeightKg());
        weightLB = ((mConfig.getParamWeightLb()==0)?165:mConfig.getParamWeightLb());
        // Only "metric" or "imperial", ignoring case, sets the switch and fills the stride and
        // weight views. Any other string leaves them as they are.
        if(measure_value.equalsIgnoreCase("metric")) {

            metMeasure.setValue(0);
            walkStrideEdit.setText(Integer.toString(walkStrideCM));
            runStrideEdit.setText(Integer.toString(runStrideCM));
            weightEdit.setText(Integer.toString(weightKg));
        } else if(measure_value.equalsIgnoreCase("imperial")) {

            metMeasure.setValue(1);
            walkStrideEdit.setText(Integer.toString(walkStrideInch));
            runStrideEdit.setText(Integer.toString(runStrideInch));
            weightEdit.setText(Integer.toString(weightLB));
        }

        // The gender switch is set only for "male" or "female", ignoring case. Otherwise it keeps
        // its current value.
        String genderValue = mConfig.getGenderValue();
        if(genderValue.equalsIgnoreCase("male")) {
            metGender.setValue(0);
        } else if(genderValue.equalsIgnoreCase("female")) {
            metGender.setValue(1);
        }

    }

    /**
     * Assumes the views still hold values in the previous unit. Each value is read, converted,
     * stored in both fields and written back. Only the weight and walk stride titles are
     * relabelled.
     */
    private void switchMeasure(int unit) {
        System.out.println("^^^^^^^ switchMeasure ^^^^^:"+unit);
        // Pounds to kg: 165 lb × 0.45359723 = 74.84 before rounding. Inches to cm: 28 × 2.54 =
        // 71.12.
        if (unit == 0) { //metric
			mtvWeightTitle.setText(String.format(getResources().getString(R.string.weight_unit),getResources().getString(R.string.unit_kg)));
            mtvWalkStrideTitle.setText(String.format(getResources().getString(R.string.walk_stridelength_unit),getResources().getString(R.string.unit_cm)));
            //weightKg
            int weightValueKg = 0;
            weightLB = Tools.getIntValueNullAs0Edit(weightEdit);
            weightValueKg = Tools.getIntRoundHalfUp(weightLB*0.45359723);
            weightKg = weightValueKg;
            weightEdit.setText(String.valueOf(weightValueKg));

            int stepWalkValueCm = 0;
            walkStrideInch = Tools.getIntValueNullAs0Edit(walkStrideEdit);
            stepWalkValueCm = Tools.getIntRoundHalfUp(walkStrideInch*2.54);
            walkStrideCM = stepWalkValueCm;
            walkStrideEdit.setText(String.valueOf(stepWalkValueCm));

            int stepRunValueCm = 0;
            runStrideInch = Tools.getIntValueNullAs0Edit(runStrideEdit);
            stepRunValueCm = Tools.getIntRoundHalfUp(runStrideInch*2.54);
            runStrideCM = stepRunValueCm;
            runStrideEdit.setText(String.valueOf(stepRunValueCm));
        }
        else if (unit == 1) { //imperial
			mtvWeightTitle.setText(String.format(getResources().getString(R.string.weight_unit),getResources().getString(R.string.unit_pounds)));
            mtvWalkStrideTitle.setText(String.format(getResources().getString(R.string.walk_stridelength_unit),getResources().getString(R.string.unit_inch)));
            //weightLB
            int weightValueLb = 0;
            weightKg = Tools.getIntValueNullAs0Edit(weightEdit);
            weightValueLb = Tools.getIntRoundHalfUp(weightKg*2.2046);
            weightLB = weightValueLb;
            weightEdit.setText(String.valueOf(weightValueLb));

            int stepWalkValueInch = 0;

            walkStrideCM = Tools.getIntValueNullAs0Edit(walkStrideEdit);
            stepWalkValueInch = Tools.getIntRoundHalfUp(walkStrideCM*0.393700787401);
            walkStrideInch = stepWalkValueInch;
            walkStrideEdit.setText(String.valueOf(stepWalkValueInch));

            int stepRunValueInch = 0;
            runStrideCM = Tools.getIntValueNullAs0Edit(runStrideEdit);
            stepRunValueInch = Tools.getIntRoundHalfUp(runStrideCM*0.393700787401);
            runStrideInch = stepRunValueInch;
            runStrideEdit.setText(String.valueOf(stepRunValueInch));
        }
    }


	@Override
    protected void onDestroy() {
        super.onDestroy();
        service_wapper.unbindManagerService();
    }

    //只得到UI上的值
    private void getUpdatedVariableFromEidt() {
        this.age = Tools.getIntValueNullAs0Edit(ageEdit);
        this.goalSteps = Tools.getLongValueNullAs0Edit(targetStepsEdit);

        this.unit = metMeasure.getValue();
        this.sex = metGender.getValue();

        if(this.metMeasure.getValue()==1) {//imperial
            this.walkStrideInch = Tools.getIntValueNullAs0Edit(this.walkStrideEdit);
            this.runStrideInch = Tools.getIntValueNullAs0Edit(this.runStrideEdit);
            this.weightLB = Tools.getIntValueNullAs0Edit(this.weightEdit);
            this.walkStrideCM = Tools.getIntRoundHalfUp(this.walkStrideInch*2.54);
            this.runStrideCM = Tools.getIntRoundHalfUp(this.runStrideInch*2.54);
            this.weightKg = Tools.getIntRoundHalfUp(this.weightLB*0.45359723);
        } else { //metric
            this.walkStrideCM = Tools.getIntValueNullAs0Edit(this.walkStrideEdit);
            this.runStrideCM = Tools.getIntValueNullAs0Edit(this.runStrideEdit);
            this.weightKg = Tools.getIntValueNullAs0Edit(this.weightEdit);
            this.walkStrideInch = Tools.getIntRoundHalfUp(this.walkStrideCM*0.393700787401);
            this.runStrideInch = Tools.getIntRoundHalfUp(this.runStrideCM*0.393700787401);
            this.weightLB = Tools.getIntRoundHalfUp(this.weightKg*2.2046);
        }
    }



    /**
     * Reads the views again and writes everything to Config. The goal is stored in thousands in
     * both the param and goal entries, e.g. 8000 becomes 8.
     */
    private void saveEditData() {
        getUpdatedVariableFromEidt();
        this.goalSteps = Tools.getLongValueNullAs0Edit(targetStepsEdit);
        mConfig.setMeasureValue((metMeasure.getValue()==1)?"imperial":"metric");
        mConfig.setGenderValue((metGender.getValue()==1)?"female":"male");
        mConfig.setParamAge(age);
        mConfig.setParamWalkStrideCm(walkStrideCM);
        mConfig.setParamWalkStrideInch(walkStrideInch);
        mConfig.setParamRunStrideCm(runStrideCM);
        mConfig.setParamRunStrideInch(runStrideInch);
        mConfig.setParamWeightKg(weightKg);
        mConfig.setParamWeightLb(weightLB);
        mConfig.setParamGoalSteps(goalSteps/1000);
        mConfig.setGoal(goalSteps/1000);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
			case R.id.set_back:
				ParamsSettingActivity.this.finish();
				break;
            case R.id.confirm_walking_btn:
                System.out.println("^^^^^^ confirm_walking_btn clicked ^^^^^^^");
                this.unit = metMeasure.getValue();
                this.sex = metGender.getValue();
                getUpdatedVariableFromEidt();
                // Validation sees goalSteps as the full step count read from the view, before the
                // division below.
                if(this.isWalkingParamValiable()) {
                    saveEditData();
                    // After saving, goalSteps is still the full count. Dividing here means the
                    // service receives thousands, e.g. 8000 becomes 8.
                    goalSteps = goalSteps/1000;
                    System.out.println("^^^^^^ walkingPram is avaliable ^^^^^^");
                    // the service may not be connected yet
                    if (fit_service != null) {
                        // Sends both unit forms of each measurement. The two fixed values of 70
                        // sit between age and the walk stride. If the service has not connected,
                        // the values are only saved.
                        fit_service.sendWalkingParam(unit, sex, age, 70, 70, walkStrideCM, walkStrideInch, runStrideCM, runStrideInch, weightKg, weightLB, goalSteps);
                    }
                } else {
                    // When the values are out of range nothing is saved or sent, and the dialog's
                    // OK button just closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage(R.string.walking_param_not_valiable);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
                break;


        }
    }

    /**
     * Accepts age 7–99, walk stride 30–180 cm and 12–71 inch, run stride at least 30 cm and 12–71
     * inch, weight 20–200 kg and 44–441 lb, and goal up to 999999 steps.
     */
    private boolean isWalkingParamValiable() {
        System.out.println("^^^^^ isWalkingParamValiable ^^^the values are ^^^age:"+age+"^^walkStrideCM:"+walkStrideCM+"^^^walkStrideInch:"+walkStrideInch+"^^runStrideCM:"+runStrideCM+"^^^^^runStrideInch:"+runStrideInch+"^^^weightKg:"+weightKg+"^^^^ weightLB:"+weightLB+"^^^goalSteps:"+goalSteps);
        if((age < 7 || age > 99) ||
                (walkStrideCM < 30 || walkStrideCM > 180) ||
                (walkStrideInch < 12 || walkStrideInch > 71) ||
                (runStrideCM < 30) ||
                (runStrideInch < 12 || runStrideInch > 71) ||
                (weightKg < 20 || weightKg > 200) ||
                (weightLB < 44 || weightLB > 441) ||
                (goalSteps > 999999)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the soft keyboard for the window and stops it from opening when the EditText gets
     * focus. It uses the focus setter found by reflection for the running API level, and falls
     * back to TYPE_NULL input when no name applies or the call throws.
     */
    public void hideSoftInputMethod(EditText ed) {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        if(currentVersion >= Build.VERSION_CODES.JELLY_BEAN){
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        }
        else if(currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }

        Log.i("tag",methodName + "123");
        if(methodName == null){
            ed.setInputType(InputType.TYPE_NULL);
        }
        else{
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                // getMethod finds only public methods, so a missing name throws
                // NoSuchMethodException and reaches the catch.
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            }
            catch (Exception e) {
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }

        }
    }
    /**
     * The value argument is an index into listd, not the number itself. The caller works it out
     * from the list's first entry.
     */
    private void showPicker(View v, final TextView textView, final List<String> listd, final int value){

        String[] values = listd.toArray(new String[listd.size()]);
        final NumberPickerDialog   mMenuView = new NumberPickerDialog(ParamsSettingActivity.this, values, value);

        mMenuView.showPopupWindow(v);
        mMenuView.setclickLisenter(new NumberPickerDialog.ClickListenerInterface() {

            @Override
            public void okdata(int position) {
                // The position picked in the dialog indexes the same list that built the values
                // array, so the view gets that entry's text.
                textView.setText(listd.get(position));
                mMenuView.dismiss();
            }

            @Override
            public void notdata() {
                mMenuView.dismiss();
            }
        });


    }
    /**
     * Shows the given text as a long toast.
     */
    private void showtoash(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }
    /**
     * Receives the bind callbacks and keeps fit_service in sync with the connection state.
     */
    private class FitService extends FitServiceBindWrapper {
        public FitService() {
            super();
        }
        @Override
        public void serviceConnected(FitManagerService fitService) {
            System.out.println("^^^^^^ ParamsSettingActivity connected service ^^^^^^");
            // From here on the confirm button also sends parameters to the service.
            fit_service = fitService;

            System.out.println("^^^^^^^ fit_service in ParamsSettingActivity is ^^^^^:"+String.valueOf(fit_service));
        }

        @Override
        public void serviceDisconnected() {
            // Clearing the reference makes onClick skip the send until the service connects again.
            fit_service = null;
        }
    }

}
