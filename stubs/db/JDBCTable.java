// Stand-in of the site framework's JDBCTable: a table's columns, made to match a definition.
package db;

import java.util.ArrayList;
import java.util.List;

public class JDBCTable {
  private String m_name;
  private List<String> m_column_names = new ArrayList<>();
  private List<JDBCColumn> m_columns = new ArrayList<>();

  public JDBCTable() {
  }

  JDBCTable(String name, List<String> column_names) {
    m_name = name;
    m_column_names = column_names;
  }

  public JDBCTable add(JDBCColumn column) {
    m_columns.add(column);
    m_column_names.add(column.m_name);
    return this;
  }

  public JDBCTable createMissingColumns(JDBCTable table_def, DBConnection db) {
    for (JDBCColumn column : table_def.m_columns)
      if (!m_column_names.contains(column.m_name)) {
        db.execute("ALTER TABLE " + m_name + " ADD COLUMN " + column.m_name + " " + column.m_type);
        m_column_names.add(column.m_name);
      }
    return this;
  }

  public JDBCTable dropExtraColumns(JDBCTable table_def, DBConnection db) {
    for (String column_name : new ArrayList<>(m_column_names))
      if (!column_name.equals("id") && !table_def.m_column_names.contains(column_name)) {
        db.execute("ALTER TABLE " + m_name + " DROP COLUMN " + column_name);
        m_column_names.remove(column_name);
      }
    return this;
  }
}
