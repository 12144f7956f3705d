/*
 * Lets the user have a verification code sent to a bound phone number, type the code in, and pass
 * the number and code on to the password reset screen, where the server checks the code. The
 * launching intent's "intent_from" and "phone" extras choose which help controls are shown and
 * which number the code goes to. The number can be replaced through a dialog that compares the old
 * number and real name with the cached account. A successful send starts a Timer whose ticks go
 * through a Handler to run a 60-second countdown on the send button.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvivo.kindergaten.jxgd.AppContext;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.util.AppUtils;
import com.valvivo.kindergaten.jxgd.util.SharedPreferencesHelper;
import com.valvivo.kindergaten.jxgd.util.StringUtils;
import com.valvivo.kindergaten.jxgd.widget.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证绑定手机和绑定手机验证码下发页面
 */
public class CheckMobilePhoneActivity extends BaseActivity {
    @ViewInject(R.id.header_title)
    TextView tv_head;
    @ViewInject(R.id.left_btn)
    ImageView left_iv;
    @ViewInject(R.id.et_check_code)
    EditText et_check_code;
    @ViewInject(R.id.tv_send_bindphone_code)
    //发送验证码
            Button btn_send_code;

    @ViewInject(R.id.tv_change_phone)
    TextView tv_changephone;

    @ViewInject(R.id.tv_checkcode_tips)
    TextView tv_checkcode_tips;
    /**
     * Shown before the send-code request and dismissed in its callback, so it covers the network
     * round trip only.
     */
    LoadingDialog loadingDialog;

    /**
     * Account snapshot taken once in onCreate; the change-phone dialog compares its input against
     * it, and a null value makes that dialog reject every input.
     */
    AccountInfo accountInfo;
    String phon = "";

    @ViewInject(R.id.right_tv)
    TextView right_tv;//帮助按钮，从登录页进来时显示
    @ViewInject(R.id.tv_help)
    TextView tv_help;

    /**
     * A new Timer is created for each successful send; the handler cancels it when the countdown
     * ends.
     */
    private Timer timer;
    static int time = 0;
    /**
     * Seconds left before another code may be requested; TimesTask counts it down from 60 and the
     * handler puts it back to 60 when the countdown ends.
     */
    private int code_time = 60;
    /**
     * True while the send button may be enabled; set false on a successful send and back to true
     * by TimesTask once code_time has reached zero.
     */
    private boolean flag = true;
    private String intent_from = null;//intent请求页面
    /**
     * Starts from the "phone" extra, or empty if the extra is missing, and can be replaced by the
     * change-phone dialog; sending a code and going to the next step both refuse an empty value.
     */
    private String intent_param_phone = "";//绑定手机号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkmobilephone);
        accountInfo = AppServer.getInstance().getAccountInfo();
        ViewUtils.inject(this);
        loadingDialog = new LoadingDialog(this);
        tv_head.setText("验证手机");
        left_iv.setVisibility(View.VISIBLE);

        // With no extras, intent_from stays null and the last branch below is taken.
        if (getIntent().getExtras() != null) {
            intent_from = getIntent().getExtras().getString("intent_from");
            intent_param_phone = getIntent().getExtras().getString("phone", "");

        }

        //根据来源页面设置界面
        if (intent_from != null && intent_from.equals("intent_from_LoginActivity")) {
            // Entry from login: the help dialog's positive button opens Invite_add_Activity with
            // "reset_password", and the change-phone link is offered.
            right_tv.setVisibility(View.VISIBLE);
            tv_changephone.setVisibility(View.VISIBLE);
            tv_help.setVisibility(View.GONE);
            right_tv.setText("帮助");
            right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog("帮助提示", "忘记手机号或手机号不可用，如果您是家长，请联系班级老师，" +
                                    "如果您是老师，请联系客服4000000000",
                            "联系客服",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent mate_intent = new Intent(
                                            CheckMobilePhoneActivity.this,
                                            Invite_add_Activity.class);
                                    mate_intent.putExtra("bundle_invite", "reset_password");
                                    startActivity(mate_intent);
                                    dialog.dismiss();

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            });
            // The target number is shown only in the masked form that getHidePhoneNumber returns.
            tv_checkcode_tips.setText("验证码发送至: " + StringUtils.getHidePhoneNumber(intent_param_phone));
            tv_head.setText("验证手机");

        } else if (intent_from != null && intent_from.equals("intent_from_forgetpassword")) {
            // Entry from forgot-password: no header help and no change-phone link, only the
            // optional help text below.
            right_tv.setVisibility(View.GONE);
            tv_checkcode_tips.setText("验证码发送至: " + StringUtils.getHidePhoneNumber(intent_param_phone));
            tv_head.setText("验证手机");
            tv_changephone.setVisibility(View.GONE);

            // The help text is shown only when a non-empty "faqurl" is stored; the click handler
            // reads the value again when it is clicked, rather than keeping this copy.
            String helpUrl = SharedPreferencesHelper.getInstance(AppContext
                    .getInstance()).getString("faqurl", "");
            if (helpUrl != null && !helpUrl.equals("")) {
                tv_help.setVisibility(View.VISIBLE);
                tv_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String helpUrl = SharedPreferencesHelper.getInstance(
                                AppContext.getInstance()).getString("faqurl", "");
                        Intent toWebBindingPhone = new Intent(
                                CheckMobilePhoneActivity.this,
                                CommonBrowser.class);
                        toWebBindingPhone.putExtra("url", AppUtils.replaceUnifiedUrl(helpUrl));
                        toWebBindingPhone.putExtra("name", "帮助");
                        startActivity(toWebBindingPhone);
                        showToast("绑定手机");
                    }
                });
            } else {
                tv_help.setVisibility(View.GONE);
            }

        } else {
            // Any other or missing origin hides all three extra controls, but a code can still be
            // sent to the "phone" extra.
            right_tv.setVisibility(View.GONE);
            tv_help.setVisibility(View.GONE);
            tv_changephone.setVisibility(View.GONE);

        }


    }

    @OnClick({R.id.left_btn, R.id.btn_next, R.id.tv_change_phone, R.id.tv_send_bindphone_code})
    public void onClick(View v) {
        // Read once for every button; only btn_next uses it.
        String tillphonecode = et_check_code.getText().toString();
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_next:
                // Without a number there is nothing to verify, so the screen closes instead of
                // going on.
                if (intent_param_phone.equals("")) {
                    showToast("绑定手机号不正确，请重新登录");
                    finish();
                    return;
                }
                // The code is only checked for being non-empty here; its value is checked by the
                // server after the next screen receives it.
                if (tillphonecode.equals("")) {
                    showToast("请输入验证码");
                    return;
                } else {
                    /***
                     * 跳转到重置密码页面，验证码由服务器核对
                     * intent_from :请求页面
                     * phone：验证手机号
                     * phonecode：用户输入的验证码
                     */
                    Intent modifyPassWordIntent = new Intent(
                            CheckMobilePhoneActivity.this,
                            IdSafeActivityAmend.class);
                    modifyPassWordIntent.putExtra("intent_from", intent_from);
                    modifyPassWordIntent.putExtra("phone", intent_param_phone);
                    modifyPassWordIntent.putExtra("phonecode", tillphonecode);
                    startActivity(modifyPassWordIntent);
                    // Finishing here means going back from the reset screen does not return to
                    // this page.
                    finish();

                }
                break;

            case R.id.tv_change_phone:
                //更换绑定手机号

                //定义dialog，输入旧手机号、新手机号和姓名
                final View et_view = View.inflate(
                        this,
                        R.layout.dialog_view_inputmessage,
                        null);

                // The fields come from the inflated dialog layout and are final so the
                // positive-button listener can read them.
                final EditText et_oldPhone = (EditText) et_view.findViewById(R.id.et_input_oldphone);
                final EditText et_newPhone = (EditText) et_view.findViewById(R.id.et_input_newphone);
                final EditText et_name = (EditText) et_view.findViewById(R.id.et_input_name);
                showDialogs(
                        "更换手机",
                        et_view,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {


                                final String st_Phone = et_newPhone
                                        .getText().toString().trim();

                                final String st_oldPhone = et_oldPhone
                                        .getText().toString().trim();

                                String st_name = et_name
                                        .getText().toString().trim();

                                // All three fields are required before anything is compared.
                                if (st_oldPhone.equals("") || st_Phone.equals("") || st_name.equals("")) {
                                    showPercentToast("请输入资料信息", 15, 26);
                                } else {
                                    // The old number and the name must both match the cached
                                    // account exactly, after trimming; with no cached account the
                                    // input is rejected with the same message as a mismatch.
                                    if (accountInfo != null) {
                                        //判断输入的资料和本地资料是否相同
                                        if (accountInfo.getBindingphone().equals(st_oldPhone)
                                                && accountInfo.getRealname().equals(st_name)) {
                                            // The number is replaced only when the new one passes
                                            // isPhoneNumber, and dismiss is called only on that
                                            // path.
                                            if (st_Phone != null && StringUtils.isPhoneNumber(st_Phone)) {
                                                intent_param_phone = st_Phone;
                                                tv_checkcode_tips.setText("验证码发送至: " + StringUtils.getHidePhoneNumber(intent_param_phone));
                                                dialog.dismiss();
                                            } else {
                                                showPercentToast("您输入的手机号格式不正确", 15, 26);
                                            }
                                        } else {
                                            showPercentToast("对不起，您输入的资料信息不正确", 15, 26);
                                        }
                                    } else {

                                        showPercentToast("对不起，您输入的资料信息不正确", 15, 26);
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        },
                        false
                );

                break;
            case R.id.tv_send_bindphone_code:

                // Stricter than btn_next: the number must also pass isPhoneNumber, otherwise the
                // screen closes.
                if (intent_param_phone.equals("") || !StringUtils.isPhoneNumber(intent_param_phone)) {
                    showToast("绑定手机号不正确，请重新登录");
                    finish();
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                // The uid comes from AppServer's current account, not from the accountInfo field
                // cached in onCreate.
                final int uid = AppServer.getInstance().getAccountInfo().getUid();
                //重新下发验证码
                AppServer.getInstance().checkPhoneNew(uid, intent_param_phone, new OnAppRequestListener() {
                    @Override
                    public void onAppRequest(int code, String message, Object obj) {
                        loadingDialog.dismiss();
                        // Code 0 means the code was sent: the button is disabled and the countdown
                        // starts at once (delay 0) with one tick per second; any other code shows
                        // the server message and leaves the button usable.
                        if (code == 0) {
                            flag = false;
                            timer = new Timer();
                            //倒计时
                            timer.schedule(new TimesTask(), 0, 1000);
                        } else {
                            showToast(message);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Timer ticks run on the Timer's own thread, which must not touch views, so each tick posts
     * message 0 here; this Handler is created with the activity, so it runs the update on the main
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                btn_send_code.setEnabled(flag);
                // A tick with flag false shows the remaining seconds; the tick with flag true
                // re-enables the button, restores its label, resets the count and stops the timer.
                if (!flag) {
                    btn_send_code.setText(code_time + "秒后再试");
                } else {
                    btn_send_code.setText("获取验证码");
                    code_time = 60;
                    timer.cancel();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Trace: code_time is 60; the first tick at delay 0 makes it 59, showing "59秒后再试". Ticks
     * continue down to "0秒后再试", and on the next tick code_time is already 0, so flag becomes true
     * and the handler restores the button. That is about 61 seconds in all.
     */
    class TimesTask extends TimerTask {
        @Override
        public void run() {
            if (code_time > 0) {
                code_time--;
            } else {
                flag = true;
            }
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }
}
