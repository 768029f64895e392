package com.garlevel.client.cli;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.WeakHashMap;
import java.util.function.Function;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceMap;
import org.apache.commons.lang3.StringUtils;

/**
 * Expands message patterns whose {path} placeholders read getters from the parameters. "\" escapes
 * a character, "|key" supplies a bundle fallback for null, and "&key" formats the value through a
 * bundle entry.
 */
public class StringFormatter {
  private ResourceBundle resource;
  private Map<Class<?>, Map<String, Method>> classCache;
  private Map<Class<?>, Formatter<?>> formatters;

  public StringFormatter(ResourceBundle bundle) {
    this.resource = bundle;
    // Weak keys let classes be unloaded. The per-class maps hold methods weakly, so a cleared
    // entry is simply looked up again.
    this.classCache = new WeakHashMap<Class<?>, Map<String, Method>>();
    this.formatters = new HashMap<Class<?>, Formatter<?>>();
  }

  // Get (or create) a map for a class's methods.
  private Map<String, Method> getClassData(Class<?> clazz) {
    Map<String, Method> rv = this.classCache.get(clazz);
    if (rv == null) {
      rv = new ReferenceMap<String, Method>(AbstractReferenceMap.ReferenceStrength.HARD, AbstractReferenceMap.ReferenceStrength.WEAK);
      this.classCache.put(clazz, rv);
    }
    return rv;
  }

  // Get a public no-argument method, or null if there is none.
  private static Method getMethod(Class<?> clazz, String name) {
    try {
      return clazz.getMethod(name);
    } catch (NoSuchMethodException e) {
      // It's ok to not have the method. It means try the next method.
      return null;
    } catch (SecurityException e) {
      throw new RuntimeException(e);
    }
  }

  // Convert an array to a list.
  private static List<Object> arrayToList(Object array) {
    List<Object> list = new ArrayList<Object>();
    int size = Array.getLength(array);
    for (int i = 0; i < size; ++i) {
      list.add(Array.get(array, i));
    }
    return list;
  }

  // Gets a property from a bean.
  public Object get(Object bean, String property) {
    // A blank property yields the bean itself, so "{}" or an empty path segment passes the value
    // through.
    if (StringUtils.isBlank(property)) {
      return bean;
    }
    if (bean == null) {
      return null;
    }

    // If it's an array, turn it into a List.
    if (bean.getClass().isArray()) {
      bean = arrayToList(bean);
    }

    // If it's a list, then if the property is numeric, use it as an index.
    // If the property is not numeric, then pick the first element of the list.
    if (bean instanceof List) {
      List<?> list = (List<?>)bean;
      try {
        // For example, "1" on [a, b] gives b, and an index past the end gives null. A non-numeric
        // property reads from the first element.
        int index = Integer.parseInt(property);
        if (list.size() <= index) {
          return null;
        }
        return list.get(index);
      } catch (NumberFormatException e) {
        if (list.size() <= 0) {
          return null;
        }
        bean = list.get(0);
        if (bean == null) {
          return null;
        }
      }
    }

    Class<? extends Object> clazz = bean.getClass();

    // Look up something in the cache.
    final Map<String, Method> classData = getClassData(clazz);
    Method method = classData.get(property);

    // If we didn't find in the cache, then search the class for one to use.
    if (method == null) {
      // Camel-case the property name. We want to be able to refer
      // to stuff in all-lower javabeans. Methods should start with
      // a capital name by convention.
      String camel = property.substring(0, 1).toUpperCase() + property.substring(1);

      // Check for "getXxxx()" method and then "isXxxx()".
      method = getMethod(clazz, "get" + camel);
      if (method == null) {
        method = getMethod(clazz, "is" + camel);
      }

      // Finally, check to see if there's an exact match in which case it's already perfect.
      if (method == null) {
        method = getMethod(clazz, property);
      }

      // If we didn't find anything, complain.
      if (method == null) {
        throw new UnsupportedOperationException("No getter for " + property + " on " + clazz);
      }

      // If we found it by whatever mechanism, then cache it.
      classData.put(property, method);
    }

    // Now call the method and return the value.
    try {
      return method.invoke(bean);
    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }

  // Executes a path that may contain dots.
  public Object executePath(Object bean, String path) {
    // For example, "0.title" reads params[0] and then its getTitle(). Walking stops at the first
    // null, and an empty path returns the bean unchanged.
    int index = 0;
    while (index < path.length() && bean != null) {
      String property;
      int dot = path.indexOf('.', index);
      if (dot < 0) {
        property = path.substring(index);  // Just a property
        index = path.length();             // Ends the loop.
      } else {
        property = path.substring(index, dot);  // part of a compound
        index = dot + 1;
      }
      bean = get(bean, property);
    }

    return bean;
  }

  public String toString(Object o) {
    if (o == null) {
      // Null formats as "null".
      return String.valueOf(o);
    }

    if (o.getClass().isArray()) {
      o = arrayToList(o);
    }

    if (o instanceof List<?>) {
      return formatList((List<?>)o);
    }

    // Formatters match the exact runtime class only, not subclasses.
    Formatter<?> formatter = formatters.get(o.getClass());

    if (formatter != null) {
      return formatter.format(o);
    }

    return o.toString();
  }

  public String formatList(List<?> list) {
    StringBuilder buf = new StringBuilder();

    boolean first = true;
    for (Object o: list) {
      if (!first) {
        buf.append(", ");
      }
      else {
        first = false;
      }

      buf.append(toString(o));
    }

    return buf.toString();
  }

  // This handles a function call in a type-safe manner.
  private static class Formatter<T> {
    private Class<T> inputType;
    private Function<T, String> function;

    public Formatter(Class<T> type, Function<T, String> function) {
      this.inputType = type;
      this.function = function;
    }

    public String format(Object o) {
      T input = inputType.cast(o);
      return function.apply(input);
    }
  }

  // This adds a formatter to the map.
  public <T> void addFormatter(Class<T> type, Function<T, String> function) {
    this.formatters.put(type, new Formatter<T>(type, function));
  }

  public String format(String pattern, Object... params) {
    List<Object> bean = Arrays.asList(params);
    StringBuilder buf = new StringBuilder(pattern.length() * 2);

    boolean escape = false;
    for (int i = 0; i < pattern.length(); ++i) {
      // The low half of a surrogate pair is skipped because codePointAt already read the whole
      // pair at the high half.
      if (Character.isLowSurrogate(pattern.charAt(i))) {
        continue;
      }

      int point = pattern.codePointAt(i);
      // Only \n and \t are translated. Any other escaped character is emitted literally, and a
      // trailing backslash is dropped.
      if (point == '\\' && !escape) {
        escape = true;
      } else if (escape) {
        switch (point) {
          case 'n': point = '\n'; break;
          case 't': point = '\t'; break;
          default: break;
        }
        buf.appendCodePoint(point);
        escape = false;
      } else if (point == '{') {
        // A "{" with no closing brace is emitted as text.
        int end = pattern.indexOf('}', i + 1);
        if (end < 0) {
          buf.appendCodePoint(point);
        }
        else {
          String path = pattern.substring(i + 1, end);
          String alt = null;
          String subkey = null;

          // "|" is split off before "&", so "{0&k|alt}" has subkey k and fallback alt.
          int pipe = path.indexOf('|');
          if (pipe >= 0) {
            alt = path.substring(pipe + 1);
            path = path.substring(0, pipe);
          }

          int amp = path.indexOf('&');
          if (amp >= 0) {
            subkey = path.substring(amp + 1);
            path = path.substring(0, amp);
          }

          Object value = executePath(bean, path);

          // The fallback applies only to null. When it does, the subkey is not applied.
          if (value == null && alt != null) {
            value = format(resource.getString(alt));
          }
          else if (subkey != null) {
            value = format(resource.getString(subkey), value);
          }

          buf.append(toString(value));
          // Resumes after the closing brace.
          i = end;
        }
      } else {
        buf.appendCodePoint(point);
      }
    }

    return buf.toString();
  }

}
