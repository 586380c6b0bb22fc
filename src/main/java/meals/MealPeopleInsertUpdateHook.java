/*
 * Enforces a per-meal head count limit on meal_people sign-ups and closes a meal once it fills.
 * Before an insert or update, checkMeal totals the meal's current sign-ups and rejects the change
 * with a RuntimeException if it would exceed max_people. After the write, updateMeal recounts, and
 * if the meal is now full and still open, it emails the owner and sets closed. Whether m_ages is
 * null decides how people are counted: one per row when null, or the sum of the num_<age>s columns
 * otherwise.
 */
package meals;

import db.InsertHook;
import db.NameValuePairs;
import db.Request;
import db.UpdateHook;

import email.Mail;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Keeps meal sign-ups within a meal's max_people and closes the meal, notifying the cook, once it is full.
 */
public class MealPeopleInsertUpdateHook implements InsertHook, UpdateHook
{
	@SuppressWarnings("synthetic-access")
	public MealPeopleInsertUpdateHook(String[] ages)
	{
		// Null means each sign-up row counts as one person; otherwise each entry names a
		// num_<age>s column whose values are added up.
		m_ages = ages;
	}
	
	@Override
	public void afterInsert(NameValuePairs name_value_pairs, int row_id, Request request)
	{
		updateMeal(name_value_pairs.getString("meal_events_id"), request);
	}
	
	@Override
	public void afterUpdate(String key_value, NameValuePairs name_value_pairs, Request request)
	{
		// The update's pairs may lack meal_events_id, so the meal is found from the stored row.
		updateMeal(request.db.lookupString("meal_people", "meal_events_id", "id=" + Integer.parseInt(key_value)), request);
	}
	
	@Override
	public boolean beforeInsert(NameValuePairs name_value_pairs, Request request)
	{
		checkMeal(name_value_pairs.getString("meal_events_id"), 0, name_value_pairs, request);
		return true;
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public boolean beforeUpdate(String key_value, NameValuePairs name_value_pairs, Request request)
	{
		// Computes how many people the row holds before the edit, so checkMeal can subtract them
		// and count only the net change.
		int num_people = 0;
		if (m_ages != null)
		{
			try
			{
				StringBuilder sql = new StringBuilder("SELECT ");
				for (int i = 0, n = m_ages.length; i < n; ++i)
				{
					if (i > 0) sql.append(',');
					sql.append("num_");
					sql.append(m_ages[i]);
					sql.append('s');
				}
				sql.append(" FROM meal_people WHERE id=");
				sql.append(Integer.parseInt(key_value));
				ResultSet rs = request.db.select(sql.toString());
				rs.next();
				for (int i = 1, age_count = m_ages.length; i <= age_count; ++i)
				{
					num_people += rs.getInt(i);
				}
				rs.getStatement().close();
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		}
		else
		{
			// A per-person row counts as one, and checkMeal adds one back, so an edit never
			// changes the count.
			num_people = 1;
		}
		checkMeal(request.db.lookupString("meal_people", "meal_events_id", "id=" + Integer.parseInt(key_value)), num_people, name_value_pairs, request);
		return true;
	}
	
	@SuppressWarnings("synthetic-access")
	private void checkMeal(String meal_id, int previous_people, NameValuePairs name_value_pairs, Request request)
	{
		try
		{
			StringBuilder sql = new StringBuilder("SELECT max_people");
			if (m_ages != null)
			{
				for (String age : m_ages)
				{
					sql.append(",SUM(num_");
					sql.append(age);
					sql.append("s)");
				}
			}
			else
			{
				// COUNT of a column ignores the null produced by the LEFT JOIN, so a meal with no
				// sign-ups counts 0.
				sql.append(",COUNT(meal_people.id)");
			}
			sql.append(" FROM meal_events LEFT JOIN meal_people ON (meal_people.meal_events_id=meal_events.id) WHERE meal_events.id=");
			sql.append(Integer.parseInt(meal_id));
			sql.append(" GROUP BY max_people");
			ResultSet rs = request.db.select(sql.toString());
			rs.next();
			int max_people = rs.getInt(1);
			// Zero, including a NULL read by getInt, means no limit, so the check is skipped.
			if (max_people > 0)
			{
				int new_people = 0;
				int num_people = 0;
				if (m_ages != null)
				{
					for (int i = 0, n = m_ages.length; i < n; ++i)
					{
						num_people += rs.getInt(i + 2);
						new_people += name_value_pairs.getInt("num_" + m_ages[i] + "s", 0);
					}
				}
				else
				{
					new_people = 1;
					num_people = rs.getInt(2);
				}
				// For example, with max 12, 10 signed up, and an edit changing a row from 3 to 5,
				// the total is 10-3+5=12, which is allowed; changing it to 6 gives 13, which is
				// rejected.
				if (num_people - previous_people + new_people > max_people)
				{
					int num_openings = max_people - num_people;
					// The throws below bypass the close at the end of the try, so the statement is
					// closed here first.
					rs.getStatement().close();
					if (num_openings == 0)
					{
						throw new RuntimeException("There aren't any openings available for this meal. Please check with the cook to see if they can increase the number of openings.");
					}
					else if (num_openings == 1)
					{
						throw new RuntimeException("There is only one opening available for this meal. Please reduce the number of people you are signing up or ask the cook to increase the number of openings.");
					}
					else
					{
						throw new RuntimeException("There are only " + num_openings + " openings available for this meal. Please reduce the number of people you are signing up or ask the cook to increase the number of openings.");
					}
				}
			}
			rs.getStatement().close();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public boolean insert(Request request)
	{
		return false;
	}
	
	@Override
	public boolean update(Request request)
	{
		return false;
	}
	
	@SuppressWarnings("synthetic-access")
	private void updateMeal(String meal_id, Request request)
	{
		try
		{
			int meal_events_id = Integer.parseInt(meal_id);
			StringBuilder sql = new StringBuilder("SELECT max_people,closed,_owner_,menu");
			if (m_ages != null)
			{
				for (String age : m_ages)
				{
					sql.append(",SUM(num_");
					sql.append(age);
					sql.append("s)");
				}
			}
			else
			{
				sql.append(",COUNT(1)");
			}
			sql.append(" FROM meal_events LEFT JOIN meal_people ON (meal_people.meal_events_id=meal_events.id) WHERE meal_events.id=");
			sql.append(meal_events_id);
			sql.append(" GROUP BY max_people,closed,_owner_,menu");
			ResultSet rs = request.db.select(sql.toString());
			rs.next();
			int max_people = rs.getInt(1);
			int num_people = 0;
			if (m_ages != null)
			{
				for (int i = 1, n = m_ages.length; i <= n; ++i)
				{
					// The age sums start at column 5, after max_people, closed, _owner_ and menu.
					num_people += rs.getInt(i + 4);
				}
			}
			else
			{
				num_people += rs.getInt(5);
			}
			// The closed flag stops a full meal from being closed and announced again on later
			// sign-ups or edits.
			if (max_people > 0 && num_people >= max_people && !rs.getBoolean(2))
			{
				String cook = rs.getString(3);
				if (cook != null)
				{
					String email = request.db.lookupString("people", "email", "id=" + cook);
					if (email != null)
					{
						new Mail(request.site).send(email, email, "meal closed", Integer.toString(num_people) + " people have signed up for your meal (" + (rs.getString(4) == null ? "" : rs.getString(4).trim()) + ") and so it has been closed. You may reopen it and increase the value of 'max people' if you wish.", false);
					}
				}
				// The meal is closed even when no owner or email address is found.
				request.db.update("meal_events", "closed=true", "id=" + meal_events_id);
			}
			rs.getStatement().close();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	String[] m_ages;
}
