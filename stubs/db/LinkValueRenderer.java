// Stand-in of the site framework's LinkValueRenderer: a link whose parameters are values of the row.
package db;

import db.column.ColumnBase;
import db.column.ColumnValueRenderer;

public class LinkValueRenderer implements ColumnValueRenderer {
  private String[] m_names;
  private String[] m_value_columns;
  private String m_text;

  public LinkValueRenderer setNamesAndValuesColumns(String[] names, String[] value_columns) {
    m_names = names;
    m_value_columns = value_columns;
    return this;
  }

  public LinkValueRenderer setText(String text) {
    m_text = text;
    return this;
  }

  @Override
  public void writeValue(View view, ColumnBase<?> column, Request request) {
    StringBuilder href = new StringBuilder("?");
    for (int i = 0; i < m_names.length; i++)
      href.append(i > 0 ? "&" : "").append(m_names[i]).append('=').append(view.data().getString(m_value_columns[i]));
    request.writer.write("<a href=\"" + href + "\">" + m_text + "</a>");
  }
}
