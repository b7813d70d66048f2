/*
 * A dialog fragment base that gets one image from the camera or the gallery, can pass it through
 * the system crop activity, and reports the resulting file path through CC.completeTask.
 * onCreateView reads the "title", "crop" and "option" arguments, then either launches the camera
 * or gallery at once or shows the subclass's dialog, whose buttons call the same doPick methods.
 * Results return to onActivityResult, keyed by three private request codes. A picked or captured
 * image goes on to doCropPhoto when cropping is on, and the crop result is read either from the
 * returned bitmap or from OUT_FILE. Failure, cancel, back press and a tap outside the dialog all
 * end in doCancel, which completes the task with null.
 */
package com.autonavi.user.page.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.autonavi.common.CC;
import com.autonavi.common.utils.FileUtil;
import com.autonavi.common.utils.Logs;
import com.autonavi.common.utils.PermissionUtil;
import com.autonavi.common.utils.PhotoSelectOptions;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.DialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.user.R;
import com.autonavi.user.util.CameraUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 拍照\选择照片基础类
 */
public abstract class PickPhotoBaseActivity extends DialogFragment implements View.OnClickListener {
    static final String TAG = "PickPhotoBaseActivity";

    
    public static final String Model = android.os.Build.MODEL;	// 手机型号
	public static final String Device = android.os.Build.DEVICE;	// 手机设备号
	public static final String Manufacture = android.os.Build.MANUFACTURER;	// 手机厂商

	/**
	 * isMotorlaMobile returns true only when all three constants below match Model, Device and
	 * Manufacture; a model match alone is not enough.
	 */
	public static final String MOTOROLA_MANUFACTURE = "motorola";
	public static final String MOTOROLA_MODEL = "MB860"; // 部分摩托罗拉手机型号
    public static final String MOTOROLA_DEVICE = "olympus";  // 部分摩托罗拉手机设备号
    /**
     * Fixed crop output file. getCropImageIntent deletes and recreates it before each crop, so it
     * holds only the latest crop, and onActivityResult returns this path on most devices.
     */
    public static final String OUT_FILE = FileUtil.getExternalStroragePath(CC.getApplication()) + "/autonavi/out.jpg";
    
	//绑定的结果返回
	public static final String RESULT_BIND_TAOBAO = "RESULT_BIND_TAOBAO";
	public static final String RESULT_BIND_ALIPAY = "RESULT_BIND_ALIPAY";
	
    /**
     * Request codes that onActivityResult switches on to tell the gallery, crop and camera results
     * apart.
     */
    private final static int PHOTO_PICKED_WITH_DATA = 12321;    // 照片拾取处理完成
    private final static int CROP_IMAGE_REQUEST_CODE = 12322;// 裁剪返回
    private final static int TAKE_PICTURE_RESULT = 12323;// 拍照返回
    /** 保存状态时当前照片文件路径的key */
    private final static String OUT_FILE_NAME = "outfile";

    /**
     * Set from the "crop" argument in onCreateView; when true, gallery and camera results go
     * through doCropPhoto before the task completes.
     */
    private boolean isCrop = true;
    /**
     * Chooses the custom size over outputX/outputY in getCropImageIntent; onCreateView sets it
     * from the same "crop" argument as isCrop.
     */
    private boolean isCustomCrop = false;
    /**
     * Last value handed to CC.completeTask; set to null by doCancel.
     */
    private String resultImagePath;

    /** 图片大小 */
    private int outputX;
    /**
     * Crop output size in pixels, sent to the crop activity as the outputX/outputY extras.
     */
    private int outputY;
    /** 自定义裁剪大小 */
    private int customCropWidth;
    private int customCropHeight;

    /**
     * Target file for the camera, chosen in doTakePhoto. onSaveInstanceState stores it under
     * OUT_FILE_NAME so the path survives if the fragment is recreated while the camera app is
     * open.
     */
    private File mCurrentPhotoFile;//照相机的File对象

    protected String title;
    /**
     * Root of the subclass's dialog panel; onTouch uses its bounds, and mdialogVisible records
     * whether it was shown, to decide whether a tap counts as outside.
     */
    private View mdialogView;
    // true 表示mdialog为显示状态
    private boolean mdialogVisible = false; 


    /**
     * Dispatches each returned result by request code; each branch either starts the next step
     * (cropping) or ends the flow with CC.completeTask.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the camera, gallery or crop screen,
        // completes the task with null before the request code is looked at.
        if (resultCode != Activity.RESULT_OK) {
            doCancel();
            return;
        }

        switch (requestCode) {
        case PHOTO_PICKED_WITH_DATA:
        	try{
                // CameraUtil.getImagePath turns the returned content Uri into a file path so it
                // can be cropped or returned.
                Uri uri = data.getData();
                if(uri != null) {
                    String imagePath = CameraUtil.getImagePath(Plugin.getPlugin(this).getContext(), uri);
                    if (isCrop) {
                        doCropPhoto(new File(imagePath));
                    }else{
                    	// 不裁剪的情况下保存图片地址，并且返回。
                    	resultImagePath = imagePath;
                    	CC.completeTask(resultImagePath);
                    }
                }else {
                    // 没有uri时从extras中取图片
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        if (photo != null){
                            String imagePath = saveMyBitmap(photo);
                            if (isCrop) {
                                doCropPhoto(new File(imagePath));
                            }else{
                            	// 不裁剪的情况下保存图片地址，并且返回。
                            	resultImagePath = imagePath;
                            	CC.completeTask(resultImagePath);
                            }
                        }else{
                            //获取不到图片就以 null返回
                            resultImagePath = null;
                            CC.completeTask(resultImagePath);
                        }
                    } else {
                        doCancel();
                    }
                }
            }catch (Exception e){
                // Any exception in this branch, for example from a null result intent or an
                // unresolvable Uri, shows a toast and cancels.
                ToastHelper.showToast(getResources().getString(R.string.gallay_error));
                doCancel();
            }
            break;
        case CROP_IMAGE_REQUEST_CODE:
            // data is only logged here; the branches below decide where the cropped image is read
            // from.
            if (data != null) {
                Logs.d("CROP_PIC", data.toString());
            } else {
                Logs.d("CROP_PIC", "data is null. " + OUT_FILE);
            }

            // Three device cases. For the device matched by isMotorlaMobile, the crop intent had
            // no EXTRA_OUTPUT, so the image comes from the returned bitmap. On models matched by
            // isMIUI at API 23 or higher, the returned bitmap is preferred and OUT_FILE is the
            // fallback. Everywhere else OUT_FILE is returned as written by the crop app.
            if (isMotorlaMobile()) {
            	// 部分摩托特殊处理
            	Bitmap cropBitmap = data.getParcelableExtra("data");
                resultImagePath = saveMyBitmap(cropBitmap);
                CC.completeTask(resultImagePath);
            } else if(isMIUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // 优先使用data中的图片，取不到时使用输出文件
                Bitmap cropBitmap = data != null ? data.getParcelableExtra("data") : null;
                if (cropBitmap != null) {
                    resultImagePath = saveMyBitmap(cropBitmap);
                }else{
                    resultImagePath = OUT_FILE;
                }
                CC.completeTask(resultImagePath);
            } else {
            	resultImagePath = OUT_FILE;
            	CC.completeTask(resultImagePath);
            }
            break;
        case TAKE_PICTURE_RESULT:
            // mCurrentPhotoFile was passed to the camera as EXTRA_OUTPUT in doTakePhoto, so the
            // photo is read from that file, not from data.
            if (isCrop) {
                doCropPhoto(mCurrentPhotoFile);
            }else {
                resultImagePath = mCurrentPhotoFile.getAbsolutePath();
                CC.completeTask(resultImagePath);

            }
            break;
        default:
            break;
        }
    }

    /**
     * Upper-cases Build.MODEL and checks for the substring "MI". For example, "ab-mix1" becomes
     * "AB-MIX1" and matches, so the check depends only on the model text.
     */
    private static boolean isMIUI(){
        String manufacturer = Build.MODEL.toUpperCase(Locale.getDefault());
        return !TextUtils.isEmpty(manufacturer) && manufacturer.contains("MI");
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
        // Only the camera file path is saved; onCreateView restores it so the TAKE_PICTURE_RESULT
        // branch can still find the photo after recreation.
        if (null != mCurrentPhotoFile) {
            outState.putString(OUT_FILE_NAME, mCurrentPhotoFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View localView = inflater.inflate(onGetLayoutResId(), null);
      
        // The path is restored before the camera or gallery may be launched below, since the
        // camera result branch reads mCurrentPhotoFile.
        if (null != savedInstanceState) {//恢复数据
            if (savedInstanceState.containsKey(OUT_FILE_NAME)) {
                mCurrentPhotoFile = new File(savedInstanceState.getString(OUT_FILE_NAME));
            }
        }

        // All four sizes start from one icon size, so the crop is square at that size whichever
        // isCustomCrop branch runs.
        outputX = CameraUtil.getIconSize(Plugin.getPlugin(this).getContext());
        outputY = outputX;
        customCropHeight = outputX;
    	customCropWidth = outputX;
        // Arguments read here: "title" for the dialog heading, "crop" (default true), and
        // "option", which chooses the start mode.
        NodeFragmentBundle bundle = getNodeFragmentArguments();
        title = bundle.getString("title");

        isCrop = bundle.getBoolean("crop", true);
        isCustomCrop = bundle.getBoolean("crop", true);
        
        PhotoSelectOptions option = (PhotoSelectOptions) bundle.getObject("option");
        // A missing option falls back to DEFALUT, which matches neither case below, so nothing is
        // launched and the dialog is shown instead.
        if(option == null){
        	option = PhotoSelectOptions.DEFALUT;
        }
    	switch(option){
    	case TAKE_PHOTO_BY_CAMERA:
    		doPickPhotoFromCamera();
    		break;
    	case SELECT_PHOTO_FROM_GALLARY:
    		doPickPhotoFromGallery();
    		break;
    	default:
    		break;
    	}

        mdialogView = onGetDialogRootView(localView);
        // Only DEFALUT shows and initialises the dialog. With a direct camera or gallery option
        // the dialog is hidden and onInitView is not called, so its buttons get no listeners.
        if(PhotoSelectOptions.DEFALUT == option){
            if (mdialogView != null){
            	mdialogView.setVisibility(View.VISIBLE);
            }          
            onInitView(localView);        	
        } else {
        	// 不显示dialog，则不需要初始化界面显示。      	
            if (mdialogView != null){
            	mdialogView.setVisibility(View.INVISIBLE);
            }            
        }
        // False whenever the subclass returns no dialog root or the root was hidden above, which
        // turns off the outside-tap cancel in onTouch.
        mdialogVisible = (mdialogView != null && 
        		mdialogView.getVisibility() == View.VISIBLE) ? true : false;
        return localView;
    }


    /**
     * Subclass hooks called from onCreateView in this order: onGetLayoutResId to inflate,
     * onGetDialogRootView to find the panel, and onInitView only when the dialog is shown.
     */
    protected abstract void onInitView(View localView);
    protected abstract View onGetDialogRootView(View localView);
    protected abstract int onGetLayoutResId();
        
    /**
     *
     * 从系统相册中拾取照片
     */
    protected void doPickPhotoFromGallery() {
        // If no app handles the image pick intent, the flow ends through doCancel instead of
        // crashing.
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            doCancel();
        }
    }

    protected void doPickPhotoFromCamera(){
		final String status = Environment.getExternalStorageState();
		// The camera is only launched when external storage is mounted; otherwise a toast is shown
		// and the task completes with null.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			doTakePhoto();
		} else {
			ToastHelper.showToast(getResources().getString(R.string.publish_sd_notexist));
			doCancel();
		}    	
    }

    /**
     * 用于绑定淘宝账户
     */
    protected void doBindTaobao(){
    	// Completes the task with the marker string instead of an image path; no binding is done
    	// in this class.
    	CC.completeTask(RESULT_BIND_TAOBAO);
    }
    /**
     * 用于绑定支付宝账户
     */
    protected void doBindAlipay(){
    	CC.completeTask(RESULT_BIND_ALIPAY);
    }
    /**
     * 用于拍照
     */
    public void doTakePhoto() {
        // 检测相机的权限
        PermissionUtil.PermissionRequestCallback callback = new PermissionUtil.PermissionRequestCallback() {
            // Passed to PermissionUtil.CheckSelfPermission, which decides when it runs. It creates
            // the photo directory, picks a new file name, and hands the file to the camera so the
            // image is written there. Any failure cancels.
            protected void run() {
                try {
                    if (!CameraUtil.PHOTO_DIR.exists()) {
                        CameraUtil.PHOTO_DIR.mkdirs();// 创建照片的存储目录
                    }
                    mCurrentPhotoFile = new File(CameraUtil.PHOTO_DIR, CameraUtil.getPhotoFileName());// 给新照的照片文件命名
                    final Intent intent = getTakePickIntent(mCurrentPhotoFile);
                    startActivityForResult(intent, TAKE_PICTURE_RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    doCancel();
                }
            }
        };
        // The permission check uses the top activity, not this fragment's plugin context.
        PermissionUtil.CheckSelfPermission(CC.getTopActivity(), new String[]{"android.permission.CAMERA"},
                callback);
    }

    @Override
    protected View performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view=super.performCreateView(inflater, container, savedInstanceState);
        // Pins the dialog content, the container's first child, to the bottom with no margins or
        // padding. The cast requires that child's layout params to be FrameLayout params.
        if(((ViewGroup)view).getChildAt(0)!=null){
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) ((ViewGroup)view).getChildAt(0).getLayoutParams();
            fl.gravity=Gravity.BOTTOM;
            fl.setMargins(0,0,0,0);
            ((ViewGroup)view).getChildAt(0).setPadding(0,0,0,0);
            ((ViewGroup)view).getChildAt(0).setLayoutParams(fl);
        }
        return  view;
    }

    public static Intent getPhotoPickIntent() {// 从图库选择
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }
	/**
	 * 用于拍照
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// With EXTRA_OUTPUT set, the camera writes the image to f, which is why
		// TAKE_PICTURE_RESULT reads f and not the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

    @Override
    public NodeFragment.ON_BACK_TYPE onBackPressed() {
        // Back is treated as cancel, so the waiting task completes with null.
        doCancel();
        return NodeFragment.ON_BACK_TYPE.TYPE_IGNORE;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to a new file under CameraUtil.CROP_FILE_DIR and
     * returns its absolute path, or the empty string if an exception occurs before the path is
     * set.
     */
    public String saveMyBitmap(Bitmap mBitmap) {
        String imagePath = "";
        FileOutputStream fOut = null;
        try {
            if (!CameraUtil.CROP_FILE_DIR.exists()) {
                CameraUtil.CROP_FILE_DIR.mkdirs();
            }
            File f = new File(CameraUtil.CROP_FILE_DIR, CameraUtil.getPhotoFileName());
            f.createNewFile();
            imagePath = f.getAbsolutePath();
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fOut.flush();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imagePath;
    }

    /**
     * Sends a file Uri of the source image to the crop activity. If the intent cannot be built or
     * started, a long toast is shown and the task is cancelled.
     */
    public void doCropPhoto(File filePath) {
        if (filePath != null) {
            Logs.d("CROP_PIC", filePath.getAbsolutePath());
        }
        try {
            // 启动系统裁图
            Intent intent = getCropImageIntent(Uri.fromFile(filePath));
            startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
        } catch (Exception e) {
            ToastHelper.showLongToast(getResources().getString(R.string.publish_fail));
            doCancel();
        }
    }

    /**
     * Common end of every failure and cancel path: the caller's task completes with null.
     */
    protected void doCancel() {
    	resultImagePath = null;
    	CC.completeTask(null);
    }

    /**
     * Builds a 1:1 crop request for the system crop action at the chosen output size, with "scale"
     * on.
     */
    private Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        if (isCustomCrop) {
            intent.putExtra("outputX", customCropWidth);
            intent.putExtra("outputY", customCropHeight);
        } else {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        // return-data is set for every device, and it is this returned bitmap that the
        // isMotorlaMobile and isMIUI branches in onActivityResult read.
        intent.putExtra("return-data", true);

        // 部分摩托罗拉型号如MB860不使用自定义输出文件，裁剪结果通过返回的data获取
		if (isMotorlaMobile()) {
			intent.putExtra("return-data", true);
		}
        else {
        	// On other devices OUT_FILE is deleted and recreated before launch, so the crop app
        	// writes into a fresh file that onActivityResult can return. An IOException here is
        	// ignored and the intent is still sent.
        	File outFile = new File(OUT_FILE);
        	try {
        		if (outFile.exists()) outFile.delete();
        		outFile.getParentFile().mkdirs();
        		outFile.createNewFile();
        	} catch (IOException e) {
        	}
        	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        	intent.putExtra("noFaceDetection", false);
        }
        return intent;
    }


	/**
	 * 是否摩托罗拉机型。
	 */
	public static boolean isMotorlaMobile() {
		// All three Build values must match exactly, case-sensitive, so other models from the same
		// maker take the OUT_FILE path.
		return MOTOROLA_MODEL.equals(Model) && MOTOROLA_DEVICE.equals(Device) && MOTOROLA_MANUFACTURE.equals(Manufacture);
	}

    /**
     * Runs two queries. The first reads column 0 of the given Uri and keeps the text after the
     * last ':' as an id; the second looks that id up in the external images table and returns its
     * DATA column. For example, "image:42" yields id "42". The Uri's query must return a row whose
     * first column holds such a value.
     */
    public String getImagePath(Uri mUri) {
        Cursor cursor = Plugin.getPlugin(this).getContext().getContentResolver()
                .query(mUri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = Plugin.getPlugin(this).getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
	 * 点击dialog区域以外时取消
	 */
    @Override
	public boolean onTouch(View view, MotionEvent motionevent) {
    	// On ACTION_DOWN while the dialog is shown, a touch whose raw coordinates fall outside the
    	// dialog's global visible rectangle cancels. The event is still passed to super either
    	// way.
    	if (mdialogView != null) {
			int action = motionevent.getAction();
			if (action == MotionEvent.ACTION_DOWN
					&& mdialogVisible) {
				int x_event = (int) motionevent.getX();
				int y_event = (int) motionevent.getY();
				int x_rawevent = (int) motionevent.getRawX();
				int y_rawevent = (int) motionevent.getRawY();

				Rect dialogRect = new Rect();
				mdialogView.getGlobalVisibleRect(dialogRect);
				if (!dialogRect.contains(x_rawevent, y_rawevent)) {
					doCancel();
				}

			}
		}
        return super.onTouch(view, motionevent);
    }

}
