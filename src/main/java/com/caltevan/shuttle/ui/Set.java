/*
 * Settings screen that sends taps to the profile, password, feedback, info and logout screens. It
 * checks the server for a newer app version, downloads and opens the update package, and stores a
 * preferred map app. The network callbacks shown here only post numbered messages, which
 * handMessage then handles, and download progress arrives through downLoadHandler. The field
 * result holds the latest version reply and is shared by the update prompt, the progress popup and
 * the handler that opens the downloaded file. Logout runs as a chain of messages: 2 first closes
 * order-taking if it is open, then logs out, and 3 finishes the screen.
 */
package com.caltevan.shuttle.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.bean.MapChoice;
import com.caltevan.shuttle.data.bean.VersionResult;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.data.enums.OpenState;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.auth.UpdatePassword;
import com.caltevan.shuttle.ui.widget.ChoiceText;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.popup.EnsureStartPopup;
import com.caltevan.shuttle.ui.widget.popup.SelectMapPopup;
import com.caltevan.shuttle.ui.widget.popup.UpdateGradePopup;
import com.caltevan.shuttle.ui.widget.popup.UpdateProgressPopup;
import com.caltevan.shuttle.util.DownLoad;
import com.caltevan.shuttle.util.FileUtil;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.JsonUtil;
import com.caltevan.shuttle.util.LocalCache;
import com.caltevan.shuttle.util.NetWorkTool;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Set extends BaseActivity implements View.OnClickListener {

	// 0: 自动检查版本, 1: 用户点击检查版本
	private int type = 0;

	/**
	 * Latest version reply from the server, set by message 1 and by showUpdateInfo. The update
	 * prompt, the progress popup and downLoadHandler all read it later, so a newer reply also
	 * changes the file name used when the download is opened.
	 */
	private VersionResult result;

	private EnsureStartPopup loginOutPopup;// 退出登录

	private LoadingDialog loading;// 等待

	private SelectMapPopup selectPopup;// 切换地图

	@Bind(R.id.set_update_version)
	ChoiceText updateVersion;

	@Bind(R.id.set_map_default)
	public ChoiceText mapDefault;

	private UpdateProgressPopup progressPopup;// 下载进度

	private UpdateGradePopup updatePopup;// 是否下载apk

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.set);
		ButterKnife.bind(this);
		WindowUtil.initStatusBar(this, R.color.title);
		startHeartbeat();
		currentClassName = Set.class.getName();
		findViewById(R.id.set_personal_info).setOnClickListener(this);
		findViewById(R.id.set_update_password).setOnClickListener(this);
		findViewById(R.id.set_feed_back).setOnClickListener(this);
		findViewById(R.id.set_about_us).setOnClickListener(this);
		findViewById(R.id.set_about_agreements).setOnClickListener(this);
		findViewById(R.id.exit_login).setOnClickListener(this);
		updateVersion.setOnClickListener(this);
		mapDefault.setOnClickListener(this);
		// The stored default map has the form "package,display name", and only the part after the
		// comma is shown. For example "pkg,Name" shows "Name", and a value with no comma leaves
		// the hint unchanged.
		String map = LocalCache.getSimpleString(Set.this, "map_default_set");
		if (map.contains(",")) {
			mapDefault.setHintText(map.split(",")[1]);
		}
		// Runs with type still 0, so no loading dialog appears and the reply only updates the
		// hint.
		initVersion();// 判断版本更新
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人资料
		case R.id.set_personal_info:
			IntentUtil.startActivityForResult(this, UpdatePersonalInfo.class,
					0);
			break;
		// 修改密码
		case R.id.set_update_password:
			IntentUtil.startActivityForResult(this, UpdatePassword.class, 1);
			break;
		// 更新版本
		case R.id.set_update_version:
			// Setting 1 makes initVersion show a loading dialog and sends the reply through
			// message 5, which can open the update prompt. type is never set back to 0 afterwards,
			// so later replies on this screen are also treated as user checks.
			type = 1;
			initVersion();// 判断版本更新
			break;
		// 切换的默认地图
		case R.id.set_map_default:
			selectMapDialog();
			break;
		// 意见反馈
		case R.id.set_feed_back:
			startActivity(new Intent(Set.this, FeedBack.class));
			break;
		// 关于我们
		case R.id.set_about_us:
			startActivity(new Intent(Set.this, ContactUs.class));
			break;
		// 用户协议
		case R.id.set_about_agreements:
			startActivity(new Intent(Set.this, AboutPanda.class));
			break;
		// 退出登录
		case R.id.exit_login:
			showLoginOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server for the latest version, sending the platform, the installed version name and
	 * code, and a project code. On state 1 the reply goes to message 1 for an automatic check or
	 * to message 5 for a user check. State 3 maps to -100, and any other state maps to -1 with the
	 * server message.
	 */
	private void initVersion() {
		if (type == 1) {
			// Any earlier dialog is dismissed first, so repeated taps leave only one dialog on
			// screen.
			if (loading != null) {
				loading.dismissLoading();
				loading = null;
			}
			loading = new LoadingDialog(this, "正在获取新版本...");
			loading.showLoading();
		}
		PackageInfo packageInfo = TextUtil.getPackageInfo(this);
		Map<String, String> params = new HashMap<>();
		params.put("type", "android");
		params.put("versionNo", packageInfo.versionName);
		params.put("versionCode", packageInfo.versionCode + "");
		params.put("projectCode", "SHUTTLE_DRIVER");
		new HttpRequest(this).getVersionInfo(params,
				new RequestCallBack<VersionResult>() {
					@Override
					public void onResult(VersionResult t, int state,
							String message) {
						if (state == 1) {
							if (type == 0) {
								sendMessage(1, t);
							} else {
								sendMessage(5, t);
							}
						} else if (state == 3) {
							sendMessage(-100, message);
						} else {
							sendMessage(-1, message);
						}
					}
				});
	}

	// 退出登录
	private void showLoginOut() {
		// The layout is inflated on every call, but the popup is built only once. A call made
		// while the popup is showing closes it instead of showing it.
		View x_view = getLayoutInflater().inflate(R.layout.popup_delete, null);
		if (loginOutPopup == null) {
			loginOutPopup = new EnsureStartPopup(this, x_view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			loginOutPopup.setEnsure("确认退出登录");
			loginOutPopup.setCancel("我再想想");
			// 系统提示
			loginOutPopup
					.setContent("您确认要退出登录，退出后将进入收车状态，将无法接单？");
			loginOutPopup.setOnEnsureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					loginOutPopup.dismiss();
					// Message 2 starts the logout chain in handMessage instead of calling the
					// server here.
					sendEmptyMessage(2);
				}
			});
		}

		if (loginOutPopup.isShowing()) {
			loginOutPopup.dismiss();
		} else {
			loginOutPopup.showAtLocation(x_view, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	// 退出登录
	private void loginOut() {
		if (loading != null) {
			loading.dismissLoading();
			loading = null;
		}
		loading = new LoadingDialog(this, "正在退出...");
		loading.showLoading();
		new HttpRequest(this).logout(new RequestCallBack<Object>() {
			@Override
			public void onResult(Object t, int state, String message) {
				if (state == 1) {
					sendMessage(3, "");
				} else {
					sendMessage(-1, message);
				}
			}
		});
	}

	// 选择切换的地图
	private void selectMapDialog() {
		// Only map apps that initMapData finds installed are offered; if none is installed, a
		// toast is shown instead.
		List<MapChoice> list = initMapData();
		if (list != null && list.size() > 0) {
			View x_view = LayoutInflater.from(this).inflate(
					R.layout.popup_select_map, null);
			// The popup is created with the first list built here and reused on later calls.
			if (selectPopup == null) {
				selectPopup = new SelectMapPopup(this, list, x_view,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			String str = LocalCache.getSimpleString(Set.this,
					"map_default_set");
			// Keeps only the package part of the stored "package,display name" value.
			if (str.contains(",")) {
				str = str.split(",")[0];
			}

			// When the stored package is installed, its position among the three fixed package
			// names becomes the checked index; for example, the second name gives 1.
			for (MapChoice choice : list) {
				if (choice.getPackageName().equals(str)) {
					selectPopup.setIndexChecked(Arrays.asList("com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map").indexOf(str));
				}
			}
			if (selectPopup.isShowing()) {
				selectPopup.dismiss();
			} else {
				selectPopup.showAtLocation(x_view, Gravity.CENTER_VERTICAL, 0, 0);
			}
		} else {
			Toast.showShortToast(this, "请先安装高德、百度或者腾讯地图！");
		}
	}

	/**
	 * 下载完成时对文件进行处理
	 */
	private Handler downLoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Handles the codes sent while a download started from the update prompt runs: 0 means
			// finished, 1 failed, and 2 progress, with the percent in arg1 and a speed string in
			// obj.
			switch (msg.what) {
			// 下载文件状态，succes,error,doing
			case 0:
				progressPopup.dismiss();
				// Opens the file under FileUtil.getFilePath() named by the current result, so
				// result must still describe the download in progress.
				DownLoad.openFile(Set.this, new File(FileUtil.getFilePath(),
						result.getFileName()));
				break;
			// 下载失败
			case 1:
				progressPopup.dismiss();
				// A non-empty string in obj is shown as the failure reason; anything else falls
				// back to the generic failure text.
				if (msg.obj != null && msg.obj instanceof String) {
					String mesg = (String) msg.obj;
					if (!TextUtil.isEmptyString(mesg)) {
						Toast.showShortToast(Set.this, mesg);
					} else {
						Toast.showShortToast(Set.this, "更新失败");
					}
				} else {
					Toast.showShortToast(Set.this, "更新失败");
				}
				break;
			// 更新进度
			case 2:
				progressPopup.setProgress(msg.arg1);
				progressPopup.setSpeed((String) msg.obj);
				// Reaching 100 percent posts message 0 to this same handler, which closes the
				// progress popup and opens the file.
				if (msg.arg1 == 100) {
					downLoadHandler.sendEmptyMessage(0);
				}
				break;
			}
		}
	};

	// 进度条展示
	private void showDownLoadProgress() {
		View v = LayoutInflater.from(this)
				.inflate(R.layout.popup_update_progress, null);
		if (progressPopup == null) {
			progressPopup = new UpdateProgressPopup(this, v,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// Gives the popup the current result before showing it. If the popup is already visible,
		// the call closes it instead.
		progressPopup.setData(result);
		if (progressPopup.isShowing()) {
			progressPopup.dismiss();
		} else {
			progressPopup.showAtLocation(v, Gravity.CENTER_VERTICAL, 0, 0);
		}
	}

	// 展示更新提醒
	private void showUpdatePopup() {
		View v = LayoutInflater.from(this).inflate(R.layout.popup_update, null);
		if (updatePopup == null) {
			updatePopup = new UpdateGradePopup(this, v,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// The confirm action closes the prompt and checks the file name. It then shows progress
		// and starts the download, passing the size from the reply parsed as a long.
		updatePopup.setData(result, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updatePopup.dismiss();
				if (!isPlainFileName(result.getFileName())) {
					Toast.showShortToast(Set.this, "更新失败");
					return;
				}
				showDownLoadProgress();
				DownLoad.downLoadFile(result.getUrl(), result.getFileName(),
						Long.parseLong(result.getSize()), downLoadHandler);
			}
		});
		// Closing first and then always showing means a repeat call shows the prompt again with
		// the new data instead of hiding it.
		if (updatePopup.isShowing()) {
			updatePopup.dismiss();
		}
		updatePopup.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Accepts only a bare file name. Null, empty, "." and ".." fail, and so does a name with a
	 * directory part, because File.getName keeps only the last segment: "a/b.apk" gives "b.apk",
	 * which differs from the input.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !".".equals(name)
				&& !"..".equals(name) && new File(name).getName().equals(name);
	}

	/**
	 * Builds one entry for each installed map app by checking three fixed package names in order;
	 * the list is empty when none is installed.
	 */
	private List<MapChoice> initMapData() {
		List<MapChoice> list = new ArrayList<>();
		ApplicationInfo info;
		/**
		 * 包名 高德地图：com.autonavi.minimap 百度地图：com.baidu.BaiduMap 腾讯地图：com.tencent.map
		 */
		info = NetWorkTool.getApplicationInfo(Set.this, "com.autonavi.minimap");
		if (info != null) {
			MapChoice m = new MapChoice();
			m.setName("高德地图");
			m.setLogo(R.mipmap.map_gaode);
			m.setPackageName("com.autonavi.minimap");
			list.add(m);
		}
		info = NetWorkTool.getApplicationInfo(Set.this, "com.baidu.BaiduMap");
		if (info != null) {
			MapChoice m = new MapChoice();
			m.setName("百度地图");
			m.setLogo(R.mipmap.map_baidu);
			m.setPackageName("com.baidu.BaiduMap");
			list.add(m);
		}
		info = NetWorkTool.getApplicationInfo(Set.this, "com.tencent.map");
		if (info != null) {
			MapChoice m = new MapChoice();
			m.setName("腾讯地图");
			m.setLogo(R.mipmap.map_tencent);
			m.setPackageName("com.tencent.map");
			list.add(m);
		}
		return list;
	}

	@Override
	protected void handMessage(int what, Object obj) {
		// Every message closes the loading dialog, whatever request it answers; the field itself
		// is not cleared here.
		if (loading != null) {
			loading.dismissLoading();
		}
		switch (what) {
		// 输出错误信息
		case -1:
			Toast.showShortToast(this, obj.toString());
			break;
		// 版本更新
		case 1:
			result = (VersionResult) obj;
			PackageInfo packageInfo = TextUtil.getPackageInfo(this);
			LocalCache.writeSimpleString(this, "version_info",
					JsonUtil.parseToString(result));
			// Version codes are compared as integers. A server code "12" against installed 11
			// marks a new version, an equal code clears the hint, and a non-numeric code throws
			// NumberFormatException.
			if (Integer.parseInt(result.getVersionCode()) > packageInfo.versionCode) {
				updateVersion.setHintText("有新版本");
			} else {
				if (type == 1) {
					Toast.showShortToast(this, "已经是最新版本，无需更新");
				}
				updateVersion.setHintText("");
			}
			break;
		// 退出返回主页
		case 2:
			LoginResult loginResult = MyApplication.getInstance()
					.getLoginResult();
			// If order-taking is still open, changeState closes it and posts 2 again. On that
			// second pass the state is closed, so loginOut runs.
			if (OpenState.OPEN == loginResult.getState()) {
				changeState();
			} else {
				loginOut();
			}
			break;
		// 退出返回主页
		case 3:
			loginResult = MyApplication.getInstance().getLoginResult();
			// Clears the login flag on the shared login result, then returns result code 1 to the
			// caller before finishing.
			loginResult.getLoginInfo().setLogin(false);
			MyApplication.getInstance().setLoginResult(loginResult);
			setResult(1);
			finish();
			break;
		// 版本更新
		case 5:
			VersionResult versionResult = (VersionResult) obj;
			showUpdateInfo(versionResult);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the reply the same way as message 1, except that a newer version also opens the
	 * update prompt. The reply is kept in result and also written as JSON to local cache under
	 * version_info.
	 */
	private void showUpdateInfo(VersionResult versionResult) {
		result = versionResult;
		PackageInfo packageInfo = TextUtil.getPackageInfo(this);
		LocalCache.writeSimpleString(this, "version_info",
				JsonUtil.parseToString(result));
		if (Integer.parseInt(result.getVersionCode()) > packageInfo.versionCode) {
			updateVersion.setHintText("有新版本");
			showUpdatePopup();
		} else {
			if (type == 1) {
				Toast.showShortToast(this, "已经是最新版本，无需更新");
			}
			updateVersion.setHintText("");
		}
	}

	// 修改听单代码
	private void changeState() {
		Map<String, String> params = new HashMap<>();
		params.put("switchState", OpenState.CLOSED.getValue());
		new HttpRequest(this).changeState(params,
				new RequestCallBack<JSONObject>() {
					@Override
					public void onResult(JSONObject t, int state, String message) {
						if (state == 1) {
							MyApplication.getInstance().getLoginResult().setState(OpenState.CLOSED);
							sendMessage(2, "");
						} else if (state == 3) {
							sendMessage(-100, message);
						} else {
							sendMessage(-1, "退出登录失败!");
						}
					}
				});
	}

	// 收到心跳刷新状态
	@Override
	public void refresh(MessageType type, Object object) {
		// Only a successful take-order message leads anywhere, to startMain. The prompt is spoken
		// for every type, so object must be a HeartMessage.
		if (type.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())) {

		} else if (type.getValue().equals(
				MessageType.TAKE_ORDER_SUCCESS.getValue())) {
			startMain();
		} else if (type.getValue().equals(
				MessageType.CHANGE_ORDER_SUCCESS.getValue())) {

		} else if (type.getValue().equals(
				MessageType.CHANGE_ORDER_FAILED.getValue())) {
		}
		speech(mTts, ((HeartBeatResult.HeartMessage) object).getPrompt());
	}

	/**
	 * 当前页面销毁之后返回上一页面调用此方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a child screen returns 1, this screen closes too, passing result 2 and an intent
		// for Main back to its own caller.
		if (resultCode == 1) {
			Intent intent = new Intent(this, Main.class);
			setResult(2, intent);
			finish();
		}

	}
}
