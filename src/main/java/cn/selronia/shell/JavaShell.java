/*
 * Runs an interactive console menu over objects whose classes carry ShellController, calling their
 * Shell-annotated methods by typed command words. Beans come from a package scan of the main class
 * or are passed in, and start() wraps each one in a ShellAccess, keyed by its controller path, in
 * the depository. menu prints either the main listing or one controller's listing, then doRun
 * reads one line and dispatches it. Every branch ends in menu or doRun again, which is what keeps
 * the prompt going. The formatter, scanner and executor exist only after start(), so menu and
 * doRun must not run before it.
 */
package cn.selronia.shell;

import cn.selronia.executor.DefaultExecutorService;
import cn.selronia.shell.annotation.Shell;
import cn.selronia.shell.annotation.ShellController;
import cn.selronia.utils.ClassUtil;
import cn.selronia.utils.CollectUtil;
import cn.selronia.utils.ObjectUtil;
import cn.selronia.utils.clazz.MethodAccess;
import cn.hutool.core.lang.ClassScanner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.Set;

import org.fusesource.jansi.Ansi;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.convert.support.DefaultConversionService;

public class JavaShell {
   private String format_content_head = Ansi.ansi().render("@|MAGENTA \t%s      \t%s                    \t%s \n|@").toString();
   private String format_content = Ansi.ansi().render("@|BLUE \t%s      \t%s                    \t%s \n|@").toString();
   private String format_frame = Ansi.ansi().render("@|CYAN =====================================%s============================================ \n|@").toString();

   /**
    * Read only by the scanning constructor, to choose which package to scan.
    */
   private Class<?> mainClass;
   private Scanner scanner;
   private Formatter formatter;
   /**
    * Null means the main menu; otherwise it is a key of depository, and doShell looks up commands
    * under it.
    */
   private String currentPath;

   private DefaultExecutorService executorService;


   /**
    * Keyed by ShellController.value(); a second bean with the same value replaces the first entry
    * in start().
    */
   private Map<String, ShellAccess> depository = new HashMap<String, ShellAccess>();
   private Collection<Object> beans;


   /**
    * Creates one instance of each class in the main class's package annotated with
    * ShellController, but does not start the shell; start() must be called afterwards.
    */
   public JavaShell(Class<?> mainClass) {
      beans = new ArrayList<Object>();
      this.mainClass = mainClass;
      currentPath = null;

      ClassScanner classScanner = new ClassScanner(this.mainClass.getPackage().getName(), clazz -> Objects.nonNull(AnnotationUtils.findAnnotation(clazz, ShellController.class)));

      for (Class<?> clazz : classScanner.scan()) {
         ShellController controller = AnnotationUtils.findAnnotation(clazz, ShellController.class);
         if (null == controller) {
            continue;
         }
         beans.add(ClassUtil.getConstructorAccess(clazz).newInstance());
      }
   }

   public JavaShell(Object... beanArr) {
      this(false, beanArr);
   }

   public JavaShell(Collection<Object> beanArr) {
      this(false, beanArr);
   }

   public JavaShell(boolean start, Object... beanArr) {
      this(start, CollectUtil.listOf(beanArr));
   }

   /**
    * All the other bean-list constructors end here; the collection is kept as given and only read
    * later, in start().
    */
   public JavaShell(boolean start, Collection<Object> beanArr) {
      beans = beanArr;
      currentPath = null;

      if (start) {
         start();
      }
   }


   /**
    * The screen is cleared and a colour sample is printed, then the console I/O and the executor
    * named "java-shell" are created before registration, since menu and doRun use them at once.
    */
   public synchronized void start() {
      String colorStr = "@|BLACK BLACK|@ @|RED RED|@ @|GREEN GREEN|@ @|YELLOW YELLOW|@ @|BLUE BLUE|@ @|MAGENTA MAGENTA|@ @|CYAN CYAN|@ @|WHITE WHITE|@ @|DEFAULT DEFAULT|@";

      System.out.println(Ansi.ansi().eraseScreen().render(colorStr));
      System.out.println();
      System.out.println();
      System.out.println();
      System.out.println();
      formatter = new Formatter(System.out);
      scanner = new Scanner(System.in);
      executorService = new DefaultExecutorService("java-shell");


      // Beans without ShellController are skipped, so a mixed collection is accepted.
      for (Object bean : beans) {
         ShellController controller = AnnotationUtils.findAnnotation(bean.getClass(), ShellController.class);
         if (null == controller) {
            continue;
         }

         depository.put(controller.value(), new ShellAccess(bean));
      }

      menu(null);

   }

   /**
    * An unknown path falls back to the main menu, so "cd nosuch" behaves like "home". Null also
    * lands here, because no annotation value can be null.
    */
   private void menu(String path) {
      if (!depository.containsKey(path)) {
         currentPath = null;
         menu_main();
      } else {
         currentPath = path;
         menu_sub();
      }
      doRun();
   }

   private void menu_main() {
      // The main frame shows a fixed label in place of a path when currentPath is null.
      formatter.format(format_frame, null == currentPath ? "首页" : currentPath);
      formatter.format(format_content_head, "title", "path", "method");
      for (String key : depository.keySet()) {
         ShellAccess shellAccess = depository.get(key);
         ShellController controller = shellAccess.getController();
         ArrayList<ShellInfo> shells = shellAccess.getShells();
         HashSet<String> methods = new HashSet<String>();
         for (ShellInfo shellInfo : shells) {
            Shell shell = shellInfo.getShell();
            // A shell with a title is listed once by that title; an untitled one adds all its
            // command words. The HashSet merges duplicates.
            if (ObjectUtil.isEmpty(shell.title())) {
               methods.addAll(shellInfo.getKeys());
            } else {
               methods.add(shell.title());
            }
         }
         String title = ObjectUtil.isEmpty(controller.title()) ? key : controller.title();
         String path = controller.value();
         formatter.format(format_content, title, path, methods);
      }
      formatter.format(format_frame, null == currentPath ? "首页" : currentPath);
   }

   private void menu_sub() {
      formatter.format(format_frame, currentPath);
      formatter.format(format_content_head, "title", "path", "param");
      ShellAccess shellAccess = depository.get(currentPath);
      for (ShellInfo shellInfo : shellAccess.getShells()) {
         Shell shell = shellInfo.getShell();
         String methodName = shellInfo.getMethodName();
         String title = ObjectUtil.isNotEmpty(shell.title()) ? shell.title() : methodName;
         Set<String> keys = shellInfo.getKeys();
         // The third column shows parameter type simple names, for example [int, String] for a
         // method taking (int, String).
         List<String> parameterTypeNames = CollectUtil.getArr(CollectUtil.listOf(shellInfo.getParameterTypes()), Class::getSimpleName);
         formatter.format(format_content, title, keys, parameterTypeNames);
      }
      formatter.format(format_frame, currentPath);
   }


   /**
    * Reads one line per task, and each branch schedules the next read itself, through menu or
    * doRun.
    */
   private void doRun() {
      executorService.execute(currentPath, () -> {
         System.err.print("\n: ");
         String nextLine = scanner.nextLine();
         // "add 1 2" gives command "add" with arguments ["1", "2"]. Consecutive spaces produce
         // empty words, and those are passed on as arguments too.
         String[] parms = nextLine.split(" ");
         String parm = parms[0];
         if ("cd".equals(parm)) {
            menu(parms.length > 1 ? parms[1] : null);
         } else if ("home".equals(parm)) {
            menu(null);
         } else if (null == currentPath && depository.containsKey(parm)) {
            menu(parm);
         } else if (!parm.isEmpty()) {
            doShell(parm, Arrays.copyOfRange(parms, 1, parms.length));
         } else {
            // An empty line only prompts again.
            doRun();
         }
      });
   }

   /**
    * Outside a controller (currentPath null), depository.get finds nothing and the command is
    * ignored.
    */
   private void doShell(String key, String... obj) {
      ShellAccess shellAccess = depository.get(currentPath);
      if (null == shellAccess) {
         doRun();
         return;
      }
      ArrayList<ShellInfo> shells = shellAccess.getShells();
      for (ShellInfo shellInfo : shells) {
         // Every shell listing the key is invoked, so two methods sharing a command word both run,
         // in declaration-scan order.
         if (shellInfo.getKeys().contains(key)) {
            invoke(shellAccess, shellInfo, obj);
         }
      }
      doRun();
   }


   /**
    * The words typed after the command are converted to the parameter types; words beyond them are
    * left out. Void methods print nothing, and a null result prints a fixed placeholder. A failed
    * call prints its exception, so the prompt goes on.
    */
   private void invoke(ShellAccess shellAccess, ShellInfo shellInfo, String... obj) {
      Object[] objects = new Object[obj.length];
      Class<?>[] parameterTypes = shellInfo.getParameterTypes();
      Object result;
      try {
         for (int i = 0; i < Math.min(objects.length, parameterTypes.length); i++) {
            objects[i] = DefaultConversionService.getSharedInstance().convert(obj[i], parameterTypes[i]);
         }
         result = shellAccess.invoke(shellInfo.getIndex(), objects);
      } catch (Exception e) {
         System.out.println(Ansi.ansi().render(String.format("@|RED %s|@", e)));
         return;
      }
      // The declared return type is checked, not the result, so a method returning Object that
      // yields null still prints the placeholder.
      if (!shellInfo.getMethod().getReturnType().equals(void.class)) {
         if (null == result) {
            result = "空";
         }
         System.out.println(Ansi.ansi().render(String.format("@|GREEN %s|@", result)));
      }

   }


   /**
    * Pairs a controller bean with its Shell methods. Each method's MethodAccess index is resolved
    * once here, so calls later go through invoke(index, args) instead of a name lookup.
    */
   private static class ShellAccess extends MethodAccess {
      private final Object bean;
      private final ShellController controller;
      private final ArrayList<ShellInfo> shells;

      public ShellAccess(Object bean) {
         super(bean);
         this.bean = bean;
         shells = new ArrayList<ShellInfo>();
         this.controller = AnnotationUtils.findAnnotation(bean.getClass(), ShellController.class);
         // The declared methods are filtered by the PRIVATE modifier flag through
         // ClassUtil.getMethods, and only those carrying Shell are kept.
         List<Method> methods = ClassUtil.getMethods(ClassUtil.getDeclaredMethods(bean.getClass()), new int[]{Modifier.PRIVATE});
         for (Method method : methods) {
            Shell shell = AnnotationUtils.findAnnotation(method, Shell.class);
            if (null == shell) {
               continue;
            }
            String methodName = method.getName();
            Class<?>[] parameterTypes = method.getParameterTypes();
            // The index is looked up by name and parameter types, so overloaded methods get
            // distinct indexes.
            int index = this.getMethodAccess().getIndex(methodName, parameterTypes);
            ShellInfo shellInfo = new ShellInfo(shell, method, index);
            shells.add(shellInfo);
         }
      }

      public ShellController getController() {
         return controller;
      }

      public ArrayList<ShellInfo> getShells() {
         return shells;
      }

      public Object getBean() {
         return bean;
      }

      @Override
      public Object invoke(int methodIndex, Object... args) {
         return super.invoke(methodIndex, args);
      }
   }

   /**
    * Cached facts about one Shell method, so that listing and dispatch need no further reflection
    * calls.
    */
   private static class ShellInfo {
      private Shell shell;
      private Set<String> keys;
      private String methodName;
      private String[] params;
      private Class<?>[] parameterTypes;
      private Integer index;
      private Method method;

      public ShellInfo(Shell shell, Method method, Integer index) {
         this.method = method;
         this.shell = shell;
         this.methodName = method.getName();
         // Nothing assigns params after this, so getParams returns null.
         this.params = null;
         this.parameterTypes = method.getParameterTypes();
         this.index = index;
         // The annotation's command words become a set, and doShell tests membership in it.
         this.keys = CollectUtil.setOf(shell.value());
      }

      public Shell getShell() {
         return shell;
      }

      public String getMethodName() {
         return methodName;
      }

      public String[] getParams() {
         return params;
      }

      public Class<?>[] getParameterTypes() {
         return parameterTypes;
      }

      public Integer getIndex() {
         return index;
      }

      public Set<String> getKeys() {
         return keys;
      }

      public Method getMethod() {
         return method;
      }
   }


}
