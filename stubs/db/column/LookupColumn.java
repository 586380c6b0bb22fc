// Stand-in of the site framework's LookupColumn: the id of a row of another table, shown by that row's columns.
package db.column;

import db.Form;
import db.Request;
import db.View;

import java.io.IOException;
import java.util.Map;

public class LookupColumn extends ColumnBase<LookupColumn> {
  private boolean m_allow_no_selection;
  private String m_filter;
  private String m_order_by;
  private String m_table;
  private String m_text;

  public LookupColumn(String name, String table, String columns) {
    this(name, table, columns, null, columns);
  }

  public LookupColumn(String name, String table, String columns, String filter, String order_by) {
    super(name);
    m_table = table;
    m_text = "concat_ws(' '," + columns + ")";
    m_filter = filter;
    m_order_by = order_by;
  }

  public LookupColumn setAllowNoSelection(boolean allow_no_selection) {
    m_allow_no_selection = allow_no_selection;
    return this;
  }

  public LookupColumn setFilter(String filter) {
    m_filter = filter;
    return this;
  }

  @Override
  public void writeInput(View view, Form form, String value, Request request) throws IOException {
    form.writeSelect(m_name, "SELECT id," + m_text + " FROM " + m_table + (m_filter == null ? "" : " WHERE " + m_filter) + " ORDER BY " + m_order_by, value, m_allow_no_selection);
  }

  @Override
  public boolean writeValue(View view, Map<String,Object> data, Request request) throws IOException {
    Object id = data.get(m_name);
    if (id != null)
      request.writer.write(request.db.lookupString(m_table, m_text, "id=" + id));
    return true;
  }
}
