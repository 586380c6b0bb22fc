// Stand-in of the site framework's Query: the columns, tables and filter of a SELECT.
package db;

public class Query {
  private String m_columns;
  private String m_tables;
  private String m_where;

  public Query(String columns, String tables, String where) {
    m_columns = columns;
    m_tables = tables;
    m_where = where;
  }

  public String getColumns() {return m_columns;}

  public String getFirstTable() {return m_tables.split(" ")[0];}

  public String getTables() {return m_tables;}

  public String getWhere() {return m_where == null ? "TRUE" : m_where;}
}
