/*
 * Tests the meal history page, the eating/work ratio on the sign-up form, and module settings that
 * add or drop columns and survive a restart. Each test builds meals and sign-ups with the SiteTest
 * helpers, then checks fragments of the returned HTML or the schema. Tests in this class share one
 * schema, so each one checks only its own meals.
 */
package meals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HistoryTest extends SiteTest {
  @Test
  void theHistoryListsTheMealsTheHouseholdAteOrWorked() throws Exception {
    // Meals added by addMeal default to _owner_=1 as cook, so bob's history lists this meal under
    // the cook job.
    String ate = addMeal("1/5/2021", "menu=pasta", "adult_price=4", "kid_price=2");
    // Person 3 cooks this meal and household 1 assists, so it appears with the assist job.
    String worked = addMeal("1/6/2021", "menu=rice", "_owner_=3", "assist=1");
    String other = addMeal("1/7/2021", "menu=beans", "_owner_=3");
    signUp("ann", ate, "families_id=1", "num_adults=1", "num_kids=2");
    // Only household 2 signs up here and household 1 holds no job, so this meal must stay out of
    // the history checked below.
    signUp("ann", other, "families_id=2", "num_adults=1");
    String history = get("bob", "/meal history");
    // The cost 8.00 is 1 adult at 4 plus 2 kids at 2.
    assertTrue(history.contains("<td>2021-01-05</td><td>pasta</td><td>cook</td><td>1</td><td>2</td><td></td><td>8.00</td>"));
    assertTrue(history.contains("<td>2021-01-06</td><td>rice</td><td>assist</td>"));
    // The totals row shows 2 in the job column, which matches the two meals worked, and 8.00 as
    // the only eating cost.
    assertTrue(history.contains("<tr class=\"totals\"><td></td><td></td><td>2</td><td></td><td></td><td></td><td>8.00</td>"));
    assertFalse(history.contains("beans"));
  }

  @Test
  void theSignUpFormShowsTheEatingWorkRatio() throws Exception {
    sql("INSERT INTO _settings_ (name, value) VALUES ('meal work ratio', '2')");
    String family = sql("INSERT INTO families (name) VALUES ('Lee') RETURNING id");
    String person = sql("INSERT INTO people (first, last, user_name, families_id) VALUES ('Lou', 'Lee', 'lou', " + family + ") RETURNING id");
    // The module settings are saved once before any meal is added for this household.
    post("ann", "/Common Meals", "action=save");
    String id = addMeal("2/5/2031");
    get("lou", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id);
    String[] add_form = {"db_mode=ADD_FORM", "db_relationship=Common Meals"};
    assertTrue(get("lou", "/Views/meal_people", add_form).contains("<th>adult eating/work ratio</th><td>never worked or eaten<div"));
    signUp("ann", id, "families_id=" + family, "num_adults=3");
    // Three adult meals and no work give no ratio yet, so the form shows the two counts instead.
    assertTrue(get("lou", "/Views/meal_people", add_form).contains("# adult meals: 3, times worked: 0"));
    addMeal("2/6/2031", "_owner_=" + person);
    addMeal("2/7/2031", "cleanup=" + family);
    // Lou cooking one meal and the household cleaning another make 2 times worked, and 3 adult
    // meals divided by 2 gives 1.5.
    assertTrue(get("lou", "/Views/meal_people", add_form).contains("ratio</th><td>1.5<div"));
    sql("UPDATE families SET meal_work_exempt=true WHERE id=" + family);
    // With the household marked exempt, the ratio row disappears from the form.
    assertFalse(get("lou", "/Views/meal_people", add_form).contains("ratio"));
  }

  @Test
  void savedSettingsChangeTheTablesAndFormAndOutlastARestart() throws Exception {
    post("ann", "/Common Meals", "action=save", "option_columns=[\"vegetarian_option\"]", "other_columns=[\"booster_seats\"]", "jobs=[\"assist\",\"cleanup\",\"setup\"]");
    String columns = "SELECT string_agg(column_name, ',' ORDER BY column_name) FROM information_schema.columns WHERE table_schema='meals_test' AND table_name='meal_events' AND column_name IN ('actual_cost','booster_seats','setup','vegetarian_option')";
    // After the first save, actual_cost is absent and the three columns just named exist.
    assertEquals("booster_seats,setup,vegetarian_option", sql(columns));
    String form = get("ann", "/Views/Common Meals", "db_mode=ADD_FORM", "date=3/5/2031");
    assertTrue(form.contains("name=\"vegetarian_option\" value=\"true\"") && form.contains("<select name=\"setup\">") && form.contains("<input name=\"booster_seats\""));
    restart();
    // This save names only other_columns, so booster_seats is dropped and actual_cost is added.
    // The jobs and option columns saved before the restart remain.
    post("ann", "/Common Meals", "action=save", "other_columns=[\"actual_cost\"]");
    assertEquals("actual_cost,setup,vegetarian_option", sql(columns));
  }
}
