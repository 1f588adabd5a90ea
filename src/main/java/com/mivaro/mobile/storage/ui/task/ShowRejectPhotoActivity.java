/*
 * Shows one refusal photo in a zoomable view and lets the user delete it, or pick a replacement
 * from the gallery when none exists, then reports the outcome to the caller. getData reads the
 * name and number extras. A given name loads that file from FileHelper's base path as a thumbnail.
 * Without a name, a placeholder is shown and the save name becomes upload<number>.jpg. A gallery
 * pick is thumbnailed, written as JPEG under that save name and flagged for upload. Each time an
 * image is shown, a fresh ZoomState is wired into the view, the touch listener and both zoom
 * buttons, so all three act on one shared state.
 */
package com.mivaro.mobile.storage.ui.task;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.utils.FileHelper;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片浏览
 * 
 *
 */
public class ShowRejectPhotoActivity extends SuningStorageActivity {
	private String TAG = "ShowRejectPhotoActivity";
	/** 显示的图片 */
	private ImageZoomView mZoomView;
	/** 缩放控制 */
	private ZoomControls mZoomControls;
	/** 缩放状态 */
	private ZoomState mZoomState;
	/** 拖动监听 */
	private SimpleZoomListener mZoomListener;
	/** 删除按钮 */
	private Button mButtonDelete;
	/** 取消按钮 */
	private Button mButtonCancel;
	/** 上传图片 */
	private Button mButtonUploadPhoto;
	/** 打开图片路径 */
	private File mImageFile;
	/** 获得图片路径 */
	private Uri mImageUri;
	/** 拒收单顺序 */
	private int mIndex;
	/** 图片大小 */
	private static final int MAX_BITMAP_SIZE = 400;
	/** 转换后的图片 */
	private Bitmap bmp;
	/** 当前拒收单图片名 */
	private String mCurrentImageName = "";
	/** 图片所在文件夹 */
	private File mFile;

	/** 是否已选择上传图片 */
	private boolean bUploadImage = false;

	/**
	 * Cancel and delete both return this code, and the caller tells them apart by the resultCancel
	 * extra.
	 */
	private static final int DELETE_OK = 300;
	/** 打开图库 */
	private static final int REQUEST_PHOTO_LIBRARY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_showphoto);

		// Replaced by getData before any view uses it.
		mZoomState = new ZoomState();
		initComponent();
		getData();
		bUploadImage = false;
	}

	/**
	 * 打开图库选择图片
	 * 
	 */
	protected void openPhotoLibraryMenu() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");
		startActivityForResult(i, REQUEST_PHOTO_LIBRARY);
	}

	/**
	 * 图片保存sdk卡
	 * 
	 * @param bitmap
	 * @return
	 */

	public File bitmapToFile(Bitmap bitmap) {
		File file = null;
		try {
			// Named by mCurrentImageName inside the base folder, so picking again overwrites the
			// same file.
			file = new File(FileHelper.getBasePath(), mCurrentImageName);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)) {
				bos.flush();
				bos.close();
			}
		} catch (FileNotFoundException e) {
			// Any failure returns null. onActivityResult ignores the returned file either way.
			file = null;
		} catch (IOException e) {
			file = null;
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the gallery request is handled. A cancelled pick leaves the current image in place.
		if (requestCode == REQUEST_PHOTO_LIBRARY) {
			if (resultCode == RESULT_OK) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					// Uses the same 400 size bound as MAX_BITMAP_SIZE.
					bmp = SuningFunctionUtils.createThumbnailBitmap(originalUri, 400,
							this);
					bitmapToFile(bmp);
					bUploadImage = true;
				}

				// If the gallery returned no URI, bmp is still the previous bitmap, which is shown
				// again.
				mZoomView.setImage(bmp);
				// A new ZoomState keeps the previous image's zoom and pan from carrying over. The
				// view and the listener must share this same instance.
				mZoomState = new ZoomState();
				mZoomView.setZoomState(mZoomState);
				mZoomListener = new SimpleZoomListener();
				mZoomListener.setZoomState(mZoomState);
				mZoomView.setOnTouchListener(mZoomListener);
				mZoomControls.setIsZoomOutEnabled(true);
				mZoomControls.setIsZoomInEnabled(true);
				mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each press changes zoom by 0.25, for example 1.0 to 1.25 to 1.5.
						// notifyObservers lets the view redraw.
						float z = mZoomState.getZoom() + 0.25f;
						mZoomState.setZoom(z);
						mZoomState.notifyObservers();
					}
				});
				mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						float z = mZoomState.getZoom() - 0.25f;
						mZoomState.setZoom(z);
						mZoomState.notifyObservers();

					}
				});

				resetZoomState();
				// A file now exists under the save name, so delete becomes possible.
				mButtonDelete.setEnabled(true);
			}
		}
	}

	/**
	 * 初始化画面元素
	 */
	private void initComponent() {
		mZoomControls = (ZoomControls) findViewById(R.id.zoomCtrl);
		// 初始化显示的图片
		mZoomView = (ImageZoomView) findViewById(R.id.img_detail);
		// 初始化删除按钮
		mButtonDelete = (Button) findViewById(R.id.btn_delete);
		mButtonCancel = (Button) findViewById(R.id.btn_cancel);
		mButtonUploadPhoto = (Button) findViewById(R.id.btn_uploadPhoto);
		mButtonDelete.setOnClickListener(mButtonClickListener);
		mButtonCancel.setOnClickListener(mButtonClickListener);
		mButtonUploadPhoto.setOnClickListener(mButtonClickListener);
	}

	/**
	 * 按键点击事件
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			int id = v.getId();
			switch (id) {
			case R.id.btn_uploadPhoto:
				openPhotoLibraryMenu();
				break;
			case R.id.btn_cancel:
				
				 intent = new Intent();
				// 序号
				intent.putExtra("index", mIndex);
				// 结果
				intent.putExtra("resultCancel", true);
				// Tells the caller whether a new picture was saved during this visit.
				if (bUploadImage) {
					// 是否提交
					intent.putExtra("bUploadImage", true);
				} else {
					// 是否提交
					intent.putExtra("bUploadImage", false);
				}
				setResult(DELETE_OK, intent);
				finish();

				break;

			case R.id.btn_delete:
				/** 删除图片 **/
				mFile = FileHelper.basePath;

				if (mFile != null && mFile.exists()) {
					if (mFile.exists() || mFile.isDirectory()) {
						File[] files = mFile.listFiles();
						// Deletes by the index-based name, for example mIndex 2 gives upload2.jpg,
						// and stops at the first match.
						for (int i = 0, lenght = files.length; i < lenght; i++) {
							if (files[i].isFile() && files[i].getName()

									.equals(getStringByIndex(mIndex).trim())) {
								if (files[i].delete()) {
									System.out.println("删除子文件"
											+ getStringByIndex(mIndex) + " 成功");
									// An app-wide flag that onDestroy resets to false.
									SuningStorageApplication.getInstance().isDelete = true;
								} else {

									Toast.makeText(ShowRejectPhotoActivity.this,
											"删除文件失败！", Toast.LENGTH_SHORT).show();
								}

								break;
							}
						}
					}
				}
				/** 删除图片 end **/
				 intent = new Intent();
				// 序号
				intent.putExtra("index", mIndex);
				// 结果
				intent.putExtra("resultCancel", false);
				setResult(DELETE_OK, intent);
				finish();
				break;
			}
		}
	};

	/**
	 * 根据序号获取图片名称
	 * 
	 * @param pIndex
	 * @return
	 */
	private String getStringByIndex(int pIndex) {
		// For example, 3 gives "upload3.jpg".
		return "upload" + String.valueOf(pIndex) + ".jpg";
	}

	/**
	 * 获得上一画面传过来的数据
	 */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		String str_name = "";
		if (bundle != null) {
			str_name = bundle.getString("name");
			// number defaults to 0 when the extra is missing.
			mIndex = bundle.getInt("number");
			mCurrentImageName = str_name;
		}

		if (!TextUtils.isEmpty(str_name)) {
			try {
				mImageFile = new File(FileHelper.getBasePath(), str_name);
			} catch (IOException e) {
				e.printStackTrace();
			}
			mImageUri = Uri.fromFile(mImageFile);
		} else {
			// 画面保存名称
			mCurrentImageName = getStringByIndex(mIndex);
		}

		if (mImageUri != null) {
			bmp = SuningFunctionUtils.createThumbnailBitmap(mImageUri, MAX_BITMAP_SIZE,
					this);
			mButtonDelete.setEnabled(true);
			// An existing photo cannot be replaced until it has been deleted.
			mButtonUploadPhoto.setEnabled(false);

		} else {
			// A placeholder is shown and delete is disabled, since there is no file to remove.
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.reject_default_photo);
			mButtonDelete.setEnabled(false);
		}

		mZoomView.setImage(bmp);
		mZoomState = new ZoomState();
		mZoomView.setZoomState(mZoomState);
		mZoomListener = new SimpleZoomListener();
		mZoomListener.setZoomState(mZoomState);
		mZoomView.setOnTouchListener(mZoomListener);
		// 放大按键
		mZoomControls.setIsZoomOutEnabled(true);
		mZoomControls.setIsZoomInEnabled(true);
		mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				float z = mZoomState.getZoom() + 0.25f;
				mZoomState.setZoom(z);
				mZoomState.notifyObservers();
			}
		});
		// 缩小按键
		mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float z = mZoomState.getZoom() - 0.25f;
				mZoomState.setZoom(z);
				mZoomState.notifyObservers();

			}
		});

		resetZoomState();
	}

	/**
	 * 功能说明：通过URI得到图片路径
	 * 
	 * @param contentUri
	 * @return
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		// Uses the first row's DATA column as the file path.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 设置放大缩放
	 */
	private void resetZoomState() {
		// Centres the pan at 0.5 on both axes, sets zoom to 1 and redraws.
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}

	/**
	 * 回收内存
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SuningStorageApplication.getInstance().isDelete = false;
		// Recycles the bitmap only when the view and state exist. It then detaches the touch
		// listener and observers so nothing draws the recycled bitmap.
		if (bmp != null && mZoomView != null && mZoomState != null) {
			bmp.recycle();
			mZoomView.setOnTouchListener(null);
			mZoomState.deleteObservers();
		}
	}

	/**
	 * 按返回键退出，返回取消结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// A repeat count of 0 ignores auto-repeated key events. Unlike the cancel button, this
		// returns RESULT_OK and sends no index.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("resultCancel", true);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any progress dialog left open, for example after coming back from the gallery.
		hideProgressDialog();
	}

}
