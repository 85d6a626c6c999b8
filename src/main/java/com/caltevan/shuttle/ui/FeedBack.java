/*
 * A feedback screen where the user types up to 180 characters, attaches pictures from the camera
 * or album, and submits them. Each picture is scaled into a numbered copy whose path is appended
 * to paths. addLayout rebuilds the thumbnail row from paths and ends it with an add button, and
 * long-pressing a thumbnail removes its path. Submitting sends the text, both tokens and paths
 * through UploadThread, whose callback posts a code that handMessage turns into a toast or into
 * leaving the screen. On Android M and later, missing camera and storage permissions are requested
 * in create, and their results go to PermissionsManager.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.bean.HeartBeatResult;
import com.caltevan.shuttle.data.bean.LoginInfo;
import com.caltevan.shuttle.data.enums.MessageType;
import com.caltevan.shuttle.service.UploadThread;
import com.caltevan.shuttle.service.interfaces.ChoiceCallBack;
import com.caltevan.shuttle.service.interfaces.RequestCallBack;
import com.caltevan.shuttle.ui.widget.LoadingDialog;
import com.caltevan.shuttle.ui.widget.Title;
import com.caltevan.shuttle.ui.widget.popup.CameraPopup;
import com.caltevan.shuttle.ui.widget.popup.EnsureStartPopup;
import com.caltevan.shuttle.util.Dip;
import com.caltevan.shuttle.util.FileUtil;
import com.caltevan.shuttle.util.ImageUtil;
import com.caltevan.shuttle.util.PermissionsManager;
import com.caltevan.shuttle.util.PermissionsResultAction;
import com.caltevan.shuttle.util.SoftInput;
import com.caltevan.shuttle.util.TextUtil;
import com.caltevan.shuttle.util.Toast;
import com.caltevan.shuttle.util.WindowUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBack extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.feed_back_title)
	Title title;
	@Bind(R.id.input_feed_back_content)
	EditText inputContent;
	@Bind(R.id.feed_back_image)
	LinearLayout imageLayout;
	@Bind(R.id.feed_back_limit)
	TextView inputLimit;
	/**
	 * Paths of the scaled copies to upload, in thumbnail order; a thumbnail's tag is its index in
	 * this list.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Number for the next copy's file name; it only grows.
	 */
	private int copies;
	private LoadingDialog dialog;
	/**
	 * Maximum length of the feedback text, enforced in afterTextChanged.
	 */
	private int limit = 180;
	private List<String> strs = new ArrayList<String>();
	/**
	 * Request codes that onActivityResult uses to tell album results from camera results.
	 */
	private int ALBUM = 1;
	private int CAMERA = 2;
	/**
	 * Camera output file, kept from startCamera until onActivityResult reads it.
	 */
	private File file;
	private Uri cameraUri;
	private CameraPopup cameraPopup;
	private String filePath;
	private EnsureStartPopup deletePopup;
	/**
	 * Index of the long-pressed thumbnail, read when the delete is confirmed.
	 */
	private int deletePosition;
	/**
	 * Permissions still missing when the screen is created.
	 */
	private List<String> permissions = new ArrayList<>();

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.feed_back);
		ButterKnife.bind(this);
		WindowUtil.initStatusBar(this, R.color.title);
		startHeartbeat();
		currentClassName = FeedBack.class.getName();
		findViewById(R.id.click_feed_back).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		inputContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Text over the limit is cut back to the limit. Example: with 180 characters and
				// the cursor at 100, pasting 5 characters gives nowLength 185 and selectionEnd
				// 105, so moreLength is 80 and delete(100, 105) removes exactly the pasted text.
				// The delete fires this watcher again with 180 characters, which updates the
				// counter.
				int nowLength = editable.length();
				if (nowLength <= limit) {
					// Shows the characters left, e.g. 180 - 30 = 150.
					inputLimit.setText("还可输入:" + (limit - nowLength) + "个字符");
				} else {
					int selectionEnd = inputContent.getSelectionEnd();
					int moreLength = 0;
					// A selection end of 0 is treated as the end of the text, so the overflow is
					// cut from the tail.
					if (selectionEnd == 0) {
						selectionEnd = nowLength;
					} else if (nowLength > selectionEnd) {
						moreLength = nowLength - selectionEnd;
					}
					editable.delete(limit - moreLength, selectionEnd);
				}
			}
		});
		inputContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean b) {
				// The cursor shows only while the field has focus.
				inputContent.setCursorVisible(b);
			}
		});
		// The row starts with just the add button, since paths is empty.
		addLastImage();
		strs.add("相机");
		strs.add("从相册选择");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.CAMERA)) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			// The missing permissions are copied into an array, and the request is made only when
			// at least one is missing.
			String[] strs = new String[permissions.size()];
			if (permissions.size() > 0) {
				int i = 0;
				for (String str : permissions) {
					strs[i] = str;
					i++;
				}
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(FeedBack.this, strs, new PermissionsResultAction() {
					@Override
					public void onGranted(String permission) {
					}

					@Override
					public void onDenied(String permission) {
						// Only a camera denial shows a toast here; a storage denial is caught
						// later in showPopup.
						if (permission.equals(Manifest.permission.CAMERA)) {
							Toast.showShortToast(FeedBack.this, R.string.toast_permission_denied);
						}
					}
				});
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the results so that the action passed in create gets its onGranted or onDenied
		// calls.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	/**
	 * Toggles the picture-source popup. It is built once and reused: choice 0 starts the camera
	 * and choice 1 opens the album picker. On M and later it opens only if storage read permission
	 * is granted.
	 */
	private void showPopup() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!PermissionsManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
				Toast.showShortToast(this, R.string.toast_storage_permission_denied);
			} else {
				View view = getLayoutInflater().inflate(R.layout.popup_choice_item, null);
				if (cameraPopup == null) {
					cameraPopup = new CameraPopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					cameraPopup.setCallBack(new ChoiceCallBack() {
						@Override
						public void choiceItem(int position) {
							if (position == 0) {
								startCamera();
							} else if (position == 1) {
								Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, ALBUM);
							}
						}
					});
				}
				if (cameraPopup.isShowing()) {
					cameraPopup.dismiss();
				} else {
					cameraPopup.showAtLocation(view, Gravity.TOP, 0, 0);
				}
			}
		} else {
			View view = getLayoutInflater().inflate(R.layout.popup_choice_item, null);
			if (cameraPopup == null) {
				cameraPopup = new CameraPopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				cameraPopup.setCallBack(new ChoiceCallBack() {
					@Override
					public void choiceItem(int position) {
						if (position == 0) {
							startCamera();
						} else if (position == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, ALBUM);
						}
					}
				});
			}
			if (cameraPopup.isShowing()) {
				cameraPopup.dismiss();
			} else {
				cameraPopup.showAtLocation(view, Gravity.TOP, 0, 0);
			}
		}
	}

	/**
	 * Creates an empty file with a timestamp name in the image folder and passes its file URI as
	 * EXTRA_OUTPUT, so the camera writes the photo there for onActivityResult to read.
	 */
	private void startCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				//根据action启动后启动内部的action内容
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//创建SD卡的一个文件,具体根据需求自定
				String mPhotoPath = FileUtil.getImagePath();
				file = new File(mPhotoPath, getPhotoFileName());
				// Deleting first means that a file left under the same name, which a second shot
				// within the same second would have, starts out empty.
				file.delete();
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						// 创建img文件失败
						android.widget.Toast.makeText(this, "照片创建失败!", android.widget.Toast.LENGTH_SHORT).show();
						return;
					}
				}
				cameraUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(intent, CAMERA);
			} catch (Exception e) {
				android.widget.Toast.makeText(this, "相机启动失败!", android.widget.Toast.LENGTH_SHORT).show();
			}
		} else {
			//SD卡未准备好提示
			android.widget.Toast.makeText(this, "sdcard无效或没有插入!", android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The name has one-second resolution plus a .jpg suffix.
	 */
	private String getPhotoFileName() {
		java.util.Date date = new java.util.Date(System.currentTimeMillis());
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String str = dateFormat.format(date);
		return str + ".jpg";
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden before any click is handled.
		SoftInput.hideSoftInput(this, inputContent);
		switch (view.getId()) {
			case R.id.click_feed_back:
				feedBack();
				break;
			case R.id.back:
				setBack();
				break;
		}
	}

	private void setBack() {
		// Result code 12 and an intent for Main are returned to the caller before the screen
		// finishes.
		setResult(12, new Intent(this, Main.class));
		SoftInput.hideSoftInput(this, inputContent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void feedBack() {
		String content = inputContent.getText().toString();
		// Submitting needs text or at least one picture; both empty only shows a toast.
		if (TextUtil.isEmptyString(content) && paths.size() == 0) {
			Toast.showShortToast(this, R.string.toast_input_content_is_null);
		} else {
			feedBack(content);
		}
	}

	/**
	 * The loading dialog is created once and reused. Without login info it is dismissed and
	 * nothing is sent.
	 */
	private void feedBack(String content) {
		if (dialog == null) {
			dialog = new LoadingDialog(this, "正在提交...");
		}
		dialog.showLoading();
		LoginInfo info = MyApplication.getInstance().getLoginResult().getLoginInfo();
		if (info == null) {
			dialog.dismissLoading();
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("content", content);
			map.put("userToken", info.getUserToken());
			map.put("token", info.getToken());
			new UploadThread().upload(paths, map, new RequestCallBack() {
				@Override
				public void onResult(Object o, int code, String failure) {
					// Upload codes map to messages: 1 becomes 0, 3 becomes -100 and anything else
					// -1, both with the failure text.
					if (code == 1) {
						sendEmptyMessage(0);
					} else if (code == 3) {
						sendMessage(-100, failure);
					} else {
						sendMessage(-1, failure);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A zero-length camera file means no photo was written, so it is deleted and nothing is
		// added.
		if (requestCode == CAMERA) {
			if (file == null) {
				android.widget.Toast.makeText(this, "照片创建失败!", android.widget.Toast.LENGTH_SHORT).show();
				return;
			}
			if (file.exists() && file.length() == 0) {
				file.delete();
				return;
			}
			// The camera file is kept; a scaled copy under the next number is what gets listed.
			String path = file.getPath();
			if (!TextUtil.isEmptyString(path)) {
				// Each copy takes the next number of this screen's copies, so no name in paths is
				// reused after a delete; any old file of that name is deleted first.
				File file = new File(FileUtil.getImagePath(), copies++ + ".jpg");
				file.delete();
				if (!file.exists()) {
					try {
						file.createNewFile();
						String newPath = file.getPath();
						// saveSmallImage appends newPath to paths only if scaling and saving
						// succeed.
						saveSmallImage(path, newPath);
					} catch (IOException e) {
						return;
					}
				}
				// The row is rebuilt from paths even when saving failed, so only copies that were
				// saved are shown.
				addLayout();
			}
		} else if (requestCode == ALBUM && data != null) {
			Uri uri = data.getData();
			String path = getFilePath(uri);
			if (!TextUtil.isEmptyString(path)) {
				File file = new File(FileUtil.getImagePath(), copies++ + ".jpg");
				file.delete();
				if (!file.exists()) {
					try {
						file.createNewFile();
						String newPath = file.getPath();
						saveSmallImage(path, newPath);
					} catch (IOException e) {
						return;
					}
				}
				addLayout();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes only the bounds first so ImageUtil can choose a sample size, then decodes the scaled
	 * bitmap and saves it to path. Any exception is printed and path is left out of paths.
	 */
	private void saveSmallImage(String oldPath, String path){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;//仅解析图片，不加载图片
			BitmapFactory.decodeFile(oldPath, options);
			options.inSampleSize = ImageUtil.calculateInSampleSize(options);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			// With a null config the decoder picks its default pixel format.
			options.inPreferredConfig = null;
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeFile(oldPath, options);
			ImageUtil.saveBitmap(this, bitmap, path);
			paths.add(path);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the thumbnail row from scratch. Each thumbnail is 60dp square with 5dp side margins
	 * and is tagged with its index in paths, which the long-click handler reads back as the delete
	 * position.
	 */
	private void addLayout() {
		imageLayout.removeAllViews();
		if (paths.size() > 0) {
			int len = Dip.dip2px(this, 60);
			int margin = Dip.dip2px(this, 5);
			for (int i = 0; i < paths.size(); i++) {
				final String path = paths.get(i);
				if (!TextUtil.isEmptyString(path)) {
					ImageView imageView = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(len, len);
					params.setMargins(margin, 0, margin, 0);
					imageView.setLayoutParams(params);
					imageView.setTag(i);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;//仅解析图片，不加载图片
						BitmapFactory.decodeFile(path, options);
						// Sample size 1 decodes the copy at its stored size, which was already
						// reduced in saveSmallImage.
						options.inSampleSize = 1;
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(path, options);
						imageView.setImageBitmap(bitmap);
					}catch (Exception e){
						e.printStackTrace();
					}
					imageView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							deletePosition = (int) v.getTag();
							showDelete();
							return true;
						}
					});
					imageLayout.addView(imageView);
				}
			}
		}
		// The add button always goes last, after the thumbnails.
		addLastImage();
	}

	private void addLastImage() {
		int len = Dip.dip2px(this, 60);
		int margin = Dip.dip2px(this, 5);
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(len, len);
		params.setMargins(margin, 0, margin, 0);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.mipmap.add_image);
		imageView.setTag(5);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoftInput.hideSoftInput(FeedBack.this, inputContent);
				// At five pictures the add button shows a toast instead of the popup.
				if (paths.size() >= 5) {
					Toast.showShortToast(FeedBack.this, "您最多可添加5张图片!");
				} else {
					showPopup();
				}
			}
		});
		imageLayout.addView(imageView);
	}

	/**
	 * Toggles a confirm popup that is built once and reused. Confirming removes the entry at
	 * deletePosition from paths (the copy file stays on disk) and rebuilds the row, which
	 * renumbers the tags.
	 */
	private void showDelete() {
		SoftInput.hideSoftInput(this, inputContent);
		View view = getLayoutInflater().inflate(R.layout.popup_delete, null);
		if (deletePopup == null) {
			deletePopup = new EnsureStartPopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			deletePopup.setContent("是否删除该图片？");
			deletePopup.setCancel("取消");
			deletePopup.setEnsure("删除");
			deletePopup.setOnEnsureClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deletePopup.dismiss();
					// The index is checked against the current size before removing.
					if (deletePosition < paths.size()) {
						paths.remove(deletePosition);
					}
					addLayout();
				}
			});
		}
		if (deletePopup.isShowing()) {
			deletePopup.dismiss();
		} else {
			deletePopup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 根据相册的uri得到所在的文件地址
	 */
	public String getFilePath(Uri originalUri) {
		// If the query fails, filePath is null, so no picture is added.
		setFilePath(originalUri);
		return filePath;
	}

	/**
	 * 设置uri对应的文件路径
	 */
	public void setFilePath(Uri originalUri) {
		// Queries the DATA column of the picked URI. filePath is reset to null first, so a failed
		// query leaves it null; the cursor is closed in every case.
		ContentResolver contentResolver = getContentResolver();
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		filePath = null;
		try {
			cursor = contentResolver.query(originalUri, proj, null, null, null);
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(proj[0]);
			filePath = cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void handMessage(int what, Object msg) {
		if (dialog != null) {
			dialog.dismissLoading();
		}
		if (what == 0) {
			Toast.showShortToast(this, "感谢您提出的宝贵意见");
			setBack();
		} else if (what == -1) {
			Toast.showShortToast(this, String.valueOf(msg));
		}
	}

	@Override
	public void refresh(MessageType type, Object data) {
		if (type.getValue().equals(MessageType.TAKE_ORDER_FAILED.getValue())) {

		} else if (type.getValue().equals(MessageType.TAKE_ORDER_SUCCESS.getValue())) {
			startMain();
		} else if (type.getValue().equals(MessageType.CHANGE_ORDER_FAILED.getValue())) {

		} else if (type.getValue().equals(MessageType.CHANGE_ORDER_SUCCESS.getValue())) {

		}
		speech(((HeartBeatResult.HeartMessage) data).getPrompt());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				SoftInput.hideSoftInput(this, inputContent);
				break;
		}
		return super.onTouchEvent(event);
	}
}
