// Stand-in of the site framework's NameValuePairs: the posted values of a row's columns.
package db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class NameValuePairs {
  private LinkedHashMap<String,String> m_values = new LinkedHashMap<>();

  public boolean containsName(String name) {return m_values.containsKey(name);}

  public double getDouble(String name, double default_value) {
    String value = getString(name);
    return value == null ? default_value : Double.parseDouble(value);
  }

  public int getInt(String name, int default_value) {
    String value = getString(name);
    return value == null ? default_value : Integer.parseInt(value);
  }

  public String getString(String name) {return m_values.get(name);}

  public List<String> names() {return new ArrayList<>(m_values.keySet());}

  public NameValuePairs set(String name, Object value) {
    m_values.put(name, value == null || value.toString().isEmpty() ? null : value.toString());
    return this;
  }
}
