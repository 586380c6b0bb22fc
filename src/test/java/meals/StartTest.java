/*
 * Checks that starting the site creates the meal tables, a date index and the account manager
 * role, and that a restart leaves them as they are.
 */
package meals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends SiteTest {
  static String columns(String table) throws Exception {
    // Gives a table's column names sorted and joined with commas, or null if the table does not
    // exist.
    return sql("SELECT string_agg(column_name, ',' ORDER BY column_name) FROM information_schema.columns WHERE table_schema='meals_test' AND table_name='" + table + "'");
  }

  @Test
  void startMakesTheMealTablesAndRoleAndRestartChangesNothing() throws Exception {
    assertEquals("_owner_,adult_budget_amount,adult_price,assist,cleanup,closed,date,end_date,id,invoiced,kid_budget_amount,kid_price,max_people,menu,repeat,start_time,under_five_budget_amount,under_five_price", columns("meal_events"));
    assertEquals("dish,families_id,id,meal_events_id,notes,num_adults,num_kids,num_under_fives", columns("meal_people"));
    // The only index on meal_events other than its primary key is on date.
    assertTrue(sql("SELECT indexdef FROM pg_indexes WHERE schemaname='meals_test' AND tablename='meal_events' AND indexname<>'meal_events_pkey'").endsWith("(date)"));
    assertTrue(get("ann", "/Common Meals").contains("<h2>Common Meals: "));
    restart();
    assertEquals("dish,families_id,id,meal_events_id,notes,num_adults,num_kids,num_under_fives", columns("meal_people"));
    // After the restart the role exists exactly once, so starting again did not add it a second
    // time.
    assertEquals("1", sql("SELECT count(*) FROM _roles_ WHERE role='cm account manager'"));
  }
}
