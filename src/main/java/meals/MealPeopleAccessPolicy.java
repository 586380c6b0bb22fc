/*
 * Decides the add, edit and delete buttons on the meal attendee list. Each check allows
 * administrators and "cm account manager" holders first, then users whose session iscook is true.
 * It then refuses when ismealclosed is true. Past these checks, per-row buttons need the row's
 * household to be the user's, and adding needs the user's household to have no row for this meal
 * yet. Both session attributes are cast and unboxed directly, so they must be set before any check
 * runs.
 */
package meals;

import db.AccessPolicy;
import db.Request;
import db.View;
import db.ViewState;

public class MealPeopleAccessPolicy extends AccessPolicy {

public MealPeopleAccessPolicy() {
  super(true, true, true, false);
}

@Override
public boolean showAddButton(View view, Request request) {
  if (request.isUserAdministrator() || request.userHasRole("cm account manager"))
    return true;
  if ((Boolean)request.getSessionAttribute("iscook"))
    return true;
  if ((Boolean)request.getSessionAttribute("ismealclosed"))
    return false;
  // The meal id is the key value of the parent view's state, reached through the "one" side of
  // this view's relationship.
  String meal_id = request.getState(ViewState.class, view.getRelationship().one.getViewDef().getName()).key_value;
  // Quotes in the username are doubled inside the SQL literal, and the user's families_id is
  // looked up from people by that username.
  return !request.db.rowExists("meal_people", "meal_events_id=" + meal_id + " AND families_id=" + request.db.lookupString("people", "families_id", "user_name='" + request.getUser().getUsername().replace("'", "''") + "'"));
}

@Override
public boolean showDeleteButtonForRow(View view, Request request) {
  if (request.isUserAdministrator() || request.userHasRole("cm account manager"))
    return true;
  if ((Boolean)request.getSessionAttribute("iscook"))
    return true;
  if ((Boolean)request.getSessionAttribute("ismealclosed"))
    return false;
  // The row counts as the user's own when some person with the user's username has the row's
  // families_id.
  return request.db.rowExists("people", "families_id=" + view.data().getString("families_id") + " AND user_name='" + request.getUser().getUsername().replace("'", "''") + "'");
}

@Override
public boolean showDeleteButtons(Request request) {
  if (request.isUserAdministrator() || request.userHasRole("cm account manager"))
    return true;
  if ((Boolean)request.getSessionAttribute("iscook"))
    return true;
  return !(Boolean)request.getSessionAttribute("ismealclosed");
}

@Override
public boolean showEditButtonForRow(View view, Request request) {
  if (request.isUserAdministrator() || request.userHasRole("cm account manager"))
    return true;
  if ((Boolean)request.getSessionAttribute("iscook"))
    return true;
  if ((Boolean)request.getSessionAttribute("ismealclosed"))
    return false;
  return request.db.rowExists("people", "families_id=" + view.data().getString("families_id") + " AND user_name='" + request.getUser().getUsername().replace("'", "''") + "'");
}

@Override
public boolean showEditButtons(Request request) {
  if (request.isUserAdministrator() || request.userHasRole("cm account manager"))
    return true;
  if ((Boolean)request.getSessionAttribute("iscook"))
    return true;
  return !(Boolean)request.getSessionAttribute("ismealclosed");
}

}
