// Stand-in of the site framework's ColumnInputRenderer: writes a column's input in a form.
package db.column;

import db.Form;
import db.Request;
import db.View;

import java.io.IOException;

public interface ColumnInputRenderer {
  boolean writeInput(View view, Form form, ColumnBase<?> column, View.Mode mode, String value, Request request) throws IOException;
}
