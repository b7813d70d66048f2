/*
 * Shows a one-tap login page for the account type from the last login, using the inherited fields
 * mLastLoginType, mLastLoginNick and mLastLoginIconUrl. onViewCreated builds the page only when
 * isFor3rdPartyLogin accepts that type; otherwise it calls goToOtherLogin straight away. The login
 * button's label and its click both switch on mLastLoginType, and the click dispatches to the
 * inherited login method for that provider. The title bar, the back key and the other-login link
 * route to goBack, doRegister and goToOtherLogin.
 */
package com.autonavi.user.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.CC;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.user.R;
import com.autonavi.user.util.ResUtil;

/**
 * 第三方登录界面
 */
public class ThirdPartyLoginFragment extends LoginBaseFragment implements LocationMode.LocationNone {
    // 标题
    private TextView mTitleView;
    // 返回
    private View mBackBtn;
    // 注册
    private TextView mRightBtn;
    // 头像
    private ImageView mLastLoginHeadView;
    // 昵称
    private TextView mLastLoginNickView;
    // 第三方登录按钮
    private Button mLoginBtn;
    // 其它登录方式
    private TextView mOtherLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super runs first; its returned view is not used, and this page's own layout is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.third_party_login, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the last login type is not a third-party one, no views are bound here and the page
        // goes straight to goToOtherLogin.
        if (isFor3rdPartyLogin(mLastLoginType)) {
            initView(view);
        } else {
            clickOtherLogin();
        }
    }

    @Override
    public ON_BACK_TYPE onBackPressed() {
        // Routes the back key through the same clickBack used by the title button, then returns
        // TYPE_IGNORE.
        clickBack();
        return ON_BACK_TYPE.TYPE_IGNORE;
    }

    /**
     * 初始化界面
     */
    private void initView(View contentView) {
        mTitleView = (TextView) contentView.findViewById(R.id.title_text_name);
        mBackBtn = contentView.findViewById(R.id.title_btn_left);
        mRightBtn = (TextView) contentView.findViewById(R.id.title_txt_submit);
        mTitleView.setText(ResUtil.getString(R.string.login));
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBack();
            }
        });
        // The generic right button is hidden and the text button title_txt_submit serves as the
        // register entry instead.
        contentView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText(ResUtil.getString(R.string.sso_register));
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRegister();
            }
        });
        mLastLoginHeadView = (ImageView) contentView.findViewById(R.id.last_login_head);
        mLastLoginNickView = (TextView) contentView.findViewById(R.id.last_login_nick);
        mLoginBtn = (Button) contentView.findViewById(R.id.login_btn);

        // The placeholder avatar is set first; when mLastLoginIconUrl is empty it stays, otherwise
        // CC.bind is given the view and that URL.
        mLastLoginHeadView.setImageDrawable(ResUtil.getDrawable(R.drawable.id_idle_bar_login_nophoto));
        mLastLoginNickView.setText(mLastLoginNick);
        if (!TextUtils.isEmpty(mLastLoginIconUrl)) {
            CC.bind(mLastLoginHeadView, mLastLoginIconUrl, null, 0);
        }

        // Must run after mLoginBtn is looked up above, because it writes that button's text.
        setLoginBtnText();

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginBtnClicked();
            }
        });

        mOtherLogin = (TextView) contentView.findViewById(R.id.other_login);
        mOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOtherLogin();
            }
        });
    }

    /**
     * 第三方登录按钮的文字根据上次不同的登录方式而改变
     */
    private void setLoginBtnText() {
        // Stays null when mLastLoginType is null or not one of the five listed types, in which
        // case the button keeps the text from the layout.
        String loginText = null;
        if (mLastLoginType != null) {
            switch (mLastLoginType) {
                case QQ:
                    // Each case fills the same third_login_btn_text template with one provider
                    // name string; for QQ the template gets third_login_name_qq.
                    loginText = String.format(ResUtil.getString(R.string.third_login_btn_text),
                            ResUtil.getString(R.string.third_login_name_qq));
                    break;
                case Sina:
                    loginText = String.format(ResUtil.getString(R.string.third_login_btn_text),
                            ResUtil.getString(R.string.third_login_name_weibo));
                    break;
                case Taobao:
                    loginText = String.format(ResUtil.getString(R.string.third_login_btn_text),
                            ResUtil.getString(R.string.third_login_name_taobao));
                    break;
                case Wx:
                    loginText = String.format(ResUtil.getString(R.string.third_login_btn_text),
                            ResUtil.getString(R.string.third_login_name_wx));
                    break;
                case Alipay:
                    loginText = String.format(ResUtil.getString(R.string.third_login_btn_text),
                            ResUtil.getString(R.string.third_login_name_alipay));
                    break;
                default:
                    break;
            }
        }

        if (!TextUtils.isEmpty(loginText)) {
            mLoginBtn.setText(loginText);
        }
    }

    /**
     * 处理第三方登录流程
     */
    private void loginBtnClicked() {
        // Assumed true and cleared when no login method matches, so a null or unlisted type ends
        // in the login_fail toast instead of a login attempt.
        boolean loginFlag = true;

        if (mLastLoginType != null) {
            switch (mLastLoginType) {
                case QQ:
                    do3rdQQLogin();
                    break;
                case Sina:
                    do3rdWeiboLogin();
                    break;
                case Taobao:
                    do3rdTaobaoLogin();
                    break;
                case Wx:
                    do3rdWeixinLogin();
                    break;
                case Alipay:
                    do3rdAlipayLogin();
                    break;
                default:
                    loginFlag = false;
                    break;
            }
        } else {
            loginFlag = false;
        }

        if (!loginFlag) {
            ToastHelper.showToast(ResUtil.getString(R.string.login_fail));
        }
    }

    /**
     * 点击了返回
     */
    private void clickBack() {
        // Shared by the title back button and the hardware back key.
        goBack();
    }

    /**
     * 点击了注册
     */
    private void clickRegister() {
        doRegister();
    }

    /**
     * 点击了其它登录方式
     */
    private void clickOtherLogin() {
        // Also reached directly from onViewCreated when the page was not set up for a third-party
        // login, in which case initView never ran.
        goToOtherLogin();
    }
}
