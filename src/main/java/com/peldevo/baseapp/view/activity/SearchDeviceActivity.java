/*
 * Searches the local network for devices over UDP and lists them for binding, in the same flow as
 * the calibration search. onCreate starts a UdpHelper that holds this handler. send() then shows a
 * wait dialog and queues message 2, which sends a discovery request on a background thread, and
 * message 3, which starts a timeout. Message 1 carries a reply text, which becomes a BcgModel in a
 * list shared with a SearchBcgAdapter. Unlike the calibration screen, no MAC filter applies, and
 * the search button is hidden once a device is found.
 */
package com.peldevo.baseapp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.baseapp.core.http.WaitProgressDialog;
import com.peldevo.baseapp.model.BcgModel;
import com.peldevo.baseapp.model.SearchBcgAdapter;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.UdpHelper;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDeviceActivity extends Activity implements View.OnClickListener{ 
	private final String host = AppConfig.getConfig("search_address");
	private final int prot = 2000;
	private ListView listSearch;
	private WaitProgressDialog dialog;
	private ArrayList<BcgModel> deviceModels = new ArrayList<BcgModel>();
	/**
	 * This adapter is given deviceModels by reference when it is created, so later additions
	 * appear after notifyDataSetChanged.
	 */
	private SearchBcgAdapter searchAdapter;
	private ITimeTask task;
	private Timer timer = new Timer();
	UdpHelper udpHelper = null;

	private TextView rightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device_layout);
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		udpHelper = new UdpHelper(manager, handler);
		udpHelper.start();
		initTitleBar();
		init();
		send();
	}
	
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("绑定设备");
		rightText = (TextView)findViewById(R.id.right_btn);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("查找设备");
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				send();
				
			}
		});
	}
	
	/**
	 * Queues the send before the timeout, and the handler runs both in that order on the UI
	 * thread. The title button calls this again to restart the search.
	 */
	private void send() { 
		if (dialog != null) {
			dialog.show();
		}
		handler.sendEmptyMessage(2);
		handler.sendEmptyMessage(3);
	} 

	private void init() { 
		listSearch = (ListView) findViewById(R.id.list_search);
		dialog = new WaitProgressDialog(SearchDeviceActivity.this, "");
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			} 
		});
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BcgModel deviceModel = null;

				try {
					// Any reply with an "ip" key is kept. Text that fails to parse is logged and
					// leaves deviceModel null, so the screen is unchanged.
					if (new JSONObject(msg.obj.toString()).has("ip")) {
						deviceModel = new BcgModel(
								new JSONObject(msg.obj.toString()));

						// A repeat of a device already listed, as judged by BcgModel.equals,
						// breaks out before the dialog and list are touched.
						if (!deviceModels.contains(deviceModel)) {
							deviceModels.add(deviceModel);
						} else {
							break;
						}
					}

				} catch (JSONException e) {
					Log.v("appdebug", "model convert failed");
				}

				if (deviceModel != null) {
					if(dialog != null && dialog.isShowing()){ 
						dialog.dismiss();
					} 
					// Once the first device is found, the search button is hidden, so no new
					// search can be started from the title bar.
					rightText.setVisibility(View.INVISIBLE);
					if (searchAdapter != null) {
						searchAdapter.notifyDataSetChanged();
					} else {
						searchAdapter = new SearchBcgAdapter(SearchDeviceActivity.this, deviceModels);
						listSearch.setAdapter(searchAdapter);
					}
				}
				break;
			case 2:
				// The request is sent on a new thread because Android forbids network I/O on the
				// main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						udpHelper.send(getMessageformatJson(), host, prot);
					}
				}).start();

				break;
			case 3:
				// As on the calibration screen, message 3 starts the timeout of a search, in place of
				// any earlier one still running.
				if (task != null) {
					task.cancel();
				}
				task = new ITimeTask();
				timer.schedule(task, 1000, 1000);
				break;
			default:
				break;
			}

		}
	};

	private String getMessageformatJson() {// 格式化搜索信息
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("type", "SCS-DISCOVER");
			jsonObject.put("hostname", "Host-SCS");
		} catch (JSONException e) {
			Log.v("appdebug", "message put value failed");
		}

		return jsonObject.toString();
	}

	@Override
	public void onClick(View v) {
		
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the helper's IsThreadDisable flag, closes its client and drops it, then cancels the
		// shared timer. No further search can be scheduled after this.
		udpHelper.IsThreadDisable = true;
		udpHelper.closeClient();
		udpHelper = null;
		timer.cancel();
	}

	/**
	 * Uses the same countdown as the calibration screen: ticks leave 4, 3, 2, 1, 0 and then -1.
	 * The sixth tick, about 6 s after the start, cancels the task and closes any dialog still
	 * showing.
	 */
	private class ITimeTask extends TimerTask {
		private int interval = 0;

		public ITimeTask() {
			this.interval = 5;
		}

		@Override
		public void run() {
			interval--;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (interval < 0) {
						cancel();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			});
		}
	}
	 
}
