/*
 * Tests adding, announcing, refusing, listing, editing and conflict-checking meals through the
 * Common Meals views and calendar. Mail is checked in m_mail, which captures standard output.
 */
package meals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class MealTest extends SiteTest {
  @Test
  void addAMealAndAnnounceIt() throws Exception {
    // These settings supply the announcement address and the start time the add form fills in.
    sql("INSERT INTO _settings_ (name, value) VALUES ('common meal announce email', 'all@example.org'), ('common meal default start time', '18:30')");
    String form = get("ann", "/Views/Common Meals", "db_mode=ADD_FORM", "date=6/2/2030");
    assertTrue(form.contains("name=\"date\" value=\"6/2/2030\"") && form.contains("name=\"start_time\" value=\"18:30\""));
    // The add form offers 4.40 and 2.20 as prices, which is what the update price control works
    // with.
    assertTrue(form.contains("name=\"adult_price\" value=\"4.40\"") && form.contains("name=\"kid_price\" value=\"2.20\"") && form.contains("update price"));
    // The cook select preselects the signed-in person, and the cleanup select starts with an empty
    // option.
    assertTrue(form.contains("<option value=\"1\" selected>Ann Smith</option>") && form.contains("<select name=\"cleanup\"><option value=\"\"></option><option value=\"2\">Jones</option>"));
    String id = addMeal("6/2/2030", "start_time=18:30", "menu=curry & rice");
    // The menu is stored as typed, ampersand included. The announcement below escapes it as &amp;.
    assertEquals("curry & rice", sql("SELECT menu FROM meal_events WHERE id=" + id));
    assertTrue(m_mail.toString().contains("Sunday, June 2, 2030</td></tr><tr><th>time:</th><td>18:30</td></tr><tr><th>menu:</th><td>curry &amp; rice</td></tr><tr><th>cook:</th><td>Ann Smith"));
  }

  @Test
  void aMealWithoutMenuIsRefused() throws Exception {
    String count = sql("SELECT count(*) FROM meal_events");
    HttpResponse<String> response = post("ann", "/Views/Common Meals", "db_mode=ADD_FORM", "date=6/3/2030", "menu=");
    assertEquals(400, response.statusCode());
    // An empty menu gives 400 with this message, and the unchanged count shows no row was
    // inserted.
    assertEquals("menu is required", response.body());
    assertEquals(count, sql("SELECT count(*) FROM meal_events"));
  }

  @Test
  void theCalendarListsEachMealsText() throws Exception {
    addMeal("7/4/2030", "menu=tacos <b>hot</b>", "assist=2", "closed=true");
    addMeal("7/5/2030", "menu=Potluck & picnic");
    addMeal("7/6/2030", "menu=eating circle at 5");
    String calendar = get("cal", "/Common Meals", "date=7/1/2030");
    // Menu markup is escaped, and the cook, the assist household and a closed marker follow on
    // separate lines.
    assertTrue(calendar.contains("tacos &lt;b&gt;hot&lt;/b&gt;<br /><span style=\"color:grey\">cook: </span>Ann Smith<br /><span style=\"color:grey\">assist: </span>Jones<br />- closed -"));
    // These two meals must appear on the calendar as bare event divs.
    assertTrue(calendar.contains("<div class=\"event\">Potluck &amp; picnic</div>") && calendar.contains("<div class=\"event\">eating circle at 5</div>"));
    // The August page leaves out the July meal.
    assertFalse(get("cal", "/Common Meals", "date=8/1/2030").contains("tacos"));
  }

  @Test
  void theCookOpensAndEditsAMealAndOthersReadIt() throws Exception {
    String id = addMeal("6/4/2030", "adult_price=4.40", "adult_budget_amount=4");
    signUp("cal", id, "num_adults=2");
    String form = get("ann", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id);
    // The cook gets an editable menu and a people count by age group.
    assertTrue(form.contains("<input name=\"menu\" value=\"soup\">") && form.contains("adults (13+): 2, kids (5-12): 0, under_fives: 0, total: 2"));
    // 2 adults at 4.40 give the 8.80 total, and an adult budget of 4 times 2 gives 8.00.
    assertTrue(form.contains("<th>total</th><td>8.80</td>") && form.contains("<th>total cook's budget</th><td>8.00</td>") && form.contains("<td>Jones</td><td>2</td>"));
    assertEquals(200, post("ann", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id, "menu=stew").statusCode());
    assertEquals("stew", sql("SELECT menu FROM meal_events WHERE id=" + id));
    form = get("cal", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id);
    assertTrue(form.contains("<th>menu</th><td>stew</td>") && form.contains("<th>cook</th><td>Ann Smith</td>"));
    // Someone other than the cook sees the menu as plain text and no money rows.
    assertFalse(form.contains("name=\"menu\"") || form.contains("cook's budget") || form.contains("<th>total</th>"));
  }

  @Test
  void theAddFormWarnsOfACommonHouseEvent() throws Exception {
    post("ann", "/Common Meals", "action=save", "check_for_conflicts=true");
    // Only the event at location 5 is expected to trigger the warning; location 4 and a date with
    // no event give none.
    sql("INSERT INTO main_calendar_events (date, event, locations_id) VALUES ('2030-9-3', 'party', 5), ('2030-9-4', 'hike', 4)");
    assertTrue(get("ann", "/Views/Common Meals", "db_mode=ADD_FORM", "date=9/3/2030").contains("dialog_alert("));
    assertFalse(get("ann", "/Views/Common Meals", "db_mode=ADD_FORM", "date=9/4/2030").contains("dialog_alert("));
    assertFalse(get("ann", "/Views/Common Meals", "db_mode=ADD_FORM", "date=9/5/2030").contains("dialog_alert("));
  }
}
