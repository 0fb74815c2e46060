/*
 * Looks up methods and constructors by class name or Class and invokes them. Each helper catches
 * the reflection exceptions it expects, prints or drops them, and returns null instead. getMethod
 * finds the target and callMethod runs it; invokeObj and invoke chain the two. When no parameter
 * types are given, they are taken from the runtime classes of the arguments. The SystemProperties
 * helpers and newInstance build on the same lookups.
 */
package com.belvetra.lsec;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Reflection {

  /**
   * Maps five wrapper classes to their primitive types, e.g. Integer.class to int.class.
   */
  public static HashMap<Class<?>, Class<?>> map = new HashMap<Class<?>, Class<?>>();
  static {
    map.put(Integer.class, int.class);
    map.put(Boolean.class, boolean.class);
    map.put(Float.class, float.class);
    map.put(Double.class, double.class);
    map.put(Long.class, long.class);
  }

  /**
   * Returns null when the class cannot be loaded; otherwise returns the result of the Class
   * overload below.
   */
  public final static Method getMethod(String clazzName, String methodName, Class<?>... params) {
    try {
      Class<?> clazz = Class.forName(clazzName);
      if (clazz != null) {
        return getMethod(clazz, methodName, params);
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * First tries getMethod, which finds public methods including inherited ones. If that misses, it
   * tries getDeclaredMethod, which finds any access level but only on clazz itself. A miss in both
   * prints two stack traces and returns null.
   */
  public final static Method getMethod(Class clazz, String methodName, Class<?>... params) {
    Method method = null;
    try {
      method = clazz.getMethod(methodName, params);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    if (method == null) {
      try {
        method = clazz.getDeclaredMethod(methodName, params);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }
    return method;
  }

  /**
   * Uses obj as the target, null for static methods, and returns the method's result. It returns
   * null when method is null or the call throws one of the three caught exceptions, and a void
   * method also yields null.
   */
  public final static Object callMethod(Object obj, Method method, Object... params) {
    Object ret = null;
    if (method != null) {
      try {
        ret = method.invoke(obj, params);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
      return ret;
    }
    return null;
  }

  /**
   * Each argument's runtime class becomes a parameter type, so boxed types are searched: passing 5
   * looks for (Integer), and a method declared with int is not found. With no arguments clazzs
   * stays null, which getMethod treats as an empty parameter list.
   */
  public final static <T> T invokeObj(String clazz, Object obj, String methodName,
      Object... params) {
    Class[] clazzs = null;
	List<Class<?>> list = new ArrayList<Class<?>>();
	if(params != null) {
		for (Object object : params) {
			list.add(object.getClass());
		}
		if (list.size() > 0) {
			clazzs = new Class[list.size()];
			list.toArray(clazzs);
		}
	}
    Method method = getMethod(clazz, methodName, clazzs);
    return (T) callMethod(obj, method, params);
  }

  /**
   * Use this overload when the target declares primitive or supertype parameters, because clazzs
   * is passed to the lookup unchanged.
   */
  public final static <T> T invokeObj(String clazz, Object obj, String methodName,
      Class<?>[] clazzs, Object... params) {
    Method method = getMethod(clazz, methodName, clazzs);
    return (T) callMethod(obj, method, params);
  }

  /**
   * Calls a static method by passing a null target and deriving the parameter types from the
   * arguments.
   */
  public final static <T> T invoke(String clazz, String methodName, Object... params) {
    return invokeObj(clazz, null, methodName, params);
  }

  public static void writeSystemProperties(String key, Object value) {
    // value is converted with toString, so both derived types are String and set(String, String)
    // is looked up.
    invoke("android.os.SystemProperties","set", key, value.toString());
  }

  /**
   * Passes an explicit String type array for get and turns a null result, whether from a failed
   * lookup or a failed call, into an empty string.
   */
  public static String readSystemProperties(String key) {
    String strRet = invokeObj("android.os.SystemProperties", null, "get",
        new Class<?>[] { String.class }, key);
    if (strRet == null) {
      strRet = "";
    }
    return strRet;
  }

  /**
   * Returns null when the class cannot be loaded, and the exception is dropped without printing.
   */
  public static Constructor<?> findConstructor(String clazz,Class<?>...clazzs) {
    try {
      Class<?> mClass = Class.forName(clazz);
      if(mClass != null)
        return findConstructor(mClass,clazzs);
    } catch (ClassNotFoundException e) {}

    return null;
  }

  /**
   * A null or empty type array asks for the public no-argument constructor. Only public
   * constructors are searched, and a miss returns null.
   */
  public static Constructor<?> findConstructor(Class clazz,Class<?>...clazzs) {
    try {
      if (clazz != null) {
        if (clazzs == null || clazzs.length <= 0) {
          return clazz.getConstructor();
        }else{
          return clazz.getConstructor(clazzs);
        }
      }
    } catch (NoSuchMethodException e) {}
    return null;
  }

  /**
   * With arguments, it finds a public constructor from the arguments' runtime classes and calls
   * it; without any, it uses Class.newInstance. Any exception on the way is caught, including one
   * raised when no constructor is found, and then the result is null. The cast to T is unchecked,
   * so a wrong T fails at the caller's assignment.
   */
  public final static <T> T newInstance(String clazz, Object... params) {
    Class[] clazzs = null;
	List<Class<?>> list = new ArrayList<Class<?>>();
	if(params != null) {
		for (Object object : params) {
			list.add(object.getClass());
		}
		if (list.size() > 0) {
			clazzs = new Class[list.size()];
			list.toArray(clazzs);
		}
	}
    T reInstance = null;
    try {
      Class<?> mClass = Class.forName(clazz);
      if (params != null && params.length > 0) {
        Constructor<?> mConstructor = findConstructor(clazz, clazzs);
        reInstance = (T) mConstructor.newInstance(params);
      } else {
        reInstance = (T) mClass.newInstance();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return reInstance;
  }

  /**
   * Same steps as the String overload, minus loading the class by name.
   */
  public final static <T> T newInstance(Class clazz, Object... params) {
    Class[] clazzs = null;
	List<Class<?>> list = new ArrayList<Class<?>>();
	if(params != null) {
		for (Object object : params) {
			list.add(object.getClass());
		}
		if (list.size() > 0) {
			clazzs = new Class[list.size()];
			list.toArray(clazzs);
		}
	}
    T reInstance = null;
    try {
      if (params != null && params.length > 0) {
        Constructor<?> mConstructor = findConstructor(clazz, clazzs);
        reInstance = (T) mConstructor.newInstance(params);
      } else {
        reInstance = (T) clazz.newInstance();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return reInstance;
  }

}
