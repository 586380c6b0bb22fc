// Stand-in of the site framework's FormHook: writes more rows at the end of a view's form.
package db;

import java.io.IOException;

public interface FormHook {
  void after(View view, View.Mode mode, boolean printer_friendly, Request request) throws IOException;
}
