// Stand-in of the site framework's ViewState: a view def's state in the session.
package db;

public class ViewState {
  public String key_value;
  String m_base_filter;

  public static void setBaseFilter(String view_def_name, String base_filter, Request request) {
    request.getOrCreateState(ViewState.class, view_def_name).m_base_filter = base_filter;
  }
}
