/*
 * Thin static helpers over reflection: reflectasm's ConstructorAccess for a class, a class's
 * declared methods, and a filter that drops methods carrying any of the given modifier bits.
 */
package cn.selronia.utils;

import com.esotericsoftware.reflectasm.ConstructorAccess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ClassUtil {

   public static <T> ConstructorAccess<T> getConstructorAccess(Class<T> clazz) {
      return ConstructorAccess.get(clazz);
   }

   public static Method[] getDeclaredMethods(Class<?> clazz) {
      return clazz.getDeclaredMethods();
   }

   /**
    * Keeps the methods that have none of the given modifiers.
    */
   public static List<Method> getMethods(Method[] methods, int[] modifiers) {
      // The modifiers are ORed into one mask, so PRIVATE (2) and STATIC (8) give 10; an empty
      // array gives 0 and keeps every method.
      int mask = 0;
      for (int modifier : modifiers) {
         mask |= modifier;
      }
      List<Method> list = new ArrayList<Method>();
      for (Method method : methods) {
         if ((method.getModifiers() & mask) == 0) {
            list.add(method);
         }
      }
      return list;
   }
}
