/*
 * Marks a method as a shell command: value lists the words that invoke it, and title replaces them
 * in listings.
 */
package cn.selronia.shell.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Shell {
   String[] value();

   String title() default  "";
}
