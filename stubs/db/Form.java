// Stand-in of the site framework's Form: writes the inputs of a view's form.
package db;

import db.column.ColumnBase;

import java.io.IOException;

import web.HTMLWriter;

public class Form {
  private View m_view;
  private Request m_request;

  public Form(View view, Request request) {
    m_view = view;
    m_request = request;
  }

  // checked when value is true; the hidden false after it is what an unchecked box posts
  public static void writeCheckbox(String name, String value, Request request) {
    request.writer.write("<input type=\"checkbox\" name=\"" + name + "\" value=\"true\"" + ("true".equals(value) ? " checked" : "") + "><input type=\"hidden\" name=\"" + name + "\" value=\"false\">");
  }

  public void writeColumnInput(String name) throws IOException {
    ColumnBase<?> column = m_view.getColumn(name);
    String value = m_view.data().getString(name);
    if (column.getInputRenderer() == null || !column.getInputRenderer().writeInput(m_view, this, column, m_view.getMode(), value, m_request))
      column.writeInput(m_view, this, value, m_request);
  }

  // sql selects the value and the text of each option
  public void writeSelect(String name, String sql, String selected, boolean allow_no_selection) {
    HTMLWriter writer = m_request.writer;
    writer.write("<select name=\"" + name + "\">");
    if (allow_no_selection)
      writer.write("<option value=\"\"></option>");
    for (String[] row : m_request.db.readRows(sql))
      writer.write("<option value=\"" + row[0] + "\"" + (row[0].equals(selected) ? " selected" : "") + ">" + row[1] + "</option>");
    writer.write("</select>");
  }
}
