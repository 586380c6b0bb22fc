// Stand-in of the site framework's JDBCColumn: a column's name and SQL type.
package db;

import java.sql.Types;

public class JDBCColumn {
  String m_name;
  String m_type;

  public JDBCColumn(String name, int type) {
    this(name, type, 0);
  }

  public JDBCColumn(String name, int type, int size) {
    m_name = name;
    switch (type) {
      case Types.BOOLEAN: m_type = "boolean DEFAULT false"; break;
      case Types.DATE: m_type = "date"; break;
      case Types.INTEGER: m_type = "integer"; break;
      case Types.REAL: m_type = "real"; break;
      case Types.TIME: m_type = "time"; break;
      default: m_type = size > 0 ? "varchar(" + size + ")" : "varchar";
    }
  }

  // the foreign key column <table>_id
  public JDBCColumn(String table) {
    m_name = table + "_id";
    m_type = "integer REFERENCES " + table + " ON DELETE CASCADE";
  }

  // a column that points at a row of table
  public JDBCColumn(String name, String table) {
    m_name = name;
    m_type = "integer REFERENCES " + table + " ON DELETE SET NULL";
  }
}
