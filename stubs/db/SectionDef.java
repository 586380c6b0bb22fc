// Stand-in of the site framework's SectionDef: holds how a view would split its rows into sections.
package db;

public class SectionDef {
  public enum Type {TABS}

  private String m_column;
  private Type m_type;
  private OrderBy m_order_by;
  private boolean m_only_months_for_dates;
  private boolean m_only_years_for_dates;
  private boolean m_start_with_last;

  public SectionDef(String column, Type type, OrderBy order_by) {
    m_column = column;
    m_type = type;
    m_order_by = order_by;
  }

  public SectionDef setOnlyMonthsForDates(boolean only_months_for_dates) {
    m_only_months_for_dates = only_months_for_dates;
    return this;
  }

  public SectionDef setOnlyYearsForDates(boolean only_years_for_dates) {
    m_only_years_for_dates = only_years_for_dates;
    return this;
  }

  public SectionDef setStartWithLast(boolean start_with_last) {
    m_start_with_last = start_with_last;
    return this;
  }
}
