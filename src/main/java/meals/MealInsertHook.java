/*
 * After a meal row is inserted, emails an HTML announcement to the address in the "common meal
 * announce email" setting. The message lists the date, time, optional menu and cook, and ends with
 * a link to the new meal on the Common Meals calendar. Nothing is sent when the setting is absent.
 * beforeInsert always returns true and insert always returns false.
 */
package meals;

import db.InsertHook;
import db.NameValuePairs;
import db.Request;

import email.Mail;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.owasp.encoder.Encode;

public class MealInsertHook implements InsertHook {

@Override
public void afterInsert(NameValuePairs name_value_pairs, int row_id, Request request) {
  String address = request.site.getSettings().getString("common meal announce email");
  if (address == null)
    return;
  final StringBuilder message = new StringBuilder("<p>A meal has been added to the common meal calendar with the following details:</p>"
    + "<table border=\"0\" padding=\"2px\"><tr><th>date:</th><td>");
  try {
    // Dates arrive as M/d/yyyy and are rewritten with the weekday and the full month name; if
    // parsing fails the error is printed and the date cell stays empty.
    DateFormat df = new SimpleDateFormat("M/d/yyyy");
    Date date = df.parse(name_value_pairs.getString("date"));
    df = new SimpleDateFormat("EEEE, MMMM d, yyyy");
    message.append(df.format(date));
  }
  catch (ParseException e) {System.out.println(e);}
  message.append("</td></tr><tr><th>time:</th><td>");
  message.append(name_value_pairs.getString("start_time"));
  String menu = name_value_pairs.getString("menu");
  if (menu != null && menu.length() > 0)
    message.append("</td></tr><tr><th>menu:</th><td>").append(Encode.forHtml(menu));
  message.append("</td></tr><tr><th>cook:</th><td>").append(request.site.lookupName(name_value_pairs.getString("_owner_"), request.db))
    .append("</td></tr>");
  message.append("</table>")
    .append("<p>Click <a href=\"");
  String url = request.request.getRequestURL().toString();
  // The last three characters of the request URL are dropped to form the base for calendars.jsp,
  // and cal_edit names the calendar plus the new row id.
  message.append(url.substring(0, url.length() - 3))
    .append("/calendars.jsp?calendars:calendar=Common Meals&cal_edit='Common Meals',")
    .append(row_id)
    .append("\">here</a> to sign up for the meal.</p>");
  new Mail(request.site)
    .setFromSite()
    .send(address, address, "common meal announcement", message.toString(), true);
}

@Override
public boolean beforeInsert(NameValuePairs name_value_pairs, Request request) {return true;}

@Override
public boolean insert(Request request) {return false;}

}
