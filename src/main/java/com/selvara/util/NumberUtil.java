/*
 * Static helpers for zero-padding serial numbers, hex-formatting bytes, finding the nearest entry
 * in a sorted array, and formatting or testing decimal strings.
 */
package com.selvara.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtil {

  /**
   * Left-pads to 8 characters, e.g. "42" becomes "00000042"; null or empty input, and any input
   * longer than 8, gives "".
   */
  public static String addSerialNumberZero(String num){
    if ( TextUtils.isEmpty(num) )
    {
      return "";
    }

    String result = "";
    switch ( num.length() ){
      case 1:
        result = "0000000" + num;
        break;
      case 2:
        result = "000000" + num;
        break;
      case 3:
        result = "00000" + num;
        break;
      case 4:
        result = "0000" + num;
        break;
      case 5:
        result = "000" + num;
        break;
      case 6:
        result = "00" + num;
        break;
      case 7:
        result = "0" + num;
        break;
      case 8:
        result = "" + num;
        break;
    }
     return result;

  }


  /**
   * Same as above for width 4: "7" becomes "0007", and more than 4 characters gives "".
   */
  public static String addZero(String num) {
    if ( TextUtils.isEmpty(num) )
    {
      return "";
    }

    String result = "";
    switch (num.length()) {
      case 1:
        result = "000" + num;
        break;
      case 2:
        result = "00" + num;
        break;
      case 3:
        result = "0" + num;
        break;
      case 4:
        result = "" + num;
        break;
    }
    return result;

  }

  /**
   * 将byte转为以冒号分隔的十六进制字符串
   */
  public static String byte2HexFormatted(byte[] arr) {
    StringBuilder str = new StringBuilder(arr.length * 2);
    for (int i = 0; i < arr.length; i++) {
      // toHexString sign-extends negative bytes, so (byte) 0x80 yields ffffff80; keeping the last
      // two digits and padding single ones turns {0x0A, 0x80} into 0A:80.
      String h = Integer.toHexString(arr[i]);
      int l = h.length();      if (l == 1) h = "0" + h;
      if (l > 2) h = h.substring(l - 2, l);
      str.append(h.toUpperCase());
      if (i < (arr.length - 1)) str.append(':');
    }
    return str.toString();
  }

  /**
   * Returns the index, not the value, of the element nearest num; arr must be sorted ascending,
   * and an equal distance picks the lower index. Example: {1, 4, 9} with 6 gives idx 2, distances
   * 3 and 2, so index 1.
   */
  public static int closestNumber(Integer[] arr, int num) {
    if (arr == null || arr.length == 0) {
      return -1;
    }
    int idx = firstIndex(arr, num);
    if (idx == 0) {
      return 0;
    } else if (idx == arr.length) {
      return arr.length - 1;
    }
    int leftDis = Math.abs(arr[idx] - num);
    int rightDis = Math.abs(arr[idx - 1] - num);
    if (leftDis < rightDis) {
      return idx;
    } else {
      return idx - 1;
    }
  }

  /**
   * Binary search for an index r with arr[r] >= num, or arr.length when every element is smaller;
   * it reports the top of the final bracket, so {5, 7, 9} with 1 gives 1, not 0, and
   * closestNumber's neighbour comparison still settles on 0.
   */
  private static int firstIndex(Integer[] arr, int num) {
    int l = 0;
    int r = arr.length - 1;
    while (l + 1 < r) {
      int mid = l + (r - l) / 2;
      if (arr[mid] == num) {
        return mid;
      } else if (arr[mid] < num) {
        l = mid;
      }
      if (arr[mid] > num) {
        r = mid;
      }
    }
    if (arr[r] >= num) {
      return r;
    } else if (arr[l] >= num) {
      return l;
    }
    return arr.length;
  }

  /**
   * 自定义格式化 double 类型
   * @param value:原数值
   * @param pattern:格式，这样 5844.98 ---> 5844.98-----> 5,844.98
   * @param separator:是否需要正确的小数点文本分隔符
   * @return
   */
  public static String formatNumber(double value, String pattern, boolean separator) {
    DecimalFormat df = new DecimalFormat(pattern);
    if (separator) {
      // Only the decimal separator is forced to '.'; the grouping separator and other symbols stay
      // those of the default locale.
      DecimalFormatSymbols symbols = new DecimalFormatSymbols();
      symbols.setDecimalSeparator('.');
      df.setDecimalFormatSymbols(symbols);
    }
    return df.format(value);
  }

  /**
   * 判断字符串是否为数字
   *
   * @param str
   * @return
   */
  public static boolean isNumeric(String str) {
    // Needs a leading digit and at most one dot: "12", "0.5" and "12." match, "-1" and ".5" do
    // not.
    Pattern pattern = Pattern.compile("[0-9]\\d*\\.?\\d*");
    Matcher isNum = pattern.matcher(str.trim());
    return isNum.matches();
  }

  /**
   * 保留指定位数的小数，place小于1时直接返回原值的字符串
   */
  public static String keepDecimalPlaces(double num, int place) {
    if (place < 1) {
      return String.valueOf(num);
    }
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("#0.");
    for (int i = 0; i < place; i++) {
      stringBuilder.append("0");
    }
    // With place 2 the pattern is #0.00, so 0.5 gives 0.50; symbols follow the default locale and
    // rounding is DecimalFormat's half-even.
    DecimalFormat decimalFormat = new DecimalFormat(stringBuilder.toString());
    return decimalFormat.format(num);
  }

}
