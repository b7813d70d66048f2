/*
 * Shows which external accounts (WeChat, QQ, Weibo, email) are linked to the signed-in user and
 * lets the user bind, replace or unbind each one. Row labels are filled by setBindData from
 * EncryptUserInfoHelper, and are refreshed after a profile fetch on every resume, after each
 * successful bind and after each child page returns. Tapping an empty row starts a bind directly;
 * tapping a filled row opens a bottom menu that leads to replace confirmation, the mail editor or
 * the unbind page. Bind errors are routed by provider-specific codes into a replace dialog, a
 * force-replace dialog or a logout that hands an OP_LOGOUT result back to the calling page.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.impl.DebugLog;
import com.autonavi.common.utils.Logs;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.minimap.wxapi.AMAPWxAPI;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.controller.QQAccountManager;
import com.autonavi.user.controller.WeiBoLoginManager;
import com.autonavi.user.controller.WxAccountManager;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.util.AppInstallCheck;

import org.json.JSONObject;

@Action.PageInject(
    value = R.layout.bind_other_account_layout,
    name = "绑定信息")
public class BindOtherAccountFragment extends NodeFragment implements View.OnClickListener,
        LocationMode.LocationNone {

    /**
     * Root view inflated in onCreateView; initBindView looks up all row views from it.
     */
    private View   mContentView;
    /**
     * Bottom menu currently built by showBindMenuDialog; it stays non-null after onPause so
     * onResume can show it again, and is cleared when a menu button or the back key closes it.
     */
    private Dialog mMenuDialog;

    private static final String TAG = "BindOtherAccountFragment";

    /**
     * Request code for UnbindFragment; onFragmentResult does not check request codes, so every
     * child result is handled the same way.
     */
    private static final int    REQUEST_CODE_UNBIND  = 0;

    /**
     * Source ids identify a provider: they select the menu title, the replace target and the retry
     * flow, and are passed to UnbindFragment as a string, e.g. QQ sends "8". BIND_SOURCE_MAIL also
     * serves as the request code for BindMailFragment.
     */
    private static final int    BIND_SOURCE_SINA     = 1;
    private static final int    BIND_SOURCE_MAIL     = 3;
    private static final int    BIND_SOURCE_QQ       = 8;
    private static final int    BIND_SOURCE_WX       = 10;

    /**
     * Operation passed to the doBind* methods: 0 starts a new bind, 1 asks the provider manager to
     * replace, 2 to force-replace; any other value does nothing.
     */
    private static final int    TYPE_BIND            = 0;
    private static final int    TYPE_REPLACE         = 1;
    private static final int    TYPE_FORCE_REPLACE   = 2;

    private TextView mailContent;
    private View     mailLayout;
    private TextView qqContent;
    private View     qqLayout;
    private TextView sinaContent;
    private View     sinaLayout;
    private TextView wxContent;
    private View     wxLayout;

    /**
     * Kept as a field so the Weibo SSO result in onActivityResult reaches the same manager that
     * doBindWeibo started.
     */
    private WeiBoLoginManager sinaLoginManager  = new WeiBoLoginManager();
    private QQAccountManager  mQQAccountManager = new QQAccountManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handles results from BindMailFragment and UnbindFragment alike: a logout result is passed up
     * unchanged and closes this page, anything else only refreshes the row labels.
     */
    @Override
    public void onFragmentResult(Class<? extends NodeFragment> clazz, int requestCode,
            NodeFragment.ResultType resultType, NodeFragmentBundle extraData) {
        super.onFragmentResult(clazz, requestCode, resultType, extraData);
        // A missing bundle or missing key is treated as OP_CANCEL, so the page stays open and just
        // refreshes.
        int operationResult = PersonInfoFragment.OperationResultType.OP_CANCEL.ordinal();
        if (extraData != null) {
            operationResult = extraData.getInt(PersonInfoFragment.OperationResultType.class.getName(),
                    PersonInfoFragment.OperationResultType.OP_CANCEL.ordinal());
        }
        if (operationResult == PersonInfoFragment.OperationResultType.OP_LOGOUT.ordinal()) {
            setResult(NodeFragment.ResultType.OK, extraData);
            finishFragment();
        } else {
            setBindData();
        }
    }

    /**
     * Only a successful result with the Weibo SSO request code is forwarded; cancelled or failed
     * authorizations and other request codes are not passed to the Weibo manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Weibo SSO authorization result
        if (resultCode == Activity.RESULT_OK && requestCode == WeiBoLoginManager.REQUEST_CODE_SSO_AUTH) {
            sinaLoginManager.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initBindView must run before setBindData, since setBindData writes to the content
        // TextViews it finds.
        mContentView = inflater.inflate(R.layout.bind_other_account_layout, container, false);
        initBindView(mContentView);
        setBindData();
        return mContentView;
    }

    @Action(R.id.title_btn_left)
    private void clickBack(View view) {
        finishFragment();
    }

    /**
     * Reloads the profile each time the page becomes visible, so bindings changed elsewhere show
     * up; a menu dismissed in onPause but still referenced is shown again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchUserInfo();
        if (mMenuDialog != null && !mMenuDialog.isShowing()) {
            mMenuDialog.show();
        }
    }

    /**
     * Each account row reuses one layout with title and content children; the titles are set here
     * once, and the content views are kept for setBindData.
     */
    private void initBindView(View contentView) {
        wxLayout = contentView.findViewById(R.id.wxAccount);
        ((TextView) wxLayout.findViewById(R.id.title)).setText(R.string.bind_wx_title);
        wxContent = (TextView) wxLayout.findViewById(R.id.content);

        qqLayout = contentView.findViewById(R.id.qqAccount);
        ((TextView) qqLayout.findViewById(R.id.title)).setText(R.string.bind_qq_title);
        qqContent = (TextView) qqLayout.findViewById(R.id.content);
        // Only the QQ row hides its bottom divider.
        qqLayout.findViewById(R.id.bottom_divider).setVisibility(View.GONE);

        sinaLayout = contentView.findViewById(R.id.sinaAccount);
        ((TextView) sinaLayout.findViewById(R.id.title)).setText(R.string.bind_sina_title);
        sinaContent = (TextView) sinaLayout.findViewById(R.id.content);

        mailLayout = contentView.findViewById(R.id.mailAccount);
        ((TextView) mailLayout.findViewById(R.id.title)).setText(R.string.bind_mail_title);
        mailContent = (TextView) mailLayout.findViewById(R.id.content);

        ((TextView) contentView.findViewById(R.id.title_text_name)).setText(R.string.bind_info_title);
    }

    /**
     * For each provider the row shows the stored nickname or email, or the "unbind" text when that
     * value is null or empty; single-line mode is set in both branches.
     */
    public void setBindData() {
        final String wxName = EncryptUserInfoHelper.getInst().getWxNick();
        if (TextUtils.isEmpty(wxName)) {
            wxContent.setText(R.string.unbind);
            wxContent.setSingleLine(true);
        } else {
            wxContent.setText(wxName);
            wxContent.setSingleLine(true);
        }

        final String qqName = EncryptUserInfoHelper.getInst().getQQNick();
        if (TextUtils.isEmpty(qqName)) {
            qqContent.setText(R.string.unbind);
            qqContent.setSingleLine(true);
        } else {
            qqContent.setText(qqName);
            qqContent.setSingleLine(true);
        }

        final String sinaName = EncryptUserInfoHelper.getInst().getSinaNickname();
        if (TextUtils.isEmpty(sinaName)) {
            sinaContent.setText(R.string.unbind);
            sinaContent.setSingleLine(true);
        } else {
            sinaContent.setText(sinaName);
            sinaContent.setSingleLine(true);
        }

        final String mail = EncryptUserInfoHelper.getInst().getEmail();
        if (TextUtils.isEmpty(mail)) {
            mailContent.setText(R.string.unbind);
            mailContent.setSingleLine(true);
        } else {
            mailContent.setText(mail);
            mailContent.setSingleLine(true);
        }
    }

    /**
     * An empty WeChat nickname means nothing is bound, so binding starts at once; otherwise the
     * bottom menu offers replace or unbind. Returns an empty JSONObject.
     */
    @Action(
            name = "绑定/替换微信",
            value = R.id.wxAccount)
    private JSONObject clickBindWxAccount(View tappedView) {

        final String wxName = EncryptUserInfoHelper.getInst().getWxNick();
        if (TextUtils.isEmpty(wxName)) {
            doBindWechat(TYPE_BIND);

        } else {//不为空弹出菜单.

            showBindMenuDialog(BIND_SOURCE_WX);

        }

        return new JSONObject();
    }

    @Action(
            name = "绑定/替换QQ账号",
            value = R.id.qqAccount)
    private JSONObject clickBindQQAccount(View tappedView) {

        final String qqName = EncryptUserInfoHelper.getInst().getQQNick();
        if (TextUtils.isEmpty(qqName)) {
            doBindQQ(TYPE_BIND);

        } else {//不为空弹出菜单.

            showBindMenuDialog(BIND_SOURCE_QQ);

        }

        return new JSONObject();
    }

    @Action(
            name = "绑定/替换新浪账号",
            value = R.id.sinaAccount)
    private JSONObject clickBindSinaAccount(View tappedView) {

        final String sinaName = EncryptUserInfoHelper.getInst().getSinaNickname();
        if (TextUtils.isEmpty(sinaName)) {
            doBindWeibo(TYPE_BIND);

        } else {//不为空弹出菜单.
            
            showBindMenuDialog(BIND_SOURCE_SINA);

        }

        return new JSONObject();
    }

    @Action(
            name = "绑定/替换邮箱",
            value = R.id.mailAccount)
    private JSONObject clickBindMailAccount(View tappedView) {
        // With no email the mail editor opens empty under request code 3; with an email the menu
        // opens, where only unbind is offered because the replace button is hidden for mail.
        final String mail = EncryptUserInfoHelper.getInst().getEmail();
        if (TextUtils.isEmpty(mail)) {
            //弹出输入
            startFragmentForResult(BindMailFragment.class, BIND_SOURCE_MAIL);
        } else {//不为空弹出菜单.
            showBindMenuDialog(BIND_SOURCE_MAIL);
        }
        return new JSONObject();
    }

    /**
     * Uses the same key and ordinal that onFragmentResult reads, so a parent page handling results
     * the same way also sees OP_LOGOUT and can close in turn.
     */
    private void handleAccountLogout() {
        NodeFragmentBundle logoutResult = new NodeFragmentBundle();
        logoutResult.putInt(PersonInfoFragment.OperationResultType.class.getName(),
                PersonInfoFragment.OperationResultType.OP_LOGOUT.ordinal());
        setResult(NodeFragment.ResultType.OK, logoutResult);
        finishFragment();
    }

    /**
     * Checks that the WeChat app is installed first; if not, only a toast is shown and no bind
     * request is made. Each request gets a new BindWechatCallback.
     */
    private void doBindWechat(int type) {
    	
    	if (AMAPWxAPI.getInst().isWXAppInstalled()==false) {
    		
    		ToastHelper.showToast(getString(R.string.need_install_wx));
    		
    	} else {
    		
    		switch (type) {
            case TYPE_BIND:
                WxAccountManager.getInstance().doBind(new BindWechatCallback());
                break;

            case TYPE_REPLACE:
                WxAccountManager.getInstance().doReplace(new BindWechatCallback());
                break;

            case TYPE_FORCE_REPLACE:
                WxAccountManager.getInstance().doForceReplace(new BindWechatCallback());
                break;

            default:
                break;
        }

    	}
    }

    /**
     * Unlike WeChat and QQ, no app-installed check is made before a Weibo request.
     */
    private void doBindWeibo(int type) {
        switch (type) {
            case TYPE_BIND:
                sinaLoginManager.doBind(new BindWeiboCallback());
                break;

            case TYPE_REPLACE:
                sinaLoginManager.doReplace(new BindWeiboCallback());
                break;

            case TYPE_FORCE_REPLACE:
                sinaLoginManager.doForceReplace(new BindWeiboCallback());
                break;

            default:
                break;
        }

    }

    private void doBindQQ(int type) {
    	
    	// Looks for the QQ app by its package name; when it is missing only a toast is shown.
    	if (AppInstallCheck.isAppInstalled(getContext(),"com.tencent.mobileqq")==false) {
    		
    		ToastHelper.showToast(getString(R.string.need_install_qq));
    		
    	} else {
    	
        switch (type) {
           
        
        case TYPE_BIND:
                mQQAccountManager.doBind(new BindQQCallback());
                break;

            case TYPE_REPLACE:
                mQQAccountManager.doReplace(new BindQQCallback());
                break;

            case TYPE_FORCE_REPLACE:
                mQQAccountManager.doForceReplace(new BindQQCallback());
                break;

            default:
                break;
        }
        	
    	}
      
    }

    /**
     * Confirmation shown from the bottom menu for WeChat, Weibo or QQ. The provider name fills the
     * title format; any other source leaves it as an empty string.
     */
    private void askReplaceAccount(final int source) {
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        String accountName = "";
        if (source == BIND_SOURCE_WX) {
            accountName = getString(R.string.bind_wx_title);
        } else if (source == BIND_SOURCE_SINA) {
            accountName = getString(R.string.bind_sina_title);
        } else if (source == BIND_SOURCE_QQ) {
            accountName = getString(R.string.bind_qq_title);
        }

        builder.setTitle(String.format(getString(R.string.ask_replace_account), accountName));
        builder.setPositiveButton(R.string.action_replace,
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

                    @Override
                    public void onClick(NodeAlertDialogFragment fragment) {
                        // Confirming starts the ordinary bind flow (type 0) for the chosen
                        // provider; if the server reports an existing binding, the callback then
                        // leads to the replace dialogs.
                        if (source == BIND_SOURCE_WX) {
                            doBindWechat(TYPE_BIND);
                        } else if (source == BIND_SOURCE_SINA) {
                            doBindWeibo(TYPE_BIND);
                        } else if (source == BIND_SOURCE_QQ) {
                            doBindQQ(TYPE_BIND);
                        }
                    }
                });

        // Cancel closes only this dialog fragment; nothing is requested.
        builder.setNegativeButton(R.string.cancel, new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {

            @Override
            public void onClick(NodeAlertDialogFragment fragment) {

                fragment.finishFragment();

            }
        });

        CC.startAlertDialogFragment(builder);
    }

    /**
     * Builds a bottom sheet with replace, unbind and cancel buttons for one provider, titled with
     * that provider's name.
     */
    private void showBindMenuDialog(final int source) {

        mMenuDialog = new AlertDialog.Builder(getActivity()).create();

        mMenuDialog.setCanceledOnTouchOutside(true);
        // show() comes before the window content is replaced, since showing the AlertDialog
        // creates its own layout, which setContentView below then overrides; a failed show is
        // logged and setup continues.
        try {
            mMenuDialog.show();
        } catch (Throwable ex) {
            DebugLog.error(ex);
        }
        // The back key dismisses the menu and drops the reference so onResume will not show it
        // again; returning false leaves the key event unconsumed.
        mMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    mMenuDialog = null;
                }
                return false;
            }
        });

        // The custom layout fills the width and sits at the bottom of the screen with its natural
        // height.
        Window win = mMenuDialog.getWindow();
        View menuView = View.inflate(Plugin.getPlugin(this).getContext(),
                R.layout.bind_menu_layout, null);
        win.setContentView(menuView);
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // One listener serves all three buttons; the cancel button matches neither branch and only
        // reaches the dismissal at the end.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int vId = v.getId();
                if (vId == R.id.btn_replace) {
                    // For mail, the editor opens prefilled with the current email and reports back
                    // under request code 3.
                    if (source == BIND_SOURCE_MAIL) {
                        // 邮箱绑定弹出编辑界面
                        NodeFragmentBundle bundle = new NodeFragmentBundle();
                        bundle.putString("email", EncryptUserInfoHelper.getInst().getEmail());
                        startFragmentForResult(BindMailFragment.class, bundle, BIND_SOURCE_MAIL);
                    } else {
                        askReplaceAccount(source);
                    }
                } else if (vId == R.id.btn_unbind) {
                    // The unbind page receives the numeric source as text, e.g. "10" for WeChat.
                    NodeFragmentBundle bundle = new NodeFragmentBundle();
                    bundle.putString("unbind_source", String.valueOf(source));
                    startFragmentForResult(UnbindFragment.class, bundle, REQUEST_CODE_UNBIND);
                }

                // Every button closes the menu and clears the field, so the same dialog is not
                // reshown on the next resume.
                if (mMenuDialog != null) {
                    mMenuDialog.dismiss();
                    mMenuDialog = null;
                }
            }
        };
        // Mail has no replace action in this menu; editing the address goes through the row tap
        // only when it is empty.
        if (source == BIND_SOURCE_MAIL) {
            win.findViewById(R.id.btn_replace).setVisibility(View.GONE);
        }
        win.findViewById(R.id.btn_replace).setOnClickListener(clickListener);
        win.findViewById(R.id.btn_unbind).setOnClickListener(clickListener);
        win.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv))
                .setText(R.string.bind_action_title);
        // The generic title set just above is overwritten for each known source; an unknown source
        // keeps the generic title.
        switch (source) {
            case BIND_SOURCE_WX:
                ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv))
                        .setText(R.string.bind_wx_title);
                break;

            case BIND_SOURCE_SINA:
                ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv))
                        .setText(R.string.bind_sina_title);
                break;

            case BIND_SOURCE_MAIL:
                ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv))
                        .setText(R.string.bind_mail_title);
                break;

            case BIND_SOURCE_QQ:
                ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv))
                        .setText(R.string.bind_qq_title);
                break;

            default:
                break;
        }

    }

    /**
     * Dismisses a showing menu before pausing but keeps mMenuDialog set, which is what lets
     * onResume restore it.
     */
    @Override
    public void onPause() {
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }

        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Reached when a bind callback receives code 10029; confirming retries the same provider with
     * TYPE_FORCE_REPLACE.
     */
    private void showForceReplaceDialog(final int sourceType) {
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        builder.setMessage(R.string.dialog_message_only_one_binding);
        builder.setTitle(getString(R.string.action_bind));

        builder.setPositiveButton(getString(R.string.action_bind),
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment fragment) {
                        // Only WeChat, Weibo and QQ have a force-replace flow; any other source
                        // does nothing.
                        switch (sourceType) {
                            case BIND_SOURCE_SINA:
                                doBindWeibo(TYPE_FORCE_REPLACE);
                                break;

                            case BIND_SOURCE_QQ:
                                doBindQQ(TYPE_FORCE_REPLACE);
                                break;

                            case BIND_SOURCE_WX:
                                doBindWechat(TYPE_FORCE_REPLACE);
                                break;

                            default:
                                break;
                        }

                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment nodeAlertDialogFragment) {
                        nodeAlertDialogFragment.finishFragment();
                    }
                });
        CC.startAlertDialogFragment(builder);
    }

    /**
     * Reached from the bind callbacks on each provider's "binding exists" codes; confirming
     * retries with TYPE_REPLACE, which may itself fail with 10029 and then lead to the
     * force-replace dialog.
     */
    private void showReplaceDialog(final int sourceType) {
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        builder.setMessage(R.string.dialog_message_binding_exists);

        builder.setTitle(getString(R.string.bind_fail));
        builder.setPositiveButton(getString(R.string.action_bind),
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment fragment) {
                        switch (sourceType) {
                            case BIND_SOURCE_SINA:
                                doBindWeibo(TYPE_REPLACE);
                                break;

                            case BIND_SOURCE_QQ:
                                doBindQQ(TYPE_REPLACE);
                                break;

                            case BIND_SOURCE_WX:
                                doBindWechat(TYPE_REPLACE);
                                break;

                            default:
                                break;
                        }

                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment nodeAlertDialogFragment) {
                        nodeAlertDialogFragment.finishFragment();
                    }
                });
        CC.startAlertDialogFragment(builder);
    }

    /**
     * Fetches the profile on resume; success only redraws the rows, because setBindData reads from
     * EncryptUserInfoHelper rather than from the returned object.
     */
    private void fetchUserInfo() {
        Logs.d(TAG, "mode: 31");
        AccountManager.getInstance().fetchUserProfile(
                31,
                new SNSBaseCallback<EncryptUserInfo>() {
                    @Callback.Loading
                    @Override
                    public void callback(EncryptUserInfo encryptUserInfo) {

                        setBindData();
                    }

                    @ServerException.ExceptionType(SNSException.class)
                    @Override
                    public void error(ServerException ex) {
                        super.error(ex);

                        // Code 14 closes this page with a logout result; every other code keeps
                        // the page open.
                        int errorCode = ex.getCode();

                        switch (errorCode) {
                            case 14:
                                handleAccountLogout();
                                break;

                            default:
                                break;
                        }

                        // The error message is shown for every failure, including after a logout
                        // has been triggered for code 14.
                        ToastHelper.showToast(ex.getLocalizedMessage());
                    }
                });
    }

    /**
     * Result handler for WeChat requests; any success shows the bind-ok toast and redraws the rows
     * without looking at the Boolean value.
     */
    private class BindWechatCallback implements Callback<Boolean> {

        @Override
        public void callback(Boolean result) {
            ToastHelper.showToast(getString(R.string.bind_ok));
            setBindData();
        }

        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(Throwable ex, boolean callbackError) {
            // Only SNSException errors are examined; other throwables and null are ignored with no
            // toast.
            if (ex != null && ex instanceof SNSException) {
                int code = ((SNSException) ex).getCode();
                switch (code) {
                    case 14:
                        handleAccountLogout();
                        break;

                    // Codes 142 and 10033 lead to the replace prompt, 10029 to the force-replace
                    // prompt, and 14 to logout; other codes are silently ignored.
                    case 142:
                    case 10033:
                        showReplaceDialog(BIND_SOURCE_WX);
                        break;

                    case 10029:
                        showForceReplaceDialog(BIND_SOURCE_WX);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Result handler for Weibo requests, built like BindWechatCallback but with its own codes: 36
     * or 10015 open the replace prompt.
     */
    private class BindWeiboCallback implements Callback<Boolean> {

        @Override
        public void callback(Boolean result) {
            ToastHelper.showToast(getString(R.string.bind_ok));
            setBindData();
        }

        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(Throwable ex, boolean callbackError) {
            // Non-SNSException failures and null are ignored, so a failed Weibo request with such
            // an error shows nothing.
            if (ex != null && ex instanceof SNSException) {
                int code = ((SNSException) ex).getCode();
                switch (code) {
                    case 14:
                        handleAccountLogout();
                        break;

                    case 36:
                    case 10015:
                        showReplaceDialog(BIND_SOURCE_SINA);
                        break;

                    case 10029:
                        showForceReplaceDialog(BIND_SOURCE_SINA);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Result handler for QQ requests; 89 or 10016 open the replace prompt, 10029 the force-replace
     * prompt and 14 a logout.
     */
    private class BindQQCallback implements Callback<Boolean> {

        @Override
        public void callback(Boolean result) {
            ToastHelper.showToast(getString(R.string.bind_ok));
            setBindData();
        }

        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(Throwable ex, boolean callbackError) {
            // Errors that are not an SNSException, and unlisted codes, end here with no message to
            // the user.
            if (ex != null && ex instanceof SNSException) {
                int code = ((SNSException) ex).getCode();
                switch (code) {
                    case 14:
                        handleAccountLogout();
                        break;

                    case 89:
                    case 10016:
                        showReplaceDialog(BIND_SOURCE_QQ);
                        break;

                    case 10029:
                        showForceReplaceDialog(BIND_SOURCE_QQ);
                        break;

                    default:
                        break;
                }
            }
        }
    }

}
