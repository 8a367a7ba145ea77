/*
 * Spring configuration that builds a JavaShell from every context bean annotated with
 * ShellController and starts it immediately, while the bean is being created.
 */
package cn.selronia.shell.config;

import cn.selronia.shell.JavaShell;
import cn.selronia.shell.annotation.ShellController;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ShellAutoConfig {

   @Bean
   public JavaShell javaShell(ApplicationContext applicationContext) {
      return new JavaShell(true, applicationContext.getBeansWithAnnotation(ShellController.class).values());
   }
}
