// Stand-in of the site framework's HTMLWriter: collects the HTML of a response.
package web;

public class HTMLWriter {
  private StringBuilder m_attributes = new StringBuilder();
  private StringBuilder m_html = new StringBuilder();

  public HTMLWriter aButtonOnClick(String text, String on_click) {
    return write("<a class=\"btn btn-default\" href=\"#\" onclick=\"" + on_click.replace("\"", "&quot;") + "\">" + text + "</a>");
  }

  public HTMLWriter javascript(String script) {
    return write("<script>" + script + "</script>");
  }

  public HTMLWriter setAttribute(String name, String value) {
    m_attributes.append(' ').append(name).append("=\"").append(value).append('"');
    return this;
  }

  public HTMLWriter space() {
    return write("&nbsp;");
  }

  // the attributes set since the last tag that took them
  String takeAttributes() {
    String attributes = m_attributes.toString();
    m_attributes.setLength(0);
    return attributes;
  }

  @Override
  public String toString() {return m_html.toString();}

  public HTMLWriter write(int i) {
    return write(Integer.toString(i));
  }

  public HTMLWriter write(String s) {
    m_html.append(s);
    return this;
  }

  public HTMLWriter writeCurrency(double amount) {
    return write(String.format("%.2f", amount));
  }
}
