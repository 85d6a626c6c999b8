/*
 * Side menu popup for a driver: it shows the driver's profile, statistics and badges, lets the
 * driver switch order-taking on or off, and opens other screens. showData fills the views from the
 * login result and menu data cached in MyApplication, then fetches fresh statistics. Network
 * callbacks post Messages to the handler, and the handler performs the resulting view updates. The
 * take-order state lives both in the state field and in takeOrder's tag. A tap flips it and sends
 * it to the server, and only on success is it written back into the cached LoginResult. Dismissing
 * takes two stages: it first plays the slide-out animation, and the end of that animation sets
 * isClosed and dismisses for real.
 */
package com.caltevan.shuttle.ui.widget.popup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.DriverInfo;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.bean.LoginResult;
import com.caltevan.shuttle.data.bean.MenuData;
import com.caltevan.shuttle.data.bean.VersionResult;
import com.caltevan.shuttle.data.enums.BooleanType;
import com.caltevan.shuttle.data.enums.OpenState;
import com.caltevan.shuttle.service.HttpRequest;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.Car;
import com.caltevan.shuttle.ui.Main;
import com.caltevan.shuttle.ui.MessageList;
import com.caltevan.shuttle.ui.MyApplication;
import com.caltevan.shuttle.ui.OrderList;
import com.caltevan.shuttle.ui.Set;
import com.caltevan.shuttle.ui.SpeechSynthesizer;
import com.caltevan.shuttle.ui.UpdatePersonalInfo;
import com.caltevan.shuttle.ui.Wallet;
import com.caltevan.shuttle.ui.widget.GlideRoundTransform;
import com.caltevan.shuttle.ui.widget.ImageText;
import com.caltevan.shuttle.ui.widget.ImageTextMessage;
import com.caltevan.shuttle.util.IntentUtil;
import com.caltevan.shuttle.util.JsonUtil;
import com.caltevan.shuttle.util.LocalCache;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MenuPopup extends BasePopup implements View.OnClickListener {
	private Context context;
	private LinearLayout infoLayout;
	private ImageView head;
	private TextView name;
	private TextView phone;
	private TextView stars;
	private TextView orders;
	private TextView percent;
	private TextView takeOrder;
	private ImageText wallet;
	private ImageText car;
	private ImageTextMessage message;
	private ImageTextMessage set;
	private Animation openAnimation;
	private LinearLayout menuLayout;
	/**
	 * Current take-order state. It is set by showData and by a take-order tap, and read by the
	 * handler when the server confirms a change.
	 */
	private OpenState state;
	/**
	 * Blink animation for the take-order button. addAnimation loads it before posting the delayed
	 * message 0 that starts it.
	 */
	private Animation animation;
	/**
	 * Bound to the Looper of the thread that constructs the popup. The HTTP callbacks and the
	 * delay thread post here rather than touching views directly. Codes: 1 new menu data, 2 state
	 * change accepted, 0 start blinking, -1 failure text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Result code 3 from either request has the Main or OrderList host close the popup and
			// open login.
			case -100:
				if (context instanceof Main) {
					((Main) context).closePopup();
				} else if (context instanceof OrderList) {
					((OrderList) context).closePopup();
				}
				break;
			// Re-enables the take-order button that onClick disabled, and shows the server's
			// failure text.
			case -1:
				takeOrder.setClickable(true);
				Toast.showShortToast(context, msg.obj.toString());
				break;
			case 0:
				takeOrder.startAnimation(animation);
				break;
			case 1:
				// Cached in MyApplication, so the next showData can draw it before its own request
				// returns.
				MenuData data = (MenuData) msg.obj;
				MyApplication.getInstance().setMenuData(data);
				setData(data);
				break;
			case 2:
				takeOrder.setClickable(true);
				// msg.obj carries the state sent by changeState, but the field is read here
				// instead. The button stays disabled until this point, so the two still match.
				if (OpenState.CLOSED == state) {
					takeOrder.setText("接单");
					takeOrder
							.setBackgroundResource(R.drawable.selector_order_prepare);
					speech("停止接单了");
				} else if (OpenState.OPEN == state) {
					takeOrder.setText("接单中");
					takeOrder
							.setBackgroundResource(R.drawable.selector_order_taking);
					speech("开始接单");
				}

				LoginResult result = MyApplication.getInstance()
						.getLoginResult();
				// Marks the driver as assigned, so later showData calls take the state from the
				// result instead of forcing CLOSED.
				result.setAssignState(BooleanType.TRUE);
				result.setState(state);
				MyApplication.getInstance().setLoginResult(result);

				takeOrder.setTag(state);
				// Lets the Main screen refresh its own order-taking display from the updated
				// cache.
				if (context instanceof Main) {
					((Main) context).initOpenState();
				}

				dismiss();

				break;
			default:
				break;
			}
		};
	};
	/**
	 * False while the menu is shown. It becomes true only when the slide-out animation ends, which
	 * lets dismiss pass through to BasePopup.
	 */
	private boolean isClosed;

	public MenuPopup(Context context, View popupPanel, int width, int height) {
		super(popupPanel, width, height, R.style.popup_menu);
		this.context = context;
		initView();
	}

	private void initData() {
		HttpRequest rq = new HttpRequest(context);
		// Maps the result code to a handler message: 1 carries the MenuData, 3 becomes -100, and
		// any other code carries the failure text as -1.
		rq.getDriverRecord(new RequestCallBack<MenuData>() {

			@Override
			public void onResult(MenuData menuData, int code, String failure) {

				Message msg = new Message();
				if (code == 1) {
					msg.what = 1;
					msg.obj = menuData;
					handler.sendMessage(msg);
				} else if (code == 3) {
					msg.what = -100;
					msg.obj = failure;
					handler.sendMessage(msg);
				} else {
					msg.what = -1;
					msg.obj = failure;
					handler.sendMessage(msg);
				}

			}
		});

	}

	private void initView() {
		head = (ImageView) popupPanel.findViewById(R.id.sliding_menu_head_image);
		name = (TextView) popupPanel.findViewById(R.id.sliding_menu_name);
		phone = (TextView) popupPanel.findViewById(R.id.sliding_menu_phone);
		stars = (TextView) popupPanel.findViewById(R.id.sliding_menu_stars);
		orders = (TextView) popupPanel.findViewById(R.id.sliding_menu_order);
		percent = (TextView) popupPanel.findViewById(R.id.sliding_menu_percent);
		takeOrder = (TextView) popupPanel.findViewById(R.id.sliding_menu_take_order);
		wallet = (ImageText) popupPanel.findViewById(R.id.sliding_menu_wallet);
		car = (ImageText) popupPanel.findViewById(R.id.sliding_menu_car);
		message = (ImageTextMessage) popupPanel.findViewById(R.id.sliding_menu_message);
		set = (ImageTextMessage) popupPanel.findViewById(R.id.sliding_menu_set);
		infoLayout = (LinearLayout) popupPanel.findViewById(R.id.layout_menu_popup_info);
		menuLayout = (LinearLayout) popupPanel.findViewById(R.id.layout_menu_popup);

		// Every clickable view routes to onClick, which tells them apart by view id.
		takeOrder.setOnClickListener(this);
		wallet.setOnClickListener(this);
		car.setOnClickListener(this);
		message.setOnClickListener(this);
		set.setOnClickListener(this);
		infoLayout.setOnClickListener(this);

		popupPanel.findViewById(R.id.layout_sliding_menu_order).setOnClickListener(this);
		popupPanel.findViewById(R.id.click_close_menu).setOnClickListener(this);
	}

	/**
	 * 显示侧滑进入动画
	 */
	public void showOpenAnimation() {
		openAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		menuLayout.startAnimation(openAnimation);
	}

	/**
	 * 显示侧滑退出动画
	 */
	public void showCloseAnimation() {
		// Reuses the openAnimation field for the slide-out. Its end listener is what finally
		// closes the popup.
		openAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		menuLayout.startAnimation(openAnimation);
		openAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Set before dismiss, so the overridden dismiss calls super.dismiss instead of
				// starting this animation again.
				isClosed = true;
				dismiss();
			}
		});
	}

	/**
	 * 显示数据
	 */
	public void showData() {
		// Reset so that a dismiss after reopening plays the slide-out again.
		isClosed = false;
		
		String msg = LocalCache.getSimpleString(context, "msg_new");
		// A non-empty msg_new entry shows the unread badge. onClick clears the entry when the
		// message screen is opened.
		if (!TextUtil.isEmptyString(msg)) {
			message.setNewIconVisible(View.VISIBLE);
		} else {
			message.setNewIconVisible(View.GONE);
		}
		
		LoginResult result = MyApplication.getInstance().getLoginResult();
		// A driver whose assign state is FALSE is always shown as not taking orders, whatever
		// state the result stores.
		if (result.getAssignState() == BooleanType.FALSE) {
			state = OpenState.CLOSED;
		} else {
			state = result.getState();
		}
		takeOrder.setTag(state);
		if (state == OpenState.CLOSED) {
			takeOrder.setText("接单");
			takeOrder
					.setBackgroundResource(R.drawable.selector_order_prepare);
		} else {
			takeOrder.setText("接单中");
			takeOrder.setBackgroundResource(R.drawable.selector_order_taking);
		}
		
		// When version_info is empty, the settings badge is left as it was. Otherwise the
		// installed versionCode is compared with the cached one, which must parse as an integer.
		// For example, installed 12 against cached "13" shows the badge, and 13 against "13" hides
		// it.
		String version = LocalCache.getSimpleString(context, "version_info");

		if (!TextUtil.isEmptyString(version)) {
			VersionResult versionResult = JsonUtil.parseToObject(version,
					VersionResult.class);
			PackageInfo info = TextUtil.getPackageInfo(context);
			if (info.versionCode < Integer.parseInt(versionResult.getVersionCode())) {
				set.setNewIconVisible(View.VISIBLE);
			} else {
				set.setNewIconVisible(View.GONE);
			}
		}
		
		DriverInfo driverInfo = result.getDriverInfo();
		if (driverInfo != null) {
			name.setText(driverInfo.getDriverName());
			phone.setText(driverInfo.getPhone() + "\n" + driverInfo.getCarModel());
		}
		
		LoginInfo loginInfo = result.getLoginInfo();
		if (loginInfo != null) {
			Glide.with(context).load(loginInfo.getHeadImg()).centerCrop().error(R.mipmap.head_default).placeholder(R.mipmap.head_default).transform(new GlideRoundTransform(context)).into(head);
		}

		// Draws the cached statistics at once. initData then fetches fresh ones, which are redrawn
		// through handler message 1.
		MenuData data = MyApplication.getInstance().getMenuData();
		setData(data);
		initData();
	}

	private void setData(MenuData data) {
		// Each value is followed by a line break and a grey caption, so the number sits above its
		// label.
		percent.setText(Html.fromHtml(data.getDealRate()
				+ "<br><font color=\"#9b9b9b\">成交率</font></br>"));
		orders.setText(data.getOrderCount());
		stars.setText(Html.fromHtml(data.getStarLevel()
				+ "<br><font color=\"#9b9b9b\">评价星级</font></br>"));
	}

	/**
	 * 清理闪动的
	 */
	public void clearAnimation() {
		takeOrder.clearAnimation();
	}

	/**
	 * 开始闪动
	 */
	public void addAnimation() {

		LoginResult result = MyApplication.getInstance().getLoginResult();
		// Blinks only while the driver is unassigned or the state is anything other than OPEN.
		if (result.getAssignState() == BooleanType.FALSE || OpenState.OPEN != state) {
			takeOrder.clearAnimation();
			animation = AnimationUtils.loadAnimation(context, R.anim.tack_order);
			// The 2000 ms wait runs on a separate thread. Message 0 then starts the animation on
			// the handler's thread.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000);
						handler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sliding_menu_take_order:

			// Blocks repeat taps until the handler receives message 2 or -1.
			takeOrder.setClickable(false);
			// The tag holds the state the button last showed. The new state is its opposite, and
			// any tag other than OPEN becomes OPEN.
			state = (OpenState) takeOrder.getTag();
			if (state == OpenState.OPEN) {
				state = OpenState.CLOSED;
			} else {
				state = OpenState.OPEN;
			}
			changeState();

			break;
		case R.id.sliding_menu_wallet:
			IntentUtil.startActivity(context, Wallet.class);
			break;
		case R.id.sliding_menu_car:
			IntentUtil.startActivity(context, Car.class);
			break;
		case R.id.layout_sliding_menu_order:
			IntentUtil.startActivity(context, OrderList.class);
			break;
		case R.id.sliding_menu_set:
			// This screen and the personal-info screen are both started with request code 1.
			IntentUtil.startActivityForResult(context, Set.class, 1);
			break;
		case R.id.sliding_menu_message:
			String ms = LocalCache.getSimpleString(context, "msg_new");
			if(!TextUtil.isEmptyString(ms)) {
				// Clearing msg_new hides the message badge on the next showData.
				LocalCache.writeSimpleString(context, "msg_new", "");
			}
			IntentUtil.startActivity(context, MessageList.class);
			break;
		case R.id.layout_menu_popup_info:
			IntentUtil.startActivityForResult(context, UpdatePersonalInfo.class, 1);
			break;
		case R.id.click_close_menu:
			dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 改变接单状态
	 */
	private void changeState() {
		Map<String, String> map = new HashMap<String, String>();
		// Sends the target state's value. The cached LoginResult changes only after the server
		// answers with code 1.
		map.put("switchState", state.getValue());
		HttpRequest rq = new HttpRequest(context);
		rq.changeState(map, new RequestCallBack<JSONObject>() {

			@Override
			public void onResult(JSONObject json, int code, String failure) {
				Message msg = new Message();
				if (code == 1) {
					msg.what = 2;
					msg.obj = state;
					handler.sendMessage(msg);
				} else if (code == 3) {
					msg.what = -100;
					msg.obj = failure;
					handler.sendMessage(msg);
				} else {
					msg.what = -1;
					msg.obj = failure;
					handler.sendMessage(msg);
				}

			}
		});

	}

	private void speech(String content) {
		SpeechSynthesizer synt = SpeechSynthesizer.getInstance(context);
		synt.startSpeaking(content, null);
	}

	@Override
	public void dismiss() {
		// The first call plays the slide-out animation; the end of that animation sets isClosed
		// and calls dismiss again, which now reaches BasePopup. So every dismiss in this class
		// animates out, including the close area and a successful state change.
		if (isClosed) {
			super.dismiss();
		} else {
			showCloseAnimation();
		}
	}
}
