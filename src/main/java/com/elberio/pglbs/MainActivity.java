/*
 * Main check-in screen: on creation it fetches today's check-in records for the stored user id and
 * shows them in a text view, then prepares a location client and a shake detector. Each shake
 * starts a one-shot location request. MyLocationListener then stops the client and shows the
 * resolved address in a dialog. Its submit button sends the address through addW3info, which
 * appends a timestamped line to the shown text when the server replies "success". todayW3info is
 * state shared between the first fetch and later submissions, and progressDialog always refers to
 * the most recently started request.
 */
package com.elberio.pglbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	
	private TextView geoText;   //定义TextView控件
	public LocationClient mLocationClient = null;
	public LocationClientOption option = null;
	/**
	 * Created when the field is initialized, so it already exists when onCreate registers it with
	 * the client.
	 */
	public BDLocationListener myListener=new MyLocationListener();
	ProgressDialog progressDialog;
	private ShakeListener mShaker;
	SharedPreferences mPrefs;
	/**
	 * Text shown in geoText: it starts as the server's reply for today and gains one line per
	 * accepted submission.
	 */
	private String todayW3info = "";

	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		geoText = (TextView) findViewById(R.id.geoText);
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Needs mPrefs, so it must run after the preferences are assigned above.
		getW3Info();
		
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		initLocationClientOption();
		
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		// The client is configured but not started here. getAddressInfo starts it on each shake,
		// and the listener stops it after one result.
		mLocationClient.setLocOption(option);
		
		mShaker = new ShakeListener(this);
		mShaker.setOnShakeListener(new ShakeListener.OnShakeListener () {
			public void onShake() {
				getAddressInfo();
			}
		});
	}
	
	public void onPause() {
		// Stops sensor updates while the screen is hidden. ShakeListener.resume ignores a second
		// call while already registered, so onResume can safely register again.
		mShaker.pause();
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		mShaker.resume();
	}

	public void onDestroy() {
		// Stops the location client in case a shake request is still pending when the activity is
		// destroyed.
		mLocationClient.stop();
		super.onDestroy();
	}

	public void onFinish() {
		mShaker.pause();
		super.onPause();
	}
	
	private void getW3Info()
	{
		progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍等");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在查询签到信息");
        progressDialog.setCancelable(true);
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The user id is URL-encoded, and a missing id is sent as an empty value.
		String url = "http://checkin.example/services/w3info/getByWhoAndToday?who=" + Uri.encode(mPrefs.getString("w3_userid", ""));
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	progressDialog.dismiss();
               // A null or empty body means there are no records today. todayW3info then stays
               // empty, so later submissions start a fresh list.
               if(response==null|"".equals(response)){
            	   geoText.setText("今日无签到信息");
               }else{
            	   geoText.setText(response);
            	   todayW3info = response;
               }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            	progressDialog.dismiss();
            	Toast.makeText(MainActivity.this, "查询签到信息失败", Toast.LENGTH_LONG).show();
            }
        });  
        // The dialog is shown after the request is queued, and both callbacks dismiss it.
        progressDialog.show();
	}
	
	protected void exit() {    
        AlertDialog.Builder builder = new AlertDialog.Builder(this);    
        builder.setMessage("确定要退出吗?");    
        builder.setTitle("提示");    
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {    
            	 dialog.dismiss(); 
            	 MainActivity.this.finish();
            }    
        });    
    
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) {    
            	dialog.dismiss();
            }    
        });    
       builder.create().show();  
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
        // 监控/拦截/屏蔽返回键    
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {    
                // Only the first down event of a back press opens the confirm dialog. A held key
                // produces repeats with a nonzero repeat count, and these are skipped.
                exit();    
        }    
        return false;    
    } 

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping here makes each shake yield a single fix instead of periodic updates.
			mLocationClient.stop();
			progressDialog.dismiss();
			// A result without an address string opens no dialog, but the spinner has already been
			// dismissed above.
			if (location != null && location.getAddrStr() != null){
				final String address = location.getAddrStr();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this); 
				builder.setTitle("当前的位置"); 
				builder.setMessage(address);
				builder.setPositiveButton("提交", new android.content.DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {
						try {
							addW3info(address);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
					} 
				}); 
				builder.create().show(); 
			}
		}
		@Override
		public void onReceivePoi(BDLocation arg0) {
		}
	}
	
	private void initLocationClientOption(){
		option = new LocationClientOption();
		option.setOpenGps(true);                         // 打开gps  
		option.setAddrType("all");                      // 返回的定位结果包含地址信息  
		option.setCoorType("bd09ll");                  // 设置坐标类型  
		option.disableCache(true);                     // 禁止启用缓存定位
		option.setPoiNumber(5);					  // 最多返回POI个数       
		option.setPoiDistance(1000); 			 // poi查询距离        
		option.setPoiExtraInfo(true); 			 // 是否需要POI的电话和地址等详细信息
	}
	
	private void addW3info(final String address) throws UnsupportedEncodingException{
		//获取当前时间
		SimpleDateFormat formatter   =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间
		final String   str   =   formatter.format(curDate);
		AsyncHttpClient client = new AsyncHttpClient();
		// who is encoded with Uri.encode, while where uses URLEncoder with UTF-8. URLEncoder turns
		// spaces into '+', so the server must read '+' as a space.
		String url = "http://checkin.example/services/w3info/add?who=" + Uri.encode(mPrefs.getString("w3_userid", "")) + "&where=" + URLEncoder.encode(address, "utf-8");
		
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				// Only an exact "success" body updates the screen. Any other reply leaves it
				// unchanged with no message, and no failure handler is given.
				if("success".equals(response)){
					todayW3info += "[" + str + "] " + address + "\n";
					geoText.setText(todayW3info);
				}
			}

		});
	}
	
	private void getAddressInfo(){
		
		progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍等");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在查询地址信息");
        progressDialog.setCancelable(true);
        
        // start() runs before the null check, so the check only guards isStarted().
        // requestLocation runs only once the client reports that it has started.
        mLocationClient.start();
        if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else
			Log.d("LocSDK3", "locClient is null or not started");
        
        // The spinner stays until MyLocationListener dismisses it or the user cancels it.
        progressDialog.show();
	}
}
