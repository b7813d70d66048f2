/*
 * Shows and edits the signed-in user's profile page: avatar, nickname, gender, birthday-derived
 * age, level and check-in count, and the bound phone and other linked accounts. Profile values are
 * read from the EncryptUserInfoHelper singleton cache and painted by setData on every resume. The
 * profile is then refreshed from the server by fetchUserInfo until one fetch succeeds. Edits flow
 * through setSexNum, setUserBirthday or the photo picker message into updateUserInfo, which sends
 * them through AccountManager. Binding rows dispatch to doBindTaobao, doBindAlipay or child pages
 * started for a result, and both server error code 14 and an OP_LOGOUT child result lead to
 * handleAccountLogout.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.autonavi.common.Account;
import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.impl.DebugLog;
import com.autonavi.common.utils.Logs;
import com.autonavi.common.utils.PhotoSelectOptions;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragment.ExtendWebViewFragment;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.minimap.basemap.user.data.UserProfile;
import com.autonavi.minimap.basemap.user.net.UserProfileParam;
import com.autonavi.plugin.MsgCallback;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.PluginMsg;
import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.plugin.core.ctx.Plugin;
import com.autonavi.sdk.http.app.ConfigerHelper;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.controller.AccountProvider;
import com.autonavi.user.controller.AlipayAccountManager;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.controller.TaoBaoAccountManager;
import com.autonavi.user.data.UserInfoBuilder;
import com.autonavi.user.network.ModifyUserInfoCallback;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.EncryptUserInfo;
import com.autonavi.user.util.AvoidDoubleClickListener;
import com.autonavi.user.util.ResUtil;
import com.autonavi.user.util.UserSharePreference;
import com.autonavi.user.widget.NumericTimePickerAdapter;
import com.autonavi.user.widget.TimePickerChangedListener;
import com.autonavi.user.widget.TimePickerWidgetView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

@Action.PageInject(name = "个人资料", value = R.layout.person_info_layout)
public class PersonInfoFragment extends NodeFragment implements View.OnClickListener, LocationMode.LocationNone {
    private static final String TAG = "PersonInfoFragment";

    /**
     * Request codes handed to startFragmentForResult. onFragmentResult compares only against
     * REQUEST_CODE_BIND_MOBILE; results under every other code are checked only for OP_LOGOUT.
     */
    public static final int REQUEST_CODE_SET_NICK = 0;
    public static final int REQUEST_CODE_SET_ICON = 1;
    public static final int REQUEST_CODE_CHANGE_PWD = 2;
    public static final int REQUEST_CODE_BIND_MOBILE = 3;
    public static final int REQUEST_CODE_UNBIND = 4;
    public static final int REQUEST_CODE_BIND_OTHER = 5;

    /**
     * Bind sources choose the title of the bind menu in showBindMenuDialog and are sent to
     * UnbindFragment as text. For example, BIND_SOURCE_ALIPAY travels as "9" under the key
     * unbind_source.
     */
    private static final int BIND_SOURCE_MOBILE = 2;
    private static final int BIND_SOURCE_ALIPAY = 9;
    private static final int BIND_SOURCE_TAOBAO = 4;

    private static final String UNBIND_UNCHECK = "0";
    private static final String UNBIND_CHECK = "1";

    /**
     * Child results arrive as the ordinal of one of these values, stored under this enum's class
     * name. Because plain integers are compared, reordering the constants changes which outcome
     * each stored number means.
     */
    public enum OperationResultType {
        OP_SUCCESS, OP_CANCEL, OP_LOGOUT,
    }

    /**
     * Action types passed to doBindTaobao and doBindAlipay, each selecting one manager method.
     * TYPE_BIND_WITH_SYNC_HEAD also makes the success callback reload the avatar.
     */
    private static final int TYPE_BIND = 0;
    private static final int TYPE_REPLACE = 1;
    private static final int TYPE_FORCE_REPLACE = 2;
    private static final int TYPE_BIND_WITH_SYNC_HEAD = 3;
    private static final int TYPE_BIND_WITH_SYNC_NICK = 4;

    /**
     * Kept so that handleAccountLogout can run init again on the same view tree after a new login.
     */
    private View mContentView;
    private View mLayoutNick;
    private View mLayoutSex;
    private TextView mCheckInStatus;
    private TextView mUserLevel;
    /**
     * Preference store for the user; onExit writes the last login nick and icon here before ending
     * the session.
     */
    protected UserSharePreference mUserSharePreference = new UserSharePreference(UserSharePreference.SharePreferenceName.user);
    private View mCheckinInfoDisplayLayout;
    private ImageView mImageIcon;
    private TextView nick;
    private TextView userName;
    private TextView changePassword;

    private View changePasswordLayout;

    /**
     * Last gender value applied: 1 for the man button, 2 for the woman button, and 0 from the
     * radio listener when neither id matches. It starts at -1, so the first setSexNum from setData
     * always counts as a change.
     */
    private int mSexNum = -1;
    private RadioGroup mRadioGroupSex;
    private RadioButton mRadioMan;
    private RadioButton mRadioWoman;
    private TextView age;
    private View ageLayout;

    /**
     * Menu built by showBindMenuDialog; set back to null by the back key and by the shared button
     * listener once dismissed.
     */
    private Dialog mMenuDialog;

    private TextView phoneContent;
    private View phoneLayout;

    private TextView taobaoContent;
    private View taobaoLayout;

    private TextView alipayContent;
    private View alipayLayout;

    private View otherLayout;

    private View userNamelayout;

    /**
     * Stops fetchUserInfo from starting a second request while one is in flight; both callbacks
     * reset it to false.
     */
    private boolean mIsFetchingUserInfo = false;
    /**
     * Fetch outcome: -1 means no answer yet, 0 means the first attempt failed, 1 means a fetch
     * succeeded. onResume refetches for any value other than 1, so a failed load is retried on the
     * next resume.
     */
    private int mGotUserInfo = -1;

    /**
     * Held so onDestroy can dismiss an open picker; the picker's own buttons dismiss it and reset
     * this to null.
     */
    DatePickerDialog mDatePickerDialog;
    /**
     * Cached display density; 0 until getScreenDensity first reads it.
     */
    float mDensity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> clazz, int requestCode, NodeFragment.ResultType resultType,
            NodeFragmentBundle extraData) {
        super.onFragmentResult(clazz, requestCode, resultType, extraData);
        // Defaults to OP_CANCEL when no bundle arrives or the key is missing, so a child page
        // closed without a result changes nothing here.
        int operationResult = OperationResultType.OP_CANCEL.ordinal();
        if (extraData != null) {
            operationResult = extraData.getInt(OperationResultType.class.getName(),
                    OperationResultType.OP_CANCEL.ordinal());
        }

        // After a successful phone bind, the change-password row is shown only when the helper's
        // getRepwd flag is set. Nothing in this method hides the row again.
        if (operationResult == OperationResultType.OP_SUCCESS.ordinal() && REQUEST_CODE_BIND_MOBILE == requestCode) {
            if (EncryptUserInfoHelper.getInst().getRepwd()) {
                changePasswordLayout.setVisibility(View.VISIBLE);
            }
        } else if (operationResult == OperationResultType.OP_LOGOUT.ordinal()) {
            // An OP_LOGOUT result under any request code drops the cached profile and asks for a
            // new login.
            handleAccountLogout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without attaching to the container. The view is stored before init so later
        // re-initialisation reuses the same tree.
        mContentView = inflater.inflate(R.layout.person_info_layout, container, false);

        init(mContentView);

        return mContentView;
    }

    private void init(View contentView) {
        mImageIcon = (ImageView) contentView.findViewById(R.id.userIcon);
        // The no-photo drawable shows until loadAvatar binds a cached URL.
        mImageIcon.setImageDrawable(ResUtil.getDrawable(R.drawable.id_idle_bar_login_nophoto));

        // 昵称
        if ("1".equals(EncryptUserInfoHelper.getInst().getSource())) {
            // When the helper's source is "1", the regular nick_layout row is used. For any other
            // source, nick_layout_other is shown and nick_layout hidden. clickSetNickOther
            // forwards to clickSetNick, so both rows open the same editor.
            mLayoutNick = contentView.findViewById(R.id.nick_layout);
            ((TextView) mLayoutNick.findViewById(R.id.title)).setText(R.string.nick);
            nick = (TextView) mLayoutNick.findViewById(R.id.content);
            mLayoutNick.findViewById(R.id.introImage).setVisibility(View.VISIBLE);
        } else {
            mLayoutNick = contentView.findViewById(R.id.nick_layout_other);
            ((TextView) mLayoutNick.findViewById(R.id.title)).setText(R.string.nick);
            nick = (TextView) mLayoutNick.findViewById(R.id.content);
            mLayoutNick.findViewById(R.id.introImage).setVisibility(View.VISIBLE);
            mLayoutNick.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.nick_layout).setVisibility(View.GONE);
        }
        // 用户名
        userNamelayout = contentView.findViewById(R.id.user_name_layout);
        ((TextView) userNamelayout.findViewById(R.id.title)).setText(R.string.username);
        userName = (TextView) userNamelayout.findViewById(R.id.content);
        userName.setTextColor(getResources().getColor(R.color.gray));
        userNamelayout.findViewById(R.id.introImage).setVisibility(View.INVISIBLE);
        userNamelayout.setEnabled(false);
        // setData still fills this row's text, but the row stays disabled and GONE, so it never
        // appears.
        userNamelayout.setVisibility(View.GONE);
        // 修改密码
        changePasswordLayout = contentView.findViewById(R.id.change_password_layout);
        ((TextView) changePasswordLayout.findViewById(R.id.title)).setText(R.string.sns_set_newpsw2);
        changePassword = (TextView) changePasswordLayout.findViewById(R.id.content);
        // Only the row title is shown. onFragmentResult can make the row VISIBLE after a
        // successful phone bind.
        changePassword.setText("");
        // 性别
        mLayoutSex = contentView.findViewById(R.id.sexLayout);
        ((TextView) mLayoutSex.findViewById(R.id.sexText)).setText(R.string.gender);
        mRadioGroupSex = (RadioGroup) mLayoutSex.findViewById(R.id.sexGroup);
        mRadioMan = (RadioButton) contentView.findViewById(R.id.man);
        mRadioWoman = (RadioButton) contentView.findViewById(R.id.femail);
        // Fires for taps and also for the check() calls made in setSexRadioState. Both buttons are
        // recoloured first, then the chosen one is highlighted, and setSexNum is called with
        // updating on. When check() came from setSexNum, mSexNum already holds the value, so this
        // echo stops there and no second update reaches the server.
        mRadioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int sexNum = 0;
                mRadioWoman.setTextColor(-7763575);
                mRadioMan.setTextColor(-7763575);
                if (checkedId == R.id.man) {
                    sexNum = 1;
                    mRadioMan.setTextColor(-11759367);
                } else if (checkedId == R.id.femail) {
                    sexNum = 2;
                    mRadioWoman.setTextColor(-11759367);
                }
                setSexNum(sexNum, true);
            }
        });

        // 年龄
        ageLayout = contentView.findViewById(R.id.ageLayout);
        ((TextView) ageLayout.findViewById(R.id.title)).setText(R.string.age);
        age = (TextView) ageLayout.findViewById(R.id.content);
        ageLayout.findViewById(R.id.introImage).setVisibility(View.VISIBLE);

        ((TextView)contentView.findViewById(R.id.title_text_name)).setText(R.string.person_info);

        // The right title button is hidden but keeps its space, since it uses INVISIBLE rather
        // than GONE.
        contentView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);

        View levelLayout = contentView.findViewById(R.id.user_level_layout);
        mUserLevel = (TextView) levelLayout.findViewById(R.id.content);
        // The level and check-in rows open a web page whose URL is read from the config under the
        // given key and passed to launchWebview as is.
        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebview(ConfigerHelper.getInstance().getKeyValue("user_level_url"));
            }
        });

        View checkinLayout = contentView.findViewById(R.id.user_checkin_layout);
        mCheckInStatus = (TextView) checkinLayout.findViewById(R.id.content);
        mCheckinInfoDisplayLayout = checkinLayout.findViewById(R.id.checkin_display_info);
        checkinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchWebview(ConfigerHelper.getInstance().getKeyValue("user_checkin_url"));
            }
        });
        // Must run inside init, because setBindData, reached from setData, writes into the views
        // bound there.
        initBindView(contentView);
    }

    /**
     * @return 获取性别
     */
    private int getSexNum() {
        return mSexNum;
    }

    /**
     * @param val 设置性别
     * @param updateUserInfo 是否需要把新的性别写回到用户信息中
     */
    private void setSexNum(int val, boolean updateUserInfo) {
        // Only a real change passes this check. Since mSexNum is assigned before onSexNumChanged
        // runs, the radio listener's echo of the same value ends here.
        if (val != mSexNum) {
            mSexNum = val;
            onSexNumChanged(val, updateUserInfo);
        }
    }

    /**
     * @param val 性别发生了变化
     * @param updateUserInfo 是否需要把新的性别写回到用户信息中
     */
    private void onSexNumChanged(int val, boolean updateUserInfo) {
        setSexRadioState(val);
        // The value goes to the server as text; for example, 2 becomes "2". When the user is not
        // logged in, updateUserInfo sends nothing, but the helper cache still keeps the new value.
        if (updateUserInfo) {
            EncryptUserInfoHelper.getInst().setSex(val);
            updateUserInfo(new UserInfoBuilder().gender("" + val));
        }
    }

    /**
     * Opens the URL in ExtendWebViewFragment with loading animation, zoom, right button and bottom
     * bar turned off, and the page title taken from the web content. It starts from whatever
     * CC.getLastFragment() returns rather than from this instance, so it needs no fragment of its
     * own.
     */
    private static void launchWebview(String url) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putString("url", url);
        bundle.putBoolean("show_loading_anim", false);
        bundle.putBoolean("use_web_title", true);
        bundle.putBoolean("support_zoom", false);
        bundle.putBoolean("show_right_btn_for_other", false);
        bundle.putBoolean("show_bottom_bar", false);
        CC.getLastFragment().startFragment(ExtendWebViewFragment.class, bundle);
    }

    /**
     * 从缓存数据更新UI
     */
    private void setData() {
        // An empty nick or age shows a placeholder in the blue colour resource, while a real value
        // uses the default font colour. Both branches set the colour because the same TextView is
        // reused on every resume and could otherwise keep the placeholder colour.
        String nickName = EncryptUserInfoHelper.getInst().getNick();
        if (TextUtils.isEmpty(nickName)) {
            nick.setTextColor(getResources().getColor(R.color.blue));
            nick.setText(getContext().getString(R.string.nick_empty));
        } else {
            nick.setTextColor(getResources().getColor(R.color.default_font_color_c66));
            nick.setText(nickName);
        }

        userName.setText(EncryptUserInfoHelper.getInst().getUsername());
        int sexNum = EncryptUserInfoHelper.getInst().getSex();
        // Passing false keeps a repaint from the cache from sending the same gender back to the
        // server.
        setSexNum(sexNum, false);

        String stringAge = EncryptUserInfoHelper.getInst().getAge();
        if (TextUtils.isEmpty(stringAge)) {
            age.setTextColor(getResources().getColor(R.color.blue));
            age.setText(getContext().getString(R.string.birthday_empty));
        } else {
            age.setTextColor(getResources().getColor(R.color.default_font_color_c66));
            age.setText(stringAge);
        }
        setBindData();
    }

    /**
     * Any value other than 1 or 2 leaves the group unchanged, so a cached 0 keeps whichever button
     * is already checked.
     */
    private void setSexRadioState(int sexNum) {
        if (mRadioGroupSex != null) {
            if (1 == sexNum) {
                mRadioGroupSex.check(R.id.man);
            } else if (2 == sexNum) {
                mRadioGroupSex.check(R.id.femail);
            }
        }
    }

    @Action(R.id.title_btn_left)
    private void clickBack(View view) {
        finishFragment();
    }

    @Action(value = R.id.userIcon, name = "修改头像")
    private void clickSetIcon(View view) {
        // Without a login, only a toast appears. Otherwise the picker runs in the
        // com.autonavi.user plugin and answers through the MsgCallback below.
        if (!CC.getAccount().isLogin()) {
            ToastHelper.showToast(getString(R.string.modifi_header_icon_no_login_show));
        } else {
            PluginMsg msg = new PluginMsg("com.autonavi.user", "startPickPhoto");
            msg.put("crop", true);
            msg.put("title", getString(R.string.modify_user_photo));
            msg.put("option", PhotoSelectOptions.DEFALUT);
            boolean taobaoBinded = AccountProvider.isBind(Account.AccountType.Taobao);
            boolean alipayBinded = AccountProvider.isBind(Account.AccountType.Alipay);
            // 其中有一个没有绑定就出现绑定判断
            boolean needBind = (taobaoBinded && alipayBinded) ? false : true;
            // 需要绑定时才传入此参数到相册
            if (needBind) {
                // withBind is added only when at least one of the two accounts is unbound; with
                // both bound, the key is absent.
                msg.put("withBind", true);
            }
            PluginManager.sendMsg(msg, new MsgCallback() {
                @Override
                public void callback(Map<String, Object> resultMap) {
                    if (resultMap != null) {
                        String result = (String) resultMap.get("result");
                        if (!TextUtils.isEmpty(result)) {
                            // The two fixed result strings mean the user chose to take the head
                            // picture from an account that still needs binding. Any other
                            // non-empty result is treated as a local image path and uploaded as
                            // the new avatar. A null map or empty result does nothing.
                            if (result.equals("RESULT_BIND_TAOBAO")) {
                                onClickSyncTaobaoHead();
                            } else if (result.equals("RESULT_BIND_ALIPAY")) {
                                onClickSyncAlipayHead();
                            } else {
                                UserInfoBuilder builder = new UserInfoBuilder();
                                builder.avatar = new File(result);
                                updateUserInfo(builder);
                            }
                        }
                    }
                }

                @Override
                public void error(Throwable ex, boolean isCallbackError) {
                    ToastHelper.showToast(ex.getLocalizedMessage());
                }
            });
        }
    }

    @Action(value = R.id.nick_layout, name = "修改昵称")
    private void clickSetNick(View view) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // The current nick is passed to NicknameFragment; its result returns under
        // REQUEST_CODE_SET_NICK.
        bundle.putString("nick", EncryptUserInfoHelper.getInst().getNick());

        startFragmentForResult(NicknameFragment.class, bundle, REQUEST_CODE_SET_NICK);
    }

    @Action(value = R.id.nick_layout_other, name = "修改昵称")
    private void clickSetNickOther(View view) {
        clickSetNick(view);
    }

    @Action(value = R.id.ageLayout, name = "设置年龄")
    private void clickSetBirth(View view) {
        // The stored birthday text is parsed by doSetDate to seed the picker.
        String birth = EncryptUserInfoHelper.getInst().getBirthday();
        doSetDate(birth);
    }

    @Action(value = R.id.change_password_layout, name = "修改密码")
    public void clickResetPsw(View view) {
        startFragmentForResult(PasswordChangeFragment.class, REQUEST_CODE_CHANGE_PWD);
    }

    /**
     * Binds the cached avatar URL into the icon, with the no-photo drawable as the fallback. An
     * empty URL leaves the current image in place.
     */
    private void loadAvatar() {
        String url = EncryptUserInfoHelper.getInst().getAvatar();
        if (!TextUtils.isEmpty(url)) {
            CC.bind(mImageIcon, url, null, R.drawable.id_idle_bar_login_nophoto);
        }
    }

    /**
     * Builds a new picker on each call and seeds it with the stored birthday parsed as yyyy-MM-dd.
     * An empty or unparsable value falls back to today. The date has to be set before show(),
     * because the dialog reads it in its onCreate during the first show.
     */
    private void doSetDate(String birth) {
        mDatePickerDialog = new DatePickerDialog(getActivity());
        if (!TextUtils.isEmpty(birth)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            try {
                mDatePickerDialog.setBirthdayDate(sdf.parse(birth));
            } catch (ParseException e) {
                mDatePickerDialog.setBirthdayDate(new Date());
                e.printStackTrace();
            }
        } else {// 为空
            mDatePickerDialog.setBirthdayDate(new Date());
        }

        mDatePickerDialog.show();
    }

    /**
     * Takes the year, a zero-based month as Calendar.MONTH expects (0 is January) and a day of
     * month, keeping the current time of day. A future date is rejected with date_invalid. A date
     * later than exactly one year ago is rejected with too_young; for example, a birthday eight
     * months back is after before1 and returns early. Otherwise the date is stored in the helper,
     * the age row is repainted from the helper's derived age, and the birthday is sent to the
     * server.
     */
    private void setUserBirthday(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        if (cal.getTimeInMillis() > System.currentTimeMillis()) {
            ToastHelper.showToast(getString(R.string.date_invalid));
            return;
        }
        // 获取当前系统时间
        Calendar ca_now = Calendar.getInstance();

        // 比较
        Calendar before1 = Calendar.getInstance();
        before1.add(Calendar.YEAR, -1);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (cal.after(before1)) {
            ca_now.add(Calendar.YEAR, -1);
            ToastHelper.showToast(getString(R.string.too_young));
            return;
        }// 不满一岁则返回
        // This yyyy-MM-dd text matches the pattern doSetDate parses, so the picker reopens on the
        // saved date.
        String birth = dateFormat.format(cal.getTime());
        EncryptUserInfoHelper.getInst().setBirthday(birth, getString(R.string.age_unit));
        String stringAge = EncryptUserInfoHelper.getInst().getAge();
        if (TextUtils.isEmpty(stringAge)) {
            age.setTextColor(getResources().getColor(R.color.blue));
            age.setText(getContext().getString(R.string.birthday_empty));
        } else {
            age.setTextColor(getResources().getColor(R.color.default_font_color_c66));
            age.setText(stringAge);
        }

        updateUserInfo(new UserInfoBuilder().birthday(birth));
    }

    /**
     * 修改用户信息
     */
    private void updateUserInfo(final UserInfoBuilder builder) {
        // When not logged in, nothing is sent and no message is shown.
        if (CC.getAccount().isLogin()) {
            AccountManager.getInstance().modifyUserInfo(builder, new ModifyUserInfoCallback() {
                @Override
                @ServerException.ExceptionType(SNSException.class)
                public void error(ServerException ex) {
                    LoginBaseFragment.Log(String.format("updateUserInfo. error. code: %s.", ex.getCode()));
                    ToastHelper.showLongToast(ex.getLocalizedMessage());
                    // Code 14 leads to handleAccountLogout, the same path the bind callbacks take
                    // for that code.
                    if (ex.getCode() == 14) {
                        handleAccountLogout();
                    }
                }

                @Override
                public void onCallback(JSONObject jsonObject) {
                    ToastHelper.showLongToast(PersonInfoFragment.this.getString(R.string.modify_success));
                    // Only the avatar is read back from the returned profile. optString with a
                    // null default yields null for a missing key, so a missing profile or avatar
                    // leaves the cache and the icon as they are.
                    JSONObject profileJSON = jsonObject.optJSONObject("profile");
                    if (profileJSON != null) {
                        String avatar = profileJSON.optString("avatar", null);
                        if (avatar != null) {
                            EncryptUserInfoHelper.getInst().setAvatar(avatar);
                            loadAvatar();
                        }
                    }
                }
            });
        }
    }

    @Action(value = R.id.exit, name = "退出账号")
    private void onExit(View view) {
        // 退出登录
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        builder.setTitle(R.string.sns_log_out);
        builder.setPositiveButton(R.string.exit_application,
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment fragment) {
                        // Both references are handed to LoginBaseFragment.getLoginInfoToBeUpdated
                        // and read back afterwards. Their values are saved as the last login info
                        // before the session ends.
                        AtomicReference<String> nickRef = new AtomicReference<>();
                        AtomicReference<String> iconUrlRef = new AtomicReference<>();
                        LoginBaseFragment.getLoginInfoToBeUpdated(nickRef, iconUrlRef);

                        String nick = nickRef.get();
                        String iconUrl = iconUrlRef.get();
                        mUserSharePreference.updateLastLoginInfo(nick, iconUrl);

                        // On success, the cache is cleared, the save manager fetches again and
                        // sync switches to guest. The login listener then receives the uid the
                        // account reports after logout, and the page closes. On error, the page
                        // stays open and a toast is shown.
                        AccountManager.getInstance().doLogout(new SNSBaseCallback<JSONObject>() {
                            @Override
                            @Callback.Loading(id = R.string.request_logout_loading)
                            public void callback(JSONObject result) {
                                ToastHelper.showLongToast(PersonInfoFragment.this.getString(R.string.quit_success));
                                EncryptUserInfoHelper.getInst().clearData();
                                getMapContainer().getMapManager().getSaveManager().fetch();
                                CC.syncManager.loginGuest();
                                if (null != CC.loginListenerState) {
                                    CC.loginListenerState.UserLoginSate(CC.getAccount().getUid());
                                }
                                finishFragment();
                            }

                            @ServerException.ExceptionType(SNSException.class)
                            @Override
                            public void error(ServerException exception) {
                                super.error(exception);

                                ToastHelper.showLongToast(exception.getMessage());
                            }
                        });
                    }
                });
        builder.setNegativeButton(R.string.cancel, new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
            @Override
            public void onClick(NodeAlertDialogFragment fragment) {

            }
        });
        CC.startAlertDialogFragment(builder);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page is painted from the cache first, and only then is the server asked. The fetch
        // callback repaints through setData once the reply arrives.
        loadAvatar();
        loadUserLevelAndCheckinCount();
        setData();

        if (mGotUserInfo != 1) {
            fetchUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        // Only a picker that is still showing is dismissed, so that it does not outlive the page.
        if (null != mDatePickerDialog && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Requests the profile with mode 31, with at most one request in flight. On success, the
     * callback ignores its argument and repaints from the helper, then sets mGotUserInfo to 1. On
     * failure, it turns -1 into 0 but never turns 1 back, so a later failure after a success does
     * not cause further fetches.
     */
    private void fetchUserInfo() {
        if (!mIsFetchingUserInfo) {
            mIsFetchingUserInfo = true;
            Logs.d(TAG, "mode: 31");

            AccountManager.getInstance().fetchUserProfile(
                    31,
                    new SNSBaseCallback<EncryptUserInfo>() {
                        @Override
                        @Callback.Loading
                        public void callback(EncryptUserInfo encryptUserInfo) {
                            mIsFetchingUserInfo = false;
                            mGotUserInfo = 1;
                            setData();
                        }

                        @Override
                        public void error(ServerException ex) {
                            mIsFetchingUserInfo = false;
                            if (mGotUserInfo == -1) {
                                mGotUserInfo = 0;
                            }
                        }
                    });
        }
    }

    /**
     * Binds the title and content views of the phone, the two linked-account rows and the
     * other-account row. The other-account row gets fixed texts; the rest are filled later by
     * setBindData.
     */
    private void initBindView(View contentView) {
        phoneLayout = contentView.findViewById(R.id.phoneAccount);
        ((TextView) phoneLayout.findViewById(R.id.title)).setText(getString(R.string.phone_number));
        phoneContent = (TextView) phoneLayout.findViewById(R.id.content);

        taobaoLayout = contentView.findViewById(R.id.taobaoAccount);
        ((TextView) taobaoLayout.findViewById(R.id.title)).setText(getString(R.string.login_by_taobao_hint));
        taobaoContent = (TextView) taobaoLayout.findViewById(R.id.content);

        alipayLayout = contentView.findViewById(R.id.alipayAccount);
        ((TextView) alipayLayout.findViewById(R.id.title)).setText(getString(R.string.login_by_alipay_hint));
        alipayContent = (TextView) alipayLayout.findViewById(R.id.content);

        otherLayout = contentView.findViewById(R.id.otherAccount);
        ((TextView) otherLayout.findViewById(R.id.title)).setText(R.string.other_account_title);
        ((TextView) otherLayout.findViewById(R.id.content)).setText(R.string.other_account_name);
    }

    public void setBindData() {
        // 手机号信息
        String bindTel = EncryptUserInfoHelper.getInst().getBindingmobile();

        if (TextUtils.isEmpty(bindTel)) {
            phoneContent.setText(R.string.unbind);
            phoneContent.setSingleLine(true);
        } else {
            // Masking keeps the first three characters. Numbers longer than seven characters get
            // stars over positions three to six, so 12345678901 becomes 123****8901. Four to seven
            // characters keep three and add three stars, so 12345 becomes 123***. Three or fewer
            // characters are shown unchanged.
            String dispBindTel = bindTel;
            if (bindTel.length() > 3) {
                if (bindTel.length() > 7) {
                    dispBindTel = bindTel.substring(0, 3) + "****" + bindTel.substring(7);
                } else {
                    dispBindTel = bindTel.substring(0, 3) + "***";
                }
            }
            phoneContent.setText(dispBindTel);
            phoneContent.setSingleLine(true);
        }
        // 淘宝账号信息
        if (!AccountProvider.isBind(Account.AccountType.Taobao)) {
            taobaoContent.setText(R.string.unbind);
        } else {
            String taobaoNick = EncryptUserInfoHelper.getInst().getTaobaoNick();
            taobaoContent.setText(taobaoNick);
        }
        // 支付宝账号信息
        if (!AccountProvider.isBind(Account.AccountType.Alipay)) {
            alipayContent.setText(R.string.unbind);
        } else {
            String alipayNick = EncryptUserInfoHelper.getInst().getAlipayNick();
            // A bound account with an empty nick shows already_bind instead of blank text.
            if (TextUtils.isEmpty(alipayNick)) {
                alipayContent.setText(R.string.already_bind);
            } else {
                alipayContent.setText(alipayNick);
            }
        }
    }

    @Action(value = R.id.phoneAccount, name = "绑定/替换手机号")
    private JSONObject clickBindPhoneAccount(View view) {
        String mobile = EncryptUserInfoHelper.getInst().getBindingmobile();
        // With no bound mobile, the bind page opens directly, with the empty number. Otherwise a
        // menu offers replace or unbind.
        if (TextUtils.isEmpty(mobile)) {
            bindOrReplaceMobile(mobile);
        } else {
            showBindMenuDialog(BIND_SOURCE_MOBILE);
        }
        return new JSONObject();
    }

    @Action(value = R.id.taobaoAccount, name = "绑定/替换淘宝账号")
    private JSONObject clickBindTaobaoAccount(View view) {
        onClickBindTaobaoAccount();
        return new JSONObject();
    }

    @Action(value = R.id.alipayAccount, name = "绑定/替换支付宝账号")
    private JSONObject clickBindAlipayAccount(View view) {
        onClickBindAlipayAccount();
        return new JSONObject();
    }

    /**
     * An unbound account starts a plain bind. A bound one opens the replace/unbind menu, whose
     * replace button asks for confirmation before TYPE_REPLACE runs.
     */
    private void onClickBindAlipayAccount() {
        if (!AccountProvider.isBind(Account.AccountType.Alipay)) {
            doBindAlipay(TYPE_BIND);
        } else {
            showBindMenuDialog(BIND_SOURCE_ALIPAY);
        }
    }

    private void onClickBindTaobaoAccount() {
        if (!AccountProvider.isBind(Account.AccountType.Taobao)) {
            doBindTaobao(TYPE_BIND);

        } else {
            showBindMenuDialog(BIND_SOURCE_TAOBAO);
        }
    }

    /**
     * Reached from the photo picker result. It binds with TYPE_BIND_WITH_SYNC_HEAD so the success
     * callback reloads the avatar; if the account is already bound, nothing happens.
     */
    private void onClickSyncTaobaoHead() {
        if (!AccountProvider.isBind(Account.AccountType.Taobao)) {
            doBindTaobao(TYPE_BIND_WITH_SYNC_HEAD);
        }
    }

    private void onClickSyncAlipayHead() {
        if (!AccountProvider.isBind(Account.AccountType.Alipay)) {
            doBindAlipay(TYPE_BIND_WITH_SYNC_HEAD);
        }
    }

    @Action(value = R.id.otherAccount, name = "绑定/替换其他账号")
    private JSONObject clickBindOtherAccount(View view) {
        // Only the OP_LOGOUT check in onFragmentResult applies to this request code.
        startFragmentForResult(BindOtherAccountFragment.class, REQUEST_CODE_BIND_OTHER);
        return new JSONObject();
    }

    /**
     * Opens BindFragment for a mobile account with the current number, which is empty for a first
     * bind. The result returns under REQUEST_CODE_BIND_MOBILE, where a success can reveal the
     * change-password row.
     */
    private void bindOrReplaceMobile(String mobile) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        bundle.putBoolean("need_result", true);
        bundle.putObject("type", Account.AccountType.MOBILE);
        bundle.putString("mobile", mobile);
        startFragmentForResult(BindFragment.class, bundle, REQUEST_CODE_BIND_MOBILE);
    }

    /**
     * Asks for confirmation before replacing. Only the positive button starts doBindAlipay with
     * TYPE_REPLACE; cancel has an empty handler.
     */
    private void askReplaceAlipay() {
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        builder.setTitle(R.string.ask_replace_alipay);
        builder.setPositiveButton(R.string.action_replace,
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment fragment) {
                        doBindAlipay(TYPE_REPLACE);
                    }
                });
        builder.setNegativeButton(R.string.cancel, new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
            @Override
            public void onClick(NodeAlertDialogFragment fragment) {

            }
        });
        CC.startAlertDialogFragment(builder);
    }

    /**
     * Same confirmation as askReplaceAlipay, ending in doBindTaobao with TYPE_REPLACE.
     */
    private void askReplaceTaobao() {
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        builder.setTitle(R.string.ask_replace_taobao);
        builder.setPositiveButton(R.string.action_replace,
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment fragment) {
                        doBindTaobao(TYPE_REPLACE);
                    }
                });
        builder.setNegativeButton(R.string.cancel, new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
            @Override
            public void onClick(NodeAlertDialogFragment fragment) {

            }
        });
        CC.startAlertDialogFragment(builder);
    }

    /**
     * The phone case opens BindFragment exactly as bindOrReplaceMobile does with the current
     * number. The taobao case binds when the account is unbound and asks to replace when it is
     * bound. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneAccount:
                NodeFragmentBundle bundle = new NodeFragmentBundle();
                bundle.putBoolean("need_result", true);
                bundle.putObject("type", Account.AccountType.MOBILE);
                bundle.putString("mobile", EncryptUserInfoHelper.getInst().getBindingmobile());
                startFragmentForResult(BindFragment.class, bundle, REQUEST_CODE_BIND_MOBILE);
                break;
            case R.id.taobaoAccount:
                if (!AccountProvider.isBind(Account.AccountType.Taobao)) {
                    doBindTaobao(TYPE_BIND);
                } else {
                    askReplaceTaobao();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new manager per call and a callback tagged with the type, so the success path
     * knows whether to reload the avatar. A type outside the five constants starts nothing, so the
     * callback never runs.
     */
    private void doBindTaobao(int type) {
        LoginBaseFragment.Log(String.format("PersonInfoFragment doBindTaobao. type: %s", type));

        TaoBaoAccountManager taoBaoAccountManager = new TaoBaoAccountManager();
        BindTaobaoCallback callback = new BindTaobaoCallback();
        callback.actionType = type;
        switch (type) {
        case TYPE_BIND:
            taoBaoAccountManager.doBind(callback);
            break;
        case TYPE_REPLACE:
            taoBaoAccountManager.doReplace(callback);
            break;
        case TYPE_FORCE_REPLACE:
            taoBaoAccountManager.doForceReplace(callback);
            break;
        case TYPE_BIND_WITH_SYNC_HEAD:
            taoBaoAccountManager.doBindWithSyncHead(callback);
            break;
        case TYPE_BIND_WITH_SYNC_NICK:
            taoBaoAccountManager.doBindWithSyncNick(callback);
            break;
        default:
            break;
        }
    }

    /**
     * Same dispatch as doBindTaobao, except that AlipayAccountManager is built with the current
     * activity.
     */
    private void doBindAlipay(int type) {
        LoginBaseFragment.Log(String.format("PersonInfoFragment doBindAlipay. type: %s", type));

        AlipayAccountManager alipayAccountManager = new AlipayAccountManager(getActivity());
        BindAlipayCallback callback = new BindAlipayCallback();
        callback.actionType = type;
        switch (type) {
        case TYPE_BIND:
            alipayAccountManager.doBind(callback);
            break;
        case TYPE_REPLACE:
            alipayAccountManager.doReplace(callback);
            break;
        case TYPE_FORCE_REPLACE:
            alipayAccountManager.doForceReplace(callback);
            break;
        case TYPE_BIND_WITH_SYNC_HEAD:
            alipayAccountManager.doBindWithSyncHead(callback);
            break;
        case TYPE_BIND_WITH_SYNC_NICK:
            alipayAccountManager.doBindWithSyncNick(callback);
            break;
        default:
            break;
        }
    }

    /**
     * Shows a bottom sheet with replace, unbind and cancel buttons for the given source. The
     * dialog is shown before its window content is set, and a failure from show() is only logged
     * while setup continues. All three buttons share one listener: it acts for replace or unbind,
     * then dismisses the menu and clears mMenuDialog, so cancel only dismisses.
     */
    private void showBindMenuDialog(final int source) {
        mMenuDialog = new AlertDialog.Builder(getActivity()).create();
        mMenuDialog.setCanceledOnTouchOutside(true);
        try {
            mMenuDialog.show();
        } catch (Throwable ex) {
            DebugLog.error(ex);
        }

        mMenuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key dismisses the menu and clears the field. Returning false leaves the
                // key unconsumed for default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    mMenuDialog = null;
                }
                return false;
            }
        });

        Window win = mMenuDialog.getWindow();

        // The menu layout is inflated with the context returned for this plugin, not the
        // activity's.
        win.setContentView(View.inflate(Plugin.getPlugin(this).getContext(), R.layout.bind_menu_layout, null));
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // An unknown source leaves the title as the layout defines it.
        switch (source) {
        case BIND_SOURCE_MOBILE:
            ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv)).setText(R.string.phone_number);
            break;
        case BIND_SOURCE_TAOBAO:
            ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv)).setText(R.string.login_by_taobao_hint);
            break;
        case BIND_SOURCE_ALIPAY:
            ((TextView) win.findViewById(R.id.bind_menu_layout_title_tv)).setText(R.string.login_by_alipay_hint);
            break;
        default:
            break;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_replace) {
                    if (BIND_SOURCE_MOBILE == source) {
                        bindOrReplaceMobile(EncryptUserInfoHelper.getInst().getBindingmobile());
                    } else if (BIND_SOURCE_TAOBAO == source) {
                        askReplaceTaobao();
                    } else if (BIND_SOURCE_ALIPAY == source) {
                        askReplaceAlipay();
                    }

                } else if (id == R.id.btn_unbind) {
                    NodeFragmentBundle bundle = new NodeFragmentBundle();
                    // The source is sent as text; for example, BIND_SOURCE_TAOBAO travels as "4".
                    bundle.putString("unbind_source", String.valueOf(source));
                    startFragmentForResult(UnbindFragment.class, bundle, REQUEST_CODE_UNBIND);

                }

                if (mMenuDialog != null) {
                    mMenuDialog.dismiss();
                    mMenuDialog = null;
                }
            }
        };
        win.findViewById(R.id.btn_replace).setOnClickListener(clickListener);
        win.findViewById(R.id.btn_unbind).setOnClickListener(clickListener);
        win.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the density once and caches it, treating 0 as not read yet.
     */
    public float getScreenDensity() {
        if (mDensity == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            mDensity = metrics.density;
        }
        return mDensity;
    }

    /**
     * Requests the profile with mode 24 through CC.get to fill the level and check-in rows. A
     * level of 0 hides the level text; any other value shows LV plus the number, so 3 gives LV3.
     * On success, the check-in count is shown even when it is 0. On error, both are made
     * invisible, so a value from an earlier resume does not stay on screen.
     */
    private void loadUserLevelAndCheckinCount() {
        UserProfileParam param = new UserProfileParam();
        param.mode = 24;

        CC.get(new SNSBaseCallback<UserProfile>() {
            @Override
            public void callback(UserProfile userProfile) {
                int level = userProfile.getLevel();
                int checkinCount = userProfile.getCheckintCount();

                if (level != 0) {
                    mUserLevel.setText(String.format("LV%d", level));
                    mUserLevel.setVisibility(View.VISIBLE);
                } else {
                    mUserLevel.setVisibility(View.INVISIBLE);
                }

                mCheckInStatus.setText(String.valueOf(checkinCount));
                mCheckinInfoDisplayLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void error(ServerException ex) {
                super.error(ex);
                mUserLevel.setVisibility(View.INVISIBLE);
                mCheckinInfoDisplayLayout.setVisibility(View.INVISIBLE);
            }
        }, param);
    }

    /**
     * Result handler for doBindTaobao; actionType is set by the caller before the manager runs,
     * and -1 means unset. Success repaints the page from the helper, reloading the avatar first
     * for TYPE_BIND_WITH_SYNC_HEAD. Errors are acted on only for SNSException: code 14 leads to
     * handleAccountLogout, other codes are only logged, and other exception types are ignored.
     */
    private class BindTaobaoCallback implements Callback<Boolean> {
        public int actionType = -1;

        @Override
        public void callback(Boolean result) {
            if (actionType == TYPE_BIND_WITH_SYNC_HEAD) {
                loadAvatar();
            }
            setData();
        }

        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(Throwable ex, boolean callbackError) {
            if (ex != null && ex instanceof SNSException) {
                int errorCode = ((SNSException) ex).getCode();
                LoginBaseFragment.Log(String.format("BindTaobaoCallback. error. code: %s.", errorCode));
                if (errorCode == 14) {
                    handleAccountLogout();
                }
            }
        }
    }

    /**
     * Same handling as BindTaobaoCallback, for the flows started by doBindAlipay.
     */
    private class BindAlipayCallback implements Callback<Boolean> {
        public int actionType = -1;

        @Override
        public void callback(Boolean result) {
            if (actionType == TYPE_BIND_WITH_SYNC_HEAD) {
                loadAvatar();
            }
            setData();
        }

        @Override
        @ServerException.ExceptionType(SNSException.class)
        public void error(Throwable ex, boolean callbackError) {
            if (ex != null && ex instanceof SNSException) {
                int errorCode = ((SNSException) ex).getCode();
                LoginBaseFragment.Log(String.format("BindAlipayCallback. error. code: %s.", errorCode));
                if (errorCode == 14) {
                    handleAccountLogout();
                }
            }
        }
    }

    /**
     * Clears the cached profile and asks the account layer to log in again. A true result runs
     * init on the kept content view so the rows are bound again. A false or null result, or an
     * error, closes the page.
     */
    private void handleAccountLogout() {
        EncryptUserInfoHelper.getInst().clearData();

        CC.getAccount().login(new Callback<Boolean>() {
            @Override
            public void callback(Boolean result) {
                if (result != null && result.booleanValue()) {
                    // 重新登录成功，刷新当前页面
                    init(mContentView);
                } else {
                    // 重新登录失败，关闭当前页面
                    finishFragment();
                }
            }

            @Override
            public void error(Throwable ex, boolean callbackError) {
                // 重新登录失败，关闭当前页面
                finishFragment();
            }
        });
    }

    /**
     * Bottom dialog with year, month and day wheels. The day range is rebuilt when the year or
     * month changes: 31 days for months 1, 3, 5, 7, 8, 10 and 12, and 30 for 4, 6, 9 and 11. For
     * month 2 it is 29 in a leap year and 28 otherwise. Confirm hands the wheels to
     * setUserBirthday as year item plus 1900, month item unchanged, and day item plus one.
     */
    private class DatePickerDialog extends PluginDialog {

        /**
         * Year wheel range; a year maps to item year minus START_YEAR, so 1990 is item 90.
         */
        private final int START_YEAR = 1900, END_YEAR = 2100;

        private Date mDefaultDate;

        public DatePickerDialog(Activity context) {
            super(context, R.style.custom_dlg);
            // The attributes are read and set back as they are. The gravity places the dialog at
            // the bottom, spanning the full width.
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            getWindow().setAttributes(wlp);
            // Change the gravity only together with the dialog style.
            getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        }

        /**
         * Has to be called before show(), because onCreate reads this value and falls back to
         * today when it is null.
         */
        public void setBirthdayDate(Date date) {
            mDefaultDate = date;
        }

        private TimePickerWidgetView wv_year;
        private TimePickerWidgetView wv_month;
        private TimePickerWidgetView wv_day;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.timerpicker_dialog_layout);

            Calendar calendar = Calendar.getInstance();
            calendar.get(Calendar.DAY_OF_YEAR);
            if (mDefaultDate == null) {
                mDefaultDate = new Date();
            }
            calendar.setTime(mDefaultDate);
            final int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            // Day of month is 1-based while wheel items are 0-based, so the 15th becomes item 14.
            day--;
            // Months are held as strings and matched against String.valueOf(month + 1), because
            // Calendar.MONTH is zero-based. MONTH 1 becomes "2", which is in neither list and
            // takes the February branch.
            String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
            String months_little[] = { "4", "6", "9", "11" };
            final List<String> list_big = Arrays.asList(months_big);
            final List<String> list_little = Arrays.asList(months_little);

            wv_year = (TimePickerWidgetView) findViewById(R.id.year);
            wv_year.setAdapter(new NumericTimePickerAdapter(START_YEAR, END_YEAR));
            // Year and month wrap around when scrolled past their ends; the day wheel stops at its
            // ends instead.
            wv_year.setCyclic(true);
            wv_year.setLabel(PersonInfoFragment.this.getResources().getString(R.string.year));
            wv_year.setCurrentItem(year - START_YEAR);

            wv_month = (TimePickerWidgetView) findViewById(R.id.month);
            wv_month.setAdapter(new NumericTimePickerAdapter(1, 12));
            wv_month.setCyclic(true);
            wv_month.setLabel(PersonInfoFragment.this.getResources().getString(R.string.month));
            wv_month.setCurrentItem(month);

            wv_day = (TimePickerWidgetView) findViewById(R.id.day);
            wv_day.setCyclic(false);
            wv_day.setLabel(PersonInfoFragment.this.getResources().getString(R.string.day));

            if (list_big.contains(String.valueOf(month + 1))) {
                wv_day.setAdapter(new NumericTimePickerAdapter(1, 31));
                wv_day.setCurrentItem(day);
            } else if (list_little.contains(String.valueOf(month + 1))) {
                wv_day.setAdapter(new NumericTimePickerAdapter(1, 30));
                wv_day.setCurrentItem(day);
            } else {
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. So 2000
                // gives 29 days, 1900 gives 28 and 2024 gives 29.
                if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                        && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                        || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                    wv_day.setAdapter(new NumericTimePickerAdapter(1, 29));
                    wv_day.setCurrentItem(day);
                } else {
                    wv_day.setAdapter(new NumericTimePickerAdapter(1, 28));
                    wv_day.setCurrentItem(day);
                }
            }

            // 添加"年"监听
            TimePickerChangedListener wheelListener_year = new TimePickerChangedListener() {
                @Override
                public void onChanged(TimePickerWidgetView wheel, int oldValue, int newValue) {
                    // A year change matters only in February. If the chosen day no longer fits,
                    // for example day 29 when moving to a non-leap year, the selection drops to
                    // item 27, which is day 28.
                    int month_num = wv_month.getCurrentItem() + 1;
                    int day = wv_day.getCurrentItem() + 1;
                    if (month_num == 2) {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                                && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 29));
                            if (day > 29) {
                                wv_day.setCurrentItem(28);
                            }
                        } else {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 28));
                            if (day > 28) {
                                wv_day.setCurrentItem(27);
                            }
                        }
                    }
                }
            };

            // 添加"月"监听
            TimePickerChangedListener wheelListener_month = new TimePickerChangedListener() {
                @Override
                public void onChanged(TimePickerWidgetView wheel, int oldValue, int newValue) {
                    // newValue is the new month item, 0 for January, so one is added before the
                    // list lookup. A 31-day month needs no clamp. Shorter months pull a day that
                    // is too large down to their last item; for example, day 31 moved to April
                    // becomes item 29, which is day 30.
                    int month_num = newValue + 1;
                    // 判断大小月及是否是闰年,用来确定"日"的数据
                    int day = wv_day.getCurrentItem() + 1;
                    if (list_big.contains(String.valueOf(month_num))) {
                        wv_day.setAdapter(new NumericTimePickerAdapter(1, 31));

                    } else if (list_little.contains(String.valueOf(month_num))) {
                        wv_day.setAdapter(new NumericTimePickerAdapter(1, 30));
                        if (day > 30) {
                            wv_day.setCurrentItem(29);
                        }
                    } else {
                        if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                                && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 29));
                            if (day > 29) {
                                wv_day.setCurrentItem(28);
                            }
                        } else {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 28));
                            if (day > 28) {
                                wv_day.setCurrentItem(27);
                            }
                        }
                    }
                }
            };

            // Listeners are registered only after the initial items are set, so seeding the wheels
            // happens before any listener exists.
            wv_year.addChangingListener(wheelListener_year);
            wv_month.addChangingListener(wheelListener_month);

            // 确定
            findViewById(R.id.btn_datetime_sure).setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onViewClick(View view) {
                    // The month item is passed unchanged because setUserBirthday feeds it into
                    // Calendar.MONTH, which is also zero-based. The dialog closes even when
                    // setUserBirthday rejects the date with a toast.
                    setUserBirthday(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(),
                            wv_day.getCurrentItem() + 1);

                    if (mDatePickerDialog != null) {
                        mDatePickerDialog.dismiss();
                        mDatePickerDialog = null;
                    }
                }
            });
            // 取消
            findViewById(R.id.btn_datetime_cancel).setOnClickListener(new AvoidDoubleClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Cancel discards the wheel positions; nothing is stored or sent.
                    if (mDatePickerDialog != null) {
                        mDatePickerDialog.dismiss();
                        mDatePickerDialog = null;
                    }
                }
            });
        }
    }
}
