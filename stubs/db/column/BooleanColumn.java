// Stand-in of the site framework's BooleanColumn: a checkbox.
package db.column;

import db.Form;
import db.Request;
import db.View;

import java.io.IOException;

public class BooleanColumn extends Column {
  private boolean m_show_as_yes;

  public BooleanColumn(String name, boolean show_as_yes) {
    super(name);
    m_show_as_yes = show_as_yes;
  }

  @Override
  public void writeInput(View view, Form form, String value, Request request) throws IOException {
    Form.writeCheckbox(m_name, value, request);
  }
}
