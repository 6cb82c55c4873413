/*
 * Searches the local network for devices over UDP and lists the replies so that one can be picked
 * for calibration. onCreate starts a UdpHelper that holds this handler. send() then shows a wait
 * dialog and queues message 2, which sends a discovery request on a background thread, and message
 * 3, which starts a timeout. Message 1 carries a reply text. It is parsed into a BcgModel,
 * filtered by the MAC passed in the intent, and added to one list that the adapter reads. Tapping
 * a row's bind button opens the calibration screen with that device and closes this one.
 */
package com.peldevo.baseapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.baseapp.core.http.WaitProgressDialog;
import com.peldevo.baseapp.model.BcgModel;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.UdpHelper;
import com.peldevo.baseapp.view.ABaseActivity;
import com.peldevo.baseapp.view.ABaseFragment;
import com.jalbelio.healthapp.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCalibrationActivity extends ABaseActivity implements View.OnClickListener{
	/**
	 * Discovery requests go to this configured address on port 2000 (prot).
	 */
	private final String host = AppConfig.getConfig("search_address");
	private final int prot = 2000;
	private ListView listSearch;
	private WaitProgressDialog dialog;
	/**
	 * The adapter shares this list by reference, so entries added here appear after
	 * notifyDataSetChanged without passing in a new list.
	 */
	private ArrayList<BcgModel> deviceModels = new ArrayList<BcgModel>();
	private Myadapter searchAdapter;
	private ITimeTask task;
	/**
	 * One timer serves every search. onDestroy cancels it, and after that it accepts no more
	 * tasks.
	 */
	private Timer timer = new Timer();
	UdpHelper udpHelper = null;

	private TextView rightText;
	/**
	 * This is the optional "mac" extra. When it is non-empty, only replies containing the part
	 * after its first underscore are listed.
	 */
	private String deviceMac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device_layout);
		deviceMac = getIntent().getStringExtra("mac");
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// This is created and started before send() below, because message 2 calls udpHelper.send
		// and would fail on null.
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
		title.setText("设备列表");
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
	 * Starts one search: it shows the wait dialog, then queues message 2 (send the request) and
	 * message 3 (start the timeout), which the handler runs in that order. The title button calls
	 * this again to repeat the search, and the new timeout replaces the old one.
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
		dialog = new WaitProgressDialog(SearchCalibrationActivity.this, "");
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			} 
		});
	}
	/**
	 * Created during construction on the main thread, so its messages run there, and the list and
	 * dialog updates below need no locking.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BcgModel deviceModel = null;

				try {
					// Only replies with an "ip" key become entries. Text that is not JSON throws
					// and is logged, which leaves deviceModel null, so nothing on screen changes.
					if (new JSONObject(msg.obj.toString()).has("ip")) {
						
						
						if (!TextUtils.isEmpty(deviceMac)) {
							// Example: with mac "dev_A1B2", a reply must contain "A1B2" somewhere
							// in its text. Otherwise this break leaves the switch, so no entry is
							// added and the UI is not updated.
							if (!(msg.obj.toString().contains(deviceMac.split("_")[1]))) {
								Log.v("zifuduibi", msg.obj.toString());
								Log.v("zifuduibi", deviceMac.split("_")[1]);
								break;
							}
						} else {
							Log.v("appdebug", "deviceMac is null");
						}
						
						deviceModel = new BcgModel(
								new JSONObject(msg.obj.toString()));

						// Duplicates, as judged by BcgModel.equals, also break out early. A device
						// that answers twice is listed once and leaves the dialog alone.
						if (!deviceModels.contains(deviceModel)) {
							deviceModels.add(deviceModel);
						} else {
							break;
						}
					}

				} catch (JSONException e) {
					Log.v("appdebug", "model convert failed");
				}

				// The first accepted reply closes the wait dialog. The adapter is created on that
				// first reply and only refreshed afterwards.
				if (deviceModel != null) {
					if(dialog != null && dialog.isShowing()){ 
						dialog.dismiss();
					} 
				
					if (searchAdapter != null) {
						searchAdapter.notifyDataSetChanged();
					} else {
						searchAdapter = new Myadapter(SearchCalibrationActivity.this, deviceModels);
						listSearch.setAdapter(searchAdapter);
					}
				}
				break;
			case 2:
				// The request runs on a new thread because Android forbids network I/O on the main
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						udpHelper.send(getMessageformatJson(), host, prot);
					}
				}).start();

				break;
			// Message 3 starts the timeout of a search, in place of any earlier one still running.
			case 3:
				if (task != null) {
					task.cancel();
				}
				task = new ITimeTask();
				// The first tick comes after 1 s and then one every second; ITimeTask decides when
				// it stops.
				timer.schedule(task, 1000, 1000);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Builds {"type":"SCS-DISCOVER","hostname":"Host-SCS"}. If a put fails, it logs the error and
	 * returns whatever was already added.
	 */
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

	/**
	 * Shows each found device's MAC, IP and host name, reading the activity's list directly.
	 */
	class Myadapter extends BaseAdapter {
		private Context context;
		private ArrayList<BcgModel> deviceModels;

		public Myadapter(Context context, ArrayList<BcgModel> deviceModels) {
			this.context = context;
			this.deviceModels = deviceModels;
		}

		@Override
		public int getCount() {
			return deviceModels.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.search_calibration_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_search_name);
				viewHolder.tvIp = (TextView) convertView.findViewById(R.id.tv_search_ip);
				viewHolder.tvMac = (TextView) convertView.findViewById(R.id.tv_search_mac);
				viewHolder.llSearch = (LinearLayout) convertView.findViewById(R.id.ll_search);
				viewHolder.btnBind = (Button) convertView.findViewById(R.id.btn_bind_device);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvMac.setText(deviceModels.get(position).getMac());
			viewHolder.tvIp.setText(deviceModels.get(position).getIp());
			viewHolder.tvName.setText(deviceModels.get(position).getHostname());
			// The listener is reset on every bind, not only on inflation, because recycled rows
			// must point at their new position.
			viewHolder.btnBind.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the chosen BcgModel as the "device" extra. It then finishes this
					// screen, so going back does not return to the search.
					Intent intent = new Intent(SearchCalibrationActivity.this, DeviceCalibrationActivity.class);
					intent.putExtra("device", deviceModels.get(position));
					startActivity(intent);
					SearchCalibrationActivity.this.finish();
				}
			});
			
			return convertView;
		}
	}
	
	class ViewHolder {
		private TextView tvName;
		private TextView tvMac;
		private TextView tvIp;
		private LinearLayout llSearch;
		private Button btnBind;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the helper's IsThreadDisable flag, closes its client and drops it. The timer is
		// then cancelled, so no tick runs after destroy.
		udpHelper.IsThreadDisable = true;
		udpHelper.closeClient();
		udpHelper = null;
		timer.cancel();
	}

	/**
	 * Counts down from 5 once per tick. Successive ticks leave 4, 3, 2, 1, 0 and then -1, so the
	 * sixth tick, about 6 s after the start (the 1 s delay plus 5 more), ends the task.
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
					// At the timeout the task ends, and closes the dialog if no reply closed it.
					if (interval < 0) {
						// This resolves to ITimeTask.cancel, because the anonymous Runnable has no
						// cancel of its own. It stops further ticks of this task but leaves the
						// timer usable.
						cancel();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			});
		}
	}
	 

	@Override
	public void replaceContentWith(int fragmentFlag, ABaseFragment fragment) {
		
	}

	@Override
	public void replaceContentWith(ABaseFragment fragment) {
		
	}
}
