// Stand-in of the site framework's CurrencyColumn: a column of amounts of money.
package db.column;

import db.Request;
import db.View;

import java.io.IOException;
import java.util.Map;

public class CurrencyColumn extends Column {
  public CurrencyColumn(String name) {
    super(name);
  }

  @Override
  public boolean writeValue(View view, Map<String,Object> data, Request request) throws IOException {
    if (data.get(m_name) != null)
      request.writer.writeCurrency(getDouble(view, request));
    return true;
  }
}
