// Stand-in of the site framework's Validation: refuses a key value that is not a row id.
package db;

public class Validation {
  public static String getValidKeyValue(String value, boolean allow_null) {
    if (value == null && allow_null)
      return null;
    if (value == null || !value.matches("\\d+"))
      throw new RuntimeException("invalid key value: " + value);
    return value;
  }
}
