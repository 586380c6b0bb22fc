// Stand-in of the site framework's SelectRenderer: a select of the rows of a query.
package db;

import db.column.ColumnBase;
import db.column.ColumnInputRenderer;
import db.column.ColumnValueRenderer;

public class SelectRenderer implements ColumnInputRenderer, ColumnValueRenderer {
  private Query m_query;
  private String m_text_columns;
  private String m_value_column;
  private boolean m_allow_no_selection;

  public SelectRenderer(Query query, String text_columns, String value_column) {
    m_query = query;
    m_text_columns = text_columns;
    m_value_column = value_column;
  }

  public SelectRenderer setAllowNoSelection(boolean allow_no_selection) {
    m_allow_no_selection = allow_no_selection;
    return this;
  }

  @Override
  public boolean writeInput(View view, Form form, ColumnBase<?> column, View.Mode mode, String value, Request request) {
    form.writeSelect(column.getName(), "SELECT " + m_value_column + "," + m_text_columns + " FROM " + m_query.getTables() + " WHERE " + m_query.getWhere() + " ORDER BY 2", value, m_allow_no_selection);
    return true;
  }

  @Override
  public void writeValue(View view, ColumnBase<?> column, Request request) {
    String value = view.data().getString(column.getName());
    if (value != null)
      request.writer.write(request.db.lookupString(m_query.getTables(), m_text_columns, m_value_column + "=" + value));
  }
}
