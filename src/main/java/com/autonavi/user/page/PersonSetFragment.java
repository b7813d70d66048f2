/*
 * Shows and edits the logged-in user's profile: avatar, nickname, gender, birthday-derived age,
 * the bound phone, email and third-party accounts, and logout. Every value is read from and
 * written back to the object returned by PersonInfoManager.getInstance().getPersonInfo(). Gender,
 * avatar and birthday edits are sent to the server through upDatePersonInfo. onCreateView runs
 * init to cache the row views, and onResume then runs setData to fill them, so the views must
 * exist before any refresh. Birthday edits go through the inner DatePickerDialog, whose confirm
 * button hands the picked date to setUserBirthday for range checks before saving. Binding rows
 * route through onClick either to a bind flow or to the unBind confirmation and then
 * unbindAccount.
 */
package com.autonavi.user.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.autonavi.common.Account;
import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.URLBuilder;
import com.autonavi.common.impl.RoundDrawableFactory;
import com.autonavi.common.utils.PhotoSelectOptions;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.plugin.PluginManager;
import com.autonavi.plugin.app.PluginDialog;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.controller.LoginManagerFactory;
import com.autonavi.user.controller.PersonInfoManager;
import com.autonavi.user.controller.WeiBoLoginManager;
import com.autonavi.user.data.UserInfoBuilder;
import com.autonavi.user.network.ModifyUserInfoCallback;
import com.autonavi.user.network.PersonParser;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;
import com.autonavi.user.network.data.SecurityPerson;
import com.autonavi.user.util.AvoidDoubleClickListener;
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

import org.json.JSONObject;

/**
 * 个人资料页
 */
@Action.PageInject(name = "用户信息设置页面", value = R.layout.person_info_layout)
public class PersonSetFragment extends NodeFragment implements View.OnClickListener {
    private ImageView mImageIcon;
    private View mLayoutNick;
    private View mLayoutSex;
    private TextView nick;
    private TextView userName;
    private TextView changePassword;
    private View userNamelayout;
    private View changePasswordLayout;
    private RadioGroup mRadioGroupSex;
    private RadioButton mRadioMan, mRadioWoman;
    private TextView age;
    private View ageLayout;
    /**
     * Used by both avatar binds (the picked photo in clickSetIcon and the stored URL in
     * loadAvatar), so both render through the same factory and fall back to the same placeholder
     * drawable.
     */
    private final RoundDrawableFactory headerImgFactory = new RoundDrawableFactory(50);
    private final DatePickerDialog mDateDlg = null;
    /**
     * Created anew by each doSetDate call. The dialog's confirm and cancel buttons dismiss it and
     * reset this field to null.
     */
    DatePickerDialog mDatePickerDialog;
    /**
     * Density cache used only by getScreenDensity; a value of 0 means the display metrics have not
     * been read yet.
     */
    float mDensity;

    private View phoneLayout;
    private TextView phoneContent;
    private ImageView phoneImage;

    private TextView mTxtEmailTitle;
    private View emailLayout;
    private TextView emailContent;
    private ImageView emailImage;

    private View qqlayout;
    private TextView qqContent;
    private ImageView qqImage;

    private View sinaLayout;
    private TextView sinaContent;
    private ImageView sinaImage;
    //绑定淘宝

    private View taobaoLayout;
    private TextView taobaoContent;
    private ImageView taobaoImage;

    /**
     * Name of the preferences file that holds one boolean per username. The boolean records
     * whether the bind-reminder toast in onExit may still be shown.
     */
    private static final String SHARE_NAME = "is_bind";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Copied from preferences in onCreate and cleared in onExit. It is true for a username with no
     * stored entry.
     */
    private boolean isFirst = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getContext().getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // The key is the current username, with a default of true. An account seen for the first
        // time on this device therefore starts with the reminder enabled, until onExit stores
        // false under the same key.
        isFirst = preferences.getBoolean(PersonInfoManager.getInstance().getPersonInfo().getUsername(), true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新浪微博授权返回
        if (Activity.RESULT_OK == resultCode) {
            if (WeiBoLoginManager.REQUEST_CODE_SSO_AUTH == requestCode) {
                LoginManagerFactory.doAuthorizeCallBack(Account.AccountType.Sina, requestCode, resultCode, data);
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the returned view is handed back to the
        // container by the caller.
        View contentView = inflater.inflate(R.layout.person_info_layout, container, false);

        // Caches every row view. setData in onResume writes into these fields, so this must run
        // first.
        init(contentView);
        return contentView;
    }

    private void init(View contentView) {
        mImageIcon = (ImageView) contentView.findViewById(R.id.userIcon);
        mImageIcon.setImageDrawable(getResources().getDrawable(R.drawable.id_idle_bar_login_nophoto));
        // Source "1" uses nick_layout. Any other source shows nick_layout_other and hides
        // nick_layout. Both layouts carry click actions that end in clickSetNick, so the nickname
        // stays editable either way.
        if ("1".equals(PersonInfoManager.getInstance().getPersonInfo().getSource())) {

            mLayoutNick = contentView.findViewById(R.id.nick_layout);
            ((TextView) mLayoutNick.findViewById(R.id.title)).setText("昵称： ");
            nick = (TextView) mLayoutNick.findViewById(R.id.content);
            mLayoutNick.findViewById(R.id.introImage).setVisibility(View.VISIBLE);

        } else {
            mLayoutNick = contentView.findViewById(R.id.nick_layout_other);
            ((TextView) mLayoutNick.findViewById(R.id.title)).setText("昵称： ");
            nick = (TextView) mLayoutNick.findViewById(R.id.content);
            mLayoutNick.findViewById(R.id.introImage).setVisibility(View.VISIBLE);
            mLayoutNick.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.nick_layout).setVisibility(View.GONE);

        }

        userNamelayout = contentView.findViewById(R.id.user_name_layout);
        ((TextView) userNamelayout.findViewById(R.id.title)).setText("用户名： ");
        userName = (TextView) userNamelayout.findViewById(R.id.content);
        userName.setTextColor(getResources().getColor(R.color.gray));
        userNamelayout.findViewById(R.id.introImage).setVisibility(View.INVISIBLE);
        // The username row is display-only: gray text, arrow hidden and disabled. Like the
        // change-password row below, it is shown only when the source is "1".
        userNamelayout.setEnabled(false);
        if (!"1".equals(PersonInfoManager.getInstance().getPersonInfo().getSource())) {
            userNamelayout.setVisibility(View.GONE);
        }

        changePasswordLayout = contentView.findViewById(R.id.change_password_layout);
        ((TextView) changePasswordLayout.findViewById(R.id.title)).setText("修改密码");
        changePassword = (TextView) changePasswordLayout.findViewById(R.id.content);
        changePassword.setText("");
        if (!"1".equals(PersonInfoManager.getInstance().getPersonInfo().getSource())) {
            changePasswordLayout.setVisibility(View.GONE);
        }

        mLayoutSex = contentView.findViewById(R.id.sexLayout);
        ((TextView) mLayoutSex.findViewById(R.id.sexText)).setText("性别： ");
        mRadioGroupSex = (RadioGroup) mLayoutSex.findViewById(R.id.sexGroup);
        mRadioMan = (RadioButton) contentView.findViewById(R.id.man);
        mRadioWoman = (RadioButton) contentView.findViewById(R.id.femail);
        ageLayout = contentView.findViewById(R.id.ageLayout);
        ((TextView) ageLayout.findViewById(R.id.title)).setText("年龄： ");
        age = (TextView) ageLayout.findViewById(R.id.content);
        ageLayout.findViewById(R.id.introImage).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.title_text_name)).setText("个人资料");
        contentView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);

        initBindView(contentView);

        // A URL stored on the person info replaces the placeholder set above. With an empty URL
        // the placeholder stays.
        loadAvatar();
    }

    /**
     * Refreshes every field from the person info. It is called from onResume and from the bind,
     * unbind and Wo+ callbacks, so it must be safe to run repeatedly.
     */
    private void setData() {
        nick.setText(PersonInfoManager.getInstance().getPersonInfo().getNick());
        userName.setText(PersonInfoManager.getInstance().getPersonInfo().getUsername());
        int sexNum = PersonInfoManager.getInstance().getPersonInfo().getGender();
        // On the first call the change listener below is not attached yet, so checking the stored
        // gender here does not send an update to the server.
        setSexContent(sexNum);
        mRadioWoman.setTextColor(0xff898989);
        mRadioMan.setTextColor(0xff898989);
        // Only 1 selects the male button. Any other stored value, including 0, highlights and
        // checks the female button.
        if (1 == sexNum) {
            mRadioMan.setTextColor(0xff4C90F9);
        } else {
            mRadioWoman.setTextColor(0xff4C90F9);
        }
        mRadioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stays 0 when the checked id matches neither button, and that 0 is still stored
                // locally and sent to the server.
                int sexNum = 0;
                mRadioWoman.setTextColor(0xff898989);
                mRadioMan.setTextColor(0xff898989);
                if (checkedId == R.id.man) {
                    sexNum = 1;
                    mRadioMan.setTextColor(0xff4C90F9);
                } else if (checkedId == R.id.femail) {
                    sexNum = 2;
                    mRadioWoman.setTextColor(0xff4C90F9);
                }

                // The local model is changed before the request is made, so it already holds the
                // new value whatever the server answers.
                PersonInfoManager.getInstance().getPersonInfo().setGender(sexNum);

                UserInfoBuilder builder = new UserInfoBuilder()
                        .gender(sexNum + "");

                upDatePersonInfo(builder);
                setSexContent(sexNum);
            }
        });

        age.setText(PersonInfoManager.getInstance().getPersonInfo().getAge());
        setBindData();
    }

    /**
     * Maps the numeric gender to a radio button: 1 checks man and every other value checks femail.
     * This matches the highlight rule in setData.
     */
    public void setSexContent(int sexNum) {
        if (1 == sexNum) {
            mRadioGroupSex.check(R.id.man);
        } else {
            mRadioGroupSex.check(R.id.femail);
        }
    }

    @Action(R.id.title_btn_left)
    private void clickBack(View view) {
        finishFragment();
    }

    @Action(value = R.id.userIcon, name = "设置头像")
    private void clickSetIcon(View view) {
        // Starts the photo-pick plugin through an implicit intent restricted to the plugin's
        // package, asking for a cropped image with the given title and options.
        Intent intent = new Intent("plugin.user.PickPhoto");
        intent.putExtra("crop", true);
        intent.putExtra("title", "修改头像");
        intent.putExtra("option", PhotoSelectOptions.DEFALUT);
        intent.setPackage(PluginManager.getPackageName(this));
        CC.startTask(intent, new Callback<String>() {
            @Override
            public void callback(String result) {
                // An empty result does nothing. A non-empty result is a local file path; it is
                // shown at once, stored as the icon URL and uploaded as the avatar file.
                if (!TextUtils.isEmpty(result)) {
                    CC.bind(mImageIcon, result, headerImgFactory, R.drawable.id_idle_bar_login_nophoto);
                    PersonInfoManager.getInstance().getPersonInfo().setMIconURL(result);
                    UserInfoBuilder builder = new UserInfoBuilder();
                    builder.avatar = new File(result);
                    upDatePersonInfo(builder);
                }
            }

            @Override
            public void error(Throwable ex, boolean isCallbackError) {
                ToastHelper.showToast(ex.getLocalizedMessage());
            }
        });
    }

    @Action(value = R.id.nick_layout, name = "设置昵称")
    private void clickSetNick(View view) {
        NodeFragmentBundle bundle = new NodeFragmentBundle();
        // Passes the current nickname under "nick". NicknameFragment's change is picked up by
        // setData when onResume runs on return.
        bundle.putString("nick", PersonInfoManager.getInstance().getPersonInfo().getNick());
        CC.startFragment(NicknameFragment.class, bundle);
    }

    @Action(value = R.id.nick_layout_other, name = "设置昵称")
    private void clickSetNickOther(View view) {
        clickSetNick(view);
    }

    @Action(value = R.id.ageLayout, name = "设置年龄")
    private void clickSetBirth(View view) {
        // The stored birthday is expected in yyyy-MM-dd form, which doSetDate parses.
        String birth = PersonInfoManager.getInstance().getPersonInfo().getBirthday();
        doSetDate(birth);
    }

    @Action(value = R.id.change_password_layout, name = "重置密码")
    public void clickResetPsw(View view) {
        CC.startFragment(PasswordChangeFragment.class);
    }

    /**
     * Rebinds the avatar from the stored icon URL. An empty URL leaves the current image in place.
     * It also runs after each successful profile update.
     */
    private void loadAvatar() {
        String url = PersonInfoManager.getInstance().getPersonInfo().getMIconURL();
        if (!TextUtils.isEmpty(url)) {
            CC.bind(mImageIcon, url, headerImgFactory, R.drawable.id_idle_bar_login_nophoto);
        }
    }

    /**
     * Creates a new dialog each time and seeds it before show. An empty birthday or a parse
     * failure falls back to today's date. The parser is lenient by default, so an out-of-range
     * month such as 13 rolls into the next year instead of failing.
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
        } else {
            mDatePickerDialog.setBirthdayDate(new Date());
        }
        mDatePickerDialog.show();
    }

    /**
     * Converts dp to pixels, rounding half up. For example, 10 dp at density 2.75 gives 27.5 + 0.5
     * = 28. The density is read from the display metrics on each call.
     */
    private int dip2px(Context context, float dpValue) {
        float mDensity = 0;
        if (mDensity == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            mDensity = metrics.density;
        }
        return (int) (dpValue * mDensity + 0.5f);
    }

    /**
     * Bottom-anchored picker with year, month and day wheels. The day wheel's range follows the
     * chosen month and leap year. setBirthdayDate must be called before show, because onCreate
     * reads mDefaultDate when the dialog is first shown; a null date falls back to today.
     */
    private class DatePickerDialog extends PluginDialog {

        Context mContext;
        private TimePickerWidgetView wv_year;
        private TimePickerWidgetView wv_month;
        private TimePickerWidgetView wv_day;
        /**
         * Wheel item index equals year minus START_YEAR; for example, 1990 is item 90 and 2100 is
         * item 200.
         */
        private final int START_YEAR = 1900;
        private final int END_YEAR = 2100;
        private Date mDefaultDate;

        public DatePickerDialog(Activity context) {
            super(context, R.style.custom_dlg);
            mContext = context;

            // Window attributes are set in the constructor: an entry and exit animation style,
            // bottom gravity at full width, and dismissal on an outside touch.
            final WindowManager.LayoutParams wlp = getWindow().getAttributes();

            wlp.windowAnimations = R.style.custom_dlg_animation;
            getWindow().setAttributes(wlp);
            getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
            setCanceledOnTouchOutside(true);
        }

        public void setBirthdayDate(Date date) {
            mDefaultDate = date;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.timerpicker_dialog_layout);

            Calendar calendar = Calendar.getInstance();

            calendar.get(Calendar.DAY_OF_YEAR);
            if (mDefaultDate == null) mDefaultDate = new Date();
            calendar.setTime(mDefaultDate);

            int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, which matches the month wheel's index directly:
            // January is item 0 and shows "1".
            int month = calendar.get(Calendar.MONTH);
            // Converted to a zero-based wheel index; for example, the 17th becomes item 16.
            final int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;

            // Month numbers are kept as strings because they are checked against
            // String.valueOf(month + 1). The big list holds the 31-day months, the little list the
            // 30-day months, and February is whatever matches neither.
            final String months_big[] = {"1", "3", "5", "7", "8", "10", "12"};
            final String months_little[] = {"4", "6", "9", "11"};

            final List<String> list_big = Arrays.asList(months_big);
            final List<String> list_little = Arrays.asList(months_little);

            // 年
            wv_year = (TimePickerWidgetView) findViewById(R.id.year);
            wv_year.setAdapter(new NumericTimePickerAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
            wv_year.setCyclic(true);// 可循环滚动
            wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据

            // 月
            wv_month = (TimePickerWidgetView) findViewById(R.id.month);
            wv_month.setAdapter(new NumericTimePickerAdapter(1, 12));
            wv_month.setCyclic(true);
            wv_month.setCurrentItem(month);

            // 日
            wv_day = (TimePickerWidgetView) findViewById(R.id.day);
            wv_day.setCyclic(false);

            // Picks the day range for the starting month. February follows the Gregorian rule:
            // divisible by 4 and not by 100, or divisible by 400. For example, 2000 gives 29 days,
            // 1900 gives 28 and 2024 gives 29.
            if (list_big.contains(String.valueOf(month + 1))) {
                wv_day.setAdapter(new NumericTimePickerAdapter(1, 31));
                wv_day.setCurrentItem(day);
            } else if (list_little.contains(String.valueOf(month + 1))) {
                wv_day.setAdapter(new NumericTimePickerAdapter(1, 30));
                wv_day.setCurrentItem(day);
            } else {
                // The year is read back from the wheel, which already holds the start year set
                // above.
                if ((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                        && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0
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
                // Only February depends on the year. The day adapter is rebuilt and the day
                // clamped to the last valid index. For example, day 29 with the year moved from
                // 2024 to 2023 becomes item 27, the 28th; a day within range keeps its item.
                public void onChanged(TimePickerWidgetView wheel, int oldValue, int newValue) {
                    // 判断是否闰年,用来确定二月"日"的数据
                    int month_num = wv_month.getCurrentItem() + 1;
                    int days = wv_day.getCurrentItem() + 1;
                    if (month_num == 2) {
                        if ((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                                && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 29));
                            if (days > 29) {
                                wv_day.setCurrentItem(29 - 1);
                            }
                        } else {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 28));
                            if (days > 28) {
                                wv_day.setCurrentItem(28 - 1);
                            }
                        }
                    }

                }
            };

            // 添加"月"监听
            TimePickerChangedListener wheelListener_month = new TimePickerChangedListener() {
                // newValue is the zero-based month index. A 31-day month needs no clamp. Moving
                // from day 31 of March to April clamps to item 29, the 30th, and February clamps
                // to 28 or 29 by the same leap rule as the year listener.
                public void onChanged(TimePickerWidgetView wheel, int oldValue, int newValue) {
                    int month_num = newValue + 1;
                    // 判断大小月及是否闰年,用来确定"日"的数据
                    int days = wv_day.getCurrentItem() + 1;
                    if (list_big.contains(String.valueOf(month_num))) {
                        wv_day.setAdapter(new NumericTimePickerAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(month_num))) {
                        wv_day.setAdapter(new NumericTimePickerAdapter(1, 30));
                        if (days > 30) {
                            wv_day.setCurrentItem(30 - 1);
                        }
                    } else {
                        if ((wv_year.getCurrentItem() + START_YEAR) % 4 == 0
                                && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0
                                || (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 29));
                            if (days > 29) {
                                wv_day.setCurrentItem(29 - 1);
                            }
                        } else {
                            wv_day.setAdapter(new NumericTimePickerAdapter(1, 28));
                            if (days > 28) {
                                wv_day.setCurrentItem(28 - 1);
                            }
                        }
                    }

                }
            };
            wv_year.addChangingListener(wheelListener_year);
            wv_month.addChangingListener(wheelListener_month);


            // Passes the year, the zero-based month index and a one-based day to setUserBirthday;
            // for example, items 90, 4 and 16 give (1990, 4, 17), which Calendar reads as the 17th
            // of May. The dialog is closed even when setUserBirthday rejects the date, since it
            // reports the rejection only by toast.
            findViewById(R.id.btn_datetime_sure).setOnClickListener(new AvoidDoubleClickListener() {

                        @Override
                        public void onViewClick(View view) {
                            setUserBirthday(
                                    wv_year.getCurrentItem() + START_YEAR,
                                    wv_month.getCurrentItem(),
                                    wv_day.getCurrentItem() + 1);
                            if (mDatePickerDialog != null) {
                                mDatePickerDialog.dismiss();
                                mDatePickerDialog = null;
                            }
                        }
                    }
            );


            // Closes the picker without saving anything and clears the field, so the next
            // doSetDate builds a new dialog.
            findViewById(R.id.btn_datetime_cancel).setOnClickListener(new AvoidDoubleClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            if (mDatePickerDialog != null) {
                                mDatePickerDialog.dismiss();
                                mDatePickerDialog = null;
                            }
                        }
                    }
            );

        }

    }

    /**
     * Validates and saves a birthday. The month argument is zero-based, as Calendar expects. A
     * future date, a date less than one year ago, or a date more than 99 years ago is rejected
     * with a toast. Otherwise the age label is refreshed and the birthday is sent to the server.
     */
    private void setUserBirthday(int year, int monthOfYear, int dayOfMonth) {

        // 判断用户输入的是否大于当前的日期
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // The calendar starts at the current time of day and only the date fields are replaced, so
        // the comparisons below include the current clock time.
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (cal.getTimeInMillis() > System.currentTimeMillis()) {
            ToastHelper.showToast("输入的日期大于当前时间");
            return;
        }

        Calendar ca_now = Calendar.getInstance();

        Calendar before99 = Calendar.getInstance();
        before99.add(Calendar.YEAR, -99);

        Calendar before1 = Calendar.getInstance();
        before1.add(Calendar.YEAR, -1);

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.getDefault());
        // One-year lower bound: a birthday six months ago is after before1 and is rejected. A
        // birthday exactly 100 years ago is before before99 and is rejected too.
        if (cal.after(before1)) {
            ca_now.add(Calendar.YEAR, -1);
            ToastHelper.showToast("年龄不能小于1");
        } else if (cal.before(before99)) {
            ca_now.add(Calendar.YEAR, -99);
            ToastHelper.showToast("年龄不能大于99");
        } else {
            // Formatted back to yyyy-MM-dd, the same form doSetDate parses. The manager receives
            // it with a unit string, and the age text is then read back from the person info.
            String birth = dateFormat.format(cal.getTime());
            PersonInfoManager.getInstance().setBirthday(birth, "岁");
            age.setText(PersonInfoManager.getInstance().getPersonInfo().getAge());
            upDatePersonInfo(new UserInfoBuilder().birthday(birth));
        }
    }

    /**
     * Sends a builder that carries only the changed field (gender, avatar or birthday). An error
     * shows the server's message. Success shows a toast and reloads the avatar from the stored
     * URL, which after an avatar change is the picked file path.
     */
    private void upDatePersonInfo(UserInfoBuilder builder) {
        AccountManager.getInstance().modifyUserInfo(builder, new ModifyUserInfoCallback() {

            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                ToastHelper.showLongToast(ex.getLocalizedMessage());
            }

            @Override
            @Callback.Loading(id = 2131165184)
            public void onCallback(JSONObject jsonObject) {
                ToastHelper.showLongToast("修改成功");
                loadAvatar();
            }
        });
    }

    @Action(value = R.id.exit, name = "退出")
    private void onExit(View view) {
        // The reminder appears only while isFirst is still true and the bound mobile, email and
        // taobao nick are all empty.
        if (isFirst && TextUtils.isEmpty(PersonInfoManager.getInstance().getPersonInfo().getBindingmobile()) &&
                TextUtils.isEmpty(PersonInfoManager.getInstance().getPersonInfo().getBindingmobile()) &&
                TextUtils.isEmpty(PersonInfoManager.getInstance().getPersonInfo().getEmail()) &&
                TextUtils.isEmpty(PersonInfoManager.getInstance().getPersonInfo().getEmail()) &&
                TextUtils.isEmpty(PersonInfoManager.getInstance().getPersonInfo().getTaobaoNick())) {
            ToastHelper.showToast("请绑定手机或邮箱");
        }
        isFirst = false;
        // Stores false under the username with commit before the confirmation dialog appears. The
        // reminder is therefore shown at most once per username on this device, even if the user
        // then cancels logout.
        editor.putBoolean(PersonInfoManager.getInstance().getPersonInfo().getUsername(), isFirst).commit();
        final AlertDialogFragment alertDialog = new AlertDialogFragment(
                getActivity(),
                getContext().getString(R.string.prompt_msg),
                getContext().getString(R.string.sns_log_out),
                getContext().getString(R.string.exit_application),
                getContext().getString(R.string.cancel)
        );

        alertDialog.setClickListener(new AlertDialogFragment.AlertDialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Logout runs only after confirmation. On success the person data is cleared
                // before notifyAccountInfoChange, so notified listeners see the logged-out state.
                // Saved overlays are then reloaded and the fragment stack is unwound with a step
                // count of 2. An error runs the base handling and then toasts the message.
                AccountManager.getInstance().doLogout(new SNSBaseCallback<JSONObject>() {

                    @Override
                    @Callback.Loading(id = 2131165184)
                    public void callback(JSONObject result) {
                        ToastHelper.showLongToast("退出成功");
                        PersonInfoManager.getInstance().clearData();
                        PersonInfoManager.getInstance().notifyAccountInfoChange();
                        getMapContainer().getMapManager().getSaveOverlay().loadSaves();
                        finishFragmentByStep(2);
                    }

                    @Override
                    @ServerException.ExceptionType(SNSException.class)
                    public void error(ServerException ex) {
                        super.error(ex);
                        ToastHelper.showLongToast(ex.getMessage());
                    }
                });
            }

            @Override
            public void onNegativeClick() {

            }
        });

        alertDialog.show();
    }

    @Override
    public void onResume() {
        // Runs on each return to this page, so edits made in NicknameFragment,
        // PasswordChangeFragment or BindFragment show up here without explicit callbacks.
        super.onResume();
        setData();
        loadAvatar();
    }

    /**
     * Each of the five binding rows sends clicks to onClick through this fragment. The content
     * text and arrow image of each row are cached for setBindData.
     */
    private void initBindView(View v) {
        phoneLayout = v.findViewById(R.id.phoneAccount);
        phoneLayout.setOnClickListener(this);
        ((TextView) phoneLayout.findViewById(R.id.title)).setText("手机号： ");
        phoneContent = (TextView) phoneLayout.findViewById(R.id.content);
        phoneImage = (ImageView) phoneLayout.findViewById(R.id.introImage);

        this.emailLayout = v.findViewById(R.id.bindEmail);
        this.emailLayout.setOnClickListener(this);
        mTxtEmailTitle = (TextView) emailLayout.findViewById(R.id.title);
        mTxtEmailTitle.setText("邮箱地址：");
        this.emailContent = (TextView) this.emailLayout.findViewById(R.id.content);
        emailImage = (ImageView) this.emailLayout.findViewById(R.id.introImage);

        this.qqlayout = v.findViewById(R.id.qqAccount);
        this.qqlayout.setOnClickListener(this);
        ((TextView) this.qqlayout.findViewById(R.id.title)).setText("QQ帐号： ");
        this.qqContent = (TextView) qqlayout.findViewById(R.id.content);
        qqImage = (ImageView) qqlayout.findViewById(R.id.introImage);

        this.sinaLayout = v.findViewById(R.id.sinaAccount);
        this.sinaLayout.setOnClickListener(this);
        ((TextView) sinaLayout.findViewById(R.id.title)).setText("新浪微博： ");
        this.sinaContent = (TextView) sinaLayout.findViewById(R.id.content);
        sinaImage = (ImageView) sinaLayout.findViewById(R.id.introImage);

        //淘宝
        taobaoLayout = v.findViewById(R.id.taobaoAccount);
        this.taobaoLayout.setOnClickListener(this);
        ((TextView) this.taobaoLayout.findViewById(R.id.title)).setText("淘宝账号： ");
        this.taobaoContent = (TextView) taobaoLayout.findViewById(R.id.content);
        taobaoImage = (ImageView) taobaoLayout.findViewById(R.id.introImage);
    }

    /**
     * When a taobao nick exists, hides the qq, sina and taobao rows and reuses the email row to
     * show the taobao nick with its arrow hidden and clicks disabled.
     */
    private void isShowOtherBind() {
        String taobaoNick = PersonInfoManager.getInstance().getPersonInfo().getTaobaoNick();
        if (!TextUtils.isEmpty(taobaoNick)) {
            qqlayout.setVisibility(View.GONE);
            sinaLayout.setVisibility(View.GONE);
            taobaoLayout.setVisibility(View.GONE);
            mTxtEmailTitle.setText("淘宝账号： ");
            emailImage.setVisibility(View.INVISIBLE);
            emailContent.setText(taobaoNick);
            emailLayout.setClickable(false);
        }
    }

    /**
     * Every row follows one rule: an empty value shows the arrow and the unbound text, and a bound
     * value hides the arrow with INVISIBLE, not GONE, so the row layout keeps its size. QQ and
     * Sina count as bound only when both the nickname and the token are non-empty.
     */
    public void setBindData() {
        String bindTel = PersonInfoManager.getInstance().getPersonInfo().getBindingmobile();
        if (TextUtils.isEmpty(bindTel)) {
            phoneImage.setVisibility(View.VISIBLE);
            phoneContent.setText("未绑定");
            phoneContent.setSingleLine(true);
        } else {
            phoneImage.setVisibility(View.INVISIBLE);
            phoneContent.setText(bindTel);
            phoneContent.setSingleLine(true);
        }

        String qqNick = PersonInfoManager.getInstance().getPersonInfo().getQQNick();
        String qqToken = PersonInfoManager.getInstance().getPersonInfo().getQQToken();
        if (TextUtils.isEmpty(qqNick) || TextUtils.isEmpty(qqToken)) {
            qqImage.setVisibility(View.VISIBLE);
            qqContent.setText("未绑定");
        } else {
            qqImage.setVisibility(View.INVISIBLE);
            qqContent.setText(qqNick);
        }

        String sinaNick = PersonInfoManager.getInstance().getPersonInfo().getSinaNickname();
        String sinaToken = PersonInfoManager.getInstance().getPersonInfo().getSinaAccessToken();
        if (TextUtils.isEmpty(sinaToken) || TextUtils.isEmpty(sinaNick)) {
            sinaImage.setVisibility(View.VISIBLE);
            sinaContent.setText("未绑定");
        } else {
            sinaImage.setVisibility(View.INVISIBLE);
            sinaContent.setText(sinaNick);
        }

        String bindEmail = PersonInfoManager.getInstance().getPersonInfo().getEmail();
        if (TextUtils.isEmpty(bindEmail)) {
            emailImage.setVisibility(View.VISIBLE);
            emailContent.setText("未绑定");
        } else {
            emailImage.setVisibility(View.INVISIBLE);
            emailContent.setText(bindEmail);
        }
        String taobaoNick = PersonInfoManager.getInstance().getPersonInfo().getTaobaoNick();
        if (TextUtils.isEmpty(taobaoNick)) {
            taobaoImage.setVisibility(View.VISIBLE);
            taobaoContent.setText("未绑定");
        } else {
            taobaoImage.setVisibility(View.INVISIBLE);
            taobaoContent.setText(taobaoNick);
        }

    }

    @Override
    public void onClick(View v) {
        // Each row's bound or unbound test mirrors setBindData, so the row's label and the action
        // it starts agree. Bound email, qq, sina and taobao rows lead to the unBind confirmation.
        // The phone row always opens BindFragment and has no unbind branch here.
        switch (v.getId()) {
            // 手机绑定
            case R.id.phoneAccount:
                NodeFragmentBundle bundle = new NodeFragmentBundle();
                bundle.putObject("type", Account.AccountType.MOBILE);
                // Both callbacks are empty; the new binding is shown by setData when onResume runs
                // on return.
                CC.startTask(BindFragment.class, bundle, new Callback<Boolean>() {

                            @Override
                            public void error(Throwable throwable, boolean isCallbackError) {

                            }

                            @Override
                            public void callback(Boolean aBoolean) {

                            }
                        }

                );
                break;
            // 邮箱绑定
            case R.id.bindEmail:
                if (TextUtils.isEmpty(PersonInfoManager.getInstance()
                        .getPersonInfo().getEmail())) {
                    NodeFragmentBundle bundle2 = new NodeFragmentBundle();
                    bundle2.putObject("type",
                            Account.AccountType.EMAIL);
                    CC.startTask(BindFragment.class, bundle2,
                            new Callback<Boolean>() {

                                @Override
                                public void error(Throwable throwable, boolean isCallbackError) {

                                }

                                @Override
                                public void callback(Boolean aBoolean) {

                                }
                            }

                    );
                } else {
                    unBind("3");
                }
                break;
            // qq绑定
            case R.id.qqAccount:
                if (TextUtils
                        .isEmpty(PersonInfoManager.getInstance().getPersonInfo()
                                .getQQNick())
                        || TextUtils.isEmpty(PersonInfoManager.getInstance()
                        .getPersonInfo().getQQToken())) {
                    // On success the rows are refreshed at once through setData. Errors are
                    // ignored.
                    LoginManagerFactory.doBind(Account.AccountType.QQ, new Callback<Boolean>() {
                        @Override
                        public void callback(Boolean result) {
                            setData();
                        }

                        @Override
                        public void error(Throwable ex, boolean isCallbackError) {

                        }
                    });
                } else {
                    unBind("8");
                }
                break;
            // 微博绑定
            case R.id.sinaAccount:
                if (TextUtils.isEmpty(PersonInfoManager.getInstance()
                        .getPersonInfo().getSinaAccessToken())
                        || TextUtils.isEmpty(PersonInfoManager.getInstance()
                        .getPersonInfo().getSinaNickname())) {
                    // The authorization result arrives through onActivityResult, which forwards it
                    // to LoginManagerFactory. A failure is only logged.
                    LoginManagerFactory.doBind(Account.AccountType.Sina, new Callback<Boolean>() {
                        @Override
                        public void callback(Boolean result) {
                            setData();
                        }

                        @Override
                        @ServerException.ExceptionType(SNSException.class)
                        public void error(Throwable ex, boolean isCallbackError) {
                            Log.e("bind_user", ex.getMessage(), ex);
                        }
                    });
                } else {
                    unBind("1");
                }
                break;
            //绑定淘宝
            case R.id.taobaoAccount:
                if (TextUtils
                        .isEmpty(PersonInfoManager.getInstance().getPersonInfo().getTaobaoNick())) {

                    // Same flow as the QQ bind: refresh on success, with errors ignored.
                    LoginManagerFactory.doBind(Account.AccountType.Taobao, new Callback<Boolean>() {
                        @Override
                        public void callback(Boolean result) {
                            setData();
                        }

                        @Override
                        @ServerException.ExceptionType(SNSException.class)
                        public void error(Throwable ex, boolean isCallbackError) {
                        }
                    });
                } else {
                    unBind("4");
                }
                break;
        }
    }

    /**
     * The type codes are "1" Weibo, "2" phone, "3" email, "4" Taobao, "7" Wo+ and "8" QQ. The same
     * strings go to doUnbind and to the success branch in unbindAccount, so all of these places
     * must agree. A code outside this list leaves the message null.
     */
    private void unBind(String type) {
        String message = null;
        if ("1".equals(type)) {
            message = "您确定要解绑微博帐号？";
        } else if ("2".equals(type)) {
            message = "您确定要解绑手机号？";
        } else if ("3".equals(type)) {
            message = "您确定要解绑邮箱？";
        } else if ("4".equals(type)) {
            message = "您确定要解绑淘宝账号？";
        } else if ("7".equals(type)) {
            message = "您确定要解绑沃+帐号？";
        } else if ("8".equals(type)) {
            message = "您确定要解绑QQ帐号？";
        }
        // The dialog context comes from PluginManager for this plugin fragment. Only the positive
        // button acts, passing the same type string on to unbindAccount. The negative button just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PluginManager.contextForAlertDialog(getActivity(), this));
        builder.setMessage(message);
        builder.setTitle("解除绑定");
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unbindAccount(type);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    private void unbindAccount(final String type) {
        // The type string goes both to the server call and to the branches below. The second
        // argument is passed through unchanged.
        AccountManager.getInstance().doUnbind(type, "1", new SNSBaseCallback<JSONObject>() {
            String typeName = "";

            @Override
            @Callback.Loading(id = 2131165184)
            public void callback(JSONObject result) {
                // After the server confirms, the matching local field is cleared, through a
                // manager helper or by setting an empty string. setData then redraws the rows as
                // unbound.
                if ("1".equals(type)) {
                    PersonInfoManager.getInstance().unbindWeibo();
                } else if ("2".equals(type)) {
                    PersonInfoManager.getInstance().getPersonInfo().setBindingmobile("");
                } else if ("3".equals(type)) {
                    PersonInfoManager.getInstance().getPersonInfo().setEmail("");
                } else if ("4".equals(type)) {
                    PersonInfoManager.getInstance().getPersonInfo().setTaobaoNick("");
                } else if ("7".equals(type)) {
                    PersonInfoManager.getInstance().unBindWolehuo();
                } else if ("8".equals(type)) {
                    PersonInfoManager.getInstance().unBindQQ();
                }
                setData();
                ToastHelper.showLongToast("解绑成功");
            }

            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                super.error(ex);
                // typeName is set only for types 1, 7 and 8, which are the only cases whose
                // message uses it, so the text never shows an empty name.
                if ("1".equals(type)) {
                    typeName = "新浪微博";
                } else if ("7".equals(type)) {
                    typeName = "WO+帐号";
                } else if ("8".equals(type)) {
                    typeName = "QQ号";
                }
                // For server code 138, types 1, 7 and 8 get a message naming the account, type 4
                // gets a shorter message, and every other case shows the server's own message.
                if (ex.getCode() == 138 && ("1".equals(type) || "7".equals(type) || "8".equals(type))) {
                    ToastHelper.showLongToast("解绑" + typeName + "前请先绑定淘宝账号或手机号。");
                } else if (ex.getCode() == 138 && "4".equals(type)) {
                    ToastHelper.showLongToast("请先绑定淘宝账号或手机号。");
                } else {
                    ToastHelper.showLongToast(ex.getLocalizedMessage());
                }

            }
        });
    }

    //wolehuo
    private void doBindWolehuo(String unionID) {
        // Binds a Wo+ account by union id. The success result is parsed by PersonParser from the
        // "profile" property of the response. The page then shows the bind-ok string and refreshes
        // through setData, while failures go to failResult.
        AccountManager.getInstance().doBindWoLeHuo(unionID, new SNSBaseCallback<SecurityPerson>() {
            @Override
            @Callback.Loading(id = 2131165184)
            @URLBuilder.ResultProperty(parser = PersonParser.class, value = "profile")
            public void callback(SecurityPerson result) {
                ToastHelper.showLongToast(getResources().getString(R.string.bind_ok));
                setData();

            }

            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                super.error(ex);
                failResult(ex.getCode(), ex.getLocalizedMessage());
            }

        });
    }

    /**
     * Shows the message for every return code except 30, which produces no toast.
     */
    private void failResult(int returnCode, String message) {
        if (returnCode != 30) {
            ToastHelper.showLongToast(message);
        }
    }

    /**
     * Reads the display density once and caches it in mDensity. Later calls return the cached
     * value unless it was stored as 0.
     */
    public float getScreenDensity() {
        if (mDensity == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            mDensity = metrics.density;
        }
        return mDensity;
    }

}
