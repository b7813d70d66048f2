/*
 * Presents a confirmation page for removing one linked sign-in or contact source from the account,
 * where the source is the code string given under UNBIND_SOURCE. init turns that code into a
 * title, an image and a warning text through getTitle, getImage and getMessage. The unbind button
 * opens a confirmation dialog, and confirming calls doUnbind with UNBIND_CHECK. A successful reply
 * clears the stored fields for that source on EncryptUserInfoHelper, signals the change and closes
 * with OK. Server codes 138 and 10029 lead to a second dialog and a retry with UNBIND_UNCHECK;
 * code 14 closes with OP_LOGOUT, and other SNS errors show their message.
 */
package com.autonavi.user.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.Action;
import com.autonavi.common.CC;
import com.autonavi.common.Callback;
import com.autonavi.common.utils.ToastHelper;
import com.autonavi.map.core.LocationMode;
import com.autonavi.map.fragmentcontainer.NodeAlertDialogFragment;
import com.autonavi.map.fragmentcontainer.NodeFragment;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.sdk.http.app.ServerException;
import com.autonavi.user.R;
import com.autonavi.user.controller.AccountManager;
import com.autonavi.user.controller.EncryptUserInfoHelper;
import com.autonavi.user.network.SNSBaseCallback;
import com.autonavi.user.network.SNSException;

import org.json.JSONObject;

@Action.PageInject(name = "解绑手机号", value = R.layout.unbind_fragment)
public class UnbindFragment extends NodeFragment implements
        LocationMode.LocationNone {
    /**
     * Source codes compared with the UNBIND_SOURCE argument and sent unchanged to
     * AccountManager.doUnbind; for example, a page opened with "8" shows the QQ texts and unbinds
     * QQ.
     */
    public static final String SOURCE_MAIL = "3";
    public static final String SOURCE_MOBILE = "2";
    public static final String SOURCE_QQ = "8";
    public static final String SOURCE_TAOBAO = "4";
    public static final String SOURCE_SINA = "1";
    public static final String SOURCE_WEIXIN = "10";
    public static final String SOURCE_ALIPAY = "9";
    /**
     * Check flag for doUnbind: the first request sends UNBIND_CHECK, and only the retry after a
     * 138 or 10029 reply sends UNBIND_UNCHECK.
     */
    private static final String UNBIND_CHECK = "1";
    private static final String UNBIND_UNCHECK = "0";
    /**
     * Argument key holding one of the SOURCE_ codes; init reads it once into mUnbindSource, which
     * both the confirm dialog and doUnbind then use.
     */
    public static final String UNBIND_SOURCE = "unbind_source";
    private View mContentView;
    private String mUnbindSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.unbind_fragment, container, false);

        init(mContentView);
        return mContentView;
    }

    @Override
    public void onFragmentResult(Class<? extends NodeFragment> targetFragment, int requestCode, ResultType resultType, NodeFragmentBundle resultData) {
        // Any result from a page opened from here is passed straight up with OK, whatever
        // resultType arrived, and this page closes as well.
        super.onFragmentResult(targetFragment, requestCode, resultType, resultData);
        setResult(ResultType.OK, resultData);
        finishFragment();
    }

    /**
     * Returns two string ids: index 0 is the unbind title shown as the page title, and index 1 is
     * the account name or bind text inserted into the generic warning. Constant-first equals and
     * TextUtils.equals keep a null source from throwing; null or an unknown code gets the default
     * pair.
     */
    private int[] getTitle(String unbindSource) {
        if (SOURCE_MAIL.equals(unbindSource)) {
            return new int[] {
                    R.string.unbind_mail_title, R.string.bind_mail_title
            };
        }else if (SOURCE_QQ.equals(unbindSource)) {
            return new int[] {
                    R.string.unbind_qq_title, R.string.bind_qq_title
            };
        }else if (SOURCE_TAOBAO.equals(unbindSource)) {
            return new int[] {
                    R.string.unbind_taobao_title, R.string.login_by_taobao_hint
            };
        }else if (SOURCE_SINA.equals(unbindSource)) {
            return new int[] {
                    R.string.unbind_sina_title, R.string.bind_sina_title
            };
        }else if (SOURCE_MOBILE.equals(unbindSource)) {
            return new int[] {
                    R.string.unbind_mobile_title, R.string.phone_number
            };
        }else if (TextUtils.equals(SOURCE_WEIXIN, unbindSource)) {
            return new int[] {
                    R.string.unbind_wx_title, R.string.bind_wx_title
            };
        }else if (TextUtils.equals(SOURCE_ALIPAY, unbindSource)) {
            return new int[] {
                    R.string.unbind_alipay_title, R.string.bind_alipay_title
            };
        }
        return new int[] {
                R.string.unbind_default_title, R.string.bind_default_title
        };
    }

    private int getImage(String unbindSource) {
        // common_err is the fallback; any source not given its own drawable below, including
        // mobile, mail and unknown codes, returns it.
        int imageid = R.drawable.common_err;
        if (SOURCE_MOBILE.equals(unbindSource)) {
            return imageid;
        }else if (SOURCE_QQ.equals(unbindSource)) {
            imageid = R.drawable.unbind_qq;
        }else if (SOURCE_TAOBAO.equals(unbindSource)) {
            imageid = R.drawable.unbind_taobao;
        }else if (SOURCE_SINA.equals(unbindSource)) {
            imageid = R.drawable.unbind_weibo;
        }else if (TextUtils.equals(SOURCE_WEIXIN, unbindSource)) {
            imageid = R.drawable.unbind_weixin;
        }else if (TextUtils.equals(SOURCE_ALIPAY, unbindSource)) {
        }
        return imageid;
    }

    private String getMessage(String unbindSource) {
        // Mail and mobile have dedicated warnings, and the mail warning inserts the currently
        // stored email address into its template.
        String unbindMessage = "";
        if (SOURCE_MAIL.equals(unbindSource)) {
            unbindMessage = String.format(getString(R.string.unbind_mail_warn),
                    EncryptUserInfoHelper.getInst().getEmail());
        } else if (SOURCE_MOBILE.equals(unbindSource)) {
            unbindMessage = getString(R.string.unbind_mobile_warn);
        } else {
            // Any other code places both getTitle strings into unbind_warn; for "1" that means the
            // texts of unbind_sina_title and bind_sina_title.
            int[] title = getTitle(unbindSource);
            unbindMessage = String.format(getString(R.string.unbind_warn),
                    getString(title[0]),
                    getString(title[1]));
        }
        return unbindMessage;
    }

    private void init(View contentView) {
        NodeFragmentBundle arguments = getNodeFragmentArguments();
        // Kept in a field because the confirm dialog's listener in unbind needs it later to call
        // doUnbind.
        mUnbindSource = arguments.getString(UNBIND_SOURCE);

        TextView titleTextView = (TextView) contentView.findViewById(R.id.title_text_name);
        titleTextView.setText(getTitle(mUnbindSource)[0]);

        ImageView unbindImageView = (ImageView) contentView.findViewById(R.id.unbind_image);
        int imageSrc = getImage(mUnbindSource);
        if (imageSrc == -1) {
            unbindImageView.setVisibility(View.GONE);
        } else {
            unbindImageView.setImageResource(imageSrc);
        }
        TextView unbindAlertTextView = (TextView) contentView.findViewById(R.id.unbind_message);
        unbindAlertTextView.setText(getMessage(mUnbindSource));

        // The title bar's right button has no role on this page and is hidden.
        contentView.findViewById(R.id.title_btn_right).setVisibility(View.GONE);
    }

    @Action(name = "返回", value = R.id.title_btn_left)
    private void clickBack(View view) {
        finishFragment();
    }

    @Action(name = "解绑", value = R.id.unbind_btn)
    private void unbind(View view) {
        // Nothing is sent until the user confirms; the cancel button's listener takes no action.
        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
        builder.setTitle(getString(R.string.unbind_mobile_message));
        builder.setPositiveButton(getString(R.string.make_sure),
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener()  {
                    @Override
                    public void onClick(NodeAlertDialogFragment dlg) {
                        UnbindFragment.this.doUnbind(mUnbindSource, UNBIND_CHECK);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                    @Override
                    public void onClick(NodeAlertDialogFragment dlg) {

                    }
                });
        CC.startAlertDialogFragment(builder);
    }

    private void doUnbind(final String source, final String check) {
        // The callbacks capture source and check, so a retry from the error handler reuses the
        // same source with a different flag.
        AccountManager.getInstance().doUnbind(source, check, new SNSBaseCallback<JSONObject>() {
            @Override
            @Callback.Loading(id = R.string.network_requesting)
            public void callback(JSONObject jsonObject) {
                // source must be non-null here, since equals is called on it. Each branch empties
                // only the locally stored fields of the unbound source; the Taobao ID is numeric
                // and is reset to 0 instead of an empty string.
                if (source.equals(SOURCE_MOBILE)) {
                    EncryptUserInfoHelper.getInst().setBindingmobile("");
                } else if (source.equals(SOURCE_MAIL)) {
                    EncryptUserInfoHelper.getInst().setEmail("");
                } else if (source.equals(SOURCE_QQ)) {
                    EncryptUserInfoHelper.getInst().setQQToken("");
                    EncryptUserInfoHelper.getInst().setQQNick("");
                    EncryptUserInfoHelper.getInst().setQQId("");
                } else if (source.equals(SOURCE_TAOBAO)) {
                    EncryptUserInfoHelper.getInst().setTaobaoNick("");
                    EncryptUserInfoHelper.getInst().setTaobaoID(0L);
                    EncryptUserInfoHelper.getInst().setTaobaoToken("");
                } else if (source.equals(SOURCE_SINA)) {
                    EncryptUserInfoHelper.getInst().setSinaNickname("");
                    EncryptUserInfoHelper.getInst().setSinaAccessToken("");
                } else if (source.equals(SOURCE_WEIXIN)) {
                    EncryptUserInfoHelper.getInst().setWxToken("");
                    EncryptUserInfoHelper.getInst().setWxNick("");
                    EncryptUserInfoHelper.getInst().setWxId("");
                } else if (TextUtils.equals(SOURCE_ALIPAY, source)) {
                    EncryptUserInfoHelper.getInst().setAlipayToken("");
                    EncryptUserInfoHelper.getInst().setAlipayId("");
                    EncryptUserInfoHelper.getInst().setAlipayName("");
                }
                // Called once after whichever branch ran, including when no branch matched, so a
                // change notice follows every successful unbind.
                EncryptUserInfoHelper.getInst().notifyAccountInfoChange();
                if (check.equals(UNBIND_UNCHECK)) {
                }
                // Plain OK without data; unlike the error path, no OperationResultType is
                // attached.
                setResult(ResultType.OK);
                finishFragment();
            }

            @Override
            @ServerException.ExceptionType(SNSException.class)
            public void error(ServerException ex) {
                super.error(ex);
                // Only SNSException errors get handling beyond what super.error does.
                if (ex != null && ex instanceof SNSException) {
                    // Code 14 closes the page reporting OP_LOGOUT under the OperationResultType
                    // class name key, the same shape ResetPasswordFragment uses.
                    if (ex.getCode() == 14) {
                        NodeFragmentBundle bundle = new NodeFragmentBundle();
                        bundle.putInt(PersonInfoFragment.OperationResultType.class.getName(),
                                PersonInfoFragment.OperationResultType.OP_LOGOUT.ordinal());
                        setResult(ResultType.OK, bundle);
                        finishFragment();
                    } else if (ex.getCode() == 138
                            || ex.getCode() == 10029) {
                        // For 138 or 10029 the user sees account_last_warn and may confirm a retry
                        // with UNBIND_UNCHECK; that retry goes through this same handler, so a
                        // repeated 138 or 10029 shows this dialog again.
                        NodeAlertDialogFragment.Builder builder = new NodeAlertDialogFragment.Builder(getContext());
                        builder.setTitle(getString(R.string.account_last_warn));
                        builder.setPositiveButton(getString(R.string.make_sure),
                                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener()  {
                                    @Override
                                    public void onClick(NodeAlertDialogFragment dlg) {
                                        UnbindFragment.this.doUnbind(source, UNBIND_UNCHECK);
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.cancel),
                                new NodeAlertDialogFragment.NodeDialogFragmentOnClickListener() {
                                    @Override
                                    public void onClick(NodeAlertDialogFragment dlg) {

                                    }
                                });
                        CC.startAlertDialogFragment(builder);
                    } else {
                        // Any other SNS error code only shows the server's message and leaves the
                        // page open.
                        ToastHelper.showLongToast(ex.getLocalizedMessage());
                    }
                }
            }
        });
    }
}
