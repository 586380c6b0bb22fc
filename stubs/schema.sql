-- Stand-in of the site framework's tables, with a few people, two households and the accounts of the meals.
CREATE TABLE IF NOT EXISTS families (id serial primary key, name varchar, active boolean DEFAULT true, meal_work_exempt boolean DEFAULT false);
CREATE TABLE IF NOT EXISTS people (id serial primary key, first varchar, last varchar, user_name varchar UNIQUE, email varchar,
  families_id integer REFERENCES families, active boolean DEFAULT true, meal_price real);
CREATE TABLE IF NOT EXISTS accounts (id serial primary key, name varchar UNIQUE);
CREATE TABLE IF NOT EXISTS transactions (id serial primary key, type varchar, accounts_id integer REFERENCES accounts, families_id integer REFERENCES families,
  date date, description varchar, amount real, transactions_id integer);
CREATE TABLE IF NOT EXISTS _roles_ (id serial primary key, role varchar UNIQUE);
CREATE TABLE IF NOT EXISTS user_roles (id serial primary key, people_id integer REFERENCES people, role varchar);
CREATE TABLE IF NOT EXISTS _settings_ (id serial primary key, name varchar UNIQUE, value varchar);
CREATE TABLE IF NOT EXISTS _modules_ (id serial primary key, name varchar UNIQUE, json varchar);
CREATE TABLE IF NOT EXISTS main_calendar_events (id serial primary key, date date, start_time time, event varchar, locations_id integer);
INSERT INTO families (id, name) VALUES (1, 'Smith'), (2, 'Jones') ON CONFLICT DO NOTHING;
INSERT INTO people (id, first, last, user_name, email, families_id) VALUES
  (1, 'Ann', 'Smith', 'ann', 'ann@example.org', 1), (2, 'Bob', 'Smith', 'bob', 'bob@example.org', 1), (3, 'Cal', 'Jones', 'cal', 'cal@example.org', 2)
  ON CONFLICT DO NOTHING;
INSERT INTO accounts (id, name) VALUES (1, 'Common Meals Income'), (2, 'Common Meals Credits') ON CONFLICT DO NOTHING;
INSERT INTO user_roles (id, people_id, role) VALUES (1, 1, 'administrator') ON CONFLICT DO NOTHING;
SELECT setval('families_id_seq', (SELECT max(id) FROM families)), setval('people_id_seq', (SELECT max(id) FROM people)),
  setval('accounts_id_seq', (SELECT max(id) FROM accounts)), setval('user_roles_id_seq', (SELECT max(id) FROM user_roles));
