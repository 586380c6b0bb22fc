package meals;

import db.Request;
import db.Site;
import db.View;
import db.ViewDef;
import db.column.Column;

import mosaic.Person;

/**
 * View definition for the people signed up for a meal.
 */
public class MealPeopleViewDef extends ViewDef
{
	/**
	 * Sets up the columns, hooks and access policy for meal sign-ups.
	 * 
	 * @param register_individuals true for register individuals, false for register households
	 * @param ages the age groups counted for each household when registering households.
	 * @param display_names the name shown on the form for each age group.
	 */
	public MealPeopleViewDef(boolean register_individuals, String[] ages, String[] display_names, Site site)
	{
		// Register households to pass ages to the hook; register individuals to pass null so each
		// row counts as one person.
		super("meal_people");
		m_register_individuals = register_individuals;
		m_ages = ages;
		setAccessPolicy(new MealPeopleAccessPolicy());
		setAddButtonText("sign up for meal");
		setDefaultOrderBy(m_register_individuals ? "people_id" : "families_id");
		setDialogModes(new View.Mode[] { View.Mode.ADD_FORM, View.Mode.EDIT_FORM });
		MealPeopleInsertUpdateHook insert_update_hook = new MealPeopleInsertUpdateHook(register_individuals ? null : m_ages);
		addInsertHook(insert_update_hook);
		addUpdateHook(insert_update_hook);
		setRecordName(m_register_individuals ? "Person" : "Household");
		setColumn(m_register_individuals ? new MealPeoplePersonColumn(site) : new MealPeopleFamilyColumn());
		// The ratio column is only added when the site defines a meal work ratio.
		String meal_work_ratio = site.getSettings().getString("meal work ratio");
		if (meal_work_ratio != null)
		{
			setColumn(new Column("adult eating/work ratio")
			{
				@Override
				public boolean isHidden(Request request)
				{
					// Families exempt from meal work never see their ratio.
					return ((Person)request.getUser()).getFamily().isMealWorkExempt();
				}
			}
				.setInputRenderer(new MealRatioRenderer())
				.setPostText("<div style=\"font-size:9pt;width:300px\">(current policy is " + meal_work_ratio + " times eating per 1 time working. Higher ratios should work more, lower ratios should eat more :-)</div>"));
		}
		// Column names must match the num_<age>s names that the hook builds in its SQL. Each age
		// needs a display name at the same index.
		if (!m_register_individuals) for (int i = 0, n = ages.length; i < n; ++i)
		{
			setColumn(new Column("num_" + ages[i] + "s").setDisplayName(display_names[i]));
		}
	}
	
	/**
	 * Builds the view, choosing the form and table columns depending on whether the session is a pot luck.
	 * 
	 * @param request the <code>Request</code>.
	 * @return the <code>View</code>.
	 */
	@Override
	public View newView(Request request)
	{
		View view = new View(this, request);
		Boolean is_pot_luck = (Boolean)request.getSessionAttribute("ispotluck");
		if (is_pot_luck != null && is_pot_luck.booleanValue())
		{
			java.util.ArrayList<String> column_names = new java.util.ArrayList<String>();
			if (!m_register_individuals)
			{
				column_names.add("families_id");
				for (String age : m_ages)
				{
					column_names.add("num_" + age + "s");
				}
			}
			else
			{
				column_names.add("people_id");
			}
			column_names.add("dish");
			column_names.add("notes");
			String[] column_names_array = column_names.toArray(new String[column_names.size()]);
			// In a pot luck, the form, form table and table all share the same columns, with dish
			// added.
			view.setColumnNamesForm(column_names_array);
			view.setColumnNamesFormTable(column_names_array);
			view.setColumnNamesTable(column_names_array);
		}
		else
		{
			java.util.ArrayList<String> column_names = new java.util.ArrayList<String>();
			if (!m_register_individuals)
			{
				column_names.add("families_id");
				for (String age : m_ages)
				{
					column_names.add("num_" + age + "s");
				}
			}
			else
			{
				column_names.add("people_id");
			}
			column_names.add("notes");
			// The form table is set before the ratio column is added, so the ratio appears on the
			// form only.
			view.setColumnNamesFormTable(column_names.toArray(new String[column_names.size()]));
			if (request.site.getSettings().getString("meal work ratio") != null)
			{
				column_names.add("adult eating/work ratio");
			}
			view.setColumnNamesForm(column_names.toArray(new String[column_names.size()]));
		}
		return view;
	}
	
	private String[] m_ages;
	private boolean m_register_individuals;
}
