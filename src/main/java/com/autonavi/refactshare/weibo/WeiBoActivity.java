/*
 * Lets the user write a Sina Weibo post, optionally attach a photo, and publish it through
 * StatusesAPI. onCreate reads the fragment arguments: text, a short URL, an image path, a
 * navigation flag and a map pixel position that becomes a latitude/longitude. onViewCreated then
 * fills the editor and shows the image. Photos come from the gallery or the camera through
 * onActivityResult, and hasImage records whether one is loaded. Submitting either publishes at
 * once or runs Sina OAuth first; the SDK answers through onComplete or onWeiboException, which
 * close the progress dialog, report to ShareCallbackManager and usually close the page.
 */
package com.autonavi.refactshare.weibo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.Account;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.impl.DebugLog;
import com.autonavi.user.util.DES;
import com.autonavi.common.utils.CameraUtil;
import com.autonavi.common.utils.ImageUtil;
import com.autonavi.common.utils.PermissionUtil;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.minimap.map.DPoint;
import com.autonavi.minimap.map.VirtualEarthProjection;
import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.refactshare.ShareCallbackManager;
import com.autonavi.refactshare.WeiboUtil;
import com.autonavi.server.aos.serverkey;
import com.autonavi.share.weibo.AccessTokenKeeper;
import com.autonavi.share.weibo.openapi.legacy.StatusesAPI;
import com.autonavi.user.R;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.page.dialog.ProgressDlg;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.File;

import org.json.JSONObject;

/**
 * 微博上传图片
 */
public class WeiBoActivity extends NodeFragment implements RequestListener, View.OnClickListener {
    public static String error_msg = "";
    private ImageButton titleBack;
    private ImageButton titleClose;
    public EditText mweiTxtET = null;
    public ImageButton weibo_submit = null;
    /**
     * Text copied from the editor on submit; startSinaPub publishes this value, not the live
     * editor contents.
     */
    public String mTxt = "";
    public String mtype = "";
    /**
     * Map pixel coordinates from the arguments; handleIntent converts them into dpt.
     */
    public int mpoi_x;
    public int mpoi_y;

    /**
     * Holds latitude in y and longitude in x, and is set only when both poi_x and poi_y are given;
     * null means the post carries no location.
     */
    DPoint dpt = null;
    /**
     * True once a picture is shown. ImageCallback sets it on a successful load and layoutSelect
     * sets it for a navigation image; the delete option clears it, as does startSinaPub when it
     * finds no bitmap. It chooses upload over update and controls whether the delete option is
     * offered.
     */
    public boolean hasImage = false;
    public String mContent = "";
    public String mShortUrl = "";

    /**
     * Size reported by ImageCallback through Callback.ImageSize for images bound into
     * imgview_camera.
     */
    private static final int maxWidth = 600;
    private static final int maxHeight = 600;
    private ImageView imgview_camera;

    /**
     * Holds the chosen or camera picture; hidden when a navigation picture is shown instead.
     */
    private FrameLayout mPhoneLayout;

    /**
     * Shown in place of mPhoneLayout when the picture comes from navigation.
     */
    private View mEndNaviPicLayout;

    private ImageView mEndNaviPic;
    private ImageView imgview_end_navi;

    /**
     * Target file for the camera shot; kept in a field so the result for request 12323 can read
     * its path.
     */
    private File mWeiboFile;

    /**
     * Photo source chooser; nulled on dismiss so onConfigurationChanged only re-lays out a dialog
     * that is still open.
     */
    PluginDialog mDialog;

    /**
     * Created lazily by createSinaProgress and nulled by destroyProgress, so each publish attempt
     * after a result gets a new dialog.
     */
    private ProgressDlg mProgressDialog;
    /**
     * Path of the current picture, taken from the pic_url argument, the gallery result or the
     * camera file.
     */
    private String picUrl;
    private boolean isFromNavi = false;

    /**
     * Bound to the main looper so SDK callbacks can work with dialogs and the fragment whatever
     * thread they arrive on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on open and pans the window instead of resizing it when the
        // keyboard appears.
        CC.getTopActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        NodeFragmentBundle extra = getNodeFragmentArguments();
        // Runs before the view exists, so layoutSelect in onViewCreated already sees picUrl and
        // isFromNavi.
        handleIntent(extra);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.v4_weibo_edit, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_text_name)).setText(Plugin.getPlugin(this).getContext().getString(R.string.v4_share));
        mweiTxtET = (EditText) view.findViewById(R.id.weibo_txt);
        // Prefills the post with the content, followed by the short URL only when one is present.
        mweiTxtET.setText(mContent + (TextUtils.isEmpty(mShortUrl) ? "" : mShortUrl));
        // Puts the cursor at the start of the prefilled text.
        mweiTxtET.setSelection(0);

        weibo_submit = (ImageButton) view.findViewById(R.id.title_btn_submit);
        weibo_submit.setVisibility(View.VISIBLE);
        weibo_submit.setEnabled(true);
        weibo_submit.setOnClickListener(this);

        imgview_camera = (ImageView) view.findViewById(R.id.imgview_camera);
        // Starts with the placeholder background and no bitmap until a picture loads.
        imgview_camera.setImageBitmap(null);
        imgview_camera.setBackgroundResource(R.drawable.photo_report);
        imgview_camera.setOnClickListener(this);

        imgview_end_navi = (ImageView) view.findViewById(R.id.end_navi_pic_img);

        titleBack = (ImageButton) view.findViewById(R.id.title_btn_left);
        titleClose = (ImageButton) view.findViewById(R.id.title_btn_right);

        mPhoneLayout = (FrameLayout) view.findViewById(R.id.phoneLayout);

        mEndNaviPicLayout = view.findViewById(R.id.end_navi_pic_layout);
        mEndNaviPic = (ImageView) view.findViewById(R.id.end_navi_pic_img);

        // Uses the views looked up above, so it must run last.
        layoutSelect();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery result from doPickPhotoFromGallery. A content URI is resolved to a file
                // path; without one, a thumbnail bitmap in the "data" extra is saved to a file
                // instead.
                case 12321:
                    try {
                        Uri uri = data.getData();
                        if (uri != null) {
                            picUrl = CameraUtil.getImagePath(
                                    CC.getApplication(), uri);
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                Bitmap image = extras.getParcelable("data");
                                if (image != null) {
                                    // The saved file's path becomes picUrl, so the bind below
                                    // loads it from disk.
                                    picUrl = CameraUtil.saveMyBitmap(image);
                                }
                            }
                        }

                        if (!TextUtils.isEmpty(picUrl)) {
                            // hasImage becomes true only when ImageCallback receives a drawable,
                            // not at this call.
                            CC.bind(imgview_camera, picUrl, null, 0,
                                    new ImageCallback());
                        }
                    } catch (Exception e) {
                        // Any failure here, including a null data intent, ends in the gallery
                        // error toast.
                        ToastHelper.showToast(getResources().getString(
                                R.string.gallay_error));
                    }
                    break;
                // Camera result from doTakePhoto; the picture is read from mWeiboFile rather than
                // from data.
                case 12323:
                    if (mWeiboFile != null) {
                        picUrl = mWeiboFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(picUrl)) {
                            CC.bind(imgview_camera, picUrl, null, 0,
                                    new ImageCallback());
                        }
                    }
                    break;
                // Any other request code is treated as the result of the Sina authorization page.
                default:
                    if (data == null) {
                        return;
                    }
                    // 重定向授权的操作处理
                    Bundle values = data.getExtras();
                    if (values != null) {
                        String token = values.getString("access_token");
                        Oauth2AccessToken sinaAccessToken = new Oauth2AccessToken();
                        sinaAccessToken.setToken(values.getString("access_token"));
                        sinaAccessToken.setExpiresIn(values.getString("expires_in"));
                        sinaAccessToken.setRefreshToken(values.getString("refresh_token"));
                        // Nothing is saved or published unless the rebuilt token has a valid
                        // session.
                        if (sinaAccessToken.isSessionValid()) {
                            try {
                                // The token is stored twice before publishing resumes: once in the
                                // SDK keeper, and once DES-encrypted with the SSO key in
                                // EncryptUserInfoHelper.
                                if (!"".equals(token)) {
                                    AccessTokenKeeper.keepAccessToken(CC.getApplication(), sinaAccessToken);
                                    DES des = DES.getInstance(serverkey.getSsoKey());
                                    token = des.encrypt(token);
                                    EncryptUserInfoHelper.getInst().setSinaAccessToken(token);
                                    startSinaPub();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 新浪微博打开分享
     */
    public void startSinaPub() {
        try {
            DES des = DES.getInstance(serverkey.getSsoKey());
            String sinaAccessToken = "";
            // The account keeps its Sina token encrypted. It is decrypted with the SSO key and
            // used only when the result is non-null and non-empty; otherwise sinaAccessToken stays
            // empty.
            if (CC.getAccount() != null && CC.getAccount() != null && des.decrypt(CC.getAccount().getAccessToken(Account.AccountType.Sina)) != null && (!"".equals(des.decrypt(CC.getAccount().getAccessToken(Account.AccountType.Sina))))) {
                sinaAccessToken = des.decrypt(CC.getAccount().getAccessToken(Account.AccountType.Sina));
            }
            // 获取保存的微博授权码
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(CC.getApplication().getApplicationContext());
            // Falls back to the account token when the keeper holds no token.
            if ("".equals(accessToken.getToken())) {
                accessToken.setToken(sinaAccessToken);
            }
            // 微博发布接口
            StatusesAPI statusesAPI = new StatusesAPI(accessToken);
            // 此处需要判断一下token是否为null
            if (!TextUtils.isEmpty(sinaAccessToken)) {
                // mTxt is set by onClick; an empty value here only shows a toast.
                if (TextUtils.isEmpty(mTxt)) {
                    ToastHelper.showLongToast(getString(R.string.sns_input_share_content));
                } else {
                    if (hasImage) {
                        // Navigation pictures live in imgview_end_navi, all others in
                        // imgview_camera.
                        final ImageView imgview_pub = isFromNavi ? imgview_end_navi : imgview_camera;
                        Drawable pubDraw = imgview_pub.getDrawable();
                        // Only a BitmapDrawable can be uploaded; any other drawable, or none, ends
                        // this call with no request and no progress dialog.
                        if (pubDraw != null && pubDraw instanceof BitmapDrawable) {
                            Bitmap bmp = ((BitmapDrawable) pubDraw).getBitmap();
                            if (bmp == null) {
                                // A missing bitmap clears hasImage and returns before the progress
                                // dialog opens.
                                hasImage = false;
                                return;
                            }
                            // The dialog opens before the request so the SDK callbacks have a
                            // dialog to dismiss.
                            createSinaProgress();
                            if (dpt != null) {
                                // Coordinates are passed as strings, latitude (y) before longitude
                                // (x).
                                statusesAPI.upload(mTxt, bmp, "" + dpt.y, "" + dpt.x, this);
                            } else {
                                statusesAPI.upload(mTxt, bmp, "", "", this);
                            }
                        }
                    } else {
                        createSinaProgress();
                        // Text-only posts send a location only when it is in range: latitude
                        // within ±90 and longitude within ±180. For example y = 39.9, x = 116.4 is
                        // sent, while a null dpt sends empty strings.
                        if (dpt != null && !(dpt.y > 90 || dpt.y < -90) && !(dpt.x > 180 || dpt.x < -180)) {
                            statusesAPI.update(mTxt, "" + dpt.y, "" + dpt.x, this);
                        } else {
                            statusesAPI.update(mTxt, "", "", this);
                        }
                    }
                }
            } else {
                // Reached whenever the account holds no usable Sina token, whatever the keeper has
                // stored.
                ToastHelper.showLongToast(Plugin.getPlugin(this).getContext().getString(R.string.pls_login));
            }
        } catch (WeiboException e) {
            // A Weibo error closes the progress dialog, asks the user to log in again and leaves
            // the page.
            destroyProgress();
            ToastHelper.showToast(e.getMessage() + Plugin.getPlugin(this).getContext().getString(R.string.pls_relogin));
            finishFragment();
        } catch (Exception e) {
            // Other failures only close the dialog, and the page stays open.
            destroyProgress();
            e.printStackTrace();
        }
    }

    /**
     * Shows any picture given by the arguments and wires the title buttons. A navigation picture
     * is shown only if its file exists; it is decoded scaled right away into its own layout and
     * sets hasImage at once. Any other path is bound asynchronously into imgview_camera, where
     * ImageCallback sets hasImage.
     */
    public void layoutSelect() {
        if (!TextUtils.isEmpty(picUrl)) {
            if (isFromNavi) {
                File picFile = new File(picUrl);
                if (picFile.exists()) {
                    mPhoneLayout.setVisibility(View.GONE);
                    mEndNaviPicLayout.setVisibility(View.VISIBLE);
                    Bitmap end_navi_pic_bmp = ImageUtil.getScaledBitmap(picUrl);
                    mEndNaviPic.setImageBitmap(end_navi_pic_bmp);
                    hasImage = true;
                }
            } else {
                CC.bind(imgview_camera, picUrl, null, 0, new ImageCallback());
            }
        }

        // Back hides the keyboard first; any error while doing so is swallowed so the page still
        // closes.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) CC.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mweiTxtET.getApplicationWindowToken(), 0);
                } catch (Throwable e) {
                }
                finishFragment();
            }
        });
        // The close button keeps its listener but is hidden.
        titleClose.setVisibility(View.INVISIBLE);
        titleClose
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishFragment();
                    }
                });
    }

    /**
     * Reads the arguments; a null bundle leaves every field at its default.
     */
    protected void handleIntent(NodeFragmentBundle extra) {
        if (extra != null) {
            // Both keys are required; the pixel pair is converted at level 20 into dpt.
            if (extra.containsKey("poi_x") && extra.containsKey("poi_y")) {
                mpoi_x = extra.getInt("poi_x");
                mpoi_y = extra.getInt("poi_y");
                dpt = VirtualEarthProjection.PixelsToLatLong(mpoi_x, mpoi_y, 20);
            }
            mShortUrl = extra.getString("short_url");
            mContent = extra.getString("content");
            picUrl = extra.getString("pic_url");

            // Picks the navigation layout in layoutSelect and the image view read by startSinaPub.
            isFromNavi = extra.getBoolean("ISFROMNAVI", false);
        }
    }

    /**
     * 点击上传图片
     */
    public void doPickPhotoAction() {
        // Builds the photo source sheet as a bottom-anchored, full-width dialog whose four buttons
        // share one listener.
        mDialog = new PluginDialog(CC.getTopActivity(), R.style.TrafficDialog);
        try {
            mDialog.show();
        } catch (Throwable ex) {
            DebugLog.error(ex);
        }

        Window win = mDialog.getWindow();
        win.setContentView(R.layout.v3_photo_dialog);
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every click, including cancel, which reaches the default case, dismisses the dialog and
        // then clears mDialog.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.take_photo:
                        // 用户点击了从照相机获取
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            ToastHelper.showToast(getResources().getString(R.string.publish_sd_notexist));
                        }
                        break;
                    case R.id.from_files:
                        doPickPhotoFromGallery(); // 用户点击了从图库选择图片
                        break;
                    case R.id.delete_files:
                        // Deleting restores the placeholder and makes the next submit text-only.
                        hasImage = false;
                        imgview_camera.setImageBitmap(null);
                        imgview_camera.setBackgroundResource(R.drawable.photo_report);
                        break;
                    default:
                        break;
                }

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        };
        win.findViewById(R.id.take_photo).setOnClickListener(clickListener);
        win.findViewById(R.id.from_files).setOnClickListener(clickListener);
        win.findViewById(R.id.photo_cancle).setOnClickListener(clickListener);
        win.findViewById(R.id.delete_files).setOnClickListener(clickListener);

        // The delete option is offered only while a picture is loaded.
        if (!hasImage) {
            win.findViewById(R.id.delete_files).setVisibility(View.GONE);
        } else {
            win.findViewById(R.id.delete_files).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从相册获取图片
     */
    private void doPickPhotoFromGallery() {
        try {
            // The result returns to onActivityResult under request code 12321; a missing gallery
            // app is only logged.
            Intent intent = CameraUtil.getPhotoPickIntent();
            startActivityForResult(intent,
                    12321);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照获取图片
     */
    private void doTakePhoto() {
        // Runs only once the camera permission check lets it. It creates the photo directory if
        // needed and a fresh file for each shot.
        PermissionUtil.PermissionRequestCallback callback = new PermissionUtil.PermissionRequestCallback() {
            protected void run() {
                try {
                    if (!CameraUtil.PHOTO_DIR.exists()) {
                        CameraUtil.PHOTO_DIR.mkdirs();
                    }
                    mWeiboFile = new File(CameraUtil.PHOTO_DIR, CameraUtil.getPhotoFileName());
                    Intent intent = CameraUtil.getTakePickIntent(mWeiboFile);
                    // The result returns under 12323, where mWeiboFile supplies the picture path.
                    startActivityForResult(intent, 12323);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }


        };
        PermissionUtil.CheckSelfPermission(CC.getTopActivity(), new String[]{
                "android.permission.CAMERA"}, callback);

    }

    /**
     * Load listener for CC.bind: any non-null drawable sets hasImage, and errors leave it
     * unchanged.
     */
    private class ImageCallback implements Callback<Drawable>, Callback.ImageSize {
        @Override
        public void callback(Drawable result) {
            if (result != null) {
                hasImage = true;
            }
        }

        @Override
        public void error(Throwable ex, boolean isCallbackError) {

        }

        public int getWidth() {
            return maxWidth;
        }

        public int getHeight() {
            return maxHeight;
        }
    }

    @Override
    public void onComplete(String response) {
        // On the main thread, closes the progress dialog, reports status 0 to
        // ShareCallbackManager, clears its callbacks and closes the page.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                destroyProgress();
                ShareCallbackManager.getInstance().onFinish(5, 0);
                ShareCallbackManager.getInstance().removeAllCallback();
                finishFragment();
            }
        });
    }

    @Override
    public void onWeiboException(final com.sina.weibo.sdk.exception.WeiboException e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                destroyProgress();
                // A JSON message is turned into a toast by getSinaErrDesc, whose text is never
                // empty. This path returns early, keeping the page open without reporting to
                // ShareCallbackManager. A missing error_code reads as 0 through optInt.
                if (e != null) {
                    String errorInfo = e.getMessage();
                    if (!TextUtils.isEmpty(errorInfo)) {
                        try {
                            JSONObject errorObj = new JSONObject(errorInfo);
                            int errcode = errorObj.optInt("error_code");
                            String errStr = getSinaErrDesc(errcode);
                            if (!TextUtils.isEmpty(errStr)) {
                                ToastHelper.showLongToast(errStr);
                                return;
                            }
                        } catch (Throwable ex) {
                        }
                    }
                }

                // Failure is reported as -1, against 0 in onComplete, and the page closes.
                ShareCallbackManager.getInstance().onFinish(5, -1);
                ShareCallbackManager.getInstance().removeAllCallback();
                finishFragment();
            }
        });
    }

    /**
     * 新浪打开等待
     */
    public void createSinaProgress() {
        // Reuses an existing dialog and shows it only when hidden, so repeated calls keep a single
        // dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDlg(CC.getTopActivity(), Plugin.getPlugin(this).getContext().getString(R.string.weibo_sending));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists; after dismissing, the field is nulled so
     * createSinaProgress builds a new one.
     */
    private void destroyProgress() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 获得新浪微博服务器返回的错误码方法。
     */
    private String getSinaErrDesc(int errcode) {
        // Every result starts with the puberr text and a full-width comma, so it is never empty.
        // For example, 20012 yields puberr + "，" + weibo_too_long, and an unlisted code such as 0
        // yields puberr + "，" + weibo_error_number + "：0".
        String errMsg = getString(R.string.puberr) + "，";
        switch (errcode) {
            case 10001:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_system_err);
                break;
            case 10002:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_service_paused);
                break;
            case 10003:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_remote_system_err);
                break;
            case 20003:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_user_unexist);
                break;
            case 20008:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_empty_content);
                break;
            case 20012:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_too_long);
                break;
            case 20016:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_too_frequently);
                break;
            case 20019:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_same_content);
                break;
            default:
                errMsg += Plugin.getPlugin(this).getContext().getString(R.string.weibo_error_number) + "：" + errcode;
        }
        return errMsg;
    }

    @Override
    public void onClick(View v) {
        // Submit copies the editor text into mTxt and rejects blank or whitespace-only text before
        // any authorization step.
        if (weibo_submit.equals(v)) {
            mTxt = mweiTxtET.getText().toString();
            mtype = "pub";
            if (mTxt == null || mTxt.trim().length() == 0) {
                ToastHelper.showLongToast(getResources().getString(
                        R.string.act_weibopub_error_empty));
            } else {
                // When already authorized, the post is published directly. Otherwise the OAuth
                // flow runs first.
                if (WeiboUtil.isSinaOAuthed()) {
                    // 发布微博
                    startSinaPub();
                } else {
                    // 跳转到新浪微博授权页面
                    WeiboUtil.doSinaOAuth(new Callback<Boolean>() {

                        @Override
                        public void callback(Boolean isOauth) {
                            // Runs whatever Boolean is received; startSinaPub then checks for a
                            // usable token itself.
                            startSinaPub();
                        }

                        @Override
                        public void error(Throwable ex, boolean isCallbackError) {
                            // An authorization failure only shows the exception message.
                            ToastHelper.showToast(ex.getMessage());
                        }
                    });
                }
            }
        } else if (imgview_camera.equals(v)) {
            // Tapping the picture opens the source chooser.
            doPickPhotoAction();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a dialog that is still showing is handled, and full width is reapplied before it is
        // redrawn.
        if (mDialog != null && mDialog.isShowing()) {
            // Dismissing and showing again re-lays out the dialog for the new configuration.
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.dismiss();
            try {
                mDialog.show();
            } catch (Throwable ex) {
                DebugLog.error(ex);
            }
        }
    }
}
