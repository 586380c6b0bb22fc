// Stand-in of the site framework's Util.
package web;

import java.util.Collection;

public class Util {
  public static int indexOf(String[] array, String s) {
    for (int i = 0; i < array.length; i++)
      if (array[i].equals(s))
        return i;
    return -1;
  }

  public static String join(String separator, Collection<String> strings) {
    return String.join(separator, strings);
  }
}
