/*
 * Logs a user in against the check-in service. The button handler trims both fields and sends them
 * as a GET query, but only when both are non-empty. The reply text decides between saving the user
 * id and moving to the main screen, or showing an alert. A new progress dialog replaces the field
 * on each attempt, and whichever callback runs dismisses it.
 */
package com.elberio.pglbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class LoginActivity extends Activity {
	EditText txtUsername, txtPassword;
	Button btnLogin;
	AlertDialogManager alert = new AlertDialogManager();
	SharedPreferences mPrefs;
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String username = txtUsername.getText().toString().trim();
				String password = txtPassword.getText().toString().trim();
				// Blank input does nothing at all: no request is sent and no message is shown.
				if (username.length() > 0 && password.length() > 0) {
					handerLogin(username, password);
				}
			}
		});
	}

	private void handerLogin(final String username, String password) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("请稍等");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登录");
		progressDialog.setCancelable(true);

		AsyncHttpClient client = new AsyncHttpClient();

		// Uri.encode escapes each value, so an & or = typed into a name or password cannot split
		// the query into extra parameters.
		String url = "http://checkin.example/services/user/login?userid=" + Uri.encode(username) + "&password=" + Uri.encode(password);

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				// Only the exact body "success" lets the user in. Any other reply the handler
				// treats as a success, such as "fail", shows the wrong-credentials alert, while an
				// error reaching onFailure shows the no-server alert.
				if ("success".equals(response)) {
					SharedPreferences.Editor edit = mPrefs.edit();
					// The saved id is what marks the user as logged in; the tests show
					// IndexActivity going straight to MainActivity when it is set.
					edit.putString("w3_userid", username);
					edit.commit();
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(i);
					// Finishing removes the login screen from the back stack, so Back from the
					// main screen does not land here again.
					finish();
				} else {
					alert.showAlertDialog(LoginActivity.this, "登录失败", "用户名或密码不对");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				progressDialog.dismiss();
				alert.showAlertDialog(LoginActivity.this, "登录失败", "连不上服务器");
			}

		});
		// The dialog is shown after the request is queued; both callbacks run later on the main
		// thread, so it is up before either one dismisses it.
		progressDialog.show();
	}
}
