/*
 * Tests household sign-ups: the form, the limit on openings, closing a full meal with mail to the
 * cook, and the add and edit links.
 */
package meals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class SignUpTest extends SiteTest {
  @Test
  void aHouseholdSignsUpForAMeal() throws Exception {
    // The cal user's household is Jones, household 2, as the sign-up row below shows.
    String id = addMeal("5/6/2030", "adult_price=4", "kid_price=2");
    get("cal", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id);
    String form = get("cal", "/Views/meal_people", "db_mode=ADD_FORM", "db_relationship=Common Meals");
    assertTrue(form.contains("<th>household</th><td>Jones</td>") && form.contains("<th>kids (5-12)</th><td><input name=\"num_kids\""));
    assertEquals(200, post("cal", "/Views/meal_people", "db_mode=ADD_FORM", "db_relationship=Common Meals", "num_adults=2", "num_kids=1", "notes=no nuts").statusCode());
    assertEquals(id + ",2", sql("SELECT meal_events_id || ',' || families_id FROM meal_people WHERE notes='no nuts'"));
    form = get("cal", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id);
    // The edit form lists the sign-up with its notes and a total of 3 people.
    assertTrue(form.contains("<td>Jones</td><td>2</td><td>1</td><td></td><td>no nuts</td>") && form.contains("total: 3"));
    // 2 adults at 4 plus 1 kid at 2 give 10.00 for the cook.
    assertTrue(get("ann", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id).contains("<th>total</th><td>10.00</td>"));
  }

  @Test
  void aSignUpPastTheOpeningsIsRefused() throws Exception {
    String id = addMeal("5/7/2030", "max_people=4");
    assertEquals(200, signUp("ann", id, "families_id=1", "num_adults=2").statusCode());
    // After 2 of 4 places are taken, 3 more are refused and the message gives the 2 left.
    HttpResponse<String> response = signUp("cal", id, "num_adults=3");
    assertEquals(400, response.statusCode());
    assertTrue(response.body().startsWith("There are only 2 openings available"));
    assertEquals(200, signUp("cal", id, "num_adults=1").statusCode());
    // With 3 taken, asking for 2 gets the singular message.
    assertTrue(signUp("cal", id, "num_adults=2").body().startsWith("There is only one opening available"));
    String sign_up = sql("SELECT id FROM meal_people WHERE families_id=2");
    // Raising cal's own sign-up from 1 to 2 is allowed even though only one opening was left,
    // bringing the meal to 4.
    assertEquals(200, post("cal", "/Views/meal_people", "db_mode=EDIT_FORM", "db_key_value=" + sign_up, "num_adults=2").statusCode());
    assertTrue(signUp("ann", id, "families_id=1", "num_adults=1").body().startsWith("There aren't any openings available"));
    // The refused sign-ups added nothing: 2 from ann and 2 from cal.
    assertEquals("4", sql("SELECT sum(num_adults) FROM meal_people WHERE meal_events_id=" + id));
  }

  @Test
  void theSignUpThatFillsTheMealClosesIt() throws Exception {
    String id = addMeal("5/8/2030", "max_people=3", "menu=chili");
    signUp("cal", id, "num_adults=2");
    // 2 of 3 places taken leave the meal open with no mail.
    assertEquals("f", sql("SELECT closed FROM meal_events WHERE id=" + id));
    assertFalse(m_mail.toString().contains("meal closed"));
    signUp("bob", id, "num_kids=1");
    assertEquals("t", sql("SELECT closed FROM meal_events WHERE id=" + id));
    // Bob's kid makes 3, which closes the meal and mails the cook with the count and menu.
    assertTrue(m_mail.toString().contains("mail to: ann@example.org\nsubject: meal closed\n3 people have signed up for your meal (chili)"));
    String no_menu = addMeal("5/10/2030", "max_people=1");
    sql("UPDATE meal_events SET menu=NULL WHERE id=" + no_menu);
    signUp("cal", no_menu, "num_adults=1");
    // A meal with a NULL menu still closes when it fills.
    assertEquals("t", sql("SELECT closed FROM meal_events WHERE id=" + no_menu));
  }

  @Test
  void theAddLinkIsHiddenOnceTheHouseholdHasSignedUp() throws Exception {
    String id = addMeal("5/9/2030");
    assertTrue(get("cal", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id).contains("sign up for meal</a>"));
    signUp("cal", id, "num_adults=1");
    String form = get("cal", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id);
    // Once the household has signed up, the sign-up link gives way to an edit link for its own
    // sign-up.
    assertFalse(form.contains("sign up for meal</a>"));
    assertTrue(form.contains(">edit</a>"));
    // Bob is not in cal's household, so he gets no edit link.
    assertFalse(get("bob", "/Views/Common Meals", "db_mode=EDIT_FORM", "db_key_value=" + id).contains(">edit</a>"));
  }
}
