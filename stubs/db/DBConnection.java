// Stand-in of the site framework's DBConnection: plain JDBC on PostgreSQL.
package db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBConnection {
  private Connection m_connection;

  public DBConnection(String url) {
    try {
      m_connection = DriverManager.getConnection(url);
    } catch (SQLException e) {throw new RuntimeException(e);}
  }

  public void execute(String sql) {
    try (var st = m_connection.createStatement()) {
      st.execute(sql);
    } catch (SQLException e) {throw new RuntimeException(e.getMessage() + ": " + sql, e);}
  }

  public ResultSet select(String sql) {
    try {
      return m_connection.createStatement().executeQuery(sql);
    } catch (SQLException e) {throw new RuntimeException(e.getMessage() + ": " + sql, e);}
  }

  public ArrayList<String[]> readRows(String sql) {
    ArrayList<String[]> rows = new ArrayList<>();
    try (ResultSet rs = select(sql)) {
      int num_columns = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        String[] row = new String[num_columns];
        for (int i = 0; i < num_columns; i++)
          row[i] = rs.getString(i + 1);
        rows.add(row);
      }
      rs.getStatement().close();
    } catch (SQLException e) {throw new RuntimeException(e);}
    return rows;
  }

  public List<String> readValues(String sql) {
    List<String> values = new ArrayList<>();
    for (String[] row : readRows(sql))
      values.add(row[0]);
    return values;
  }

  // lookups answer the default when the query fails or finds nothing; where holds a ? for each of params
  public String lookupString(String table, String column, String where, String... params) {
    String sql = "SELECT " + column + " FROM " + table + " WHERE " + where;
    try (PreparedStatement st = m_connection.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++)
        st.setString(i + 1, params[i]);
      ResultSet rs = st.executeQuery();
      return rs.next() ? rs.getString(1) : null;
    } catch (SQLException e) {
      System.err.println(e.getMessage() + ": " + sql);
      return null;
    }
  }

  public String lookupString(Query query) {
    return lookupString(query.getTables(), query.getColumns(), query.getWhere());
  }

  public int lookupInt(String table, String column, String where, int default_value) {
    String value = lookupString(table, column, where);
    return value == null ? default_value : (int)Double.parseDouble(value);
  }

  public float lookupFloat(Query query, float default_value) {
    String value = lookupString(query);
    return value == null ? default_value : Float.parseFloat(value);
  }

  public double lookupDouble(Query query, double default_value) {
    String value = lookupString(query);
    return value == null ? default_value : Double.parseDouble(value);
  }

  public boolean rowExists(String table, String where) {
    return lookupString(table, "1", where + " LIMIT 1") != null;
  }

  public void update(String table, String set, String where) {
    execute("UPDATE " + table + " SET " + set + " WHERE " + where);
  }

  public void delete(String table, String where) {
    execute("DELETE FROM " + table + " WHERE " + where);
  }

  public int insert(String table, NameValuePairs nvp) {
    String sql = "INSERT INTO " + table + "(" + String.join(",", nvp.names()) + ") VALUES(" + String.join(",", Collections.nCopies(nvp.names().size(), "?")) + ") RETURNING id";
    try (PreparedStatement st = prepare(sql, nvp); ResultSet rs = st.executeQuery()) {
      rs.next();
      return rs.getInt(1);
    } catch (SQLException e) {throw new RuntimeException(e.getMessage(), e);}
  }

  public void update(String table, int id, NameValuePairs nvp) {
    if (nvp.names().isEmpty())
      return;
    try (PreparedStatement st = prepare("UPDATE " + table + " SET " + String.join("=?,", nvp.names()) + "=? WHERE id=" + id, nvp)) {
      st.executeUpdate();
    } catch (SQLException e) {throw new RuntimeException(e.getMessage(), e);}
  }

  private PreparedStatement prepare(String sql, NameValuePairs nvp) throws SQLException {
    PreparedStatement st = m_connection.prepareStatement(sql);
    int i = 1;
    for (String name : nvp.names())
      st.setString(i++, nvp.getString(name));
    return st;
  }

  public List<String> getColumnNames(String table) {
    return readValues("SELECT column_name FROM information_schema.columns WHERE table_schema=current_schema() AND table_name='" + table + "' ORDER BY ordinal_position");
  }

  public JDBCTable getTable(String name, boolean create) {
    if (create)
      execute("CREATE TABLE IF NOT EXISTS " + name + " (id serial primary key)");
    return new JDBCTable(name, getColumnNames(name));
  }

  public void createIndex(String table, String column) {
    execute("CREATE INDEX IF NOT EXISTS " + table + "_" + column + "_idx ON " + table + "(" + column + ")");
  }
}
