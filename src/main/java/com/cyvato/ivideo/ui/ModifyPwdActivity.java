/*
 * Lets the signed-in user change their password. It checks three fields on the main thread, then
 * runs the change request on a worker thread. The worker tries the first server and, if that call
 * fails, the second one. It records the server used in Setting and posts back through a Handler.
 * The modifyPwdThread field doubles as an in-flight marker: it is set when a request starts and
 * cleared only when the result is handled. Because of this, repeated taps send at most one
 * request. On success a dialog is shown, and the new password is saved only when that dialog is
 * confirmed.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cyvato.ivideo.R;
import com.cyvato.ivideo.common.DeviceUuidFactory;
import com.cyvato.ivideo.common.LoadingUtility;
import com.cyvato.ivideo.common.utility;
import com.cyvato.ivideo.setting.Setting;
import com.cyvato.ivideo.ws.WebServiceStringResult;
import com.cyvato.ivideo.ws.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends Activity implements View.OnClickListener {
    private ModifyPwdResultHandler modifyPwdResultHandler = new ModifyPwdResultHandler(this);
    /**
     * Written by the worker thread and read by onModifyPswResult only after the handler message it
     * sends, so the read sees the finished result.
     */
    private WebServiceStringResult modifyPwdResult;
    private ModifyPwdThread        modifyPwdThread;

    private String oldPassword;
    private String newPassword;
    private String newPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_pwd);
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.modifyPasswordBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
        case R.id.top_back:
            finish();
            break;

        case R.id.modifyPasswordBtn:
            modifyPassword();
            break;

        default:
            break;
        }
    }

    private void modifyPassword() {
        // The running request reads these fields, so they stay as sent until it answers.
        if (modifyPwdThread != null) {
            return;
        }
        // The checks run in order, and the first one that fails shows its toast and sends nothing:
        // old password empty, either new field empty, then the two new fields different.
        EditText edtPassword = (EditText)findViewById(R.id.oldPasswordEdt);
        oldPassword = edtPassword.getText().toString();
        if (oldPassword.length() == 0) {
            utility.showToast(this,  R.string.old_password_is_empty);
            return;
        }

        edtPassword = (EditText)findViewById(R.id.newPassword1Edt);
        newPassword = edtPassword.getText().toString();
        if (newPassword.length() == 0) {
            utility.showToast(this,  R.string.new_password_is_empty);
            return;
        }

        edtPassword = (EditText)findViewById(R.id.newPassword2Edt);
        newPassword2 = edtPassword.getText().toString();
        if (newPassword2.length() == 0) {
            utility.showToast(this,  R.string.new_password_is_empty);
            return;
        }

        if (!newPassword.equals(newPassword2)) {
            utility.showToast(this,  R.string.new_password_not_equals);
            return;
        }

        if (modifyPwdThread == null) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.modify_password_layout);
            LoadingUtility.addLoading(this, layout);
            modifyPwdThread = new ModifyPwdThread();
            modifyPwdThread.start();
        }
    }

    /**
     * Runs on the main thread. A non-zero result means neither server answered and is reported as
     * a network problem. A zero result is parsed as JSON, where a "state" of "0" means the change
     * was accepted. Any other state shows the server's "Message" text, and a body without these
     * keys shows the invalid-reply toast.
     */
    private void onModifyPswResult() {
        modifyPwdThread = null;
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.modify_password_layout);
        LoadingUtility.removeLoading(layout);
        if (modifyPwdResult.result == 0) {
            try {
                JSONObject jsonObject = new JSONObject(modifyPwdResult.stringResult);
                String state = (String) jsonObject.get("state");
                if (state.equals("0")) {
                    // Skips the dialog if the user already left, since it would be shown in a
                    // closing activity's window.
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(this).setMessage(R.string.modify_pwd_ok)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The stored password is updated only after the user confirms,
                                    // using the value sent in the request.
                                    Setting.setPassword(newPassword);
                                    finish();
                                }
                            }).show();
                } else {
                    utility.showToast(this, (String) jsonObject.get("Message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                utility.showToast(this, R.string.modify_pwd_return_invalid);
            }
        } else {
            utility.showToast(this, R.string.modify_pwd_check_net);
        }
    }

    /**
     * Created as a field when the activity is constructed on the main thread, so the worker's
     * message is handled on the main thread.
     */
    static class ModifyPwdResultHandler extends Handler {
        ModifyPwdResultHandler(ModifyPwdActivity activity)
        {
            modifyPwdActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            modifyPwdActivity.onModifyPswResult();
        }

        private ModifyPwdActivity modifyPwdActivity;
    }

    private class ModifyPwdThread extends Thread {
        @Override
        public void run() {
            super.run();
            // An empty organisation id is sent when no organisation is selected, that is, when the
            // index is -1.
            String orgId = "";
            int orgIndex = Setting.getCurOrgIndex();
            if (orgIndex != -1) {
                orgId = Setting.getOrgId(orgIndex);
            }

            DeviceUuidFactory uuidFactory = new DeviceUuidFactory(ModifyPwdActivity.this);
            modifyPwdResult = WebServices.modifyPwd(Setting.serverAddr1(), Setting.user(), oldPassword, newPassword, orgId, uuidFactory.getDeviceUuid().toString());
            // Only a failure from the first server triggers the second attempt. After that retry
            // the second server is stored with Setting.setUrl whatever its result, and after a
            // first-server success the first is stored.
            if (modifyPwdResult.result != 0) {
                modifyPwdResult = WebServices.modifyPwd(Setting.serverAddr2(), Setting.user(), oldPassword, newPassword, orgId, uuidFactory.getDeviceUuid().toString());
                Setting.setUrl(Setting.serverAddr2());
            }
            else {
                Setting.setUrl(Setting.serverAddr1());
            }
            modifyPwdResultHandler.sendEmptyMessage(1);
        }
    }
}
