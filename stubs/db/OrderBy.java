// Stand-in of the site framework's OrderBy: holds a sort column and direction.
package db;

public class OrderBy {
  private String m_column;
  private boolean m_ascending;

  public OrderBy(String column) {
    this(column, true);
  }

  public OrderBy(String column, boolean ascending) {
    m_column = column;
    m_ascending = ascending;
  }
}
