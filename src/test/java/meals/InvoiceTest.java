/*
 * Tests invoicing: the nightly run, invoicing and deleting one meal's invoices, replacing invoices
 * and crediting the cook when actual_cost changes, and the accounting report. The module is
 * configured with invoice account 1, credit account 2 and an actual_cost column before the site
 * restarts.
 */
package meals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InvoiceTest extends SiteTest {
  @BeforeAll
  static void setAccounts() throws Exception {
    // The settings must be in _modules_ before restart so that the started site reads these
    // accounts and the extra column.
    sql("INSERT INTO _modules_ (name, json) VALUES ('Common Meals', '{\"invoice_account_id\":\"1\",\"credit_account_id\":\"2\",\"other_columns\":[\"actual_cost\"]}')");
    restart();
  }

  static String invoices(String meal_id) throws Exception {
    // Gives a list like "2:11.00" (household:amount) of a meal's invoices on account 1, ordered by
    // id. It returns null when there are none, because string_agg over no rows is null.
    return sql("SELECT string_agg(families_id || ':' || to_char(amount, 'FM990.00'), ',' ORDER BY id) FROM transactions WHERE type='Invoice' AND accounts_id=1 AND transactions_id=" + meal_id);
  }

  @Test
  void nightlyInvoicesEachPastMealOnce() throws Exception {
    String past = addMeal("1/5/2020", "adult_price=4.40", "kid_price=2.20");
    String future = addMeal("1/5/2031");
    signUp("ann", past, "families_id=2", "num_adults=2", "num_kids=1");
    signUp("ann", future, "families_id=2", "num_adults=2");
    get("ann", "/nightly");
    get("ann", "/nightly");
    // 2 adults at 4.40 plus 1 kid at 2.20 gives 11.00 for household 2.
    assertEquals("2:11.00", invoices(past));
    // Only the past meal is marked invoiced; the future meal is left alone.
    assertEquals("t,f", sql("SELECT string_agg(invoiced::text, ',' ORDER BY id) FROM meal_events WHERE id IN (" + past + "," + future + ")").replace("true", "t").replace("false", "f"));
    post("ann", "/Common Meals", "action=save", "invoice_nightly=false");
    String other = addMeal("1/6/2020", "adult_price=4");
    signUp("ann", other, "families_id=1", "num_adults=1");
    get("ann", "/nightly");
    post("ann", "/Common Meals", "action=save", "invoice_nightly=true");
    // With invoice_nightly off, the nightly run skipped this meal. Turning it back on does not
    // invoice the meal by itself.
    assertEquals(null, invoices(other));
  }

  @Test
  void invoiceOneMealAndDeleteItsInvoices() throws Exception {
    String id = addMeal("2/5/2031", "adult_price=5");
    signUp("ann", id, "families_id=1", "num_adults=1");
    assertEquals(200, post("ann", "/Common Meals/" + id + "/invoices/add").statusCode());
    assertEquals("1:5.00", invoices(id));
    // A malformed meal id gives 400 and leaves the existing invoice in place.
    assertEquals(400, post("ann", "/Common Meals/" + id + "x/invoices/delete").statusCode());
    assertEquals("1:5.00", invoices(id));
    post("ann", "/Common Meals/" + id + "/invoices/delete");
    assertEquals(null, invoices(id));
    assertEquals("f", sql("SELECT invoiced FROM meal_events WHERE id=" + id));
  }

  @Test
  void aChangedActualCostReplacesTheInvoicesAndCreditsTheCook() throws Exception {
    String id = addMeal("3/5/2020", "adult_price=4");
    signUp("ann", id, "families_id=2", "num_adults=3");
    post("ann", "/Common Meals/" + id + "/invoices/add");
    String[] edit = {"db_mode=EDIT_FORM", "db_key_value=" + id, "date=3/5/2020", "_owner_=1", "menu=soup", "actual_cost=25.5"};
    post("ann", "/Views/Common Meals", edit);
    // The invoice is replaced, not added to: 3 adults at 4 still give 12.00.
    assertEquals("2:12.00", invoices(id));
    // The actual cost of 25.50 is credited to household 1 on account 2.
    assertEquals("1:2:25.50", sql("SELECT families_id || ':' || accounts_id || ':' || to_char(amount, 'FM990.00') FROM transactions WHERE type='Credit' AND transactions_id=" + id));
    String transactions = sql("SELECT string_agg(id::text, ',') FROM transactions");
    post("ann", "/Views/Common Meals", edit);
    // Posting the same edit again leaves the transaction ids unchanged, so an unchanged cost
    // creates no new rows.
    assertEquals(transactions, sql("SELECT string_agg(id::text, ',') FROM transactions"));
  }

  @Test
  void theReportTotalsTheMeals() throws Exception {
    String id = addMeal("4/5/2031", "adult_price=3", "kid_price=1", "adult_budget_amount=2");
    signUp("ann", id, "families_id=2", "num_adults=2", "num_kids=3");
    String report = get("ann", "/Common Meals/accounting report");
    // The row has 2 adults, 3 kids and 0 under-fives. 9.00 is 2 at 3 plus 3 at 1, and 4.00 is the
    // adult budget of 2 times 2 adults.
    assertTrue(report.contains("<td>2031-04-05</td><td></td><td>soup</td><td>Ann Smith</td><td>2</td><td>3</td><td>0</td><td>9.00</td><td>4.00</td>"));
    // The expected totals are computed from every meal_people row, because earlier tests in this
    // class share the schema.
    String totals = sql("SELECT sum(num_adults) || '</td><td>' || sum(num_kids) || '</td><td>0</td><td>' || to_char(sum(coalesce(num_adults * adult_price, 0) + coalesce(num_kids * kid_price, 0)), 'FM990.00') FROM meal_people JOIN meal_events ON meal_events.id=meal_events_id");
    assertTrue(report.contains("<tr class=\"totals\"><td></td><td></td><td></td><td></td><td>" + totals), report);
  }
}
