package meals;

import db.Request;
import db.View;
import db.column.ColumnBase;
import db.column.ColumnValueRenderer;

import web.HTMLWriter;

///////////////
//
// Renders the number of people signed up for the meal in view,
// for each age group and in all.

public class TotalsRenderer implements ColumnValueRenderer {

private String[] m_ages;
private String[] m_display_names;

public TotalsRenderer(String[] ages, String[] display_names) {
  m_ages = ages;
  m_display_names = display_names;
}

@Override
public void writeValue(View view, ColumnBase<?> column, Request request) {
  HTMLWriter writer = request.writer;
  int total = 0;
  for (int i = 0; i < m_ages.length; i++) {
    int count = request.db.lookupInt("meal_people", "SUM(num_" + m_ages[i] + "s)", "meal_events_id=" + view.data().getString("id"), 0);
    writer.write(m_display_names[i]).write(": ").write(count).write(", ");
    total += count;
  }
  writer.write("total: ").write(total);
}

}
