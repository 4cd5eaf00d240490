/*
 * On start, the fields are filled from the saved account; when firstCreate allows it and both
 * fields are set, login runs at once without a tap. login checks the fields and starts a
 * LoginThread, which asks the first server, then the second, and hands the answer to
 * LoginResultHandler. The handler calls onLoginResult on the main thread. Success stores the orgs,
 * the current org index, the agent, the account and the login time, then opens MainActivity and
 * closes this screen; any failure leaves the screen open with a toast.
 */
package com.cyvato.ivideo.ui;

import android.app.Activity;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * True when the screen is to log in by itself with the saved account: at start, after the
	 * relogin timeout, and after choosing another org.
	 */
	public static boolean firstCreate = true;

	private LoginResultHandler loginResultHandler = new LoginResultHandler(this);
	private WebServiceStringResult loginResult;
	private LoginThread loginThread;
	/**
	 * user and password are copied from the fields on the main thread before the worker starts, so
	 * LoginThread reads them instead of the views.
	 */
	private String user;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		findViewById(R.id.buttonLogin).setOnClickListener(this);
		((EditText)findViewById(R.id.editTextName)).setText(Setting.user());
		((EditText)findViewById(R.id.editTextPassword)).setText(Setting.password());
		if (firstCreate && Setting.user().length() != 0 && Setting.password().length() != 0) {
			login();
		}
		// Cleared even when no auto login ran, so coming back to this screen waits for a tap.
		firstCreate = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonLogin) {
			login();
		}
	}

	private void login() {
		user = ((EditText)findViewById(R.id.editTextName)).getText().toString();
		if (user.length() == 0) {
			utility.showToast(this, R.string.user_is_empty);
			return;
		}
		password = ((EditText)findViewById(R.id.editTextPassword)).getText().toString();
		if (password.length() == 0) {
			utility.showToast(this, R.string.password_is_empty);
			return;
		}
		// A running login ignores further taps; the empty-field toasts still show.
		if (loginThread == null) {
			findViewById(R.id.buttonLogin).setEnabled(false);
			LoadingUtility.addLoading(this, (RelativeLayout)findViewById(R.id.rootLayout));
			loginThread = new LoginThread();
			loginThread.start();
		}
	}

	private void onLoginResult() {
		loginThread = null;
		findViewById(R.id.buttonLogin).setEnabled(true);
		LoadingUtility.removeLoading((RelativeLayout)findViewById(R.id.rootLayout));
		if (loginResult.result != 0) {
			utility.showToast(this, R.string.login_check_net);
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(loginResult.stringResult);
			String state = (String)jsonObject.get("state");
			if (!state.equals("0")) {
				utility.showToast(this, (String)jsonObject.get("Message"));
				return;
			}
			JSONArray orgs = jsonObject.getJSONArray("data");
			// Orgs are stored by their position in data; e.g. three entries fill indexes 0 to 2,
			// and the count becomes 3.
			for (int i = 0; i < orgs.length(); i++) {
				JSONObject org = orgs.getJSONObject(i);
				Setting.setOrgId(i, (String)org.get("orgid"));
				Setting.setOrgName(i, (String)org.get("orgname"));
				Setting.setOrgServerAddr(i, (String)org.get("serveraddr"));
				Setting.setOrgAddr(i, (String)org.get("orgaddr"));
				Setting.setOrgLogo(i, (String)org.get("logo"));
			}
			Setting.setOrgCount(orgs.length());
			// The org chosen on the more tab stays current when the account still has it.
			int curIndex = Setting.getCurOrgIndex();
			// An index of -1, or one past a shorter list, falls back to 0; e.g. index 4 with two
			// orgs becomes 0.
			if (curIndex < 0 || curIndex >= orgs.length()) {
				Setting.setCurOrgIndex(0);
			}
			JSONObject agent = jsonObject.getJSONObject("agent");
			Setting.setAgentName((String)agent.get("name"));
			Setting.setAgentAddr((String)agent.get("addr"));
			Setting.setAgentTel((String)agent.get("tel"));
			// The account is saved only once the whole answer has parsed.
			Setting.setUser(user);
			Setting.setPassword(password);
			Setting.setUserType((String)jsonObject.get("usertype"));
			Setting.updateLastLoginTime();
		} catch (JSONException e) {
			e.printStackTrace();
			utility.showToast(this, R.string.login_return_invalid);
			return;
		}
		startActivity(new Intent(this, MainActivity.class));
		// finish drops the login screen, so pressing back from the main screen does not return
		// here.
		finish();
	}

	static class LoginResultHandler extends Handler {
		private LoginActivity loginActivity;

		LoginResultHandler(LoginActivity activity) {
			loginActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			loginActivity.onLoginResult();
		}
	}

	// Tries the first server, falls back to the second one on failure
	private class LoginThread extends Thread {
		@Override
		public void run() {
			super.run();
			String orgId = "";
			int orgIndex = Setting.getCurOrgIndex();
			// The saved org is sent only for the saved user; another user sends an empty org id,
			// since the saved index belongs to the old account's list.
			if (orgIndex != -1 && user.equals(Setting.user())) {
				orgId = Setting.getOrgId(orgIndex);
			}
			// Made on the worker, so reading or saving the id stays off the main thread.
			String uuid = new DeviceUuidFactory(LoginActivity.this).getDeviceUuid().toString();
			loginResult = WebServices.loginJson(Setting.serverAddr1(), user, password, orgId, uuid);
			if (loginResult.result != 0) {
				loginResult = WebServices.loginJson(Setting.serverAddr2(), user, password, orgId, uuid);
				Setting.setUrl(Setting.serverAddr2());
			} else {
				Setting.setUrl(Setting.serverAddr1());
			}
			loginResultHandler.sendEmptyMessage(1);
		}
	}
}
