/*
 * Screen for requesting a payout of reward money. It reads the balance, tip text, prefilled
 * account and contact, and the per-withdrawal minimum from the launching intent's extras. It then
 * checks the typed amount against that minimum and the balance before showing a confirmation
 * dialog. Confirming submits the request through AppServer with a callback. On success that
 * callback opens a completion dialog whose button closes the screen. The two dialog fields are
 * shared between the methods that build them and their own button handlers.
 */
package com.valvivo.kindergaten.jxgd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.valvivo.kindergaten.jxgd.AppManager;
import com.valvivo.kindergaten.jxgd.BaseActivity;
import com.valvivo.kindergaten.jxgd.R;
import com.valvivo.kindergaten.jxgd.bean.AccountInfo;
import com.valvivo.kindergaten.jxgd.net.AppServer;
import com.valvivo.kindergaten.jxgd.net.OnAppRequestListener;
import com.valvivo.kindergaten.jxgd.util.StringUtils;

/**
 * 申请提现
 */

public class WithdrawActivity extends BaseActivity {

    /**
     * Available balance as text, "0" unless the intent supplies one. It is parsed as the upper
     * bound for an amount, shown in the max label and copied into the amount field by the
     * all-money view.
     */
    private String rewardSummary = "0";
    private String rewardTips = "";
    private String intent_payaccount = "";
    private String intent_contract = "";
    /**
     * Minimum amount per withdrawal, parsed as a float in the submit handler.
     */
    private String intent_withdraw = "";

    /**
     * The annotated views are bound by ViewUtils.inject in onCreate and stay null until then.
     */
    @ViewInject(R.id.withdraw_max_money)
    TextView tv_maxMoney;
    @ViewInject(R.id.et_withdraw_account)
    EditText et_account;
    @ViewInject(R.id.et_withdraw_phone)
    EditText et_phone;
    @ViewInject(R.id.et_withdraw_money)
    EditText et_money;
    @ViewInject(R.id.withdraw_all_money)
    TextView tv_allMoney;
    @ViewInject(R.id.withdraw_tips)
    TextView tv_tips;
    @ViewInject(R.id.btn_withdraw)
    Button btnWithdraw;

    @ViewInject(R.id.navigation_left_btn)
    private ImageView btn_left;
    @ViewInject(R.id.navigation_title)
    private TextView tv_title;


    /**
     * Kept in fields so that the cancel and confirm handlers act on the dialog currently showing;
     * each call to showPullDialog replaces pullDialog.
     */
    private Dialog pullDialog = null;
    private Dialog pullCompleteDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // Injection must follow setContentView so the ids resolve in the inflated layout, and must
        // precede init, which uses every bound view.
        ViewUtils.inject(this);

        init();
    }
    private void init() {
        // When extras exist, Bundle.getString returns null for any missing key, replacing the
        // defaults above; the all-money handler and the max label guard rewardSummary against
        // null.
        if (getIntent().getExtras() != null) {
            rewardSummary = getIntent().getExtras().getString("rewardSummary");
            rewardTips = getIntent().getExtras().getString("rewardTips");
            intent_payaccount = getIntent().getExtras().getString("intent_payaccount");
            intent_contract = getIntent().getExtras().getString("intent_contract");
            intent_withdraw = getIntent().getExtras().getString("intent_withdraw");
        }
        tv_title.setText("申请提现");
        // The all-money view is hidden, so users cannot trigger its click handler below while it
        // stays gone.
        tv_allMoney.setVisibility(View.GONE);

		btn_left.setVisibility(View.VISIBLE);
		// A number class without the decimal flag gives a digit keyboard.
		et_money.setInputType(InputType.TYPE_CLASS_NUMBER);
        tv_tips.setText(rewardTips);

        if(!StringUtils.isEmptyString(intent_payaccount)){
            et_account.setText(intent_payaccount);
        }

        if(!StringUtils.isEmptyString(intent_contract)){
            et_phone.setText(intent_contract);
        }

        btn_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                WithdrawActivity.this.onBackPressed();
            }
        });
        tv_allMoney.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                et_money.setText(rewardSummary == null ? "" : rewardSummary);
            }
        });
        // For a null or empty balance the max label keeps whatever text the layout gives it.
        if (rewardSummary != null && !rewardSummary.equals("")) {
            tv_maxMoney.setText("可提现金额: " + rewardSummary + "元");
        }
        btnWithdraw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty account, empty amount, then an amount of exactly "0"
                // or one rejected by isMoneyFormat; only then is the range tested. The phone field
                // is not checked here.
                String account = et_account.getText().toString().trim();
                String money = et_money.getText().toString().trim();
                if (account.equals("")) {
                    showToast("请输入支付宝账号");
                } else if (money.equals("")) {
                    showToast("请输入金额");
                } else if (money.equals("0")||!StringUtils.isMoneyFormat(money)) {
                    showToast("您输入的金额格式不合法");
                } else {
                    // Both bounds are inclusive. For example, with balance "100" and minimum "10",
                    // an input of "5" gets the minimum toast, "150" the over-limit toast, and "10"
                    // or "100" opens the confirmation.
                    float floatMoney = Float.valueOf(money);
                    float maxMoney = Float.valueOf(rewardSummary);
                    float minMoney = Float.valueOf(intent_withdraw);
                    if (floatMoney < minMoney) {
                        showToast("每笔提现至少为"+minMoney+"元");
                    } else if (floatMoney > maxMoney) {
                        showToast("你的提现金额已经超出额度");
                    } else {
                        showPullDialog(account, money);
                    }
                }
            }
        });
    }
    /**
     * Builds a full-screen confirmation dialog. The account and money parameters are the trimmed
     * values that were validated and are the ones sent.
     */
    private void showPullDialog(final String account, final String money) {
        pullDialog = new Dialog(WithdrawActivity.this,
                R.style.Dialog_Fullscreen);
        pullDialog.setContentView(R.layout.dialog_withdraw_confirm);
        TextView tv_account = (TextView) pullDialog
                .findViewById(R.id.tv_account);
        TextView tv_money = (TextView) pullDialog.findViewById(R.id.tv_money);
        final TextView tv_phone = (TextView) pullDialog.findViewById(R.id.tv_phone);
        TextView btn_cancel = (TextView) pullDialog
                .findViewById(R.id.btn_cancel);
        TextView btn_confirm = (TextView) pullDialog
                .findViewById(R.id.btn_confirm);
        // The dialog shows the raw field text, while the request uses the trimmed parameters for
        // account and money and the dialog's phone text for contact.
        tv_account.setText(et_account.getText().toString());
        tv_money.setText(et_money.getText().toString());
        tv_phone.setText(et_phone.getText().toString());
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullDialog != null && pullDialog.isShowing()) {
                    pullDialog.dismiss();
                }
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only while the dialog is still showing, so a tap arriving
                // after dismissal does nothing.
                if (pullDialog != null && pullDialog.isShowing()) {
                    pullDialog.dismiss();
                    // The user id and role come from the account info held by AppServer.
                    AccountInfo info = AppServer.getInstance().getAccountInfo();
                    int uid = info.getUid();
                    int role = info.getRole();
                    // The loading dialog opened here is cancelled first in the callback, whatever
                    // the result code.
                    showLoadingDialog("正在提现...");
                    AppServer.getInstance().submitExtractApply(
                            uid,
                            role,
                            1,
                            account,
                            tv_phone.getText().toString(),
                            money,
                            new OnAppRequestListener() {
                                @Override
                                public void onAppRequest(int code,
                                                         final String message, Object obj) {
                                    cancelLoadingDialog();
                                    // Code 0 counts as success and opens the completion dialog
                                    // with the server's message. Any other code shows that message
                                    // in a centered toast and leaves the form open so the user can
                                    // change it and retry.
                                    if(code == 0) {
                                        pullCompleteDialog = new Dialog(
                                                WithdrawActivity.this,
                                                R.style.Dialog_Fullscreen);
                                        pullCompleteDialog
                                                .setContentView(R.layout.dialog_withdraw_complete);
                                        TextView tv_message = (TextView) pullCompleteDialog
                                                .findViewById(R.id.tv_message);
                                        TextView btn_cancel = (TextView) pullCompleteDialog
                                                .findViewById(R.id.btn_cancel);
                                        tv_message.setText(message);
                                        btn_cancel
                                                .setOnClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (pullCompleteDialog != null
                                                                && pullCompleteDialog
                                                                .isShowing()) {
                                                            pullCompleteDialog
                                                                    .dismiss();
                                                            // The screen closes only when the completion dialog
                                                            // is dismissed through its button.
                                                            finish();
                                                        }
                                                    }
                                                });
                                        pullCompleteDialog.show();
                                    } else {
                                        showCenterToast(message);
                                    }
                                }
                            });
                }
            }
        });
        pullDialog.show();
    }
    @Override
    protected void onDestroy() {
        // The activity is passed to AppManager.finishActivity before the base class teardown runs.
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

}
