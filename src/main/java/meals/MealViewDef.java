/*
 * Sets up the database view for meal events: which columns appear in forms and tables, how prices,
 * budgets and attendance totals are worked out from meal_people rows, and which hooks run on
 * insert and update. The constructor builds every column from parallel arrays indexed by person
 * type, so person_types, budgets, experienced_cook_discounts and display_names must line up
 * position by position. newView loads the requested meal, sets the iscook, ismealclosed and
 * ispotluck session flags, and locks columns for users without edit rights. after then writes
 * either printable blanks for final totals or a calendar conflict alert.
 */
package meals;

import calendar.CalendarState;
import calendar.Event;
import calendar.EventProvider;

import db.FormHook;
import db.LinkValueRenderer;
import db.OneToMany;
import db.Query;
import db.RelationshipDef;
import db.Request;
import db.SelectRenderer;
import db.Site;
import db.View;
import db.View.Mode;
import db.ViewDef;
import db.column.BooleanColumn;
import db.column.Column;
import db.column.ColumnBase;
import db.column.CurrencyColumn;
import db.column.LookupColumn;
import db.column.MultiColumnRenderer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import web.HTMLWriter;
import web.SelectOption;
import web.Util;

public class MealViewDef extends ViewDef implements FormHook
{
	/**
	 * Text appended to printer-friendly output; null turns off the whole "Final totals" section in
	 * after.
	 */
	private String m_print_text;
	/**
	 * When true, add forms check the main calendar for reservations on the chosen date.
	 */
	private boolean m_check_for_conflicts;
	String[] m_display_names;
	private String[] m_option_columns;
	private String[] m_other_columns;
	/**
	 * Person types, used to build per-type column names such as num_<type>s, <type>_price and
	 * <type>_budget_amount.
	 */
	String[] m_ages;

	/**
	 * The budget loop reads budgets[i], experienced_cook_discounts[i] and display_names[i] for
	 * every i below person_types.length, so a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public MealViewDef(String dbtable_name, String[] option_columns, String[] other_columns, 
					   Query worker_select, String[] worker_roles, String[] person_types,
					   String[] display_names, float budgets[], float experienced_cook_discounts[], 
					   boolean check_for_conflicts, boolean signup_individuals, String print_text,
					   Site site)
	{
		super(dbtable_name);
		m_ages = person_types;
		m_check_for_conflicts = check_for_conflicts;
		m_display_names = display_names;
		m_option_columns = option_columns;
		m_other_columns = other_columns;
		m_print_text = print_text;
		addFormHook(this);
		setAccessPolicy(new MealAccessPolicy());
		setDefaultOrderBy("date DESC");
		setDialogModes(new Mode[] { Mode.ADD_FORM, Mode.EDIT_FORM, Mode.READ_ONLY_FORM });
		setFormHeadText("common meals calendar");
		setFrom("meal_events");
		setRecordName("Meal");
		setShowPrintLink(true);
		addInsertHook(new MealInsertHook());
		
		// form columns
		ArrayList<String> columns = new ArrayList<String>();
		columns.add("date");
		columns.add("start_time");
		columns.add("menu");
		if (m_option_columns != null)
			for (String option_column : m_option_columns)
				columns.add(option_column);
		// The price column is added once if any budget is nonzero; for budgets {0, 4.5} the break
		// stops at the second entry, so price appears only once.
		for (float budget : budgets)
		{
			if (budget != 0)
			{
				columns.add("price");
				break;
			}
		}
		// Any nonzero discount adds the cook's budget column here and "total budget" in both
		// column lists below.
		for (float cook_discount : experienced_cook_discounts)
		{
			if (cook_discount != 0)
			{
				columns.add("budget");
				break;
			}
		}
		columns.add("_owner_");
		for (String role : worker_roles)
			columns.add(role);
		columns.add("max_people");
		columns.add("closed");
		// A per-type people summary only makes sense when households sign up in groups, matching
		// the "total people" column defined further down.
		if (!signup_individuals)
			columns.add("total people");		
		columns.add("repeat");
		columns.add("total");
		for (float cook_discount : experienced_cook_discounts)
		{
			if (cook_discount != 0)
			{
				columns.add("total budget");
				break;
			}
		}
		if (m_other_columns != null)
			for (String other_column : m_other_columns)
				columns.add(other_column);
		setColumnNamesForm(columns.toArray(new String[columns.size()]));
		
		// table view
		columns.clear();
		columns.add("date");
		columns.add("start_time");
		columns.add("menu");
		columns.add("_owner_");
		// Person type "adult" gives the table column "num_adults".
		for (String person_type : person_types)
			columns.add("num_" + person_type + "s");
		columns.add("total");
		for (float cook_discount : experienced_cook_discounts)
		{
			if (cook_discount != 0)
			{
				columns.add("total budget");
				break;
			}
		}
		
		setColumnNamesTable(columns.toArray(new String[columns.size()]));

		setColumn(new Column("action")
		.setValueRenderer(
			new LinkValueRenderer().setNamesAndValuesColumns(new String[]{"link","id"}, new String[]{"action","id"}).setText("add to accounts"), false));
					
		// setup roles select
		String worker_columns = worker_select.getColumns().substring(3);
		// One renderer is shared by every role column; allowing no selection lets a role stay
		// unassigned.
		SelectRenderer sr = new SelectRenderer(worker_select, worker_columns, "id").setAllowNoSelection(true);
		for (String worker_role : worker_roles)
		{
			Column role_column = new Column(worker_role);
			role_column.setInputAndValueRenderers(sr, false);
			setColumn(role_column);
		}		
		
		// budgets
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		for (int i=0; i < person_types.length; i++)
		{
			// The default price is budget plus discount, so budget 4.00 and discount 1.50 gives
			// 5.50, while the budget amount default stays 4.00.
			setColumn(new CurrencyColumn(person_types[i] + "_price")
				.setDefaultValue(nf.format(budgets[i] + experienced_cook_discounts[i]))
				.setDisplayName(display_names[i]));	
			setColumn(new CurrencyColumn(person_types[i] + "_budget_amount")
				.setDefaultValue(nf.format(budgets[i]))
				.setDisplayName(display_names[i]));
			// Sums this column (m_name, e.g. num_adults) over all meal_people rows of the current
			// meal, falling back to 0 when nothing is found; writeValue prints it as an int.
			setColumn(new Column("num_" + person_types[i] + "s") {
				public double getDouble(View view, Request request) {
					return  request.db.lookupInt("meal_people", "SUM(" + m_name + ")", "meal_events_id=" + view.data().getString("id"), 0);
				}				
				public boolean writeValue(View v, Map<String, Object> row, Request r) throws IOException {
					r.writer.write((int) getDouble(v, r));
					return true;
				}				
			}
			.setDisplayName("num " + display_names[i])
			.setIsReadOnly(true));
		}
		setColumn(new Column("budget").setDisplayName("cook's budget")
			.setInputAndValueRenderers(new MealBudgetRenderer(person_types, experienced_cook_discounts), false));
		setColumn(new Column("menu").setIsRequired(true));
		// The price column shows all per-type price columns together through the multi-column
		// renderer.
		String cols[] = new String[person_types.length];
		for (int i=0; i < cols.length; i++)
			cols[i] = person_types[i] + "_price";
		setColumn(new Column("price").setInputAndValueRenderers(new MultiColumnRenderer(cols, true, true), false));
		setColumn(new LookupColumn("_owner_", "people", "first,last").setAllowNoSelection(true)
			.setFilter(site.getPeopleFilter())
			.setDisplayName("cook").setDefaultToUserId());
		setColumn(new Column("repeat").setDefaultValue("never").setIsHidden(true));
		setColumn(new Column("start_time").setDefaultToSetting("common meal default start time"));
		// With group signup the total is count times per-type price summed over types, e.g. 3
		// adults at 5.00 plus 2 kids at 2.50 gives 20.00; with individual signup it sums
		// people.meal_price over the people listed for this meal.
		setColumn(new Column("total") {
			public double getDouble(View view, Request request) {
				float total = 0;
				if (!signup_individuals)
				{
					for (String person_type : m_ages)
					{
						int count = request.db.lookupInt("meal_people", "SUM(num_" + person_type +"s)", "meal_events_id=" + view.data().getString("id"), 0);
						float cost = count * view.data().getFloat(person_type + "_price");
						total += cost;
					}
				}
				else
				{
					List<String> ids = request.db.readValues("SELECT people_id FROM meal_people WHERE meal_events_id=" + view.data().getString("id"));
					// The empty check returns 0 before building the query, so "id IN()" with no
					// ids is never sent.
					total = ids.isEmpty() ? 0 : request.db.lookupFloat(new Query("SUM(meal_price)", "people", "id IN(" + Util.join(",", ids) + ")"), 0);
				}
				return total;
			}
			public boolean writeValue(View view, Map<String, Object> row, Request request) throws IOException {
				Mode mode = view.getMode();
				// Add and filter forms have no saved meal id to sum over, so nothing is written
				// there.
				if (mode != Mode.ADD_FORM && mode != Mode.FILTER_FORM)					
					request.writer.writeCurrency(getDouble(view, request));
				return true;
			}				
		}
		.setAlign("right")
		.setIsReadOnly(true));
		// Same per-type counts as "total", but multiplied by each type's budget amount instead of
		// its price.
		setColumn(new Column("total budget") {
			public double getDouble(View view, Request request) {
				float total = 0;
				for (String person_type : m_ages)
				{
					int count = request.db.lookupInt("meal_people", "SUM(num_" + person_type +"s)", "meal_events_id=" + view.data().getString("id"), 0);
					float cost = count * view.data().getFloat(person_type + "_budget_amount");
					total += cost;
				}
				return total;
			}
			public boolean writeValue(View view, Map<String, Object> row, Request request) throws IOException {
				Mode mode = view.getMode();
				if (mode != Mode.ADD_FORM && mode != Mode.FILTER_FORM)	
					request.writer.writeCurrency(getDouble(view, request));
				return true;
			}				
		}
		.setAlign("right")
		.setDisplayName("total cook's budget")
		.setIsReadOnly(true));
		if (!signup_individuals)
		{
			setColumn(new Column("total people")
			.setIsReadOnly(true)
			.setValueRenderer(new TotalsRenderer(m_ages, m_display_names), false));
		}
		if (m_option_columns != null)
			for (String option_column : m_option_columns)
				setColumn(new BooleanColumn(option_column, true));
		if (m_other_columns != null)
			for (String other_column : m_other_columns)
				setColumn(new CurrencyColumn(other_column));
		// The actual-cost update hook is registered only when "actual_cost" is one of the other
		// columns.
		if (m_other_columns != null && Arrays.asList(m_other_columns).contains("actual_cost"))
			addUpdateHook(new ActualCostHook());

		// Attendance rows in meal_people are shown as a one-to-many child of each meal.
		addRelationshipDef(new OneToMany("meal_people").setSpanFormCols(false));
	}
	
	@Override
	public void after(View v, Mode m, boolean printer_friendly, Request r) throws IOException {
		HTMLWriter w = r.writer;
		// Printer-friendly output writes one blank per display name for totals filled in by hand;
		// because of the else-if, the conflict check never runs in this case.
		if (printer_friendly && m_print_text != null)
		{
			w.write("<tr><td><div style=\"width:500px;\"><ol><li style=\"padding-bottom:20px;\">Final totals:");
			for (String display_name : m_display_names)
				w.write("  ______ ").write(display_name);
			w.write("</li>");
			w.write(m_print_text).write("</ol></div></td></tr>");
		}
		else if (m == Mode.ADD_FORM && m_check_for_conflicts)
		{
			EventProvider ep = EventProvider.getInstance("Main Calendar", r.site);
			Set<Event> events = new TreeSet<Event>();
			CalendarState cs = (CalendarState) r.getOrCreateState(CalendarState.class, "Common Meals");
			// The date parameter is parsed with the default locale's short date format; a
			// ParseException is rethrown as a RuntimeException.
			String date = r.getParameter("date");
	        Calendar start = Calendar.getInstance();
	        Calendar end = Calendar.getInstance();
			DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
			try 
			{
				start.setTime(df.parse(date));
				end.setTime(df.parse(date));
			} 
			catch (ParseException e) 
			{
				throw new RuntimeException(e);
			}
			// Moving the end one day later makes the range cover the whole chosen date.
			end.add(Calendar.DATE, 1);
			ep.addEvents(events, start, end, cs, null, null, r);
			for (Event event : events)
			{
				SelectOption location = event.getLocation();
				if (location != null) 
				{
					// The location value must be numeric, or parseInt throws
					// NumberFormatException.
					int loc_id = Integer.parseInt(location.getValue());
					// locations that are part of the common house
					if (loc_id == 3
					|| loc_id == 5
					|| loc_id == 6
					|| loc_id == 8
					|| loc_id == 13
					|| loc_id == 14)
					{
						// The break keeps it to one alert even if several matching events fall on
						// that day.
						w.javascript("dialog_alert('','the common house is reserved on this day, please check the main calendar for times')");
						break;
					}
				}
			}
		}

	}

	/**
	 * Builds the view for a meal request and sets session flags that depend on the mode and the
	 * loaded row.
	 */
	@Override
	public View newView(Request r) 
	{
		View view = new View(this, r);
		Mode mode = r.getEnum("db_mode", Mode.class);
		// Relationship sub-requests return the bare view without loading a row or touching the
		// session flags.
		if (r.getParameter("db_relationship") != null)
			return view;
		if (mode == Mode.ADD_FORM)
		{
			// A new meal starts with the current user as cook, open for signup and not a potluck.
			r.setSessionAttribute("iscook", true);
			r.setSessionAttribute("ismealclosed", false);
			r.setSessionAttribute("ispotluck", false);
		}
		else if (mode == Mode.EDIT_FORM || mode == Mode.READ_ONLY_FORM)
		{
			// The key value must be an integer, or parseInt throws.
			String id = view.getKeyValue();
			view.selectByID(Integer.parseInt(id));
			r.setSessionAttribute("ispotluck", MealEvent.isPotluck(view.data().getString("menu")));
			int cook_id = view.data().getInt("_owner_");
			r.setSessionAttribute("iscook", cook_id == r.getUser().getId());
			// Users without edit rights get column overrides set on this view only, which hide
			// budget and total figures and make the editable fields read-only.
			if (!getAccessPolicy().showEditButtonForRow(view, r))
			{
				view.setColumn(new Column("budget").setIsHidden(true));
				view.setColumn(new Column("total budget").setIsHidden(true));
				view.setColumn(new Column("total").setIsHidden(true));
				view.setColumn(new Column("date").setIsReadOnly(true));
				view.setColumn(new Column("start_time").setIsReadOnly(true));
				view.setColumn(new Column("menu").setIsReadOnly(true));
				for (int i=0; i < m_ages.length; i++)
				{
					view.setColumn(new CurrencyColumn(m_ages[i] + "_price")
						.setDisplayName(m_display_names[i])
						.setIsReadOnly(true));	
				}
				// The cook field is locked only when a cook is set; with no cook, the definition's
				// selectable lookup stays in place.
				if (cook_id != 0)
					view.setColumn(new LookupColumn("_owner_", "people", "first,last").setIsReadOnly(true).setDisplayName("cook"));
				view.setColumn(new Column("max_people").setIsReadOnly(true));
				view.setColumn(new Column("closed").setIsReadOnly(true));
				if (m_option_columns != null)
					for (String col : m_option_columns)
						view.setColumn(new Column(col).setIsReadOnly(true));
				if (m_other_columns != null)
					for (String col : m_other_columns)
						view.setColumn(new Column(col).setIsHidden(true));
			}
			// The closed flag is computed from the loaded row after any overrides are applied.
			r.setSessionAttribute("ismealclosed", MealEvent.isMealClosed(view));
		}
		return view;
	}
}
