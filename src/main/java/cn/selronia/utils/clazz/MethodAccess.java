package cn.selronia.utils.clazz;

/**
 * Calls the methods of one bean through reflectasm's generated MethodAccess of its class.
 */
public class MethodAccess {
   private final Object bean;
   private final com.esotericsoftware.reflectasm.MethodAccess methodAccess;

   public MethodAccess(Object bean) {
      this.bean = bean;
      this.methodAccess = com.esotericsoftware.reflectasm.MethodAccess.get(bean.getClass());
   }

   public com.esotericsoftware.reflectasm.MethodAccess getMethodAccess() {
      return methodAccess;
   }

   public Object invoke(int methodIndex, Object... args) {
      return methodAccess.invoke(bean, methodIndex, args);
   }
}
