/*
 * Runs a full-screen camera screen on the legacy android.hardware.Camera API with a SurfaceView.
 * The surface callbacks open, size and release the camera. The shutter button or a broadcast
 * starts an autofocus-then-capture cycle, and the JPEG callback writes the raw bytes to the
 * pictures directory. It then decodes a downsampled bitmap, rotates it by the last orientation
 * reading and the camera facing, writes it over the same file and asks the media scanner to index
 * it. A Handler brings the outcome back to re-enable the buttons and restart the preview, with
 * canTakePicture as the shared gate that blocks a second capture while one is in flight. The
 * activity also binds a FitManagerService, broadcasts actions on resume and pause, and steps the
 * zoom on a two-finger pinch.
 */
package com.gartetor.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartetor.R;
import com.gartetor.bluetooth.FitManagerService;
import com.gartetor.bluetooth.FitServiceBindWrapper;
import com.gartetor.bluetooth.util;
import com.gartetor.permissiongen.PermissionFail;
import com.gartetor.permissiongen.PermissionGen;
import com.gartetor.permissiongen.PermissionSuccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The SurfaceHolder.Callback methods below drive the camera lifecycle: the camera is opened when
 * the surface exists and released when it is destroyed.
 */
public class CameraActivity extends Activity implements  
SurfaceHolder.Callback {
    /**
     * The open camera, or null when none is held; it is set in surfaceCreated or the switch
     * handler and cleared in surfaceDestroyed, so most users check it for null first.
     */
    private Camera     mCamera;  
    private SurfaceView mSurfaceView;  
    private SurfaceHolder  mHolder;  
    /**
     * Target dimensions for preview size selection, first taken from the display metrics in
     * surfaceCreated, then overwritten with the real surface size by surfaceChanged.
     */
    private int mWidth,mHeight;
    /**
     * Filled once in onCreate; switching cameras is refused unless it is at least 2.
     */
    private Integer cameraCount = 0;
    /**
     * Chooses which id getCameraInstance opens, so a reopened surface keeps the facing chosen by
     * the switch button.
     */
    public boolean isCameraBack = true;
    private Context mContext;
    /**
     * Read by the switch loop to decide which facing to search for next, and by the JPEG callback
     * to pick the rotation table.
     */
    private int cameraPosition = 1;//1代表后置，0代表前置
    private ImageButton shutter,position;
    private ImageView gallery;
    private OrientationEventListener mOrEventListener;
    /**
     * Last angle in degrees reported by the orientation listener, read when a picture is
     * processed; the listener reports -1 when the device lies flat, and -1 falls into the first
     * rotation branch because it is at most 45.
     */
    private int orientations;
    private static final String TAG = "CameraActivity";
    private String path;
    /**
     * Capture gate: true while idle, false from the shutter press until the handler receives the
     * stop message.
     */
    private boolean canTakePicture = true;
    
    /**
     * Message codes for mHandler; the stop message carries the saved path, or null on failure.
     */
    private static final int MSG_START_TAKE_PICTURE = 0;
    private static final int MSG_STOP_TAKE_PICTURE = 1;
    /**
     * Receives the action registered in RegisterReceiver and triggers the same capture path as the
     * shutter button, ignored while a capture is in progress.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {

        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	System.out.println("------------broadcast received-----------");
            if(!canTakePicture){
                return;
            }
            onShutterClick();
        }
    };
    /**
     * Directory for saved photos; it ends with a separator so a file name can be appended
     * directly.
     */
    private String mPath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/";
    
    private FitService service_wapper;
    
    /**
     * Starts as a directly constructed instance in onCreate, is replaced by the bound instance on
     * connection and set to null on disconnection; onDestroy calls it only when non-null.
     */
    private FitManagerService fit_service = null;
    
    /**
     * Bind callbacks that keep fit_service in step with the connection state.
     */
    private class FitService extends FitServiceBindWrapper {

        @Override
        public void serviceConnected(FitManagerService service) {
            fit_service = service;
            // Calls opencamera(1) only when the service reports both a connection history and a
            // currently connected device.
            if (fit_service.hasConnectHistory() && fit_service.isDeviceConnected()) {
                fit_service.opencamera(1);
            }
        }

        @Override
        public void serviceDisconnected() {
            fit_service = null;
        }
    }
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework throws;
        // hiding the title and going full screen gives the preview the whole display.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 
        mContext = getApplicationContext().getApplicationContext();

        setContentView(R.layout.mycamera);
        
        // The wrapper binds asynchronously, so fit_service is not the bound instance until
        // serviceConnected runs.
        fit_service = new FitManagerService();
        service_wapper = new FitService();
        service_wapper.bindManagerService(this);
 
        position = findViewById(R.id.position);
        findViewById(R.id.back_image).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gallery = findViewById(R.id.gallery);
        shutter = findViewById(R.id.shutter);
        
        mSurfaceView = findViewById(R.id.surface);  
        // The callback registration makes surfaceCreated, surfaceChanged and surfaceDestroyed run
        // for this surface, and those open and release the camera.
        mHolder = mSurfaceView.getHolder(); 
        //SurfaceHolder is an interface
        mHolder.addCallback(this); 
        
        //if user click on the surface,touchListener function will start
        mSurfaceView.setOnTouchListener(touchListener);
        
        cameraCount = Camera.getNumberOfCameras();
    	
        // Switches between front and back cameras by releasing the current camera and opening the
        // first id with the other facing.
        position.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	System.out.println("--------position clicked,cameraCount is --:"+String.valueOf(cameraCount));
            	// The loop below stops and releases mCamera, so it needs an open camera and a
            	// second device to move to.
            	if(cameraCount < 2 || mCamera == null){
                	return;
                }
                // Flipping isCameraBack here makes a later surfaceCreated reopen the newly chosen
                // facing.
                if(isCameraBack){
                    isCameraBack = false;
                }
                else{
                    isCameraBack = true;
                }
                CameraInfo cameraInfo = new CameraInfo(); 
            	// Scans ids for the first camera facing away from the current one; for example,
            	// with cameraPosition 1, id 0 back and id 1 front, id 0 is skipped, id 1 matches,
            	// the old camera is released, id 1 is opened and cameraPosition becomes 0.
            	for (int i = 0; i < cameraCount; i++) {
                	//cameraInfo is the second parameter of getCameraInfo function,cameraInfo contains the facing info
                	Camera.getCameraInfo(i, cameraInfo);
                	//cameraPosition is declared outside ,its default is 1:back
                    if(cameraPosition == 1) { 
                    	System.out.println("----------before the change,cameraPosition is-----:"+cameraPosition);
                    	System.out.println("----------before the change,cameraInfo.facing is-------"+cameraInfo.facing);
                    	if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) { 
                    		// The old device is stopped and released before Camera.open, because
                    		// opening a camera that is still held by this process fails.
                    		mCamera.stopPreview();
                    		mCamera.release();
                    		mCamera = null; 
                            mCamera = Camera.open(i); 
                            try { 
                            	cameraPosition = 0;//if you click position,the cameraPosition will be 0
                                mCamera.setPreviewDisplay(mSurfaceView.getHolder()); 
                                // The newly opened camera starts from its own default parameters,
                                // so orientation, preview size and picture size are applied again.
                                dealBestCameraParam();
                            } catch (IOException e) { 
                                e.printStackTrace(); 
                            } 
                            mCamera.startPreview();
                            break; 
                        } 
                    } 
                    else {
                    	System.out.println("----------before the change,cameraPosition is-----:"+cameraPosition);
                    	System.out.println("----------before the change,cameraInfo.facing is-------"+cameraInfo.facing);
                    	if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) { 
                    		mCamera.stopPreview();
                    		mCamera.release();
                    		mCamera = null; 
                            mCamera = Camera.open(i); 
                            try { 
                            	cameraPosition = 1;//if you click position,the cameraPosition will be 1
                                mCamera.setPreviewDisplay(mSurfaceView.getHolder()); 
                                dealBestCameraParam();
                            } catch (IOException e) { 
                                e.printStackTrace(); 
                            } 
                            mCamera.startPreview();
                            break; 
                        } 
                    }                 
                }  
            }   
        }); 

        // Registered here and unregistered in onDestroy, so broadcasts trigger captures for the
        // whole lifetime of the activity.
        RegisterReceiver();
       
        shutter.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Log.v("myDebug", "-----shutter clicked-----");
                // Checked here as well as inside onShutterClick, so repeated taps during a capture
                // do nothing.
                if (canTakePicture) {
                    onShutterClick();
                }
            }
        });
        
        gallery.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens any viewer for image content; no specific picture URI is passed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("image/*");
                System.out.println("--------will start open the ACTION_VIEW-----");
                startActivity(intent);
                System.out.println("--------open ACTION_VIEW successfully-----");
            }
        });
        
        // Asks for write access to external storage; PermissionGen routes the result to the
        // annotated methods below by the matching request code.
        PermissionGen.with(this)
				.addRequestCode(util.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)
				.permissions(
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.request();
    }
    
    /**
     * Called on a grant; it only logs.
     */
    @PermissionSuccess(requestCode = util.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)
    public void writeExternalPermisionSuccess() {
    	System.out.println("^^^^^^^ writeExternalPermisionSuccess ^^^^^^^^^");
    }
    
    /**
     * On denial it shows a dialog whose positive button issues the same request again, and also
     * shows a short toast.
     */
    @PermissionFail(requestCode = util.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)
    private void writeExternalPermisionFail() {
    	System.out.println("^^^^^^^^ writeExternalPermisionFail ^^^^^^^^^^^^");
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.write_external_fail))
				.setPositiveButton(R.string.request_permission_again,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PermissionGen.with(CameraActivity.this)
										.addRequestCode(util.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)
										.permissions(
												Manifest.permission.WRITE_EXTERNAL_STORAGE)
										.request();
							}
						}).setNegativeButton(android.R.string.ok, null).show();

    	Toast.makeText(this, R.string.write_external_fail, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Listens for the custom take action, which is handled by mReceiver.
     */
    private void RegisterReceiver() 
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixdenix.camrea.take");
        registerReceiver(mReceiver, filter);
    }
    
    /**
     * Called from each onResume and creates a fresh listener that onPause later disables, so only
     * the current listener stays enabled.
     */
    private void startOrientationChangeListener() {
        mOrEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                orientations = rotation; 
               }
        };
        mOrEventListener.enable();
    }
    
    /**
     * Capture sequence: closes the gate, disables the buttons, posts the start message, then
     * autofocuses and shoots from the focus callback whether or not focus succeeded.
     */
    private void onShutterClick() {
    	if(!canTakePicture || mCamera == null){
    		return;
    	}
    	// Clearing the flag synchronously stops a second tap or broadcast from starting another
    	// capture before the handler has run.
    	canTakePicture = false;
        enableButtons(false);
        mHandler.sendEmptyMessage(MSG_START_TAKE_PICTURE);
        mCamera.autoFocus(new AutoFocusCallback(){
            @Override
            public void onAutoFocus(boolean success, Camera camera){
                shootSound(mContext);
                // Only the JPEG callback is supplied; shutter and raw callbacks are null, and the
                // click sound is played by shootSound instead.
                camera.takePicture(null, null, jpeg);
            }
        });
    }
    
    /**
     * Plays the system camera click through MediaPlayer only when the notification stream volume
     * is above zero, so a silenced device stays quiet.
     */
    private void shootSound(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        System.out.println("***** AudioManager is ******:"+audioManager);
        System.out.println("***** volume is ******:"+volume);
        if (volume != 0) {
        	// MediaPlayer.create returns null when the file cannot be opened, hence the null
        	// check.
        	MediaPlayer MPis = MediaPlayer.create(context, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        	System.out.println("******MediaPlayer is created *******:"+MPis);
            if(MPis!=null) {
            	System.out.println("----------shootMPis not null in CameraView---------");
            	// Each capture creates a new player, and the completion listener releases it after
            	// playback.
            	MPis.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            		@Override
            		public void onCompletion(MediaPlayer mp) {
            			mp.release();
            		}
            	});
            	MPis.start();
            	System.out.println("****** MediaPlayer started ******");
            }
        }
    }

    /**
     * 选用支持的最大拍照分辨率
     */
    public void setBestPictureSize() {
       
        if (mCamera == null) {
        	System.out.println("^^^^^^^ setBestPictureSize ^^^^^^^");
            return;
        }
        try {
            Camera.Parameters param = mCamera.getParameters();
            int w = 320, h = 240;
            List<Camera.Size> sizeList = param.getSupportedPictureSizes();
            // A list with a single entry is not scanned, so the camera keeps its default picture
            // size.
            if (sizeList.size() > 1) {
                Iterator<Camera.Size> itos = sizeList.iterator();
                while (itos.hasNext()) {
                    Camera.Size cur = itos.next();
                    Log.i("size", "width" + cur.width + "x" + cur.height);
                    if (cur.width > w && cur.height > h) {
                        w = cur.width;
                        h = cur.height;
                    }
                }
            }
            Log.i("size", "bestwidth" + w+"x"+h);
            // The size is set only if something larger than the floor was found; any exception
            // from the parameter calls is swallowed, leaving the previous settings.
            if (w > 320 && h > 240) {
                param.setPictureSize(w, h);
            }

            sizeList = param.getSupportedPictureSizes();
            if (sizeList.size() > 1) {
                Iterator<Camera.Size> itos = sizeList.iterator();
                while (itos.hasNext()) {
                    Camera.Size cur = itos.next();
                    Log.i("size", "width" + cur.width + "x" + cur.height);
                    if (cur.width > w && cur.height > h) {
                        w = cur.width;
                        h = cur.height;
                    }
                }
            }
            mCamera.setParameters(param);
        } catch (Exception e) {

        }
    }
    
    /**
     * Fixes a 90 degree display rotation for the portrait layout, then chooses preview and picture
     * sizes; it needs mCamera to be non-null.
     */
    private void dealBestCameraParam(){
        mCamera.setDisplayOrientation(90);
        setBestPreviewSize();
        setBestPictureSize();
    }
    
    /**
     * Among the supported preview sizes whose long-to-short ratio is within 0.3 of the target's,
     * picks the one whose area is nearest to mWidth times mHeight. For a 1080x1920 target (ratio
     * 1.778, area 2073600), 1920x1080 wins with a difference of 0, and 640x480 (ratio 1.333) is
     * excluded.
     */
    private void setBestPreviewSize() {
    	System.out.println("***** setBestPreviewSize *******mWidth is :"+mWidth+"****mHeight is :"+mHeight);
    	 if (mCamera == null) {
    		 System.out.println("^^^^^^^ if mCamera is null , will return ^^^^^^");
             return;
         }
    	 int pw = mWidth;
    	 int ph = mHeight;
         float r = calcRatio(pw, ph);
         int pa = pw * ph;

         // -1 marks that no candidate has been accepted yet; if none passes the ratio test, the
         // target dimensions themselves are set.
         int dis = -1;
         Log.v("yuhang", "setBestPreviewSize pw="+pw+"; ph="+ph);

         Camera.Parameters parameters  = mCamera.getParameters();
         List<Size> sizeList = parameters.getSupportedPreviewSizes();

         // Sorting by ratio closeness only fixes the visiting order: because the area test uses a
         // strict less-than, the size with the closer ratio wins an area tie.
         Collections.sort(sizeList, new CameraSizeComparator(r));
         //among sizes with a close ratio, pick the one whose area is nearest to the screen's
         for (Size i : sizeList) {
             int sa = (i.width * i.height) - pa;
             float sr = calcRatio(i.width, i.height) - r;
             Log.v("yuhang", "size: "+i.width+"x"+i.height+", r:"+calcRatio(i.width, i.height));

             if (Math.abs(sr) < 0.3) {
                 int c = Math.abs(sa);
                 if (dis < 0 || c < dis) {
                     dis = c;
                     pw = i.width;
                     ph = i.height;
                     Log.v("yuhang", "take this: "+pw+"x"+ph);
                 }
             }
         }
         Log.v("yuhang", "pw="+pw+"; ph="+ph);
         System.out.println("****** setBestPreview w is :"+pw+"*** h is :"+ph);
         parameters.setPreviewSize(pw, ph);
         mCamera.setParameters(parameters);
    }
    
    /**
     * Records the real surface size and, when a camera is open, chooses the preview size again for
     * it.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { 
    	System.out.println("***** surfaceChanged ***** width***:"+w+"***height****:"+h);
        mWidth = w;
        mHeight = h;
        if (mCamera != null) {
        	// The preview size changes only while the preview is stopped.
        	mCamera.stopPreview();
        	setBestPreviewSize();
        	mCamera.startPreview();
        }
    } 
  
    /**
     * Opens the camera for the chosen facing and finishes the activity if none is available. The
     * display size is read before dealBestCameraParam so the first preview size has a target.
     */
    public void surfaceCreated(SurfaceHolder holder) { 
    	if(this.checkCameraHardware(this)){
    		mCamera = getCameraInstance();
    	}
    	if(mCamera == null){
    		this.finish();
    		return;
    	}
        mCamera.getParameters();
        try {  
        	mCamera.setDisplayOrientation(90);  
        	DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        	mWidth = dm.widthPixels;
        	mHeight = dm.heightPixels;
        	
            if(mCamera!=null){
            	mCamera.setPreviewDisplay(holder);  
                dealBestCameraParam();
                mCamera.startPreview();
            }
               
        } catch (IOException e) {   
        	if(mCamera != null){
        		mCamera.release();
        		mCamera = null;
        	}
        }  
    } 
    
    /**
     * Reports whether the device declares the camera feature; surfaceCreated skips opening
     * otherwise and mCamera stays null.
     */
    private boolean checkCameraHardware(Context context) {

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))

            return true;

        return false;

    }

    /**

     * A safe way to get an instance of the Camera object.

     */

    public Camera getCameraInstance(){

        Camera c = null;

        try {
        	if (isCameraBack) {
        		c = Camera.open(CameraInfo.CAMERA_FACING_BACK);
			} else {
				c = Camera.open(CameraInfo.CAMERA_FACING_FRONT);
			}

        }

        catch (Exception e){

        }

        return c; // returns null if camera is unavailable

    }
  
    /**
     * Releasing here frees the device when the surface goes away, for example when leaving the
     * screen; the next surfaceCreated opens it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("^^^^^ surfaceDestroyed ^^^^^^^^");
        if(mCamera != null){
        	mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    } 
    
    /**
     * Reopens the capture gate and re-enables the buttons; the result and path are not used.
     */
    public void afterPictureSaved(boolean result, String savedPath) {
        canTakePicture = true;
        enableButtons(true);
    }
    
    /**
     * Shutter, switch and gallery buttons are disabled together for the length of a capture, so
     * the camera cannot be switched mid-shot.
     */
    private void enableButtons(boolean enable) {
        position.setEnabled(enable);
        shutter.setEnabled(enable);
        gallery.setEnabled(enable);
    }
    
    /**
     * Runs after the shot: it writes the raw JPEG, then writes a rotated, downsampled copy over
     * it, scans it and posts the stop message with the path, or with null on any exception.
     */
    Camera.PictureCallback jpeg = new Camera.PictureCallback(){
        public void onPictureTaken(byte[] data, Camera camera){
        	try{
                String path = null;
                File mFile = new File(mPath);
                if (!mFile.exists()) {
                    mFile.mkdirs();
                }
                // File names come from the local time to the second, so two captures in the same
                // second get the same name.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss"); 
                String pictemp =format.format(new Date());
                path = mPath + pictemp + ".jpg";
                System.out.println("--------filepath of the picture is ------:"+path);
                Log.v("www", "path is "+path);
                // The raw bytes are written first so that ExifInterface can read the file; the
                // orientation tag it returns is only logged.
                FileOutputStream fos = new FileOutputStream(path);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                ExifInterface exifInterface = new ExifInterface(path);
                System.out.println("*****exifInterface is ****:"+exifInterface);
                int exif= 0;
                exif = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                System.out.println("** TAG_ORIENTATION of exif is **:"+exif);
                System.out.println("*** exif ***FLIP_HORIZONTAL is:2;  FLIP_VERTICAL:4;  NORMAL:1; ROTATE_180:3;  ROTATE_270:8; ROTATE_90:6");
                
                Bitmap bitmap=null;  
                BitmapFactory.Options options = new BitmapFactory.Options();  
                
                options.inPreferredConfig = Bitmap.Config.RGB_565;// 表示16位位图也就是565  
                
                options.inSampleSize = 3;// 图片宽高都缩小为原来的三分之一  
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                
                // Rotation table by facing and device angle: back camera 316-45 gives 90, 46-135
                // gives 180, 136-224 gives 270, otherwise 0; front camera gives 270, 180, 90 and 0
                // for the same bands. For example, the back camera held at 100 degrees turns the
                // image 180.
                Matrix matrix = new Matrix();
                if (cameraPosition == 1) {
					if (orientations > 315 || orientations <= 45) {
						Log.v("time", "Surface.ROTATION_0;"+orientations);
						matrix.setRotate(90);
					} else if (orientations > 45 && orientations <= 135) {
						Log.v("time", " Surface.ROTATION_270"+orientations);
						matrix.setRotate(180);
					} else if (orientations > 135 && orientations < 225) {
						Log.v("time", "Surface.ROTATION_180;"+orientations);
						matrix.setRotate(270);
					} else {
						Log.v("time", "Surface.ROTATION_90"+orientations);
						matrix.setRotate(0);
					}
				}else {
					if (orientations > 315 || orientations <= 45) {
						Log.v("time", "Surface.ROTATION_0;"+orientations);
						matrix.setRotate(270);
					} else if (orientations > 45 && orientations <= 135) {
						Log.v("time", " Surface.ROTATION_270"+orientations);
						matrix.setRotate(180);
					} else if (orientations > 135 && orientations < 225) {
						Log.v("time", "Surface.ROTATION_180;"+orientations);
						matrix.setRotate(90);
					} else {
						Log.v("time", "Surface.ROTATION_90"+orientations);
						matrix.setRotate(0);
					}
				}
				
                // Creates a rotated copy of the decoded bitmap with filtering on; its dimensions
                // swap for 90 and 270 degree turns.
                Bitmap mbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
                ByteArrayOutputStream baos = new ByteArrayOutputStream();  
                //把位图的压缩信息写入到字节数组中  
                mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
                byte[] output=baos.toByteArray();  
                //将字节流写入文件  
                FileOutputStream stream = new FileOutputStream(file);  
                try {
                    stream.write(output);  
                    stream.flush();  
                } finally {
                    stream.close();
                }
                
                // Asks the media scanner to index the new file so gallery apps can find it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                mContext.sendBroadcast(intent);
                mHandler.obtainMessage(MSG_STOP_TAKE_PICTURE, path).sendToTarget();
        	}catch(Exception e) {
                System.out.println("-------exception happend,stop take picture!------");
                mHandler.obtainMessage(MSG_STOP_TAKE_PICTURE, null).sendToTarget();
        		e.printStackTrace();
        	}
        }
    };
    
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so these
     * messages run on the main thread, where the views can be changed.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case MSG_START_TAKE_PICTURE:
                    Log.v("yuhang", "got msg "+msg.what+", start preview");
                    canTakePicture = false;
                    break;
                case MSG_STOP_TAKE_PICTURE:
                    Log.v("yuhang", "got msg "+msg.what+", start preview");
                    canTakePicture = true;
                    // A null path marks a failed capture; the result flag is derived from it.
                    String path = (String)msg.obj;
                    boolean result = path != null;
                    afterPictureSaved(result, path);
                    // The legacy camera stops its preview after takePicture, so the preview is
                    // restarted here.
                    if(null != mCamera)
                        mCamera.startPreview();
                    break;
            }
        }
        
    };
    
    /**
     * Always returns long side over short side, so the ratio is at least 1 and independent of
     * orientation: 1920x1080 and 1080x1920 both give about 1.778.
     */
    private float calcRatio(int w, int h) {
        float r = 1;
        if (w > h) {
            r = (float)w / (float)h;
        } else {
            r = (float)h / (float)w;
        }
        return r;
    }
    
    /**
     * Finger distance at the last zoom step; -1 means no baseline has been set for the current
     * gesture yet.
     */
    private float mLastDist = -1.0f;
    private OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) 
        {
     	   System.out.println("******* onTouchListener ******* in CameraActivity ****** action is ***:"+event.getAction());
     	  // getAction is used unmasked, so secondary pointer down and up events carry index bits
     	  // and fall through to the default branch.
     	  switch (event.getAction()) {
          case MotionEvent.ACTION_UP:
              // Lifting the last finger clears the baseline, so the next pinch starts fresh.
              mLastDist = -1;
              break;
          case MotionEvent.ACTION_MOVE:
              System.out.println("^^^^^^^ event.getPointerCount  in CameraActivity is ^^^^^^^:"+event.getPointerCount());
              if (event.getPointerCount() == 2 && mCamera != null) {
                  float x = event.getX(0) - event.getX(1);
                  float y = event.getY(0) - event.getY(1);
                  float newDist = (float) Math.sqrt(x * x + y * y);
                  // The first two-finger move only records the baseline and does not zoom.
                  if (mLastDist < 0) {
                      mLastDist = newDist;
                      break;
                  }
                  // A step of 10 pixels or more changes the zoom by one level and moves the
                  // baseline; for example, a baseline of 200 and a new distance of 215 zooms in
                  // and sets the baseline to 215, while 208 after that changes nothing.
                  if ((newDist - mLastDist >= 10) || (newDist - mLastDist <= -10)) {
                      if (newDist > mLastDist) {
                          zoomIn();
                      } else {
                          zoomOut();
                      }
                      mLastDist = newDist;
                      break;
                  }
              }
              break;
          default:
              break;
     	  }
     	  // Returns true to consume the whole touch sequence, which keeps move events coming.
     	  return true;
        }
    };
    
    /**
     * Raises the zoom level by one and caps it at getMaxZoom; a level of 0 becomes 1. The caller
     * has already checked that mCamera is non-null.
     */
    public void zoomIn() {
    	Camera.Parameters parameters = mCamera.getParameters();
        int curZoom = parameters.getZoom();
        System.out.println("^^^^^^ zoomIn in CameraActivlty ^^^^^^^zoom in param is ^^^^^:"+curZoom+
        		"^^^^^^ maxZoom in param is ^^^^:"+parameters.getMaxZoom());
        mCamera.startSmoothZoom(curZoom); 
        if (curZoom + 1 > parameters.getMaxZoom()) {
            parameters.setZoom(parameters.getMaxZoom());
        } else {
        	if(curZoom < 1){
            	parameters.setZoom(1);
             } else {
            	 parameters.setZoom(curZoom + 1);
             }
        }
        mCamera.setParameters(parameters);         
        mCamera.stopSmoothZoom();
    }

    /**
     * Lowers the zoom level by one and returns early at 0, so the level never goes below zero.
     */
    public void zoomOut() {
    	System.out.println("^^^^^^ zoomOut in CameraActivlty ^^^^^^^");
    	Camera.Parameters parameters = mCamera.getParameters();
        int curZoom = parameters.getZoom();
        if(curZoom == 0){
        	return;
        }
        mCamera.startSmoothZoom(curZoom); 
        if (curZoom > 0) {
            parameters.setZoom(curZoom - 1);
        } else {
            parameters.setZoom(curZoom);
        } 
        mCamera.setParameters(parameters);         
        mCamera.stopSmoothZoom();
    }
    
    /**
     * Orders sizes by ascending distance between their ratio and the target ratio passed in; equal
     * distances compare as 0.
     */
    private class CameraSizeComparator implements Comparator<Size> {
        private float mRatio = 1;
        
        public CameraSizeComparator(float r) {
            mRatio = r;
        }
        
        public int compare(Size s1, Size s2) {
            //Ascending Order
            float r1 = Math.abs(mRatio - calcRatio(s1.width, s1.height));
            float r2 = Math.abs(mRatio - calcRatio(s2.width, s2.height));
            if (r1 == r2) {
                return 0;
            }
            if (r1 > r2) {
                return 1;
            }
            return -1;
        }
    }
    

    /**
     * Calls opencamera(17) only while a service instance is held, then unbinds, disables the
     * orientation listener and unregisters the receiver that RegisterReceiver set up.
     */
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	if(fit_service != null){
            fit_service.opencamera(17);
        }
    	service_wapper.unbindManagerService();
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }
        unregisterReceiver(mReceiver);
    }
	
    /**
     * Stops orientation updates while the screen is not in front and broadcasts the off action.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mOrEventListener != null) {
            mOrEventListener.disable();
        }
        Intent camera_off_intent = new Intent("com.ixdenix.camrea.off");
        sendBroadcast(camera_off_intent);
    }
    
    /**
     * Starts a new orientation listener and broadcasts the on action each time the screen returns
     * to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startOrientationChangeListener();
        Intent camera_on_intent = new Intent("com.ixdenix.camrea.on");
        sendBroadcast(camera_on_intent);
    }
}
