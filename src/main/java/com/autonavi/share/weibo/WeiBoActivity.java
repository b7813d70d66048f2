/*
 * Composes and posts a Weibo status from this screen, with an optional photo or QR-code image and
 * a map location. onCreate reads the launch extras into fields, then builds the editing screen.
 * Pictures picked from the gallery or taken with the camera come back through onActivityResult
 * into picPath. startSinaPub picks an image upload or a text-only update and passes this activity
 * to the Weibo SDK as its RequestListener. onComplete and onWeiboException move back to the main
 * thread, close the progress dialog, report the outcome and usually finish the activity.
 */
package com.autonavi.share.weibo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.impl.DebugLog;
import com.autonavi.refactshare.ShareCallbackManager;
import com.autonavi.user.util.DES;
import com.autonavi.common.utils.CameraUtil;
import com.autonavi.common.utils.ImageUtil;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.manger.CommonRequestManager;
import com.autonavi.minimap.map.DPoint;
import com.autonavi.minimap.map.VirtualEarthProjection;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.plugin.app.PluginActivity;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.server.aos.serverkey;
import com.autonavi.share.MessageShared;
import com.autonavi.share.ShareUtil;
import com.autonavi.share.qrcode.QRCodeUtil;
import com.autonavi.share.weibo.openapi.legacy.StatusesAPI;
import com.autonavi.share.wxapi.ShareListenerManager;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.page.dialog.ProgressDlg;
import com.autonavi.user.util.ResUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;

import org.json.JSONObject;

/**
 * Acts as the SDK's RequestListener, so each upload or update started in startSinaPub reports back
 * to onComplete or onWeiboException here.
 */
public class WeiBoActivity extends PluginActivity
        implements
        RequestListener {
    public static String error_msg = "";
    AsyncWeiboRunner mSinaRunner;
    /**
     * Target file handed to the camera in doTakePhoto; it is read back when request 12323 returns,
     * because the camera's result Intent itself is not inspected.
     */
    public File mWeiboFile;
    private ImageView imgview_camera;
    private layout_weibo_edit m_layout_weibo_edit;
    /**
     * Pixel coordinates from the "poi_x" and "poi_y" extras; handleIntent converts them into dpt.
     */
    public int mpoi_x;
    public int mpoi_y;
    /**
     * Photo chooser dialog while it is open, cleared by its dismiss listener;
     * onConfigurationChanged uses it to re-apply the dialog's width.
     */
    private AlertDialog mDialog;
    private String picUrl;
    private Bitmap mBitmap;
    /**
     * Bitmap decoded locally for the QR-code or navigation preview; startSinaPub falls back to it
     * when the preview view holds no bitmap.
     */
    private Bitmap image = null;
    public String mTxt = "";
    public String mtype = "";
    public String picPath = "";
    /**
     * Location for the post: y is sent as latitude and x as longitude, as the ±90 and ±180 range
     * check in startSinaPub shows.
     */
    DPoint dpt = null;
    /**
     * Set by ImageCallback once a bound picture has loaded, and cleared by the delete option; it
     * decides whether the chooser dialog shows delete.
     */
    public boolean hasImage = false;
    private boolean mIsShowQRCode;
    public String mContent = "";
    public String mShortUrl = "";
    /**
     * Bound to the main looper so the listener callbacks can touch views, show toasts and finish
     * the activity on the UI thread, whatever thread calls them.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDlg mProgressDialog;
    /**
     * Size bounds that ImageCallback reports when a picture is bound into the preview: 600×600.
     */
    private static final int maxWidth = 600;
    private static final int maxHeight = 600;
    /**
     * Set from the "ISFROMNAVI" extra; with a picPath, it switches the preview to the
     * end-of-navigation image layout.
     */
    private boolean isFromNavi = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden at first and pans the window instead of resizing it; the mode
        // is set on the window of CC.getTopActivity().
        CC.getTopActivity().getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // handleIntent must run before layoutSelect, which reads mIsShowQRCode, picUrl, picPath
        // and isFromNavi to choose what to display.
        handleIntent(getIntent());
        layoutSelect();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled pick or capture leaves picPath and the
        // preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 相册选图返回
                case 12321:
                    try {
                        // The gallery may return a content Uri, which is resolved to a file path,
                        // or an inline bitmap under "data", which is saved to a file; in both
                        // cases picPath ends up naming a file.
                        Uri uri = data.getData();
                        if (uri != null) {
                            picPath = CameraUtil.getImagePath(this, uri);
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Bitmap bitmap = extras.getParcelable("data");
                                if (bitmap != null) {
                                    picPath = CameraUtil.saveMyBitmap(bitmap);
                                }
                            }
                        }
                        // Loads the chosen file into the preview; ImageCallback sets hasImage when
                        // the load succeeds.
                        CC.bind(imgview_camera, picPath, null, R.drawable.photo_report,
                                new ImageCallback());
                    } catch (Exception e) {
                        // Any failure in this branch, including a null data Intent, ends in the
                        // gallery error toast.
                        ToastHelper.showToast(getResources().getString(R.string.gallay_error));
                    }
                    break;
                // 拍照返回
                case 12323:
                    // Uses the file path fixed in doTakePhoto; if mWeiboFile is null, nothing is
                    // bound.
                    if (mWeiboFile != null) {
                        picPath = mWeiboFile.getAbsolutePath();
                        CC.bind(imgview_camera, picPath, null, R.drawable.photo_report,
                                new ImageCallback());
                    }
                    break;
                default:
                    // Any other request code is read as an authorization result with access_token,
                    // expires_in and refresh_token extras.
                    if (data != null) {
                        Bundle values = data.getExtras();
                        if (values != null) {
                            String sinaToken = values.getString("access_token");
                            Oauth2AccessToken accessToken = new Oauth2AccessToken();
                            accessToken.setToken(values.getString("access_token"));
                            accessToken.setExpiresIn(values.getString("expires_in"));
                            accessToken.setRefreshToken(values.getString("refresh_token"));
                            // The token is stored and posting resumes only when the SDK judges the
                            // session valid; otherwise nothing happens.
                            if (accessToken.isSessionValid()) {
                                try {
                                    // 保存 Token
                                    if (!"".equals(sinaToken)) {
                                        // Keeps the token through AccessTokenKeeper and passes a
                                        // DES-encrypted copy to EncryptUserInfoHelper before
                                        // retrying the post; any exception is swallowed, and then
                                        // no post is made.
                                        AccessTokenKeeper.keepAccessToken(this, accessToken);
                                        DES des = DES.getInstance(serverkey.getSsoKey());
                                        sinaToken = des.encrypt(sinaToken);
                                        EncryptUserInfoHelper.getInst().setSinaAccessToken(sinaToken);
                                        startSinaPub();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 新浪微博发布
     */
    public void startSinaPub() {
        try {
            // Decrypts the account's stored Sina token; an empty result leads to the login toast
            // at the end instead of a post.
            DES des = DES.getInstance(serverkey.getSsoKey());
            String sinaToken = des.decrypt(CC.getAccount().getAccessToken(Account.AccountType.Sina));

            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(CC.getApplication()
                    .getApplicationContext());

            // The token saved by AccessTokenKeeper is used unless it is empty, in which case the
            // decrypted account token is used.
            if ("".equals(accessToken.getToken())) {
                accessToken.setToken(sinaToken);
            }
            StatusesAPI statusesAPI = new StatusesAPI(accessToken);
            if (!TextUtils.isEmpty(sinaToken)) {
                // The progress dialog opens before the text check; if mTxt is empty it closes at
                // once and a prompt for share content is shown.
                createSinaProgress();
                if (TextUtils.isEmpty(mTxt)) {
                    destroyProgress();
                    ToastHelper.showLongToast(getString(R.string.sns_input_share_content));
                } else if (!TextUtils.isEmpty(picPath) || !TextUtils.isEmpty(picUrl)) {
                    if (!TextUtils.isEmpty(picPath)) {
                        // The bitmap is taken from the preview's drawable first, then from image,
                        // then by decoding picPath, each step used only if the one before gave
                        // null.
                        final Drawable drawable = imgview_camera.getDrawable();
                        if (drawable instanceof BitmapDrawable) {
                            mBitmap = ((BitmapDrawable)drawable).getBitmap();
                        }

                        if (mBitmap == null) {
                            mBitmap = image;
                        }

                        if (mBitmap == null) {
                            mBitmap = BitmapFactory.decodeFile(picPath);
                        }

                        // In QR mode the text gets a space and the QR-code tip string appended;
                        // latitude (dpt.y) is passed before longitude (dpt.x).
                        if (mIsShowQRCode) {
                            statusesAPI.upload(mTxt + " " + getString(R.string.v4_tips_share_qrcode), mBitmap, String.valueOf(dpt.y),
                                    String.valueOf(dpt.x), this);
                        } else {
                            statusesAPI.upload(mTxt, mBitmap, String.valueOf(dpt.y),
                                    String.valueOf(dpt.x), this);
                        }
                    } else if (!TextUtils.isEmpty(picUrl)) {
                        // Handles a picUrl with no picPath; outside QR mode the bitmap comes from
                        // the preview that layoutSelect bound to picUrl.
                        if (mIsShowQRCode) {
                            mBitmap = BitmapFactory.decodeFile(picPath);
                            statusesAPI.upload(mTxt + " " + getString(R.string.v4_tips_share_qrcode), mBitmap, String.valueOf(dpt.y),
                                    String.valueOf(dpt.x), this);
                        } else {
                            final Drawable drawable = imgview_camera.getDrawable();
                            mBitmap = ((BitmapDrawable)drawable).getBitmap();
                            if (mBitmap == null) {
                                mBitmap = image;
                            }

                            if (mBitmap == null) {
                                mBitmap = BitmapFactory.decodeFile(picPath);
                            }
                            statusesAPI.upload(mTxt, mBitmap, String.valueOf(dpt.y),
                                    String.valueOf(dpt.x), this);
                        }
                    }
                } else {
                    // A text-only update sends coordinates only if they are in range. For example,
                    // dpt.y = 95 fails the ±90 latitude check, so update gets empty strings for
                    // both coordinates.
                    if (dpt.y > 90 || dpt.y < -90 || dpt.x > 180 || dpt.x < -180) {
                        statusesAPI.update(mTxt, "", "", this);
                    } else {
                        statusesAPI.update(mTxt, dpt.y + "", dpt.x + "", this);
                    }
                }
            } else {
                ToastHelper.showLongToast(ResUtil.getString(R.string.pls_login));
            }

        } catch (WeiboException e) {
            // A WeiboException shows its message with a re-login prompt and closes the screen; any
            // other exception keeps the screen open with the generic publish error.
            destroyProgress();
            ToastHelper.showToast(e.getMessage()
                    + ResUtil.getString(R.string.pls_relogin));
            this.finish();
        } catch (Exception e) {
            destroyProgress();
            e.printStackTrace();
            ToastHelper.showLongToast(getString(R.string.puberr));
        }
    }

    void cancelNetWork() {
        // Only dismisses the progress dialog; it does nothing to a request already handed to the
        // SDK.
        destroyProgress();
    }

    @Override
    public void onPause() {
        // The progress dialog is removed whenever the screen pauses; the later result callbacks
        // call destroyProgress again, which does nothing when the dialog is already null.
        cancelNetWork();
        super.onPause();
    }

    public void layoutSelect() {
        if (m_layout_weibo_edit == null) {
            // The edit layout helper is created once and reused; its setting() call runs before
            // the view lookups below.
            m_layout_weibo_edit = new layout_weibo_edit(this);
        }
        m_layout_weibo_edit.setting();

        imgview_camera = (ImageView)findViewById(R.id.imgview_camera);
        // Resets the preview to the placeholder background before choosing content for it.
        imgview_camera.setImageBitmap(null);
        imgview_camera.setBackgroundResource(R.drawable.photo_report);
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.phoneLayout);
        RelativeLayout qrcodeLayout = (RelativeLayout)findViewById(R.id.weibo_qrcode_layout);
        ImageView imgview_qrcode = (ImageView)findViewById(R.id.imgview_qrcode);
        // Display priority is QR mode, then picUrl, then picPath. QR mode hides the right button
        // and the photo frame, shows the QR layout, and replaces picPath with the QR temp file, so
        // startSinaPub uploads that file.
        if (mIsShowQRCode) {
            findViewById(R.id.title_btn_right).setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            qrcodeLayout.setVisibility(View.VISIBLE);
            picPath = QRCodeUtil.mQRTempFileName;
            if (picPath != null) {
                File file = new File(picPath);
                if (file.exists()) {
                    // Loads a compressed copy of at most 450×450 and keeps it in image, so the
                    // upload can fall back on it.
                    image = CameraUtil
                            .getCompressBitmap(picPath, 450, 450);
                    imgview_qrcode.setImageBitmap(image);
                }
            }
        } else if (!TextUtils.isEmpty(picUrl)) {
            CC.bind(imgview_camera, picUrl, null, R.drawable.photo_report,
                    new ImageCallback());
        } else if (!TextUtils.isEmpty(picPath)) {
            // The navigation case hides both the photo frame and the QR layout, and shows a scaled
            // copy of the file in the end-of-navigation image view, if the file exists.
            if (isFromNavi) {
                frameLayout.setVisibility(View.GONE);
                qrcodeLayout.setVisibility(View.GONE);
                File file = new File(picPath);
                if (file.exists()) {
                    findViewById(R.id.end_navi_pic_layout).setVisibility(View.VISIBLE);
                    image = ImageUtil.getScaledBitmap(picPath);
                    ((ImageView)findViewById(R.id.end_navi_pic_img)).setImageBitmap(image);
                }
            } else {
                CC.bind(imgview_camera, picPath, null, R.drawable.photo_report,
                        new ImageCallback());
            }
        }

        ImageButton back_btn = (ImageButton)findViewById(R.id.title_btn_left);
        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A failure while hiding the keyboard is ignored, so the back button always
                // finishes the activity.
                try {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(findViewById(R.id.weibo_txt).getApplicationWindowToken(),0);
                } catch (Throwable e) {
                }

                finish();
            }
        });

        ImageButton close_btn = (ImageButton)findViewById(R.id.title_btn_right);
        // INVISIBLE hides the close button but keeps its space in the title bar.
        close_btn.setVisibility(View.INVISIBLE);
        close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Tracks whether a bound picture loaded, through hasImage, and bounds the loaded size at
     * maxWidth × maxHeight.
     */
    private class ImageCallback implements Callback<Drawable>, Callback.ImageSize {

        @Override
        public void callback(Drawable value) {
            if (null != value) {
                hasImage = true;
            }
        }

        @Override
        public void error(Throwable error, boolean fromServer) {
            hasImage = false;
        }

        @Override
        public int getWidth() {
            return maxWidth;
        }

        @Override
        public int getHeight() {
            return maxHeight;
        }

    }

    protected void handleIntent(Intent intent) {
        // Without extras every field keeps its default, and dpt stays null. Pixels are converted
        // to latitude and longitude at level 20.
        Bundle extra = intent.getExtras();
        if (extra != null) {
            mpoi_x = extra.getInt("poi_x");
            mpoi_y = extra.getInt("poi_y");
            mIsShowQRCode = extra.getBoolean("shareQRCode", false);
            mShortUrl = extra.getString("short_url");
            mContent = extra.getString("content");
            dpt = VirtualEarthProjection.PixelsToLatLong(mpoi_x, mpoi_y, 20);
            picPath = extra.getString("pic_path");
            picUrl = extra.getString("pic_url");
            isFromNavi = extra.getBoolean("ISFROMNAVI", false);
        }
    }

    public void doPickPhotoAction() {
        // The dialog is shown before its window is given the custom layout, so the layout set
        // below replaces the dialog's default content. A failure of show() is only logged.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        mDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog1) {
                mDialog = null;
            }
        });
        try {
            dialog.show();
        } catch (Throwable ex) {
            DebugLog.error(ex);
        }
        Window window = dialog.getWindow();
        window.setContentView(R.layout.v3_photo_dialog);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.custom_dlg_animation);

        // Each button dismisses the dialog after its own action. photo_cancle has no case, so it
        // only dismisses. Delete clears picPath, hasImage and the preview, so the next post is
        // text-only unless picUrl is set.
        android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.take_photo:
                        // The camera is offered only when external storage is mounted; otherwise a
                        // toast says the SD card is missing.
                        if (Environment.getExternalStorageState()
                                .equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            ToastHelper.showToast(getResources().getString(
                                    R.string.publish_sd_notexist));
                        }
                        break;
                    case R.id.from_files:
                        doPickPhotoFromGallery();
                        break;
                    case R.id.delete_files:
                        hasImage = false;
                        picPath = "";
                        imgview_camera.setImageBitmap(null);
                        imgview_camera.setBackgroundResource(R.drawable.photo_report);
                        break;
                }
                dialog.dismiss();
            }
        };

        View take_photo = window.findViewById(R.id.take_photo);
        take_photo.setOnClickListener(clickListener);
        View from_files = window.findViewById(R.id.from_files);
        from_files.setOnClickListener(clickListener);
        View photo_cancle = window.findViewById(R.id.photo_cancle);
        photo_cancle.setOnClickListener(clickListener);
        View delete_files = window.findViewById(R.id.delete_files);
        delete_files.setOnClickListener(clickListener);
        // The delete option is shown only when a picture has actually loaded into the preview.
        if (!hasImage) {
            View delete_button = window.findViewById(R.id.delete_files);
            delete_button.setVisibility(View.GONE);

        } else {
            View delete_button = window.findViewById(R.id.delete_files);
            delete_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从相册中获取照片，调用相册
     */
    public void doPickPhotoFromGallery() {
        try {
            Intent intent = CameraUtil.getPhotoPickIntent();
            // Request code 12321 matches the gallery branch in onActivityResult. If no activity
            // can handle the pick Intent, the error is printed and nothing else happens.
            startActivityForResult(intent, 12321);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从拍摄中获取照片，启动照相机
     */
    public void doTakePhoto() {
        try {
            // The photo directory is created if needed, and the target file is stored in
            // mWeiboFile before the camera starts, so the result handler can find the picture.
            if (CameraUtil.PHOTO_DIR.exists() == false) {
                CameraUtil.PHOTO_DIR.mkdirs();
            }
            mWeiboFile = new File(CameraUtil.PHOTO_DIR,
                    CameraUtil.getPhotoFileName());
            Intent intent = CameraUtil.getTakePickIntent(mWeiboFile);
            // Request code 12323 matches the camera branch in onActivityResult.
            startActivityForResult(intent, 12323);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String response) {
        // Runs on the main thread. It requests a gold reward when a share form id is set, reports
        // success to ShareCallbackManager and ShareListenerManager (code 0), shows the success
        // toast and finishes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                destroyProgress();
                String shareFormId = ShareUtil.getInstance().getShareFormId();
                if (!TextUtils.isEmpty(shareFormId)) {
                    CommonRequestManager requestManager = new CommonRequestManager(Plugin.getPlugin(this).getContext());
                    // The first argument is the current time in whole seconds; for example,
                    // 1700000000123 ms becomes "1700000000". Both callbacks ignore the response.
                    requestManager.doAddGold("" + (System.currentTimeMillis() / 1000), shareFormId, new SNSBaseCallback<JSONObject>() {
                        @Override
                        public void callback(JSONObject jsonResult) {

                        }

                        public void error(ServerException error) {

                        }
                    });
                }
                ShareCallbackManager.getInstance().onFinish(5, 0);
                ToastHelper.showToast(getResources().getString(R.string.pubok));
                ShareListenerManager.getInstance().notifyChange(0,
                        "");
                WeiBoActivity.this.finish();
            }
        });
    }

    @Override
    public void onWeiboException(final WeiboException e) {
        // Runs on the main thread and first tries to read the message as JSON with an error_code.
        // When that yields a description, the method returns after the toast, so notifyChange and
        // finish are skipped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                destroyProgress();
                if (e != null) {
                    String errMsg = e.getMessage();
                    if (!TextUtils.isEmpty(errMsg)) {
                        try {
                            JSONObject errInfo = new JSONObject(errMsg);
                            // optInt returns 0 when error_code is missing, which getSinaErrDesc
                            // turns into its unknown-error text. A message that is not JSON
                            // throws, is swallowed, and falls through to the generic handling
                            // below.
                            int errCode = errInfo.optInt("error_code");
                            errMsg = getSinaErrDesc(errCode);
                            if (!TextUtils.isEmpty(errMsg)) {
                                ToastHelper.showLongToast(errMsg);
                                return;
                            }
                        } catch (Throwable t) {
                        }
                    }
                }

                // The generic toast depends on connectivity: the publish error when online, the
                // network error tip when offline.
                if (CC.isInternetConnected()) {
                    ToastHelper.showLongToast(getString(R.string.puberr));
                } else {
                    ToastHelper.showLongToast(ResUtil.getString(R.string.ic_net_error_tipinfo));
                }
                // Listeners receive -1 with the raw exception message before the screen closes.
                ShareListenerManager.getInstance().notifyChange(-1,
                        e.getMessage());

                WeiBoActivity.this.finish();
            }
        });
    }

    public void createSinaProgress() {
        // A single dialog is created and reused. Cancelling it clears both mProgressDialog and
        // mSinaRunner, so the next call builds a new dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDlg(this, ResUtil.getString(R.string.weibo_sending));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                    mSinaRunner = null;
                }
            });
        }

        mProgressDialog.show();
    }

    private void destroyProgress() {
        // Safe to call repeatedly; after the first call the field is null and later calls do
        // nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The result always starts with the generic publish error text. A known code appends its
     * specific resource string, while any other code appends the unknown-error string and the
     * number itself; for example, 20012 appends the too-long text, and 0 appends the unknown text
     * followed by "0".
     */
    private String getSinaErrDesc(int errCode) {
        String errMsg = getString(R.string.puberr);
        switch (errCode) {
            case 10001:
                errMsg += ResUtil.getString(R.string.weibo_system_err);
                break;
            case 10002:
                errMsg += ResUtil.getString(R.string.weibo_service_paused);
                break;
            case 10003:
                errMsg += ResUtil.getString(R.string.weibo_remote_system_err);
                break;
            case 20003:
                errMsg += ResUtil.getString(R.string.weibo_user_unexist);
                break;
            case 20008:
                errMsg += ResUtil.getString(R.string.weibo_empty_content);
                break;
            case 20012:
                errMsg += ResUtil.getString(R.string.weibo_too_long);
                break;
            case 20016:
                errMsg += ResUtil.getString(R.string.weibo_too_frequently);
                break;
            case 20019:
                errMsg += ResUtil.getString(R.string.weibo_same_content);
                break;
            default:
                errMsg += ResUtil.getString(R.string.weibo_unknown_err) + errCode;
                break;
        }

        return errMsg;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("Alex Test Share", "weibo activity onconfig changed");
        // After a configuration change such as rotation, the open photo chooser is stretched to
        // full width again and its layout is requested anew.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().getDecorView().requestLayout();
        }
    }
}
