// Stand-in of the site framework's MultiColumnRenderer: several columns written as one, each with its label.
package db.column;

import db.Form;
import db.Request;
import db.View;

import java.io.IOException;

public class MultiColumnRenderer implements ColumnInputRenderer, ColumnValueRenderer {
  private String[] m_columns;
  private boolean m_show_labels;
  private boolean m_one_line;

  public MultiColumnRenderer(String[] columns, boolean show_labels, boolean one_line) {
    m_columns = columns;
    m_show_labels = show_labels;
    m_one_line = one_line;
  }

  @Override
  public boolean writeInput(View view, Form form, ColumnBase<?> column, View.Mode mode, String value, Request request) throws IOException {
    for (String column_name : m_columns) {
      view.getColumn(column_name).writeLabel(request);
      request.writer.write(": ");
      if (view.getColumn(column_name).isReadOnly(mode, request))
        view.writeColumnHTML(column_name);
      else
        form.writeColumnInput(column_name);
      request.writer.space();
    }
    return true;
  }

  @Override
  public void writeValue(View view, ColumnBase<?> column, Request request) throws IOException {
    for (String column_name : m_columns) {
      view.getColumn(column_name).writeLabel(request);
      request.writer.write(": ");
      view.writeColumnHTML(column_name);
      request.writer.space();
    }
  }
}
