/*
 * Checks the per-person sign-up mode, where a sign-up names a person rather than a household. The
 * one-opening case fills the meal and refuses the next person.
 */
package meals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IndividualsTest extends SiteTest {
  @BeforeAll
  static void signUpIndividuals() throws Exception {
    // The module JSON is written before restart so that the site starts with individual sign-ups
    // turned on.
    sql("INSERT INTO _modules_ (name, json) VALUES ('Common Meals', '{\"signup_individuals\":true}')");
    restart();
  }

  @Test
  void aPersonTakesTheOnlyOpening() throws Exception {
    String id = addMeal("5/6/2030", "max_people=1");
    assertEquals(200, signUp("cal", id, "people_id=3").statusCode());
    assertTrue(signUp("bob", id, "people_id=2").body().startsWith("There aren't any openings available"));
    // The result joins the one signed-up person id with the meal's closed flag, so "3,true" shows
    // that only cal's sign-up was kept and that it closed the meal.
    assertEquals("3,true", sql("SELECT string_agg(people_id::text, ',') || ',' || (SELECT closed FROM meal_events WHERE id=" + id + ") FROM meal_people"));
  }
}
