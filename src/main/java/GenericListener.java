import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes a listener of any listener interface whose named method passes its event on to a method
 * of a target object; the interface's other methods do nothing.
 */
public class GenericListener {

	/**
	 * @param listenerInterface the listener interface, e.g. ActionListener.class
	 * @param listenerMethodName the interface method that passes the event on, e.g. actionPerformed
	 * @param target the object that receives the event
	 * @param targetMethodName the public one-argument method of target that is called
	 */
	public static Object create(Class listenerInterface, final String listenerMethodName,
			final Object target, String targetMethodName) {
		final Method targetMethod = findMethod(target.getClass(), targetMethodName);
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("equals"))
					return Boolean.valueOf(proxy == args[0]);
				if (name.equals("hashCode"))
					return Integer.valueOf(System.identityHashCode(proxy));
				if (name.equals("toString"))
					return "GenericListener:" + listenerMethodName;
				if (name.equals(listenerMethodName))
					targetMethod.invoke(target, new Object[] { args == null ? null : args[0] });
				return null;
			}
		};
		return Proxy.newProxyInstance(listenerInterface.getClassLoader(),
				new Class[] { listenerInterface }, handler);
	}

	static Method findMethod(Class targetClass, String name) {
		Method[] methods = targetClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == 1)
				return methods[i];
		}
		throw new IllegalArgumentException(name + " not found in " + targetClass.getName());
	}
}
