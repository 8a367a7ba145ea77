/*
 * Drives JavaShell end to end: each test feeds lines into System.in, captures System.out and waits
 * for expected text, then checks menus, navigation and command output against Calc and Plain. The
 * run helper swaps the standard streams and restores them in a finally block, so the tests judge
 * only the printed text.
 */
package cn.selronia.shell;

import cn.selronia.example.ShellExample;
import cn.selronia.shell.annotation.Shell;
import cn.selronia.shell.annotation.ShellController;
import cn.selronia.shell.config.ShellAutoConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JavaShellTest {

   @ShellController(value = "calc", title = "Calculator")
   public static class Calc {

      @Shell(value = {"add", "plus"}, title = "Add")
      public String add(String a, String b) {
         return a + "+" + b;
      }

      @Shell({"nil"})
      public String nothing() {
         return null;
      }

      @Shell({"log", "both"})
      public void log(String word) {
         System.out.println("logged " + word);
      }

      @Shell({"both"})
      public String both(String word) {
         return "both " + word;
      }

      @Shell({"twice"})
      public int twice(int n) {
         return 2 * n;
      }

      @Shell({"secret"})
      private String secret() {
         return "secret";
      }
   }

   @ShellController("plain")
   public static class Plain {

      @Shell({"hi"})
      public String hi() {
         return "hello";
      }
   }

   /**
    * Starts a shell on the given input lines and waits until its output, colours stripped and
    * white space folded, holds expected. At the end of the input the prompt thread stops with an
    * exception.
    */
   private static String run(Runnable start, String expected, String... lines) throws InterruptedException {
      InputStream in = System.in;
      PrintStream out = System.out;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(UTF_8)));
      System.setOut(new PrintStream(buffer, true, UTF_8));
      String text = "";
      try {
         start.run();
         // Polls every 20 ms up to 500 times, about ten seconds, and stops as soon as the folded
         // output holds expected.
         for (int i = 0; i < 500 && !text.contains(expected); i++) {
            Thread.sleep(20);
            // ANSI colour codes such as ESC[32m are removed and each run of white space becomes
            // one space, so table cells compare as single-spaced words.
            text = buffer.toString(UTF_8).replaceAll("\u001B\\[[0-9;]*m", "").replaceAll("\\s+", " ");
         }
      } finally {
         System.setIn(in);
         System.setOut(out);
      }
      assertTrue(text.contains(expected), text);
      return text;
   }

   @Test
   void mainMenuListsGivenControllers() throws InterruptedException {
      // The plain string carries no controller annotation, so it must stay out of the menu.
      String text = run(() -> new JavaShell(true, new Object[]{new Calc(), new Plain(), "no controller"}), " plain plain [hi] ");
      // secret is private and absent from the expected listing; a command with no title is listed
      // under its first path, as nil is.
      assertTrue(text.contains(" Calculator calc [Add, nil, twice, log, both] "), text);
      assertFalse(text.contains("no controller"), text);
   }

   @Test
   void packageScanFindsControllers() throws InterruptedException {
      String text = run(() -> new JavaShell(ShellExample.class).start(), " echo echo [say] ");
      assertTrue(text.contains(" Calculator calc [Add, nothing] "), text);
   }

   @Test
   void springContextStartsShell() throws InterruptedException {
      String text = run(() -> new AnnotationConfigApplicationContext(ShellAutoConfig.class, Plain.class), "= hello ", "plain", "hi");
      assertTrue(text.contains(" plain plain [hi] "), text);
   }

   @Test
   void pathsEnterAndLeaveControllers() throws InterruptedException {
      String text = run(() -> new JavaShell(new Calc(), new Plain()).start(), "= hello ", "calc", "home", "cd calc", "cd", "cd plain", "cd nowhere", "plain", "hi");
      List<String> frames = new ArrayList<String>();
      // Picks out the word framed by = signs in each screen header; every screen's title is
      // expected twice in a row.
      Matcher matcher = Pattern.compile("=+([^= ]+)=+").matcher(text);
      while (matcher.find()) {
         frames.add(matcher.group(1));
      }
      // Trace: home, calc enters calc, home returns, cd calc enters, bare cd returns, cd plain
      // enters plain, cd nowhere falls back to home, plain enters again.
      assertEquals(List.of("首页", "首页", "calc", "calc", "首页", "首页", "calc", "calc", "首页", "首页", "plain", "plain", "首页", "首页", "plain", "plain"), frames);
      assertTrue(text.contains(" title path param Add [add, plus] [String, String] "), text);
      assertTrue(text.contains(" nothing [nil] [] "), text);
   }

   @Test
   void commandsRunWithTypedWords() throws InterruptedException {
      String text = run(() -> new JavaShell(new Calc()).start(), " e+f ", "calc", "add a b", "nil", "log c", "both d", "twice 21", "add a", "plus e f");
      assertTrue(text.contains("= a+b 空 logged c "), text);
      // twice 21 turns the word into int 21 and prints 42; add with one word leaves a parameter
      // short and the exception text is printed while the shell keeps running.
      assertTrue(text.contains(" 42 java.lang.ArrayIndexOutOfBoundsException"), text);
      assertTrue(text.contains(" logged d ") && text.contains(" both d "), text);
      // Only nil's null result may print the empty marker; void results such as log add none.
      assertEquals(1, text.split("空").length - 1, text);
   }

   @Test
   void wordsThatMatchNoCommandRunNothing() throws InterruptedException {
      // Before calc is entered, add a b and bogus must do nothing; the run ends once add x y
      // prints x+y.
      String text = run(() -> new JavaShell(new Calc()).start(), "= x+y", "add a b", "", "bogus", "calc", "bogus", "secret", "add x y");
      assertFalse(text.contains("a+b"), text);
      assertFalse(text.contains("secret"), text);
   }
}
