-- Stand-in for the vendor's event server (it can't be had here): what the server itself holds
-- besides the event database (seed.sql): the guides of its multi-event catalogue, the accounts
-- that can log in (they are also the attendee list), the game's actions, and empty tables for
-- what the app posts. Statements end with ";" at the end of a line.

-- The catalogue (v1/admin/info/cluster/guides/). Only a guide with seed = 'seed.sql' has an
-- event database to download.
CREATE TABLE guide (pid TEXT PRIMARY KEY, title TEXT, seed TEXT, featured INTEGER DEFAULT 0, active INTEGER DEFAULT 1, start_date TEXT, end_date TEXT, tz TEXT, city TEXT, country TEXT, gps_lat TEXT, gps_lng TEXT, venue TEXT, description TEXT, website TEXT, category INTEGER DEFAULT -1, sort_order INTEGER);
INSERT INTO guide VALUES ('demo2026', 'Demo Conference 2026', 'seed.sql', 1, 1, '2026-06-10 07:00:00', '2026-06-11 15:00:00', 'Europe/Berlin', 'Berlin', 'Germany', '52.5070', '13.2720', 'Demo Congress Centre', 'Two days of talks on mobile and data, with an exhibition.', 'http://example.org/', 1, 1);
INSERT INTO guide VALUES ('devdays2026', 'Developer Days 2026', NULL, 0, 1, '2026-09-22 07:00:00', '2026-09-23 16:00:00', 'Europe/Paris', 'Lyon', 'France', '45.7640', '4.8357', 'Centre de Congres', 'Workshops for app developers (programme not yet published).', 'http://example.org/devdays', 1, 2);
INSERT INTO guide VALUES ('demo2025', 'Demo Conference 2025', NULL, 0, 0, '2025-06-11 07:00:00', '2025-06-12 15:00:00', 'Europe/Berlin', 'Berlin', 'Germany', '52.5070', '13.2720', 'Demo Congress Centre', 'Last year''s edition (archived).', 'http://example.org/2025', 1, 3);
CREATE TABLE cluster (key TEXT PRIMARY KEY, value TEXT);
INSERT INTO cluster VALUES ('cluster_group', 'demo-cluster');

-- Accounts. password_sha256 = hex SHA-256 of 'eventserver:' || email || ':' || password; the
-- password of every sample account is demo2026. role: 1 attendee, 2 exhibitor.
CREATE TABLE account (id INTEGER PRIMARY KEY, email TEXT UNIQUE NOT NULL, password_sha256 TEXT NOT NULL, first_name TEXT, last_name TEXT, company TEXT, title TEXT, role INTEGER DEFAULT 1, badge_id TEXT, picture_url TEXT, profile_visible INTEGER DEFAULT 1, active INTEGER DEFAULT 1);
INSERT INTO account VALUES (1, 'ada.keller@example.org', '9723d5bb46200bb142c3fcd56e16ab43b0a1870973fc200ac543cb50060f8054', 'Ada', 'Keller', 'Northwind Labs', 'CTO', 1, 'B-1001', '', 1, 1);
INSERT INTO account VALUES (2, 'ben.ortiz@example.org', '1e4e3e5964fe19f12f5f0af3e8b36b7f21136ae9a7f3dd2eb30540d3d5596ff6', 'Ben', 'Ortiz', 'Lumen Data', 'Data engineer', 1, 'B-1002', '', 1, 1);
INSERT INTO account VALUES (3, 'booth@example.org', 'e55d285bcc437418cd4feb360bf1a6340e3360b8257d62f9e38372a21c5a738e', 'Booth', 'Staff', 'Lumen Data', 'Exhibitor', 2, 'B-2001', '', 0, 1);
CREATE TABLE role (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO role VALUES (1, 'attendee');
INSERT INTO role VALUES (2, 'exhibitor');

-- The game: actions that score points (key as the app sends it, lower case).
CREATE TABLE game_def (key TEXT PRIMARY KEY, label TEXT, desc TEXT, points INTEGER, max_uses INTEGER, sort_order INTEGER);
INSERT INTO game_def VALUES ('app_open', 'Open the app', 'Open the guide on the event days.', 5, 2, 1);
INSERT INTO game_def VALUES ('nav_item', 'Explore', 'Visit a screen of the guide.', 1, 20, 2);
INSERT INTO game_def VALUES ('detail_website', 'Visit a website', 'Open an exhibitor''s website.', 2, 5, 3);
INSERT INTO game_def VALUES ('add_feedback', 'Give feedback', 'Rate a session.', 10, 5, 4);
INSERT INTO game_def VALUES ('quiz_complete', 'Finish the quiz', 'Answer the conference quiz.', 15, 1, 5);
INSERT INTO game_def VALUES ('code', 'Scan a code', 'Scan a code at a booth.', 10, 10, 6);

-- What the app posts (filled at run time).
CREATE TABLE counter (name TEXT PRIMARY KEY, value INTEGER NOT NULL);
INSERT INTO counter VALUES ('version', 0);
INSERT INTO counter VALUES ('attendee_version', 1);
CREATE TABLE session (token TEXT PRIMARY KEY, refresh TEXT UNIQUE, account_id INTEGER, expires_at INTEGER);
CREATE TABLE favorite (account_id INTEGER, list TEXT, object_id TEXT, value INTEGER, timestamp TEXT, version INTEGER, PRIMARY KEY (account_id, list, object_id));
CREATE TABLE note (account_id INTEGER, list TEXT, object_id TEXT, note TEXT, timestamp TEXT, active INTEGER, version INTEGER, PRIMARY KEY (account_id, list, object_id));
CREATE TABLE feedback (account_id INTEGER, object_id TEXT, type TEXT, question_set_id TEXT, question_id TEXT, timestamp TEXT, answer_values TEXT, version INTEGER, PRIMARY KEY (account_id, object_id, type, question_set_id, question_id));
-- Ada is asked for feedback on the opening keynote (question -1, answer ["0"]: pending).
INSERT INTO feedback VALUES (1, '1', 'e', '1', '-1', '2026-06-10T08:00:00Z', '["0"]', 1);
CREATE TABLE message (uuid TEXT PRIMARY KEY, sender_id INTEGER, recipient_id INTEGER, message TEXT, timestamp TEXT, version INTEGER);
CREATE TABLE lead (account_id INTEGER, uuid TEXT, date TEXT, active TEXT, data TEXT, version INTEGER, PRIMARY KEY (account_id, uuid));
CREATE TABLE game_action (id INTEGER PRIMARY KEY, account_id INTEGER, key TEXT, data TEXT, timestamp TEXT, points INTEGER);
CREATE TABLE proxy_favorite (account_id INTEGER, type TEXT, object_id TEXT, subtype TEXT, value INTEGER, timestamp TEXT, PRIMARY KEY (account_id, type, object_id));
CREATE TABLE registration (account_id INTEGER, object_id TEXT, status TEXT, timestamp TEXT, PRIMARY KEY (account_id, object_id));

-- Certificates. Ben rated the opening keynote 4 (set 1, question 1): his credits. The claims posted.
INSERT INTO feedback VALUES (2, '1', 'e', '1', '1', '2026-06-10T10:00:00Z', '["4"]', 1);
CREATE TABLE certificate_claim (id INTEGER PRIMARY KEY, pid TEXT, cert_name TEXT, email TEXT, full_name TEXT, mode TEXT, credit REAL, timestamp TEXT);
-- Static files (v1/static/): a picture the event's screens show, the catalogue's banners.
CREATE TABLE media_file (name TEXT PRIMARY KEY, content_type TEXT, data BLOB);
INSERT INTO media_file VALUES ('media/poster.png', 'image/png', X'89504E470D0A1A0A0000000D49484452000000500000003C08020000007E45AADB0000006049444154789CEDCF0109002010C0409318D064C63486B03F5880DDDAE78E6A7D3F000606060606061E13703DE07AC0F580EB01D703AE075C0FB81E703DE07AC0F580EB01D703AE075C0FB81E703DE07AC0F580EB01D703AE075C0FB81E70BD076EFD454B5ABAC1520000000049454E44AE426082');
CREATE TABLE catalogue_banner (cid TEXT, image TEXT, action_link TEXT, sort_order INTEGER);
INSERT INTO catalogue_banner VALUES ('demo-cluster', 'media/poster.png', 'azimov://demo2026/about', 1);
-- A second event with its own database (seed.sql, then its overlay devdays2026.sql),
-- and one not yet active (the app shows "coming soon" for active = 0).
UPDATE guide SET seed = 'seed.sql devdays2026.sql', description = 'Workshops for app developers.' WHERE pid = 'devdays2026';
-- its catalogue dates follow the server's start (the app's search and event links look among upcoming events only)
UPDATE guide SET start_date = strftime('%Y-%m-%d 07:00:00', 'now', '+30 days'), end_date = strftime('%Y-%m-%d 16:00:00', 'now', '+31 days') WHERE pid = 'devdays2026';
INSERT INTO guide VALUES ('summit2027', 'Data Summit 2027', NULL, 0, 0, '2027-03-15 08:00:00', '2027-03-16 16:00:00', 'Europe/Amsterdam', 'Amsterdam', 'Netherlands', '52.3730', '4.8920', 'RAI', 'The programme opens in the autumn.', 'http://example.org/summit', 1, 4);
UPDATE guide SET start_date = strftime('%Y-%m-%d 08:00:00', 'now', '+90 days'), end_date = strftime('%Y-%m-%d 16:00:00', 'now', '+91 days') WHERE pid = 'summit2027';
-- Attendees and networking: a third listed attendee, and the tags each account has
-- chosen (the attendee list database's tag and attendee_tag_links tables come from them).
INSERT INTO account VALUES (4, 'chloe.nguyen@example.org', '0bc78818f8ba9343da1a2d42f7e53a08382f37e3bdf382c57c4608f8a8a56acb', 'Chloe', 'Nguyen', 'Northwind Labs', 'Mobile developer', 1, 'B-1003', '', 1, 1);
CREATE TABLE account_tag (account_id INTEGER, tag TEXT, PRIMARY KEY (account_id, tag));
INSERT INTO account_tag VALUES (1, 'Android');
INSERT INTO account_tag VALUES (1, 'Offline sync');
INSERT INTO account_tag VALUES (2, 'SQLite');
INSERT INTO account_tag VALUES (2, 'Offline sync');
INSERT INTO account_tag VALUES (4, 'Android');
-- Ben has written to Ada (a direct message waiting in her inbox).
UPDATE counter SET value = value + 1 WHERE name = 'version';
INSERT INTO message VALUES ('5f0c2a1e-8d44-4b7e-9a53-0b2f6e1c7d01', 2, 1, 'Hi Ada, shall we meet at the exhibition after the keynote?', '2026-06-10T09:30:00Z', (SELECT value FROM counter WHERE name = 'version'));
-- The private social network (PsnApi): posts and comments (parent_uuid), likes, uploaded images; Ben's first post.
CREATE TABLE psn_message (uuid TEXT PRIMARY KEY, pid TEXT, parent_uuid TEXT, sender_id INTEGER, message TEXT, timestamp TEXT, picture TEXT, picture_big TEXT, hashtags TEXT, visible INTEGER DEFAULT 1);
CREATE TABLE psn_like (uuid TEXT, account_id INTEGER, PRIMARY KEY (uuid, account_id));
CREATE TABLE psn_image (name TEXT PRIMARY KEY, data BLOB);
INSERT INTO psn_message VALUES ('9b1d3c4e-2f6a-4e8b-8c7d-5a4b3c2d1e0f', 'demo2026', NULL, 2, 'Great first morning at the #demo2026 keynote!', '2026-06-10T09:05:00Z', NULL, NULL, 'demo2026', 1);
-- Favorites. Ada starred "SQLite in practice" (session 3) on her other phone: the server holds it.
UPDATE counter SET value = value + 1 WHERE name = 'version';
INSERT INTO favorite VALUES (1, 'schedule_list', '3', 1, '2026-06-01T08:00:00Z', (SELECT value FROM counter WHERE name = 'version'));
-- Notes. Ada wrote a note on the opening keynote (session 1) on her other phone: the server holds it.
UPDATE counter SET value = value + 1 WHERE name = 'version';
INSERT INTO note VALUES (1, 'schedule_list', '1', 'Ask about the offline sync roadmap', '2026-06-01T08:05:00Z', 1, (SELECT value FROM counter WHERE name = 'version'));
-- Live polls (v1/poll/object, v1/poll/sync): the opening keynote's two polls (options
-- are indexed from 0; the results are counted from poll_answer; they close a day after the server starts).
CREATE TABLE poll (id INTEGER PRIMARY KEY, session_id TEXT, question TEXT, type TEXT, layout TEXT, options TEXT, active INTEGER, added TEXT, closed TEXT);
INSERT INTO poll VALUES (1, 'event:::1', 'Which platform do you build for?', 'single', 'horz', '["Android","iOS","Both"]', 1, '2026-06-10T07:00:00Z', strftime('%Y-%m-%dT%H:%M:%SZ', 'now', '+1 day'));
INSERT INTO poll VALUES (2, 'event:::1', 'Which topics should we cover next year?', 'multi', 'vert', '["Offline sync","Accessibility","Testing"]', 1, '2026-06-10T07:05:00Z', strftime('%Y-%m-%dT%H:%M:%SZ', 'now', '+1 day'));
CREATE TABLE poll_answer (account_id INTEGER, poll_id INTEGER, answers TEXT, PRIMARY KEY (account_id, poll_id));

-- The photo gallery's tag feed (TagFeedApi): the photos tagged with the event's hashtag
CREATE TABLE tag_photo (serial INTEGER PRIMARY KEY, tag TEXT, caption TEXT, username TEXT, likes INTEGER, image TEXT);
INSERT INTO media_file VALUES ('instagram/photo1.png', 'image/png', X'89504E470D0A1A0A0000000D49484452000000400000003008020000002E29EB48000000424944415478DAEDCF410900000804B00B76FD319615FC0A831558A67D2D0202020202020202020202020202020202020202020202020202020202020202020202570B9C9200E293338A7D0000000049454E44AE426082');
INSERT INTO tag_photo VALUES (1, 'demo2026', 'Keynote stage', 'ada.keller', 12, 'instagram/photo1.png');
INSERT INTO media_file VALUES ('instagram/photo2.png', 'image/png', X'89504E470D0A1A0A0000000D49484452000000400000003008020000002E29EB48000000434944415478DAEDCF410900000804B00B66448319CB0A7E85C10A2CD5F35A0404040404040404040404040404040404040404040404040404040404040404040404AE1675D1C10FCC7C12D90000000049454E44AE426082');
INSERT INTO tag_photo VALUES (2, 'demo2026', 'Coffee at the expo', 'ben.ortiz', 7, 'instagram/photo2.png');
INSERT INTO media_file VALUES ('instagram/photo3.png', 'image/png', X'89504E470D0A1A0A0000000D49484452000000400000003008020000002E29EB48000000434944415478DAEDCF410900000804B04B6708239AD20A7E85C10A2C35FD5A0404040404040404040404040404040404040404040404040404040404040404040404AE16DB5E78E23D50E9CA0000000049454E44AE426082');
INSERT INTO tag_photo VALUES (3, 'demo2026', 'Closing panel crowd', 'booth', 4, 'instagram/photo3.png');
-- Surveys (surveys/surveys, surveys/answers): two sample surveys on sessions (link_type
-- event), the first linked to the opening keynote only (a survey without links applies to all), and
-- the answers posted.
CREATE TABLE survey (id INTEGER PRIMARY KEY, title TEXT, active INTEGER, version INTEGER, link_type TEXT);
INSERT INTO survey VALUES (1, 'Conference experience', 1, 1, 'event');
INSERT INTO survey VALUES (2, 'Venue and catering', 1, 1, 'event');
CREATE TABLE survey_link (id INTEGER PRIMARY KEY, survey_id INTEGER, object_type TEXT, object_id TEXT);
INSERT INTO survey_link VALUES (1, 1, 'event', '1');
CREATE TABLE survey_item (id INTEGER PRIMARY KEY, survey_id INTEGER, title TEXT, question_type TEXT, position INTEGER, options TEXT, parameters TEXT);
INSERT INTO survey_item VALUES (11, 1, 'How did you hear about the conference?', 'single_select', 0, '[{"id":"111","text":"A colleague"},{"id":"112","text":"Social media"},{"id":"113","text":"Our newsletter"}]', NULL);
INSERT INTO survey_item VALUES (12, 1, 'How likely are you to come again?', 'rating', 1, NULL, '{"min":1,"max":5,"step":1,"show_value":true}');
INSERT INTO survey_item VALUES (13, 1, 'What should we improve?', 'text', 2, NULL, NULL);
INSERT INTO survey_item VALUES (21, 2, 'Was the venue easy to reach?', 'true_false', 0, '[{"id":"211","text":"Yes"},{"id":"212","text":"No"}]', NULL);
CREATE TABLE survey_answer (id TEXT PRIMARY KEY, survey_id TEXT, question_id TEXT, value TEXT);
-- The proxy's web surveys (proxy/v1/websurveys): two surveys, Ada has completed the second.
CREATE TABLE web_survey (id INTEGER PRIMARY KEY, name TEXT, url TEXT);
INSERT INTO web_survey VALUES (1, 'Exhibitor satisfaction', 'http://example.org/surveys/exhibitors');
INSERT INTO web_survey VALUES (2, 'Registration experience', 'http://example.org/surveys/registration');
CREATE TABLE web_survey_done (account_id INTEGER, survey_id INTEGER, PRIMARY KEY (account_id, survey_id));
INSERT INTO web_survey_done VALUES (1, 2);
-- The ground floor's tile pack (map_region.tiles_url v1/static/tiles/ground_floor.zip): one
-- placeholder tile at zoom 18 over the region's centre, named zoom/x/row (rows counted from the south).
INSERT INTO media_file VALUES ('tiles/ground_floor/18/140736/176157.png', 'image/png', X'89504E470D0A1A0A0000000D494844520000010000000100010300000066BC3A2500000003504C5445C8DCF0A8F6822D0000001F4944415478DAEDC1010D000000C2A0F74F6D0E37A00000000000000000BE0D2100000160E49D970000000049454E44AE426082');
-- Meetings (proxy/v1/meetings): Ben has set up a meeting with Ada.
CREATE TABLE meeting (id TEXT PRIMARY KEY, organizer_id INTEGER, name TEXT, start_time TEXT, end_time TEXT, status TEXT, location TEXT, description TEXT, picture TEXT);
CREATE TABLE meeting_participant (meeting_id TEXT, account_id INTEGER, PRIMARY KEY (meeting_id, account_id));
INSERT INTO meeting VALUES ('mtg-1', 2, 'Offline sync roadmap', '2026-06-10T10:00:00Z', '2026-06-10T10:30:00Z', 'accepted', 'Meeting point B', 'Ben shows Ada the sync layer of Lumen Data.', '');
INSERT INTO meeting_participant VALUES ('mtg-1', 1);
-- The keynote's slides (the DOCUMENTS row of the opening keynote), a one-page PDF.
INSERT INTO media_file VALUES ('docs/keynote-slides.pdf', 'application/pdf', X'255044462D312E310A312030206F626A3C3C2F547970652F436174616C6F672F50616765732032203020523E3E656E646F626A0A322030206F626A3C3C2F547970652F50616765732F4B6964735B33203020525D2F436F756E7420313E3E656E646F626A0A332030206F626A3C3C2F547970652F506167652F506172656E742032203020522F4D65646961426F785B30203020323030203130305D3E3E656E646F626A0A747261696C65723C3C2F526F6F742031203020523E3E0A2525454F460A');
-- The magic links issued (v3/events/PID/request-magic-link): the mail the stand-in can't send.
CREATE TABLE magic_link (email TEXT, token TEXT, refresh TEXT, sent_at INTEGER);
-- The accounts' messaging opt-ins (the attendee database's allow_email / allow_instant data
-- extensions; the profile update stores them), and the e-mails sent through v1/message/email (the mail
-- the stand-in can't send).
CREATE TABLE account_flag (account_id INTEGER, key TEXT, value TEXT, PRIMARY KEY (account_id, key));
INSERT INTO account_flag VALUES (1, 'allow_email', '1');
INSERT INTO account_flag VALUES (1, 'allow_instant', '1');
INSERT INTO account_flag VALUES (2, 'allow_email', '1');
INSERT INTO account_flag VALUES (2, 'allow_instant', '1');
INSERT INTO account_flag VALUES (4, 'allow_instant', '1');
CREATE TABLE message_email (id INTEGER PRIMARY KEY, sender_id INTEGER, recipient_id INTEGER, subject TEXT, message TEXT);
-- A session's live stream (v1/stream/sync: messages, replies by parent_uuid) and radar
-- (v1/radar/join|leave|details) (LiveApi): Ben has written in the opening keynote's stream and is in its radar.
CREATE TABLE stream_message (uuid TEXT PRIMARY KEY, stream_id TEXT, sender_id INTEGER, stream_type TEXT, message TEXT, timestamp TEXT, parent_uuid TEXT, anonymous INTEGER DEFAULT 0, status TEXT DEFAULT 'allowed', visible INTEGER DEFAULT 1, version INTEGER);
UPDATE counter SET value = value + 1 WHERE name = 'version';
INSERT INTO stream_message (uuid, stream_id, sender_id, stream_type, message, timestamp, version) VALUES ('5b1f0c2e-42a0-4c1e-9d3a-000000000001', 'event:::1', 2, 'm', 'Will the slides be shared after the talk?', '2026-06-10T07:20:00Z', (SELECT value FROM counter WHERE name = 'version'));
CREATE TABLE radar (session_id TEXT, account_id INTEGER, modified TEXT, active INTEGER, PRIMARY KEY (session_id, account_id));
INSERT INTO radar VALUES ('event:::1', 2, '2026-06-10T07:05:00Z', 1);
-- The seats of the sessions that need registration (v1/seats, v1/tickets/availability): a session's
-- free seats are its seats less the registrations held (registration). The clinic's one seat is Ben's; Ada
-- registered for "SQLite in practice" (session 3), the session her other phone starred.
CREATE TABLE session_seats (object_id TEXT PRIMARY KEY, seats INTEGER, tickets_url TEXT);
INSERT INTO session_seats VALUES ('s-303', 20, 'http://example.org/tickets/s-303');
INSERT INTO session_seats VALUES ('s-304', 1, 'http://example.org/tickets/s-304');
INSERT INTO registration VALUES (2, 's-304', 'Registered', '2026-12-01T09:00:00Z');
INSERT INTO registration VALUES (1, 's-103', 'Registered', '2026-06-01T08:00:00Z');
-- Share my schedule. Facebook's sign-in and graph (FacebookGraph, a plain stand-in): its users (the
-- sample attendees' e-mails), their friends, and the tokens its sign-in issues. The event server's own: the social
-- network ids linked to accounts (v1/live/add-identity merge_ids), the accounts that share their schedule
-- (v1/profile/update share_my_schedule). Ben has linked his Facebook account and shares his starred sessions; Ada's
-- friends on Facebook are Ben and Chloe (who does not share).
CREATE TABLE facebook_user (id TEXT PRIMARY KEY, email TEXT UNIQUE, first_name TEXT, last_name TEXT);
INSERT INTO facebook_user VALUES ('10001', 'ada.keller@example.org', 'Ada', 'Keller');
INSERT INTO facebook_user VALUES ('10002', 'ben.ortiz@example.org', 'Ben', 'Ortiz');
INSERT INTO facebook_user VALUES ('10004', 'chloe.nguyen@example.org', 'Chloe', 'Nguyen');
CREATE TABLE facebook_friend (user_id TEXT, friend_id TEXT, PRIMARY KEY (user_id, friend_id));
INSERT INTO facebook_friend VALUES ('10001', '10002');
INSERT INTO facebook_friend VALUES ('10002', '10001');
INSERT INTO facebook_friend VALUES ('10001', '10004');
INSERT INTO facebook_friend VALUES ('10004', '10001');
CREATE TABLE facebook_token (token TEXT PRIMARY KEY, user_id TEXT, scopes TEXT);
CREATE TABLE account_identity (sso_id TEXT PRIMARY KEY, account_id INTEGER);
INSERT INTO account_identity VALUES ('fb:::10002', 2);
CREATE TABLE account_share (account_id INTEGER PRIMARY KEY, share_my_schedule TEXT);
INSERT INTO account_share VALUES (2, '1');
UPDATE counter SET value = value + 1 WHERE name = 'version';
INSERT INTO favorite VALUES (2, 'schedule_list', '2', 1, '2026-06-01T09:00:00Z', (SELECT value FROM counter WHERE name = 'version'));
INSERT INTO favorite VALUES (2, 'schedule_list', '5', 1, '2026-06-01T09:01:00Z', (SELECT value FROM counter WHERE name = 'version'));
