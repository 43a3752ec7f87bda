package com.dorlevo.utils;

import java.io.UnsupportedEncodingException;

/**
 * 传输数据转换工具类
 */
public class ByteUtils {
 
    /**
     * 字符串转换为int
     * 
     * @param hexString
     * @return
     */
    public static int[] stringToInts(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        
        // 大写并去掉非法数据
        hexString = hexString.toUpperCase();
        // Two hex characters make one value, so an odd trailing character is ignored, e.g. "1A2B5"
        // gives {0x1A, 0x2B}.
        int length = hexString.length() / 2;
        // 将字符串转换为字符数组
        char[] hexChars = hexString.toCharArray();
        int[] d = new int[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }
 
    /**
     * char转换为byte
     * 
     * @param c
     * @return
     */
    public static byte charToByte(char c) {
        // A character outside 0-9 and A-F gives -1; lower case is accepted only because callers
        // upper-case first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
     
     /**
      * 去掉数据的前两位与后四位（要求包含09和0D0A）
      * @param dataStr
      * @return
      */
     public static String deletePostfix(String dataStr) {
         String  data = "";
         // Without both markers the result is ""; otherwise the first 2 and last 4 characters go,
         // e.g. "09ABCD0D0A" gives "ABCD".
         if (dataStr.contains("09") && dataStr.contains("0D0A")) {
             data = dataStr.substring(2, dataStr.length()-4);
         }
         return data;
     }
     
     /**
      * 字符串按GBK编码转换成十六进制字符串
      */
     public static String stringToAscii(String value) {
         byte[] chars = null;
         try {
             chars = value.getBytes("GBK");
         } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
         }
         return  encodeHex(chars);
     }
     
     public static final String encodeHex(byte [] bytes) {      
         StringBuffer buff = new StringBuffer(bytes.length * 2);      
         String b;      
         for (int i = 0; i < bytes.length; i++) {      
        // 将整数转化为16进制 
             b = Integer.toHexString(bytes[i]);
             
                 // A negative byte widens to an 8-digit hex int, so only its last two digits are
                 // kept, e.g. (byte)0x9A gives "ffffff9a", then "9a"; a byte under 0x10 gets its
                 // leading zero.
                 if( b.length()>2 ){
                     b = b.substring(6,8);
                 } else if (b.length() < 2) {
                     b = "0" + b;
                 }
             buff.append(b);
         }      
         return buff.toString().toUpperCase();      
     }  
}
