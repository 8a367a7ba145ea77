/*
 * Marks a class as a shell controller: value is the path used to enter it, and title labels it on
 * the main menu.
 */
package cn.selronia.shell.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ShellController {
   String value();

   String title() default "";
}
