/*
 * Supplies the "Common Meals" calendar and keeps the meal_events and meal_people tables in step
 * with the configured ages, jobs, option columns and other columns. It builds the views that list
 * meals, attendees and a user's meal history, and it posts per-household invoices to accounting.
 * An invoice amount is each age's price on the meal row times that household's head count for the
 * age in meal_people. Invoicing runs nightly for meals not yet invoiced, or on request for one
 * meal, and sets the meal's invoiced flag afterwards. The JSON-marked fields shape the tables, so
 * a save re-runs adjustTables and drops the cached view definitions so they are rebuilt.
 */
package meals;

import accounting.Accounting;
import accounting.AccountingModule;

import calendar.CalendarState;
import calendar.CalendarView;
import calendar.Event;
import calendar.EventProvider;

import db.AccessPolicy;
import db.DBConnection;
import db.JDBCColumn;
import db.JDBCTable;
import db.JSONField;
import db.OrderBy;
import db.Query;
import db.Request;
import db.Roles;
import db.SectionDef;
import db.Site;
import db.Validation;
import db.View;
import db.ViewDef;
import db.ViewState;
import db.YearFilter;
import db.column.Column;
import db.column.LookupColumn;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import mosaic.Family;
import mosaic.Person;

import web.HTMLWriter;
import web.Table;
import web.Util;

public class MealEventProvider extends EventProvider implements AccountingModule {

/**
 * Account credited by addCredit, which is the only method here that reads it.
 */
@JSONField private String  m_credit_account_id;
/**
 * Invoice account: its id is concatenated into the transaction filters of deleteInvoices and
 * mealHasInvoices, and when it is null init skips registering with Accounting and nightly does no
 * invoicing.
 */
@JSONField private String  m_invoice_account_id;
/**
 * When false, nightly does not invoice, but a single meal can still be invoiced through the
 * "invoices/add" request path.
 */
@JSONField private boolean m_invoice_nightly = true;
/**
 * When false, readEvent hands MealEvent a null workers query instead of m_workers_query.
 */
@JSONField private boolean m_event_text_show_jobs = true;
@JSONField private String  m_print_text;
/**
 * Each age key yields the columns <age>_budget_amount and <age>_price on meal_events and
 * num_<age>s on meal_people; the default arrays below each hold one entry per default age.
 */
@JSONField String[] m_ages = {"adult", "kid", "under_five"};
@JSONField private String[] m_display_names = {"adults (13+)", "kids (5-12)", "under_fives"};
@JSONField private float[] m_budgets = {4, 2, 0};
@JSONField private float[] m_extras = {.4f, .2f, 0};
@JSONField private boolean m_check_for_conflicts;
@JSONField private String[] m_option_columns;  // boolean columns in table, e.g. adult_meal_option, person_attends
@JSONField private String[] m_other_columns;   // float columns in the table, e.g. booster_seats, high_chairs, childcare_cost
/**
 * Chooses whether meal_people rows point at people or at families; in people mode no per-age count
 * columns are created and the meal history filters on people_id.
 */
@JSONField private boolean m_signup_individuals;
/**
 * Each job is an INTEGER column on meal_events holding a worker id, which the history code
 * compares with the family id when m_workers_query's first table is "families" and with the
 * family's people ids otherwise.
 */
@JSONField String[] m_jobs;
Query m_workers_query;
/**
 * Built lazily on the first administrator visit to the accounting pane and reused afterwards.
 */
private ViewDef m_view_def;

public MealEventProvider(String[] jobs, Query workers_query, boolean signup_individuals, Site site) {
  super("Common Meals");
  m_jobs = jobs;
  m_workers_query = workers_query;
  m_signup_individuals = signup_individuals;
  // Events for this provider are read from meal_events.
  m_events_table = "meal_events";
  m_events_have_event = false;
}

protected void addCredit(String families_id, String date, double amount, int meal_event_id, DBConnection db) {
  Accounting.addCredit(m_credit_account_id, families_id, date, "Common Meal", amount, meal_event_id, db);
}

protected void addInvoice(String families_id, String date, double amount, int meal_event_id, DBConnection db) {
  Accounting.addInvoice(m_invoice_account_id, families_id, date, "Common Meal", amount, meal_event_id, db);
}

/**
 * A null id invoices every meal that is not yet invoiced and is dated before CURRENT_DATE-1, so if
 * today is the 10th only meals dated the 8th or earlier qualify. A given id invoices just that
 * meal, whatever its invoiced flag.
 */
protected void addInvoices(String meal_event_id, DBConnection db) {
  float[] prices = new float[m_ages.length];
  // Result columns are id, date, then one <age>_price per age, so the price for age i sits at
  // index i+2 of each row.
  StringBuilder sql = new StringBuilder("SELECT id,to_char(date,'MM/DD/YYYY') AS date");
  for (String age : m_ages)
    sql.append(',').append(age).append("_price");
  sql.append(" FROM meal_events WHERE ");
  if (meal_event_id == null)
    sql.append("NOT invoiced AND date<CURRENT_DATE-1");
  else
    sql.append("id=").append(meal_event_id);
  ArrayList<String[]> meal_events = db.readRows(sql.toString());
  // The builder is reused for the attendee query, and the meal id is appended to it separately for
  // each meal in the loop.
  sql.setLength(0);
  sql.append("SELECT families_id");
  for (String age : m_ages)
    sql.append(',').append("num_").append(age).append('s');
  sql.append(" FROM meal_people WHERE meal_events_id=");
  for (String[] meal_event : meal_events) {
    for (int i = 0, count = prices.length; i < count; ++i)
      prices[i] = (meal_event[i+2] == null ? 0 : Float.parseFloat(meal_event[i+2]));
    ResultSet meal_people = db.select(sql.toString() + meal_event[0]);
    try {
      while (meal_people.next()) {
        double amount = 0;
        // Column 1 is families_id, so num_<age>s for age i is column i+2. For example, an adult
        // price of 4 with 2 adults plus a kid price of 2 with 1 kid gives 10.
        for (int i = 0, count = prices.length; i < count; ++i)
          amount += prices[i] * meal_people.getInt(i+2);
        addInvoice(meal_people.getString(1), meal_event[1], amount, Integer.parseInt(meal_event[0]), db);
      }
      meal_people.getStatement().close();
    }
    catch (SQLException e) {throw new RuntimeException(e);}
    // The flag is set only after every household row has been billed; an SQLException is rethrown
    // before reaching here, leaving the meal unflagged.
    db.update("meal_events", "invoiced=TRUE", "id=" + meal_event[0]);
  }
}

/**
 * Builds the expected column set for meal_events and for meal_people, then calls
 * createMissingColumns and dropExtraColumns against each live table so its columns follow the
 * current ages, jobs and optional columns.
 */
private void adjustTables(DBConnection db) {
  JDBCTable table_def = new JDBCTable()
    .add(new JDBCColumn("date", Types.DATE))
    .add(new JDBCColumn("closed", Types.BOOLEAN))
    .add(new JDBCColumn("max_people", Types.INTEGER))
    .add(new JDBCColumn("menu", Types.VARCHAR, 80))
    .add(new JDBCColumn("_owner_", "people"))
    .add(new JDBCColumn("repeat", Types.VARCHAR, 0))
    .add(new JDBCColumn("end_date", java.sql.Types.DATE))
    .add(new JDBCColumn("start_time", java.sql.Types.TIME))
    .add(new JDBCColumn("invoiced", Types.BOOLEAN));
  for (String age : m_ages) {
    table_def.add(new JDBCColumn(age + "_budget_amount", Types.REAL));
    table_def.add(new JDBCColumn(age + "_price", Types.REAL));
  }
  for (String job : m_jobs)
    table_def.add(new JDBCColumn(job, Types.INTEGER));
  // Option and other columns are optional, and a null array adds no columns.
  if (m_option_columns != null)
    for (String option_column : m_option_columns)
      table_def.add(new JDBCColumn(option_column, Types.BOOLEAN));
  if (m_other_columns != null)
    for (String other_column : m_other_columns)
      table_def.add(new JDBCColumn(other_column, Types.REAL));
  db.getTable(m_events_table, true).createMissingColumns(table_def, db).dropExtraColumns(table_def, db);
  db.createIndex(m_events_table, "date");
  // The single-name columns appear in this class's queries as meal_events_id and as families_id or
  // people_id.
  table_def = new JDBCTable()
    .add(new JDBCColumn("meal_events"))
    .add(new JDBCColumn("dish", Types.VARCHAR, 30))
    .add(new JDBCColumn(m_signup_individuals ? "people" : "families"))
    .add(new JDBCColumn("notes", Types.VARCHAR));
  // Per-age head counts exist only when households sign up, and addInvoices reads these columns.
  if (!m_signup_individuals) for (String age : m_ages)
    table_def.add(new JDBCColumn("num_" + age + "s", Types.INTEGER));
  db.getTable("meal_people", true).createMissingColumns(table_def, db).dropExtraColumns(table_def, db);
}

/**
 * Deletes the invoice transactions on the invoice account whose transactions_id is the meal id,
 * then clears invoiced so the nightly pass can bill the meal again once it is old enough.
 */
void deleteInvoices(String meal_event_id, DBConnection db) {
  db.delete("transactions", "type='Invoice' AND accounts_id=" + m_invoice_account_id + " AND transactions_id=" + meal_event_id);
  db.update("meal_events", "invoiced=false", "id=" + meal_event_id);
}

@Override public String getAccountingLabel() {return m_name;}

public String[] getAges() {return m_ages;}

@Override public String getEventCrumb() {return "meal";}

public String[] getJobs() {return m_jobs;}

@Override
public boolean handleRequest(Request request) throws IOException {
  if ("accounting pane".equals(request.getPathSegment(1))) {
    writeAccountingPane(request);
    return true;
  }
  if ("accounting report".equals(request.getPathSegment(1))) {
    request.site.newView("meal_events list", request).writeComponent();
    return true;
  }
  if ("invoices".equals(request.getPathSegment(2))) {
    String meal_event_id = Validation.getValidKeyValue(request.getPathSegment(1), false);
    if ("add".equals(request.getPathSegment(3))) {
      addInvoices(meal_event_id, request.db);
      return true;
    }
    if ("delete".equals(request.getPathSegment(3))) {
      deleteInvoices(meal_event_id, request.db);
      return true;
    }
  }
  super.handleRequest(request);
  // A save can change ages, jobs or columns, so the tables are adjusted and the three view
  // definitions built by newViewDef are removed to force a rebuild.
  if ("save".equals(request.getParameter("action"))) {
    adjustTables(request.db);
    request.site.removeViewDef(m_name);
    request.site.removeViewDef("meal_events list");
    request.site.removeViewDef("meal_people");
  }
  return true;
}

@Override public boolean hasReport() {return true;}

@Override
public void init(Site site, DBConnection db) {
  adjustTables(db);
  add(this);
  Roles.addRole("cm account manager", db);
  if (m_invoice_account_id != null)
    ((Accounting)site.getModule("Accounting")).addModule(this);
}

/**
 * True when at least one invoice transaction on the invoice account carries this meal id.
 */
boolean mealHasInvoices(String meal_event_id, DBConnection db) {
  return db.rowExists("transactions", "type='Invoice' AND accounts_id=" + m_invoice_account_id + " AND transactions_id=" + meal_event_id);
}

@Override
public ViewDef newViewDef(String name, final Site site) {
  if (name.equals(m_name))
    return new MealViewDef(name, m_option_columns, m_other_columns, m_workers_query, m_jobs, m_ages, m_display_names, m_budgets, m_extras, m_check_for_conflicts, m_signup_individuals, m_print_text, site);
  if (name.equals("meal_events list")) {
    // This is the same MealViewDef as the calendar view, limited by a year filter and tabbed by
    // month starting with the last tab.
    ViewDef view_def = new MealViewDef(name, m_option_columns, m_other_columns, m_workers_query, m_jobs, m_ages, m_display_names, m_budgets, m_extras, m_check_for_conflicts, m_signup_individuals, m_print_text, site)
      .addFeature(new YearFilter("meal_events"))
      .setDefaultOrderBy("date")
      .setSectionDef(new SectionDef("date", SectionDef.Type.TABS, new OrderBy("date")).setOnlyMonthsForDates(true).setStartWithLast(true))
      .setFrom("meal_events");
    try {
      // Each column is cloned, given totals, and set back in place of the one the view definition
      // already held.
      for (String age : m_ages)
        view_def.setColumn(((Column)view_def.getColumn("num_" + age + "s").clone()).setTotal(true, false));
      view_def.setColumn(((Column)view_def.getColumn("total").clone()).setTotal(true, true));
      view_def.setColumn(((Column)view_def.getColumn("total budget").clone()).setTotal(true, true));
    }
    catch (CloneNotSupportedException e) {throw new RuntimeException(e);}
    return view_def;
  }
  if (name.equals("meal_people"))
    return new MealPeopleViewDef(m_signup_individuals, m_ages, m_display_names, site);
  if (name.equals("meal history")) {
    // A left join, so a meal with no signups still appears as one row with null meal_people
    // columns; writeMealHistory supplies the WHERE clause.
    ViewDef view_def = new ViewDef(name);
    view_def.setAccessPolicy(new AccessPolicy(false, false, false, false));
    view_def.setFrom("meal_events LEFT JOIN meal_people ON meal_people.meal_events_id=meal_events.id");
    view_def.setRecordName("Meal");
    view_def.setSectionDef(new SectionDef("date", SectionDef.Type.TABS, new OrderBy("date", false)).setOnlyYearsForDates(true).setStartWithLast(true));
    ArrayList<String> column_names = new ArrayList<String>();
    column_names.add("date");
    column_names.add("menu");
    column_names.add("jobs");
    for (String age : m_ages)
      column_names.add("num_" + age + "s");
    column_names.add("cost");
    view_def.setColumnNamesTable(column_names.toArray(new String[column_names.size()]));
    view_def.setColumn(new Column("cost") {
      @Override
      public double getDouble(View view, Request request) {
        // Sums price times head count over the ages for this row; for example, an adult price of 4
        // with 2 adults and a kid price of 2 with 3 kids gives 14.
        double cost = 0;
        for (String age : m_ages)
          cost += view.data().getDouble(age + "_price") *  view.data().getDouble("num_" + age + "s");
        return cost;
      }

      @Override
      public boolean writeValue(View view, Map<String,Object> data, Request request) throws IOException {
        request.writer.writeCurrency(getDouble(view, request));
        return true;
      }
    }.setAlign("right")
       .setTotal(true, true));
    view_def.setColumn(new Column("jobs") {
      @Override
      public double getDouble(View view, Request request) {
        // Counts this user's household's jobs on the meal: one if any family member is _owner_,
        // plus one for each job column holding the family id or a member's id. A family that
        // cooked and filled two job slots scores 3.
        double num = 0;
        boolean workers_are_families = m_workers_query.getFirstTable().equals("families");
        Family family = ((Person)request.getUser()).getFamily();
        String[] family_members = family.getPeopleIds().split(",");
          if (Util.indexOf(family_members, view.data().getString("_owner_")) != -1)  // cooking the meal counts as a job
          ++num;
        for (String job : m_jobs)
          if (workers_are_families) {
            if (family.getId().equals(view.data().getString(job)))
              ++num;
          }
          else
            if (Util.indexOf(family_members, view.data().getString(job)) != -1)
              ++num;
        return num;
      }

      @Override
      public boolean writeValue(View view, Map<String,Object> data, Request request) throws IOException {
        // Lists the same matches by name, "cook" first, then job names with underscores shown as
        // spaces, separated by commas, as in "cook, dish washer"; it returns false and writes
        // nothing when there are no matches.
        StringBuilder jobs = new StringBuilder();
        boolean workers_are_families = m_workers_query.getFirstTable().equals("families");
        Family family = ((Person)request.getUser()).getFamily();
        String[] family_members = family.getPeopleIds().split(",");
        if (Util.indexOf(family_members, view.data().getString("_owner_")) != -1)  // cooking the meal counts as a job
          jobs.append("cook");
        for (String job : m_jobs)
          if (workers_are_families) {
            if (family.getId().equals(view.data().getString(job))) {
              if (jobs.length() > 0)
                jobs.append(", ");
              jobs.append(job.replaceAll("_", " "));
            }
          }
          else
            if (Util.indexOf(family_members, view.data().getString(job)) != -1) {
              if (jobs.length() > 0)
                jobs.append(", ");
              jobs.append(job.replaceAll("_", " "));
            }
        if (jobs.length() > 0) {
          request.writer.write(jobs.toString());
          return true;
        }
        return false;
      }
    }.setTotal(true, false));
    return view_def;
  }
  return super.newViewDef(name, site);
}

@Override
public void nightly(Site site, DBConnection db) {
  // Bills every eligible meal that is not yet invoiced, and only when nightly invoicing is on and
  // an invoice account is set.
  if (m_invoice_nightly && m_invoice_account_id != null)
    addInvoices(null, db);
}

@Override protected Event readEvent(ResultSet rs, Set<String> categories, Set<String> locations, Request request) {
  return new MealEvent(this, rs, (m_event_text_show_jobs ? m_workers_query : null), request);
}

private void writeAccountingPane(Request request) throws IOException {
  // Writes one row of table cells. Administrators get the invoice list and a quick-edit meal event
  // list showing invoiced; every user gets a monthly Common Meals calendar.
  HTMLWriter writer = request.writer;
  Table table = (Table)new Table(writer).addStyle("padding", "20px");
  if (request.getUser().isAdministrator()) {
    writer.setAttribute("valign", "top");
    table.td();
    // The invoice filter uses the account looked up by the name "Common Meals Income" rather than
    // m_invoice_account_id.
    ViewState.setBaseFilter("invoices", "type='Invoice' AND accounts_id=" + request.db.lookupString("accounts", "id", "name='Common Meals Income'"), request);
    request.site.newView("invoices", request).writeComponent();
    writer.setAttribute("valign", "top");
    table.td();
    if (m_view_def == null)
      m_view_def = newPrivateViewDef("meal_events", request.site)
        .addFeature(new YearFilter("meal_events"))
        .setAllowQuickEdit(true)
        .setDefaultOrderBy("date")
        .setRecordName("Event")
        .setColumn(new LookupColumn("_owner_", "people", "first,last"))
        .setColumnNamesTable(new String[] {"date", "_owner_", "invoiced"});
    m_view_def.newView(request).writeComponent();
  }
  writer.setAttribute("valign", "top");
  table.td();
  // The calendar state is created once per session under a fixed key and reused on later requests.
  if (request.getSessionAttribute("CalendarState:Accounting Common Meals") == null) {
    CalendarState state = new CalendarState("Accounting Common Meals", EventProvider.getInstance("Common Meals", request.site), request);
    request.setSessionAttribute("CalendarState:Accounting Common Meals", state);
  }
  CalendarView.getInstance("Common Meals", "Accounting Common Meals", CalendarView.View.MONTH, request).writeComponent(request);
  table.close();
}

public void writeMealHistory(Request request) throws IOException {
  // Builds the WHERE clause for "meal history". A row is kept when it is the user's (or
  // household's) signup row, or the meal has no signups, and the meal was cooked by the family,
  // worked by a member, or signed up for. With person workers, people 3 and 4, family 7 and a
  // cleanup job, this gives (families_id=7 OR families_id IS NULL) AND (_owner_ IN(3,4) OR cleanup
  // IN(3,4) OR families_id=7).
  Person user = (Person)request.getUser();
  StringBuilder where = new StringBuilder();
  if (m_signup_individuals)
    where.append("(people_id=").append(user.getId()).append(" OR people_id IS NULL)");
  else
    where.append("(families_id=").append(user.getFamily().getId()).append(" OR families_id IS NULL)");
  where.append(" AND (_owner_ IN(").append(user.getFamily().getPeopleIds()).append(')');
  boolean workers_are_families = m_workers_query.getFirstTable().equals("families");
  for (String job : m_jobs) {
    where.append(" OR ").append(job);
    if (workers_are_families)
      where.append('=').append(user.getFamily().getId());
    else
      where.append(" IN(").append(user.getFamily().getPeopleIds()).append(')');
  }
  if (m_signup_individuals)
    where.append(" OR people_id=").append(user.getId());
  else
    where.append(" OR families_id=").append(user.getFamily().getId());
  where.append(')');
  request.site.newView("meal history", request)
    .setWhere(where.toString())
    .writeComponent();
}

}
