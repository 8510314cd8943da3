/*
 * Registration tab that reads a user id, a password and its confirmation, and sends the id and
 * password to the server's register service once all three are non-blank and the passwords match.
 * On a "success" reply it stores the user id under "w3_userid" in the default shared preferences,
 * the key IndexActivity checks on launch, then opens MainActivity and finishes. A "user exists"
 * reply gets its own toast, and any other reply or a network failure shows a general failure
 * toast.
 */
package com.elberio.pglbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class RegistActivity extends Activity{
	EditText txtRegUsername, txtRegPassword, txtRegConfirmPassword;
	Button btnRegist;
	AlertDialogManager alert = new AlertDialogManager();
	SharedPreferences mPrefs;
	ProgressDialog progressDialog;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(mPrefs.getString("w3_userid", "")!=null){
			txtRegUsername = (EditText) findViewById(R.id.txtRegUsername);
		}
        txtRegPassword = (EditText) findViewById(R.id.txtRegPassword);
        txtRegConfirmPassword = (EditText) findViewById(R.id.txtRegconfirmPassword);
        btnRegist = (Button) findViewById(R.id.btnRegist);
       
 
        btnRegist.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view)
            {
        		String username=txtRegUsername.getText().toString();
        		String password=txtRegPassword.getText().toString();
        		String confirmpassword=txtRegConfirmPassword.getText().toString();
        		// Blank fields do nothing, and trim() makes whitespace-only input count as blank.
        		// The match below uses the untrimmed values, so "abc" and "abc " differ and show
        		// the mismatch toast.
        		if(username.trim().length()>0 && password.trim().length()>0 && confirmpassword.trim().length()>0){
                	if(!password.equals(confirmpassword)){
                		Toast.makeText(RegistActivity.this, "oo,密码好像不一样", Toast.LENGTH_LONG).show();
                	}else{
                		// Both values are trimmed before sending.
                		handerRegist(username.trim(),password.trim());
                	}
                }
            }
        });
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The password is only sent, never stored locally; only the user id is persisted.
	 */
	private void handerRegist(final String username, String password){
   	 
		progressDialog = new ProgressDialog(this);
       progressDialog.setTitle("请稍等");
       progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       progressDialog.setMessage("正在注册");
       progressDialog.setCancelable(true);
       
       AsyncHttpClient client = new AsyncHttpClient();
       
       // Both values travel as URL-encoded query parameters of a GET request.
       String url = "http://checkin.example/services/user/register?userid=" + Uri.encode(username) + "&password=" + Uri.encode(password);
       
       client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				if("success".equals(response)){
					SharedPreferences.Editor edit = mPrefs.edit();  
					edit.putString("w3_userid", username);  
					// commit() writes synchronously, so the id is stored before MainActivity reads
					// it in its onCreate.
					edit.commit();
					Intent i = new Intent(getApplicationContext(), MainActivity.class);
	    			startActivity(i);
	    			// Finishing removes this screen, so pressing back in MainActivity does not
	    			// return here.
	    			finish();
				}else if("user exists".equals(response)){
					Toast.makeText(RegistActivity.this, "oh,这个账号有人用了", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(RegistActivity.this, "注册失败,呜呜", Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				progressDialog.dismiss();
				Toast.makeText(RegistActivity.this, "注册失败,呜呜", Toast.LENGTH_LONG).show();
			}
			 
		 });
       progressDialog.show();
   }
 
}
