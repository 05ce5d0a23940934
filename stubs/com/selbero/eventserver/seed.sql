-- Stand-in for the vendor's event server (it can't be had here): the seed of the event database
-- that com.selbero.eventserver.EventServer builds and serves on
-- v1/admin/product/database/get-updates/. One small sample event, pid "demo2026".
-- Dates are "yyyy-MM-dd HH:mm:ss" in UTC, as data/DateUtil reads them.
-- Statements end with ";" at the end of a line; lines starting with "--" are comments.

CREATE TABLE info (serial INTEGER PRIMARY KEY, db_version INTEGER NOT NULL, pid TEXT, name TEXT, time_zone TEXT);
INSERT INTO info (serial, db_version, pid, name, time_zone) VALUES (1, 3, 'demo2026', 'Demo Conference 2026', 'Europe/Berlin');

-- Read by Settings.loadConfig through the strings settings_db_table / _field_key / _field_value /
-- _field_default (settings, key, value, default_value). The server rewrites both
-- API_url_prefix_secure rows to its own base URL; Settings.fetchValue reads "ANDROID_" + key in
-- the database before any resource, so that row keeps the app talking to this server.
CREATE TABLE settings (serial INTEGER PRIMARY KEY, section TEXT, key TEXT NOT NULL, value TEXT, default_value TEXT);
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'ANDROID_API_url_prefix_secure', 'http://127.0.0.1:8765/', 'http://127.0.0.1:8765/');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'API_url_prefix_secure', 'http://127.0.0.1:8765/', 'http://127.0.0.1:8765/');
-- The proxy API (com.pritelor.remote) is served under BASE/proxy; the server rewrites these too.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'ANDROID_API_EB_proxy_host', 'http://127.0.0.1:8765/proxy', 'http://127.0.0.1:8765/proxy');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'API_EB_proxy_host', 'http://127.0.0.1:8765/proxy', 'http://127.0.0.1:8765/proxy');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'API_EB_proxy_event_code', 'demo2026', 'demo2026');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'is_live_api', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_api_append_lang', 'false', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_has_live_authenticate', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_has_favorite_sync', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_has_note_sync', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_has_feedback_sync', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_share_my_schedule', 'false', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_actions_enabled', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_actions_enable_leaderboard', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_lead_generation', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_event_search', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_reminders', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_tablet', 'false', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'event_name', 'Demo Conference 2026', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'event_time_zone', 'Europe/Berlin', 'UTC');
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'app_password', '', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'app_username', '', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'app_password_title', '', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'app_password_subtitle', '', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'info_info_text', 'Welcome to Demo Conference 2026 at the Demo Congress Centre, Berlin.', '');

-- The drawer menu (menu/DualPanelController, core/navigation2): one item for each route of
-- navigation/Section.registerRoutes; the schedule item carries ?default_selection.
CREATE TABLE navigation_section (serial INTEGER PRIMARY KEY, name TEXT, device TEXT, sort_order INTEGER, pinned INTEGER DEFAULT 0);
CREATE TABLE navigation (serial INTEGER PRIMARY KEY, navigation_section_ref INTEGER, icon TEXT, title TEXT, link_url TEXT, options TEXT, device TEXT, sort_order INTEGER);
CREATE TABLE navigation_roles (id INTEGER PRIMARY KEY, navigation_id INTEGER, role_id INTEGER);
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (1, 'Event', 'all', 1, 0);
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (2, 'People', 'all', 2, 0);
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (3, 'My event', 'all', 3, 0);
INSERT INTO navigation_section (serial, name, device, sort_order, pinned) VALUES (4, 'Account', 'all', 4, 0);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (1, 1, 'schedule', 'Schedule', 'azimov://demo2026/schedule?default_selection=1', '', 'all', 1);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (2, 1, 'schedule', 'Schedule with categories', 'azimov://demo2026/schedule_with_categories', '', 'all', 2);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (3, 1, 'events', 'Events', 'azimov://demo2026/events', '', 'all', 3);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (4, 1, 'event', 'Event category', 'azimov://demo2026/event_category', '', 'all', 4);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (5, 1, 'sessions', 'Sessions with polls', 'azimov://demo2026/sessions_with_polls', '', 'all', 5);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (6, 1, 'indexes', 'Indexes', 'azimov://demo2026/indexes', '', 'all', 6);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (7, 1, 'event', 'Event types', 'azimov://demo2026/event_types', '', 'all', 7);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (8, 1, 'index', 'Index category', 'azimov://demo2026/index_category', '', 'all', 8);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (9, 1, 'venues', 'Venues', 'azimov://demo2026/venues', '', 'all', 9);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (10, 1, 'venue', 'Venue category', 'azimov://demo2026/venue_category', '', 'all', 10);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (11, 1, 'map', 'Map', 'azimov://demo2026/map', '', 'all', 11);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (12, 1, 'internal', 'Internal map detail', 'azimov://demo2026/internal_map_detail', '', 'all', 12);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (13, 1, 'meridian', 'Meridian map', 'azimov://demo2026/meridian_map', '', 'all', 13);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (14, 1, 'discover', 'Discover', 'azimov://demo2026/discover', '', 'all', 14);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (15, 1, 'about', 'About', 'azimov://demo2026/about', '', 'all', 15);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (16, 1, 'intro', 'Intro', 'azimov://demo2026/intro', '', 'all', 16);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (17, 1, 'html', 'Web page', 'azimov://demo2026/html?url=http%3A%2F%2Fexample.org%2F', '', 'all', 17);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (18, 1, 'action', 'Action link', 'azimov://demo2026/action_link', '', 'all', 18);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (19, 1, 'action', 'Action links', 'azimov://demo2026/action_links', '', 'all', 19);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (20, 1, 'tabs', 'Tabs', 'azimov://demo2026/tabs', '', 'all', 20);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (21, 1, 'video', 'Video', 'azimov://demo2026/video', '', 'all', 21);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (22, 1, 'view', 'View image', 'azimov://demo2026/view_image', '', 'all', 22);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (23, 1, 'zoom', 'Zoom image', 'azimov://demo2026/zoom_image', '', 'all', 23);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (24, 1, 'interstitial', 'Interstitial image', 'azimov://demo2026/interstitial_image', '', 'all', 24);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (25, 1, 'interstitial', 'Interstitial video', 'azimov://demo2026/interstitial_video', '', 'all', 25);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (26, 1, 'data', 'Data sets', 'azimov://demo2026/data_sets', '', 'all', 26);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (27, 1, 'search', 'Search', 'azimov://demo2026/search', '', 'all', 27);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (28, 1, 'search', 'Search results', 'azimov://demo2026/search_results', '', 'all', 28);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (29, 1, 'tags', 'Tags', 'azimov://demo2026/tags', '', 'all', 29);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (32, 2, 'attendees', 'Attendees', 'azimov://demo2026/attendees', '', 'all', 32);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (33, 2, 'attendee', 'Attendee list', 'azimov://demo2026/attendee_list', '', 'all', 33);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (34, 2, 'attendee', 'Attendee category', 'azimov://demo2026/attendee_category', '', 'all', 34);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (36, 2, 'friends', 'Friends', 'azimov://demo2026/friends', '', 'all', 36);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (37, 2, 'friends', 'Friends invite', 'azimov://demo2026/friends_invite', '', 'all', 37);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (38, 2, 'messages', 'Messages', 'azimov://demo2026/messages', '', 'all', 38);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (39, 2, 'inbox', 'Inbox', 'azimov://demo2026/inbox', '', 'all', 39);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (40, 2, 'psn', 'Social feed', 'azimov://demo2026/psn', '', 'all', 40);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (41, 2, 'psn', 'New post', 'azimov://demo2026/psn_post', '', 'all', 41);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (43, 2, 'session', 'Session live stream compose', 'azimov://demo2026/session_live_stream_compose', '', 'all', 43);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (44, 2, 'shared', 'Shared post card', 'azimov://demo2026/shared_post_card', '', 'all', 44);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (45, 2, 'around', 'Around me', 'azimov://demo2026/around_me', '', 'all', 45);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (46, 2, 'my', 'My profile', 'azimov://demo2026/my_profile', '', 'all', 46);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (47, 2, 'roles', 'Roles', 'azimov://demo2026/roles', '', 'all', 47);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (48, 3, 'favorites', 'Favorites', 'azimov://demo2026/favorites', '', 'all', 48);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (49, 3, 'notes', 'Notes', 'azimov://demo2026/notes', '', 'all', 49);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (50, 3, 'feedback', 'Feedback', 'azimov://demo2026/feedback', '', 'all', 50);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (51, 3, 'quiz', 'Quiz', 'azimov://demo2026/quiz', '', 'all', 51);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (52, 3, 'quizzes', 'Quizzes', 'azimov://demo2026/quizzes', '', 'all', 52);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (53, 3, 'game', 'Game', 'azimov://demo2026/game', '', 'all', 53);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (54, 3, 'game', 'Game action', 'azimov://demo2026/game_action', '', 'all', 54);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (55, 3, 'game', 'Game rules', 'azimov://demo2026/game_rules', '', 'all', 55);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (56, 3, 'leaderboard', 'Leaderboard', 'azimov://demo2026/leaderboard', '', 'all', 56);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (57, 3, 'leads', 'Leads', 'azimov://demo2026/leads', '', 'all', 57);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (58, 3, 'lead', 'Lead scanner', 'azimov://demo2026/lead_scanner', '', 'all', 58);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (59, 3, 'scanner', 'Scanner', 'azimov://demo2026/scanner', '', 'all', 59);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (60, 3, 'barcode', 'Barcode scanner', 'azimov://demo2026/barcode_scanner', '', 'all', 60);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (61, 3, 'barcode', 'Barcode viewer', 'azimov://demo2026/barcode_viewer?barcode_format=QR_CODE&width=512&height=512', '', 'all', 61);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (62, 3, 'certification', 'Certification', 'azimov://demo2026/certification', '', 'all', 62);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (63, 3, 'photo', 'Photo frame', 'azimov://demo2026/photo_frame', '', 'all', 63);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (64, 3, 'photo', 'Photo frame chooser', 'azimov://demo2026/photo_frame_chooser', '', 'all', 64);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (65, 3, 'photo', 'Photo frame creator', 'azimov://demo2026/photo_frame_creator', '', 'all', 65);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (66, 3, 'photo', 'Photo pick', 'azimov://demo2026/photo_pick', '', 'all', 66);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (67, 3, 'choose', 'Choose post source', 'azimov://demo2026/choose_post_source', '', 'all', 67);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (68, 3, 'gallery', 'Gallery instagram', 'azimov://demo2026/gallery_instagram', '', 'all', 68);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (69, 3, 'instagram', 'Instagram', 'azimov://demo2026/instagram', '', 'all', 69);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (70, 4, 'login', 'Login', 'azimov://demo2026/login', '', 'all', 70);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (71, 4, 'logout', 'Logout', 'azimov://demo2026/logout', '', 'all', 71);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (72, 4, 'logout', 'Logout dialog', 'azimov://demo2026/logout_dialog', '', 'all', 72);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (73, 4, 'create', 'Create account', 'azimov://demo2026/create_account', '', 'all', 73);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (74, 4, 'settings', 'Settings', 'azimov://demo2026/settings', '', 'all', 74);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (75, 4, 'debug', 'Debug', 'azimov://demo2026/debug', '', 'all', 75);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (76, 4, 'beacon', 'Beacon debug', 'azimov://demo2026/beacon_debug', '', 'all', 76);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES (77, 4, 'beacon', 'Beacon debug status', 'azimov://demo2026/beacon_debug_status', '', 'all', 77);
-- Lead scanning is for exhibitors (role 2) only.
INSERT INTO navigation_roles (id, navigation_id, role_id) SELECT 1, serial, 2 FROM navigation WHERE link_url LIKE '%/leads';
INSERT INTO navigation_roles (id, navigation_id, role_id) SELECT 2, serial, 2 FROM navigation WHERE link_url LIKE '%/lead_scanner';

CREATE TABLE screen (serial INTEGER PRIMARY KEY, path TEXT, title TEXT, analytics TEXT, analytics_enabled INTEGER, unique_params TEXT, uri_params TEXT, tabs TEXT);
INSERT INTO screen (path, title, analytics, analytics_enabled, unique_params, uri_params, tabs) VALUES ('/schedule', 'Schedule', 'schedule', 1, '', '', '');
INSERT INTO screen (path, title, analytics, analytics_enabled, unique_params, uri_params, tabs) VALUES ('/indexes', 'Speakers & exhibitors', 'indexes', 1, '', '', '');
INSERT INTO screen (path, title, analytics, analytics_enabled, unique_params, uri_params, tabs) VALUES ('/venues', 'Venues', 'venues', 1, '', '', '');
INSERT INTO screen (path, title, analytics, analytics_enabled, unique_params, uri_params, tabs) VALUES ('/favorites', 'My schedule', 'favorites', 1, '', '', '');
INSERT INTO screen (path, title, analytics, analytics_enabled, unique_params, uri_params, tabs) VALUES ('/map', 'Map', 'map', 1, '', '', '');

CREATE TABLE theme (serial INTEGER PRIMARY KEY, name TEXT, type TEXT, value TEXT, resolution TEXT, os TEXT, requirement TEXT);
INSERT INTO theme (name, type, value, resolution, os, requirement) VALUES ('primary_color', 'color', '#1565C0', '', 'all', 'pre-main');
INSERT INTO theme (name, type, value, resolution, os, requirement) VALUES ('accent_color', 'color', '#FF7043', '', 'all', 'pre-main');
INSERT INTO theme (name, type, value, resolution, os, requirement) VALUES ('navbar_text_color', 'color', '#FFFFFF', '', 'android', 'pre-main');

CREATE TABLE intro (serial INTEGER PRIMARY KEY, type TEXT, title TEXT, desc TEXT, action_text TEXT, action_url TEXT, picture_url TEXT, bg_url TEXT, page TEXT, mandatory INTEGER DEFAULT 0, action_skip TEXT DEFAULT '', sort_order INTEGER DEFAULT 1, platform TEXT, time_start TEXT, time_stop TEXT);
INSERT INTO intro (serial, type, title, desc, action_text, action_url, picture_url, bg_url, page, mandatory, action_skip, sort_order, platform, time_start, time_stop) VALUES (1, 'plain', 'Welcome', 'Two days of talks and an exhibition.', 'Next', '', '', '', 'startup', 0, 'Skip', 1, 'android', NULL, NULL);
INSERT INTO intro (serial, type, title, desc, action_text, action_url, picture_url, bg_url, page, mandatory, action_skip, sort_order, platform, time_start, time_stop) VALUES (2, 'plain', 'Build your schedule', 'Star the sessions you want to see.', 'Start', 'azimov://demo2026/schedule', '', '', 'startup', 0, 'Skip', 2, 'android', NULL, NULL);

-- Venues: the conference centre and its rooms.
CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, picture_url TEXT, left_image_url TEXT, sort_order INTEGER);
INSERT INTO venue_category (serial, name, parent_ref, picture_url, left_image_url, sort_order) VALUES (1, 'Rooms', NULL, '', '', 1);
CREATE TABLE venue (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, address_street TEXT, gps_lat REAL, gps_long REAL, picture_url TEXT, picture_big_url TEXT, parent_ref INTEGER, venue_main_ref INTEGER, venue_category_ref INTEGER, details_display_type TEXT, min_zoom TEXT, max_zoom TEXT, sort_order INTEGER);
INSERT INTO venue VALUES (1, 'v-centre', 'Demo Congress Centre', 'Messeplatz 1, Berlin', 52.5070, 13.2720, '', '', NULL, NULL, 1, 'venue', '', '', 1);
INSERT INTO venue VALUES (2, 'v-hall-a', 'Hall A', 'Messeplatz 1, Berlin', 52.5071, 13.2721, '', '', 1, 1, 1, 'venue', '', '', 2);
INSERT INTO venue VALUES (3, 'v-room-2', 'Room 2', 'Messeplatz 1, Berlin', 52.5072, 13.2722, '', '', 1, 1, 1, 'venue', '', '', 3);
INSERT INTO venue VALUES (4, 'v-expo', 'Expo Floor', 'Messeplatz 1, Berlin', 52.5073, 13.2723, '', '', 1, 1, 1, 'venue', '', '', 4);

CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, tiles_url TEXT, gps_lat REAL, gps_long REAL, zoom_level INTEGER, min_zoom INTEGER, max_zoom INTEGER, is_deep_map INTEGER DEFAULT 0, deep_map_centre_id TEXT, meridian_map_id TEXT, ocean_map INTEGER DEFAULT 0, show_main_map INTEGER DEFAULT 1, sort_order INTEGER);
INSERT INTO map_region VALUES (1, 'Ground floor', 'Halls and expo', '', 52.5071, 13.2721, 18, 16, 20, 0, '', '', 0, 1, 1);
CREATE TABLE venue_map_region_links (venue INTEGER, map_region INTEGER);
INSERT INTO venue_map_region_links VALUES (1, 1);
INSERT INTO venue_map_region_links VALUES (2, 1);
INSERT INTO venue_map_region_links VALUES (3, 1);
INSERT INTO venue_map_region_links VALUES (4, 1);

-- Session categories (tracks).
CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, picture_url TEXT, left_image_url TEXT, background_color TEXT, show_in_filters INTEGER DEFAULT 1, show_in_list INTEGER DEFAULT 1, sort_order INTEGER, top_filter_ref INTEGER);
INSERT INTO event_category VALUES (1, 'Keynotes', NULL, '', '', '#1565C0', 1, 1, 1, NULL);
INSERT INTO event_category VALUES (2, 'Mobile', NULL, '', '', '#2E7D32', 1, 1, 2, NULL);
INSERT INTO event_category VALUES (3, 'Data', NULL, '', '', '#6A1B9A', 1, 1, 3, NULL);
CREATE TABLE event_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
INSERT INTO event_category_closure VALUES (1, 1, 0);
INSERT INTO event_category_closure VALUES (2, 2, 0);
INSERT INTO event_category_closure VALUES (3, 3, 0);

-- Sessions: five over two days (10 and 11 June 2026).
CREATE TABLE event (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, name_index TEXT, subtitle TEXT, description TEXT, time_start TEXT, time_stop TEXT, time_display TEXT, show_whatson INTEGER DEFAULT 1, picture_url TEXT, picture_big_url TEXT, access_restriction TEXT, access_effect TEXT, registration_requirement INTEGER DEFAULT 0, display_style INTEGER DEFAULT 0, tickets_url TEXT, venue INTEGER, event_type INTEGER, details_display_type TEXT, favoritable INTEGER DEFAULT 1, group_event INTEGER, is_tba INTEGER DEFAULT 0, left_image_url TEXT, top_right_image_url TEXT, price TEXT, sort_order INTEGER DEFAULT 1, top_filter_ref INTEGER);
INSERT INTO event VALUES (1, 's-101', 'Opening keynote', 'O', 'Where events are going', 'The organisers open the conference.', '2026-06-10 07:00:00', '2026-06-10 08:00:00', '', 1, '', '', '', '', 0, 0, '', 2, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
INSERT INTO event VALUES (2, 's-102', 'Offline-first Android apps', 'O', 'Sync without tears', 'Local databases, sync endpoints and conflicts.', '2026-06-10 08:30:00', '2026-06-10 09:15:00', '', 1, '', '', '', '', 0, 0, '', 3, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
INSERT INTO event VALUES (3, 's-103', 'SQLite in practice', 'S', 'Schemas that last', 'Migrations, indexes and incremental updates.', '2026-06-10 12:00:00', '2026-06-10 12:45:00', '', 1, '', '', '', '', 1, 0, '', 3, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
INSERT INTO event VALUES (4, 's-201', 'Exhibition opening', 'E', 'Meet the exhibitors', 'The expo floor opens with a tour.', '2026-06-11 07:30:00', '2026-06-11 09:00:00', '', 1, '', '', '', '', 0, 0, '', 4, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
INSERT INTO event VALUES (5, 's-202', 'Closing panel', 'C', 'What we learned', 'Speakers answer questions from the audience.', '2026-06-11 14:00:00', '2026-06-11 15:00:00', '', 1, '', '', '', '', 0, 0, '', 2, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT);
INSERT INTO event_event_category_links VALUES (1, 1, 'Track');
INSERT INTO event_event_category_links VALUES (2, 2, 'Track');
INSERT INTO event_event_category_links VALUES (3, 3, 'Track');
INSERT INTO event_event_category_links VALUES (4, 1, 'Track');
INSERT INTO event_event_category_links VALUES (5, 1, 'Track');
CREATE TABLE event_event_links (event_parent INTEGER, event_child INTEGER);

-- Speakers and exhibitors are the "indexes" (event_type rows) in two categories.
CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, parent_ref INTEGER, picture_url TEXT, background_color TEXT, sort_order INTEGER, top_filter_ref INTEGER);
INSERT INTO event_type_category VALUES (1, 'Speakers', NULL, '', '#1565C0', 1, NULL);
INSERT INTO event_type_category VALUES (2, 'Exhibitors', NULL, '', '#FF7043', 2, NULL);
CREATE TABLE event_type_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
INSERT INTO event_type_category_closure VALUES (1, 1, 0);
INSERT INTO event_type_category_closure VALUES (2, 2, 0);
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, name_first TEXT, name_last TEXT, name_index TEXT, sort_order INTEGER DEFAULT 1, subtitle TEXT, description TEXT, picture_url TEXT, picture_big_url TEXT, display_style INTEGER DEFAULT 0, details_display_type TEXT, favoritable INTEGER DEFAULT 1, top_filter_ref INTEGER, top_right_image_url TEXT, venue_ref INTEGER, event_type_category_ref INTEGER);
INSERT INTO event_type VALUES (1, 'sp-1', 'Ada Keller', 'Ada', 'Keller', 'K', 1, 'CTO, Northwind Labs', 'Builds offline-first apps.', '', '', 0, 'speaker', 1, NULL, '', NULL, 1);
INSERT INTO event_type VALUES (2, 'sp-2', 'Ben Ortiz', 'Ben', 'Ortiz', 'O', 2, 'Data engineer, Lumen', 'Works on embedded databases.', '', '', 0, 'speaker', 1, NULL, '', NULL, 1);
INSERT INTO event_type VALUES (3, 'sp-3', 'Chloe Martin', 'Chloe', 'Martin', 'M', 3, 'Programme chair', 'Chairs the programme committee.', '', '', 0, 'speaker', 1, NULL, '', NULL, 1);
INSERT INTO event_type VALUES (4, 'ex-1', 'Northwind Labs', '', '', 'N', 4, 'Booth A1', 'Mobile sync tooling.', '', '', 0, 'exhibitor', 1, NULL, '', 4, 2);
INSERT INTO event_type VALUES (5, 'ex-2', 'Lumen Data', '', '', 'L', 5, 'Booth A2', 'Databases at the edge.', '', '', 0, 'exhibitor', 1, NULL, '', 4, 2);
CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER, group_name TEXT);
INSERT INTO event_type_event_type_category_links VALUES (1, 1, 'Speakers');
INSERT INTO event_type_event_type_category_links VALUES (2, 1, 'Speakers');
INSERT INTO event_type_event_type_category_links VALUES (3, 1, 'Speakers');
INSERT INTO event_type_event_type_category_links VALUES (4, 2, 'Exhibitors');
INSERT INTO event_type_event_type_category_links VALUES (5, 2, 'Exhibitors');
CREATE TABLE entity (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
INSERT INTO entity VALUES (1, 'Speaker', 1);
INSERT INTO entity VALUES (2, 'Moderator', 2);
INSERT INTO entity VALUES (3, 'Exhibitor', 3);
CREATE TABLE event_event_type_links (event INTEGER, event_type INTEGER, entity_ref INTEGER);
INSERT INTO event_event_type_links VALUES (1, 3, 1);
INSERT INTO event_event_type_links VALUES (2, 1, 1);
INSERT INTO event_event_type_links VALUES (3, 2, 1);
INSERT INTO event_event_type_links VALUES (4, 4, 3);
INSERT INTO event_event_type_links VALUES (4, 5, 3);
INSERT INTO event_event_type_links VALUES (5, 1, 1);
INSERT INTO event_event_type_links VALUES (5, 2, 1);
INSERT INTO event_event_type_links VALUES (5, 3, 2);

CREATE TABLE sponsor (serial INTEGER PRIMARY KEY, title TEXT, logo_url TEXT, visit_url TEXT);
INSERT INTO sponsor VALUES (1, 'Lumen Data', '', 'http://example.org/lumen');
CREATE TABLE sponsor_event_links (sponsor INTEGER, event INTEGER);
INSERT INTO sponsor_event_links VALUES (1, 3);
CREATE TABLE sponsor_event_type_links (sponsor INTEGER, event_type INTEGER);

-- Detail screens: the blocks shown for each details_display_type.
CREATE TABLE details_display (serial INTEGER PRIMARY KEY, type TEXT, sort_order INTEGER, header_title TEXT, style TEXT, data_extension_key TEXT, options TEXT, access_restriction TEXT, editable INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, tabs_ref_uid TEXT);
INSERT INTO details_display VALUES (1, 'session', 1, '', 'header', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (2, 'session', 2, 'When and where', 'schedule', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (3, 'session', 3, 'Favorite', 'add_favorite', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (4, 'session', 4, 'About', 'description_show_more', 'description', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (5, 'session', 5, 'Speakers', 'subindex_combined', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (6, 'session', 6, 'Notes', 'notes', '', '', '', 1, 0, NULL);
INSERT INTO details_display VALUES (7, 'speaker', 1, '', 'header', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (8, 'speaker', 2, 'Biography', 'description_show_more', 'description', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (9, 'session', 7, 'Feedback', 'feedback', 'feedback_set', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (10, 'speaker', 3, 'Sessions', 'schedule', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (11, 'exhibitor', 1, '', 'header', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (12, 'exhibitor', 2, 'About', 'description_show_more', 'description', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (13, 'exhibitor', 3, 'Website', 'action_web', 'website', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (14, 'venue', 1, '', 'header', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (15, 'venue', 2, 'Directions', 'venue', '', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (16, 'venue', 3, 'Sessions here', 'schedule', '', '', '', 0, 0, NULL);
CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, table_name TEXT, serial_ref INTEGER, key TEXT, value TEXT, title TEXT, subtitle TEXT, link TEXT, picture_url TEXT, sort_order INTEGER);
INSERT INTO data_extensions VALUES (1, 'exhibitor', 4, 'website', 'northwind.example', 'Website', '', 'http://example.org/northwind', '', 1);
INSERT INTO data_extensions VALUES (2, 'exhibitor', 5, 'website', 'lumen.example', 'Website', '', 'http://example.org/lumen', '', 1);
INSERT INTO data_extensions VALUES (3, 'session', 1, 'feedback_set', '1', 'Feedback', '', '', '', 1);

-- Session feedback: set 1 with three questions.
CREATE TABLE feedback_question (serial INTEGER PRIMARY KEY, title TEXT, type TEXT, options TEXT, hint TEXT, required INTEGER DEFAULT 0, parent INTEGER DEFAULT 0);
INSERT INTO feedback_question VALUES (1, 'How would you rate this session?', 'SLIDER', '{"min":1,"max":5}', '1 = poor, 5 = excellent', 1, 0);
INSERT INTO feedback_question VALUES (2, 'Would you recommend it?', 'YESNO', '', '', 1, 0);
INSERT INTO feedback_question VALUES (3, 'Comments', 'DESCRIPTION', '', 'Anything else?', 0, 0);
CREATE TABLE feedback_set (serial INTEGER PRIMARY KEY, set_id INTEGER, feedback_question_ref INTEGER, sort_order INTEGER);
INSERT INTO feedback_set VALUES (1, 1, 1, 1);
INSERT INTO feedback_set VALUES (2, 1, 2, 2);
INSERT INTO feedback_set VALUES (3, 1, 3, 3);

-- One quiz with two questions.
CREATE TABLE quiz (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, description TEXT, submission_button_title TEXT, submission_phone_subtitle TEXT, button_start_title TEXT, button_continue_title TEXT, results_description TEXT, add_to_mailing_list2 TEXT, sort_order INTEGER);
INSERT INTO quiz VALUES (1, 'Conference quiz', '', 'Two questions about the programme.', 'Submit', '', 'Start', 'Continue', 'Thanks for playing!', '', 1);
CREATE TABLE quiz_question (serial INTEGER PRIMARY KEY, quiz_ref INTEGER, name TEXT, picture_url TEXT, media_link TEXT, answer_explanation TEXT, sort_order INTEGER);
INSERT INTO quiz_question VALUES (1, 1, 'Which room hosts the opening keynote?', '', '', 'It is in Hall A.', 1);
INSERT INTO quiz_question VALUES (2, 1, 'On which day does the exhibition open?', '', '', 'The second day.', 2);
CREATE TABLE quiz_answer (serial INTEGER PRIMARY KEY, quiz_question_ref INTEGER, name TEXT, correct INTEGER DEFAULT 0, sort_order INTEGER);
INSERT INTO quiz_answer VALUES (1, 1, 'Hall A', 1, 1);
INSERT INTO quiz_answer VALUES (2, 1, 'Room 2', 0, 2);
INSERT INTO quiz_answer VALUES (3, 2, 'Day one', 0, 1);
INSERT INTO quiz_answer VALUES (4, 2, 'Day two', 1, 2);

-- Action links (the /action_links page).
CREATE TABLE action_link_section (serial INTEGER PRIMARY KEY, title TEXT, sort_order INTEGER);
INSERT INTO action_link_section VALUES (1, 'Useful links', 1);
CREATE TABLE action_link (serial INTEGER PRIMARY KEY, label TEXT, type TEXT, target TEXT, picture_url TEXT, ratio REAL, feature_key TEXT, feature_value TEXT, parent_ref TEXT, section_ref TEXT, navigation_page_ref TEXT, hidden INTEGER DEFAULT 0, sort_order INTEGER, enabled INTEGER DEFAULT 1, picture_url_android TEXT);
INSERT INTO action_link VALUES (1, 'Conference website', 'WEBSITE', 'http://example.org/', '', 1.0, '', '', NULL, '1', NULL, 0, 1, 1, '');
INSERT INTO action_link VALUES (2, 'Contact the organisers', 'EMAIL', '{"email":"info@example.org","subject":"DemoConf 2026","body":"Hello"}', '', 1.0, '', '', NULL, '1', NULL, 0, 2, 1, '');
INSERT INTO action_link VALUES (3, 'Doors and badges', 'WEBSITE', '/alert?alert_title=Doors&alert_message=Doors%20open%20at%208:00%20in%20Hall%20A.', '', 1.0, '', '', NULL, '1', NULL, 0, 3, 1, '');
INSERT INTO action_link VALUES (4, 'Star the opening keynote', 'WEBSITE', '/favorite?serial=1&obj_types=event', '', 1.0, '', '', NULL, '1', NULL, 0, 4, 1, '');
INSERT INTO action_link VALUES (5, 'About this app', 'ABOUTUS', '', '', 1.0, '', '', NULL, '1', NULL, 0, 5, 1, '');

-- Banners: one ad shown on the schedule.
CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, text TEXT, sponsor TEXT, link_url TEXT, time_start TEXT, time_stop TEXT, gps_lat REAL, gps_long REAL, picture_url TEXT, ad_type TEXT, sort_order INTEGER);
INSERT INTO advertising_banners VALUES (1, 'Visit Lumen Data at booth A2', 'Lumen Data', 'http://example.org/lumen', '2026-01-01 00:00:00', '2026-12-31 23:59:59', NULL, NULL, '', 'banner', 1);
CREATE TABLE advertising_links (serial_ref INTEGER, page TEXT, sort_order INTEGER);
INSERT INTO advertising_links VALUES (1, 'schedule', 1);

-- Indexes: with no category chosen, /indexes lists every speaker and exhibitor under its category header.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_subcategory_list_headers', 'true', 'false');

-- Certificates: credits count the sessions rated above 0 on feedback question 1.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_accreditation_certificate_type_one_request_question_id', '1', '-1');

-- Favorites and notes: the tabs of /favorites (sessions, notes) and of /notes.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_fav_tabs', '[{"tab_name":"Sessions","type":"session","sql_table":"event","style":"fav"},{"tab_name":"Notes","type":"session","sql_table":"event","style":"note"}]', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_note_tabs', '[{"tab_name":"Sessions","type":"session","sql_table":"event"}]', '');
-- Search: the /search screen shows its results in one tab (SearchTabsParser takes only /search_results tabs).
INSERT INTO screen (path, title, analytics, analytics_enabled, unique_params, uri_params, tabs) VALUES ('/search', 'Search', 'search', 1, '', '', '[{"url":"azimov://demo2026/search_results","title":"All results","selected":true}]');
-- Search: event rows carry the search keywords column that SearchQueries.eventQuery matches.
ALTER TABLE event ADD COLUMN search TEXT;
-- Lead capture (the exhibitor lead feature) reads the badge barcode as badge id ^ name ^ company ^ email, and offers manual entry and a lead from scratch.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_lead_barcode_config', '{"delimiter":"^","keys":["badge_id","name","company","email"]}', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_lead_gen_add_from_code_enabled', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_lead_gen_add_from_scratch_enabled', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_exhibitor_leadgen', 'true', 'true');
-- The lead's screen (type 'lg', its name header below): the company and email from the badge, and a question the exhibitor answers.
INSERT INTO details_display VALUES (2302, 'lg', 2, 'Company', 'default', 'company', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (2303, 'lg', 3, 'Email', 'default', 'email', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (2304, 'lg', 4, 'Interest', 'question', 'interest', '{"title_txt":"Interest","answers":["Hot","Warm","Cold"]}', '', 1, 0, NULL);
-- The game's header shows rank and points, its rules, the scan/enter-code button and the points on an action's detail.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_actions_header_show_rank', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_actions_header_show_score', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_actions_enable_rules', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_actions_show_scan_button_on_main', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_actions_show_points_on_detail', 'true', 'true');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_game_code_input_methods', '["manual"]', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'SEMANTICS_actions_rules', '<h1>Game rules</h1><p>Each action scores its points up to its number of uses. Enter the code of a booth or of a person you meet to score.</p>', '');

-- Search finds speakers, exhibitors, venues and attendees; the schedule filter by category
-- The search screen's index, venue and attendee sections (SearchResultsFragment), their headers, and
-- the search column that SearchQueries.buildSearchQuery matches on every table it searches.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_index_search', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_venue_search', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_attendee_search', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_search_show_event_type_category', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('semantics', 'SEMANTICS_search_event_header_M', 'Sessions', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('semantics', 'SEMANTICS_search_index_header_M', 'Speakers and exhibitors', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('semantics', 'SEMANTICS_search_venue_header_M', 'Venues', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('semantics', 'SEMANTICS_attendee_search_header', 'Attendees', '');
ALTER TABLE event_type ADD COLUMN search TEXT;
ALTER TABLE venue ADD COLUMN search TEXT;
-- The schedule's filter panel lists the session categories to pick from.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_filter_screen_filter_categories', 'true', 'false');
-- Quiz results (Quiz.getMessageForScore reads score_message: percent ranges to messages).
ALTER TABLE quiz ADD COLUMN score_message TEXT;
UPDATE quiz SET score_message = '{"0-49":"Have another look at the programme.","50-100":"Well done, you know the programme!"}' WHERE serial = 1;
-- Detail pages: the description rows read their text from data_extensions under the key 'description'.
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, subtitle, link, picture_url, sort_order) SELECT details_display_type, serial, 'description', description, '', '', '', '', 1 FROM event;
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, subtitle, link, picture_url, sort_order) SELECT details_display_type, serial, 'description', description, '', '', '', '', 1 FROM event_type;
-- A session tapped in the schedule opens its own detail (not its first speaker's).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_force_detail_event_view', 'true', 'false');
-- A session's share and add-reminder rows.
INSERT INTO details_display VALUES (17, 'session', 8, 'Share', 'share', '', '{"share":["share_email","share_sms"]}', '', 0, 0, NULL);
INSERT INTO details_display VALUES (18, 'session', 9, 'Reminder', 'add_reminder', '', '', '', 0, 0, NULL);
-- the share rows' titles; reminders on, and a session still to come (the others have passed), kept off the schedule's days, whose reminder can be set.
INSERT INTO settings (section, key, value, default_value) VALUES ('semantics', 'SEMANTICS_detail_event_share_email_title', 'Share by email', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('semantics', 'SEMANTICS_detail_event_share_sms_title', 'Share by text message', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_enable_reminders', 'true', 'false');
INSERT INTO event VALUES (6, 's-301', 'Follow-up workshop', 'F', 'Ten years on', 'The organisers meet the attendees again.', '2036-06-10 07:00:00', '2036-06-10 08:00:00', '', 0, '', '', '', '', 0, 0, '', 2, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL, '');
-- an attendee's detail (the attendee list download's rows are of type 'attendee').
INSERT INTO details_display VALUES (171, 'attendee', 1, '', 'header', '', '', '', 0, 0, NULL);
-- a lead's edit form (Lead.showBadge, EditTempAttendeeController): its name fields (leads are of type 'lg').
INSERT INTO details_display VALUES (174, 'lg', 1, '', 'header', '', '', '', 1, 0, NULL);
-- a speaker's music and video: their rows (MUSIC, VIDEO) and the header's quick play button.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_quickplay_details_header_enable', 'true', 'false');
INSERT INTO details_display VALUES (172, 'speaker', 4, 'Listen', 'music', 'music', '', '', 0, 0, NULL);
INSERT INTO details_display VALUES (173, 'speaker', 5, 'Watch', 'video', 'videos', '', '', 0, 0, NULL);
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, subtitle, link, picture_url, sort_order) VALUES ('speaker', 1, 'music', 'http://example.org/demo2026/interview.mp3', 'Interview', '', '', '', 1);
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, subtitle, link, picture_url, sort_order) VALUES ('speaker', 1, 'videos', 'http://example.org/demo2026/keynote.mp4', 'Keynote video', '', '', '', 1);

-- Certificates. Certificate type one is 'cme': an event's 'cme' data extension names the feedback set whose
-- first question's answer is the session's credits; its claim button shows for any role (no permission check), the
-- credits slider too, and the claim goes by email (ClaimFragment.submitClaim to CONFIG_accreditation_certificate_endpoint).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_accreditation_certificate_type_one', 'cme', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_accreditation_valid_roles_certificate_type_one', 'attendee', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_accreditation_valid_roles_certificate_section', 'attendee', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_accreditation_email_certificate_request', 'true', 'false');
-- (The claim needs a ready profile: logged in and the attendee list downloaded; CONFIG_feature_attendee_list below turns the list on.)
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, subtitle, link, picture_url, sort_order) VALUES ('session', 1, 'cme', '1', 'CME', '', '', '', 2);
-- Media: the event's website (a bare /html or /web opens it), the tabs of /tabs.
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'info_info_website_url', 'http://example.org/demo2026', '');
INSERT INTO screen (path, title, analytics, analytics_enabled, unique_params, uri_params, tabs) VALUES ('/tabs', 'At a glance', 'tabs', 1, '', '', '[{"url":"azimov://demo2026/schedule","title":"Programme","selected":true},{"url":"azimov://demo2026/venues","title":"Rooms"}]');
-- The start's interstitial (Loader, InterstitialAdFragment): its picture is the setting's blob, shown
-- again once INFO_interstitial_interval_hours have passed.
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'INFO_interstitial_picture_tall', X'89504E470D0A1A0A0000000D494844520000003C0000006408020000005543C4BF000000644944415478DAEDCE010900000803B027B19C150D680C11060BB054CF3B919696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696969696BEB0CBE14BD547DAAB660000000049454E44AE426082', NULL);
INSERT INTO settings (section, key, value, default_value) VALUES ('info', 'INFO_interstitial_interval_hours', '4', '4');
-- The banner on the session categories (/event_category: BannerController), its picture the server's.
UPDATE advertising_banners SET picture_url = 'http://127.0.0.1:8765/v1/static/media/poster.png' WHERE serial = 1;
INSERT INTO advertising_links VALUES (1, 'event_category', 2);
-- The menu's image items show the server's picture (/view_image reads target_url, /zoom_image image_url).
UPDATE navigation SET link_url = link_url || '?target_url=http://127.0.0.1:8765/v1/static/media/poster.png' WHERE serial = 22;
UPDATE navigation SET link_url = link_url || '?image_url=http://127.0.0.1:8765/v1/static/media/poster.png' WHERE serial = 23;
-- The interstitial screens stand in front of the screen a link opens with an interstitial_fg_url (Nav).
UPDATE navigation SET link_url = 'azimov://demo2026/venues?interstitial_fg_url=http://127.0.0.1:8765/v1/static/media/poster.png' WHERE serial = 24;
UPDATE navigation SET link_url = 'azimov://demo2026/venues?interstitial_fg_url=http://example.org/demo2026/keynote.mp4' WHERE serial = 25;
-- The multi-event picker opens an event directly (EventPidOpener's gates, then
-- MultiEventNavigator) rather than its details page.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_multi_event_direct_launch', 'true', 'false');
-- Account and settings
-- Create account (/create_account): the form's fields (CreateAccountFieldFactory.parseFields).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_create_account_fields', '[{"type":"text","key":"first_name","hint_text":"First name","required":true,"empty_error_text":"Please enter your first name"},{"type":"text","key":"last_name","hint_text":"Last name","required":true,"empty_error_text":"Please enter your last name"},{"type":"email","key":"email","hint_text":"Email","required":true,"empty_error_text":"Please enter your email"},{"type":"password","key":"password","hint_text":"Password","required":true,"min_length":6,"empty_error_text":"Please choose a password"}]', '');
-- Settings (/settings): the options it offers (messaging opt-ins, attendee list, push, beacons, analytics, logout).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_attendee_optin', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_direct_message_optin', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_email_optin', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_push_notif_optin', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_push_location', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_ibeacon', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_analytics_optin', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_settings_show_logout', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_attendee_list', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_attendee_messaging_instant', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_attendee_messaging_email', 'true', 'false');
-- The app shortcuts the launcher offers (ShortcutLoader, ShortcutHelper).
CREATE TABLE application_shortcut (serial INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, picture_url TEXT, link_url TEXT, sort_order INTEGER);
INSERT INTO application_shortcut VALUES (1, 'Schedule', 'The sessions by day', '', 'azimov:///schedule', 1);
INSERT INTO application_shortcut VALUES (2, 'Venues', 'Rooms and halls', '', 'azimov:///venues', 2);

-- Attendees and networking
-- The attendee list (AttendeeApi.sync downloads it after login) is turned on for the event.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_attendee_list', 'true', 'false');
-- Share my schedule (/friends): sharing through the Facebook sign-in (ProductBase.createTrackingHandler).
UPDATE settings SET value = 'true' WHERE key = 'CONFIG_enable_share_my_schedule';
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_share_my_schedule_social_network', 'facebook', 'none');
-- Direct messages between attendees (AttendeeMessagingApi needs the attendee list) and the private social feed.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_attendee_messaging_instant', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_attendee_list', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_attendee_stream', 'true', 'false');
-- ImageUploader posts a post's image here; the server rewrites the base like API_url_prefix_secure.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'API_url_upload_image', 'http://127.0.0.1:8765/v1/psn/image', 'http://127.0.0.1:8765/v1/psn/image');

-- Beacons (BeaconDeviceStore, BeaconActionStore, BeaconLinkCache): one beacon at the
-- Hall A entrance (major 101) whose arrival greets the user.
CREATE TABLE beacon_device (serial TEXT PRIMARY KEY, major TEXT, minor TEXT, label TEXT, original_serial TEXT);
CREATE TABLE beacon_action (serial TEXT PRIMARY KEY, message TEXT, deep_link_url TEXT, trigger_time_start TEXT, trigger_time_stop TEXT, on_departure INTEGER DEFAULT 0, on_arrival INTEGER DEFAULT 0, linger_seconds INTEGER DEFAULT 0, fallback_deep_link_url TEXT, fallback_message TEXT, background_mode INTEGER DEFAULT 0, in_range INTEGER DEFAULT 0, track_footfall INTEGER DEFAULT 0, trigger_frequency INTEGER DEFAULT 0, trigger_min_rssi INTEGER DEFAULT 0, trigger_max_rssi INTEGER DEFAULT 0, description TEXT);
CREATE TABLE beacon_device_beacon_action_links (beacon_action TEXT, beacon_device TEXT);
INSERT INTO beacon_device VALUES ('b1', '101', '1', 'Hall A entrance', 'b1');
INSERT INTO beacon_action VALUES ('a1', 'Welcome to Hall A: the keynote starts at 9:00', 'azimov:///venues', NULL, NULL, 0, 1, 0, 'azimov:///venues', 'Welcome to the congress', 1, 1, 0, 0, 0, 0, 'Hall A welcome');
INSERT INTO beacon_device_beacon_action_links VALUES ('a1', 'b1');
-- Push settings (/settings): push (the Urban Airship stand-in) and its location-based
-- alerts are on for the event, so the settings offer their rows.
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'airmail_enabled', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_urban_airship_geo_push_enabled', 'true', 'false');
-- A session that starts the day after the server builds the database, so a reminder can be set on it
INSERT INTO event (serial, original_serial, name, name_index, subtitle, description, time_start, time_stop, time_display, show_whatson, picture_url, picture_big_url, access_restriction, access_effect, registration_requirement, display_style, tickets_url, venue, event_type, details_display_type, favoritable, group_event, is_tba, left_image_url, top_right_image_url, price, sort_order, top_filter_ref) VALUES (7, 's-302', 'Sync clinic', 'S', 'Bring your conflicts', 'Favorites and notes that follow you across devices.', strftime('%Y-%m-%d %H:00:00', 'now', '+1 day'), strftime('%Y-%m-%d %H:45:00', 'now', '+1 day'), '', 1, '', '', '', '', 0, 0, '', 3, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
-- The attendee detail (/attendee/N, details_display_type 'attendee' in the attendee database): its header.
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden) VALUES ('attendee', 1, '', 'header', '', '', '', 0, 0);
-- The attendee detail's tags (TagsSection: /tags, /tags_selection for the user's own).
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden) VALUES ('attendee', 2, 'Tags', 'tags', '', '', '', 0, 0);
-- Discover (/discover, DataObject.queryDiscoverObjects): the tiles, laid out in sort order (CONFIG_discover_tile_pattern).
CREATE TABLE discover (serial INTEGER, type TEXT, title TEXT, picture_url TEXT, ref_type TEXT, ref_id TEXT, layout_type INTEGER, background_color TEXT, bar_color TEXT, sort_order INTEGER);
INSERT INTO discover VALUES (1, 'event', 'Opening keynote', '', 'event', '1', 2, '', '', 1);
INSERT INTO discover VALUES (2, 'event', 'Offline-first Android apps', '', 'event', '2', 1, '', '', 2);
INSERT INTO discover VALUES (3, 'event', 'SQLite in practice', '', 'event', '3', 1, '', '', 3);
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_discover_tile_pattern', 'sort_order', '');

-- The photo gallery: the tag feed's base (the server rewrites it to BASE/instagram/), hashtag and client id
INSERT INTO settings (section, key, value, default_value) VALUES ('api', 'API_instagram_base_url', 'https://api.instagram.com/', 'https://api.instagram.com/');
INSERT INTO settings (section, key, value, default_value) VALUES ('api', 'API_instagram_hashtag', 'demo2026', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('auth', 'AUTH_instagram_client_id', 'demo2026-gallery', '');
-- The surveys module's server (the event server stand-in rewrites it to BASE + surveys/).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_surveys_base_url', 'http://127.0.0.1:8765/surveys/', 'http://127.0.0.1:8765/surveys/');
-- The ground floor's tile pack (the server packs its files under v1/static/tiles/ground_floor/).
UPDATE map_region SET tiles_url = 'http://127.0.0.1:8765/v1/static/tiles/ground_floor.zip' WHERE serial = 1;
-- Meetings come from the proxy (CONFIG_proxy_uses_meetings: proxy/v1/meetings after a login); a meeting's detail (details_display_type 'm').
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_meetings_enabled', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_proxy_uses_meetings', 'true', 'false');
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden) VALUES ('m', 1, '', 'header', '', '', '', 0, 0);
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden) VALUES ('m', 2, 'About', 'description_show_more', '', '', '', 0, 0);
-- The opening keynote's DOCUMENTS row: its slides, a file of the server (v1/static/; the server rewrites the url to its own base).
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden) VALUES ('session', 10, 'Documents', 'documents', 'documents', '', '', 0, 0);
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, subtitle, link, picture_url, sort_order) VALUES ('session', 1, 'documents', '{"name":"Keynote slides","id":"doc-keynote-1","size":"193","url":"http://127.0.0.1:8765/v1/static/docs/keynote-slides.pdf"}', 'Keynote slides', '', '', '', 1);
-- A session's live polls row (PollSection: the session's polls from v1/poll/sync, answered there) on its own
-- detail tab (details_display_tabs; /sessions_with_polls opens that tab); the header row stands for the first tab, which
-- holds every row not in a tab.
CREATE TABLE details_display_tabs (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER);
INSERT INTO details_display_tabs VALUES (1, 'Session', 1);
INSERT INTO details_display_tabs VALUES (2, 'Live polls', 2);
UPDATE details_display SET tabs_ref_uid = '1' WHERE serial = 1;
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden, tabs_ref_uid) VALUES ('session', 11, 'Live polls', 'session_live_polls', '', '', '', 0, 0, '2');
-- Certificates' overall evaluation: feedback set 2 (a required question and the comments, whose
-- description question gives the form its submit button) is the set the claim needs when the organiser requires it
-- (CONFIG_accreditation_overall_feedback_required, with the permission feature on).
INSERT INTO feedback_question VALUES (4, 'Would you come to the event again?', 'YESNO', '', '', 1, 0);
INSERT INTO feedback_set VALUES (4, 2, 4, 1);
INSERT INTO feedback_set VALUES (5, 2, 3, 2);
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_accreditation_overall_feedback_set', '2', '-1');
-- The game's connections feature (my network): the login's and the start's user data sync send the game's actions and load them (GameApi.syncActions).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_feature_action_connections', 'true', 'false');
-- A session's other live tabs, each on a detail tab of its own: the message stream (MessageSection; the
-- attendee stream feature is on above), the radar of who is in the session (LiveRadarSection), and the session's
-- hashtag page (SessionDetailsSection, shown for a session with a hashtag: the opening keynote's).
INSERT INTO details_display_tabs VALUES (3, 'Live stream', 3);
INSERT INTO details_display_tabs VALUES (4, 'Radar', 4);
INSERT INTO details_display_tabs VALUES (5, 'Hashtag', 5);
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden, tabs_ref_uid) VALUES ('session', 12, 'Live stream', 'session_live_stream', '', '', '', 0, 0, '3');
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden, tabs_ref_uid) VALUES ('session', 13, 'Radar', 'session_live_radar', '', '', '', 0, 0, '4');
INSERT INTO details_display (type, sort_order, header_title, style, data_extension_key, options, access_restriction, editable, hidden, tabs_ref_uid) VALUES ('session', 14, 'Hashtag', 'session_live', '', '', '', 0, 0, '5');
ALTER TABLE event ADD COLUMN hashtag TEXT;
UPDATE event SET hashtag = '#demo2026keynote' WHERE serial = 1;
-- Session registration. Registrable sessions (registration_requirement 1) are registered for and
-- cancelled through the proxy's registrations (RegistrationRequest, RegistrationSync); the free seats are asked
-- before registering (API_get_seats_url, SeatsRequest) and the ticket schedule marks the sessions it lists
-- (API_url_tickets_availability, ScheduleCache); the server rewrites both URLs to its own base. Two upcoming
-- registrable sessions, the day after the server builds the database (after the Sync clinic): one with seats, one
-- full (server.sql).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_proxy_uses_registrations', 'true', 'false');
INSERT INTO settings (section, key, value, default_value) VALUES ('api', 'API_get_seats_url', 'http://127.0.0.1:8765/v1/seats', '');
INSERT INTO settings (section, key, value, default_value) VALUES ('api', 'API_url_tickets_availability', 'http://127.0.0.1:8765/v1/tickets/availability', '');
INSERT INTO event (serial, original_serial, name, name_index, subtitle, description, time_start, time_stop, time_display, show_whatson, picture_url, picture_big_url, access_restriction, access_effect, registration_requirement, display_style, tickets_url, venue, event_type, details_display_type, favoritable, group_event, is_tba, left_image_url, top_right_image_url, price, sort_order, top_filter_ref) VALUES (43, 's-303', 'Migrations lab', 'M', 'Hands on, 20 seats', 'Write and test a schema migration.', strftime('%Y-%m-%d %H:45:00', 'now', '+1 day'), strftime('%Y-%m-%d %H:30:00', 'now', '+1 day', '+1 hour'), '', 1, '', '', '', '', 1, 0, '', 2, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
INSERT INTO event (serial, original_serial, name, name_index, subtitle, description, time_start, time_stop, time_display, show_whatson, picture_url, picture_big_url, access_restriction, access_effect, registration_requirement, display_style, tickets_url, venue, event_type, details_display_type, favoritable, group_event, is_tba, left_image_url, top_right_image_url, price, sort_order, top_filter_ref) VALUES (44, 's-304', 'Query tuning clinic', 'Q', 'One seat, taken', 'Bring a slow query.', strftime('%Y-%m-%d %H:45:00', 'now', '+1 day'), strftime('%Y-%m-%d %H:30:00', 'now', '+1 day', '+1 hour'), '', 1, '', '', '', '', 1, 0, '', 4, NULL, 'session', 1, NULL, 0, '', '', '', 1, NULL);
-- Share my schedule: a friend's row on /friends opens the friend's shared sessions (/friend?serial=ID).
INSERT INTO settings (section, key, value, default_value) VALUES ('config', 'CONFIG_share_my_schedule_enable_friend_details', 'true', 'false');
