/*
 * Static helpers for an Android app: price and time formatting, dp/px conversion, bitmap rotation,
 * scaling, thumbnail decoding and JPEG export, Base64 file encoding, a list entry animation, SMS
 * sending and day-number translation. bitmapToFile writes upload<index>.jpg into
 * FileHelper.getBasePath(), getSaveImageIndex returns the first unused index from 0 to 2, and
 * deleteImaeFile clears plain files under FileHelper.basePath. Location values are gathered
 * through LocationInfoUtil and read back from the SuningStorageApplication singleton.
 */
package com.mivaro.mobile.storage.utils;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.sdk.utils.Base64;
import com.mivaro.mobile.sdk.utils.FunctionUtils;
import com.mivaro.mobile.storage.SuningStorageApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共工具类
 * 
 */
@SuppressLint("SimpleDateFormat")
public final class SuningFunctionUtils {

	private static final String TAG = "SuningFunctionUtils";
	
	/**
	 * 格式化化价格字符串
	 * 
	 * @param price
	 *            原有价格字符串
	 * @return 目标价格字符串
	 */
	public static String formatePrice(String price) {
		String priceText = null;
		// Null, empty and the literal text "null" all count as missing and give "0", with a
		// warning logged instead of an exception.
		if (price != null && price.length() >= 1 && !price.equals("null")) {
			priceText = FunctionUtils.formatPriceString(price, 3, 2, ',');
		} else {
			LogX.jw("SuningFunctionUtils", new Throwable("Format Price String Error!"));
			priceText = "0";
		}
		return priceText;
	}
	
	public static String formatTime(String date){
		if (date == null) {
			LogX.je(TAG, new IllegalArgumentException("The argument date is null."));
			return "";
		}
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // input goes through the Date(String) constructor, which throws IllegalArgumentException
        // on text it cannot parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(date));
	}
	
	public static int dip2px(Context context, float dipValue){   
	    final float scale = context.getResources().getDisplayMetrics().density;   
	    // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
	    // density 1.5 gives 4.5 + 0.5 = 5.
	    return (int)(dipValue * scale + 0.5f);   
	}
	 
	public static int px2dip(Context context, float pxValue){  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // Inverse of dip2px with the same rounding: 100px at density 3 gives 33.33 + 0.5,
	    // truncated to 33.
	    return (int)(pxValue / scale + 0.5f);  
	}
	
	public static Map<String, String> cellectData(Context context,
			boolean paramBoolean) {
		Map<String, String> map = new HashMap<String, String>();
		// An exception from the location step is printed and swallowed, so the map is still built
		// from whatever longitude and latitude the application singleton holds at that moment.
		try {
			LocationInfoUtil locationInfoUtil = new LocationInfoUtil();
			locationInfoUtil.getCellectLocationInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("longitude", SuningStorageApplication.getInstance().getLongitude());
		map.put("latitude", SuningStorageApplication.getInstance().getLatitude());
		return map;
	}
	
	/**
	 * 旋转图片
	 * 
	 * @param bitmap
	 *            The bitmap to rotate.
	 * @param rotation
	 *            Degrees [0..360]
	 * @return Rotated bitmap
	 */
	public static Bitmap rotate(Bitmap bitmap, int rotation) {
		if (rotation != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			// Rotates about the bitmap centre. createBitmap sizes the output so the rotated
			// corners fit, and filtering smooths the result.
			matrix.setRotate(rotation, bitmap.getWidth() / 2.0f,
					bitmap.getHeight() / 2.0f);
			try {
				Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The source is recycled only when a new bitmap came back, so callers must use the
				// return value and stop using the bitmap they passed in. On OutOfMemoryError, the
				// untouched original is returned.
				if (bitmap != b2) {
					bitmap.recycle();
					bitmap = b2;
				}
			} catch (OutOfMemoryError e) {
			}
		}

		return bitmap;
	}
	
	public static final int DEFAULT_COMPRESS_QUALITY = 90;
	public static Bitmap createThumbnailBitmap(Uri uri, int size,
			Context context) {
		if ((context == null) || (uri == null))
			return null;
		Bitmap bitmap = null;
		InputStream stream = null;
		try {
			stream = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the dimensions into options, no pixels. That pass uses
			// up the stream, so it is closed and the URI reopened for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			// 以2的倍数缩小采样，直到宽高都不超过size
			int sampleSize = 1;
			// E.g. 3000x2000 with size 500 ends with sampleSize=8, giving about 375x250; a non-positive
			// size never ends the loop.
			while ((options.outWidth / sampleSize > size)
					|| (options.outHeight / sampleSize > size)) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// The power-of-two factor from the loop tells the decoder how far to downsample;
			// decodeStream returns null when the data is not an image.
			options.inSampleSize = sampleSize;
			stream = context.getContentResolver().openInputStream(uri);
			Bitmap decodedBitmap = BitmapFactory.decodeStream(stream, null,
					options);
			bitmap = decodedBitmap;
		} catch (IOException e) {
			Log.w(TAG, e);
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
		}
		return bitmap;
	}
	
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
	    Bitmap scaledBitmap = null;
	    if (bitmap == null) {
	      scaledBitmap = null;
	    } else {
	      int width = bitmap.getWidth();
	      int height = bitmap.getHeight();
	      Matrix matrix = new Matrix();
	      // The same factor scales both axes: a 200x100 bitmap with scale 0.5 becomes 100x50.
	      // Unlike rotate, this leaves the input for the caller to recycle.
	      matrix.postScale(scale, scale);
	      scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	    }
	    return scaledBitmap;
	  }
	public static LayoutAnimationController getListAnimationController() {
	    AnimationSet animationSet = new AnimationSet(true);
	    Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	    alphaAnimation.setDuration(50L);
	    animationSet.addAnimation(alphaAnimation);
	    // Type 1 is Animation.RELATIVE_TO_SELF, so each row slides down from one of its own
	    // heights above its place while it fades in.
	    TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.0f, 1, 0.0f);
	    translateAnimation.setDuration(100L);
	    animationSet.addAnimation(translateAnimation);
	    // A delay of 0.5 starts each child half an animation duration after the one before, giving
	    // a cascading entry.
	    LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5f);
	    return controller;
	  }
	/**
     * 得到发表时间。
     * @param instail 传入时间格式必须为"2012-08-03 15:53:51.0"类似格式
     * 
     * return 返回发表的时间天数。
     */
    public static int dealData(String instail) {		
		// Cuts the fractional seconds after the last dot, so "2012-08-03 15:53:51.0" becomes
		// "2012-08-03 15:53:51"; a string with no dot is parsed as given.
		int inde = instail.lastIndexOf(".");
		if (inde > 0) {
			instail = instail.substring(0, inde);
		}
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		Date beginDate = null;
		try {
			
			beginDate = dfs.parse(instail);
		} catch (ParseException e) {
			
			throw new IllegalArgumentException("Unparseable date: " + instail, e);
		}
	    // Converts milliseconds to whole days with truncation: 47 hours ago gives 1, and a future
	    // date gives a negative count.
	    long betweenDate = (curDate.getTime() - beginDate.getTime()) / 1000 / 60 / 60 / 24;

   	    return (int)betweenDate;
	}
    
    /**
	 * 获取应用版本号
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			// Any failure, including a package that cannot be found, leaves the empty string.
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}

		return verName;
	}
	
	public static String getBase64Code(File file){
		if (file == null)
			return "";
		FileInputStream fis;
		byte[] buffer;
		String code;
		try {
			fis = new FileInputStream(file);
			// The whole file is read in one call, with a buffer sized by available(). A null file
			// or any exception returns "".
			buffer = new byte[fis.available()];
			fis.read(buffer);
			code = new String(Base64.encode(buffer, 0));
			fis.close();
			return code;
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * 将图片以JPEG格式输出到按下标命名的文件中
	 * 
	 * @return File 返回输出的图片
	 */
	public static File bitmapToFile(Bitmap bitmap, int index, String imageType) {
		if (bitmap == null) {
			return null;
		}
		File tOutFile = null;
		try {
			// The name comes from getStringByIndex, so reusing an index overwrites the same file.
			tOutFile = new File(FileHelper.getBasePath(),
					getStringByIndex(index));
			FileOutputStream tOutstream = new FileOutputStream(tOutFile);
			// 根据指定格式输出图片
			if (bitmap.compress(Bitmap.CompressFormat.JPEG,
					DEFAULT_COMPRESS_QUALITY, tOutstream)) {
				tOutstream.flush();
				tOutstream.close();
			}
		} catch (Exception e) {
			return null;
		}
		return tOutFile;
	}
	
	public static String getStringByIndex(int index) {
		// Index 2 gives "upload2.jpg"; bitmapToFile uses this to name its output.
		return "upload" + String.valueOf(index) + ".jpg";
	}
	
	/**
	 * 将获取的图片删除
	 */
	public static void deleteImaeFile() {
		File imageDir = FileHelper.basePath;
		if (imageDir != null) {
			if ((imageDir.exists())
					&& ((imageDir.exists()) || (imageDir.isDirectory()))) {
				File[] files = imageDir.listFiles();
				int fileCount = files.length;
				// Only plain files are removed and subfolders stay. The loop stops at the first
				// file that fails to delete, leaving later files in place.
				for (int i = 0; i < fileCount; i++) {
					if (files[i].isFile()) {
						if (!files[i].delete()) {
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * （用于保存默认显示到第几个位置的图片） 通过后台图片数量从前开始判断，看下标为0,1,2是否已经用过，如果没有用那么保存图片就保存
	 * 
	 * @return int
	 */
	public static int getSaveImageIndex(ArrayList<Integer> imageIndexList) {
		int tPosition = 0;
		// Returns the first of 0, 1, 2 missing from the list, so [0, 2] gives 1. When all three
		// are present, tPosition keeps its initial 0.
		for (int i = 0; i < 3; i++) {
			int tReturnIndex = i;
			boolean tIsFind = false;
			for (int j = 0; j < imageIndexList.size(); j++) {
				if (((Integer) imageIndexList.get(j)).equals(Integer
						.valueOf(i))) {
					tIsFind = true;
					break;
				}
			}
			if (!tIsFind) {
				tPosition = tReturnIndex;
				break;
			}
		}
		return tPosition;
	}
	
	/**
	 * 发送短信
	 * 
	 * @param aPhoneNUM
	 *            电话号码
	 * @param aContent
	 *            短信内容
	 */
	public static void sendSMSHide(Context context, String aPhoneNUM,
			String aContent) {
		
		SmsManager aSmsManager = SmsManager.getDefault();
		String aSent = "SMS_SENT";
		String aDelivered = "SMS_DELIVERED";
		// Both PendingIntents use request code 0 and the application context. The sent and
		// delivered outcomes arrive as broadcasts with actions SMS_SENT and SMS_DELIVERED.
		PendingIntent aSentPI = PendingIntent.getBroadcast(
				SuningStorageApplication.getInstance().getApplicationContext(), 0, new Intent(
						aSent), 0);
		PendingIntent aDeliveredPI = PendingIntent.getBroadcast(
				SuningStorageApplication.getInstance().getApplicationContext(), 0, new Intent(
						aDelivered), 0);
		
		// 发送短信
		aSmsManager.sendTextMessage(aPhoneNUM, null, aContent, aSentPI, aDeliveredPI);
		// The toast appears as soon as the message is handed to SmsManager, before any sent or
		// delivered result is known.
		Toast.makeText(context, "短信送出成功！", Toast.LENGTH_LONG).show();
		
	}
	
	
	/**
	 * 设置周一、周二的日期转换成中文
	 * 
	 * @param oringDate
	 *            需要转化的日期
	 * @return 转化后的日期
	 */
	public static String changeDateToChinese(String oringDate) {
		// Splits on commas and maps 1 to 7 to day names, skipping any other token. Every day
		// except 7 adds a trailing full-width comma, so "1,3" gives "周一，周三，" while "6,7" ends
		// without one.
		String[] oringDateStr = oringDate.split(",");
		StringBuilder outDateStr = new StringBuilder(128);
		for (int i = 0; i < oringDateStr.length; i++) {
			if (oringDateStr[i].equals("1")) {
				outDateStr.append("周一，");
			} else if (oringDateStr[i].equals("2")) {
				outDateStr.append("周二，");
			} else if (oringDateStr[i].equals("3")) {
				outDateStr.append("周三，");
			} else if (oringDateStr[i].equals("4")) {
				outDateStr.append("周四，");
			} else if (oringDateStr[i].equals("5")) {
				outDateStr.append("周五，");
			} else if (oringDateStr[i].equals("6")) {
				outDateStr.append("周六，");
			} else if (oringDateStr[i].equals("7")) {
				outDateStr.append("周日");
			}
		}

		return outDateStr.toString();
	}
}
