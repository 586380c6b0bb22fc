// Stand-in of the site framework's SelectOption: the text and value of an option.
package web;

public class SelectOption {
  private String m_text;
  private String m_value;

  public SelectOption(String text, String value) {
    m_text = text;
    m_value = value;
  }

  public String getText() {return m_text;}

  public String getValue() {return m_value;}
}
