// Stand-in of the site framework's InsertHook: called around the insert of a view's row.
package db;

public interface InsertHook {
  void afterInsert(NameValuePairs name_value_pairs, int row_id, Request request);

  boolean beforeInsert(NameValuePairs name_value_pairs, Request request);

  boolean insert(Request request);
}
