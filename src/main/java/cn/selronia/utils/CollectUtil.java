/*
 * Static helpers that build mutable lists and insertion-ordered sets from varargs, and map a
 * collection into a new list.
 */
package cn.selronia.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class CollectUtil {

   @SafeVarargs
   public static <T> List<T> listOf(T... arr) {
      // Copying into an ArrayList lets the result grow, unlike the fixed-size view Arrays.asList
      // returns.
      return new ArrayList<T>(Arrays.asList(arr));
   }

   /**
    * Repeats are dropped, and the order written is kept.
    */
   @SafeVarargs
   public static <T> Set<T> setOf(T... arr) {
      return new LinkedHashSet<T>(Arrays.asList(arr));
   }

   /**
    * Maps each element, in order.
    */
   public static <T, R> List<R> getArr(Collection<T> collection, Function<T, R> function) {
      List<R> list = new ArrayList<R>();
      for (T t : collection) {
         list.add(function.apply(t));
      }
      return list;
   }
}
