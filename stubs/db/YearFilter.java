// Stand-in of the site framework's YearFilter: holds the table whose rows a view would filter by year.
package db;

public class YearFilter {
  private String m_table;

  public YearFilter(String table) {
    m_table = table;
  }
}
