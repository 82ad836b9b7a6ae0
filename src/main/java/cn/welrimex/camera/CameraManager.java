package cn.welrimex.camera;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Singleton that opens the system camera or the gallery for native code. Results return through
 * mainActivityResult: request code 102 is camera capture and 103 is gallery.
 */
public class CameraManager {
	public static final String TAG = "blank.CameraManager";
	
	private static CameraManager s_sharedCameraManager = null;
	public static synchronized CameraManager ins() {
		if (s_sharedCameraManager == null) 
		{
			s_sharedCameraManager = new CameraManager();
		}
		
		return s_sharedCameraManager;
	}
	
	public static void camera_openCamera(boolean isFront) {
		ins().openCamera(isFront);
	}
	public static void camera_openCameraAutoTakePicture() {
		ins().openCameraAutoTakePicture();
	}
	
	
    /**
     * From API 19 the gallery is opened with ACTION_PICK and no crop extras. Below 19 it uses
     * ACTION_GET_CONTENT and asks for a 640x640 square crop.
     */
    public static void camera_openPhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ins().openPhotoLarge19();
        } else {
            ins().openPhotoLess19();
        }
    }

	// cocos2dx 回调
	public static native void cameraCallback(String localName);
	
	/**
	 * Used for camera-capture results, after a 100 ms delay.
	 */
	public static native void cameraDelayCallback(final String localName);

    @TargetApi(19)
    private static void openPhotoLarge19() {
        Log.i(TAG, "...使用高版本获取相册...");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        AppActivity.mainActivity.startActivityForResult(intent, 103);
    }
    private void openPhotoLess19() {
        Log.i(TAG, "...使用低版本获取相册...");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("scale", true);
        // The crop output goes to a new UUID-named file so earlier picks are not overwritten.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CameraUtil.getStorageDir() + "/", "ci_"+ UUID.randomUUID().toString() + ".jpg")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        AppActivity.mainActivity.startActivityForResult(intent, 103);
    }

    /**
     * Takes a picture without the camera app: the JPEG is written to temp0.jpg and handed on as a
     * camera-capture result. Nothing is called back if the camera cannot be opened.
     */
    @SuppressWarnings("deprecation")
    private void openCameraAutoTakePicture() {
        Camera camera = null;
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    try {
                        FileOutputStream out = new FileOutputStream(CameraUtil.getStorageDir() + "/temp0.jpg");
                        out.write(data);
                        out.close();
                    } catch (IOException e) {
                        Log.e(TAG, "...onPictureTaken..." + e.getMessage());
                    }
                    cam.release();
                    mainActivityResult(102, AppActivity.mainActivity.RESULT_OK, null);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "...openCameraAutoTakePicture..." + e.getMessage());
            if (camera != null) {
                camera.release();
            }
        }
    }

	/**
	 * Returns true when this app's process is not at foreground importance. Returns false if the
	 * process is not listed.
	 */
	private boolean isBackground(final Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					System.out
							.print("Background App:" + appProcess.processName);
					return true;
				} else {
					System.out.print(String.format("Foreground App:",
							appProcess.processName));
					return false;
				}
			}
		}
		return false;
	}
	
	private void openCamera(boolean isFront) {
		// This fixed file is overwritten on every capture. mainActivityResult reads the same path
		// for request 102.
		String photoPath = CameraUtil.getStorageDir() + "/temp0.jpg";
		// 把文件地址转换成Uri格式
		File out = new File(photoPath);
		Uri uri = Uri.fromFile(out);
		// 调用系统相机
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		// 指定图片输出地址
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		AppActivity.mainActivity.startActivityForResult(
				getImageByCamera, 102);
    }
    
    public void mainActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
        	Cocos2dxRenderer.nativeOnPauseDisabled = false;
		}
        String filePath = null;
        if (resultCode == AppActivity.mainActivity.RESULT_OK
                && requestCode == 102) {
            // The capture is copied under a new UUID name, so temp0.jpg can be reused by the next
            // capture.
            Bitmap bm = CameraUtil.compressPicture(CameraUtil.getStorageDir() + "/temp0.jpg", 320, 240);
            String localPath = CameraUtil.getStorageDir() + "/ci_" + UUID.randomUUID().toString() + ".jpg";//localPath是要保存的文件路径
            CameraUtil.saveBitmap(localPath, bm);
            filePath = localPath;
            callCameraDelayCallback(filePath);
        } else if (resultCode == AppActivity.mainActivity.RESULT_OK && data != null) {
            if (resultCode != AppActivity.mainActivity.RESULT_OK
                    && requestCode == 102) {
                Boolean isSaveSuc = data.getBooleanExtra("isSaveSucc", true);
                if (!isSaveSuc) {
                	Log.i(TAG, "...isSaveSuc..." + isSaveSuc);
                }
                filePath = data.getStringExtra("photoPath");
                Log.i(TAG, "...photoPath..." + filePath);
            } else if (requestCode == 103) {
                try {
                    Log.d(TAG, "mainActivityResult111: ----" + data.getType());
                    if (data.getType() == null && data.getData() != null && !TextUtils.isEmpty(data.getData().getAuthority())) {
                        Cursor cursor = null;
                        try {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            cursor = AppActivity.mainActivity.getContentResolver().query(data.getData(), proj, null, null, null);
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            filePath = cursor.getString(column_index);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        filePath = data.getData().getPath();
                    }
                    // If compressPicture returns null, filePath keeps the original picked path.
                    Bitmap bitmap = CameraUtil.compressPicture(filePath, 320, 240);
                    Log.i(TAG, "...data.getData().getPath()..." + data.getData().getPath());
                    Log.i(TAG, "...data..." + data);
                    Log.i(TAG, "...bitmap..." + bitmap);

                    if (bitmap != null) {
                        filePath = CameraUtil.getStorageDir() + "/ci_" + UUID.randomUUID().toString() + ".jpg";
                        CameraUtil.saveBitmap(filePath, bitmap);
                        Log.i(TAG, "...photoPath..." + filePath);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "图片裁剪保存问题");
                    Log.e("图片裁剪保存问题", e.getMessage());
                }
            }
            Log.i(TAG, "...photoPath1..." + filePath);
            
            // Cancelled or failed results send no callback to native code.
            if(filePath != null)
            {
            	final String path = filePath;
            	AppActivity.mainActivity.runOnGLThread(new Runnable() {
            	    public void run()
            	    {
            	    	cameraCallback(path);
            	    }
            	});
            }
        }
    }

    /**
     * Sleeps 100 ms on a new thread, then posts to the GL thread. If the sleep is interrupted, the
     * callback is never sent.
     */
    private void callCameraDelayCallback(final String filePath)
    {
    	new Thread()
    	{
    		public void run() {
    			super.run();
    			try 
    		    {
    				     Thread.sleep(100);  
    					 AppActivity.mainActivity.runOnGLThread(new Runnable(){
    					 public void run()
    				     {
    					   cameraDelayCallback(filePath);
    				     }});
    		    } 
    			catch (InterruptedException e) 
    		    {
    		   			e.printStackTrace();
    		   	}

    		}
    	}.start();
    }
}
