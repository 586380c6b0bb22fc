// Stand-in of the site framework's Table: an HTML table written cell by cell.
package web;

public class Table {
  private boolean m_in_cell;
  private String m_style = "";
  private HTMLWriter m_writer;

  public Table(HTMLWriter writer) {
    m_writer = writer;
  }

  public Table addStyle(String name, String value) {
    m_style += name + ":" + value + ";";
    return this;
  }

  public void close() {
    m_writer.write(m_in_cell ? "</td></tr></table>" : "<table></table>");
  }

  public Table td() {
    m_writer.write(m_in_cell ? "</td>" : "<table style=\"" + m_style + "\"><tr>");
    m_writer.write("<td" + m_writer.takeAttributes() + ">");
    m_in_cell = true;
    return this;
  }
}
