// Stand-in of the site framework's UpdateHook: called around the update of a view's row.
package db;

public interface UpdateHook {
  void afterUpdate(String row_id, NameValuePairs name_value_pairs, Request request);

  boolean beforeUpdate(String row_id, NameValuePairs name_value_pairs, Request request);

  boolean update(Request request);
}
