// Stand-in of the site framework's ColumnValueRenderer: writes a column's value.
package db.column;

import db.Request;
import db.View;

import java.io.IOException;

public interface ColumnValueRenderer {
  void writeValue(View view, ColumnBase<?> column, Request request) throws IOException;
}
