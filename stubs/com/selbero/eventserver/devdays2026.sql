-- The event database of the second guide, Developer Days 2026 (pid devdays2026): the
-- server runs seed.sql, then this overlay, which gives the event its own name, settings, menu
-- (first screen: its workshops) and sessions. Statements end with ";" at the end of a line.
UPDATE info SET pid = 'devdays2026', name = 'Developer Days 2026', time_zone = 'Europe/Paris' WHERE serial = 1;
UPDATE settings SET value = 'Developer Days 2026' WHERE key = 'event_name';
UPDATE settings SET value = 'Europe/Paris' WHERE key = 'event_time_zone';
UPDATE settings SET value = 'devdays2026', default_value = 'devdays2026' WHERE key = 'API_EB_proxy_event_code';
UPDATE settings SET value = 'Welcome to Developer Days 2026 at the Centre de Congres, Lyon.' WHERE key = 'info_info_text';
-- this event is published in the cluster's multi-event app: its database names the event by pid
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'ANDROID_CONFIG_multi_db_picker', 'true', 'false');

DELETE FROM navigation_roles;
DELETE FROM navigation;
DELETE FROM navigation_section WHERE serial > 1;
UPDATE navigation_section SET name = 'Developer Days' WHERE serial = 1;
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (1, 1, 'schedule', 'Workshops', 'azimov://devdays2026/schedule?default_selection=1', '', 'all', 1);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (2, 1, 'indexes', 'Speakers', 'azimov://devdays2026/indexes', '', 'all', 2);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (3, 1, 'venues', 'Rooms', 'azimov://devdays2026/venues', '', 'all', 3);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (4, 1, 'about', 'About', 'azimov://devdays2026/about', '', 'all', 4);

UPDATE venue SET name = 'Centre de Congres', address_street = '50 Quai Charles de Gaulle, Lyon', gps_lat = 45.7640, gps_long = 4.8357 WHERE serial = 1;
UPDATE venue SET name = 'Salle Rhone', address_street = '50 Quai Charles de Gaulle, Lyon' WHERE serial = 2;
UPDATE venue SET name = 'Salle Saone', address_street = '50 Quai Charles de Gaulle, Lyon' WHERE serial = 3;
DELETE FROM venue WHERE serial = 4;

-- Workshops on 22 and 23 September 2026 (times in UTC).
DELETE FROM event_event_category_links;
DELETE FROM event_event_type_links;
DELETE FROM event;
INSERT INTO event VALUES (1, 'w-101', 'Kotlin coroutines workshop', 'K', 'Hands on', 'Structured concurrency for Android apps.', '2026-09-22 07:30:00', '2026-09-22 10:00:00', '', 1, '', '', '', '', 0, 0, '', 2, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL, NULL, NULL);
INSERT INTO event VALUES (2, 'w-102', 'Testing on the JVM', 'T', 'Hands on', 'Robolectric, fakes and fast feedback.', '2026-09-23 08:00:00', '2026-09-23 10:30:00', '', 1, '', '', '', '', 0, 0, '', 3, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL, NULL, NULL);
INSERT INTO event_event_category_links VALUES (1, 2, 'Track');
INSERT INTO event_event_category_links VALUES (2, 2, 'Track');
INSERT INTO event_event_type_links VALUES (1, 1, 1);
INSERT INTO event_event_type_links VALUES (2, 2, 1);
