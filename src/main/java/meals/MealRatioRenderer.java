package meals;

import db.DBConnection;
import db.Form;
import db.Request;
import db.View;
import db.column.ColumnBase;
import db.column.ColumnInputRenderer;

import java.io.IOException;
import java.text.NumberFormat;

import mosaic.Person;

/**
 * This class serves as a function object for rendering the adult meal ratio.
 */
public class MealRatioRenderer implements ColumnInputRenderer
{
	/**
	 * This method renders a family's adult meal eating/work ratio.
	 * 
	 * @param families_id the id of the family on whom to report.
	 * @param jobs the recognized jobs of interest.
	 * @param show_math true to show the arithmetic (for an explanation), false for just the final result
	 * @param request the <code>Request</code>.
	 */
	public static void writeRatio(String families_id, String[] jobs, boolean show_math, Request request) throws IOException
	{
		DBConnection db = request.db;
		int num_adults = db.lookupInt("meal_people", "SUM(num_adults)", "families_id=" + families_id, 0);
		// Times worked counts meals cooked by anyone in the family plus every job column holding
		// the family's id.
		int times_worked = db.lookupInt("meal_events JOIN people ON people.id=meal_events._owner_", "count(1)", "families_id=" + families_id, 0);
		for (String job : jobs)
		{
			times_worked += db.lookupInt("meal_events", "count(1)", job + "=" + families_id, 0);
		}
		// Float division gives Infinity when adults have eaten but nobody worked, and NaN for 0 /
		// 0. Example: 12 / 4 shows 3.
		float ratio = (float)num_adults / (float)times_worked;
		if (Float.isInfinite(ratio))
		{
			request.writer.write("# adult meals: ");
			request.writer.write(Integer.toString(num_adults));
			request.writer.write(", times worked: 0");
		}
		else if (Float.isNaN(ratio))
		{
			request.writer.write("never worked or eaten");
		}
		else
		{
			if (show_math)
			{
				request.writer.write(Integer.toString(num_adults));
				request.writer.write(" / ");
				request.writer.write(Integer.toString(times_worked));
				request.writer.write(" = ");
			}
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			request.writer.write(nf.format(ratio));
		}
	}
	
	@SuppressWarnings("synthetic-access")
	@Override
	public boolean writeInput(View view, Form form, ColumnBase<?> column, View.Mode mode, String default_value, Request request) throws IOException
	{
		// Always shows the signed-in user's family's ratio, whatever the row's value;
		// default_value is ignored.
		writeRatio(((Person)request.getUser()).getFamily().getId(), ((MealEventProvider)request.site.getModule("Common Meals")).getJobs(), false, request);
		return true;
	}
}
