/*
 * Demo program that starts a JavaShell by scanning this class's package, with two nested
 * controllers whose annotated methods become shell commands.
 */
package cn.selronia.example;

import cn.selronia.shell.JavaShell;
import cn.selronia.shell.annotation.Shell;
import cn.selronia.shell.annotation.ShellController;

/**
 * Starts the shell by package scan: the @ShellController classes of this package are listed.
 */
public class ShellExample {

   public static void main(String[] args) {
      new JavaShell(ShellExample.class).start();
   }

   @ShellController(value = "calc", title = "Calculator")
   public static class Calc {

      @Shell(value = {"add", "plus"}, title = "Add")
      public String add(String a, String b) {
         // Both words are parsed as int, so a non-number throws NumberFormatException; the sum
         // goes back as text.
         return String.valueOf(Integer.parseInt(a) + Integer.parseInt(b));
      }

      @Shell({"nothing"})
      public String nothing() {
         return null;
      }
   }

   @ShellController("echo")
   public static class Echo {

      @Shell({"say"})
      public void say(String word) {
         System.out.println(word);
      }
   }
}
