package cn.selronia.utils;

public class ObjectUtil {

   /**
    * Null and the empty string are empty.
    */
   public static boolean isEmpty(Object obj) {
      return null == obj || "".equals(obj);
   }

   public static boolean isNotEmpty(Object obj) {
      return !isEmpty(obj);
   }
}
