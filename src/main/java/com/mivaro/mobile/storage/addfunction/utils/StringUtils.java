/*
 * Static string helpers: regex checks for passwords, slot codes and digit-only text; masking of
 * phone numbers and names for display; fitting box and shipment codes to fixed widths;
 * weak-password rules; and wrapping values in coloured HTML font tags. The methods keep no state;
 * checkPassword combines isRepeat4Times and checkSerial4Num, and the two padding methods use
 * isNumber to choose between zero-padding and plain truncation.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 检查密码是否全为数字或字母或数字和字母
	 * @param pwd
	 * @return
	 */
	public static boolean validPwd(String pwd) {
		Boolean b = false;
		// Underscores pass as well as ASCII letters and digits, and the + makes an empty string
		// fail; a null argument throws NullPointerException.
		Pattern pt = Pattern.compile("^[0-9a-zA-Z_]+$");
		Matcher mt = pt.matcher(pwd);
		if (mt.matches()) {
			b = true;
		}else{
			b = false;
		}
		return b;
	}

	/**
	 * 验证仓位是否符合规则
	 * @param str
	 * @return
	 */
	public static boolean validCangwei(String str) {
		Boolean b = false;
		// Exactly four characters, one ASCII letter then three digits: A123 matches, AB12 and
		// A1234 do not.
		Pattern pt = Pattern.compile("^[a-zA-Z][0-9][0-9][0-9]$");
		Matcher mt = pt.matcher(str);
		if (mt.matches()) {
			b = true;
		}else{
			b = false;
		}
		return b;
	}

	/**
	 * 过滤BOSS的电话号码为 138****5678 的格式
	 * @param oldPhone 旧的电话号码
	 * @return
	 */
	public static String filterPhone(String oldPhone){
		String newPhone = "";
		if(oldPhone != null && oldPhone.length() >= 1){
			newPhone = oldPhone.replace(" ", "");
			// Spaces are removed first; three characters or fewer come back as they are, longer
			// values keep the first three and last four around four stars: 138 1234 5678 gives
			// 138****5678, and 12345 gives 123****2345.
			if(newPhone.length() > 3){
				newPhone = newPhone.substring(0,3) +"****"+ newPhone.substring(newPhone.length()-4);
			}
		}
		return newPhone;
	}

	/**
	 * 过滤BOSS的电话号码为 138******** 的格式
	 * @param oldPhone 旧的电话号码
	 * @return
	 */
	public static String filterPhone2(String oldPhone){
		String newPhone = "";
		if(oldPhone != null && oldPhone.length() >= 1){
			newPhone = oldPhone.replace(" ", "");
			if(newPhone.length() > 3){
				// Keeps the first three characters and appends eight stars whatever the length,
				// e.g. 1381234 gives 138********.
				newPhone = newPhone.substring(0,3) +"********";
			}
		}
		return newPhone;
	}

    /**
     * 过滤会员名为 王 ** 的格式
     */
    public static String checkName(String oldName){
        String newName = "";
        if(oldName != null && oldName.length() >= 1){
            StringBuffer sb = new StringBuffer(4);
            sb.append(oldName.charAt(0));
            int len = oldName.length();
            // Output is the first character plus one star per remaining character, at most three
            // stars: 王小明 gives 王**, a single character stays as is.
            if(len>4) len = 4;
            for(int i = 1; i < len; i++) {
                sb.append("*");
            }
            newName = sb.toString();
        }
        return newName;
    }

    // 正则判断是否为数字
    public static boolean isNumber(String str) {
        // The * quantifier lets an empty string match, so isNumber returns true for it.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher match = pattern.matcher(str);
        return match.matches();
    }

    // 盒子条码 补零，长度20
    public static String boxNumberAddZero(String str) {
        if(TextUtils.isEmpty(str)) return "";
        if(TextUtils.isEmpty(str.trim())) return "";
        // Inner spaces are removed too; digit-only values are then left-padded with zeros to 20 or
        // cut to their first 20, e.g. 12345 becomes fifteen zeros then 12345, while other values
        // are only cut when longer than 20.
        String new_str = str.trim().toUpperCase().replaceAll(" ", "");
        if(isNumber(new_str)) {
            if(new_str.length() <= 20) {
                int add_zero_len = 20 - new_str.length();
                if(add_zero_len != 0) {
                    StringBuffer buffer = new StringBuffer();
                    for(int i = 0; i < add_zero_len; i++) {
                        buffer.append("0");
                    }
                    new_str = buffer+new_str;
                }

            } else {
                new_str = new_str.substring(0, 20);
            }
        } else {
            if(new_str.length() > 20) {
                new_str = new_str.substring(0, 20);
            }
        }
        return new_str;
    }

    // 出货单号 补零，长度10
    public static String shipmentAddZero(String str) {
        if(TextUtils.isEmpty(str)) return "";
        if(TextUtils.isEmpty(str.trim())) return "";
        // Same steps as boxNumberAddZero with width 10: 789 becomes 0000000789, A12 stays A12.
        String new_str = str.trim().toUpperCase().replaceAll(" ", "");
        if(isNumber(new_str)) {
            if(new_str.length() <= 10) {
                int add_zero_len = 10 - new_str.length();
                if(add_zero_len != 0) {
                    StringBuffer buffer = new StringBuffer();
                    for(int i = 0; i < add_zero_len; i++) {
                        buffer.append("0");
                    }
                    new_str = buffer+new_str;
                }
            } else {
                new_str = new_str.substring(0, 10);
            }
        } else {
            if(new_str.length() > 10) {
                new_str = new_str.substring(0, 10);
            }
        }
        return new_str;
    }

    public static boolean isRepeat4Times(String password) {
        int len = password.length();
        // Slides a four-character window along the string; fewer than four characters give false,
        // and a run like aaaa in 12aaaa gives true.
        for (int i = 0; i < len; i++) {
            if (i + 3 < len) {
                char u1 = password.charAt(i);
                char u2 = password.charAt(i + 1);
                char u3 = password.charAt(i + 2);
                char u4 = password.charAt(i + 3);
                if (u1 == u2 && u2 == u3 && u3 == u4)
                    return true;
            }
        }
        return false;
    }

    public static boolean checkSerial4Num(String password) {
        boolean result = false;
        int len = password.length();
        for (int i = 0; i < len; i++) {
            if (i + 3 < len) {
                int c1 = (0 + password.charAt(i));
                int c2 = (0 + password.charAt(i + 1));
                int c3 = (0 + password.charAt(i + 2));
                int c4 = (0 + password.charAt(i + 3));
                // The step between the first two character codes must be +1 or -1 and repeat twice
                // more, so 1234, 4321 and abcd match while 1357 does not.
                int m = c2 - c1;
                if ((m == 1 || m == -1) && ((c3 - c2) == m)
                        && ((c4 - c3) == m))
                    return true;
            }
        }
        return result;
    }

    public static boolean checkPassword(String password) {
        // Passes only with length 6 to 8 and no repeated or consecutive run of four: 135790
        // passes, 123480 fails on 1234, 12345 fails on length.
        if (password.length() < 6 || password.length() > 8
                || isRepeat4Times(password) || checkSerial4Num(password))
            return false;
        return true;
    }

    public static String removeAllSpace(String s) {
        if(TextUtils.isEmpty(s)) return "";
        return s.replace(" ", "");
    }

    public static String removeNullString(String s) {
        // The literal text null is treated as empty, like a null or empty reference.
        if(TextUtils.isEmpty(s) || "null".equals(s)) return "";
        return s;
    }

    public static String fontColorRed(Object content) {
        return "<font color='#ff0033'>" + content + "</font>";
    }

    public static String fontColorGreen(Object content) {
        return "<font color='#80BB32'>" + content +"</font>";
    }

    public static String fontColorOrange(Object content) {
        return "<font color='#FC9D52'>" + content +"</font>";
    }
}
