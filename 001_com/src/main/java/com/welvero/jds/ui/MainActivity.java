/*
 * The activity gates itself on activation and then connects through IgrsBaseProxyManager. When the
 * connect succeeds it builds the shared TransmissionMultiMediaManager, routes av/control replies
 * to resultHandler and asks the chosen device for its state. Each state reply is shown and kept in
 * the static responseBean. controlBean copies that reply into a full RequestBean, so each control
 * resends the whole setting with one field changed. Picking a device from the LAN or WAN list sets
 * Contents.DEVICE_NAME and Contents.ISWAN, which send uses. The weather is fetched on a worker
 * thread and shown through weatherHandler.
 */
package com.welvero.jds.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltenor.base.IProviderExporterService;
import com.beltenor.base.android.util.IgrsType;
import com.beltenor.base.appcallbacks.IgrsBaseIgrsQueryCallback;
import com.beltenor.base.lan.IgrsLanInfo;
import com.beltenor.base.parcelable.IgrsBaseQuery;
import com.beltenor.base.services.lantransfer.IgrsBaseExporterLanService;
import com.welvero.jds.igrs.GlobalControl;
import com.welvero.jds.igrs.IgrsBaseProxyManager;
import com.welvero.jds.igrs.TransmissionMultiMediaManager;
import com.welvero.jds.igrs.widwet.MyElistAdapter;
import com.welvero.jds.pojo.Device;
import com.welvero.jds.pojo.RequestBean;
import com.welvero.jds.pojo.ResponseBean;
import com.welvero.jds.pojo.weather.Weatherinfo;
import com.welvero.jds.sqlite.DeviceDAO;
import com.welvero.jds.util.Contents;
import com.welvero.jds.util.ExitDlg;
import com.welvero.jds.util.ImgResourceUtil;
import com.welvero.jds.util.JsonUtil;
import com.welvero.jds.util.PopupWindowUtil;
import com.welvero.jds.util.RandomUtil;
import com.welvero.jds.util.ShareDataUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主界面: the air conditioner's state (power, mode, set and indoor temperature, speed, faults) and its
 * controls. Shown only behind the activation code (pref "veryflag", else LoginActivity); binds the
 * base stack, lists the LAN's air conditioners, asks the chosen one for its state and sends each
 * control as a RequestBean of its whole setting. From here: the settings list, presets, timers, smart
 * mode, the weather of the chosen city, fault detection and About.
 */
public class MainActivity extends Activity {
	/**
	 * The same namespace TransmissionMultiMediaManager sends to. Registering it routes the
	 * device's av/control_resp replies to resultHandler.
	 */
	private static final String CONTROL = "http://www.igrs.org/av/control";
	/**
	 * Prefix for the relative namespaces passed to wanQuery and the device-list callback.
	 */
	private static final String NS = "http://www.igrs.org/";
	// 模式 0-4 与风速 0-3 的名称 (SetModeActivity, SpleedActivity)
	private static final int[] MODES = { R.string.setting_flowing_mode, R.string.setting_hot_mode, R.string.setting_cold_mode,
			R.string.setting_no_wet_mode, R.string.setting_wind_updown_aoto };
	/**
	 * showState indexes MODES and SPEEDS with the device's numbers parsed as ints. A value outside
	 * 0-4 or 0-3 throws inside resultHandler's try.
	 */
	private static final int[] SPEEDS = { R.string.speed_auto, R.string.speed_height, R.string.speed_low, R.string.speed_middle };

	/**
	 * Static so the other activities send through the same manager. It is null until the first
	 * successful connect.
	 */
	public static TransmissionMultiMediaManager transmissionMultiMediaManager;
	/**
	 * Null until the first state reply. clickListener checks it before any control builds a bean
	 * from it.
	 */
	public static ResponseBean responseBean;
	private IgrsBaseProxyManager igrsBaseProxyManager = IgrsBaseProxyManager.getInstance();
	private IgrsBaseExporterLanService igrsBaseExporterLanService;
	/**
	 * Lets onDestroy unbind only when connect ran, since the activity can be destroyed while the
	 * activation screen is still open.
	 */
	private boolean connecting;
	private Button openOrClose, setmode, setspeed;
	private TextView degree, findoor, status, outdoor, humidity, say;
	private MyElistAdapter settings;
	// 自动刷新状态的间隔 (毫秒), 0 为关闭
	private long refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		openOrClose = (Button) findViewById(R.id.OpenOrClose);
		setmode = (Button) findViewById(R.id.setmode);
		setspeed = (Button) findViewById(R.id.setspeed);
		degree = (TextView) findViewById(R.id.degree_value);
		findoor = (TextView) findViewById(R.id.findoor);
		status = (TextView) findViewById(R.id.airConditionStatus);
		openOrClose.setOnClickListener(clickListener);
		setmode.setOnClickListener(clickListener);
		setspeed.setOnClickListener(clickListener);
		findViewById(R.id.llayout_setdegree).setOnClickListener(clickListener);
		findViewById(R.id.btnlianjie).setOnClickListener(clickListener);
		outdoor = (TextView) findViewById(R.id.temperature);
		humidity = (TextView) findViewById(R.id.sd);
		say = (TextView) findViewById(R.id.text_content);
		// All of these share clickListener, which tells them apart by view id.
		for (int id : new int[] { R.id.lnlayCity, R.id.rlayout_right3, R.id.bgkongtiao, R.id.Preset, R.id.naozhong, R.id.Smart, R.id.More, R.id.btn_change })
			findViewById(id).setOnClickListener(clickListener);

		// 无线网络关着: 提示, 可去系统设置打开
		if (!((WifiManager) getSystemService(WIFI_SERVICE)).isWifiEnabled())
			new ExitDlg(this).wifiShowDlg(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			});
		// 选过的城市: 显示它的天气
		String city = ShareDataUtil.getShareConfigInstans(this).getString("citycode", null);
		// The weather does not depend on activation or the device connection, so it is fetched
		// before the gate.
		if (city != null)
			fetchWeather(city);

		// 激活码校验通过才能使用
		if (ShareDataUtil.getInstans(this).getBoolean("veryflag", false))
			connect();
		else
			startActivityForResult(new Intent(this, LoginActivity.class), Contents.CODELOGIN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new ExitDlg(this).exitShowDlg(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		resultHandler.removeCallbacks(refreshTask);
		// Skipped when activation never passed, because nothing was bound.
		if (connecting)
			igrsBaseProxyManager.unBindOndestry(this);
		super.onDestroy();
	}

	private void connect() {
		connecting = true;
		igrsBaseProxyManager.connectToIgrsBaseService(this, netConnectHandler);
	}

	/** 绑定基础协议的结果: arg2 20 连接成功 */
	private Handler netConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Failure (arg2 10) is ignored here, and the screen keeps its last state.
			if (msg.arg2 == GlobalControl.SERVICE_CONNECT_SUCCESS) {
				try {
					igrsBaseExporterLanService = igrsBaseProxyManager.getLanNetWorkService();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Every success builds a new manager around the current bindings, replacing the
				// static one other screens use.
				transmissionMultiMediaManager = new TransmissionMultiMediaManager(MainActivity.this,
						igrsBaseProxyManager.getConnectService(), igrsBaseExporterLanService, resultHandler);
				// Repeated on each reconnect. The proxy only swaps the Handler for a namespace it
				// already knows.
				igrsBaseProxyManager.registerIgrsProxyResultConnectHandler(CONTROL, resultHandler);
				query();
			}
		}
	};

	/** 空调的回复 (what 24): 它的状态 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GlobalControl.SEND_CONTROL_CMD_RCV) {
				try {
					ResponseBean bean = JsonUtil.getResponseBean((String) msg.obj);
					// showState runs before the assignment, so a reply that fails to parse or
					// index leaves the previous responseBean in place.
					showState(bean);
					responseBean = bean;
					// 定时的回复: 记下这个定时的开关
					if (Contents.IS_SHARED) {
						Contents.IS_SHARED = false;
						new DeviceDAO(MainActivity.this).updateShareByNameAndId(Contents.DEVICEID + "", Contents.SHARED_ID + "",
								Contents.SHARED_POWER + "");
					}
					// settings is null until More has opened the list, and after that the list
					// redraws from the new state.
					if (settings != null)
						settings.notifyDataSetChanged();
				} catch (Exception e) {
					// 不是空调状态的回复: 界面不变
					e.printStackTrace();
				}
			}
		}
	};

	private void showState(ResponseBean bean) {
		// Any value other than "1", including null, shows as shut down.
		openOrClose.setText("1".equals(bean.getHspoweronoff()) ? R.string.string_open : R.string.shut_down);
		setmode.setText(MODES[Integer.parseInt(bean.getHsrunmode())]);
		setspeed.setText(SPEEDS[Integer.parseInt(bean.getHsrunwindspeed())]);
		degree.setText(bean.getHssetdegree() + "℃");
		findoor.setText(bean.getHsdegreeofindoor() + "℃");
		// 故障码 "0" 为无故障
		String faults = "0".equals(bean.getHsfaultcodeofindoor()) ? "" : getString(R.string.shinei_code) + ":" + bean.getHsfaultcodeofindoor();
		if (!"0".equals(bean.getHsfaultcodeofoutdoor()))
			faults += "  " + getString(R.string.shiwai_code) + ":" + bean.getHsfaultcodeofoutdoor();
		status.setText(faults.trim());
	}

	/** 城市的天气, 取自天气服务器 (设置 weatherUrl) */
	private void fetchWeather(final String code) {
		// The network read runs off the main thread. The result goes to weatherHandler, which was
		// created on the main thread and so touches views there.
		new Thread() {
			public void run() {
				Weatherinfo info = null;
				try {
					Properties config = new Properties();
					// The file is looked up next to this class in its package, and the city code
					// is appended to weatherUrl.
					config.load(MainActivity.class.getResourceAsStream("server_config.properties"));
					InputStream in = new URL(config.getProperty("weatherUrl") + code).openStream();
					// The "\\A" delimiter makes next() return the whole stream as one token. An
					// empty body throws and leaves info null.
					info = JsonUtil.getWeatherinfo(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the fetch worked. A null info makes weatherHandler clear the
				// view.
				weatherHandler.obtainMessage(0, info).sendToTarget();
			}
		}.start();
	}

	/** 天气: 室外温度, 湿度, 今天的天气和图标; 取不到时清空它们并提示 */
	private Handler weatherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Weatherinfo info = (Weatherinfo) msg.obj;
			if (info == null) {
				outdoor.setText("");
				humidity.setText("");
				((ImageView) findViewById(R.id.tianqi)).setImageDrawable(null);
				say.setText(R.string.weather_fault);
				return;
			}
			// The first forecast entry is shown as today, and its text also picks the icon.
			String today = info.getData().get(0).getWeather();
			outdoor.setText(info.getLive().getTemperature());
			humidity.setText(info.getLive().getHumidity());
			((ImageView) findViewById(R.id.tianqi)).setImageResource(ImgResourceUtil.getWherther(today));
			say.setText(today);
		}
	};

	/** 自动刷新: 现在查询, 每隔 refresh 毫秒再查询 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			query();
			// Reposts itself on resultHandler. removeCallbacks in onDestroy and in group 6 is the
			// only thing that stops the loop.
			resultHandler.postDelayed(this, refresh);
		}
	};

	/** 设置列表 (MyElistAdapter) 的一项: 发送那一项的设置; 第 6 组为自动刷新 1, 3, 5 分钟或关闭 */
	private ExpandableListView.OnChildClickListener settingListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
			// For most groups the child's position is the value sent, so the list order must match
			// the device's codes.
			String value = String.valueOf(child);
			RequestBean bean = controlBean();
			switch (group) {
			case 0:
				// 睡眠 1-4, 最后一项为关
				bean.setHcsleep(child == 4 ? "0" : String.valueOf(child + 1));
				break;
			case 1:
				bean.setHcairdoorleftright(value);
				break;
			case 2:
				bean.setHcairdoorupdown(value);
				break;
			case 3:
				bean.setHcmute(value);
				break;
			case 4:
				bean.setHcdualmodeswitch(value);
				break;
			case 5:
				bean.setHcairfresh(value);
				break;
			case 6:
				resultHandler.removeCallbacks(refreshTask);
				// Child 1 gives 3 * 60000 = 180000 ms, and child 3 or later gives 0, which leaves
				// the refresh off. run() queries at once and schedules the next query.
				refresh = child < 3 ? new int[] { 1, 3, 5 }[child] * 60000 : 0;
				if (refresh > 0)
					refreshTask.run();
				// Nothing goes to the device for this group, so send is skipped.
				return true;
			case 7:
				bean.setHcsavepower(value);
				break;
			}
			send(bean);
			return true;
		}
	};

	/** 查询空调状态 */
	private void query() {
		// An empty DEVICE_NAME means no device has been chosen yet, so nothing is sent.
		if (!"".equals(Contents.DEVICE_NAME))
			send(JsonUtil.createQueryBean());
	}

	/** 当前状态的整套设置, 由调用者改一项后发送 */
	private RequestBean controlBean() {
		ResponseBean r = responseBean;
		// Requires responseBean to be non-null. Every caller is reached only after clickListener's
		// null check, and the fixed "0" fields are sent the same way each time.
		return new RequestBean("0", r.getHspoweronoff(), r.getHsrunmode(), r.getHsrunwindspeed(), r.getHssetdegree(),
				r.getHsairdoorleftright(), r.getHsairdoorupdown(), r.getHssleep(), r.getHsmute(), r.getHssavepower(),
				r.getHshigheffect(), r.getHsdualmodeswitch(), r.getHsscheduleon(), r.getHsscheduleoff(), r.getHslefttimeminutes(),
				r.getHslefttimehours(), r.getHsairfresh(), "0", r.getHspresetno(), r.getHspresetflag(), r.getHspresetenable(), "0", "0");
	}

	private void send(RequestBean bean) {
		// ISWAN picks the WAN or LAN path inside the manager. The stack's return code is ignored
		// here.
		transmissionMultiMediaManager.sendBigContent(Contents.DEVICE_NAME, bean.toJson(), Contents.ISWAN);
	}

	/** 局域网上的空调, 列出用户起的名字 (FTempDeviceList 再换回设备名) */
	private void showLanDevices() {
		ArrayList<String> names = new ArrayList<String>();
		SharedPreferences share = ShareDataUtil.getInstans(this);
		try {
			if (igrsBaseExporterLanService != null) {
				// Only air conditioners are listed, each under the name saved in prefs as "lan"
				// plus its service name, falling back to the service name.
				for (IgrsLanInfo info : igrsBaseExporterLanService.getFriendsList()) {
					if (info.getDeviceType() == IgrsType.DeviceType.aircondition)
						names.add(share.getString("lan" + info.getServiceName(), info.getServiceName()));
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(this, FTempDeviceList.class);
		i.putStringArrayListExtra("fDevice", names);
		startActivityForResult(i, Contents.RESULT_F_DEVICELIST);
	}

	/** 选中局域网设备: 没有它的设备记录时加一条, 再查询它的状态 */
	private void chooseLanDevice(String name) {
		Contents.DEVICE_NAME = name;
		Contents.ISWAN = false;
		// The device row is keyed by the converted name, while rename keeps the LAN name for
		// display.
		String deviceName = RandomUtil.DeviceNameStringUtils(name);
		DeviceDAO dao = new DeviceDAO(this);
		// A row is inserted only once, so choosing the same device again adds no duplicate.
		if (dao.deviceByName(deviceName) == null) {
			Device device = new Device();
			device.setName(deviceName);
			device.setRename(name);
			dao.insertDevice(device);
		}
		query();
	}

	/** 广域网上绑定的设备: 用户登录 (栈存着的账号), 再问栈他绑定的设备 */
	private void showWanDevices() {
		IProviderExporterService igrsBase = igrsBaseProxyManager.getConnectService();
		try {
			// The callback is registered before login. The device-list request is sent only after
			// wanHandler sees a successful login, so its reply has somewhere to go.
			igrsBase.registerIQCallback(devicesCallback, "query", NS + "device/request_reply");
			igrsBase.connect(new Messenger(wanHandler));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private IgrsBaseIgrsQueryCallback.Stub devicesCallback = new IgrsBaseIgrsQueryCallback.Stub() {
		public void processIgrsQuery(IgrsBaseQuery iq) {
			// Stub methods run on a binder thread. The payload is posted to wanHandler so the list
			// is built on the main thread.
			wanHandler.obtainMessage(1, iq.payload).sendToTarget();
		}
	};

	/** what 10 登录的结果: 成功 (arg1 2000) 时问绑定的设备, 否则提示; what 1 设备的列表: 列出用户起的名字 (DeviceListActivity 再换回设备名) */
	private Handler wanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10 && msg.arg1 != 2000) {
				Toast.makeText(MainActivity.this, getString(R.string.online_fault_reline), Toast.LENGTH_LONG).show();
			} else if (msg.what == 10) {
				wanQuery("get", "device/request_reply", "<requestOnlyOnLine>false</requestOnlyOnLine>", null);
			} else if (msg.what == 1) {
				ArrayList<String> names = new ArrayList<String>();
				String current = "";
				DeviceDAO dao = new DeviceDAO(MainActivity.this);
				// Each deviceid element gives one entry. For example,
				// "<deviceid>a</deviceid><deviceid>b</deviceid>" lists a and b, each shown by its
				// saved rename when there is one.
				Matcher m = Pattern.compile("<deviceid>(.*?)</deviceid>").matcher((String) msg.obj);
				while (m.find()) {
					Device d = dao.deviceByName(m.group(1));
					names.add(d != null && d.getRename() != null ? d.getRename() : m.group(1));
					// A WAN device name has the form id@host/..., so matching id plus "@" lets the
					// list mark the device now in use.
					if (Contents.ISWAN && Contents.DEVICE_NAME.startsWith(m.group(1) + "@"))
						current = names.get(names.size() - 1);
				}
				Intent i = new Intent(MainActivity.this, DeviceListActivity.class);
				i.putStringArrayListExtra("diviceName", names);
				i.putExtra("changename", current);
				startActivityForResult(i, Contents.RESULT_DEVICELIST);
			}
		}
	};

	private void wanQuery(String type, String namespace, String payload, Handler result) {
		IgrsBaseQuery iq = new IgrsBaseQuery();
		iq.type = type;
		iq.childElement = "query";
		iq.namespace = NS + namespace;
		iq.payload = payload;
		try {
			// The reply goes back through a Messenger only when a Handler is given. Otherwise the
			// stack gets null.
			igrsBaseProxyManager.getConnectService().sendIgrsBaseQuery(iq, null, result == null ? null : new Messenger(result));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** DeviceListActivity 的结果: type 1 选中设备, 2 绑定, 3 改名后重新列出, 4 解绑 */
	private void wanResult(Intent data) {
		int type = data.getIntExtra("type", 0);
		final DeviceDAO dao = new DeviceDAO(this);
		if (type == 1) {
			// 广域网的设备: 命令发往它的完整 JID (服务器的域, 空调的资源)
			if (Contents.ISWAN && Contents.DEVICE_NAME.indexOf('@') < 0)
				Contents.DEVICE_NAME += "@" + getSharedPreferences("setting_infos", MODE_PRIVATE).getString("pref_host", "") + "/device"
						+ IgrsType.DeviceType.aircondition;
			query();
		} else if (type == 3) {
			showWanDevices();
		} else if (type == 2 || type == 4) {
			final String name;
			if (type == 2) {
				name = data.getStringExtra("devicebindName");
			} else {
				// 列表交回的名字已去掉空格并转成小写: 找名字与它相同的设备
				Device d = null;
				// The d == null test keeps the first matching device when several renames compare
				// equal.
				for (Device e : dao.deviceList())
					if (d == null && e.getRename() != null && e.getRename().trim().toLowerCase().equals(data.getStringExtra("unBindName")))
						d = e;
				name = d != null ? d.getName() : data.getStringExtra("unBindName");
			}
			// For a bind with device x and code 1234, the payload is
			// "<deviceid>x</deviceid><verifycode>1234</verifycode>". An unbind sends only the
			// deviceid.
			String payload = "<deviceid>" + name + "</deviceid>" + (type == 2 ? "<verifycode>" + data.getStringExtra("bindcode") + "</verifycode>" : "");
			final boolean bind = type == 2;
			// 服务器的回复 (what 13, IQ_RESULT): 提示成败, 成功时记下或删去这个设备
			wanQuery("set", "spec2.0/basic#" + (bind ? "userbind" : "unbind"), payload, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle result = msg.getData();
					// The Bundle needs this class loader to rebuild the parcelled IgrsBaseQuery.
					result.setClassLoader(IgrsBaseQuery.class.getClassLoader());
					IgrsBaseQuery iq = result.getParcelable("IQ_RESULT");
					// Anything other than what 13 carrying an IQ of type "result" counts as
					// failure.
					if (msg.what != 13 || iq == null || !"result".equals(iq.type)) {
						Toast.makeText(MainActivity.this, getString(bind ? R.string.wlan_bind_fault : R.string.unbind_faild), Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(MainActivity.this, getString(bind ? R.string.wlan_bind_success : R.string.wlan_unbind_success), Toast.LENGTH_LONG).show();
					if (!bind) {
						dao.deleteDeviceNameByName(name);
					} else if (dao.deviceByName(name) == null) {
						Device device = new Device();
						device.setName(name);
						device.setRename(name);
						dao.insertDevice(device);
					}
					// The iswan flag is keyed by the same name as the device row that was added or
					// deleted.
					ShareDataUtil.getInstans(MainActivity.this).edit().putBoolean("iswan" + name, bind).commit();
				}
			});
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btnlianjie) {
				showLanDevices();
				return;
			}
			if (v.getId() == R.id.btn_change) {
				showWanDevices();
				return;
			}
			if (v.getId() == R.id.lnlayCity) {
				startActivityForResult(new Intent(MainActivity.this, CityListChoice.class), Contents.CITYRESULTCODE);
				return;
			}
			if (v.getId() == R.id.rlayout_right3) {
				startActivity(new Intent(MainActivity.this, AboutActivity.class));
				return;
			}
			// The controls below all read the last state, so they wait until a device has
			// answered.
			if (responseBean == null) {
				Toast.makeText(MainActivity.this, getString(R.string.choice_device), Toast.LENGTH_LONG).show();
				return;
			}
			switch (v.getId()) {
			case R.id.OpenOrClose:
				RequestBean bean = controlBean();
				// Toggles from the last reported state, not from the button text.
				bean.setHcpoweronoff("1".equals(responseBean.getHspoweronoff()) ? "0" : "1");
				send(bean);
				break;
			case R.id.setmode:
				Intent mode = new Intent(MainActivity.this, SetModeActivity.class);
				mode.putExtra("modetype", Contents.RESULT_SET_MODE);
				mode.putExtra("currenmode", Integer.parseInt(responseBean.getHsrunmode()));
				startActivityForResult(mode, Contents.RESULT_SET_MODE);
				break;
			case R.id.llayout_setdegree:
				Intent temp = new Intent(MainActivity.this, TempActivity.class);
				// The text passed on still carries the "℃" that showState appended.
				temp.putExtra("degree", degree.getText().toString());
				startActivityForResult(temp, Contents.MADE_SET_DEGREE);
				break;
			case R.id.setspeed:
				Intent speed = new Intent(MainActivity.this, SpleedActivity.class);
				speed.putExtra("speedtype", Contents.RESULT_SET_SPLEED);
				speed.putExtra("setspleed", Integer.parseInt(responseBean.getHsrunwindspeed()));
				startActivityForResult(speed, Contents.RESULT_SET_SPLEED);
				break;
			case R.id.Smart:
				Intent smart = new Intent(MainActivity.this, SmartActivity.class);
				smart.putExtra("Temp", outdoor.getText().toString());
				smart.putExtra("sd", humidity.getText().toString());
				smart.putExtra("findoor", findoor.getText().toString());
				startActivityForResult(smart, Contents.RESULT_SMART);
				break;
			case R.id.bgkongtiao:
				Intent detect = new Intent(MainActivity.this, DetectActivity.class);
				detect.putExtra("faultcodeofindoor", responseBean.getHsfaultcodeofindoor());
				detect.putExtra("faultcodeofoutdoor", responseBean.getHsfaultcodeofoutdoor());
				detect.putExtra("hsdefrost", responseBean.getHsdefrost());
				detect.putExtra("hspreventcoldair", responseBean.getHspreventcoldair());
				detect.putExtra("hsremoveresheat", responseBean.getHsremoveresheat());
				detect.putExtra("hsremoverescold", responseBean.getHsremoverescold());
				startActivity(detect);
				break;
			case R.id.Preset:
				startActivity(new Intent(MainActivity.this, CustomListActivity.class).putExtra("requestBean", controlBean()));
				break;
			case R.id.naozhong:
				startActivity(new Intent(MainActivity.this, SharedListActivity.class).putExtra("requestBean", controlBean()));
				break;
			case R.id.More:
				// 设置: 弹出的可展开列表
				LinearLayout layout = (LinearLayout) View.inflate(MainActivity.this, R.layout.settings, null);
				ExpandableListView list = (ExpandableListView) layout.findViewById(R.id.expandableListView);
				list.setAdapter(settings = new MyElistAdapter(MainActivity.this));
				list.setOnChildClickListener(settingListener);
				try {
					PopupWindowUtil.makePopupWindow(MainActivity.this, layout, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a positive flag the activation screen opens again, so the activity never
		// connects until activation passes.
		if (requestCode == Contents.CODELOGIN) {
			// 激活码校验通过才继续, 否则再次校验
			if (data != null && data.getBooleanExtra("flag", false))
				connect();
			else
				startActivityForResult(new Intent(this, LoginActivity.class), Contents.CODELOGIN);
			return;
		}
		// Cancelled screens that return no Intent change nothing.
		if (data == null)
			return;
		RequestBean bean;
		switch (requestCode) {
		case Contents.RESULT_DEVICELIST:
			wanResult(data);
			break;
		case Contents.RESULT_F_DEVICELIST:
			// type 1 选中设备, type 2 改名后重新列出
			if (data.getIntExtra("type", 0) == 1)
				chooseLanDevice(data.getStringExtra("FdeviceNameId"));
			else
				showLanDevices();
			break;
		case Contents.RESULT_SET_MODE:
			bean = controlBean();
			bean.setHcsetmode(data.getStringExtra("setmode"));
			send(bean);
			break;
		case Contents.MADE_SET_DEGREE:
			bean = controlBean();
			// 25 is used when the picker returns no "temps".
			bean.setHcsetdegree(String.valueOf(data.getIntExtra("temps", 25)));
			send(bean);
			break;
		case Contents.RESULT_SET_SPLEED:
			bean = controlBean();
			bean.setHcsetwindspeed(data.getStringExtra("spleedID"));
			send(bean);
			break;
		case Contents.CITYRESULTCODE:
			ShareDataUtil.getShareConfigInstans(this).edit().putString("citycode", data.getStringExtra("code")).commit();
			fetchWeather(data.getStringExtra("code"));
			break;
		case Contents.RESULT_SMART:
			// 智能模式: 建议的模式和温度
			bean = controlBean();
			bean.setHcsetmode(String.valueOf(data.getIntExtra("model", 0)));
			bean.setHcsetdegree(String.valueOf(data.getIntExtra("temperature", 25)));
			send(bean);
			break;
		}
	}
}
