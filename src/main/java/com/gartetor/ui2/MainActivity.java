/*
 * Main screen of the watch companion app. onCreate requests runtime permissions, binds to the
 * fitness manager service through the inner FitService wrapper, wires the header views and a
 * twelve-item feature grid, and re-enables the collector component. Service callbacks report
 * connection changes and raw today-data packets. These are turned into mHandler messages, so the
 * connection widgets and the step and distance text are updated from handleMessage. The shared
 * Config holds the steps, the distance and an open counter. The avatar goes from gallery or camera
 * to the system crop screen, is saved as a JPEG under path, and setBtnEnable reloads that file.
 */
package com.gartetor.ui2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdenix.eventlistener.PhoneEventListener;
import com.ixdenix.eventlistener.WatchMCollectorService;
import com.gartetor.R;
import com.gartetor.app.CameraActivity;
import com.gartetor.bluetooth.Config;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.bluetooth.util;
import com.gartetor.permissiongen.PermissionFail;
import com.gartetor.permissiongen.PermissionGen;
import com.gartetor.permissiongen.PermissionSuccess;
import com.gartetor.sport.SportActivity;
import com.gartetor.ui.AlarmClockActivity;
import com.gartetor.ui.ChatSettingActivity;
import com.gartetor.ui.HelpActivity;
import com.gartetor.ui.MailSettingActivity;
import com.gartetor.ui.ParamsSettingActivity;
import com.gartetor.ui.PhoneSettingActivity;
import com.gartetor.ui.PlanActivity;
import com.gartetor.ui.SettingActivity;
import com.gartetor.ui.TimeSettingActivity;
import com.gartetor.util.Conver;
import com.gartetor.util.Tools;
import com.gartetor.view.EventDialog;
import com.lannevel.pripheral.AnywayEventWatch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends Activity implements FitManagerService.ServiceCallBack, EasyPermissions.PermissionCallbacks {
    /**
     * Value 1, used three ways: as the start of the handler message codes, as the initial open
     * counter, and as the counter value written back when the watch binding is cleared.
     */
    private static final int RECONNDE = 1;
    /**
     * Assigned a fresh instance in onCreate before binding, so it is non-null from then on.
     * serviceConnected replaces it with the bound service and serviceDisconnected sets it to null,
     * which is why every use checks for null.
     */
    private FitManagerService fit_service = null;
    private FitService service_wapper = null;
    /**
     * Open counter: onCreate loads it from Config, adds one and saves it, so a stored 1 becomes 2.
     * Clearing the watch resets it to RECONNDE.
     */
    private int isconn = RECONNDE;
    private Intent intent;
    GridView viewMain;
    private Bitmap head;// 头像Bitmap
    /**
     * Directory where setPicToView writes head.jpg and where setBtnEnable reads it back.
     */
    private static String path = "/sdcard/watchM/";// sd路径
    private PhoneEventListener eventListener;
    /**
     * Handler message codes: MSG_CONNECTED is 1 and MSG_STEP is 2.
     */
    private static final int
            MSG_CONNECTED= RECONNDE,
            MSG_STEP = MSG_CONNECTED + 1;
    private RelativeLayout headerView;
    private CircleImageView headerIcon;
    private ImageView StepIcon, StateIcon;
    private TextView stateView, stepView, distView, BoundView;
    private Button boundWB, cleanWB;
    /**
     * Mirrors the last argument passed to setBtnEnable. The bind button and onConnect start a scan
     * only while this is false.
     */
    private boolean isconnect = false;
    private Config mConfig;
    /**
     * Shared click listener for the bind and clear buttons, told apart by view id.
     */
    View.OnClickListener clickM = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.bound_watch:
                    // When not connected, it checks for the BLE system feature, then asks for
                    // location and Bluetooth permissions under request code 8.
                    // onPermissionsGranted opens ScanActivity for that code.
                    if (!isconnect){
                        //检查本机是否支持蓝牙 BLE
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            System.out.println("^^^^ the android do not have bluetooth_le feature^^^");
                            Toast.makeText(MainActivity.this, "the android do not have bluetooth_le feature", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int sdk = Build.VERSION.SDK_INT;
                        System.out.println("^^^^^^ SDK_INT now is ^^^^^:"+sdk);
                        EasyPermissions.requestPermissions(MainActivity.this,"必须同意权限才能扫描到设备!", 8, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH);

                    }else Toast.makeText(MainActivity.this,getString(R.string.connected_watch), Toast.LENGTH_LONG).show();
                    break;
                case R.id.clean_watch:
                        // Confirmation popup; the reset below runs only after the user presses OK.
                        final EventDialog cleardialog = new EventDialog(MainActivity.this,getString(R.string.clear_summary_subtitle));
                        cleardialog.showPopupWindow(view);
                        cleardialog.setclickLisenter(new EventDialog.ClickListenerInterface() {
                            @Override
                            public void okdata() {
                                // The reset runs only when a service is present; if fit_service is
                                // null the dialog stays open. Preferences are cleared and
                                // first-run and the open counter are reset before the service is
                                // asked to update its phone, SMS, app and mail filters.
                                if(fit_service != null) {
                                    fit_service.disconnectDevice(true);
                                    mConfig.clearPreference(MainActivity.this);
                                    mConfig.setFirstRun();
                                    mConfig.setParamActivity(RECONNDE);
                                    fit_service.updatePhoneFilter();
                                    fit_service.updateSMSFilter();
                                    fit_service.updateAppFilter();
                                    fit_service.updateMailFilter();

                                    cleardialog.dismiss();

                                    // Switches the widgets to the disconnected state directly
                                    // instead of waiting for a status callback.
                                    setBtnEnable(false);
                                }

                            }
                            @Override
                            public void notdata() {
                                cleardialog.dismiss();
                            }
                        });
                    break;
            }

        }
    };
    /**
     * Grid icons. Their order must match the main_title string array and the position cases in
     * initGrid, because index j ties the three together.
     */
    private int[] images = { R.drawable.message, R.drawable.phone, R.drawable.sport, R.drawable.plan,
            R.drawable.mail, R.drawable.clock,R.drawable.setting, R.drawable.camera,
            R.drawable.alarm,R.drawable.help, R.drawable.find_watch, R.drawable.me };
    /**
     * Runs service-driven UI updates on the thread that created the activity, which is the only
     * thread that may touch its views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_CONNECTED:
                    // arg1 carries the connection flag packed by onDeviceStatusChanged: 1 means
                    // connected, 0 means disconnected.
                    boolean connected = (msg.arg1==1);
                    if(connected) {
                        setBtnEnable(true);

                    } else {
                        setBtnEnable(false);
                    }
                    break;
                case MSG_STEP:
                    // 读取记录的步数和公里数
                    long step = mConfig.getCurrentSteps();
                    stepView.setText(String.format( getString(R.string.howsteps), step));
                    float dist = mConfig.getCurrentDisKm();
                    // The stored distance is shown divided by 10; for example, a stored 25 is
                    // formatted as 2.5.
                    distView.setText(String.format( getString(R.string.howdistkm), dist/10));
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The runtime request applies only on API 23 and later. Code 2 has no branch in
        // onPermissionsGranted, so a grant here triggers nothing further.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            EasyPermissions.requestPermissions(this,"必须同意权限才能扫描到设备！",2,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_SMS,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.READ_CONTACTS);
        }
        // mConfig must exist before the MSG_STEP message posted at the end of onCreate is handled,
        // and before any click handler runs.
        mConfig = new Config(this);
        fit_service = new FitManagerService();//new service
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);

        headerView = findViewById(R.id.nav_header);
        headerIcon = findViewById(R.id.icon_header);
        StepIcon = findViewById(R.id.icon_step);
        StateIcon = findViewById(R.id.conn_img);
        stateView = findViewById(R.id.blestate_tx);
        stepView = findViewById(R.id.step_text);
        distView = findViewById(R.id.dist_text);
        BoundView = findViewById(R.id.bound_text);
        boundWB = findViewById(R.id.bound_watch);
        cleanWB = findViewById(R.id.clean_watch);

        boundWB.setOnClickListener(clickM);
        cleanWB.setOnClickListener(clickM);

        initGrid();
        // Increments and saves the open counter.
        isconn = mConfig.getParamActivity();
        isconn++;
        mConfig.setParamActivity(isconn);
        intent = new Intent();
        // Turns on the notification accessibility setting through the listener when it is not
        // already enabled.
        eventListener = new PhoneEventListener(this, "com.gartetor");
        if (!eventListener.isNotiAccessibilityEnabled()) {
            eventListener.enableNotiAccessibility();

        }

        // Must follow listener setup; it restarts the collector component each time the activity
        // is created.
        toggleNotificationListenerService();

        // Tapping the header starts a device search on the current service instance.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fit_service != null)
                    fit_service.SearchDevice();


            }
        });

        // Posts MSG_STEP so the last stored steps and distance appear immediately after launch.
        mHandler.obtainMessage(MSG_STEP).sendToTarget();
    }

    /**
     * Disables the WatchMCollectorService component and then enables it again, so the package
     * manager sees it as newly enabled. DONT_KILL_APP keeps the app's process alive during both
     * changes.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, WatchMCollectorService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, WatchMCollectorService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    // 相册请求码
    private static final int PHOTO_REQUEST_GALLERY = 1;
    // 拍照请求码
    private static final int PHOTO_REQUEST_CAREMA = 2;
    // 结果
    private static final int PHOTO_REQUEST_CUT = 3;



    /**
     * Three-stage avatar flow: a gallery or camera result goes to cropPhoto, and the crop result
     * is saved and displayed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful gallery pick yields a content URI, which is passed straight to the crop
            // screen.
            case PHOTO_REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    cropPhoto(uri);
                }
                break;


            case PHOTO_REQUEST_CAREMA:


                if (resultCode == RESULT_OK) {
                    // Expects the captured image at head.jpg in the external storage root and
                    // crops it from a file URI.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    cropPhoto(Uri.fromFile(temp));
                }
                break;


            case PHOTO_REQUEST_CUT:

                // The crop result carries the bitmap in the "data" extra because cropPhoto sets
                // return-data to true.
                if (data != null) {
                    this.head = data.getExtras().getParcelable("data");
                    if (head != null) {
                        setPicToView(head);// 保存在SD卡中

                        BitmapDrawable drawable = new BitmapDrawable(head);

                        headerIcon.setImageDrawable(drawable);// 显示出来

                    }
                }

                break;

        }

        super.onActivityResult(requestCode, resultCode, data);

    }


    public void cropPhoto(Uri uri) {
        // Asks the system crop activity for a square (1:1) 180 by 180 image, returned inline and
        // delivered back under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /**
     * Writes the bitmap as a quality-100 JPEG to path plus head.jpg, overwriting any earlier
     * avatar. It does nothing when external storage is not mounted.
     */
    private void setPicToView(Bitmap mBitmap) {

        String sdStatus = Environment.getExternalStorageState();

        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {

            return;

        }

        FileOutputStream b = null;

        File file = new File(path);

        // mkdirs creates missing parent folders and simply returns false if the folder already
        // exists.
        file.mkdirs();// 创建文件夹

        String fileName = path + "head.jpg";// 图片名字

        try {
            b = new FileOutputStream(fileName);

            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

        } catch (FileNotFoundException e) {

            // A failed open is only printed; b stays null, so the finally block skips closing.
            e.printStackTrace();

        } finally {

            try {

                // 关闭流
                if (b != null) {

                    // The stream is flushed and closed in finally, so it is released even after a
                    // failed compress.
                    b.flush();

                    b.close();

                }

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

    }



    /**
     * Builds twelve maps keyed imageItem and textItem, which SimpleAdapter binds to the image_item
     * and text_item views of each cell. The main_title array must have at least twelve entries.
     */
    void initGrid(){

        List<Map<String,Object>> mainList= new ArrayList<Map<String,Object>>();
        for(int j=0;j<12;j++){
            Map<String,Object> map=new HashMap<String,Object>();
            map.put("imageItem",images[j]);
            map.put("textItem",getResources().getStringArray(R.array.main_title)[j]);
            mainList.add(map);
        }
        SimpleAdapter adapter=new SimpleAdapter(this,mainList,R.layout.grid_main_item,
                new String[]{"imageItem","textItem"},new int[]{R.id.image_item,R.id.text_item});
        viewMain = findViewById(R.id.gridview_main);
        viewMain.setAdapter(adapter);


        viewMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position cases follow the order of the images array.
                switch (position) {
                    case 0:
                        startActivity(new Intent(MainActivity.this,ChatSettingActivity.class));
                        break;

                    case 1:
                        startActivity(new Intent(MainActivity.this,PhoneSettingActivity.class));
                        break;

                    case 2:
                        // Reuses the shared intent field; its target class is set before each
                        // start.
                        intent.setClass(MainActivity.this, SportActivity.class);
                        startActivity(intent);
                        break;

                    case 3:
                        startActivity(new Intent(MainActivity.this,PlanActivity.class));
                        break;

                    case 4:
                        startActivity(new Intent(MainActivity.this,MailSettingActivity.class));
                        break;

                    case 5:
                        startActivity(new Intent(MainActivity.this,TimeSettingActivity.class));
                        break;

                    case 6:
                        startActivity(new Intent(MainActivity.this,SettingActivity.class));
                        break;

                    case 7:
                        // The camera opens only after PermissionGen grants CAMERA and
                        // WRITE_EXTERNAL_STORAGE; cameraPermisionSuccess then starts
                        // CameraActivity.
                        PermissionGen.with(MainActivity.this).addRequestCode(util.PERMISSION_REQUEST_CAMERA).permissions(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE).request();
                        Log.w("camera","permision Fail");
                        break;

                    case 8:
                        startActivity(new Intent(MainActivity.this,AlarmClockActivity.class));
                        break;

                    case 9:
                        startActivity(new Intent(MainActivity.this,HelpActivity.class));
                        break;

                    case 10:
                        // The find-watch cell starts the same device search as a tap on the
                        // header.
                        if (fit_service!= null)
                            fit_service.SearchDevice();
                        break;

                    case 11:
                        startActivity(new Intent(MainActivity.this, ParamsSettingActivity.class));
                        break;
                }
            }

        });
    }

    /**
     * Public method taking a View, the signature Android requires for click handlers named in
     * layout XML.
     */
    public void onSport(View view){
        intent.setClass(this, SportActivity.class);
        startActivity(intent);
    }

    /**
     * Same guard and permission request as the bind button, with request code 8.
     */
    public void onConnect(View view){
        if (!isconnect){
            //检查本机是否支持蓝牙 BLE
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                System.out.println("^^^^ the android do not have bluetooth_le feature^^^");
                Toast.makeText(MainActivity.this, "the android do not have bluetooth_le feature", Toast.LENGTH_SHORT).show();
                return;
            }
            int sdk = Build.VERSION.SDK_INT;
            System.out.println("^^^^^^ SDK_INT now is ^^^^^:"+sdk);
            EasyPermissions.requestPermissions(this,"必须同意权限才能扫描到设备!", 8, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH);

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms){
        // Only request code 8, the BLE scan permissions, leads anywhere: it opens the scan screen.
        if (requestCode == 8){
            startActivity(new Intent(MainActivity.this, ScanActivity.class));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms){

    }

    /**
     * Hands the results to EasyPermissions (codes 2 and 8) and to PermissionGen (code 7).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }




    /**
     * Re-syncs the connection widgets each time the screen returns to the foreground, asking
     * whichever service instance is current.
     */
    protected void onResume(){
        super.onResume();
        if(fit_service != null) {
            setBtnEnable(fit_service.isDeviceConnected());
        }
    }

    /**
     * Sets the header background by time of day. It then updates the connection texts, the icons
     * and isconnect, and shows the saved avatar if it exists, otherwise the default head drawable.
     */
    private void setBtnEnable(boolean en) {
        if (Conver.isCurrentInTimeScope()){

            headerView.setBackgroundResource(R.drawable.daytime);
        }else{
            headerView.setBackgroundResource(R.drawable.nighttime);
        }

        if(en) {
            isconnect = true;
            stateView.setText(getString(R.string.connected_watch));
            BoundView.setText(getString(R.string.connected_watch));
            StepIcon.setImageResource(R.drawable.step_conn);
            StateIcon.setImageResource(R.drawable.connect);
            Resources res = getResources();
            Drawable mDrawable = res.getDrawable(R.drawable.heard);//替换默认图片
            headerIcon.setImageDrawable(mDrawable);
            // decodeFile returns null when the file is missing or unreadable, so the default
            // drawable set just above is kept.
            Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");// 从SD卡中找头像，转换成Bitmap
            if (bt != null) {
                @SuppressWarnings("deprecation")
                Drawable drawable = new BitmapDrawable(bt);// 转换成drawable
                headerIcon.setImageDrawable(drawable);
            }
        }else{
            isconnect = false;
            StepIcon.setImageResource(R.drawable.step_not);
            StateIcon.setImageResource(R.drawable.dissconnect);
            stateView.setText(getString(R.string.please_connect_the_watch));
            BoundView.setText(getString(R.string.unconnected_watch));
            Resources res = getResources();
            Drawable mDrawable = res.getDrawable(R.drawable.heard);//替换默认图片
            headerIcon.setImageDrawable(mDrawable);
            Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");// 从SD卡中找头像，转换成Bitmap
            if (bt != null) {
                @SuppressWarnings("deprecation")
                Drawable drawable = new BitmapDrawable(bt);// 转换成drawable
                headerIcon.setImageDrawable(drawable);
            }
        }
    }

    /**
     * PermissionGen calls these annotated methods by request code after onRequestPermissionsResult
     * forwards the outcome.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_MAIN)
    public void mainPermisionSuccess(){

    }

    @PermissionFail(requestCode = util.PERMISSION_REQUEST_MAIN)
    private void mainPermisionFail(){

    }


    /**
     * Scan permission granted through PermissionGen opens the same ScanActivity as code 8 does
     * through EasyPermissions.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_SCAN)
    public void scanPermisionSuccess(){
        startActivity(new Intent(MainActivity.this, ScanActivity.class));
    }

    @PermissionFail(requestCode = util.PERMISSION_REQUEST_SCAN)
    private void scanPermisionFail(){

    }

    /**
     * Handles the camera request started from grid position 7.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_CAMERA)
    public void cameraPermisionSuccess(){
        Log.w("camera","permision success");
        startActivity(new Intent(MainActivity.this,CameraActivity.class));
    }

    @PermissionFail(requestCode = util.PERMISSION_REQUEST_CAMERA)
    private void cameraPermisionFail(){
        Log.w("camera","permision Fail");
    }

    /**
     * Unregisters the callback from the current service, if any, before unbinding, then stops the
     * event listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(fit_service != null) {
            fit_service.UnRegisterServiceCallBack(this);
        }
        service_wapper.unbindManagerService();
        eventListener.quit(null);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {

    }

    @Override
    public void onDeviceStatusChanged(boolean connected) {
        System.out.println("---------onDeviceStatusChanged in MainActivity--------");
        // Packs the boolean into arg1 as 1 or 0 so that handleMessage can update the views on the
        // handler's thread.
        mHandler.obtainMessage(MSG_CONNECTED, connected?1:0, 0).sendToTarget();
    }

    @Override
    public void onceDataReceived(byte[] data) {
        // Packet layout: byte 0 is the event code, bytes 1 to 3 hold the steps, and bytes 4 and 5
        // hold the distance. The packet must be at least six bytes long for a today-data event.
        if(data[0]==AnywayEventWatch.EVT_TODAY_DATA_RECEIVED) {
            long step = Tools.get3CharToLong(new byte[]{data[1],data[2],data[3]});
            mConfig.setCurrentSteps(step);
            int dist = Tools.get2CharToIntFromBytes(new byte[]{data[4], data[5]},0);
            // Stored in tenths, matching the divide by 10 done in the MSG_STEP handler.
            mConfig.setCurrentDistKm(dist);
            mHandler.obtainMessage(MSG_STEP).sendToTarget();
        }
    }

    /**
     * Binding callbacks: the bound service replaces fit_service and gets this activity registered
     * for device events.
     */
    private class FitService extends FitServiceBindWrapper {
        public FitService( ) {
            super( );
        }

        public void serviceConnected( FitManagerService boundService ) {
            fit_service = boundService;
            fit_service.registerServiceCallBack(MainActivity.this);
            // The widgets show connected only when the service reports both a connection history
            // and a live connection.
            if (fit_service.hasConnectHistory() && fit_service.isDeviceConnected()){
                setBtnEnable(true);
            }else setBtnEnable(false);

        }

        public void serviceDisconnected( ) {
            // After the service disconnects, every use of fit_service is skipped by its null
            // check.
            fit_service = null;
        }
    }


}
